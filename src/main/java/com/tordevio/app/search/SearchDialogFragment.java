/*
 * Dialog in which the user picks a corridor radius and switches search layers on or off by editing
 * a SearchOptions object in place. newInstance puts the config and options into the arguments, and
 * onCreateView reads them back. It then fills the radius spinner and adds one clickable row per
 * SearchConfig layer, and each click toggles that layer's code in the options and restyles the row
 * through applySelection. The Done button dismisses the dialog and then notifies the
 * SearchCallback, which receives no data. onStart caps the window size at dimensions taken from
 * resources.
 */
package com.tordevio.app.search;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.tordevio.app.R;
import com.tordevio.app.databinding.DialogSearchBinding;
import com.tordevio.sdk.loads.SearchLayer;
import com.tordevio.sdk.util.ImageUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchDialogFragment extends DialogFragment {

    private static final String SEARCH_OPTIONS_KEY = "SEARCH_OPTIONS_KEY";
    private static final String SEARCH_CONFIG_KEY = "SEARCH_CONFIG_KEY";

    private static final String LOG_TAG = SearchDialogFragment.class.getName();

    private SearchCallback mCallback;

    private SearchConfig config;

    private SearchOptions options;

    /**
     * Stays 1.0 until onCreateView reads the display metrics; requestIconFromServer uses it to
     * pick the icon URL.
     */
    private float density = 1.0f;

    DialogSearchBinding mBinding;

    // Factory method storing config and options in the arguments bundle
    public static SearchDialogFragment newInstance(SearchConfig config, SearchOptions options) {

        SearchDialogFragment dialog = new SearchDialogFragment();

        Bundle args = new Bundle();

        // Missing options are only logged, but onCreateView reads options.getRadius()
        // unconditionally, so the dialog needs non-null options to display.
        if (options != null) {
            args.putParcelable(SEARCH_OPTIONS_KEY, options);
        } else {
            Log.d(LOG_TAG, "No options in newInstance()");
        }
        // A null config is left out, yet onCreateView iterates config.getLayers(), so it is
        // required as well.
        if (config != null) {
            args.putParcelable(SEARCH_CONFIG_KEY, config);
        }

        dialog.setArguments(args);

        return dialog;
    }

    public interface SearchCallback {
        void onSearchFinished();
    }

    /**
     * Held only in a field and not in the arguments, so it must be set again if the fragment is
     * recreated.
     */
    public void setSearchCallback(SearchCallback cb) {
        mCallback = cb;
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        if (getDialog() == null)
            return;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        int maxWidth = (int) getResources().getDimension(R.dimen.hos_dialog_width);
        int maxHeight = (int) getResources().getDimension(R.dimen.hos_dialog_height);
        // getDimension returns pixels. A screen 1920 px wide with an 800 px maximum gets width
        // 800, while a 600 px screen gets MATCH_PARENT; the height follows the same rule.
        if (width > maxWidth) {
            width = maxWidth;
        } else {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (height > maxHeight) {
            height = maxHeight;
        } else {
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // Runs after super.onStart(), which shows the dialog, so this size applies to the window
        // already on screen.
        getDialog().getWindow()
                .setLayout(width, height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mBinding = DataBindingUtil.inflate(inflater, R.layout.dialog_search, container, false);

        // The feature request below has to come before the dialog's content is set, which
        // DialogFragment does only after onCreateView returns.
        final Dialog dialog = getDialog();

        // Request custom dialog title "hide" the default one:
        dialog.getWindow()
                .requestFeature(Window.FEATURE_NO_TITLE);

        View v = mBinding.getRoot();

        density = getResources().getDisplayMetrics().density;

        Log.d(LOG_TAG, "Density: " + density);

        Bundle args = getArguments();

        // Without arguments, config and options stay null.
        if (args != null) {
            if (args.containsKey(SEARCH_CONFIG_KEY)) {
                config = args.getParcelable(SEARCH_CONFIG_KEY);
            }
            if (args.containsKey(SEARCH_OPTIONS_KEY)) {
                options = args.getParcelable(SEARCH_OPTIONS_KEY);
            }
        }

        // Spinner labels come from corridor_radius and the radius values from
        // corridor_radius_values; the two arrays are matched by position.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.getActivity(), R.array.corridor_radius,  R.layout.list_item_nav_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBinding.distanceSpinner.setAdapter(adapter);
        // Set a listener
        mBinding.distanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                Log.d(LOG_TAG, "onItemSelected(): " + pos + ", " + id);
                int[] arr = getResources().getIntArray(R.array.corridor_radius_values);
                // pos indexes the values array, so both arrays must have the same length and
                // order.
                int radius = arr[pos];
                // Writes the radius into the shared options at once; there is no cancel step.
                options.setRadius(radius);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Select the spinner entry matching the radius in options.
        int radius = options.getRadius();
        int[] radiusArray = getResources().getIntArray(R.array.corridor_radius_values);
        List<Integer> intList = new ArrayList<Integer>() {{
            for (int i : radiusArray) {
                add(i);
            }
        }};

        // indexOf compares boxed Integers by value and returns -1 when the current radius is not a
        // listed value. With values {5, 10, 25}, a radius of 10 gives position 1.
        int location = intList.indexOf(radius);
        mBinding.distanceSpinner.setSelection(location);

        ViewGroup imageContainer = mBinding.imageContainer;

        // Inflate one item per layer in the SearchConfig.
        for (final SearchLayer layer : config.getLayers()) {
            // Inflated without attaching to the container and then added by hand, so the item uses
            // the container's layout params.
            View item = inflater.inflate(R.layout.list_item_layer, imageContainer, false);
            imageContainer.addView(item);
            final ImageView iconView = (ImageView) item.findViewById(R.id.layer_icon);
            final TextView labelView = (TextView) item.findViewById(R.id.layer_text);
            labelView.setText(layer.label);

            // The initial look shows whether the layer code was already in the options.
            applySelection(iconView, labelView, layer);

            requestIconFromServer(iconView, layer.iconUrl);

            item.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Mutates the list returned by getLayers() in place,
                                            // so that list must be the options' own mutable
                                            // collection. A tap adds the code if it is absent and
                                            // removes it otherwise.
                                            if (!options.getLayers()
                                                    .contains(layer.code)) {
                                                options.getLayers()
                                                        .add(layer.code);
                                            } else {
                                                Log.d(LOG_TAG, "Remove");
                                                options.getLayers()
                                                        .remove(layer.code);
                                            }
                                            applySelection(iconView, labelView, layer);
                                        }
                                    }
            );
        }

        // Done button
        mBinding.hosDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleDone(view);
            }
        });

        return v;

    }

    /**
     * A selected layer shows its icon in full colour with a blue label. An unselected one shows a
     * greyscale icon (saturation 0) at half opacity with a black label.
     */
    private void applySelection(ImageView iconView, TextView labelView, SearchLayer layer) {
        if (options.containsLayer(layer.code)) {
            iconView.setColorFilter(null);
            iconView.setAlpha(1.0f);
            labelView.setTextColor(getResources().getColor(R.color.blue));
        } else {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            iconView.setColorFilter(new ColorMatrixColorFilter(matrix));
            iconView.setAlpha(.5f);
            labelView.setTextColor(getResources().getColor(R.color.black));
        }
    }


    /**
     * Dismisses first and then calls the callback, which has to read the chosen radius and layers
     * from the SearchOptions it shares with this dialog.
     */
    public void handleDone(View view) {
        Log.d(LOG_TAG, "handleDone()");
        Log.d(LOG_TAG, "Number of layers: " + options.getLayers()
                .size());

        dismiss();
        if (mCallback != null) {
            mCallback.onSearchFinished();
        }
    }

    private void requestIconFromServer(final ImageView iconView, String iconUrl) {
        // Passes the screen density so ImageUtil can choose a URL that matches the display.
        String url = ImageUtil.convertImageUrl(density, iconUrl);

        Log.d(LOG_TAG, "Layer url: " + url);

        // The same help icon serves as placeholder and error image, so an icon that fails to load
        // stays as that icon; the callback does nothing in either case.
        Picasso.with(getActivity())
                .load(url)
                .placeholder(R.drawable.ic_help_outline)
                .error(R.drawable.ic_help_outline)
                .into(iconView, new Callback() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

}
