/*
 * Parcelable record of one rescan page: its enhanced and original thumbnail URLs and its page
 * number, so it can travel inside Intents and Bundles. The values come only from a Parcel, and the
 * getters read them.
 */
package com.tordevio.sdk.scanning;

import android.os.Parcel;
import android.os.Parcelable;

public class RescanDocumentPage implements Parcelable {

    protected String enhancedThumbnailUrl;
    protected String originalThumbnailUrl;
    protected Integer pageNumber;

    public String getEnhancedThumbnailUrl() {
        return this.enhancedThumbnailUrl;
    }

    public String getOriginalThumbnailUrl() {
        return this.originalThumbnailUrl;
    }

    public Integer getPageNumber() {
        return this.pageNumber;
    }


    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static Parcelable.Creator<RescanDocumentPage> CREATOR =
        new Parcelable.Creator<RescanDocumentPage>() {
            public RescanDocumentPage createFromParcel(Parcel in) {
                return new RescanDocumentPage(in);
            }

            public RescanDocumentPage[] newArray(int size) {
                return new RescanDocumentPage[size];
            }
        };

    public RescanDocumentPage() {
    }

    public void writeToParcel(Parcel out, int flags) {
        // Serialization order matters.
        out.writeString(enhancedThumbnailUrl);
        out.writeString(originalThumbnailUrl);
        // writeValue keeps a null page number, and readValue with the Integer class loader
        // restores it as null.
        out.writeValue(pageNumber);
    }

    private RescanDocumentPage(Parcel in) {
        // Reads must follow the exact order of writeToParcel, or the fields swap values.
        enhancedThumbnailUrl = in.readString();
        originalThumbnailUrl = in.readString();
        pageNumber = (Integer) in.readValue(Integer.class.getClassLoader());
    }
}
