/*
 * Adds nothing to AutoCompleteTextView; its (Context, AttributeSet) constructor lets a layout
 * inflate it.
 */
package com.welrolin.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/** The Dictionary page's search box. */
public class ActionAutoCompleteTextView extends AutoCompleteTextView {

	public ActionAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
