/*
 * Display data for the author of a video or comment: login, name and avatar URL.
 */
package com.talvoro.nxlearn.databean;

/**
 * Author of a video or comment.
 */
public class CreatorBean {
    /**
     * The only field here that identifies the author, since the class has no numeric id.
     */
    private String login;
    private String name;
    private String imageUrl;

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
}
