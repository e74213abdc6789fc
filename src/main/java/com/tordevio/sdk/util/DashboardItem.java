package com.tordevio.sdk.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Dashboard tile built by Gson from JSON and passed between screens as a Parcelable.
 */
public class DashboardItem implements Parcelable {
	
	/**
	 * Parcels store the ordinal, so constant order must stay stable.
	 */
	public enum Type {
		@SerializedName("loads") LOADS,
		@SerializedName("messages") MESSAGES,
		@SerializedName("news") NEWS,
		@SerializedName("todo") TODOS,
		@SerializedName("payroll") PAYROLL,
		@SerializedName("hos") HOS,
		@SerializedName("my-truck") MY_TRUCK,
		@SerializedName("info") INFO,
		@SerializedName("carousel") CAROUSEL,
		
	}
	
	protected Type type;
	
	protected String header;
	
	protected IconSet icon;
	
	private JsonElement properties;
	
	/**
	 * This field is not parcelled, and getInfoImage reads properties instead of it.
	 */
	@SerializedName("info-image")
	protected InfoImage infoImage;
	
	public DashboardItem() {
		
	}

	/**
	 * @return the type
	 */
	public Type getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * @return the header
	 */
	public String getHeader() {
		return header;
	}

	/**
	 * @param header the header to set
	 */
	public void setHeader(String header) {
		this.header = header;
	}

	/**
	 * @return the icon
	 */
	public IconSet getIcon() {
		return icon;
	}

	/**
	 * @param icon the icon to set
	 */
	public void setIcon(IconSet icon) {
		this.icon = icon;
	}

	/**
	 * @return the properties
	 */
	public JsonObject getProperties() {

		if(this.properties != null && this.properties.isJsonObject()) {
			return this.properties.getAsJsonObject();
		} else {
			return null;
		}
	}

	/**
	 * @param properties the properties to set
	 */
	public void setProperties(JsonObject properties) {
		this.properties = properties;
	}
	
	/**
	 * Attempts to obtain the status summary values defined
	 * in the properties object.   The object should be an array
	 * of label/code objects.
	 */
	public Map<String, String> getStatusSummaries() {
		// Null means the key is missing or not an array; an empty map means an array with no
		// complete entries.
		Map<String, String> summaries = null;
		
		JsonObject propsObj = this.getProperties();
		if(propsObj != null && 
				propsObj.get("status-summaries") != null && 
				propsObj.get("status-summaries").isJsonArray()) {
			
			//Processing array
			summaries = new LinkedHashMap<String, String>();
			for(JsonElement e : propsObj.getAsJsonArray("status-summaries")) {
				// The cast throws ClassCastException if an element is not an object.
				JsonObject statusSummaryObj = (JsonObject) e;
				
				String label = null;
				String code = null;
				
				if(statusSummaryObj.get("label") != null && 
						!statusSummaryObj.get("label").isJsonNull()) {
					label = statusSummaryObj.get("label").getAsString();
				}
				
				if(statusSummaryObj.get("code") != null && 
						!statusSummaryObj.get("code").isJsonNull()) {
					code = statusSummaryObj.get("code").getAsString();
				}
				
				// Entries missing either label or code are dropped silently.
				if(label != null && code != null) {
					summaries.put(label, code);
				}
			}
		}
		
		return summaries;
	}
	
	public InfoImage getInfoImage() {
		InfoImage image = null;
		
		JsonObject propsObj = this.getProperties();
		if(propsObj != null && 
				propsObj.get("info-image") != null && 
				propsObj.get("info-image").isJsonObject()) {
			
			JsonObject imageObject = propsObj.get("info-image").getAsJsonObject();
			
			// A new object is parsed on each call.
			image = (new Gson()).fromJson(imageObject, InfoImage.class);
		}
		
		return image;
	}
	
	/**
	 * Get the news feed name that should be shown
	 * 
	 * @return
	 */
	public String getNewsFeed() {
		String newsFeedName = null;
		
		JsonObject propsObj = this.getProperties();
		if(propsObj != null && propsObj.get("news-feed") != null && !propsObj.get("news-feed").isJsonNull()) {
			newsFeedName = propsObj.get("news-feed").getAsString();
		}
		
		return newsFeedName;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Only type, header, icon and properties are written; infoImage is lost after a round trip.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// Add our member fields to the Parcel
		dest.writeInt(this.type == null ? -1 : this.type.ordinal());
		dest.writeString(this.header);
		dest.writeParcelable(this.icon, flags);
		
		if(properties != null) {
			dest.writeString((new Gson()).toJson(this.properties));
		} else {
			// Null marks absent properties here, unlike Action, which writes "".
			dest.writeString(null);
		}
	}
	
	private DashboardItem(Parcel in) {
	    // Members should appear in the same order they were added
	    // by writeToParcel(Parcel, int)
	    int ordinal = in.readInt();
	    this.type = ordinal == -1 ? null : Type.values()[ordinal];
	    this.header = in.readString();
	    this.icon = in.readParcelable(IconSet.class.getClassLoader());
	    
	    String propsStr = in.readString();
	    if(propsStr != null) {
	    	this.properties = (new Gson()).fromJson(propsStr, JsonElement.class);
	    }
	}

	/**
	 *	This will be used to allow Parcelable objects to be passed in an intent
	 */
	public static final Creator<DashboardItem> CREATOR =
	new Creator<DashboardItem>() {
	  
	    public DashboardItem createFromParcel(Parcel in) {
	      return new DashboardItem(in);
	    }
	
	    public DashboardItem[] newArray(int size) {
	      return new DashboardItem[size];
	    }
	  
	};
}
