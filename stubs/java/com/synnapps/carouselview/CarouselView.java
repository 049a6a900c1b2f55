// Stand-in for the CarouselView widget library (com.synnapps.carouselview), which no registry here serves:
// shows one page at a time, an image filled by the ImageListener. A tap on the right half shows the next
// page, on the left half the previous one; setCurrentItem moves to a page.
package com.synnapps.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CarouselView extends FrameLayout {
    private final ImageView imageView;
    private ImageListener imageListener;
    private int pageCount;
    private int currentItem;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageListener(ImageListener listener) {
        imageListener = listener;
    }

    /** Sets the number of pages and fills the current one again (page 0 if the current one is gone). */
    public void setPageCount(int count) {
        pageCount = count;
        if (currentItem >= count) currentItem = 0;
        fill();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Shows the page at the position, kept within the pages there are. */
    public void setCurrentItem(int position) {
        if (pageCount == 0) return;
        currentItem = Math.max(0, Math.min(pageCount - 1, position));
        fill();
    }

    private void fill() {
        imageView.setImageDrawable(null);
        if (imageListener != null && pageCount > 0) imageListener.setImageForPosition(currentItem, imageView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
            setCurrentItem(event.getX() < getWidth() / 2f ? currentItem - 1 : currentItem + 1);
        }
        return true;
    }
}
