/*
 * Checks the Settings tab, opened as page 4 of the launcher's pager. It checks the shown defaults,
 * that picking a dialog item or ticking a box writes the settings preferences at once, and that
 * the Game and Dictionary tabs read those values. dialogItems opens a setting's dialog by clicking
 * its value and collects the items of the newest dialog. Dialogs are reopened before each pick
 * because choosing an item closes them. The cache test writes a row through DBCache and checks
 * that the clear-cache control empties the table.
 */
package com.welrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrolin.service.APIAddress;
import com.welrolin.utils.CustomViewPager;
import com.welrolin.utils.DBCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The Settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	private LauncherActivity activity;
	private CustomViewPager pager;
	private SharedPreferences settings;

	@Before
	public void setUp() throws Exception {
		activity = LauncherActivityTest.launch();
		pager = (CustomViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(4);
		Start.settle();
		// This is the preferences file the tab writes to, read back to confirm that each change is
		// stored.
		settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	private TextView text(int id) {
		return (TextView) activity.findViewById(id);
	}

	/** Opens a setting's dialog and returns its items. */
	private List<TextView> dialogItems(int setting) {
		text(setting).performClick();
		// getLatestDialog returns the dialog the click just opened. Children of listLay with any
		// other id are skipped, so only the selectable items come back, in display order.
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.listLay);
		List<TextView> result = new ArrayList<TextView>();
		for (int i = 0; i < items.getChildCount(); i++)
			if (items.getChildAt(i).getId() == R.id.spinnerText)
				result.add((TextView) items.getChildAt(i));
		return result;
	}

	@Test
	public void eachSettingIsShownStoredAtOnceAndUsedWhereItIsRead() throws Exception {
		assertEquals("5", text(R.id.numberOfTranslationValue).getText().toString());
		assertEquals("Medium", text(R.id.fontSizeValue).getText().toString());
		assertEquals("1.0", text(R.id.versionValue).getText().toString());

		// Items run from 3 upward, so index 4 holds 7. Picking it also closes the dialog.
		dialogItems(R.id.numberOfTranslationValue).get(4).performClick();
		assertEquals("7", text(R.id.numberOfTranslationValue).getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		dialogItems(R.id.fontSizeValue).get(0).performClick();
		assertEquals("Small", text(R.id.fontSizeValue).getText().toString());
		// Each click flips one box from its current state. The three checks below confirm the
		// stored values for three of them.
		for (int box : new int[] { R.id.gameEffectsCheckBox, R.id.autoCompleteCheckBox, R.id.recentSearchesCheckBox,
				R.id.englishCheckBox, R.id.spanishCheckBox })
			activity.findViewById(box).performClick();
		assertFalse(settings.getBoolean("sound_effects", true));
		assertFalse(settings.getBoolean("english", true));
		assertTrue(settings.getBoolean("spanish", false));

		// getItem(3) is the Game tab. Its sound flag follows the game-effects box just turned off.
		GameFragment game = (GameFragment) ((TabFragmentAdapter) pager.getAdapter()).getItem(3);
		assertFalse(game.isSoundEnabled());
		pager.setCurrentItem(0);
		Start.settle();
		DictionaryFragment dictionary = (DictionaryFragment) ((TabFragmentAdapter) pager.getAdapter()).getItem(0);
		// With autocomplete and recent searches switched off above, neither a prefix nor the empty
		// field offers any suggestion.
		dictionary.searchEditText.setText("bo");
		assertEquals(0, dictionary.searchEditText.getAdapter().getCount());
		dictionary.searchEditText.setText("");
		assertEquals(0, dictionary.searchEditText.getAdapter().getCount());
		dictionary.searchEditText.setText("kitap");
		dictionary.searchEditText.onEditorAction(0);
		String url = shadowOf(dictionary.dictionaryView).getLastLoadedUrl();
		// turkish 2 + german 4 + greek 8 + spanish 16
		assertTrue(url, url.startsWith(APIAddress.BaseURL + "?word=kitap&rpl=7&l=30&"));
		// rpl=7 is the count picked above. l=30 is the sum in the comment, with English's 1
		// dropped because its box was unticked. fs=1 is the code Small stores.
		assertTrue(url, url.endsWith("&fs=1"));
	}

	@Test
	public void eachDialogItemStoresTheValueItShows() {
		List<TextView> counts = dialogItems(R.id.numberOfTranslationValue);
		// There are eight items, showing 3 through 10. The stored value is the number shown, not
		// the item's index: index 0 stores 3.
		assertEquals(8, counts.size());
		for (int i = 0; i < 8; i++) {
			// The dialog is reopened on every pass because a click on an item closes it.
			TextView item = dialogItems(R.id.numberOfTranslationValue).get(i);
			assertEquals(String.valueOf(i + 3), item.getText().toString());
			item.performClick();
			assertEquals(i + 3, settings.getInt("number_of_translation", 0));
		}
		String[] sizes = { "Small", "Medium", "Big" };
		// Stored codes do not follow display order: Small, listed first, stores 1; Medium, listed
		// second, stores 0; Big stores 2.
		int[] stored = { 1, 0, 2 };
		for (int i = 0; i < 3; i++) {
			TextView item = dialogItems(R.id.fontSizeValue).get(i);
			assertEquals(sizes[i], item.getText().toString());
			item.performClick();
			assertEquals(stored[i], settings.getInt("font_size", -1));
			assertEquals(sizes[i], text(R.id.fontSizeValue).getText().toString());
		}
	}

	@Test
	public void clearCacheEmptiesTheOfflineCache() throws Exception {
		// Both createDataBase and openDataBase must run before DB can take the insert. The row
		// gives the clear action something to remove.
		DBCache cache = new DBCache(activity);
		cache.createDataBase();
		cache.openDataBase();
		cache.DB.execSQL("INSERT INTO cache (param, content, create_date) VALUES (?, ?, ?)", new Object[] { "a", "b", 1 });

		activity.findViewById(R.id.clearCache).performClick();
		// The count goes through the test's own connection, so the row must be gone from the
		// database itself.
		assertEquals(0, cache.DB.rawQuery("SELECT * FROM cache", null).getCount());
		assertEquals("Offline cache cleared", ShadowToast.getTextOfLatestToast());
		cache.close();
	}
}
