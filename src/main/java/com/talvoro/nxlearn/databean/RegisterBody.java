/*
 * Mutable request body for registration: id, phone, password, stage id and grade id.
 */
package com.talvoro.nxlearn.databean;

public class RegisterBody {
    private int id;
    private String phone;
    private String password;
    private int stageId;
    private int gradeId;

    /**
     * id, phone and password use underscored accessor names, while stageId and gradeId use plain
     * get/set names, so callers must use both styles.
     */
    public int get_Id(){ return id; }
    public void set_Id(int id){ this.id = id; }

    public String get_Phone(){ return phone; }
    public void set_Phone(String str){ this.phone = str; }

    public String get_Password(){ return password; }
    public void set_Password(String str){ this.password = str; }

    public int getStageId(){ return stageId; }
    public void setStageId(int id){ this.stageId = id;}

    public int getGradeId(){ return gradeId; }
    public void setGradeId(int id){ this.gradeId = id;}
}
