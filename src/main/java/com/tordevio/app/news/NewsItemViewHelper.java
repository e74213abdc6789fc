/*
 * Shared by the dashboard, the news list and the detail screen. createViewHolder looks up a row's
 * views once by id. bind fills those views from a NewsItem according to the Display mode.
 * launchDetails logs an analytics event, then either shows the item in the list's detail pane or
 * starts NewsDetailActivity. Any layout passed to createViewHolder needs all four news view ids,
 * because bind uses them without null checks.
 */
package com.tordevio.app.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.tordevio.app.Presenter;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.messaging.dao.NewsItem;

/**
 * Binds a news item into the views of a news row (dashboard card, list row or detail screen) and
 * opens an item's details.
 */
public class NewsItemViewHelper {

    /**
     * The mode decides body length, link handling, the unread dot and which analytics event
     * launchDetails logs.
     */
    public enum Display {
        DASHBOARD, LIST, DETAIL
    }

    public static class ViewHolder {
        public View container;
        public TextView title;
        public TextView date;
        public TextView body;
        public View unreadIndicator;
    }

    public static ViewHolder createViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.container = view;
        holder.title = (TextView) view.findViewById(R.id.news_title);
        holder.date = (TextView) view.findViewById(R.id.news_date);
        holder.body = (TextView) view.findViewById(R.id.news_body);
        holder.unreadIndicator = view.findViewById(R.id.news_unread_indicator);
        return holder;
    }

    /**
     * Outside the detail screen the body is cut to a few lines; in the detail screen its links
     * are made clickable.
     */
    public static void bind(Activity activity, NewsItem item, ViewHolder holder, String clientKey,
                            String slug, Display display) {
        holder.title.setText(item.getTitle());
        if (item.getCreatedAt() != null) {
            // DateUtils renders the creation time relative to now, for example as minutes or days
            // ago.
            holder.date.setText(DateUtils.getRelativeTimeSpanString(item.getCreatedAt().getTime()));
        } else {
            // Clears the date so that a reused row does not keep the previous item's text.
            holder.date.setText(null);
        }
        holder.body.setText(item.getBody());
        if (display == Display.DETAIL) {
            // The line limit is set in both branches, so a reused view never keeps the other
            // mode's limit.
            holder.body.setMaxLines(Integer.MAX_VALUE);
            new Presenter(holder.container).linkify(R.id.news_body, clientKey);
        } else {
            holder.body.setMaxLines(3);
        }
        // The unread dot is never shown in DETAIL mode; INVISIBLE keeps its space, so rows keep
        // the same layout whether read or not.
        holder.unreadIndicator.setVisibility(
                item.getReadAt() == null && display != Display.DETAIL ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * In two-pane mode the hosting NewsListActivity shows the item beside the list; otherwise
     * NewsDetailActivity is started.
     */
    public static void launchDetails(Context context, NewsItem item, String slug, boolean twoPane,
                                     Display display) {
        // Only DASHBOARD logs the dashboard event; LIST and DETAIL both log the list event.
        if (display == Display.DASHBOARD) {
            Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_NEWS_DETAILS);
        } else {
            Analytics.logEvent(Analytics.NewsEvent.NEWS_LIST_DETAIL);
        }

        // Two-pane display needs the context to be a NewsListActivity; otherwise the code falls
        // through and starts the activity even when twoPane is true.
        if (twoPane && context instanceof NewsListActivity) {
            ((NewsListActivity) context).showDetails(item.getId());
            return;
        }

        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra(NewsListActivity.ARG_NEWS_ITEM_ID, item.getId());
        // Without a slug the extra is left out, and NewsDetailActivity then passes null as the
        // slug.
        if (slug != null) {
            intent.putExtra(NewsListActivity.ARG_NEWS_FEED_SLUG, slug);
        }
        context.startActivity(intent);
        // The slide transition can only be set when the context is an Activity.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }
}
