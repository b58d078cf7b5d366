/*
 * Launches LauncherActivity under Robolectric, takes the Dictionary fragment from tab 0 of the
 * pager, and drives it the way a user would: typing and submitting in the search box, picking
 * suggestions, tapping buttons and calling the WebView client's callbacks. The shadow WebView
 * records the URLs and data it is asked to load. The history and cache databases are read directly
 * to check what the page stored. Loads in the shadow never finish on their own, so finishPage does
 * the WebView's part when a page has loaded.
 */
package com.welrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListAdapter;

import com.welrolin.service.APIAddress;
import com.welrolin.utils.CustomViewPager;
import com.welrolin.utils.DBCache;
import com.welrolin.utils.DBHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The Dictionary tab and the rules its look-ups rest on. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryFragmentTest {

	private LauncherActivity activity;
	private DictionaryFragment page;
	private WebView web;

	@Before
	public void setUp() throws Exception {
		activity = LauncherActivityTest.launch();
		// Position 0 of the adapter has to be the Dictionary tab; otherwise the cast fails.
		page = (DictionaryFragment) ((TabFragmentAdapter) ((CustomViewPager) activity.findViewById(R.id.pager))
				.getAdapter()).getItem(0);
		web = page.dictionaryView;
	}

	private String lastUrl() {
		return shadowOf(web).getLastLoadedUrl();
	}

	private void search(String word) throws Exception {
		page.searchEditText.setText(word);
		// Submits the text the way the keyboard's search key would.
		page.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Start.settle();
	}

	/** What the WebView does when the page it was asked for has loaded. */
	private void finishPage() {
		// The URL goes into the shadow's history first, so that back and next can see the page
		// when onPageFinished runs.
		shadowOf(web).pushEntryToHistory(lastUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, lastUrl());
	}

	private List<String> words(String table) {
		DBHistory db = new DBHistory(activity);
		db.openDataBase();
		Cursor c = db.DB.rawQuery("SELECT word FROM " + table, null);
		List<String> words = new ArrayList<String>();
		while (c.moveToNext())
			words.add(c.getString(0));
		c.close();
		db.close();
		return words;
	}

	private List<String> dropDown() {
		ListAdapter adapter = page.searchEditText.getAdapter();
		List<String> items = new ArrayList<String>();
		// With no adapter set, the list is empty instead of failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			items.add((String) adapter.getItem(i));
		return items;
	}

	@Test
	public void aLookUpLoadsTheWordsPageAndTheFinishedPageGoesIntoHistory() throws Exception {
		// Before any search, the start page is loaded over https with the default parameters.
		assertTrue(lastUrl(), lastUrl().startsWith(APIAddress.startPageURL + "?rpl=5&l=15&aV=1.0&dN=Android&"));
		assertTrue(lastUrl(), lastUrl().startsWith("https://"));

		search("kitap");
		assertTrue(lastUrl(), lastUrl().startsWith(APIAddress.BaseURL + "?word=kitap&rpl=5&l=15&"));
		finishPage();
		search("sea");
		assertTrue(lastUrl(), lastUrl().startsWith(APIAddress.BaseURL + "?word=sea&"));
		finishPage();
		// A word reaches words_recent only once its page has finished, and words are stored in
		// look-up order.
		assertEquals(List.of("kitap", "sea"), words("words_recent"));
		assertEquals(View.VISIBLE, page.addFavorite.getVisibility());
		assertEquals(View.GONE, page.deleteFavorite.getVisibility());

		// An empty search falls back to the word sözlük, sent as UTF-8 percent-encoding: ö becomes
		// %C3%B6 and ü becomes %C3%BC.
		search("");
		assertEquals("sözlük", page.searchEditText.getText().toString());
		assertTrue(lastUrl(), lastUrl().startsWith(APIAddress.BaseURL + "?word=s%C3%B6zl%C3%BCk&"));

		// a picked suggestion, and a link followed inside the page
		page.searchEditText.setText("book");
		// With a null parent and view, the listener looks up the text in the box, here book.
		page.searchEditText.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertTrue(lastUrl(), lastUrl().startsWith(APIAddress.BaseURL + "?word=book&"));
		String link = APIAddress.BaseURL + "?word=table&rpl=5&l=15";
		// Returning true means the page loads the link itself. The box takes the link's word, the
		// exact link is loaded, and table goes into history with no finish signalled. book was
		// never finished, so it is absent.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals("table", page.searchEditText.getText().toString());
		assertEquals(link, lastUrl());
		assertEquals(List.of("kitap", "sea", "table"), words("words_recent"));
	}

	@Test
	public void theLookUpParametersFollowTheSettings() throws Exception {
		// Eight translations give rpl=8, turning off both languages changes l from 15 to 10, and
		// font_size is appended last as fs=2.
		activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("number_of_translation", 8)
				.putInt("font_size", 2).putBoolean("english", false).putBoolean("german", false).commit();
		search("kitap");
		assertTrue(lastUrl(), lastUrl().startsWith(APIAddress.BaseURL + "?word=kitap&rpl=8&l=10&"));
		assertTrue(lastUrl(), lastUrl().endsWith("&fs=2"));
	}

	@Test
	public void suggestionsComeFromTheWordListAndRecentSearchesFromHistory() throws Exception {
		page.searchEditText.setText("BO");
		// Matching ignores case, and the results come back in alphabetical order.
		assertEquals(List.of("boat", "body", "book", "born", "both", "bottle", "box", "boy"), dropDown());
		page.searchEditText.setText("ye");
		// Words from both languages are mixed into one sorted list.
		assertEquals(List.of("year", "yellow", "yeni", "yeşil"), dropDown());
		page.searchEditText.setText("ba");
		// A common prefix is capped at ten suggestions.
		assertEquals(10, dropDown().size());

		search("kitap");
		finishPage();
		search("sea");
		finishPage();
		page.searchEditText.setText("");
		// An empty box lists the recent searches, newest first.
		assertEquals(List.of("sea", "kitap"), dropDown());

		// auto_complete and recent_searches turn off the two kinds of suggestion, each on its own.
		activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("auto_complete", false)
				.putBoolean("recent_searches", false).commit();
		page.searchEditText.setText("bo");
		assertEquals(List.of(), dropDown());
		page.searchEditText.setText("");
		assertEquals(List.of(), dropDown());
	}

	@Test
	public void backAndNextWalkThePagesAndKeepTheSearchBoxInStep() throws Exception {
		// Back starts disabled, with only the start page loaded.
		assertFalse(page.back.isEnabled());
		search("kitap");
		finishPage();
		search("sea");
		finishPage();
		assertTrue(page.back.isEnabled());
		assertFalse(page.next.isEnabled());

		// The box takes the earlier word as soon as back is pressed; next becomes enabled only
		// once that page has finished.
		page.back.performClick();
		assertEquals("kitap", page.searchEditText.getText().toString());
		shadowOf(web).getWebViewClient().onPageFinished(web, lastUrl());
		assertTrue(page.next.isEnabled());

		page.next.performClick();
		assertEquals("sea", page.searchEditText.getText().toString());
		shadowOf(web).getWebViewClient().onPageFinished(web, lastUrl());
		assertFalse(page.next.isEnabled());

		// a page whose URL has no parameters
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, APIAddress.BaseURL + "about");
		finishPage();
		page.back.performClick();
		page.next.performClick();
		// Each tap on next moves the WebView forward, two in all; after the page without
		// parameters, the box is left empty.
		assertEquals(2, shadowOf(web).getGoForwardInvocations());
		assertEquals("", page.searchEditText.getText().toString());
	}

	@Test
	public void theFavoriteButtonsSaveAndRemoveTheWord() throws Exception {
		search("kitap");
		finishPage();
		// Adding a word hides the add button and shows delete; a word that is not saved shows add
		// again once its page has finished.
		page.addFavorite.performClick();
		assertEquals(List.of("kitap"), words("words_saved"));
		assertEquals(View.GONE, page.addFavorite.getVisibility());
		assertEquals(View.VISIBLE, page.deleteFavorite.getVisibility());

		search("sea");
		finishPage();
		assertEquals(View.VISIBLE, page.addFavorite.getVisibility());
		page.addFavorite.performClick();
		assertEquals(List.of("kitap", "sea"), words("words_saved"));

		// Delete removes only the word shown, sea, and brings back the add button.
		page.deleteFavorite.performClick();
		assertEquals(List.of("kitap"), words("words_saved"));
		assertEquals(View.VISIBLE, page.addFavorite.getVisibility());
	}

	@Test
	public void soundNamesFromThePageShowTheirButtonsWhichPlayThem() throws Exception {
		// The method must carry @JavascriptInterface, or page scripts cannot call it.
		assertTrue(DictionaryFragment.soundJavaScriptInterface.class.getMethod("showHTML", String.class)
				.isAnnotationPresent(JavascriptInterface.class));
		String uk = "pronunciation/en/uk/book.mp3";
		// Registers the UK sound with the shadow media player as 1000 ms long, so that it can be
		// prepared and played.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse("http://www.welrolin.com/" + uk)),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		search("book");
		finishPage();
		((DictionaryFragment.soundJavaScriptInterface) shadowOf(web).getJavascriptInterface("SOUNDHTMLOUT"))
				.showHTML("<!--" + uk + ":pronunciation/en/us/book.mp3-->");
		Start.settle();
		// The sound paths arrive inside an HTML comment, separated by a colon; the uk and us paths
		// show only the EN and US buttons.
		assertEquals(View.VISIBLE, page.pronunEN.getVisibility());
		assertEquals(View.VISIBLE, page.pronunUS.getVisibility());
		assertEquals(View.GONE, page.pronunTR.getVisibility());
		assertEquals(View.GONE, page.pronunAU.getVisibility());

		page.pronunEN.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The speaker mark shows while the sound plays and is hidden once playback completes.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(page.pronEN).getState());
		assertEquals(View.VISIBLE, page.speakerEN.getVisibility());
		Start.settle();
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(page.pronEN).getState());
		assertEquals(View.GONE, page.speakerEN.getVisibility());

		((DictionaryFragment.soundJavaScriptInterface) shadowOf(web).getJavascriptInterface("SOUNDHTMLOUT"))
				.showHTML("<!--pronunciation/tr/kitap.mp3-->");
		Start.settle();
		// A later page replaces the buttons: a single Turkish path shows TR and hides EN.
		assertEquals(View.VISIBLE, page.pronunTR.getVisibility());
		assertEquals(View.GONE, page.pronunEN.getVisibility());
	}

	@Test
	public void aFinishedPageIsCachedAndShownOfflineForNinetyDays() throws Exception {
		assertTrue(DictionaryFragment.htmlJavaScriptInterface.class.getMethod("processHTML", String.class)
				.isAnnotationPresent(JavascriptInterface.class));
		search("kitap");
		String url = lastUrl();
		finishPage();
		// processHTML is called twice for the same page, yet only one cache row is stored.
		for (int i = 0; i < 2; i++)
			((DictionaryFragment.htmlJavaScriptInterface) shadowOf(web).getJavascriptInterface("HTMLOUT"))
					.processHTML("<head></head><body>kitap: book</body>");
		DBCache stored = new DBCache(activity);
		stored.openDataBase();
		assertEquals(1, stored.DB.rawQuery("SELECT * FROM cache", null).getCount());
		stored.close();

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network, the page is answered from the cache. A URL on another base with
		// the same query still finds the entry, so the cache matches on the query, not the host.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url.replace(APIAddress.BaseURL, "fake://not/"));
		assertEquals("<head></head><body>kitap: book</body>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		search("kitap");
		assertEquals("<head></head><body>kitap: book</body>", shadowOf(web).getLastLoadDataWithBaseURL().data);

		search("sea");
		// An uncached word looked up offline gives a toast instead.
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());

		// 91 days old: the page is loaded again
		shadowOf(connectivity).setActiveNetworkInfo(online);
		search("sea");
		DBCache cache = new DBCache(activity);
		cache.openDataBase();
		// 91L makes the product a long: 91 × 86,400,000 = 7,862,400,000 ms, which is beyond the
		// range of int.
		cache.DB.execSQL("UPDATE cache SET create_date = ?", new Object[] { System.currentTimeMillis() - 91L * 24 * 3600 * 1000 });
		cache.close();
		search("kitap");
		// Past the ninety-day limit the cached copy is not used, and the page is loaded from the
		// network again.
		assertEquals(url, lastUrl());
	}
}
