/*
 * Request body of NxHttp.checkCode, whose reply comes back as a bare string rather than a bean.
 */
package com.talvoro.nxlearn.databean;

/**
 * Checks a verification code: the id the code request returned, the code the user typed and,
 * when registering, the phone number. Accessors of id and code use the underscore names set_Id
 * and set_Code.
 */
public class SendCodeBody {
    /**
     * A long, so it defaults to 0 when never set.
     */
    private long id;
    private String code;
    private String number;

    /**
     * Bean tools that look for getId or getCode will not find these accessors, since the names
     * break the usual pattern.
     */
    public long get_Id(){ return id; }
    public void set_Id(long id){ this.id = id; }

    public String get_Code(){ return code; }
    public void set_Code(String code){ this.code = code; }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
