/*
 * Holds the signed-in member's values in static fields with plain get and set pairs, so every
 * screen reads and writes one shared copy for as long as the process lives. The setters store what
 * they are given without checks, so a null passed in replaces the empty default. stateId starts at
 * 0, the same id the state list gives its Select State entry.
 */
package com.allmodulelib.model;

/**
 * Static values of the signed-in member. Strings are empty, not null, until they are set.
 */
public class SessionData {
    /**
     * The transfer screen copies mobileNo and smsPassword unescaped into the MOBILENO and SMSPWD
     * elements of every request it builds.
     */
    private static String mobileNo = "";
    private static String smsPassword = "";
    /**
     * The transfer request copies latitude, longitude and gpsAccuracy as text into its LT, LG and
     * GAC elements, so while they are unset those elements go out empty.
     */
    private static String latitude = "";
    private static String longitude = "";
    private static String gpsAccuracy = "";
    private static String balance = "";
    /**
     * This field has no initializer, so as a static int it starts at 0.
     */
    private static int stateId;
    private static String address = "";
    private static String city = "";
    private static String email = "";
    private static String pincode = "";
    private static String footerText = "";

    public static String getMobileNo() {
        return mobileNo;
    }

    /**
     * There is no format or null check here; whatever is stored is later sent exactly as stored.
     */
    public static void setMobileNo(String mobileNo) {
        SessionData.mobileNo = mobileNo;
    }

    public static String getSmsPassword() {
        return smsPassword;
    }

    public static void setSmsPassword(String smsPassword) {
        SessionData.smsPassword = smsPassword;
    }

    public static String getLatitude() {
        return latitude;
    }

    public static void setLatitude(String latitude) {
        SessionData.latitude = latitude;
    }

    public static String getLongitude() {
        return longitude;
    }

    public static void setLongitude(String longitude) {
        SessionData.longitude = longitude;
    }

    public static String getGpsAccuracy() {
        return gpsAccuracy;
    }

    public static void setGpsAccuracy(String gpsAccuracy) {
        SessionData.gpsAccuracy = gpsAccuracy;
    }

    public static String getBalance() {
        return balance;
    }

    public static void setBalance(String balance) {
        SessionData.balance = balance;
    }

    public static int getStateId() {
        return stateId;
    }

    public static void setStateId(int stateId) {
        SessionData.stateId = stateId;
    }

    public static String getAddress() {
        return address;
    }

    public static void setAddress(String address) {
        SessionData.address = address;
    }

    public static String getCity() {
        return city;
    }

    public static void setCity(String city) {
        SessionData.city = city;
    }

    public static String getEmail() {
        return email;
    }

    public static void setEmail(String email) {
        SessionData.email = email;
    }

    public static String getPincode() {
        return pincode;
    }

    public static void setPincode(String pincode) {
        SessionData.pincode = pincode;
    }

    public static String getFooterText() {
        return footerText;
    }

    public static void setFooterText(String footerText) {
        SessionData.footerText = footerText;
    }
}
