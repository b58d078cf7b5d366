/*
 * Declares four direction callbacks, each taking the View involved.
 */
package com.welrolin.utils;

import android.view.View;

public interface SwipeInterface {
	public void top2bottom(View v);

	public void bottom2top(View v);

	public void left2right(View v);

	public void right2left(View v);
}
