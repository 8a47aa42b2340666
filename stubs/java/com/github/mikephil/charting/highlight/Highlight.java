/*
 * Stand-in for MPAndroidChart 2.x's Highlight (a chart library that is not served): the type a
 * MarkerView is refreshed with. Nothing highlights values here, so it carries nothing.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
