// Stand-in for MPAndroidChart's Entry, which no registry reached here serves.
package com.github.mikephil.charting.data;

public class Entry {
}
