/*
 * Holds app configuration that Gson fills from JSON by the serialized names and that is passed
 * between components as a Parcelable. The keyboard type is kept as the raw string and mapped to
 * the enum only when read. writeToParcel and the private Parcel constructor must use the same
 * field order, theme before the keyboard type string, or every later field is read into the wrong
 * place.
 */
package com.tordevio.sdk.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppConfig implements Parcelable{

    public enum KeyboardType {
        STANDARD, EMAIL, UPPERCASE
    }

    @SerializedName("login_help_label")
    public String loginHelpLabel;

    @SerializedName("login_help_url")
    public String loginHelpUrl;

    @SerializedName("terms_label")
    public String termsLabel;

    @SerializedName("terms_url")
    public String termsUrl;

    @SerializedName("reset_password_label")
    public String resetPasswordLabel;

    @SerializedName("reset_password_url")
    public String resetPasswordUrl;

    @SerializedName("username_label")
    public String usernameLabel;

    @SerializedName("username_keyboard_type")
    private String usernameKeyboardType;

    @SerializedName("theme")
    public Theme theme;

    @SerializedName("android_here_credentials")
    public HereCredentials hereCredentials;

    /**
     * Matching is case-sensitive: only the exact strings "standard" and "email" give STANDARD and
     * EMAIL, while null, "STANDARD" or any unknown string give UPPERCASE.
     */
    public KeyboardType getKeyboardType() {
        if (usernameKeyboardType == null) {
            return KeyboardType.UPPERCASE;
        }
        switch (usernameKeyboardType) {
            case "standard":
                return KeyboardType.STANDARD;
            case "email":
                return KeyboardType.EMAIL;
            default:
                return KeyboardType.UPPERCASE;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loginHelpLabel);
        dest.writeString(loginHelpUrl);
        dest.writeString(termsLabel);
        dest.writeString(termsUrl);
        dest.writeString(resetPasswordLabel);
        dest.writeString(resetPasswordUrl);
        dest.writeString(usernameLabel);
        // Nested parcelables are written with flags 0 and read back with their own class loaders;
        // a null theme or credentials object comes back as null.
        dest.writeParcelable(theme, 0);
        dest.writeString(usernameKeyboardType);
        dest.writeParcelable(hereCredentials, 0);
    }

    /**
     * Required by the Parcelable contract for unparceling; it delegates to the private
     * constructor.
     */
    public static Parcelable.Creator<AppConfig> CREATOR
            = new Parcelable.Creator<AppConfig>() {
        public AppConfig createFromParcel(Parcel in) {
            return new AppConfig(in);
        }

        public AppConfig[] newArray(int size) {
            return new AppConfig[size];
        }
    };

    private AppConfig(Parcel in) {
        loginHelpLabel = in.readString();
        loginHelpUrl = in.readString();
        termsLabel = in.readString();
        termsUrl = in.readString();
        resetPasswordLabel = in.readString();
        resetPasswordUrl = in.readString();
        usernameLabel = in.readString();
        theme = in.readParcelable(Theme.class.getClassLoader());
        usernameKeyboardType = in.readString();
        hereCredentials = in.readParcelable(HereCredentials.class.getClassLoader());
    }

    /**
     * No-arg constructor for creating the object other than from a Parcel, such as by Gson.
     */
    public AppConfig() {
    }

}
