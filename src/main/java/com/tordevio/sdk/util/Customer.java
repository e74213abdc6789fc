/*
 * Holds one document recipient as an account id, a name and an email, any of which may be null,
 * and carries it between Android components as a Parcel. Gson fills the account id from the JSON
 * key account_id.
 */
package com.tordevio.sdk.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A recipient of sent documents: an account by its id, or an email address.
 */
public class Customer implements Parcelable {

	@SerializedName("account_id")
	protected Integer accountId;
	protected String name;
	protected String email;

	public Customer(Integer accountId, String name, String email) {
		this.accountId = accountId;
		this.name = name;
		this.email = email;
	}

	public Integer getAccountId() {
		return accountId;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	protected Customer(Parcel in) {
		// Reads the fields in the same order writeToParcel writes them. readValue is used because
		// it can restore a null account id, which readInt could not.
		accountId = (Integer) in.readValue(Integer.class.getClassLoader());
		name = in.readString();
		email = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(accountId);
		dest.writeString(name);
		dest.writeString(email);
	}

	public static final Parcelable.Creator<Customer> CREATOR = new Parcelable.Creator<Customer>() {
		public Customer createFromParcel(Parcel in) {
			return new Customer(in);
		}

		public Customer[] newArray(int size) {
			return new Customer[size];
		}
	};
}
