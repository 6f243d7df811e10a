// Stand-in for Banner 1.4.x (com.youth.banner), a small working replacement: told which page of
// the banner was clicked.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
