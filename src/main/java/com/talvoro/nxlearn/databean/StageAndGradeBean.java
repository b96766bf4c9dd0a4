/*
 * Data holder tying a subject, a stage and a grade to one id with an online flag, made sortable
 * through Comparable. compareTo looks only at the stage's id, so sorting a list of these puts
 * lower stage ids first.
 */
package com.talvoro.nxlearn.databean;

import android.support.annotation.NonNull;

public class StageAndGradeBean implements Comparable<StageAndGradeBean>{
    private long id;
    private boolean online;
    private SubjectBean subject;
    private StageBean stage;
    /**
     * Uses StageBean for the grade too; the grade plays no part in ordering.
     */
    private StageBean grade;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public SubjectBean getSubject() {
        return subject;
    }

    public void setSubject(SubjectBean subject) {
        this.subject = subject;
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
    @Override
    public int compareTo(@NonNull StageAndGradeBean another) {
        // Both beans need a non-null stage. Explicit comparisons avoid the overflow that
        // subtracting ids could cause; stage ids 2 and 5 give -1, and equal stage ids give 0
        // whatever the grade or subject.
        if (stage.getId() > another.stage.getId()) {
            return 1;

        } else if (stage.getId() < another.stage.getId()) {
            return -1;

        } else {
            return 0;

        }
    }


}
