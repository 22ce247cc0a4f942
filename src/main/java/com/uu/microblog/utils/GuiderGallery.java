/*
 * Replaces Gallery's momentum scrolling with a single-step move. Each fling becomes a left or
 * right directional key press, which Gallery answers by moving the selection one item.
 */
package com.uu.microblog.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery of the help pages: a fling moves exactly one page, in the fling's direction.
 */
public class GuiderGallery extends Gallery {

    public GuiderGallery(Context context) {
        super(context);
    }

    public GuiderGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuiderGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Moving the finger right shows the previous page, left the next one.
        int key = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        // super.onFling is never called, so there is no momentum scroll. A velocityX of exactly 0
        // counts as leftward and shows the next page.
        onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        return true;
    }

}
