/*
 * Renders each Screen.Card as a list row. Its IConfig is injected from the application's object
 * graph when the adapter is built. getView reuses rows through a ViewHolder kept in the view tag
 * and picks one of three looks from the card type: an "action" row with a label, an optional
 * description and an arrow; a "static-text" row showing only linkified text; and, for any other
 * card, a blank row with a warning written to the log.
 */
package com.tordevio.app.screens;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevio.app.Application;
import com.tordevio.app.Presenter;
import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Screen;
import com.tordevio.sdk.util.IConfig;

import java.util.List;

import javax.inject.Inject;

public class ScreenCardAdapter extends ArrayAdapter<Screen.Card> {

    @Inject protected IConfig mConfig;

    public ScreenCardAdapter(final Activity activity, final List<Screen.Card> cards) {
        // Injection runs in the constructor because getView needs mConfig for linkify and logging.
        super(activity, R.layout.list_item_screen_action, cards);
        ((Application) activity.getApplication()).getObjectGraph().inject(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        // A row is inflated only when none is recycled. The holder is stored as the tag so later
        // calls skip findViewById.
        if (null == view) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item_screen_action, null);

            holder = new ViewHolder();
            holder.label = (TextView) view.findViewById(R.id.label_label);
            holder.staticTextLabel = (TextView) view.findViewById(R.id.label_static_text_label);
            holder.description = (TextView) view.findViewById(R.id.label_description);
            holder.arrow = (ImageView) view.findViewById(R.id.icon_next);

            view.setTag(holder);
        }

        holder = (ViewHolder) view.getTag();

        final Screen.Card card = getItem(position);

        // card.type must be non-null here. Rows are recycled across card types, so every branch
        // sets the visibility of all four views explicitly; otherwise a reused row would keep the
        // previous card's state.
        if (card.type.equals("action") && card.action != null && card.action.getType() != null) {
            Presenter.setOrHide(holder.label, card.action.getLabel());
            Presenter.setOrHide(holder.description, card.description);
            // This also hides a description that is only whitespace, e.g. "  " trims to length 0,
            // and makes it visible again on a recycled row that had it hidden.
            if (card.description == null || card.description.trim().length() == 0) {
                holder.description.setVisibility(View.GONE);
            } else {
                holder.description.setVisibility(View.VISIBLE);
            }

            holder.arrow.setVisibility(View.VISIBLE);
            holder.label.setVisibility(View.VISIBLE);
            holder.staticTextLabel.setVisibility(View.GONE);

            // setMinimumHeight takes pixels, so action rows are at least 84 px tall and
            // static-text rows at least 12 px.
            view.setMinimumHeight(84);
            view.setBackgroundColor(getContext().getResources().getColor(android.R.color.background_light));
            holder.description.setTextColor(getContext().getResources().getColor(android.R.color.primary_text_light));
        } else if (card.type.equals("static-text")) {
            holder.arrow.setVisibility(View.GONE);
            holder.label.setVisibility(View.GONE);
            holder.description.setVisibility(View.GONE);
            holder.staticTextLabel.setVisibility(View.VISIBLE);
            Presenter.setOrHide(holder.staticTextLabel, card.description);

            view.setMinimumHeight(12);
            view.setBackgroundColor(getContext().getResources().getColor(R.color.background_screen_action_static_text));
            holder.description.setTextColor(getContext().getResources().getColor(R.color.foreground_screen_action_static_text));

            // Presenter.linkify is applied to the static text view with the configured client key,
            // so mConfig must already be injected.
            new Presenter(view).linkify(R.id.label_static_text_label, mConfig.getClientKey());
        } else {
            // Unknown cards are logged with their action and action type, using "<n/a>" when the
            // action is null, and all four views are hidden.
            Log.w(mConfig.getTag(), "Encountered unknown screen card: type=" + card.type + " action=" + card.action + " action.type=" + (card.action == null ? "<n/a>" : card.action.getType()));
            holder.arrow.setVisibility(View.GONE);
            holder.label.setVisibility(View.GONE);
            holder.description.setVisibility(View.GONE);
            holder.staticTextLabel.setVisibility(View.GONE);
        }


        return view;
    }

    static protected class ViewHolder {
        public ImageView arrow;
        public TextView description;
        public TextView label;
        public TextView staticTextLabel;
    }

}
