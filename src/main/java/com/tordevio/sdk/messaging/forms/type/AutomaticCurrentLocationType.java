/*
 * A CurrentLocationType with no state of its own, made Parcelable by writing nothing and
 * rebuilding a fresh instance from any parcel.
 */
package com.tordevio.sdk.messaging.forms.type;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Location type handler for the automatic current location type.
 */
public class AutomaticCurrentLocationType extends CurrentLocationType {
  private static final String LOG_TAG = AutomaticCurrentLocationType.class.getName();
  
  public static final String CODE = "AUTOMATIC-CURRENT-LOCATION";
  
  public AutomaticCurrentLocationType() {
  }
  
  /**
   * Reads nothing, matching writeToParcel, which writes nothing; if fields are added, both sides
   * must write and read them in the same order.
   */
  private AutomaticCurrentLocationType(Parcel in) {}

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {}

  public static final Parcelable.Creator<AutomaticCurrentLocationType> CREATOR
          = new Parcelable.Creator<AutomaticCurrentLocationType>() {
      public AutomaticCurrentLocationType createFromParcel(Parcel in) {
          return new AutomaticCurrentLocationType(in);
      }

      public AutomaticCurrentLocationType[] newArray(int size) {
          return new AutomaticCurrentLocationType[size];
      }
  };
}
