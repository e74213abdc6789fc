/*
 * Carries a document's send record (an email, a last-sent time and a last transmission status)
 * through Android Parcels, with every field marked for Gson exposure. The write and read sides
 * must keep the same order: email, time as a long, status.
 */
package com.tordevio.sdk.scanning;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Date;

/**
 * Object that represents the document history for scanning.
 */
public class DocumentHistory implements Parcelable {

	@Expose
	protected Date lastSentAt;
	@Expose
	protected String email;
	@Expose
	protected String lastTransmissionStatus; 
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(email);
		// Null is written as 0, and the reader turns 0 back into null, so a date at exactly epoch
		// zero also reads back as null.
		out.writeLong(lastSentAt == null ? 0 : lastSentAt.getTime());
		out.writeString(lastTransmissionStatus);
	}

	public static final Parcelable.Creator<DocumentHistory> CREATOR = new Parcelable.Creator<DocumentHistory>() {
		public DocumentHistory createFromParcel(Parcel in) {
			return new DocumentHistory(in);
		}

		public DocumentHistory[] newArray(int size) {
			return new DocumentHistory[size];
		}
	};

	private DocumentHistory(Parcel in) {
		this.email = in.readString();
		long time = in.readLong();
		this.lastSentAt = time == 0 ? null : new Date(time);
		this.lastTransmissionStatus = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
