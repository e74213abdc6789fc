/*
 * Holds one stop of a load and lets it move between Android components through a Parcel. Many
 * fields have only getters, while address parts, location, a few view-state flags, weather data,
 * routes and the trigger time also have setters. writeToParcel and the private Parcel constructor
 * must handle the same fields in the same order, because a Parcel is read back by position, and
 * CREATOR is what Android calls to rebuild a Stop from it. Only the fields written there survive a
 * parcel round trip.
 */
package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.Truck;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;

/**
 * A Stop of a load. Some fields are null checked due to
 * possible absence from the server response.
 */
public class Stop implements Parcelable {

    protected Long stopNumber;
    protected String name;
    protected String address;
    protected String city;
    protected String state;
    protected String postalCode;
    protected String country;
    protected Coordinate location;
    protected Contact accountManager;
    protected Contact contact;
    protected Boolean driverLoadUnload;
    protected Boolean highValue;
    protected Boolean limitCommunication;
    protected Boolean locksRequired;
    protected Boolean sealRequired;
    protected String billOfLadingNumber;
    protected String specialNotes;
    protected String stopType;
    protected String stopTypeLabel;
    protected String commodityTemperatureRange;
    protected String temperatureSetPoint;
    protected String product;
    protected String runMode;
    protected String purchaseOrder;
    protected Long weight;
    protected Long pieces;
    protected Long pallets;
    protected TimeWindow timeWindow;
    protected List<Identifier> identifiers;
    protected Action[] actions;
    /**
     * These view-state flags start as false, but unparceling assigns whatever readValue returns,
     * which can be null, so their boolean getters treat null as false.
     */
    protected Boolean expanded = false;
    protected Boolean showWeather = false;
    protected WeatherData weatherData;
    protected Boolean showCurrentLocation = false;
    protected Boolean preventNavigation = false;
    protected Boolean preventLocationChanges = false;
    protected String routes;
    protected Truck truck;
    protected RouteOptions routeOptions;
    protected Date actionTriggered;
    protected Boolean current;
    protected Boolean avoidDifficultManeuversInRerouting;
    protected Boolean avoidDifficultManeuversInInitialRouting;
    /**
     * Raw JSON for custom data; it may hold any JSON element, but getCustom only exposes it when
     * it is an object.
     */
    protected JsonElement custom;
    protected String stopStatus;

    public Stop() {}

    public void setStopNumber(Long stopNumber) {
        this.stopNumber = stopNumber;
    }

