// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
// The options a route is asked for; truck sizes are NaN while unset. The straight-line router of
// this stand-in only reads the departure time.
package com.here.android.mpa.routing;

import java.util.Date;
import java.util.EnumSet;

public class RouteOptions {
    public enum TransportMode {
        CAR, TRUCK
    }

    public enum Type {
        FASTEST
    }

    public enum HazardousGoodType {
        EXPLOSIVE, GAS, FLAMMABLE, COMBUSTIBLE, ORGANIC, POISON, RADIOACTIVE, CORROSIVE,
        POISONOUS_INHALATION, HARMFUL_TO_WATER, OTHER
    }

    public enum TunnelCategory {
        B, C, D, E, UNDEFINED
    }

    public enum TruckType {
        TRUCK, TRACTOR_TRUCK
    }

    public enum SpeedProfile {
        FAST
    }

    public enum TimeType {
        DEPARTURE
    }

    private TransportMode mTransportMode = TransportMode.CAR;
    private boolean mDirtRoadsAllowed = true;
    private boolean mTollRoadsAllowed = true;
    private boolean mTunnelsAllowed = true;
    private float mTruckHeight = Float.NaN;
    private float mTruckLength = Float.NaN;
    private float mTruckLimitedWeight = Float.NaN;
    private float mTruckWeightPerAxle = Float.NaN;
    private float mTruckWidth = Float.NaN;
    private int mTruckTrailersCount;
    private EnumSet<HazardousGoodType> mHazardousGoods = EnumSet.noneOf(HazardousGoodType.class);
    private TunnelCategory mTunnelCategory = TunnelCategory.UNDEFINED;
    private TruckType mTruckType = TruckType.TRUCK;
    private SpeedProfile mSpeedProfile = SpeedProfile.FAST;
    private Date mTime = new Date();
    private boolean mTruckDifficultTurnsAllowed = true;

    public RouteOptions setTransportMode(TransportMode mode) { mTransportMode = mode; return this; }
    public TransportMode getTransportMode() { return mTransportMode; }
    /**
     * Ignores the route type, where the HERE SDK applies it to route calculation.
     */
    public RouteOptions setRouteType(Type type) { return this; }
    public RouteOptions setDirtRoadsAllowed(boolean allowed) { mDirtRoadsAllowed = allowed; return this; }
    public boolean areDirtRoadsAllowed() { return mDirtRoadsAllowed; }
    public RouteOptions setTollRoadsAllowed(boolean allowed) { mTollRoadsAllowed = allowed; return this; }
    public boolean areTollRoadsAllowed() { return mTollRoadsAllowed; }
    public RouteOptions setTunnelsAllowed(boolean allowed) { mTunnelsAllowed = allowed; return this; }
    public boolean areTunnelsAllowed() { return mTunnelsAllowed; }
    /** Never set by the app: always true. */
    public boolean areFerriesAllowed() { return true; }
    public RouteOptions setTruckHeight(float meters) { mTruckHeight = meters; return this; }
    public float getTruckHeight() { return mTruckHeight; }
    public RouteOptions setTruckLength(float meters) { mTruckLength = meters; return this; }
    public float getTruckLength() { return mTruckLength; }
    public RouteOptions setTruckLimitedWeight(float tons) { mTruckLimitedWeight = tons; return this; }
    public float getTruckLimitedWeight() { return mTruckLimitedWeight; }
    public RouteOptions setTruckWeightPerAxle(float tons) { mTruckWeightPerAxle = tons; return this; }
    public float getTruckWeightPerAxle() { return mTruckWeightPerAxle; }
    public RouteOptions setTruckWidth(float meters) { mTruckWidth = meters; return this; }
    public float getTruckWidth() { return mTruckWidth; }
    public RouteOptions setTruckTrailersCount(int count) { mTruckTrailersCount = count; return this; }
    public int getTruckTrailersCount() { return mTruckTrailersCount; }
    public RouteOptions setTruckShippedHazardousGoods(EnumSet<HazardousGoodType> goods) { mHazardousGoods = EnumSet.copyOf(goods); return this; }
    public EnumSet<HazardousGoodType> getTruckShippedHazardousGoods() { return EnumSet.copyOf(mHazardousGoods); }
    public RouteOptions setTruckTunnelCategory(TunnelCategory category) { mTunnelCategory = category; return this; }
    public TunnelCategory getTruckTunnelCategory() { return mTunnelCategory; }
    public RouteOptions setTruckType(TruckType type) { mTruckType = type; return this; }
    public TruckType getTruckType() { return mTruckType; }
    public RouteOptions setSpeedProfile(SpeedProfile profile) { mSpeedProfile = profile; return this; }
    public SpeedProfile getSpeedProfile() { return mSpeedProfile; }
    /**
     * The TimeType argument is ignored, and the stored time is used as the departure time.
     */
    public RouteOptions setTime(Date time, TimeType type) { mTime = time; return this; }
    Date getTime() { return mTime; }
    public RouteOptions setTruckDifficultTurnsAllowed(boolean allowed) { mTruckDifficultTurnsAllowed = allowed; return this; }
    public boolean isTruckDifficultTurnsAllowed() { return mTruckDifficultTurnsAllowed; }
    /**
     * Ignores the start direction, which the HERE SDK uses to favour routes leaving in that
     * heading.
     */
    public RouteOptions setStartDirection(int degrees) { return this; }
}
