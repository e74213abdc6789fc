/*
 * Shows a dialog form for editing a NavigationOptions value passed in through the fragment
 * arguments. onCreateView builds the pickers and fills every control from the options, hides the
 * debug section and turns simulation off. Changing the truck type swaps the trailer-count picker's
 * choices through setTrailerCountAdapter. The dialog can't be cancelled, so the Done button is the
 * way out: handleDone writes the form back into mNavigationOptions and hands it to the callback
 * set by setRouteOptionsCallback, or only logs if none was set.
 */
package com.tordevio.app.navigation;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import com.tordevio.app.R;
import com.tordevio.app.databinding.DialogRouteOptionsBinding;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

public class RouteOptionsDialogFragment extends DialogFragment {
    private static final String LOG_TAG = RouteOptionsDialogFragment.class.getName();
    /**
     * Bundle key under which newInstance stores the options and onCreateView reads them back.
     */
    private static final String NAV_OPTIONS_KEY = "NAV_OPTIONS_KEY";

    /**
     * Set in onCreateView; handleDone and setTrailerCountAdapter read the controls through it, so
     * neither may run before the view is created.
     */
    DialogRouteOptionsBinding mBinding;
    private RouteOptionsCallback mCallback;

    /**
     * The options object being edited: read from the arguments in onCreateView, then overwritten
     * field by field in handleDone and passed to the callback.
     */
    private NavigationOptions mNavigationOptions;

    public interface RouteOptionsCallback {
        /**
         * Receives mNavigationOptions after handleDone has copied the form's values into it.
         */
        void onRouteOptionsFinished(NavigationOptions navigationOptions);
    }

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment; use
     * newInstance to supply options.
     */
    public RouteOptionsDialogFragment() {
        super();
    }

    public static RouteOptionsDialogFragment newInstance(NavigationOptions navigationOptions) {
        RouteOptionsDialogFragment fragment = new RouteOptionsDialogFragment();

        Bundle args = new Bundle();
        // Storing the options in the arguments Bundle, not in a field, lets them survive when the
        // framework recreates the fragment.
        args.putParcelable(RouteOptionsDialogFragment.NAV_OPTIONS_KEY, navigationOptions);
        fragment.setArguments(args);

        return fragment;
    }

