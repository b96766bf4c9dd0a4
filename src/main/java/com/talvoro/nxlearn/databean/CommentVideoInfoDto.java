package com.talvoro.nxlearn.databean;

/**
 * Video-comment details of a like message; no member is read.
 */
public class CommentVideoInfoDto {
}
