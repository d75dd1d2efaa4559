// Stand-in for MPAndroidChart's ColorTemplate, which no registry reached here serves.
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    public static final int[] VORDIPLOM_COLORS = {0xFFF0C0C0, 0xFFC0F0C0, 0xFFC0C0F0, 0xFFF0F0C0, 0xFFF0C0F0};
}