    public void setRouteOptionsCallback(RouteOptionsCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog returns null when the fragment is not shown as a dialog, and then there is no
        // window to size.
        if (null == getDialog())
            return;

        int width = WindowManager.LayoutParams.MATCH_PARENT;

        // Phones use the full screen width; on tablets the width comes from a dimension resource,
        // and the height wraps the content in both cases.
        if (this.getResources().getBoolean(R.bool.is_tablet)) {
            width = (int) this.getResources().getDimension(R.dimen.tablet_dialog_width);
            Log.d(LOG_TAG, "Tablet width: " + width);
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setLayout(width, FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mBinding = DataBindingUtil.inflate(inflater, R.layout.dialog_route_options, container, false);

        // requestFeature only works before the dialog's content is set, which DialogFragment does
        // after onCreateView returns, so the title bar is removed here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View rootView = mBinding.getRoot();

        // Map Mode picker
        ArrayAdapter mapModeAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.map_mode_labels, R.layout.list_item_nav_spinner);
        mapModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBinding.mapMode.setAdapter(mapModeAdapter);

        // Truck Type picker
        ArrayAdapter truckTypeAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.truck_type_labels, R.layout.list_item_nav_spinner);
        truckTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBinding.truckType.setAdapter(truckTypeAdapter);
        // The trailer-count choices depend on the truck type, so every selection change rebuilds
        // that picker, including the change caused by setSelection during initialisation.
        mBinding.truckType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                setTrailerCountAdapter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected, setTrailerCountAdapter treats the position as 0.
                setTrailerCountAdapter();
            }
        });

        // Tunnel Category picker
        ArrayAdapter tunnelCategoryAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.tunnel_category_labels, R.layout.list_item_nav_spinner);
        tunnelCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBinding.tunnelCategory.setAdapter(tunnelCategoryAdapter);

        // ----------------------------------------------------------------------
        Bundle args = getArguments();

        // Without the arguments, mNavigationOptions stays null and the form keeps the layout's
        // defaults.
        if (null != args && args.containsKey(NAV_OPTIONS_KEY)) {
            mNavigationOptions = args.getParcelable(NAV_OPTIONS_KEY);

            // Debug options are hidden and simulation is always off
            mBinding.debugSectionHeader.setVisibility(View.GONE);
            mBinding.simulationLayout.setVisibility(View.GONE);
            // Simulation is forced off before the checkbox is filled, so the hidden checkbox
            // starts unchecked and handleDone reads false back from it.
            mNavigationOptions.useSimulation = false;

            // ----------------------------------------------------------------------
            // Initialize form from NavigationOptions

            // - Simulate Travel
            mBinding.useSimulation.setChecked(mNavigationOptions.useSimulation);

            // - Satellite/Hybrid view
            mBinding.satelliteView.setChecked(mNavigationOptions.showHybrid);

            // - Show Truck Restrictions
            mBinding.showTruckAttributes.setChecked(mNavigationOptions.showTruckRestrictions);

            // - Avoid Toll Roads
            if (null != mNavigationOptions.routeOptions.avoidTollRoads)
                mBinding.avoidTollRoads.setChecked(mNavigationOptions.routeOptions.avoidTollRoads);

            // - Avoid Dirt Roads
            if (null != mNavigationOptions.routeOptions.avoidDirtRoads)
                mBinding.avoidDirtRoads.setChecked(mNavigationOptions.routeOptions.avoidDirtRoads);

            // - Avoid Tunnels
            if (null != mNavigationOptions.routeOptions.avoidTunnels)
                mBinding.avoidTunnels.setChecked(mNavigationOptions.routeOptions.avoidTunnels);

            // - Height
            if (null != mNavigationOptions.truck.height)
                mBinding.truckHeight.setText(String.valueOf(mNavigationOptions.truck.height));

            // - Length
            if (null != mNavigationOptions.truck.length)
                mBinding.truckLength.setText(String.valueOf(mNavigationOptions.truck.length));

            // - Weight
            if (null != mNavigationOptions.truck.limitedWeight)
                mBinding.truckWeight.setText(String.valueOf((Math.round(mNavigationOptions.truck.limitedWeight))));

            // - Weight Per Axle
            if (null != mNavigationOptions.truck.weightPerAxle)
                mBinding.weightPerAxle.setText(String.valueOf((Math.round(mNavigationOptions.truck.weightPerAxle))));

            // - Width
            if (null != mNavigationOptions.truck.width)
                mBinding.truckWidth.setText(String.valueOf(mNavigationOptions.truck.width));

            // - Trailer Count
            String trailerCountStr = (null == mNavigationOptions.truck.trailerCount) ? "" : mNavigationOptions.truck.trailerCount.toString();
            // The values array is matched by position against the picker's labels; indexOf returns
            // -1 if the stored count is not listed. setTrailerCountAdapter below sets this
            // picker's adapter and selection again.
            List<String> trailerCountValues = Arrays.asList(getResources().getStringArray(R.array.trailer_count_values));
            int trailerCountIndex = trailerCountValues.indexOf(trailerCountStr);
            mBinding.trailerCount.setSelection(trailerCountIndex);

            // - Hazardous
            HashSet<String> initialHazardousValues = (null == mNavigationOptions.truck.hazardousTypes)?  new HashSet<String>() : new HashSet<String>(Arrays.asList(mNavigationOptions.truck.hazardousTypes));
            // A TreeMap keeps the hazardous keys in sorted string order. Each key maps to true
            // only if it was among the stored hazardous types; for example, stored types {A} and
            // values [A, B] give {A=true, B=false}.
            TreeMap<String,Boolean> hazardousMap = new TreeMap<String, Boolean>();
            List<String> hazardousValues = Arrays.asList(getResources().getStringArray(R.array.hazardous_values));
            for (String hazardousValue : hazardousValues) {
                hazardousMap.put(hazardousValue, initialHazardousValues.contains(hazardousValue));
            }
            // No-op change handler
            mBinding.hazardous.setItems(hazardousMap, selections -> {});

            // - Map Mode
            String mapModeStr = mNavigationOptions.mapMode.name();
            List<String> mapModeValues = Arrays.asList(getResources().getStringArray(R.array.map_mode_values));
            // Matches the enum constant name against the values array; the index found selects the
            // label at the same position.
            int mapModeIndex = mapModeValues.indexOf(mapModeStr);
            mBinding.mapMode.setSelection(mapModeIndex);

            // - Tunnel Category
            String tunnelCategory = mNavigationOptions.truck.tunnelCategory;
            List<String> tunnelCategoryValues = Arrays.asList(getResources().getStringArray(R.array.tunnel_category_values));
            // The stored tunnel category is looked up by value; a null or unknown category gives
            // an index of -1.
            int tunnelCategoryIndex = tunnelCategoryValues.indexOf(tunnelCategory);
            mBinding.tunnelCategory.setSelection(tunnelCategoryIndex);

            // - Truck Type
            String truckType = mNavigationOptions.truck.type;
            List<String> truckTypeValues = Arrays.asList(getResources().getStringArray(R.array.truck_type_values));
            int truckTypeIndex = truckTypeValues.indexOf(truckType);
            mBinding.truckType.setSelection(truckTypeIndex);

            // Runs after the truck type selection is set, so the trailer-count choices match the
            // stored type before the user touches the form.
            setTrailerCountAdapter();

        }

        // ----------------------------------------------------------------------
        // Dialog Click Listeners
        // ----------------------------------------------------------------------
        mBinding.doneButton.setOnClickListener((View v) -> {handleDone(v);});

        // Changes are committed only through the "Done" button
        setCancelable(false);

        return rootView;
    }

    /**
     * Copies every control back into mNavigationOptions and then calls the callback. Text fields
     * that are empty clear their value to null, and text that fails to parse leaves the old value.
     * Spinner positions are turned back into stored values through the resource value arrays.
     */
    public void handleDone(View v) {

        Log.d(LOG_TAG, "handleDone()");
        // The dialog is dismissed first; the form is still read afterwards through mBinding's view
        // references.
        this.dismiss();

        // ----------------------------------------------------------------------
        // Update NavigationOptions from the form

        mNavigationOptions.useSimulation = mBinding.useSimulation.isChecked();
        mNavigationOptions.showHybrid = mBinding.satelliteView.isChecked();
        mNavigationOptions.showTruckRestrictions = mBinding.showTruckAttributes.isChecked();

        mNavigationOptions.routeOptions.avoidTollRoads = mBinding.avoidTollRoads.isChecked();
        mNavigationOptions.routeOptions.avoidDirtRoads = mBinding.avoidDirtRoads.isChecked();
        mNavigationOptions.routeOptions.avoidTunnels = mBinding.avoidTunnels.isChecked();

        String truckHeightStr = mBinding.truckHeight.getText().toString();
        // Empty text means "no limit" and stores null. Text such as "4.1" becomes 4.1f, while
        // unparseable text is logged and keeps the previous height.
        if (null != truckHeightStr && truckHeightStr.length() > 0) {
            try { mNavigationOptions.truck.height = Float.valueOf(truckHeightStr); }
            catch (Exception ex) {
                Log.e(LOG_TAG, "Failed converting truck height: " + ex.getMessage());
            }
        }
        else mNavigationOptions.truck.height = null;

        String truckLengthStr = mBinding.truckLength.getText().toString();
        if (null != truckLengthStr && truckLengthStr.length() > 0) {
            try { mNavigationOptions.truck.length = Float.valueOf(truckLengthStr); }
            catch (Exception ex) {
                Log.e(LOG_TAG, "Failed converting truck length: " + ex.getMessage());
            }
        }
        else mNavigationOptions.truck.length = null;

        String truckLimitedWeightStr = mBinding.truckWeight.getText().toString();
        if (null != truckLimitedWeightStr && truckLimitedWeightStr.length() > 0) {
            // The form showed this weight rounded (12.6 appears as 13), so an unedited field
            // stores the rounded 13.0 back.
            try { mNavigationOptions.truck.limitedWeight = Float.valueOf(truckLimitedWeightStr); }
            catch (Exception ex) {
                Log.e(LOG_TAG, "Error converting truck limited weight: " + ex.getMessage());
            }
        }
        else mNavigationOptions.truck.limitedWeight = null;

        String truckWeightPerAxle = mBinding.weightPerAxle.getText().toString();
        if (null != truckWeightPerAxle && truckWeightPerAxle.length() > 0) {
            try { mNavigationOptions.truck.weightPerAxle = Float.valueOf(truckWeightPerAxle); }
            catch (Exception ex) {
                Log.e(LOG_TAG, "Error converting truck weight per axle: " + ex.getMessage());
            }
        }
        else mNavigationOptions.truck.weightPerAxle = null;

        String truckWidthStr = mBinding.truckWidth.getText().toString();
        if (null != truckWidthStr && truckWidthStr.length() > 0) {
            try { mNavigationOptions.truck.width = Float.valueOf(truckWidthStr); }
            catch (Exception ex) {
                Log.e(LOG_TAG, "Error converting truck width: " + ex.getMessage());
            }
        }
        else mNavigationOptions.truck.width = null;

        // The hazardous selection replaces the stored types as a whole rather than merging with
        // them.
        mNavigationOptions.truck.hazardousTypes = mBinding.hazardous.getSelectedItems();

        // Map Mode
        int selectedMapModeIndex = mBinding.mapMode.getSelectedItemPosition();
        List<String> mapModeValues = Arrays.asList(getResources().getStringArray(R.array.map_mode_values));
        // The selected position indexes map_mode_values, and MapMode.create turns that string into
        // the enum value.
        mNavigationOptions.mapMode = NavigationOptions.MapMode.create(mapModeValues.get(selectedMapModeIndex));

        // Tunnel Category
        int selectedTunnelCategoryIndex = mBinding.tunnelCategory.getSelectedItemPosition();
        String selectedTunnelCategory = null;
        // Position 0 leaves the stored tunnel category as it was; any later position copies the
        // value at the same index.
        if (selectedTunnelCategoryIndex > 0) {
            List<String> tunnelCategoryValues = Arrays.asList(getResources().getStringArray(R.array.tunnel_category_values));
            selectedTunnelCategory = tunnelCategoryValues.get(selectedTunnelCategoryIndex);
            mNavigationOptions.truck.tunnelCategory = selectedTunnelCategory;
        }

        // Truck Type
        int selectedTruckTypeIndex = mBinding.truckType.getSelectedItemPosition();
        String selectedTruckType = null;
        // Position 0 leaves the stored truck type unchanged and keeps selectedTruckType null,
        // which steers the trailer-count lookup below to the regular values array.
        if (selectedTruckTypeIndex > 0) {
            List<String> truckTypeValues = Arrays.asList(getResources().getStringArray(R.array.truck_type_values));
            selectedTruckType = truckTypeValues.get(selectedTruckTypeIndex);
            mNavigationOptions.truck.type = selectedTruckType;
        }

        // Trailer Count
        int selectedTrailerCountIndex = mBinding.trailerCount.getSelectedItemPosition();
        // Reads from the tractor or the regular values array by the picked truck type, as
        // setTrailerCountAdapter chose the picker's list; "Choose a truck type" (index 0) leaves
        // the stored type but gives the regular list. A non-numeric entry fails to parse and
        // leaves the previous trailer count unchanged.
        String trailerCountStr = "tractor_truck".equals(selectedTruckType) ? Arrays.asList(getResources().getStringArray(R.array.tractor_trailer_count_values)).get(selectedTrailerCountIndex)
                                                                                   : Arrays.asList(getResources().getStringArray(R.array.trailer_count_values)).get(selectedTrailerCountIndex);
        try {
            // For example, "2" stores 2. An empty or non-numeric entry throws, is logged, and
            // keeps the previous count.
            mNavigationOptions.truck.trailerCount = Integer.parseInt(trailerCountStr);
        }
        catch (Exception ex) {
            Log.w(LOG_TAG, "Failed to convert trailer count to int: " + ex.getMessage());
        }

        // ----------------------------------------------------------------------
        // Callback
        if (null != mCallback) mCallback.onRouteOptionsFinished(mNavigationOptions);
        else Log.d(LOG_TAG, "RouteOptionsCallback is null");

    }

    /**
     * Rebuilds the trailer-count picker for the current truck type and selects the stored count in
     * it. Called from the truck type listener and at the end of initialisation, and reads
     * mNavigationOptions, so the options must already be loaded.
     */
    private void setTrailerCountAdapter() {

        List<String> truckTypeValues = null;
        int selectedTruckTypeIndex = mBinding.truckType.getSelectedItemPosition();
        // getSelectedItemPosition returns -1 when nothing is selected; clamping to 0 keeps the
        // list lookup in range.
        selectedTruckTypeIndex = (selectedTruckTypeIndex < 0)? 0 : selectedTruckTypeIndex;
        truckTypeValues = Arrays.asList(getResources().getStringArray(R.array.truck_type_values));
        String selectedTruckType = truckTypeValues.get(selectedTruckTypeIndex);

        // The Trailer Count choices depend on the selected Truck Type, so the picker's
        // adapter is swapped whenever the Truck Type changes.
        ArrayAdapter trailerCountAdapter = null;
        // Tractor trucks get their own label and value arrays; every other type, including
        // position 0, uses the regular ones.
        if ("tractor_truck".equals(selectedTruckType)) {
            trailerCountAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.tractor_trailer_count_labels, R.layout.list_item_nav_spinner);
        }
        else {
            trailerCountAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.trailer_count_labels, R.layout.list_item_nav_spinner);
        }
        trailerCountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBinding.trailerCount.setAdapter(trailerCountAdapter);

        // A null count becomes "", which matches only if a values array contains an empty string;
        // otherwise indexOf gives -1.
        String trailerCountStr = (null == mNavigationOptions.truck.trailerCount) ? "" : mNavigationOptions.truck.trailerCount.toString();
        // Uses the same values array as the adapter just set, so the index lines up with the
        // labels shown. For example, a stored count of 2 selects wherever "2" appears in that
        // array.
        int trailerCountIndex = ("tractor_truck".equals(selectedTruckType)) ? Arrays.asList(getResources().getStringArray(R.array.tractor_trailer_count_values)).indexOf(trailerCountStr)
                                                                            : Arrays.asList(getResources().getStringArray(R.array.trailer_count_values)).indexOf(trailerCountStr);

        // Fall back to the first entry when the stored count isn't offered for this Truck Type
        trailerCountIndex = (trailerCountIndex < 0)? 0 : trailerCountIndex;
        // Replacing the adapter drops the old selection, so the stored count is selected again
        // here; handleDone later reads this position.
        mBinding.trailerCount.setSelection(trailerCountIndex);
    }
}
