/*
 * Models one line of payroll or hours-of-service data that greenDAO stores and that Android can
 * parcel. Its nested details exist in two forms: details, the parsed JSON tree, and stringDetails,
 * the text saved in the database. Each getter fills its own form from the other on first use, and
 * setStringDetails clears the parsed tree so the two cannot disagree. getLineItems turns an array
 * in the details into child LineItems, while getTypeForLabel, getTypeForValue and getStyle turn
 * the stored type and style strings into enums.
 */
package com.tordevio.sdk.loads.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Entity stored in LINE_ITEM: one labelled value of payroll or hours of service. Label and value
 * types and the label style are the names of the enums below. details holds nested line items
 * (a JSON array) and is stored as JSON text in stringDetails.
 */
public class LineItem implements Parcelable {

    public enum Type {
        DATE, STRING, CURRENCY, COUNT_UP, COUNT_DOWN, UNKNOWN
    }

    public enum Style {
        NORMAL, BOLD, INDENT
    }

    private Long id;
    private String key;
    private String label;
    private String labelType;
    private String labelStyle;
    private String value;
    private String valueType;
    private String stringDetails;
    private Integer sortOrder;
    private Boolean important;
    private String detailsTitle;

    /**
     * Gson fills this from the details key, and it is never written to the database directly;
     * getStringDetails serializes it for storage.
     */
    private JsonElement details;

    public LineItem() {}

    public LineItem(Long id) {
        this.id = id;
    }

    public LineItem(
            Long id,
            String key,
            String label,
            String labelType,
            String labelStyle,
            String value,
            String valueType,
            String stringDetails,
            Integer sortOrder,
            Boolean important,
            String detailsTitle) {
        this.id = id;
        this.key = key;
        this.label = label;
        this.labelType = labelType;
        this.labelStyle = labelStyle;
        this.value = value;
        this.valueType = valueType;
        this.stringDetails = stringDetails;
        this.sortOrder = sortOrder;
        this.important = important;
        this.detailsTitle = detailsTitle;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabelType() {
        return labelType;
    }

    public void setLabelType(String labelType) {
        this.labelType = labelType;
    }

    public String getLabelStyle() {
        return labelStyle;
    }

    public void setLabelStyle(String labelStyle) {
        this.labelStyle = labelStyle;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getStringDetails() {
        // Serializes the parsed details once and keeps the text, so LineItemDao.bindValues can
        // store details that arrived from the server only as JSON.
        if (stringDetails == null && details != null) {
            stringDetails = createGson().toJson(details);
        }
        return stringDetails;
    }

    public void setStringDetails(String stringDetails) {
        this.stringDetails = stringDetails;
        // Dropping the parsed tree makes getDetails parse the new text instead of returning
        // details that no longer match it.
        this.details = null;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Boolean getImportant() {
        return important;
    }

    public void setImportant(Boolean important) {
        this.important = important;
    }

    public String getDetailsTitle() {
        return detailsTitle;
    }

    public void setDetailsTitle(String detailsTitle) {
        this.detailsTitle = detailsTitle;
    }

    /** Snake_case keys, as the payroll, todo and truck services send them. */
    public static Gson createGson() {
        // Builds a new Gson on each call, so getLineItems creates one before its loop and reuses
        // it.
        GsonBuilder builder = new GsonBuilder();
        // Maps a JSON key such as label_type or sort_order to the field labelType or sortOrder.
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        return builder.create();
    }

    /** The details as parsed, or read back from stringDetails after a database load. */
    public JsonElement getDetails() {
        if (details == null && stringDetails != null) {
            // Gson throws JsonSyntaxException when the stored text is not valid JSON.
            details = createGson().fromJson(stringDetails, JsonElement.class);
        }
        return details;
    }

    /** The nested line items of the details, or null when the details are not an array. */
    public List<LineItem> getLineItems() {
        JsonElement d = getDetails();
        // An object, a primitive or JSON null in the details gives null here, while an empty array
        // gives an empty list.
        if (d == null || !d.isJsonArray()) {
            return null;
        }
        Gson gson = createGson();
        List<LineItem> items = new ArrayList<>();
        for (JsonElement e : d.getAsJsonArray()) {
            // Each element goes through the snake_case Gson, so
            // [{"label":"Fuel","value_type":"currency"}] gives one item with label Fuel and
            // valueType currency. An element's own details array is kept on that item for a
            // further getLineItems call.
            items.add(gson.fromJson(e, LineItem.class));
        }
        return items;
    }

    public Type getTypeForLabel() {
        // For example, labelType "date" gives DATE, while null or "percent" gives UNKNOWN.
        return typeOf(labelType);
    }

    public Type getTypeForValue() {
        return typeOf(valueType);
    }

    public Style getStyle() {
        for (Style style : Style.values()) {
            // Matching ignores case, so "bold" and "BOLD" both give BOLD. Null and unknown styles
            // fall back to NORMAL because equalsIgnoreCase(null) is false.
            if (style.name().equalsIgnoreCase(labelStyle)) {
                return style;
            }
        }
        return Style.NORMAL;
    }

    private static Type typeOf(String name) {
        for (Type type : Type.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return Type.UNKNOWN;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Unlike writeLong, writeValue also carries null, which the boxed id, sortOrder and
        // important can hold.
        out.writeValue(id);
        out.writeString(key);
        out.writeString(label);
        out.writeString(labelType);
        out.writeString(labelStyle);
        out.writeString(value);
        out.writeString(valueType);
        // The details go out as JSON text, taken from the parsed tree or from stringDetails, and
        // come back in stringDetails; the reading constructor leaves details to be parsed on
        // demand.
        JsonElement d = getDetails();
        out.writeString(d != null ? createGson().toJson(d) : null);
        out.writeValue(sortOrder);
        out.writeValue(important);
        out.writeString(detailsTitle);
    }

    public static final Parcelable.Creator<LineItem> CREATOR = new Parcelable.Creator<LineItem>() {
        public LineItem createFromParcel(Parcel in) {
            return new LineItem(in);
        }

        public LineItem[] newArray(int size) {
            return new LineItem[size];
        }
    };

    // Used when de-serializing after saving to a parcel
    private LineItem(Parcel in) {
        // Reads in exactly the order writeToParcel wrote; the class loader argument lets readValue
        // rebuild the boxed type.
        id = (Long) in.readValue(Long.class.getClassLoader());
        key = in.readString();
        label = in.readString();
        labelType = in.readString();
        labelStyle = in.readString();
        value = in.readString();
        valueType = in.readString();
        stringDetails = in.readString();
        sortOrder = (Integer) in.readValue(Integer.class.getClassLoader());
        important = (Boolean) in.readValue(Boolean.class.getClassLoader());
        detailsTitle = in.readString();
    }
}
