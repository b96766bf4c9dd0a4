/*
 * Represents one entry in the message list. The title decides how the other fields are read: share
 * and system messages carry JSON in content, and friend requests use status. The sender is a
 * nested bean with an id, so the client can act on that user.
 */
package com.talvoro.nxlearn.databean;

/**
 * One message. title tells the kind (Contants), content is a JSON text for share and
 * system messages, status becomes Contants.Agree once a friend request is accepted.
 */
public class MessageDetailListDataBean {
    /**
     * Identifies the message itself, not its sender.
     */
    private long id;
    private String title;
    /**
     * For share and system messages this string is JSON and needs a second parse; for other kinds
     * it is read as plain text.
     */
    private String content;
    /**
     * Compared against Contants.Agree to tell whether a friend request is already accepted.
     */
    private String status;
    /**
     * May be null for messages without a sender, so check it first.
     */
    private SendUserBean sendUser;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public SendUserBean getSendUser() {
        return sendUser;
    }

    public void setSendUser(SendUserBean sendUser) {
        this.sendUser = sendUser;
    }

    /**
     * Sender of the message.
     */
    public static class SendUserBean {
        /**
         * The sender's numeric id, which is needed to reply to or accept the sender's request.
         */
        private long id;
        private String login;
        private String name;
        private String imageUrl;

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
    }
}
