/*
 * Stand-in for MPAndroidChart 2.x's Legend (a chart library that is not served): the chart's legend,
 * shown or hidden.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
