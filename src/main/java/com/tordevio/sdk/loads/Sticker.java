/*
 * A labelled sticker with a color and an icon set, sent through an Android Parcel. The color is
 * stored as given, and getColor checks and normalizes it only when read.
 */
package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordevio.sdk.util.IconSet;

public class Sticker implements Parcelable {
    protected String label;
    protected String color;
    protected IconSet icon;

    public Sticker(String label, String color, IconSet icon) {
        this.label = label;
        this.color = color;
        this.icon = icon;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Returns the color only if it is exactly six hex digits, with or without a leading '#', and
     * always adds the '#'. For example, "ff8800" gives "#ff8800", "#FF8800" is returned as is, and
     * "#FFF" or "red" give null.
     */
    public String getColor() {
        if (color != null) {
            //validate & normalize color string prior to returning
            if (color.matches("^#?[0-9a-fA-F]{6}$")) {
                if (color.startsWith("#")) {
                    return color;
                }

                if (color != null) {
                    return "#" + color;
                }
            }
        }

        return null;
    }

    public IconSet getIcon() {
        return icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.label);
        // The raw, unnormalized color is what gets written, so an invalid value round-trips
        // unchanged and is still filtered by getColor.
        out.writeString(this.color);
        out.writeParcelable(this.icon, flags);
    }

    public static Parcelable.Creator<Sticker> CREATOR = new Parcelable.Creator<Sticker>() {
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    // Used when de-serializing after saving to a parcel
    private Sticker(Parcel in) {
        this.label = in.readString();
        this.color = in.readString();
        this.icon = in.readParcelable(IconSet.class.getClassLoader());
    }
}