    public Long getStopNumber() {
        return stopNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return this.city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return this.state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Coordinate getLocation() {
        return this.location;
    }

    public void setLocation(Coordinate location) {
        this.location = location;
    }

    public Contact getAccountManager() {
        return this.accountManager;
    }

    public Contact getContact() {
        return this.contact;
    }

    public Boolean getDriverLoadUnload() {
        return this.driverLoadUnload;
    }

    public Boolean getHighValue() {
        return this.highValue;
    }

    public Boolean getLimitCommunication() {
        return this.limitCommunication;
    }

    public Boolean getLocksRequired() {
        return this.locksRequired;
    }

    public Boolean getSealRequired() {
        return this.sealRequired;
    }

    public String getBillOfLadingNumber() {
        return this.billOfLadingNumber;
    }

    public String getSpecialNotes() {
        return this.specialNotes;
    }

    public String getStopType() {
        return this.stopType;
    }

    public String getStopTypeLabel() {
        return this.stopTypeLabel;
    }

    public String getCommodityTemperatureRange() {
        return this.commodityTemperatureRange;
    }

    public String getTemperatureSetPoint() {
        return this.temperatureSetPoint;
    }

    public String getProduct() {
        return this.product;
    }

    public String getRunMode() {
        return this.runMode;
    }

    public String getPurchaseOrder() {
        return this.purchaseOrder;
    }

    public Long getWeight() {
        return this.weight;
    }

    public Long getPieces() {
        return this.pieces;
    }

    public Long getPallets() {
        return pallets;
    }

    public TimeWindow getTimeWindow() {
        return this.timeWindow;
    }

    /**
     * Joins city and state with a comma and a space, e.g. Dallas and TX give "Dallas, TX"; a null
     * part is concatenated as the text null.
     */
    public String getCityState() {
        return getCity() + ", " + getState();
    }

    public List<Identifier> getIdentifiers() {
        return identifiers;
    }

    /**
     * Returns a new empty JsonObject, never null, when custom is null or holds an array or
     * primitive, so callers can look up keys without a null check; changes made to that empty
     * object are not stored back into this stop.
     */
    public JsonObject getCustom() {
        if (custom != null && custom.isJsonObject()) {
            return custom.getAsJsonObject();
        }
        return new JsonObject();
    }

    public Action[] getActions() {
        return actions;
    }

    /**
     * Null-safe because unparceling can leave the field null; null reads as false.
     */
    public boolean isExpanded() {
        return expanded == null ? false : expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isShowWeather() {
        return showWeather == null ? false : showWeather;
    }

    public void setShowWeather(boolean showWeather) {
        this.showWeather = showWeather;
    }

    public WeatherData getWeatherData() {
        return this.weatherData;
    }

    public void setWeatherData(WeatherData weatherData) {
        this.weatherData = weatherData;
    }

    public boolean getShowCurrentLocation() {
        return showCurrentLocation == null ? false: showCurrentLocation;
    }

    /**
     * True only when a location exists and both its latitude and longitude are non-null.
     */
    public boolean hasLatLng() {
        return getLocation() != null &&
                getLocation().getLatitude() != null &&
                getLocation().getLongitude() != null;
    }

    public void setPreventLocationChanges(boolean preventLocationChanges) {
        this.preventLocationChanges = preventLocationChanges;
    }

    public boolean getPreventLocationChanges() {
        return preventLocationChanges == null ? false: preventLocationChanges;
    }

    public boolean getPreventNavigation() {
        return preventNavigation == null ? false : preventNavigation;
    }

    public void setRoutes(String routes) {
        this.routes = routes;
    }

    public String getRoutes() {
        return this.routes;
    }

    public Truck getTruck() {
        return truck;
    }

    public RouteOptions getRouteOptions() {
        return routeOptions;
    }

    public void setActionTriggered(Date time) {
        this.actionTriggered = time;
    }

    public Date getActionTriggered() {
        return actionTriggered;
    }

    public Boolean getCurrent() {
        return current;
    }

    public Boolean getAvoidDifficultManeuversInRerouting() {
        return avoidDifficultManeuversInRerouting;
    }

    public Boolean getAvoidDifficultManeuversInInitialRouting() {
        return avoidDifficultManeuversInInitialRouting;
    }

    public String getStopStatus()	{
        return stopStatus;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or moving a
     * field on one side without the other shifts every later read onto the wrong data.
     */
    private Stop(Parcel in) {
        stopNumber = in.readLong();
        name = in.readString();
        address = in.readString();
        city = in.readString();
        state = in.readString();
        postalCode = in.readString();
        country = in.readString();
        location = in.readParcelable(Coordinate.class.getClassLoader());
        contact = in.readParcelable(Contact.class.getClassLoader());
        billOfLadingNumber = in.readString();
        specialNotes = in.readString();
        stopType = in.readString();
        stopTypeLabel = in.readString();
        product = in.readString();
        purchaseOrder = in.readString();
        // readValue pairs with writeValue, which stores a type tag, so a null weight, piece or
        // pallet count comes back as null instead of zero.
        weight = (Long) in.readValue(Long.class.getClassLoader());
        pieces = (Long) in.readValue(Long.class.getClassLoader());
        pallets = (Long) in.readValue(Long.class.getClassLoader());
        timeWindow = in.readParcelable(TimeWindow.class.getClassLoader());
        // Pairs with writeTypedList and writeTypedArray; each element is rebuilt through the
        // Identifier or Action CREATOR.
        identifiers = in.createTypedArrayList(Identifier.CREATOR);
        actions = in.createTypedArray(Action.CREATOR);
        expanded = (Boolean) in.readValue(Boolean.class.getClassLoader());
        showWeather = (Boolean) in.readValue(Boolean.class.getClassLoader());
        weatherData = in.readParcelable(WeatherData.class.getClassLoader());
        showCurrentLocation = (Boolean) in.readValue(Boolean.class.getClassLoader());
        preventNavigation = (Boolean) in.readValue(Boolean.class.getClassLoader());
        routes = in.readString();
        truck = in.readParcelable(Truck.class.getClassLoader());
        routeOptions = in.readParcelable(RouteOptions.class.getClassLoader());
        // Zero stands for no trigger time, matching writeToParcel, so a Date set exactly at epoch
        // zero also comes back as null.
        long actionTime = in.readLong();
        actionTriggered = (actionTime == 0) ? null : new Date(actionTime);
        current = (Boolean) in.readValue(Boolean.class.getClassLoader());
        avoidDifficultManeuversInRerouting = (Boolean) in.readValue(Boolean.class.getClassLoader());
        avoidDifficultManeuversInInitialRouting = (Boolean) in.readValue(Boolean.class.getClassLoader());

        try {
            // custom is parceled as JSON text; anything that fails to parse is dropped
            custom = new Gson().fromJson(in.readString(), JsonObject.class);
        } catch (Exception e) {
            custom = null;
        }

        stopStatus = in.readString();

        // Read last because writeToParcel appends it last; it must stay after stopStatus.
        preventLocationChanges = ((Boolean) in.readValue(Boolean.class.getClassLoader()));
    }

    /**
     * Used by Android to rebuild a single Stop or allocate a Stop array when reading parcels.
     */
    public static Creator<Stop> CREATOR = new Creator<Stop>() {
        @Override
        public Stop createFromParcel(Parcel in) {
            return new Stop(in);
        }

        @Override
        public Stop[] newArray(int size) {
            return new Stop[size];
        }
    };

    /**
     * Reports no special contents such as file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(stopNumber);
        parcel.writeString(name);
        parcel.writeString(address);
        parcel.writeString(city);
        parcel.writeString(state);
        parcel.writeString(postalCode);
        parcel.writeString(country);
        // writeParcelable records the class name before the object, so a null nested value is
        // written as null and readParcelable returns null for it.
        parcel.writeParcelable(location, 0);
        parcel.writeParcelable(contact, 0);
        parcel.writeString(billOfLadingNumber);
        parcel.writeString(specialNotes);
        parcel.writeString(stopType);
        parcel.writeString(stopTypeLabel);
        parcel.writeString(product);
        parcel.writeString(purchaseOrder);
        parcel.writeValue(weight);
        parcel.writeValue(pieces);
        parcel.writeValue(pallets);
        parcel.writeParcelable(timeWindow, 0);
        parcel.writeTypedList(identifiers);
        parcel.writeTypedArray(actions, 0);
        parcel.writeValue(expanded);
        parcel.writeValue(showWeather);
        parcel.writeParcelable(weatherData, 0);
        parcel.writeValue(showCurrentLocation);
        parcel.writeValue(preventNavigation);
        parcel.writeString(routes);
        parcel.writeParcelable(truck, 0);
        parcel.writeParcelable(routeOptions, 0);
        // A null date becomes 0 so it fits a primitive long; the reader maps 0 back to null.
        parcel.writeLong(actionTriggered == null ? 0 : actionTriggered.getTime());
        parcel.writeValue(current);
        parcel.writeValue(avoidDifficultManeuversInRerouting);
        parcel.writeValue(avoidDifficultManeuversInInitialRouting);
        // Custom data travels as JSON text; a null custom is written as the text null and comes
        // back as null.
        parcel.writeString(new Gson().toJson(custom));
        parcel.writeString(stopStatus);
        parcel.writeValue(preventLocationChanges);
    }

}
