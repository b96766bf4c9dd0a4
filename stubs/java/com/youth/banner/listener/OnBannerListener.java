// Stand-in for the banner 1.x view library (com.youth.banner), which no registry serves: told which
// image of the banner was tapped (0-based).
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
