/*
 * Pairs a template title with its message text, both plain strings.
 */
package com.aldevio.android.models;

public class UserSmsTemplate {
    public String title;
    public String message;
}
