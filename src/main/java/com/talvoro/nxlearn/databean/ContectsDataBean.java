/*
 * Represents one person in a contacts or fans list, mixing server fields with per-row UI flags.
 */
package com.talvoro.nxlearn.databean;

/**
 * A contact or fan. follow tells whether the user follows them; send and click are
 * client-only flags (request sent, row selected).
 */
public class ContectsDataBean {
    /**
     * The user's numeric id, used to identify the person in requests.
     */
    private long id;
    private String login;
    private String name;
    private String imageUrl;
    /**
     * Comes from the server and is relative to the signed-in user.
     */
    private boolean follow;
    /**
     * Transient, so serialisers that honour the modifier skip it; it starts false for every
     * freshly parsed row.
     */
    private transient boolean send;
    /**
     * Also transient and false on parse, so a selection is lost when the list is reloaded.
     */
    private transient boolean click;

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

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }
}
