/*
 * Drives SplashActivity and MainActivity under Robolectric and checks the result of shortcuts,
 * menu taps, Back, recreation and an orientation change. After each of these it checks which page
 * container is visible, the action bar header and the left-menu selection. The static helpers
 * start, shownPage, header and tapMenu are shared by the tests. Every action is followed by
 * Start.settle, so posted work and the app's own threads finish before anything is asserted.
 * shownPage also checks that no two page containers are shown at once.
 */
package com.welrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrolin.activities.MainActivity;
import com.welrolin.activities.SplashActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** SplashActivity and MainActivity: shortcuts, the left menu, Back, recreation, landscape. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * All six page containers. shownPage only scans these, so a page left out of this array is
	 * never reported as shown.
	 */
	static final int[] PAGES = { R.id.sozluk_fragment_container, R.id.gecmis_fragment_container,
			R.id.favoriler_fragment_container, R.id.uyegirisi_fragment_container, R.id.ayarlar_fragment_container,
			R.id.iletisim_fragment_container };

	/**
	 * setup() takes the activity through its startup lifecycle. Settling afterwards lets work
	 * posted during those steps finish, so callers see the final page rather than an intermediate
	 * one.
	 */
	static ActivityController<MainActivity> start(Intent intent) throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		Start.settle();
		return controller;
	}

	/** The one page container shown. */
	static int shownPage(MainActivity activity) {
		// Zero means no page is shown. The assertion fails as soon as a second shown container
		// turns up, so the result is either the single visible page or 0.
		int shown = 0;
		for (int page : PAGES)
			if (activity.findViewById(page).isShown()) {
				assertEquals(0, shown);
				shown = page;
			}
		return shown;
	}

	static String header(MainActivity activity) {
		return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.tvActionBarHeader)).getText().toString();
	}

	/**
	 * performClick runs the item's listener even while the menu holding it is closed, so callers
	 * need not open the menu first. Settling lets the page switch complete.
	 */
	static void tapMenu(MainActivity activity, int item) throws Exception {
		activity.findViewById(item).performClick();
		Start.settle();
	}

	/**
	 * The splash must finish itself and start MainActivity. That started intent, which still
	 * carries the shortcut's action, is what launches MainActivity here.
	 */
	private MainActivity fromShortcut(String action) throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(action)).setup().get();
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return start(next).get();
	}

	@Test
	public void theSplashForwardsToMainActivityAndAShortcutOpensItsPage() throws Exception {
		MainActivity activity = fromShortcut("com.welrolin.shortcuts.favorites");
		assertEquals(R.id.favoriler_fragment_container, shownPage(activity));
		assertEquals("Favoriler", header(activity));

		activity = fromShortcut("com.welrolin.shortcuts.history");
		assertEquals(R.id.gecmis_fragment_container, shownPage(activity));
		assertEquals("Geçmiş", header(activity));

		activity = fromShortcut("com.welrolin.shortcuts.translate");
		assertEquals(R.id.sozluk_fragment_container, shownPage(activity));
		assertEquals("Arama Yap", header(activity));

		// An action that names no shortcut falls back to the Dictionary page.
		activity = fromShortcut("android.intent.action.VIEW");
		assertEquals(R.id.sozluk_fragment_container, shownPage(activity));
	}

	@Test
	public void theLeftMenuOpensEveryPageWithItsHeaderAndMarksTheItem() throws Exception {
		// an earlier run that ended without onDestroy
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit()
				.putBoolean("isUyeGirisiLoaded", true).putBoolean("isAyarlarLoaded", true)
				.putBoolean("isIletisimLoaded", true).commit();
		// Even with the stale loaded flags written above, startup must show the Dictionary page
		// with its menu item selected.
		MainActivity activity = start(new Intent()).get();
		assertEquals(R.id.sozluk_fragment_container, shownPage(activity));
		assertTrue(activity.findViewById(R.id.llLeftMenuSozluk).isSelected());
		View menu = activity.getSlidingMenu();
		// The sliding menu starts closed, and the home toggle in the action bar opens it.
		assertFalse(menu.isShown());
		activity.getActionBar().getCustomView().findViewById(R.id.ivToggleHome).performClick();
		assertTrue(menu.isShown());

		// items, pages, headers and content are parallel arrays read with the same index.
		// Dictionary comes last, so the loop reaches every other page from a different one and
		// ends back on the start page.
		int[] items = { R.id.llLeftMenuGecmis, R.id.llLeftMenuFavoriler, R.id.llLeftMenuUyeGirisi, R.id.llLeftMenuAyarlar,
				R.id.llLeftMenuIletisim, R.id.llLeftMenuSozluk };
		int[] pages = { R.id.gecmis_fragment_container, R.id.favoriler_fragment_container,
				R.id.uyegirisi_fragment_container, R.id.ayarlar_fragment_container, R.id.iletisim_fragment_container,
				R.id.sozluk_fragment_container };
		String[] headers = { "Geçmiş", "Favoriler", "Üye Girişi", "Ayarlar", "İletişim", "Arama Yap" };
		int[] content = { R.id.listViewHistory, R.id.listViewFavorite, R.id.btnLogin, R.id.clearCache, 0, R.id.searchEditText };
		for (int i = 0; i < items.length; i++) {
			tapMenu(activity, items[i]);
			assertEquals(pages[i], shownPage(activity));
			assertEquals(headers[i], header(activity));
			assertTrue(activity.findViewById(items[i]).isSelected());
			// Choosing an item also closes the menu.
			assertFalse(menu.isShown());
			if (content[i] != 0)
				assertTrue(activity.findViewById(pages[i]).findViewById(content[i]).isShown());
			else
				assertTrue(Start.screen(activity.findViewById(pages[i])).contains("© Welrolin Inc."));
		}
	}

	@Test
	public void backShowsTheVisitedPagesInTurnThenLeaves() throws Exception {
		MainActivity activity = start(new Intent()).get();
		// These taps leave a back stack of Dictionary, Gecmis, Favoriler.
		tapMenu(activity, R.id.llLeftMenuGecmis);
		tapMenu(activity, R.id.llLeftMenuFavoriler);

		// Each Back pops one page and moves the menu selection with it. Only once Dictionary is
		// reached does the next Back finish the activity.
		activity.onBackPressed();
		assertEquals(R.id.gecmis_fragment_container, shownPage(activity));
		assertTrue(activity.findViewById(R.id.llLeftMenuGecmis).isSelected());
		activity.onBackPressed();
		assertEquals(R.id.sozluk_fragment_container, shownPage(activity));
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreationKeepsTheVisiblePageAndTheBackStack() throws Exception {
		ActivityController<MainActivity> controller = start(new Intent());
		tapMenu(controller.get(), R.id.llLeftMenuGecmis);
		tapMenu(controller.get(), R.id.llLeftMenuFavoriler);

		// recreate() saves state, then destroys and rebuilds the activity inside the same
		// controller. get() must therefore be called again to reach the new instance.
		controller.recreate();
		Start.settle();
		MainActivity activity = controller.get();
		assertEquals(R.id.favoriler_fragment_container, shownPage(activity));
		assertEquals("Favoriler", header(activity));

		// The three Backs that follow show the restored back stack still holds Gecmis and
		// Dictionary under Favoriler.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals(R.id.gecmis_fragment_container, shownPage(activity));
		activity.onBackPressed();
		assertEquals(R.id.sozluk_fragment_container, shownPage(activity));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		// state saved while stopped (the window hidden), then a new process
		controller = start(new Intent());
		tapMenu(controller.get(), R.id.llLeftMenuGecmis);
		controller.pause().stop();
		controller.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		// setup(saved) hands the bundle to a brand-new activity from a fresh controller. Only what
		// was saved can carry the Gecmis page across.
		activity = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
		Start.settle();
		assertEquals(R.id.gecmis_fragment_container, shownPage(activity));
	}

	@Test
	@Config(qualifiers = "large-land")
	public void onALargeScreenLandscapeHidesTheMenuToggleAndPortraitShowsIt() throws Exception {
		// The large-land qualifier selects the layout whose menu sits beside the content. The
		// toggle is therefore gone, and the Dictionary item is on screen without opening anything.
		ActivityController<MainActivity> controller = start(new Intent());
		MainActivity activity = controller.get();
		View toggle = activity.getActionBar().getCustomView().findViewById(R.id.ivToggleHome);
		assertEquals(View.GONE, toggle.getVisibility());
		assertTrue(activity.findViewById(R.id.llLeftMenuSozluk).isShown());

		// A leading + changes only the orientation qualifier. toggle is the view fetched before
		// the change, so the checks below pass only if the same activity updates it in place
		// instead of being rebuilt.
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
		assertEquals(View.VISIBLE, toggle.getVisibility());
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
		assertEquals(View.GONE, toggle.getVisibility());
	}
}
