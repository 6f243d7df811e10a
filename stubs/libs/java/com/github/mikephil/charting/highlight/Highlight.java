// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), a small working replacement:
// the selection that goes with a touched entry.
package com.github.mikephil.charting.highlight;

/**
 * Empty here, while the library's Highlight holds the selected x, y and data set index.
 */
public class Highlight {
}
