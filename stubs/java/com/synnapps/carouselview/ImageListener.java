// Stand-in for the CarouselView widget library (com.synnapps.carouselview), which no registry here serves:
// fills the image of the carousel's page at a position.
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
