// Replacement for the SlidingMenu library's activity (the library is not served by a package
// registry; see README): a FragmentActivity whose menu, set with setBehindContentView, lies over
// its content until it is opened.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu menu;

    public SlidingMenu getSlidingMenu() {
        if (menu == null)
            menu = new SlidingMenu(this);
        return menu;
    }

    /** Makes the layout the menu's content. */
    public void setBehindContentView(int layoutResID) {
        getSlidingMenu().removeAllViews();
        getLayoutInflater().inflate(layoutResID, getSlidingMenu(), true);
        if (getSlidingMenu().getParent() == null)
            ((ViewGroup) findViewById(android.R.id.content)).addView(getSlidingMenu(), new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }

    public void showContent() {
        getSlidingMenu().showContent();
    }
}
