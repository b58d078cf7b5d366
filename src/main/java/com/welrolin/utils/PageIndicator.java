/*
 * Declares a page indicator bound to a CustomViewPager; because it is also an
 * OnPageChangeListener, it receives the pager's page events itself.
 */
package com.welrolin.utils;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    public void setViewPager(CustomViewPager view);

    public void setViewPager(CustomViewPager view, int initialPosition);

    public void setCurrentItem(int item);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    public void notifyDataSetChanged();

}
