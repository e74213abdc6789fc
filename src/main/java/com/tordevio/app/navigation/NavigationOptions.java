/*
 * Holds navigation settings: simulation and map-display flags, truck dimensions and cargo, route
 * avoidances and a day/night/auto map mode. They travel between Android components as a
 * Parcelable. extractRouteOptions converts the imperial truck values into HERE truck-routing
 * options. needsNewRoute compares two instances field by field to decide whether a route must be
 * recalculated. getMapScheme maps the navigating state and mode to a scheme name. The copy
 * constructor builds new Truck and RouteOptions objects but carries over the hazardousTypes array
 * reference.
 */
package com.tordevio.app.navigation;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.tordevio.sdk.loads.RouteOptions;
import com.tordevio.sdk.util.Truck;
import com.google.gson.Gson;

import java.util.EnumSet;

public class NavigationOptions implements Parcelable {
  /**
   * Used by floatsEqual, so values closer than this count as equal; for example, 48.000001 and 48
   * match, while 48.001 and 48 do not.
   */
  public final static float FLOAT_COMPARISON_TOLERANCE = 0.00001f;
  private static final String LOG_TAG = NavigationOptions.class.getName();
  /**
   * Rebuilds instances through the private Parcel constructor, which reads values in the order
   * writeToParcel writes them.
   */
  public static Parcelable.Creator<NavigationOptions> CREATOR = new Creator<NavigationOptions>() {
    @Override
    public NavigationOptions createFromParcel(Parcel source) {
      return new NavigationOptions(source);
    }

    @Override
    public NavigationOptions[] newArray(int size) {
      return new NavigationOptions[size];
    }
  };

  public boolean useSimulation = true;
  public boolean showTraffic = true;
  public boolean showTruckRestrictions = true;
  public boolean showHybrid = false;
  public Truck truck = new Truck();
  public RouteOptions routeOptions = new RouteOptions();
  public MapMode mapMode = MapMode.AUTO;

  /**
   * Default profile: a single-trailer tractor truck, 48 length units long, with a 40000 limited
   * weight, avoiding dirt roads. Height, width and weight per axle are left as Truck sets them.
   * Because length and weight are set, hasRestrictions is true for a fresh instance.
   */
  public NavigationOptions() {
    super();

    truck.limitedWeight = 40000f;
    truck.length = 48f;
    truck.type = "tractor_truck";
    truck.trailerCount = 1;
    routeOptions.avoidDirtRoads = true;
    routeOptions.avoidTollRoads = false;
    routeOptions.avoidTunnels = false;
  }

  /**
   * Must read in exactly the order writeToParcel writes: four boxed Booleans, then truck, then
   * routeOptions, then the mode name. An unknown or null name makes MapMode.create throw.
   */
  private NavigationOptions(Parcel in) {
    useSimulation = (Boolean) in.readValue(Boolean.class.getClassLoader());
    showTraffic = (Boolean) in.readValue(Boolean.class.getClassLoader());
    showTruckRestrictions = (Boolean) in.readValue(Boolean.class.getClassLoader());
    showHybrid = (Boolean) in.readValue(Boolean.class.getClassLoader());
    truck = in.readParcelable(Truck.class.getClassLoader());
    routeOptions = in.readParcelable(RouteOptions.class.getClassLoader());
    mapMode = MapMode.create(in.readString());
  }

  /**
   * Copies field by field, so changing the copy's truck or routeOptions fields leaves the source's
   * objects unchanged.
   */
  public NavigationOptions(NavigationOptions other) {
    this.useSimulation = other.useSimulation;
    this.showTraffic = other.showTraffic;
    this.showTruckRestrictions = other.showTruckRestrictions;
    this.showHybrid = other.showHybrid;

    this.routeOptions = new RouteOptions();
    this.routeOptions.avoidTollRoads = other.routeOptions.avoidTollRoads;
    this.routeOptions.avoidDirtRoads = other.routeOptions.avoidDirtRoads;
    this.routeOptions.avoidTunnels = other.routeOptions.avoidTunnels;
    // Hide-total-miles goes through its accessor pair rather than a public field.
    this.routeOptions.setHideTotalMiles(other.routeOptions.getHideTotalMiles());

    this.truck = new Truck();
    this.truck.type = other.truck.type;
    this.truck.height = other.truck.height;
    this.truck.length = other.truck.length;
    this.truck.width = other.truck.width;
    this.truck.limitedWeight = other.truck.limitedWeight;
    this.truck.weightPerAxle = other.truck.weightPerAxle;
    this.truck.trailerCount = other.truck.trailerCount;
    this.truck.tunnelCategory = other.truck.tunnelCategory;
    // Only the array reference is assigned, so the copy and the source see the same hazardousTypes
    // array.
    this.truck.hazardousTypes = other.truck.hazardousTypes;

    this.mapMode = other.mapMode;
  }

