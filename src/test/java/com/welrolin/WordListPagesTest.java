/*
 * Checks the History and Favorites tabs of the launcher's pager through one shared routine,
 * checkWordListPage. Each test passes its page, its list, the other list page, the table and the
 * order the words should appear in. Words go into the table with LauncherActivityTest.store. The
 * e-mail text is read from the chooser intent the send button starts. The routine ends by tapping
 * a word and checking that the pager moved to the Dictionary tab with that word searched.
 */
package com.welrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welrolin.service.APIAddress;
import com.welrolin.utils.CustomViewPager;
import com.welrolin.utils.LazyAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The History and Favorites tabs. */
@RunWith(RobolectricTestRunner.class)
public class WordListPagesTest {

	private LauncherActivity activity;
	private CustomViewPager pager;

	@Before
	public void setUp() throws Exception {
		activity = LauncherActivityTest.launch();
		pager = (CustomViewPager) activity.findViewById(R.id.pager);
	}

	/**
	 * Settling after the page change lets the page build its list before the list is looked up.
	 */
	private ListView open(int page, int list) throws Exception {
		pager.setCurrentItem(page);
		Start.settle();
		return (ListView) activity.findViewById(list);
	}

	/**
	 * Each adapter item is cast to String, so an item of any other type throws ClassCastException.
	 */
	static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add((String) adapter.getItem(i));
		return rows;
	}

	/**
	 * The send button must start a chooser wrapping an rfc822 message. The text extra of that
	 * inner intent is returned.
	 */
	private String sentText() {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		return mail.getStringExtra(Intent.EXTRA_TEXT);
	}

	/**
	 * A word list page: empty at first, then the stored words in the order shown, sent by e-mail a
	 * line each; in edit mode a tap deletes, otherwise it looks the word up on the Dictionary page.
	 */
	private void checkWordListPage(int page, int list, int otherPage, int otherList, String table, String... shown)
			throws Exception {
		ListView words = open(page, list);
		// The send, edit and ok buttons are looked up in the list's parent view.
		View buttons = (View) words.getParent();
		assertEquals(List.of(), rows(words));
		buttons.findViewById(R.id.send).performClick();
		assertEquals("", sentText());

		LauncherActivityTest.store(table, "kitap", "sea", "tree");
		// Switching to the other page and back is how the test gets the page to show the words
		// just stored.
		open(otherPage, otherList);
		words = open(page, list);
		assertEquals(List.of(shown), rows(words));
		buttons.findViewById(R.id.send).performClick();
		assertEquals(String.join("\n", shown) + "\n", sentText());

		Button edit = (Button) buttons.findViewById(R.id.edit), ok = (Button) buttons.findViewById(R.id.ok);
		edit.performClick();
		assertTrue(((LazyAdapter) words.getAdapter()).editStatus);
		assertEquals(View.VISIBLE, ok.getVisibility());
		// In edit mode a tap on row 0 deletes its word, leaving the second and third.
		words.performItemClick(null, 0, 0);
		// the list is scrolled at once
		long now = SystemClock.uptimeMillis();
		// y is 10 + 40 times the action code, so DOWN 0, MOVE 2 and CANCEL 3 touch at 10, 90 and
		// 130.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL })
			words.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10 + 40 * action, 0));
		assertEquals(List.of(shown[1], shown[2]), rows(words));
		ok.performClick();
		assertEquals(View.VISIBLE, edit.getVisibility());

		// After the deletion, position 1 holds shown[2], the word that must reach the Dictionary.
		words.performItemClick(null, 1, 1);
		Start.settle();
		assertEquals(0, pager.getPosition());
		DictionaryFragment dictionary = (DictionaryFragment) ((TabFragmentAdapter) pager.getAdapter()).getItem(0);
		assertEquals(shown[2], dictionary.searchEditText.getText().toString());
		assertTrue(shadowOf(dictionary.dictionaryView).getLastLoadedUrl().startsWith(APIAddress.BaseURL + "?word=" + shown[2] + "&"));
	}

	@Test
	public void historyShowsTheWordsNewestFirstDeletesInEditModeAndHandsATappedWordToTheDictionary() throws Exception {
		// The words are stored as kitap, sea, tree, and History lists them newest first.
		checkWordListPage(1, R.id.listViewHistory, 2, R.id.listViewFavorite, "words_recent", "tree", "sea", "kitap");
	}

	@Test
	public void favoritesShowTheWordsInTheOrderStoredDeleteInEditModeAndHandATappedWordToTheDictionary() throws Exception {
		checkWordListPage(2, R.id.listViewFavorite, 1, R.id.listViewHistory, "words_saved", "kitap", "sea", "tree");
	}
}
