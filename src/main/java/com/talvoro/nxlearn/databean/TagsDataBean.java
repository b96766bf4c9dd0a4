/*
 * Holds only the word text; name stays null until set.
 */
package com.talvoro.nxlearn.databean;

/**
 * A related hot word.
 */
public class TagsDataBean {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
