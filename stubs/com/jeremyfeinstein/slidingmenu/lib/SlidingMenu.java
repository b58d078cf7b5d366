// Replacement for the SlidingMenu library's menu (the library is not served by a package registry;
// see README): the view set as the menu opens over the left of the content and closes again. With
// sliding disabled it neither opens nor closes, as on large screens, whose layout keeps its own menu
// beside the content. The mode, touch mode, shadow and fade setters keep their values.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    private int mode, touchModeAbove, shadowWidth;
    private float fadeDegree;
    private Drawable shadow;
    private boolean slidingEnabled = true;

    public SlidingMenu(Context context) {
        super(context);
        setFitsSystemWindows(true);
        setVisibility(GONE);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    /** How much of the content stays in sight beside the open menu, in pixels. */
    public void setBehindOffset(int offset) {
        if (getLayoutParams() instanceof MarginLayoutParams) {
            ((MarginLayoutParams) getLayoutParams()).rightMargin = offset;
            requestLayout();
        }
    }

    public void setShadowDrawable(int resId) {
        shadow = getContext().getDrawable(resId);
    }

    public void setShadowWidth(int width) {
        shadowWidth = width;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void toggle() {
        if (slidingEnabled)
            setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    /** Closes the menu. */
    public void showContent() {
        if (slidingEnabled)
            setVisibility(GONE);
    }
}
