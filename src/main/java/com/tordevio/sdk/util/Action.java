package com.tordevio.sdk.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu action built by Gson from JSON and passed between components as a Parcelable. Free-form
 * settings live in properties and are read through the getters below.
 */
public class Action implements Parcelable {
	
	/**
	 * Parcels store the ordinal, so reordering or inserting constants changes how an already
	 * written parcel decodes.
	 */
	public enum Type {
		@SerializedName("submenu") SUBMENU,
		
		@SerializedName("home") HOME,
		@SerializedName("messages") MESSAGES,
		@SerializedName("embedded-browser") EMBEDDED_BROWSER,
		@SerializedName("browser") BROWSER,
		@SerializedName("load-list") LOAD_LIST,
		@SerializedName("documents-list") DOCUMENTS_LIST,
		@SerializedName("settings") SETTINGS,
		@SerializedName("transaction-editor") TRANSACTION_EDITOR,
		@SerializedName("send-transaction") SEND_TRANSACTION,
		@SerializedName("scan-flow") SCAN_FLOW,
		@SerializedName("news") NEWS,
		@SerializedName("video-library") VIDEO_LIBRARY,
		@SerializedName("screen") SCREEN,
		@SerializedName("telephone") TELEPHONE,
		@SerializedName("todo") TODO,
		@SerializedName("payroll") PAYROLL,
		@SerializedName("navigation") NAVIGATION,
		@SerializedName("media-library") MEDIA_LIBRARY,
		@SerializedName("hours-of-service") HOS,
		
		@SerializedName("launch-url") LAUNCH_URL,
		@SerializedName("logout") LOGOUT,
		
	}
	
	protected Type type;
	
	protected String label;
	
	protected IconSet icon;
	
	/**
	 * Kept as a raw element because its shape varies by type; getters treat a non-object as
	 * absent.
	 */
	private JsonElement properties;

	protected List<Action> items;
	
	protected String code;
	
	@SerializedName("advance-stop")
	protected Boolean advanceStop;
	
	@SerializedName("next-stop-status")
	protected String nextStopStatus;
	
	@SerializedName("next-load-status")
	protected String nextLoadStatus;
	
	//Use for JSON serialization
	public Action() {}
	
	/**
	 * Create a new Action object
	 * 
	 * @param type
	 * @param label
	 * @param icon
	 */
	public Action(Type type, String label, IconSet icon) {
		this.type = type;
		this.label = label;
		this.icon = icon;
	}
	
	/**
	 * Get the type of the action
	 * 
	 * @return
	 */
	public Type getType() {
		return this.type;
	}
	
	/**
	 * Get the label of the action
	 * 
	 * @return
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Get the icon of the action
	 * 
	 * @return
	 */
	public IconSet getIcon() {
		return icon;
	}
	
	/**
	 * Get the code of the action
	 * 
	 * @return
	 */
	public String getCode() {
		return code;
	}
	
	/**
	 * Return the HEX color string of the button.
	 * Looks like: #FFFFFF
	 * 
	 * @return
	 */
	public String getButtonColor() {
		
		// Accepts six hex digits with or without a leading '#', e.g. "ff0000" gives "#ff0000";
		// three-digit or alpha forms give null.
		if(this.buttonColor != null && this.buttonColor.matches("^#?[0-9a-fA-F]{6}$")) {
			
			if(this.buttonColor.startsWith("#")) {
				return this.buttonColor;
			} else if(this.buttonColor != null) {
				return "#" + this.buttonColor;
			} else {
				return null;
			}
			
		} else {
			return null;
		}
	}
	@SerializedName("button-color")
	protected String buttonColor;
	
	public void setProperties(JsonElement properties) {
		this.properties = properties;
	}
	
	public JsonObject getProperties() {
		if(this.properties != null && this.properties.isJsonObject()) {
			return this.properties.getAsJsonObject();
		} else {
			return null;
		}
	}

	/**
	 * Return null if there are no items
	 * 
	 * @return
	 */
	public List<Action> getItems() {
		return items;
	}

	public void setItems(List<Action> items) {
		this.items = items;
	}
	
