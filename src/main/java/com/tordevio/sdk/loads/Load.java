/*
 * Models one load: its display and status strings, its shipper, consignee and intermediate stops,
 * free-form custom JSON, and several optional flags, all sent across Android Parcels.
 * writeToParcel and the private Parcel constructor form a pair: each field is written and read in
 * one fixed sequence, so a change to one must be mirrored in the other at the same position. Stop
 * helpers merge shipper, stops and consignee into one list sorted by StopComparator, then answer
 * index, first, last and stop-number queries from it. Boolean flags are boxed so that "not sent"
 * stays distinct from false; most accessors read null as false.
 */
package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.Truck;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Load implements Parcelable {
    /**
     * Tag for the Log calls in getStopByIndex and clearWorkflowActions.
     */
    private final static String LOG_TAG = Load.class.getName();

    protected String id;

    protected String displayIdentifier;
    protected String displayIdentifierTitle;

    protected String loadStatus;
    protected String loadStatusLabel;
    protected String loadStatusTitle;
    protected String pickupTitle;
    protected String documentStatus;

    protected String paymentStatus;
    protected String paymentStatusLabel;
    protected String trailerType;
    protected String orderNumber;

    protected String specialNotes;

    /**
     * Boxed so that a missing mileage is null; the parcel stores null as -1.
     */
    protected Integer mileage;
    protected String truckNumber;
    protected String dispatch;

    protected Integer sort;
    /**
     * These flags may be null. getCurrent reads null as false, but getActive returns the raw
     * value, so callers of getActive must handle null.
     */
    protected Boolean active;
    protected Boolean current;
    protected Boolean tripPlannerEnabled;
    protected String customerName;

    /**
     * Shipper and consignee are held apart from the intermediate stops; getSortedStopList and
     * getStopCount combine all three sources.
     */
    protected Stop shipper;
    protected Stop consignee;
    protected List<Stop> stops;

    /**
     * Raw custom JSON of any shape; getCustom() exposes it only when it is a JSON object.
     */
    protected JsonElement custom;
    protected String[] formCodes;

    protected Action[] actions;
    protected List<Identifier> fields;

    protected Truck truck;
    protected RouteOptions routeOptions;

    protected List<Attachment> attachments;
    protected String stopListLabel;
    /**
     * Cleared by clearWorkflowActions; the parcel stores null as 0.
     */
    protected Date actionTriggered;
    protected List<Sticker> stickers;
    protected Boolean preventNavigation;
    protected String routeAnalysisJavascriptUrl;
    protected List<SearchLayer> searchLayers;
    protected String offlineWorkflowJavascriptUrl;

    protected Boolean hasPendingWorkflows;
    protected String workflowCode;
    protected Boolean hasEditLocations;

    public Load() {}

    public String getId() {
        return id;
    }

    public String getDisplayIdentifier() {
        return displayIdentifier;
    }

    public String getDisplayIdentifierTitle() {
        return displayIdentifierTitle;
    }

    public String getLoadStatus() {
        return loadStatus;
    }

    public String getLoadStatusLabel() {
        return loadStatusLabel;
    }

    public String getLoadStatusTitle() {
        return loadStatusTitle;
    }

    public String getPickupTitle() {
        return pickupTitle;
    }

    public String getDocumentStatus() { return documentStatus; }

    public String getPaymentStatus() { return paymentStatus; }

    public String getPaymentStatusLabel() {
        return paymentStatusLabel;
    }

    public String getTrailerType() {
        return trailerType;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getSpecialNotes() {
        return specialNotes;
    }

    public Integer getSort() {
        return sort;
    }

    public Boolean getActive() {
        return active;
    }

    public String getCustomerName() {
        return customerName;
    }

    public Stop getShipper() {
        return shipper;
    }

    public Stop getConsignee() {
        return consignee;
    }

    public String getTruckNumber() {
        return truckNumber;
    }

    public Integer getMileage() {
        return mileage;
    }

    public String getDispatch() { return dispatch; }

    public List<Stop> getStops() {
        return stops;
    }

    /**
     * Returns a new empty JsonObject when custom is null or is not an object, so callers never get
     * null, but members added to that empty object are not stored in the load.
     */
    public JsonObject getCustom() {
        if (custom != null && custom.isJsonObject()) {
            return custom.getAsJsonObject();
        }
        return new JsonObject();
    }

    /**
     * Maps the raw custom JSON onto the given class with the caller's Gson; returns null only when
     * custom is null.
     */
    public <T> T getCustom(Class<T> cls, Gson gson) {
        if (custom != null) {
            return gson.fromJson(custom, cls);
        }
        return null;
    }

    /**
     * A null flag reads as false; for example, a load sent without "current" reports false.
     */
    public Boolean getCurrent() {
        return current != null && current;
    }

    public String[] getFormCodes() {
        return formCodes;
    }

    public Action[] getActions() {
        return actions;
    }

    public List<Identifier> getFields() {
        return fields;
    }

    public Truck getTruck() {
        return truck;
    }

    public void setRouteOptions(RouteOptions options) {
        this.routeOptions = options;
    }

    public RouteOptions getRouteOptions() {
        return routeOptions;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public String getStopListLabel() {
        return stopListLabel;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }

    public void setActionTriggered(Date actionTriggered) {
        this.actionTriggered = actionTriggered;
    }

    public Date getActionTriggered() {
        return actionTriggered;
    }

    public void setTripPlannerEnabled(boolean tripPlannerEnabled) {
        this.tripPlannerEnabled = tripPlannerEnabled;
    }

    /**
     * This getter and the three below read a null flag as false, so a flag that was never set
     * looks the same as one set to false.
     */
    public Boolean isTripPlannerEnabled() {
        return tripPlannerEnabled != null && tripPlannerEnabled;
    }

    public Boolean isPreventNavigation() {
        return preventNavigation != null && preventNavigation;
    }

    public String getRouteAnalysisJavascriptUrl() {
        return routeAnalysisJavascriptUrl;
    }

    public List<SearchLayer> getSearchLayers() {
        return searchLayers;
    }

    public String getOfflineWorkflowJavascriptUrl() {
        return offlineWorkflowJavascriptUrl;
    }

    public void setHasPendingWorkflows(boolean hasPendingWorkflows) {
        this.hasPendingWorkflows = hasPendingWorkflows;
    }

    public boolean hasPendingWorkflows() {
        return this.hasPendingWorkflows != null && this.hasPendingWorkflows;
    }

    public String getWorkflowCode() {
        return workflowCode;
    }

    public void setHasEditLocations(boolean hasEditLocations) {
        this.hasEditLocations = hasEditLocations;
    }

    public boolean hasEditLocations() {
        return this.hasEditLocations != null && this.hasEditLocations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);

        out.writeString(this.displayIdentifier);
        out.writeString(this.displayIdentifierTitle);

        out.writeString(this.loadStatus);
        out.writeString(this.loadStatusLabel);
        out.writeString(this.loadStatusTitle);
        out.writeString(this.pickupTitle);
        out.writeString(this.documentStatus);

        out.writeString(this.paymentStatus);
        out.writeString(this.paymentStatusLabel);
        out.writeString(this.trailerType);
        out.writeString(this.orderNumber);

        out.writeString(this.specialNotes);

        // A null mileage is written as -1. Load(Parcel) turns any negative value back into null,
        // so a stored mileage of -5 also comes back as null.
        if (this.mileage == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(this.mileage);
        }
        out.writeString(this.truckNumber);
        out.writeString(this.dispatch);

        // writeValue keeps a null sort or flag as null.
        out.writeValue(this.sort);
        out.writeValue(this.active);
        out.writeValue(this.current);
        out.writeValue(this.tripPlannerEnabled);
        out.writeString(this.customerName);

        // Nested parcelables and typed lists delegate to each element type's own writeToParcel,
        // and each of those must match its own CREATOR.
        out.writeParcelable(this.shipper, 0);
        out.writeParcelable(this.consignee, 0);
        out.writeTypedList(this.stops);

        // The custom JSON crosses the parcel as a string, because JsonElement is not Parcelable;
        // Load(Parcel) parses it back.
        out.writeString(new Gson().toJson(this.custom));
        out.writeStringArray(this.formCodes);
        out.writeTypedArray(this.actions, 0);
        out.writeTypedList(this.fields);

        out.writeParcelable(this.truck, 0);
        out.writeParcelable(this.routeOptions, 0);

        out.writeTypedList(this.attachments);
        out.writeString(this.stopListLabel);
        // 0 stands in for a null date, so a Date holding epoch time 0 would also read back as
        // null.
        out.writeLong(this.actionTriggered == null ? 0 : this.actionTriggered.getTime());
        out.writeTypedList(this.stickers);
        out.writeValue(this.preventNavigation);
        out.writeString(this.routeAnalysisJavascriptUrl);
        out.writeTypedList(this.searchLayers);
        out.writeString(this.offlineWorkflowJavascriptUrl);
        out.writeValue(this.hasPendingWorkflows);
        out.writeString(this.workflowCode);
        out.writeValue(this.hasEditLocations);
    }

    /**
     * Used by Android to rebuild Load instances, and arrays of them, from a Parcel.
     */
    public static Parcelable.Creator<Load> CREATOR = new Parcelable.Creator<Load>() {
        public Load createFromParcel(Parcel in) {
            return new Load(in);
        }

        public Load[] newArray(int size) {
            return new Load[size];
        }
    };

    // Used when de-serializing after saving to a parcel
    private Load(Parcel in) {
        // Reads each field in the same sequence that writeToParcel wrote it.
        this.id = in.readString();

        this.displayIdentifier = in.readString();
        this.displayIdentifierTitle = in.readString();

        this.loadStatus = in.readString();
        this.loadStatusLabel = in.readString();
        this.loadStatusTitle = in.readString();
        this.pickupTitle = in.readString();
        this.documentStatus = in.readString();

        this.paymentStatus = in.readString();
        this.paymentStatusLabel = in.readString();
        this.trailerType = in.readString();
        this.orderNumber = in.readString();

        this.specialNotes = in.readString();

        // Reverses the -1 encoding. Any negative int becomes null, for example -1 gives null and
        // 120 stays 120.
        this.mileage = in.readInt();
        if (this.mileage < 0) {
            this.mileage = null;
        }
        this.truckNumber = in.readString();
        this.dispatch = in.readString();

        this.sort = (Integer) in.readValue(Integer.class.getClassLoader());
        // Read in the same order as written; a null flag stays null after this round trip.
        this.active = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.current = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.tripPlannerEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.customerName = in.readString();

        this.shipper = in.readParcelable(Stop.class.getClassLoader());
        this.consignee = in.readParcelable(Stop.class.getClassLoader());

        this.stops = new ArrayList<Stop>();
        this.stops = in.createTypedArrayList(Stop.CREATOR);

        // The string is parsed as a JsonObject. If Gson cannot read it as one and throws, custom
        // is left null instead of failing the whole load.
        try {
            String json = in.readString();
            this.custom = new Gson().fromJson(json, JsonObject.class);
        } catch (Exception e) {
            this.custom = null;
        }
        this.formCodes = in.createStringArray();

        this.actions = in.createTypedArray(Action.CREATOR);
        this.fields = in.createTypedArrayList(Identifier.CREATOR);

        this.truck = in.readParcelable(Truck.class.getClassLoader());
        this.routeOptions = in.readParcelable(RouteOptions.class.getClassLoader());

        this.attachments = in.createTypedArrayList(Attachment.CREATOR);
        this.stopListLabel = in.readString();
        // Reverses the 0 encoding used by writeToParcel for a null date.
        final long time = in.readLong();
        this.actionTriggered = time == 0 ? null : new Date(time);
        this.stickers = in.createTypedArrayList(Sticker.CREATOR);
        this.preventNavigation = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.routeAnalysisJavascriptUrl = in.readString();
        this.searchLayers = in.createTypedArrayList(SearchLayer.CREATOR);
        this.offlineWorkflowJavascriptUrl = in.readString();
        this.hasPendingWorkflows = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.workflowCode = in.readString();
        this.hasEditLocations = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Checks the consignee first, then the shipper, then the stops list in list order, and returns
     * the first stop whose number equals stopNumber, or null if none does.
     */
    public Stop getStop(Long stopNumber) {
        Stop s;
        if ((consignee != null) && (consignee.getStopNumber() != null) && consignee.getStopNumber().equals(stopNumber)) {
            s = consignee;
        } else if ((shipper != null) && (shipper.getStopNumber() != null) && shipper.getStopNumber().equals(stopNumber)) {
            s = shipper;
        } else if (getStops() != null) {
            // Returns as soon as a match is found; later stops with the same number are never
            // reached.
            for (Stop stop : getStops()) {
                if (stop.getStopNumber().equals(stopNumber)) {
                    return stop;
                }
            }
            s = null;
        } else {
            s = null;
        }
        return s;
    }

    /**
     * Gets a stop from the list of stops list for this load
     * The order of the stops in the sorted list is the index of the
     * stop on the list
     *
     * @param index Index of the stop to get
     * @return the stop at that index, or null if there is none
     */
    public Stop getStopByIndex(int index) {
        // Any exception from get, such as an index of -1 or an index equal to or past the count,
        // is logged and turned into a null result.
        List<Stop> stopList = getSortedStopList();
        Stop stop;
        try {
            stop = stopList.get(index);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error getting stop by index: " + index);
            stop = null;
        }
        return stop;
    }

    /**
     * Compares stop numbers, not identity, with the first entry of the sorted list; an empty load
     * gives false.
     */
    public boolean isFirstStop(Stop stop) {
        boolean result = false;
        List<Stop> stopList = getSortedStopList();
        if ((stopList != null) && (stopList.size() > 0)) {
            Stop oldStop = stopList.get(0);
            result = (oldStop.getStopNumber().equals(stop.getStopNumber()));
        }
        return result;
    }

    /**
     * Same as isFirstStop, but against the last entry of the sorted list; a load with one stop
     * reports that stop as both first and last.
     */
    public boolean isLastStop(Stop stop) {
        boolean result = false;
        List<Stop> stopList = getSortedStopList();
        if ((stopList != null) && (stopList.size() > 0)) {
            Stop oldStop = stopList.get(stopList.size() - 1);
            result = (oldStop.getStopNumber().equals(stop.getStopNumber()));
        }
        return result;
    }


    /**
     * Put all the stops and the shipper and consignee into a list and sort
     * them so we can keep track of the order of the stops
     *
     * @return the sorted list of stops
     */
    public List<Stop> getSortedStopList() {
        // Builds a new list on each call, so sorting or editing it never changes the load's own
        // stops list.
        List<Stop> stopList = new ArrayList<Stop>();

        if (getShipper() != null) {
            stopList.add(getShipper());
        }
        if (getStops() != null) {

            for (Stop stop : getStops()) {
                stopList.add(stop);
            }
        }
        if (getConsignee() != null) {
            stopList.add(getConsignee());
        }

        // The final order comes from StopComparator alone; the order in which shipper, stops and
        // consignee are added here does not decide it.
        Collections.sort(stopList, new StopComparator());

        return stopList;
    }

    /**
     * Counts the same three sources that getSortedStopList merges, so for a load with shipper,
     * consignee and 3 stops it returns 5, equal to that list's size.
     */
    public int getStopCount() {
        int stopCount = 0;
        if (getShipper() != null) {
            stopCount++;
        }
        if (getConsignee() != null) {
            stopCount++;
        }
        if (getStops() != null) {
            stopCount += getStops().size();
        }
        return stopCount;
    }

    /**
     * return true if the weather is to be shown
     * Determine by checking if the shipper, consignee, or first stop has
     * the ShowWeather flag on.
     *
     * @return true if the weather is to be shown
     */
    public boolean isWeatherShown() {
        // The first source present decides. For example, a shipper with the flag off gives false
        // even when the consignee has it on.
        boolean retVal = false;

        if (getShipper() != null) {
            retVal = getShipper().isShowWeather();
        } else if (getConsignee() != null) {
            retVal = getConsignee().isShowWeather();
        } else if ((getStops() != null) && (getStops().size() > 0)) {
            retVal = getStops().get(0).isShowWeather();
        }
        return retVal;
    }

    /**
     * Clears the load's own trigger time and then the trigger time on every stop it holds.
     */
    public void clearWorkflowActions() {
        Log.d(LOG_TAG, "clearWorkflowActions()");
        this.setActionTriggered(null);
        if (getShipper() != null) {
            getShipper().setActionTriggered(null);
        }
        if (getConsignee() != null) {
            getConsignee().setActionTriggered(null);
        }
        if (getStops() != null) {
            for (Stop stop : getStops()) {
                stop.setActionTriggered(null);
            }
        }
    }

    /**
     * Checks shipper, consignee, then stops in list order (not sorted order) and returns the first
     * stop flagged current; a null flag counts as not current.
     */
    public Stop getCurrentStop() {
        Stop stop;

        stop = getShipper();
        if ((stop != null) && (stop.getCurrent() != null) && stop.getCurrent()) {
            return stop;
        }

        stop = getConsignee();
        if ((stop != null) && (stop.getCurrent() != null) && (stop.getCurrent())) {
            return stop;
        }

        if (getStops() != null) {
            for (Stop s : getStops()) {
                if ((s.getCurrent() != null) && s.getCurrent()) {
                    return s;
                }
            }
        }

        return null;
    }

    /**
     * Stop numbers come out in sorted-stop order, one per stop, including any null numbers.
     */
    public List<Long> getStopNumbers() {
        List<Long> stopNumbers = new ArrayList<Long>();
        List<Stop> stopList = this.getSortedStopList();

        if (stopList != null) {
            for (Stop curStop : stopList) {
                stopNumbers.add(curStop.getStopNumber());
            }
        }
        return stopNumbers;
    }

}
