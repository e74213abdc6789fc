/*
 * Pairs a maximum search radius with a list of search layers for transfer in an Android Parcel.
 * Its only constructor is private and reads a Parcel, so within this class only CREATOR builds
 * instances.
 */
package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SearchConfig implements Parcelable {
    public Float maxRadius;
    public List<SearchLayer> searchLayers;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeFloat(maxRadius);
        out.writeTypedList(searchLayers);
    }

    public static Parcelable.Creator<SearchConfig> CREATOR = new Parcelable.Creator<SearchConfig>() {
        public SearchConfig createFromParcel(Parcel in) {
            return new SearchConfig(in);
        }

        public SearchConfig[] newArray(int size) {
            return new SearchConfig[size];
        }
    };

    // Used when de-serializing after saving to a parcel
    private SearchConfig(Parcel in) {
        // Reads in the order writeToParcel wrote: the radius float first, then the typed layer
        // list.
        this.maxRadius = in.readFloat();
        this.searchLayers = in.createTypedArrayList(SearchLayer.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
