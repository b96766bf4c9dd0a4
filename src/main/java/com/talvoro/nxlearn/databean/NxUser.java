/*
 * Holds the locally kept account. It is built from an NxUserDto plus the login token and saved
 * with Java serialisation, so a field change alters the stored form.
 */
package com.talvoro.nxlearn.databean;

import java.io.Serializable;

/**
 * The signed-in user as stored on the device (Java serialisation) and kept in AppSession.
 */
public class NxUser implements Serializable {
    /**
     * The user id that request bodies such as feedback and uploads need.
     */
    private long id;
    private String login;
    private String name;
    private String imageUrl;
    private boolean vip;
    /**
     * Copied unchanged from the DTO, so it is epoch seconds as text.
     */
    private String expiredDate;
    /**
     * Null after the DTO constructor until setToken is called with the token from the login reply.
     */
    private String token;

    /**
     * Needed for deserialisation and for building the user field by field.
     */
    public NxUser() {
    }

    /**
     * Takes the profile fields of an account reply; the token is set separately.
     */
    public NxUser(NxUserDto dto) {
        this.id = dto.getId();
        this.login = dto.getLogin();
        this.name = dto.getName();
        this.imageUrl = dto.getImageUrl();
        this.vip = dto.isVip();
        this.expiredDate = dto.getExpiredDate();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
