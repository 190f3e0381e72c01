package com.allmodulelib.model;

/**
 * One state or union territory: its numeric id, its two-letter code and its name.
 */
public class StateItem {
    private final int id;
    private final String code;
    private final String name;

    public StateItem(int id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
