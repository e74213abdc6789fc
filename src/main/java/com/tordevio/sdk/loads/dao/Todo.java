package com.tordevio.sdk.loads.dao;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Entity stored in TODO: a task for the driver, keyed by its handle. type names what the task
 * launches; properties (stored as JSON text in stringProperties) hold its settings under the same
 * keys as an Action's properties.
 */
public class Todo {

    /**
     * Each constant pairs with the string the server sends in type.
     */
    public enum Type {
        SCAN_FLOW("scan-flow"),
        TRANSACTION_EDITOR("transaction-editor"),
        WATCH_VIDEO("watch-video");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        /** The type for a server value or a constant's name, or null for anything else. */
        public static Type fromString(String s) {
            for (Type type : values()) {
                // Matches either form, so both "scan-flow" and "SCAN_FLOW" give SCAN_FLOW. A null
                // s matches nothing and returns null.
                if (type.value.equals(s) || type.name().equals(s)) {
                    return type;
                }
            }
            return null;
        }
    }

    private Long id;
    private String handle;
    private String type;
    private String name;
    private String description;
    private java.util.Date dueDate;
    private java.util.Date warnAt;
    private java.util.Date urgentAt;
    private String iconRef;
    private String stringProperties;
    private java.util.Date completedAt;

    /**
     * Parsed cache of stringProperties. setStringProperties clears it so the next getProperties
     * parses the new text.
     */
    private JsonObject properties;

    public Todo() {}

    public Todo(Long id) {
        this.id = id;
    }

    public Todo(
            Long id,
            String handle,
            String type,
            String name,
            String description,
            java.util.Date dueDate,
            java.util.Date warnAt,
            java.util.Date urgentAt,
            String iconRef,
            String stringProperties,
            java.util.Date completedAt) {
        this.id = id;
        this.handle = handle;
        this.type = type;
        this.name = name;
        this.description = description;
        this.dueDate = dueDate;
        this.warnAt = warnAt;
        this.urgentAt = urgentAt;
        this.iconRef = iconRef;
        this.stringProperties = stringProperties;
        this.completedAt = completedAt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public java.util.Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(java.util.Date dueDate) {
        this.dueDate = dueDate;
    }

    public java.util.Date getWarnAt() {
        return warnAt;
    }

    public void setWarnAt(java.util.Date warnAt) {
        this.warnAt = warnAt;
    }

    public java.util.Date getUrgentAt() {
        return urgentAt;
    }

    public void setUrgentAt(java.util.Date urgentAt) {
        this.urgentAt = urgentAt;
    }

    public String getIconRef() {
        return iconRef;
    }

    public void setIconRef(String iconRef) {
        this.iconRef = iconRef;
    }

    public String getStringProperties() {
        // When only the parsed object is present, its JSON text is returned so the DAO still
        // stores the properties. The text is rebuilt on every call and not kept.
        if (stringProperties == null && properties != null) {
            return properties.toString();
        }
        return stringProperties;
    }

    public void setStringProperties(String stringProperties) {
        this.stringProperties = stringProperties;
        this.properties = null;
    }

    public java.util.Date getCompletedAt() {
        return completedAt;
    }

    public void setCompletedAt(java.util.Date completedAt) {
        this.completedAt = completedAt;
    }

    /** Snake_case keys and the loads service's date format. */
    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        // Fractional seconds are written with four digits and the zone as an offset such as +0000.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSZ");
        // Maps Java field names to snake_case JSON keys, for example dueDate to due_date and
        // iconRef to icon_ref.
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        return builder.create();
    }

    /** The properties as parsed, or read back from stringProperties after a database load. */
    public JsonObject getProperties() {
        if (properties == null && stringProperties != null) {
            // Gson throws JsonSyntaxException here if the stored text is not valid JSON.
            properties = createGson().fromJson(stringProperties, JsonObject.class);
        }
        return properties;
    }

    /**
     * Null when type is null or names no known Type.
     */
    public Type getTodoType() {
        return Type.fromString(type);
    }

    /** Return null if there is no defined metadata form code */
    public String getMetadataFormCode() {
        return getPropertyString("metadata-form-code");
    }

    /** Return null if there is no defined form code */
    public String getFormCode() {
        return getPropertyString("form-code");
    }

    /** Return the scan type, or null if none is defined */
    public String getScanType() {
        return getPropertyString("scan-type");
    }

    /** Handle of the video to watch, or null if none is defined */
    public String getVideoHandle() {
        return getPropertyString("video-handle");
    }

    public boolean getAddPageUsesDocumentType() {
        JsonElement e = getProperty("add-page-uses-document-type");
        // False when the key is missing or JSON null. A string "true" also counts, because Gson
        // parses string primitives.
        return e != null && e.getAsBoolean();
    }

    /** The "data" object of the properties, or null */
    public JsonObject getData() {
        JsonElement e = getProperty("data");
        // A data value that is not an object gives null rather than an error.
        return (e != null && e.isJsonObject()) ? e.getAsJsonObject() : null;
    }

    private String getPropertyString(String name) {
        JsonElement e = getProperty(name);
        // A number or boolean comes back as its text, for example 3 as "3".
        return (e != null) ? e.getAsString() : null;
    }

    private JsonElement getProperty(String name) {
        JsonObject props = getProperties();
        // A missing key and an explicit JSON null are treated alike, so callers only need to check
        // for null.
        if (props == null || props.get(name) == null || props.get(name).isJsonNull()) {
            return null;
        }
        return props.get(name);
    }
}
