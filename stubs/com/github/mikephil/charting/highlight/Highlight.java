// Stand-in for MPAndroidChart's Highlight, which no registry reached here serves.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
