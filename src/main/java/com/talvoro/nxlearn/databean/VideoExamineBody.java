package com.talvoro.nxlearn.databean;

/**
 * Holds a video and a comment video; accessor names differ from the fields video and commentVideo.
 */
public class VideoExamineBody {
    private NxShortVideo video;

    public NxShortVideo getVideoInfo() {
        return video;
    }

    public void setVideoInfo(NxShortVideo video) {
        this.video = video;
    }

    public NxShortVideo getCommentVideoInfo() {
        return commentVideo;
    }

    public void setCommentVideoInfo(NxShortVideo commentVideoInfo) {
        this.commentVideo = commentVideoInfo;
    }

    private NxShortVideo commentVideo;

}