	/**
	 * Should the next stop action be sent when this
	 * action is selected?
	 */
	public boolean getAdvanceStop() {
		// A missing value counts as false.
		boolean advanceValue = false;
		
		if(this.advanceStop != null) {
			advanceValue = this.advanceStop.booleanValue();
		}
		
		return advanceValue;
	}
	
	/**
	 * The status to be sent to the next stop
	 */
	public String getNextStopStatus() {
		return this.nextStopStatus;
	}
	
	/**
	 * The status to be sent to the next load
	 */
	public String getNextLoadStatus() {
		return this.nextLoadStatus;
	}
	
	/**
	 * Return null if there is no defined form code
	 */
	public String getFormCode() {
		String code = null;
		
		JsonObject propsObj = this.getProperties();
		if(propsObj != null && 
				propsObj.get("form-code") != null && 
				!propsObj.get("form-code").isJsonNull()) {
			// getAsString throws if the value is an object or array rather than a primitive.
			code = propsObj.get("form-code").getAsString();
		}

		return code;
	}
	
	/**
	 * Return null if there's no screen code defined
	 * @return
	 */
	public String getScreenCode() {
		String code = null;
		
		JsonObject propsObj = this.getProperties();
		if(propsObj != null && 
				propsObj.get("screen-code") != null && 
				!propsObj.get("screen-code").isJsonNull()) {
			code = propsObj.get("screen-code").getAsString();
		}

		return code;
	}
	
	/**
	 * Return null if there is no defined metadata form code
	 */
	public String getMetadataFormCode() {
		String code = null;
		
		JsonObject propsObj = this.getProperties();
		if(propsObj != null && 
				propsObj.get("metadata-form-code") != null && 
				!propsObj.get("metadata-form-code").isJsonNull()) {
			code = propsObj.get("metadata-form-code").getAsString();
		}

		return code;
	}
	

	/**
	 * Return the scan type, or null if none is defined
	 * 
	 * @return
	 */
	public String getScanType() {
		
		String scanType = null;
		
		JsonObject propsObj = this.getProperties();
		if(propsObj != null && propsObj.get("scan-type") != null && !propsObj.get("scan-type").isJsonNull()) {
			scanType = propsObj.get("scan-type").getAsString();
		}
		
		return scanType;
	}
	
	public boolean getAddPageUsesDocumentType() {
		
		boolean addPageUsesDocumentType = false;
		
		JsonObject propsObj = this.getProperties();
		if(propsObj != null && propsObj.get("add-page-uses-document-type") != null && !propsObj.get("add-page-uses-document-type").isJsonNull()) {
			// getAsBoolean throws if the value is not a boolean primitive.
			addPageUsesDocumentType = propsObj.get("add-page-uses-document-type").getAsBoolean();
		}
		
		return addPageUsesDocumentType;
	}
	

	/**
	 * Returns the URL in the properties object
	 * 
	 * @return
	 */
	public String getUrl() {
		String passedUrl = null;
		
		JsonObject propsObj = this.getProperties();
		if(propsObj != null && propsObj.get("url") != null && !propsObj.get("url").isJsonNull()) {
			passedUrl = propsObj.get("url").getAsString();
		}
		
		return passedUrl;
	}
	
	/**
	 * Determines if this action should create a workflow command/task to be sent
	 * back to the server first.
	 * 
	 * @return
	 */
	public boolean isWorkflowAction() {
		boolean isWorkflow = false;
		
		JsonObject propsObj = this.getProperties();
		if(propsObj != null && propsObj.get("workflow-action") != null && !propsObj.get("workflow-action").isJsonNull()) {
			isWorkflow = propsObj.get("workflow-action").getAsBoolean();
		}
		
		return isWorkflow;
	}
	
	/**
	 * Get the prompt text that should be displayed when the action
	 * should show a yes/no dialog before continuing.
	 * @return
	 */
	public String getPromptText() {
		String promptText = null;
		
		JsonObject propsObj = this.getProperties();
		if(propsObj != null && propsObj.get("prompt-text") != null && !propsObj.get("prompt-text").isJsonNull()) {
			promptText = propsObj.get("prompt-text").getAsString();
		}
		
		return promptText;
	}
	
