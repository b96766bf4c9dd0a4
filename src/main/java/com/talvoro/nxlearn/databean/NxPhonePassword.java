/*
 * Body of a password login, holding the phone number as username, the password and the device
 * identifier.
 */
package com.talvoro.nxlearn.databean;

/**
 * Login request: phone number, password and the device's IMEI.
 */
public class NxPhonePassword {
    private String username;
    /**
     * Held as a plain String for the lifetime of the object, with no clearing after sending.
     */
    private String password;
    /**
     * Sent with every login, so it must be read from the device before the body is built.
     */
    private String phoneImei;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoneImei() {
        return phoneImei;
    }

    public void setPhoneImei(String phoneImei) {
        this.phoneImei = phoneImei;
    }
}
