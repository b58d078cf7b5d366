package com.welrolin.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The launcher's pager. It carries the word that the History and Favorites pages hand to the
 * Dictionary page.
 */
public class CustomViewPager extends ViewPager {

	private String tempWord;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getTempWord() {
		return tempWord;
	}

	public void setTempWord(String tempWord) {
		this.tempWord = tempWord;
	}

	/** The page shown now. */
	public int getPosition() {
		return getCurrentItem();
	}
}
