/*
 * Maps the full account record from the server and is also sent back when the profile changes. On
 * read, stage and grade arrive as nested beans. On write, the caller fills stageId and gradeId.
 * Only a subset of fields is carried into NxUser for local storage.
 */
package com.talvoro.nxlearn.databean;

/**
 * The account as the server sends it. expiredDate is the membership end in epoch seconds,
 * as text; gender is "M" or "F"; focusOn tells whether the asking user follows this one. stageId
 * and gradeId are sent when the profile is changed.
 */
public class NxUserDto {
    /**
     * A primitive long, so a missing id reads 0.
     */
    private long id;
    private String login;
    private String name;
    private String imageUrl;
    private String email;
    private String langKey;
    /**
     * Compared as the exact strings "M" or "F"; any other value matches neither.
     */
    private String gender;
    private String school;
    /**
     * Grade reuses the StageBean type, so both fields have the same shape.
     */
    private StageBean stage;
    private StageBean grade;
    /**
     * Primitive ints default to 0, so set both before sending a profile change or the server
     * receives 0.
     */
    private int stageId;
    private int gradeId;
    private boolean vip;
    /**
     * Text, not a number: parse with Long.parseLong, then multiply by 1000 for milliseconds. It
     * may be null for users who are not members.
     */
    private String expiredDate;
    /**
     * A count from the server that is only as current as this reply.
     */
    private int unReadCount;
    /**
     * Relative to the user who made the request, so the same account can differ between viewers.
     */
    private boolean focusOn;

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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLangKey() {
        return langKey;
    }

    public void setLangKey(String langKey) {
        this.langKey = langKey;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public StageBean getStage() {
        return stage;
    }

    public void setStage(StageBean stage) {
        this.stage = stage;
    }

    public StageBean getGrade() {
        return grade;
    }

    public void setGrade(StageBean grade) {
        this.grade = grade;
    }

    public int getStageId() {
        return stageId;
    }

    public void setStageId(int stageId) {
        this.stageId = stageId;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public boolean isFocusOn() {
        return focusOn;
    }

    public void setFocusOn(boolean focusOn) {
        this.focusOn = focusOn;
    }

    /**
     * A video of the user; no member is read.
     */
    public static class VideosBean {
    }
}
