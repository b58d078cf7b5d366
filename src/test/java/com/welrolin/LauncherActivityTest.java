/*
 * Starts LauncherActivity under Robolectric and checks what follows the splash: the five tabbed
 * pages, the stored language defaults, and an ad view that is replaced each time a tab is chosen.
 * The static helpers are shared with other tests. launch() waits until both the pager and a first
 * ad exist. store() writes words into the history database that the pages read.
 */
package com.welrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.welrolin.utils.CustomViewPager;
import com.welrolin.utils.DBHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tabbed program: its start and its ads. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	/** Starts LauncherActivity and lets the splash hand over to the pages. */
	static LauncherActivity launch() throws Exception {
		LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// Waiting for the ad as well as the pager means callers start with the ad area already
		// filled.
		Start.settleUntil(() -> activity.findViewById(R.id.pager) != null
				&& ((TableLayout) activity.findViewById(R.id.adLayout)).getChildCount() > 0);
		return activity;
	}

	/** Stores words in a table of the history database, as the app does. */
	static void store(String table, String... words) throws Exception {
		DBHistory db = new DBHistory(RuntimeEnvironment.getApplication());
		db.createDataBase();
		db.openDataBase();
		// Each word is a separate insert in argument order; the history list tests expect the last
		// word stored to be listed first.
		for (String word : words)
			db.DB.execSQL("INSERT INTO " + table + " (word) VALUES (?)", new Object[] { word });
		db.close();
	}

	@Test
	public void startShowsTheSplashThenTheFivePagesAndTheirTabs() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// english is set to false before the activity starts, to show that a stored choice
		// survives the defaults written at start.
		settings.edit().putBoolean("english", false).commit();

		LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// The splash image is present as soon as setup returns; the wait below ends once the pager
		// exists and the splash is hidden.
		assertNotNull(activity.findViewById(R.id.iv_splash));
		Start.settleUntil(() -> activity.findViewById(R.id.pager) != null
				&& activity.findViewById(R.id.rl_splash).getVisibility() == View.GONE);

		assertEquals(View.GONE, activity.findViewById(R.id.rl_splash).getVisibility());
		CustomViewPager pager = (CustomViewPager) activity.findViewById(R.id.pager);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
		String[] titles = { "Dictionary", "History", "Favorites", "Game", "Settings" };
		assertEquals(titles.length, tabs.getChildCount());
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		// The first tab, Dictionary, is selected and its page is shown.
		assertEquals(0, pager.getPosition());
		assertTrue(tabs.getChildAt(0).isSelected());
		assertTrue(activity.findViewById(R.id.dictionaryView).isShown());

		// the language defaults are stored, a choice already made is kept
		assertFalse(settings.getBoolean("english", true));
		assertTrue(settings.getBoolean("turkish", false));
		assertFalse(settings.getBoolean("spanish", true));

		// a tab chosen from the indicator shows its page, and the page's update() reloads it
		store("words_recent", "kitap");
		tabs.getChildAt(1).performClick();
		Start.settle();
		assertEquals(1, pager.getPosition());
		assertTrue(tabs.getChildAt(1).isSelected());
		ListView history = (ListView) activity.findViewById(R.id.listViewHistory);
		assertEquals("kitap", history.getAdapter().getItem(0));
	}

	@Test
	public void eachTabChosenRequestsAnAdWhoseAnswerReachesTheAdArea() throws Exception {
		LauncherActivity activity = launch();
		TableLayout adArea = (TableLayout) activity.findViewById(R.id.adLayout);
		View first = adArea.getChildAt(0);
		assertNotNull(first);

		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
		for (int page = 1; page < 5; page++) {
			tabs.getChildAt(page).performClick();
			// shown is an effectively final copy of first for the lambda; the wait ends when the
			// ad area's first child is a different view.
			View shown = first;
			Start.settleUntil(() -> adArea.getChildAt(0) != shown);
			// The old ad is replaced rather than joined: the area still holds one child.
			assertEquals(1, adArea.getChildCount());
			assertNotSame(first, adArea.getChildAt(0));
			first = adArea.getChildAt(0);
		}
	}
}
