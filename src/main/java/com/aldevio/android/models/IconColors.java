/*
 * Holds four icon color strings, each starting as "-" until assigned.
 */
package com.aldevio.android.models;

public class IconColors {
    public String engine   = "-";
    public String moving   = "-";
    public String offline  = "-";
    public String stopped  = "-";
}
