/*
 * Holds one decline reason (id, text and sort order), read through getters and carried between
 * Android components as a Parcelable.
 */
package com.tordevio.sdk.scanning;

import android.os.Parcel;
import android.os.Parcelable;

public class DeclineReason implements Parcelable {
  /**
   * Android looks up this static CREATOR to rebuild instances from a Parcel.
   */
  public static Creator<DeclineReason> CREATOR = new Creator<DeclineReason>() {

    @Override
    public DeclineReason createFromParcel(Parcel source) {
      return new DeclineReason(source);
    }

    @Override
    public DeclineReason[] newArray(int size) {
      return new DeclineReason[size];
    }

  };

  protected Integer id;
  protected String reason;
  protected Integer sort;

  public Integer getId() {
    return id;
  }

  public String getReason() {
    return reason;
  }

  public Integer getSort() {
    return sort;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue keeps a null Integer distinct from a number, and the field order here must match
    // the private Parcel constructor, which reads id, reason and sort in the same sequence.
    dest.writeValue(id);
    dest.writeString(reason);
    dest.writeValue(sort);
  }

  public DeclineReason() {
  }

  private DeclineReason(Parcel in) {
    this.id = (Integer) in.readValue(Integer.class.getClassLoader());
    this.reason = in.readString();
    this.sort = (Integer) in.readValue(Integer.class.getClassLoader());
  }

}
