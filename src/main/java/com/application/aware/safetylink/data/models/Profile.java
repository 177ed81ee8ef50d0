package com.application.aware.safetylink.data.models;

import com.orm.SugarRecord;

import java.util.List;

/**
 * The signed-in user's profile: read from the login reply's "profile" object and stored, one row
 * per login, with what the app adds itself (login, call-sign flag, terms acceptance).
 */
public class Profile extends SugarRecord {

    private String userLogin;
    private boolean callSignAccount;
    private boolean termsOfUseAccepted;
    private String title;
    private String phoneExtension;
    private String address;
    private String addressTwo;
    private String country;
    private String region;
    private String city;
    private String postalCode;

    public Profile() {
    }

    /**
     * The stored profile of that login, or null.
     */
    public static Profile getByUserLogin(String userLogin) {
        List<Profile> profiles = find(Profile.class, "user_login = ?", userLogin);
        return profiles.isEmpty() ? null : profiles.get(0);
    }

    /**
     * Inserts the profile, or replaces the row with the same id, in one transaction.
     */
    public void saveInTransaction() {
        saveInTx(this);
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    public void setCallSignAccount(boolean callSignAccount) {
        this.callSignAccount = callSignAccount;
    }

    public boolean isTermsOfUseAccepted() {
        return termsOfUseAccepted;
    }

    public void setTermsOfUseAccepted(boolean termsOfUseAccepted) {
        this.termsOfUseAccepted = termsOfUseAccepted;
    }

    public String getTitle() {
        return title;
    }

    public String getPhoneExtension() {
        return phoneExtension;
    }

    public String getAddress() {
        return address;
    }

    public String getAddressTwo() {
        return addressTwo;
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

    public String getPostalCode() {
        return postalCode;
    }
}
