/*
 * Holds one page of text comments: a total count of parent comments plus a list of entries. Each
 * entry pairs a parent comment with its child-comment count and a first batch of child comments.
 * Child comments use the same ParentCommentBean type as the parent. addFirstSonCommentList lets
 * later batches be appended to an entry.
 */
package com.talvoro.nxlearn.databean;

import java.util.ArrayList;
import java.util.List;

public class OneTextCommentDataBean {

    private int parentCommentTotalCount;
    private List<CommentsListBean> commentsList;

    public int getParentCommentTotalCount() {
        return parentCommentTotalCount;
    }

    public void setParentCommentTotalCount(int parentCommentTotalCount) {
        this.parentCommentTotalCount = parentCommentTotalCount;
    }

    public List<CommentsListBean> getCommentsList() {
        return commentsList;
    }

    public void setCommentsList(List<CommentsListBean> commentsList) {
        this.commentsList = commentsList;
    }

    /**
     * One parent comment and its loaded children. sonCommentTotalCount is kept separately from the
     * list, and no code here ties it to the list size.
     */
    public static class CommentsListBean {

        private ParentCommentBean parentComment;
        private int sonCommentTotalCount;
        private List<ParentCommentBean> firstSonCommentList;

        public ParentCommentBean getParentComment() {
            return parentComment;
        }

        public void setParentComment(ParentCommentBean parentComment) {
            this.parentComment = parentComment;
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

        /**
         * Appends into the list held by the field, so a list passed earlier to
         * setFirstSonCommentList is itself changed and must support addAll. When the field is
         * null, a new ArrayList is created first. A null argument makes addAll throw
         * NullPointerException in both branches.
         */
        public void addFirstSonCommentList(List<ParentCommentBean> parentCommentBeans) {
            if (firstSonCommentList != null) {
                firstSonCommentList.addAll(parentCommentBeans);
            } else {
                this.firstSonCommentList = new ArrayList<>();
                firstSonCommentList.addAll(parentCommentBeans);
            }
        }
    }


}
