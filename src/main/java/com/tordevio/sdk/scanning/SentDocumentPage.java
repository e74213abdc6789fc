/*
 * Holds the image URLs of one sent page in original, enhanced and unqualified variants, plus its
 * page number, and lets Android carry it in a Parcel. writeToParcel writes the nine strings and
 * then the page number, and the private Parcel constructor reads them back in the same order.
 * CREATOR calls that constructor, and the two ImageSet getters group fields into new objects.
 */
package com.tordevio.sdk.scanning;

import android.os.Parcel;
import android.os.Parcelable;

public class SentDocumentPage implements Parcelable {
    /**
     * Android looks up this static field by name to rebuild pages from a Parcel.
     */
    public static Parcelable.Creator<SentDocumentPage> CREATOR = new Parcelable.Creator<SentDocumentPage>() {
        @Override
        public SentDocumentPage createFromParcel(Parcel source) {
            return new SentDocumentPage(source);
        }

        @Override
        public SentDocumentPage[] newArray(int size) {
            return new SentDocumentPage[size];
        }
    };

    protected String originalPreviewUrl;
    protected String originalThumbnailUrl;
    protected String originalFullUrl;
    protected String enhancedThumbnailUrl;
    protected String enhancedPreviewUrl;
    protected String enhancedFullUrl;
    protected String fullUrl;
    protected String previewUrl;
    protected String thumbnailUrl;
    /**
     * Integer rather than int, so a page with no number can stay null.
     */
    protected Integer pageNumber;

    /**
     * A new ImageSet is created on every call.
     */
    public ImageSet getImageSet() {
        return new ImageSet(originalFullUrl, originalPreviewUrl, originalFullUrl);
    }

    public ImageSet getEnhancedImageSet() {
        return new ImageSet(enhancedFullUrl, enhancedPreviewUrl, enhancedFullUrl);
    }

    public String getOriginalPreviewUrl() {
        return originalPreviewUrl;
    }

    public String getOriginalThumbnailUrl() {
        return originalThumbnailUrl;
    }

    public String getOriginalFullUrl() {
        return originalFullUrl;
    }

    public String getEnhancedThumbnailUrl() {
        return enhancedThumbnailUrl;
    }

    public String getEnhancedPreviewUrl() {
        return enhancedPreviewUrl;
    }

    public String getEnhancedFullUrl() {
        return enhancedFullUrl;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    @Override
    public int describeContents() {
        // Zero means none of the written values are file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format, because a Parcel has no field names; swapping two writes
        // without the matching reads would silently move URLs into the wrong fields.
        dest.writeString(originalPreviewUrl);
        dest.writeString(originalThumbnailUrl);
        dest.writeString(originalFullUrl);
        dest.writeString(enhancedThumbnailUrl);
        dest.writeString(enhancedPreviewUrl);
        dest.writeString(enhancedFullUrl);
        dest.writeString(fullUrl);
        dest.writeString(previewUrl);
        dest.writeString(thumbnailUrl);
        // writeValue stores a type tag with the value, so a null page number survives, which
        // writeInt could not do.
        dest.writeValue(pageNumber);
    }

    /**
     * Leaves every field null.
     */
    public SentDocumentPage() {
    }

    private SentDocumentPage(Parcel source) {
        originalPreviewUrl = source.readString();
        originalThumbnailUrl = source.readString();
        originalFullUrl = source.readString();
        enhancedThumbnailUrl = source.readString();
        enhancedPreviewUrl = source.readString();
        enhancedFullUrl = source.readString();
        fullUrl = source.readString();
        previewUrl = source.readString();
        thumbnailUrl = source.readString();
        // readValue returns Object, hence the cast.
        pageNumber = (Integer)source.readValue(Integer.class.getClassLoader());
    }
}
