/*
 * Holds the user's profile and postal address as immutable values, set once by the constructors
 * and read through getters. The same shape comes back in the profile reply and goes out in a
 * profile update. The address is nested as its own AddressInfo object.
 */
package com.application.aware.safetylink.data.rest.userprofile;

/**
 * The user's profile as "user.profile.get" and "user.profile.update" carry it.
 */
public class UserProfile {

    private final String email;
    private final String title;
    private final String phone;
    /**
     * PhoneType.getDefaultPhoneType gives the value that agrees with phone: null when phone is
     * null or empty, MOBILE for any other number.
     */
    private final PhoneType phoneType;
    private final String phoneExtension;
    private final AddressInfo addressInfo;

    /**
     * Arguments are stored as given without checks, so a null passes straight through to the
     * matching getter.
     */
    public UserProfile(String email, String title, String phone, PhoneType phoneType,
                       String phoneExtension, AddressInfo addressInfo) {
        this.email = email;
        this.title = title;
        this.phone = phone;
        this.phoneType = phoneType;
        this.phoneExtension = phoneExtension;
        this.addressInfo = addressInfo;
    }

    public String getEmail() {
        return email;
    }

    public String getTitle() {
        return title;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneExtension() {
        return phoneExtension;
    }

    public AddressInfo getAddressInfo() {
        return addressInfo;
    }

    /**
     * The user's postal address.
     */
    public static class AddressInfo {

        private final String address;
        private final String address2;
        private final String country;
        private final String region;
        private final String city;
        private final String postCode;

        /**
         * Country and region are kept as plain strings here, not as the Country and Region models
         * of the region list.
         */
        public AddressInfo(String address, String address2, String country, String region,
                           String city, String postCode) {
            this.address = address;
            this.address2 = address2;
            this.country = country;
            this.region = region;
            this.city = city;
            this.postCode = postCode;
        }

        public String getAddress() {
            return address;
        }

        public String getAddress2() {
            return address2;
        }

        public String getCountry() {
            return country;
        }

        public String getRegion() {
            return region;
        }

        public String getCity() {
            return city;
        }

        public String getPostCode() {
            return postCode;
        }
    }
}
