/*
 * Starts MainActivity through helpers shared with MainActivityTest and moves between its left-menu
 * pages, checking that each page acts on the others. Shared text and searches reach the
 * dictionary's web view, words tapped in history or favorites are looked up there, and login state
 * shows in the menu and the action bar. Words are put in the history database with
 * LauncherActivityTest.store before the activity starts. Results are read from the dictionary's
 * last loaded URL, from the SETTINGS and SESSION_PREFS preferences and from the list rows shown.
 */
package com.welrolin;

import static com.welrolin.MainActivityTest.header;
import static com.welrolin.MainActivityTest.shownPage;
import static com.welrolin.MainActivityTest.start;
import static com.welrolin.LauncherActivityTest.store;
import static com.welrolin.MainActivityTest.tapMenu;
import static com.welrolin.WordListPagesTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrolin.activities.MainActivity;
import com.welrolin.service.APIAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import fragments.SozlukFragment;

/** MainActivity's pages talk back: shared text, history and favorites, login. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPagesTest {

	private static SozlukFragment dictionary(MainActivity activity) {
		// The dictionary page is whichever fragment sits in the sozluk container.
		return (SozlukFragment) activity.getSupportFragmentManager().findFragmentById(R.id.sozluk_fragment_container);
	}

	private static String lookedUp(MainActivity activity) {
		// Reads the last URL the dictionary's web view was asked to load, as recorded by its
		// Robolectric shadow.
		return shadowOf(((DictionaryFragment) dictionary(activity)).dictionaryView).getLastLoadedUrl();
	}

	private static View actionBar(MainActivity activity, int id) {
		// Action bar views are found in its custom view, not in the activity's content.
		return activity.getActionBar().getCustomView().findViewById(id);
	}

	private static ListView list(MainActivity activity, int page, int list) {
		return (ListView) activity.findViewById(page).findViewById(list);
	}

	@Test
	public void itOpensOnTheDictionaryLooksUpSharedTextAndRepeatsTheLastLookUpAfterASettingsChange() throws Exception {
		// An empty intent opens the dictionary on its start page.
		MainActivity activity = start(new Intent()).get();
		assertEquals(R.id.sozluk_fragment_container, shownPage(activity));
		assertEquals("Arama Yap", header(activity));
		assertEquals("tr", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
		assertTrue(lookedUp(activity).startsWith(APIAddress.startPageURL));

		// A plain-text ACTION_SEND is looked up as a word: it appears in the URL as word=, fills
		// the search box and is saved as lastSearchedWord.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "merhaba");
		activity = start(send).get();
		assertTrue(lookedUp(activity), lookedUp(activity).startsWith(APIAddress.BaseURL + "?word=merhaba&rpl=5&l=15&"));
		assertEquals("merhaba", dictionary(activity).searchInput.getText().toString());
		// Once a word has been looked up, the logo is shown and the header is hidden.
		assertEquals(View.VISIBLE, actionBar(activity, R.id.ivActionBarWelroLinLogo).getVisibility());
		assertEquals(View.INVISIBLE, actionBar(activity, R.id.tvActionBarHeader).getVisibility());
		SharedPreferences settings = activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		assertEquals("merhaba", settings.getString("lastSearchedWord", ""));

		dictionary(activity).searchInput.setText("book");
		// A search from the keyboard's search action replaces the stored word and loads it.
		dictionary(activity).searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("book", settings.getString("lastSearchedWord", ""));
		assertTrue(lookedUp(activity), lookedUp(activity).startsWith(APIAddress.BaseURL + "?word=book&rpl=5&l=15&"));

		tapMenu(activity, R.id.llLeftMenuAyarlar);
		// Ticking French in settings sets settingsChanged; back on the dictionary, book is loaded
		// again with l=79 where it had l=15.
		activity.findViewById(R.id.frenchCheckBox).performClick();
		assertTrue(settings.getBoolean("settingsChanged", false));
		tapMenu(activity, R.id.llLeftMenuSozluk);
		assertTrue(lookedUp(activity), lookedUp(activity).startsWith(APIAddress.BaseURL + "?word=book&rpl=5&l=79&"));
	}

	@Test
	public void aWordTappedInHistoryOrFavoritesIsLookedUpAndADeletionRefreshesTheList() throws Exception {
		// Stored in this order; history lists the newest word first, while favorites keep the
		// stored order.
		store("words_recent", "kitap", "sea");
		store("words_saved", "tree", "book");
		MainActivity activity = start(new Intent()).get();

		tapMenu(activity, R.id.llLeftMenuGecmis);
		ListView history = list(activity, R.id.gecmis_fragment_container, R.id.listViewHistory);
		assertEquals(List.of("sea", "kitap"), rows(history));
		// Tapping a history row switches to the dictionary, selects its menu item, fills in the
		// word and looks it up.
		history.performItemClick(null, 0, 0);
		assertEquals(R.id.sozluk_fragment_container, shownPage(activity));
		assertTrue(activity.findViewById(R.id.llLeftMenuSozluk).isSelected());
		assertEquals("sea", dictionary(activity).searchInput.getText().toString());
		assertTrue(lookedUp(activity), lookedUp(activity).startsWith(APIAddress.BaseURL + "?word=sea&"));

		tapMenu(activity, R.id.llLeftMenuFavoriler);
		ListView favorites = list(activity, R.id.favoriler_fragment_container, R.id.listViewFavorite);
		assertEquals(List.of("tree", "book"), rows(favorites));
		// Position 1 of favorites is book.
		favorites.performItemClick(null, 1, 1);
		assertEquals(R.id.sozluk_fragment_container, shownPage(activity));
		assertTrue(lookedUp(activity), lookedUp(activity).startsWith(APIAddress.BaseURL + "?word=book&"));

		tapMenu(activity, R.id.llLeftMenuGecmis);
		history = list(activity, R.id.gecmis_fragment_container, R.id.listViewHistory);
		// In edit mode a tap deletes the row instead of looking it up, and the page stays on
		// screen.
		activity.findViewById(R.id.gecmis_fragment_container).findViewById(R.id.edit).performClick();
		history.performItemClick(null, 0, 0);
		assertEquals(List.of("kitap"), rows(history));
		assertEquals(R.id.gecmis_fragment_container, shownPage(activity));

		store("words_saved", "sea");
		// With historyOrderType set to az, favorites are still listed in stored order.
		activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit().putString("historyOrderType", "az").commit();
		tapMenu(activity, R.id.llLeftMenuFavoriler);
		favorites = list(activity, R.id.favoriler_fragment_container, R.id.listViewFavorite);
		assertEquals(List.of("tree", "book", "sea"), rows(favorites));
		activity.findViewById(R.id.favoriler_fragment_container).findViewById(R.id.edit).performClick();
		favorites.performItemClick(null, 1, 1);
		assertEquals(List.of("tree", "sea"), rows(favorites));
		// ok leaves edit mode, so the next tap looks the word up again.
		activity.findViewById(R.id.favoriler_fragment_container).findViewById(R.id.ok).performClick();
		favorites.performItemClick(null, 0, 0);
		assertTrue(lookedUp(activity), lookedUp(activity).startsWith(APIAddress.BaseURL + "?word=tree&"));
	}

	@Test
	public void theHistoryListComesBackWhereItWasLeft() throws Exception {
		// Sixty words make a list long enough to select row 40.
		String[] words = new String[60];
		for (int i = 0; i < words.length; i++)
			words[i] = "word" + i;
		store("words_recent", words);
		MainActivity activity = start(new Intent()).get();
		tapMenu(activity, R.id.llLeftMenuGecmis);
		list(activity, R.id.gecmis_fragment_container, R.id.listViewHistory).setSelection(40);
		// Settling lets the selection take effect before the page is left.
		Start.settle();

		tapMenu(activity, R.id.llLeftMenuFavoriler);
		tapMenu(activity, R.id.llLeftMenuGecmis);
		// Back on history, row 40 is the first visible row again.
		assertEquals(40, list(activity, R.id.gecmis_fragment_container, R.id.listViewHistory).getFirstVisiblePosition());
	}

	@Test
	public void theMemberPageLogsInThroughTheServiceAndTheActionBarLogsOut() throws Exception {
		MainActivity activity = start(new Intent()).get();
		tapMenu(activity, R.id.llLeftMenuUyeGirisi);
		assertEquals("Üye Girişi", header(activity));
		SharedPreferences session = activity.getSharedPreferences("SESSION_PREFS", Context.MODE_PRIVATE);
		TextView menuItem = (TextView) activity.findViewById(R.id.tvLeftMenuUyeGirisi);

		// An empty form shows a toast and stores no member id.
		activity.findViewById(R.id.btnLogin).performClick();
		assertEquals("E-posta ve şifre gerekli", ShadowToast.getTextOfLatestToast());
		assertEquals("", session.getString("memberId", ""));

		((EditText) activity.findViewById(R.id.etEmail)).setText("ali@example.com");
		((EditText) activity.findViewById(R.id.etPassword)).setText("gizli");
		// A filled form stores the email and a non-empty memberId. It also puts the email in the
		// menu item, changes the header, shows tvLogout and hides the form.
		activity.findViewById(R.id.btnLogin).performClick();
		assertEquals("ali@example.com", session.getString("email", ""));
		assertNotEquals("", session.getString("memberId", ""));
		assertEquals("ali@example.com", menuItem.getText().toString());
		assertEquals("Üye Hesabım", header(activity));
		assertEquals(View.VISIBLE, actionBar(activity, R.id.tvLogout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.llLoginForm).getVisibility());

		// Logging out from the action bar clears memberId and reverses each of these changes.
		actionBar(activity, R.id.tvLogout).performClick();
		assertEquals("", session.getString("memberId", ""));
		assertEquals("Üye Girişi", header(activity));
		assertEquals(View.GONE, actionBar(activity, R.id.tvLogout).getVisibility());
		assertEquals("Üye Girişi", menuItem.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llLoginForm).getVisibility());
	}
}
