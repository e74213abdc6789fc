/*
 * Holds one file attached to a load and lets Android pass it between components as a Parcelable.
 * writeToParcel and the private Parcel constructor must write and read the same five values in the
 * same order, because a Parcel carries no field names.
 */
package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordevio.sdk.util.MediaType;

/**
 * File attached to a load: a video, PDF or image with a thumbnail (JSON keys id, title,
 * full_url, thumbnail_url and media_type).
 */
public class Attachment implements Parcelable {
    protected String id;
    protected String title;
    protected String fullUrl;
    protected String thumbnailUrl;
    protected MediaType mediaType;

    public Attachment() {}

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        out.writeString(this.title);
        out.writeString(this.fullUrl);
        out.writeString(this.thumbnailUrl);
        // The enum travels as its constant name, and null stays null because writeString accepts
        // null.
        out.writeString(this.mediaType != null ? this.mediaType.name() : null);
    }

    public static Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    // Used when de-serializing after saving to a parcel
    private Attachment(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.fullUrl = in.readString();
        this.thumbnailUrl = in.readString();
        String type = in.readString();
        // valueOf throws IllegalArgumentException when the name matches no MediaType constant, so
        // a constant that is renamed or removed breaks reading a parcel written before the change.
        this.mediaType = (type != null) ? MediaType.valueOf(type) : null;
    }
}
