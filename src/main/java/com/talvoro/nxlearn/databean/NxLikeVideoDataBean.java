/*
 * Holds one page of a video list, own or liked, together with the server's total. Each ListBean
 * carries playback data (storePath), cover, counters, the viewer's like state and the author. It
 * also carries a transient longClick flag that the works list toggles without affecting what is
 * sent. A page is meant to be appended to earlier pages, so count describes the whole list and not
 * this page.
 */
package com.talvoro.nxlearn.databean;

import java.util.List;

/**
 * One page of videos (own or liked) with the total count.
 */
public class NxLikeVideoDataBean {
    /**
     * A total over all pages, not list.size(). Example: if 25 videos exist and a page holds 10,
     * count is 25 while list has 10 entries.
     */
    private int count;
    /**
     * May be null or empty past the last page, and either case means nothing more to load.
     */
    private List<ListBean> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One video. longClick is a client-only flag of the works list.
     */
    public static class ListBean {
        /**
         * The video id used for like, comment and delete calls on this item.
         */
        private long id;
        private String name;
        /**
         * The video service's id for playback, not a URL.
         */
        private String storePath;
        private String imageUrl;
        /**
         * Stored as an int, so adjust it locally together with loved when the user toggles a like.
         */
        private int likeCount;
        private int commentCount;
        /**
         * Whether the signed-in user likes this video, as the server reports it.
         */
        private boolean loved;
        /**
         * Transient and false after every parse, so reloading the list clears any long-press
         * state.
         */
        private transient boolean longClick;
        /**
         * Refers to the nested CreatorBean below, not the top-level class of the same name.
         */
        private CreatorBean creator;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStorePath() {
            return storePath;
        }

        public void setStorePath(String storePath) {
            this.storePath = storePath;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public void setLikeCount(int likeCount) {
            this.likeCount = likeCount;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public void setCommentCount(int commentCount) {
            this.commentCount = commentCount;
        }

        public boolean isLoved() {
            return loved;
        }

        public void setLoved(boolean loved) {
            this.loved = loved;
        }

        public boolean isLongClick() {
            return longClick;
        }

        public void setLongClick(boolean longClick) {
            this.longClick = longClick;
        }

        public CreatorBean getCreator() {
            return creator;
        }

        public void setCreator(CreatorBean creator) {
            this.creator = creator;
        }

        /**
         * Author of the video.
         */
        public static class CreatorBean {
            /**
             * The author's only identifier in this type, since it has no numeric id.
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
    }
}
