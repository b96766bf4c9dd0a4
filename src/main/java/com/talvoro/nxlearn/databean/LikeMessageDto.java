/*
 * Bundles four nested objects, two UserInfoDto values, a CommentInfoDto and a CommentVideoInfoDto,
 * behind plain getters and setters.
 */
package com.talvoro.nxlearn.databean;

public class LikeMessageDto {
    private UserInfoDto user;
    /**
     * Typed as UserInfoDto like user, so both fields share the same structure.
     */
    private UserInfoDto video;
    private CommentInfoDto commentInfo;
    private CommentVideoInfoDto commentVideoInfo;

    public UserInfoDto getUser() {
        return user;
    }

    public void setUser(UserInfoDto user) {
        this.user = user;
    }

    public UserInfoDto getVideo() {
        return video;
    }

    public void setVideo(UserInfoDto video) {
        this.video = video;
    }

    public CommentInfoDto getCommentInfo() {
        return commentInfo;
    }

    public void setCommentInfo(CommentInfoDto commentInfo) {
        this.commentInfo = commentInfo;
    }

    public CommentVideoInfoDto getCommentVideoInfo() {
        return commentVideoInfo;
    }

    public void setCommentVideoInfo(CommentVideoInfoDto commentVideoInfo) {
        this.commentVideoInfo = commentVideoInfo;
    }

}
