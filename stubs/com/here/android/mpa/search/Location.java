// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

public class Location {
    public static class Address {
        private final String mHouseNumber;
        private final String mStreet;
        private final String mCity;
        private final String mStateCode;
        private final String mPostalCode;
        private final String mCountryCode;

        public Address(String houseNumber, String street, String city, String stateCode,
                       String postalCode, String countryCode) {
            mHouseNumber = houseNumber;
            mStreet = street;
            mCity = city;
            mStateCode = stateCode;
            mPostalCode = postalCode;
            mCountryCode = countryCode;
        }

        public String getHouseNumber() { return mHouseNumber; }
        public String getStreet() { return mStreet; }
        public String getCity() { return mCity; }
        public String getStateCode() { return mStateCode; }
        public String getPostalCode() { return mPostalCode; }
        public String getCountryCode() { return mCountryCode; }
    }

    private final GeoCoordinate mCoordinate;
    private final Address mAddress;

    public Location(GeoCoordinate coordinate, Address address) {
        mCoordinate = coordinate;
        mAddress = address;
    }

    public GeoCoordinate getCoordinate() { return mCoordinate; }
    public Address getAddress() { return mAddress; }
}