  /**
   * True if any truck dimension, weight or trailer count is set, if tolls or tunnels are avoided,
   * or if the hazard list or tunnel category is non-empty; avoidDirtRoads is not considered.
   */
  public boolean hasRestrictions() {
    return (truck.height != null ||
        truck.length != null ||
        truck.width != null ||
        truck.limitedWeight != null ||
        truck.weightPerAxle != null ||
        truck.trailerCount != null ||
        routeOptions.avoidTollRoads ||
        routeOptions.avoidTunnels ||
        (truck.hazardousTypes != null && truck.hazardousTypes.length > 0) ||
        (truck.tunnelCategory != null && truck.tunnelCategory.length() > 0));
  }

  /**
   * Always requests the fastest truck route, then applies each set preference. Null Truck or
   * RouteOptions fields either keep the HERE default or send NaN or 0, as each step notes.
   */
  public com.here.android.mpa.routing.RouteOptions extractRouteOptions() {
    com.here.android.mpa.routing.RouteOptions options =
        new com.here.android.mpa.routing.RouteOptions();

    options.setTransportMode(com.here.android.mpa.routing.RouteOptions.TransportMode.TRUCK);
    options.setRouteType(com.here.android.mpa.routing.RouteOptions.Type.FASTEST);

    // Dirt roads start disallowed, so a null avoidDirtRoads still excludes them; a non-null value
    // overrides this below.
    options.setDirtRoadsAllowed(false);

    // Each avoid flag is inverted into an "allowed" flag, and a null flag leaves the HERE option
    // as it was.
    if (routeOptions.avoidTollRoads != null) {
      options.setTollRoadsAllowed(!routeOptions.avoidTollRoads);
    }

    if (routeOptions.avoidDirtRoads != null) {
      options.setDirtRoadsAllowed(!routeOptions.avoidDirtRoads);
    }

    if (routeOptions.avoidTunnels != null) {
      options.setTunnelsAllowed(!routeOptions.avoidTunnels);
    }

    // Feet to meters and pounds to tonnes
    if (truck.height != null && truck.height > 0) {
      // A null or non-positive value sends NaN in place of the dimension or weight; this applies
      // to height here and to each field below.
      options.setTruckHeight(truck.height * NavigationUtil.FT_TO_METERS);
    } else {
      options.setTruckHeight(Float.NaN);
    }
    if (truck.length != null && truck.length > 0) {
      options.setTruckLength(truck.length * NavigationUtil.FT_TO_METERS);
    } else {
      options.setTruckLength(Float.NaN);
    }
    if (truck.limitedWeight != null && truck.limitedWeight > 0) {
      options.setTruckLimitedWeight(truck.limitedWeight * NavigationUtil.POUNDS_TO_METRIC_TONS);
    } else {
      options.setTruckLimitedWeight(Float.NaN);
    }
    if (truck.weightPerAxle != null && truck.weightPerAxle > 0) {
      options.setTruckWeightPerAxle(truck.weightPerAxle * NavigationUtil.POUNDS_TO_METRIC_TONS);
    } else {
      options.setTruckWeightPerAxle(Float.NaN);
    }
    if (truck.width != null && truck.width > 0) {
      options.setTruckWidth(truck.width * NavigationUtil.FT_TO_METERS);
    } else {
      options.setTruckWidth(Float.NaN);
    }
    // A null trailer count is sent as zero trailers.
    if (truck.trailerCount != null) {
      options.setTruckTrailersCount(truck.trailerCount);
    } else {
      options.setTruckTrailersCount(0);
    }


    // Names match case-insensitively, and two names also accept a space in place of the
    // underscore. Unknown names are dropped, and repeats collapse in the EnumSet. A null array
    // sends an empty set; for example, {"gas", "Harmful to water", "acid"} yields GAS and
    // HARMFUL_TO_WATER.
    EnumSet<com.here.android.mpa.routing.RouteOptions.HazardousGoodType> hazardousGoodTypes =
        EnumSet.noneOf(com.here.android.mpa.routing.RouteOptions.HazardousGoodType.class);
    if (truck.hazardousTypes != null) {
      for (String type : truck.hazardousTypes) {
        switch (type.toUpperCase()) {
          case "EXPLOSIVE":
            hazardousGoodTypes.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType
                .EXPLOSIVE);
            break;
          case "GAS":
            hazardousGoodTypes.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType
                .GAS);
            break;
          case "FLAMMABLE":
            hazardousGoodTypes.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType
                .FLAMMABLE);
            break;
          case "COMBUSTIBLE":
            hazardousGoodTypes.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType
                .COMBUSTIBLE);
            break;
          case "ORGANIC":
            hazardousGoodTypes.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType
                .ORGANIC);
            break;
          case "POISON":
            hazardousGoodTypes.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType
                .POISON);
            break;
          case "RADIOACTIVE":
            hazardousGoodTypes.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType
                .RADIOACTIVE);
            break;
          case "CORROSIVE":
            hazardousGoodTypes.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType
                .CORROSIVE);
            break;
          case "POISONOUS_INHALATION":
          case "POISONOUS INHALATION":
            hazardousGoodTypes.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType
                .POISONOUS_INHALATION);
            break;
          case "HARMFUL_TO_WATER":
          case "HARMFUL TO WATER":
            hazardousGoodTypes.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType
                .HARMFUL_TO_WATER);
            break;
          case "OTHER":
            hazardousGoodTypes.add(com.here.android.mpa.routing.RouteOptions.HazardousGoodType
                .OTHER);
            break;
        }
      }
    }
    options.setTruckShippedHazardousGoods(hazardousGoodTypes);

    // A null category leaves the option untouched, while any other unmatched value, such as "A" or
    // "", becomes UNDEFINED.
    if (truck.tunnelCategory != null) {
      switch (truck.tunnelCategory.toUpperCase()) {
        case "B":
          options.setTruckTunnelCategory(com.here.android.mpa.routing.RouteOptions.TunnelCategory.B);
          break;
        case "C":
          options.setTruckTunnelCategory(com.here.android.mpa.routing.RouteOptions.TunnelCategory.C);
          break;
        case "D":
          options.setTruckTunnelCategory(com.here.android.mpa.routing.RouteOptions.TunnelCategory.D);
          break;
        case "E":
          options.setTruckTunnelCategory(com.here.android.mpa.routing.RouteOptions.TunnelCategory.E);
          break;
        default:
          options.setTruckTunnelCategory(com.here.android.mpa.routing.RouteOptions.TunnelCategory.UNDEFINED);
      }
    }

    // Only "tractor_truck", in any case, selects TRACTOR_TRUCK; "box_truck", "truck" and any
    // unknown type map to TRUCK, and a null type leaves the option untouched.
    if (truck.type != null) {
      switch (truck.type.toUpperCase()) {
        case "BOX_TRUCK":
        case "TRUCK":
          options.setTruckType(com.here.android.mpa.routing.RouteOptions.TruckType.TRUCK);
          break;
        case "TRACTOR_TRUCK":
          options.setTruckType(com.here.android.mpa.routing.RouteOptions.TruckType.TRACTOR_TRUCK);
          break;
        default:
          options.setTruckType(com.here.android.mpa.routing.RouteOptions.TruckType.TRUCK);
          break;
      }
    }


    return options;
  }

  /**
   * While navigating, showHybrid is ignored. Any mode other than DAY, including AUTO, picks a
   * night scheme; for example, not navigating with AUTO and showHybrid set gives
   * "hybrid.truck.night".
   */
  public String getMapScheme(boolean isNavigating, MapMode currentMapMode) {
    return isNavigating ? (currentMapMode == MapMode.DAY ? "trucknav.day"
        : "trucknav.night")
        : (currentMapMode == MapMode.DAY ? (showHybrid ? "hybrid.truck.day" :
        "truck.day")
            : (showHybrid ? "hybrid.truck.night" : "truck.night"));
  }

  /**
   * Checks fields in a fixed order, logs the first difference found and returns true at once;
   * returns false only when every route-affecting field matches. The display flags and mapMode are
   * not compared.
   */
  public boolean needsNewRoute(NavigationOptions otherNavOptions) {
    if (this.routeOptions.avoidTollRoads != otherNavOptions.routeOptions.avoidTollRoads) {
      Log.d(LOG_TAG, "Recalculate due to tolls");
      return true;
    }
    if (this.routeOptions.avoidDirtRoads != otherNavOptions.routeOptions.avoidDirtRoads) {
      Log.d(LOG_TAG, "Recalculate due to dirt roads");
      return true;
    }
    if (this.routeOptions.avoidTunnels != otherNavOptions.routeOptions.avoidTunnels) {
      Log.d(LOG_TAG, "Recalculate due to avoid tunnels");
      return true;
    }
    if (!floatsEqual(this.truck.height, otherNavOptions.truck.height)) {
      Log.d(LOG_TAG, "Recalculate due to truck height");
      return true;
    }
    if (!floatsEqual(this.truck.length, otherNavOptions.truck.length)) {
      Log.d(LOG_TAG, "Recalculate due to truck length");
      return true;
    }
    if (!floatsEqual(this.truck.limitedWeight, otherNavOptions.truck.limitedWeight)) {
      Log.d(LOG_TAG, "Recalculate due to limited truck weight");
      return true;
    }
    if (!floatsEqual(this.truck.weightPerAxle, otherNavOptions.truck.weightPerAxle)) {
      Log.d(LOG_TAG, "Recalculate due to truck weight per axle");
      return true;
    }
    if (!floatsEqual(this.truck.width, otherNavOptions.truck.width)) {
      Log.d(LOG_TAG, "Recalculate due to truck width");
      return true;
    }
    if (this.truck.trailerCount != otherNavOptions.truck.trailerCount) {
      Log.d(LOG_TAG, "Recalculate due to trailer count");
      return true;
    }
    if (this.truck.hazardousTypes == null && otherNavOptions.truck.hazardousTypes != null) {
      Log.d(LOG_TAG, "Recalculate due to truck hazardous");
      return true;
    } else if (this.truck.hazardousTypes != null && otherNavOptions.truck.hazardousTypes == null) {
      Log.d(LOG_TAG, "Recalculate due to truck hazardous");
      return true;
    } else if (this.truck.hazardousTypes != null || otherNavOptions.truck.hazardousTypes != null) {
      // Reached only when both arrays are non-null, because the two one-null cases return above
      // and two null arrays skip this branch. Order matters: {"GAS","POISON"} against
      // {"POISON","GAS"} counts as a change.
      if (this.truck.hazardousTypes.length != otherNavOptions.truck.hazardousTypes.length) {
        Log.d(LOG_TAG, "Recalculate due to truck hazardous");
        return true;
      }

      for (int i = 0; i < this.truck.hazardousTypes.length; i++) {
        if (!this.truck.hazardousTypes[i].equals(otherNavOptions.truck.hazardousTypes[i])) {
          Log.d(LOG_TAG, "Recalculate due to truck hazardous");
          return true;
        }
      }
    }

    // If this value is non-null and the other is null, equals returns false and this also reports
    // a change; two null values fall through as equal.
    if (this.truck.tunnelCategory == null && otherNavOptions.truck.tunnelCategory != null) {
      Log.d(LOG_TAG, "Recalculate due to tunnel category");
      return true;
    } else if ((this.truck.tunnelCategory != null || otherNavOptions.truck.tunnelCategory != null)
        && !this.truck.tunnelCategory.equals(otherNavOptions.truck.tunnelCategory)) {
      Log.d(LOG_TAG, "Recalculate due to tunnel category");
      return true;
    }

    // The null handling works the same way as for the tunnel category, and the comparison is
    // case-sensitive, unlike the mapping in extractRouteOptions.
    if (this.truck.type == null && otherNavOptions.truck.type != null) {
      Log.d(LOG_TAG, "Recalculate due to truck type");
      return true;
    } else if ((this.truck.type != null || otherNavOptions.truck.type != null)
        && !this.truck.type.equals(otherNavOptions.truck.type)) {
      Log.d(LOG_TAG, "Recalculate due to truck type");
      return true;
    }

    return false;
  }

  /**
   * Two nulls are equal and exactly one null is unequal; otherwise the absolute difference is
   * compared with the tolerance, so 40000f against 40000.5f differs by 0.5 and is reported
   * unequal.
   */
  private boolean floatsEqual(Float a, Float b) {
    if (a == null && b == null) {
      return true;
    }
    if (a == null && b != null || b == null && a != null) {
      return false;
    }

    return Math.abs(a - b) < FLOAT_COMPARISON_TOLERANCE;
  }

  @Override
  public String toString() {
    // Gson serializes the instance's fields by reflection, including the nested truck and
    // routeOptions.
    Gson builder = new Gson();
    return builder.toJson(this);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Field order here is the wire format that the Parcel constructor reads back; keep the two in
   * step when adding fields.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(useSimulation);
    dest.writeValue(showTraffic);
    dest.writeValue(showTruckRestrictions);
    dest.writeValue(showHybrid);
    dest.writeParcelable(truck, 0);
    dest.writeParcelable(routeOptions, 0);
    dest.writeString(mapMode.name());
  }


  public enum MapMode {
    DAY, NIGHT, AUTO;

    /**
     * Matches the exact, case-sensitive constant name; anything else, including null or "day",
     * throws IllegalArgumentException.
     */
    public static MapMode create(String name) {
      if (DAY.name().equals(name)) return DAY;
      if (NIGHT.name().equals(name)) return NIGHT;
      if (AUTO.name().equals(name)) return AUTO;
      throw new IllegalArgumentException("No Enum specified for this string");
    }
  }

}
