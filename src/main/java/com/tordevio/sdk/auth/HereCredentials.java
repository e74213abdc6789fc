/*
 * Parcelable holder for three credential strings read from explicit JSON keys; writeToParcel and
 * the private Parcel constructor must use the same order: appId, appCode, licenseKey.
 */
package com.tordevio.sdk.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HereCredentials implements Parcelable {
  @SerializedName("app_id")
  public String appId;
  @SerializedName("app_code")
  public String appCode;
  @SerializedName("license_key")
  public String licenseKey;

  public HereCredentials() { }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.appId);
    dest.writeString(this.appCode);
    dest.writeString(this.licenseKey);
  }

  public static Parcelable.Creator<HereCredentials> CREATOR = new Parcelable.Creator<HereCredentials>() {
  public HereCredentials createFromParcel(Parcel in) {
    return new HereCredentials(in);
  }

  public HereCredentials[] newArray(int size) {
    return new HereCredentials[size];
  }
  };

  private HereCredentials(Parcel in) {
    this.appId = in.readString();
    this.appCode = in.readString();
    this.licenseKey = in.readString();
  }
}
