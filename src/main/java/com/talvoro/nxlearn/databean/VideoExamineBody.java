/*
 * Pairs two NxShortVideo values, video and commentVideo, behind plain accessors; the commentVideo
 * field is declared after its accessors.
 */
package com.talvoro.nxlearn.databean;

/**
 * Holds a video and a comment video.
 */
public class VideoExamineBody {
    private NxShortVideo video;

    public NxShortVideo getVideo() {
        return video;
    }

    public void setVideo(NxShortVideo video) {
        this.video = video;
    }

    public NxShortVideo getCommentVideo() {
        return commentVideo;
    }

    public void setCommentVideo(NxShortVideo commentVideo) {
        this.commentVideo = commentVideo;
    }

    private NxShortVideo commentVideo;

}
