// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), a small working replacement:
// the chart description. The description set on a chart here carries no text, so none is drawn.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
