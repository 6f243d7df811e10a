// Stand-in for Banner 1.4.x (com.youth.banner), a small working replacement: the banner's style
// and indicator position values.
package com.youth.banner;

public class BannerConfig {
    /** Banner style: a row of dots, one per page. */
    public static final int CIRCLE_INDICATOR = 1;
    /** Indicator gravity: centred at the bottom. */
    public static final int CENTER = 6;
}
