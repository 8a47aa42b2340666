/*
 * Holds a template's title and message text as public strings.
 */
package com.aldevio.android.models;

public class UserGprsTemplate {
    public String title;
    public String message;
}
