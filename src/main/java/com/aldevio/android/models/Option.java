package com.aldevio.android.models;

/**
 * One choice of a select attribute: the id is sent, the title is shown.
 */
public class Option {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
