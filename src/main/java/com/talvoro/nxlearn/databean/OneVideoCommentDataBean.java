/*
 * Holds one page of video comments: a total of parent video comments plus a list of entries. Each
 * entry pairs a parent comment with its child count and first batch of children.
 */
package com.talvoro.nxlearn.databean;

import java.util.List;

public class OneVideoCommentDataBean {

    private int parentCommentVideoTotalCount;
    private List<CommentVideosDTOListBean> commentVideosDTOList;

    public int getParentCommentVideoTotalCount() {
        return parentCommentVideoTotalCount;
    }

    public void setParentCommentVideoTotalCount(int parentCommentVideoTotalCount) {
        this.parentCommentVideoTotalCount = parentCommentVideoTotalCount;
    }

    public List<CommentVideosDTOListBean> getCommentVideosDTOList() {
        return commentVideosDTOList;
    }

    public void setCommentVideosDTOList(List<CommentVideosDTOListBean> commentVideosDTOList) {
        this.commentVideosDTOList = commentVideosDTOList;
    }

    /**
     * Unlike the text comment entry, it has no append helper, so extra children can only come from
     * replacing the whole list through setFirstSonCommentList.
     */
    public static class CommentVideosDTOListBean {

        private ParentCommentVideoBean parentCommentVideo;
        private int sonCommentTotalCount;
        /**
         * Child comments here use ParentCommentBean, while the parent uses ParentCommentVideoBean.
         */
        private List<ParentCommentBean> firstSonCommentList;

        public ParentCommentVideoBean getParentCommentVideo() {
            return parentCommentVideo;
        }

        public void setParentCommentVideo(ParentCommentVideoBean parentCommentVideo) {
            this.parentCommentVideo = parentCommentVideo;
        }

        public int getSonCommentTotalCount() {
            return sonCommentTotalCount;
        }

        public void setSonCommentTotalCount(int sonCommentTotalCount) {
            this.sonCommentTotalCount = sonCommentTotalCount;
        }

        public List<ParentCommentBean> getFirstSonCommentList() {
            return firstSonCommentList;
        }

        public void setFirstSonCommentList(List<ParentCommentBean> firstSonCommentList) {
            this.firstSonCommentList = firstSonCommentList;
        }

    }
}
