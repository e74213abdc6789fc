/*
 * Holds one signed-in session's settings: user identity, token, menu and dashboard, theme, notice,
 * in-motion lock settings, logo, logging flags and nested credential and telematics objects.
 * @SerializedName fixes the JSON key for three fields. Most methods are plain accessors. A few
 * build derived views: a breadth-first flattening of the nested menu, a default RemoteLogging
 * created on first request, and two telematics checks. The nested Notice stores its type as a
 * lowercase string and converts it to and from NoticeType.
 */
package com.tordevio.sdk.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.DashboardItem;
import com.tordevio.sdk.util.IconSet;
import com.tordevio.sdk.util.RemoteLogging;
import com.tordevio.sdk.util.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.TreeTraverser;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Authentication {
  protected String             username;
  protected JsonObject         custom;
  protected List<Action>       menu;
  protected List<DashboardItem> dashboard;
  protected Theme              theme;
  /**
   * Each new instance starts with a random UUID string as its device id until setDeviceId or a
   * later field assignment replaces it.
   */
  protected String             deviceId                   = UUID.randomUUID().toString();
  protected String             token;
  protected Notice             notice;
  protected DriveAxleAuthentication driveAxleAuthentication;
  protected float              inMotionSpeedThreshold;
  protected String             inMotionLockMessage;
  /**
   * Gson reads this field from the "android_in_motion_settings" key; getInMotionOverrideMessage
   * takes its overrideMessage.
   */
  @SerializedName("android_in_motion_settings")
  protected InMotionSettings   mInMotionSettings;
  protected IconSet            logo;
  protected int                androidInMotionSampleWindow;
  protected String             webToken;
  protected String             customSettingsFormCode;
  protected String             privacyPolicyUrl;
  protected RemoteLogging      remoteLogging;
  @SerializedName("android_here_credentials")
  protected HereCredentials hereCredentials;
  protected Telematics         telematics;

  /**
   * Notice.getType returns one of these values, built from Notice's stored lowercase string.
   */
  public enum NoticeType {TEXT, VIDEO};

  @Override
  public String toString() {
    // The override message comes through its getter, so absent in-motion settings print as "null"
    // rather than failing; custom is appended only when present.
    StringBuilder s = new StringBuilder();
    s.append("<Authentication");
    s.append(" username=");
    s.append(this.username);
    s.append(" inMotionSpeedThreshold=");
    s.append(this.inMotionSpeedThreshold);
    s.append(" inMotionLockMessage=");
    s.append(this.inMotionLockMessage);
    s.append(" inMotionOverrideMessage=");
    s.append(this.getInMotionOverrideMessage());
    s.append(" inMotionSampleWindow=");
    s.append(this.androidInMotionSampleWindow);
    if (this.custom != null) {
      s.append(" custom=");
      s.append(this.custom.toString());
    }
    s.append(">");
    return s.toString();
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getUsername() {
    return this.username;
  }

  public String getToken() {
    return this.token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public JsonObject getCustom() {
    return this.custom;
  }

  public void setCustom(JsonObject custom) {
    this.custom = custom;
  }

  public void setMenu(List<Action> menu) {
    this.menu = menu;
  }

  public List<Action> getMenu() {
    return this.menu;
  }

  public List<DashboardItem> getDashboard() {
    return dashboard;
  }

  /**
   * Returns every Action in the menu tree, nested ones included, in breadth-first order. For
   * example, a menu [A(items A1, A2), B] yields A, B, A1, A2. The FluentIterable is lazy, so the
   * tree is walked as the result is iterated.
   */
  public FluentIterable<Action> getFlattenedMenu() {
    TreeTraverser<Action> actionTree = new TreeTraverser<Action>() {
      @Override
      public Iterable<Action> children(Action action) {
        // An Action with null items is a leaf: returning an empty list keeps the traverser from
        // receiving null children.
        if (action.getItems() != null) {
          return action.getItems();
        }
        return new ArrayList<Action>();
      }
    };

    // A synthetic root holds the menu so one traversal covers a list of roots; that empty Action
    // comes first in the traversal and is skipped.
    Action menuRoot = new Action();
    menuRoot.setItems(this.menu);
    return actionTree.breadthFirstTraversal(menuRoot).skip(1);
  }

  public String getDeviceId() {
    return this.deviceId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public DriveAxleAuthentication getDriveAxleAuthentication() {
    return this.driveAxleAuthentication;
  }

  public Notice getNotice() {
    return this.notice;
  }

  public void setDriveAxleAuthentication(DriveAxleAuthentication driveAxleAuthentication) {
    this.driveAxleAuthentication = driveAxleAuthentication;
  }

  /**
   * Only checks that the nested authentication object exists; its token is not examined.
   */
  public boolean isDriveAxleAuthenticated() {
    return this.driveAxleAuthentication != null;
  }

  public float getInMotionSpeedThreshold() {
    return this.inMotionSpeedThreshold;
  }

  public String getInMotionLockMessage() {
    return this.inMotionLockMessage;
  }

  /**
   * Null-safe: returns null when no in-motion settings were provided instead of dereferencing
   * them.
   */
  public String getInMotionOverrideMessage() { return this.mInMotionSettings != null ? this.mInMotionSettings.overrideMessage : null; }

  public String getWebToken() {
    return this.webToken;
  }

  public int getAndroidInMotionSampleWindow() { return androidInMotionSampleWindow; }

  public IconSet getLogo() {
    return logo;
  }

  public String getCustomSettingsFormCode() {
    return customSettingsFormCode;
  }

  public String getPrivacyPolicyUrl() { return privacyPolicyUrl; }

  public RemoteLogging getRemoteLogging() {
    // When no logging settings were provided, a RemoteLogging with all three flags false is
    // created and stored, so later calls return that same instance.
    if (remoteLogging == null) {
      remoteLogging = new RemoteLogging(false, false, false);
    }
    return remoteLogging;
  }

  public Theme getTheme() {
    return theme;
  }

  public HereCredentials getHereCredentials() {
    return hereCredentials;
  }

  public Telematics getTelematics() {
    return telematics;
  }

  /**
   * True only when telematics exists and both logout URLs pass Strings.isValid; if either URL is
   * missing or invalid, the result is false.
   */
  public boolean shouldLogoutGeotab() {
    return (telematics != null) &&
        (Strings.isValid(telematics.logoutUrlWithCredentials)) &&
        (Strings.isValid(telematics.logoutUrlWithoutCredentials));
  }

  public boolean hasHoursOfServiceJavascript() {
    return (telematics != null) &&
        (Strings.isValid(telematics.hoursOfServiceJavascript));
  }

  /**
   * Parcelable so a notice can cross Android component boundaries; writeToParcel and the private
   * Parcel constructor must keep the same field order.
   */
  public static class Notice implements Parcelable {
    protected String type;
    protected String message;
    protected String caption;
    protected String thumbnailUrl;
    protected String adaptiveVideoUrl;
    protected String videoUrl;

    public String getMessage() {
      return message;
    }

    public String getCaption() {
      return caption;
    }

    public String getThumbnailUrl() {
      return thumbnailUrl;
    }

    public String getAdaptiveVideoUrl() {
      return adaptiveVideoUrl;
    }

    public String getVideoUrl() {
      return videoUrl;
    }

    /**
     * Maps the stored string to the enum: "text" gives TEXT, "video" gives VIDEO, and any other
     * string also falls back to TEXT.
     */
    public NoticeType getType() {
      switch (type) {
        case "text":
          return NoticeType.TEXT;
        case "video":
          return NoticeType.VIDEO;
        default:
          return NoticeType.TEXT;
      }
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // The write order is type, message, caption, thumbnail, adaptive video, video; the Parcel
      // constructor reads in exactly this order.
      dest.writeString(this.type);
      dest.writeString(this.message);
      dest.writeString(this.caption);
      dest.writeString(this.thumbnailUrl);
      dest.writeString(this.adaptiveVideoUrl);
      dest.writeString(this.videoUrl);
    }

    public static Parcelable.Creator<Notice> CREATOR = new Parcelable.Creator<Notice>() {
      public Notice createFromParcel(Parcel in) {
        return new Notice(in);
      }

      public Notice[] newArray(int size) {
        return new Notice[size];
      }
    };

    private Notice(Parcel in) {
      // The raw string is assigned directly, bypassing setType, so the exact written value is
      // restored.
      this.type = in.readString();
      this.setMessage(in.readString());
      this.setCaption(in.readString());
      this.setThumbnailUrl(in.readString());
      this.setAdaptiveVideoUrl(in.readString());
      this.setVideoUrl(in.readString());
    }

    public Notice() {
    }

    /**
     * Stores the lowercase names that getType's cases expect, so setting a type and reading it
     * back returns the same enum value.
     */
    public void setType(NoticeType type) {
      switch (type) {
        case TEXT:
          this.type = "text";
          break;
        case VIDEO:
          this.type = "video";
          break;
        default:
          this.type ="text";
          break;
      }
    }

    public void setMessage(String message) {
      this.message = message;
    }

    public void setCaption(String caption) {
      this.caption = caption;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
      this.thumbnailUrl = thumbnailUrl;
    }

    public void setAdaptiveVideoUrl(String adaptiveVideoUrl) {
      this.adaptiveVideoUrl = adaptiveVideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
      this.videoUrl = videoUrl;
    }
  }
}
