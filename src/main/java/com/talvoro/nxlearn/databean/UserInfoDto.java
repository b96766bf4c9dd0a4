package com.talvoro.nxlearn.databean;

/**
 * User details of a like message; no member is read.
 */
public class UserInfoDto {
}
