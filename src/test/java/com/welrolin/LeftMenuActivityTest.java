/*
 * Starts LeftMenuActivity and checks that its left-menu container is on screen.
 */
package com.welrolin;

import static org.junit.Assert.assertTrue;

import com.welrolin.activities.LeftMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** LeftMenuActivity shows the left-menu layout. */
@RunWith(RobolectricTestRunner.class)
public class LeftMenuActivityTest {

	@Test
	public void showsTheLeftMenuLayout() {
		LeftMenuActivity activity = Robolectric.buildActivity(LeftMenuActivity.class).setup().get();
		// isShown requires the view and all of its parents to be visible.
		assertTrue(activity.findViewById(R.id.left_menu_fragment_container).isShown());
	}
}
