/*
 * Builds a tab strip from the pager's adapter, one TextView per page titled by getPageTitle, and
 * keeps it in step with the pager both ways. A tap on a tab calls setCurrentItem, and the pager's
 * page changes reach this view because setViewPager registers it as the pager's listener. That
 * takes the pager's only listener slot, so any other listener is set on this indicator, which
 * passes each page event on. setViewPager must come before notifyDataSetChanged or setCurrentItem,
 * since both read the pager.
 */
package com.welrolin;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrolin.utils.CustomViewPager;
import com.welrolin.utils.PageIndicator;

/**
 * The launcher's row of tabs: one tab per page, titled from the pager's adapter, styled by the
 * theme's vpiTabPageIndicatorStyle. A tap on a tab shows its page; the selected page's tab is
 * marked.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	/**
	 * Holds the tab views and is this scroll view's only child, so fillViewport stretches it to
	 * full width when the tabs are narrow.
	 */
	private final LinearLayout tabLayout;
	private CustomViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * The marked tab's index, kept so that notifyDataSetChanged can mark the same tab again after
	 * it rebuilds the tabs.
	 */
	private int selectedIndex;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setViewPager(CustomViewPager view) {
		viewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(CustomViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		selectTab(item);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		int count = viewPager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext(), null, R.attr.vpiTabPageIndicatorStyle);
			tab.setText(viewPager.getAdapter().getPageTitle(i));
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		// Clamped to the new last page: if tab 4 was marked and 3 pages remain, index 2 is marked;
		// with no pages it passes -1, which marks nothing.
		selectTab(Math.min(selectedIndex, count - 1));
	}

	private void selectTab(int item) {
		selectedIndex = item;
		for (int i = 0; i < tabLayout.getChildCount(); i++)
			tabLayout.getChildAt(i).setSelected(i == item);
		View tab = tabLayout.getChildAt(item);
		// getChildAt gives null for an index out of range such as -1, so no scroll is done then;
		// otherwise the scroll centres the tab, e.g. a 100-pixel tab at left 300 in a 400-pixel
		// strip scrolls to 300 - 150 = 150.
		if (tab != null)
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null)
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (listener != null)
			listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null)
			listener.onPageScrollStateChanged(state);
	}
}
