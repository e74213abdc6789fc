/*
 * Holds telematics settings read from explicit JSON keys: two logout URLs, a team-driver flag, an
 * hours-of-service URL and three script strings. Authentication uses these logout URLs and the
 * hours-of-service script in its telematics checks. Parcelable support writes and reads the fields
 * in one fixed order, which both sides must keep.
 */
package com.tordevio.sdk.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Telematics implements Parcelable {
  @SerializedName("logout_url")
  public String logoutUrlWithCredentials;
  @SerializedName("logout_url_no_credentials")
  public String logoutUrlWithoutCredentials;
  @SerializedName("team_drivers_enabled")
  public Boolean teamDriversEnabled;
  @SerializedName("allow_add_driver_javascript")
  public String allowAddDriverJavascript;
  @SerializedName("hours_of_service_url")
  public String hoursOfServiceUrl;
  @SerializedName("hours_of_service_javascript")
  public String hoursOfServiceJavascript;
  @SerializedName("user_info_javascript")
  public String userInfoJavascript;

  public Telematics() { }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.logoutUrlWithCredentials);
    dest.writeString(this.logoutUrlWithoutCredentials);
    // writeValue is used for the boxed Boolean so that null survives the round trip, which
    // writeString cannot do.
    dest.writeValue(this.teamDriversEnabled);
    dest.writeString(this.allowAddDriverJavascript);
    dest.writeString(this.hoursOfServiceUrl);
    dest.writeString(this.hoursOfServiceJavascript);
    dest.writeString(this.userInfoJavascript);
  }

  public static Parcelable.Creator<Telematics> CREATOR = new Parcelable.Creator<Telematics>() {
    public Telematics createFromParcel(Parcel in) {
      return new Telematics(in);
    }

    public Telematics[] newArray(int size) {
      return new Telematics[size];
    }
  };

  private Telematics(Parcel in) {
    this.logoutUrlWithCredentials = in.readString();
    this.logoutUrlWithoutCredentials = in.readString();
    // readValue needs a class loader to rebuild the boxed value; the cast restores the Boolean,
    // null included.
    this.teamDriversEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
    this.allowAddDriverJavascript = in.readString();
    this.hoursOfServiceUrl = in.readString();
    this.hoursOfServiceJavascript = in.readString();
    this.userInfoJavascript = in.readString();
  }
}
