/*
 * Stand-in for com.synnapps.carouselview.ImageListener (CarouselView library, not served by any
 * reachable registry). Written from its one caller, Tutorial: fills the image of a page.
 */
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
