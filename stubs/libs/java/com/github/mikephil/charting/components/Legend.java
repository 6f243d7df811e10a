// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), a small working replacement:
// the legend: the label of each data set, after a swatch of its colour unless the form is NONE.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm {
        NONE, SQUARE
    }

    public LegendForm mForm = LegendForm.SQUARE;

    public void setForm(LegendForm shape) {
        mForm = shape;
    }
}
