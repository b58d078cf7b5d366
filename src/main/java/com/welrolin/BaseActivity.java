/*
 * Abstract FragmentActivity base declaring package-visible page indicator, adapter and pager
 * fields, which it never initializes.
 */
package com.welrolin;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.welrolin.utils.PageIndicator;
import com.welrolin.utils.PagerAdapter;

public abstract class BaseActivity extends FragmentActivity {

	PageIndicator mIndicator;
	PagerAdapter mAdapter;
	ViewPager mPager;

}
