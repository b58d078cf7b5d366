package com.welrolin.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a swipe over the view it listens to: a move of at least MIN_DISTANCE pixels between
 * touch down and up, along the axis it mostly follows.
 */
public class SwipeDetector implements View.OnTouchListener {

	static final int MIN_DISTANCE = 100;

	private final SwipeInterface activity;
	private float downX, downY;

	public SwipeDetector(SwipeInterface activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			float deltaX = event.getX() - downX;
			float deltaY = event.getY() - downY;
			if (Math.abs(deltaX) >= Math.abs(deltaY) && Math.abs(deltaX) >= MIN_DISTANCE) {
				if (deltaX > 0)
					activity.left2right(v);
				else
					activity.right2left(v);
				return true;
			}
			if (Math.abs(deltaY) > Math.abs(deltaX) && Math.abs(deltaY) >= MIN_DISTANCE) {
				if (deltaY > 0)
					activity.top2bottom(v);
				else
					activity.bottom2top(v);
				return true;
			}
			return false;
		default:
			return false;
		}
	}
}
