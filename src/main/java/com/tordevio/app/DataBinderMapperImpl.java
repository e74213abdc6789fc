/*
 * Maps Android layout resource IDs and root-view tag strings to the concrete ViewDataBinding
 * classes for the app's eight data-bound layouts. A resource ID is first translated through
 * INTERNAL_LAYOUT_ID_LOOKUP into a small local constant, and then the root view's tag, which names
 * the resource folder and layout, picks which variant class to build. getLayoutId goes the other
 * way, from a tag string back to the resource ID, and convertBrIdToString turns binding variable
 * IDs into their names. collectDependencies returns the base-adapters mapper alongside this one.
 */
package com.tordevio.app;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tordevio.app.databinding.ActivityLoadWorkBindingLargeImpl;
import com.tordevio.app.databinding.ActivityLoadWorkBindingNormalLandImpl;
import com.tordevio.app.databinding.ActivityLoadWorkBindingNormalPortImpl;
import com.tordevio.app.databinding.ActivityNavBindingImpl;
import com.tordevio.app.databinding.ActivityNavBindingLargeImpl;
import com.tordevio.app.databinding.ActivitySettingsBindingImpl;
import com.tordevio.app.databinding.ActivitySettingsBindingLargeImpl;
import com.tordevio.app.databinding.DialogHosOptionsBindingImpl;
import com.tordevio.app.databinding.DialogRouteOptionsBindingImpl;
import com.tordevio.app.databinding.DialogSearchBindingImpl;
import com.tordevio.app.databinding.TripPlannerHosBindingImpl;
import com.tordevio.app.databinding.TripPlannerHosBindingNormalLandImpl;
import com.tordevio.app.databinding.TripPlannerHosBindingNormalPortImpl;
import com.tordevio.app.databinding.TripPlannerMapBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
   * can only mean "not one of these layouts".
   */
  private static final int LAYOUT_ACTIVITYLOADWORK = 1;

  private static final int LAYOUT_ACTIVITYNAV = 2;

  private static final int LAYOUT_ACTIVITYSETTINGS = 3;

  private static final int LAYOUT_DIALOGHOSOPTIONS = 4;

  private static final int LAYOUT_DIALOGROUTEOPTIONS = 5;

  private static final int LAYOUT_DIALOGSEARCH = 6;

  private static final int LAYOUT_TRIPPLANNERHOS = 7;

  private static final int LAYOUT_TRIPPLANNERMAP = 8;

  /**
   * Keyed by R.layout resource ID, valued by the local constants above; the initial capacity of 8
   * matches the eight layouts registered in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tordevio.app.R.layout.activity_load_work, LAYOUT_ACTIVITYLOADWORK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tordevio.app.R.layout.activity_nav, LAYOUT_ACTIVITYNAV);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tordevio.app.R.layout.activity_settings, LAYOUT_ACTIVITYSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tordevio.app.R.layout.dialog_hos_options, LAYOUT_DIALOGHOSOPTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tordevio.app.R.layout.dialog_route_options, LAYOUT_DIALOGROUTEOPTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tordevio.app.R.layout.dialog_search, LAYOUT_DIALOGSEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tordevio.app.R.layout.trip_planner_hos, LAYOUT_TRIPPLANNERHOS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tordevio.app.R.layout.trip_planner_map, LAYOUT_TRIPPLANNERMAP);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown resource ID yields 0, fails the > 0 test and falls through to return null, so the
    // binding comes back as null instead of an exception being thrown.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view's tag picks the layout variant, so a known layout whose view has no tag
      // throws rather than guessing a variant.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares the tag against the folder-qualified names of that layout's variants;
      // for example, a view tagged "layout-large/activity_nav_0" gets ActivityNavBindingLargeImpl.
      // A known layout with any other tag throws IllegalArgumentException instead of returning
      // null.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYLOADWORK: {
          // activity_load_work has only normal-port, large and normal-land variants, with no plain
          // "layout/" entry, so a tag from any other folder reaches the throw below.
          if("layout-normal-port/activity_load_work_0".equals(tag)) {
            return new ActivityLoadWorkBindingNormalPortImpl(component, view);
          }
          if("layout-large/activity_load_work_0".equals(tag)) {
            return new ActivityLoadWorkBindingLargeImpl(component, view);
          }
          if("layout-normal-land/activity_load_work_0".equals(tag)) {
            return new ActivityLoadWorkBindingNormalLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_load_work is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNAV: {
          if("layout/activity_nav_0".equals(tag)) {
            return new ActivityNavBindingImpl(component, view);
          }
          if("layout-large/activity_nav_0".equals(tag)) {
            return new ActivityNavBindingLargeImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_nav is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTINGS: {
          if("layout/activity_settings_0".equals(tag)) {
            return new ActivitySettingsBindingImpl(component, view);
          }
          if("layout-large/activity_settings_0".equals(tag)) {
            return new ActivitySettingsBindingLargeImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGHOSOPTIONS: {
          if("layout/dialog_hos_options_0".equals(tag)) {
            return new DialogHosOptionsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_hos_options is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGROUTEOPTIONS: {
          if("layout/dialog_route_options_0".equals(tag)) {
            return new DialogRouteOptionsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_route_options is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSEARCH: {
          if("layout/dialog_search_0".equals(tag)) {
            return new DialogSearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_search is invalid. Received: " + tag);
        }
        // trip_planner_hos has plain, normal-port and normal-land variants; the order of these
        // checks does not matter, because each tag string matches exactly one branch.
        case  LAYOUT_TRIPPLANNERHOS: {
          if("layout-normal-port/trip_planner_hos_0".equals(tag)) {
            return new TripPlannerHosBindingNormalPortImpl(component, view);
          }
          if("layout/trip_planner_hos_0".equals(tag)) {
            return new TripPlannerHosBindingImpl(component, view);
          }
          if("layout-normal-land/trip_planner_hos_0".equals(tag)) {
            return new TripPlannerHosBindingNormalLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for trip_planner_hos is invalid. Received: " + tag);
        }
        case  LAYOUT_TRIPPLANNERMAP: {
          if("layout/trip_planner_map_0".equals(tag)) {
            return new TripPlannerMapBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for trip_planner_map is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is always safe to
    // read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; a known layout with an untagged first view throws.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout has a case here, so once the tag check passes, a known layout still reaches
      // return null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both give 0, the same "no layout" value used by the lookups
    // above.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an ID not in the table, so any ID other than 0, 1 or 2
    // gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Only one dependency is listed: the base-adapters mapper from the data binding library.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds binding variable names by numeric ID: 0 is "_all", 1 is routeOptions and 2 is
   * hosOptions. As a nested class, it is initialised on first use rather than when the outer class
   * loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "routeOptions");
    sKeys.put(2, "hosOptions");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Has 14 entries, one per layout variant tag; several tags share one resource ID. For example,
     * the three activity_load_work tags all map to R.layout.activity_load_work, which
     * getDataBinder then splits again by tag.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(14);

    static {
      sKeys.put("layout-normal-port/activity_load_work_0", com.tordevio.app.R.layout.activity_load_work);
      sKeys.put("layout-large/activity_load_work_0", com.tordevio.app.R.layout.activity_load_work);
      sKeys.put("layout-normal-land/activity_load_work_0", com.tordevio.app.R.layout.activity_load_work);
      sKeys.put("layout/activity_nav_0", com.tordevio.app.R.layout.activity_nav);
      sKeys.put("layout-large/activity_nav_0", com.tordevio.app.R.layout.activity_nav);
      sKeys.put("layout/activity_settings_0", com.tordevio.app.R.layout.activity_settings);
      sKeys.put("layout-large/activity_settings_0", com.tordevio.app.R.layout.activity_settings);
      sKeys.put("layout/dialog_hos_options_0", com.tordevio.app.R.layout.dialog_hos_options);
      sKeys.put("layout/dialog_route_options_0", com.tordevio.app.R.layout.dialog_route_options);
      sKeys.put("layout/dialog_search_0", com.tordevio.app.R.layout.dialog_search);
      sKeys.put("layout-normal-port/trip_planner_hos_0", com.tordevio.app.R.layout.trip_planner_hos);
      sKeys.put("layout/trip_planner_hos_0", com.tordevio.app.R.layout.trip_planner_hos);
      sKeys.put("layout-normal-land/trip_planner_hos_0", com.tordevio.app.R.layout.trip_planner_hos);
      sKeys.put("layout/trip_planner_map_0", com.tordevio.app.R.layout.trip_planner_map);
    }
  }
}