	/**
	 * Get the prompt 'yes' text that should be displayed when the action
	 * should show a yes/no dialog before continuing.
	 * @return
	 */
	public String getPromptYes() {
		String promptYesText = null;
		
		JsonObject propsObj = this.getProperties();
		if(propsObj != null && propsObj.get("prompt-yes") != null && !propsObj.get("prompt-yes").isJsonNull()) {
			promptYesText = propsObj.get("prompt-yes").getAsString();
		}
		
		return promptYesText;
	}
	
	/**
	 * Get the prompt 'no' text that should be displayed when the action
	 * should show a yes/no dialog before continuing.
	 * @return
	 */
	public String getPromptNo() {
		String promptNoText = null;
		
		JsonObject propsObj = this.getProperties();
		if(propsObj != null && propsObj.get("prompt-no") != null && !propsObj.get("prompt-no").isJsonNull()) {
			promptNoText = propsObj.get("prompt-no").getAsString();
		}
		
		return promptNoText;
	}
	
	/**
	 * Get the library name that should be displayed
	 * 
	 * @return
	 */
	public String getLibrary() {
		String library = null;
		
		JsonObject propsObj = this.getProperties();
		if(propsObj != null && propsObj.get("library") != null && !propsObj.get("library").isJsonNull()) {
			library = propsObj.get("library").getAsString();
		}
		
		return library;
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
	
	/**
	 * Get a JSON object containing "raw" data
	 * to send to the server
	 * 
	 * @return
	 */
	public JsonObject getData() {
		JsonObject dataObject = null;
		
		JsonObject propsObj = this.getProperties();
		if(propsObj != null && 
				propsObj.get("data") != null && 
				propsObj.get("data").isJsonObject()) {
			// Returns the live nested object; changes to it change this action's properties.
			dataObject = propsObj.get("data").getAsJsonObject();
		}
		
		return dataObject;
	}
	
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here must match the Action(Parcel) constructor exactly. buttonColor is not
	 * written, so it is lost after a round trip.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// Add our member fields to the Parcel
	    dest.writeInt(this.type == null ? -1 : this.type.ordinal());
	    dest.writeString(this.label);
	    dest.writeParcelable(this.icon, flags);
	    if (this.properties != null) {
	      dest.writeString((new Gson()).toJson(this.properties));
	    } else {
	      // An empty string marks absent properties; the reader checks for "" rather than null.
	      dest.writeString("");
	    }
	    dest.writeList(this.items);
	    dest.writeString(this.code);
	    dest.writeValue(this.advanceStop);
	    dest.writeString(this.nextStopStatus);
	    dest.writeString(this.nextLoadStatus);
	}
	
	private Action(Parcel in) {
	    // Members should appear in the same order they were added
	    // by writeToParcel(Parcel, int)
	    int ordinal = in.readInt();
	    // -1 stands for a null type; any other value must be a valid ordinal of the current enum.
	    this.type = ordinal == -1 ? null : Type.values()[ordinal];
	    this.label = in.readString();
	    this.icon = in.readParcelable(IconSet.class.getClassLoader());
	    String propsStr = in.readString();
	    if (!propsStr.equals("")) {
	      this.properties = (new Gson()).fromJson(propsStr, JsonElement.class);
	    }
	    // After a round trip items is an empty list rather than null, even when it was null before
	    // writing.
	    this.items = new ArrayList<Action>();
	    in.readList(this.items, Action.class.getClassLoader());
	    this.code = in.readString();
	    this.advanceStop = (Boolean) in.readValue(Boolean.class.getClassLoader());
	    this.nextStopStatus = in.readString();
	    this.nextLoadStatus = in.readString();
	}

	/**
	 *	This will be used to allow Parcelable objects to be passed in an intent
	 */
	public static final Creator<Action> CREATOR =
	new Creator<Action>() {
	  
	    public Action createFromParcel(Parcel in) {
	      return new Action(in);
	    }
	
	    public Action[] newArray(int size) {
	      return new Action[size];
	    }
	  
	};
}
