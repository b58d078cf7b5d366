/*
 * Shows dictionary lookups in a WebView, with a search box, favorite and history tracking, back
 * and forward buttons, and pronunciation audio in four slots. A search goes through getDictionary,
 * which builds a query URL from setParameters and hands it to loadWebView; loadWebView serves the
 * page from the cache database when it has a fresh entry and from the network otherwise. When a
 * page finishes loading, injected JavaScript calls two bridge objects. One returns the
 * pronunciation markup, which soundHandler passes to setSoundFiles and then setupSound. The other
 * returns the whole page, which addCache stores. The three database helpers are opened in
 * onCreateView and closed in onDestroy, and every method here uses them.
 */
package com.welrolin;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrolin.service.APIAddress;
import com.welrolin.utils.ActionAutoCompleteTextView;
import com.welrolin.utils.CustomViewPager;
import com.welrolin.utils.DBCache;
import com.welrolin.utils.DBHistory;
import com.welrolin.utils.DBWordList;
import com.welrolin.utils.Tools;
import com.welrolin.utils.URLParameter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Fragment holding the search field, the WebView and the pronunciation controls; all of its state
 * lives in the fields below and is filled in by onCreateView.
 */
public class DictionaryFragment extends Fragment {

	/**
	 * One progress bar per pronunciation slot, shown while that slot's player prepares
	 * asynchronously after the first tap.
	 */
	ProgressBar progressTR, progressEN, progressUS, progressAU;

	WebView dictionaryView;

	protected ActionAutoCompleteTextView searchEditText;

	DBWordList wordListDB;
	DBHistory historyDB;
	DBCache cacheDB;

	/**
	 * addFavorite and deleteFavorite are never both visible; checkIsFavorite, addFavorite and
	 * deleteFavorite switch between them.
	 */
	Button addFavorite, deleteFavorite, next, back;
	/**
	 * Speaker buttons stand in for the play buttons while a clip plays; completion and failure
	 * handlers swap them back.
	 */
	Button speakerTR, speakerEN, speakerUS, speakerAU;
	Button pronunTR, pronunEN, pronunUS, pronunAU;

	/**
	 * Built in onCreateView on the main thread, so messages posted from the JavaScript bridge are
	 * handled where views may be touched.
	 */
	Handler soundHandler;

	/**
	 * Server-relative audio paths taken from the page; null means that slot has no audio and
	 * setupSound hides its buttons.
	 */
	String pronunFileTR, pronunFileUS, pronunFileEN, pronunFileAU;

	/**
	 * Players are recreated by setupSound for every new page, and removeSoundFiles releases them.
	 */
	MediaPlayer pronTR, pronEN, pronUS, pronAU;

	/**
	 * Set in onPrepared and cleared by removeSoundFiles; a play tap calls prepareAsync when the
	 * flag is false and start when it is true.
	 */
	boolean isPreparedTR, isPreparedEN, isPreparedUS, isPreparedAU;

	/**
	 * Reassigned from the "settings" file by several methods, so each setting is read fresh at the
	 * point it is used.
	 */
	SharedPreferences myPrefs;

	/**
	 * Only one of these adapters is attached to the search field at a time; each refresh builds a
	 * new adapter and swaps it in.
	 */
	ArrayAdapter<String> autoCompleteAdapter, recentSearchAdapter;

	private ArrayList<String> wordData, historyData;

	ArrayList<URLParameter> parameters;

	/**
	 * Set only when the container is a CustomViewPager; its temp word lets another screen ask this
	 * fragment to look a word up.
	 */
	CustomViewPager viewPager;

	Activity activity;
	LinearLayout ll;

	RelativeLayout pronunENLayout, pronunENInsideLayout;
	RelativeLayout pronunUSLayout, pronunUSInsideLayout;
	RelativeLayout pronunAULayout, pronunAUInsideLayout;
	RelativeLayout pronunTRLayout, pronunTRInsideLayout;

	/**
	 * HTML from the last cache lookup, base64-decoded; empty means a miss. loadWebView and
	 * onReceivedError both read it.
	 */
	String cacheData = "";

	/**
	 * Set by getDictionary just before it writes text into the box, so the next afterTextChanged
	 * skips the suggestion logic once and clears the flag.
	 */
	boolean isReferer = false;
	/**
	 * Set by the clear button; the shrinking-text branch of the text watcher resets it.
	 */
	boolean isCancelled = false;

	/**
	 * Builds the view and wires every listener. The order matters: the handler, preferences and
	 * databases must exist before any listener can fire, and the search field must exist before
	 * the WebView client uses it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Without a container there is nothing to attach the layout to, so no view is built.
		if (container == null) {
			return null;
		}

		activity = getActivity();

		// showHTML posts the pronunciation paths under "soundFiles". setSoundFiles must run first
		// because it fills the path fields that setupSound reads.
		soundHandler = new Handler() {
			public void handleMessage(Message msg) {
				String[] source = msg.getData().getStringArray("soundFiles");
				setSoundFiles(source);
				setupSound();
			}
		};

		myPrefs = activity.getSharedPreferences("settings",
				activity.MODE_PRIVATE);

		// All three databases are opened before any listener or page load can query them.
		prepareDBWordList();
		prepareDBHistory();
		prepareDBCache();
		
		// The return value is discarded here; setParameters calls it again to fill the mA
		// parameter.
		Tools.getUDID(activity);

		if (container instanceof CustomViewPager)
			viewPager = (CustomViewPager) container;

		ll = (LinearLayout) inflater.inflate(R.layout.dictionary, container,
				false);

		progressTR = (ProgressBar) ll.findViewById(R.id.progressTR);
		progressEN = (ProgressBar) ll.findViewById(R.id.progressEN);
		progressUS = (ProgressBar) ll.findViewById(R.id.progressUS);
		progressAU = (ProgressBar) ll.findViewById(R.id.progressAU);

		addFavorite = (Button) ll.findViewById(R.id.addFavorite);
		addFavorite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addFavorite(historyDB, searchEditText.getText().toString());
			}
		});

		deleteFavorite = (Button) ll.findViewById(R.id.deleteFavorite);
		deleteFavorite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteFavorite(searchEditText.getText().toString());
			}
		});

		// Both favorite buttons stay hidden until checkIsFavorite runs for a non-empty word after
		// navigation.
		addFavorite.setVisibility(View.GONE);
		deleteFavorite.setVisibility(View.GONE);

		back = (Button) ll.findViewById(R.id.back);
		// Restores the previous entry's word into the search box, then navigates back. Any
		// exception during lookup or parsing skips goBack entirely.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					WebBackForwardList mWebBackForwardList = dictionaryView
							.copyBackForwardList();
					String history = mWebBackForwardList.getItemAtIndex(
							mWebBackForwardList.getCurrentIndex() - 1).getUrl();
					// Extracts the word from the query string. For "...?word=cat&rpl=5&l=..." the
					// second piece of the split is "cat&rpl"; dropping its last character gives
					// "cat&rp", and removing "&rp" leaves "cat". The same steps turn "cat&dN" into
					// "cat".
					String historyWordArray[] = history.split("=");
					String historyWord = null;
					if (historyWordArray.length >= 2) {
						historyWord = historyWordArray[1].substring(0,
								historyWordArray[1].length() - 1);
						historyWord = historyWord.replace("&rp", "");
						historyWord = historyWord.replace("&d", "");
					}
					try {
						// Entries without a word parameter, such as the start page, empty the box
						// and close the suggestion list.
						if (!history.contains("word=")) {
							searchEditText.setText("");
							searchEditText.dismissDropDown();
						} else {
							if (!historyWord.contains("http://")) {
								searchEditText.setText(URLDecoder.decode(
										historyWord, "UTF-8"));
							} else {
								searchEditText.setText("");
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					dictionaryView.goBack();
				} catch (Exception e) {
				}
			}
		});

		next = (Button) ll.findViewById(R.id.next);
		// Same parsing as the back button, applied to the entry one step ahead; here a null word
		// clears the box.
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					WebBackForwardList mWebBackForwardList = dictionaryView
							.copyBackForwardList();
					String history = mWebBackForwardList.getItemAtIndex(
							mWebBackForwardList.getCurrentIndex() + 1).getUrl();
					String historyWordArray[] = history.split("=");
					String historyWord = null;
					if (historyWordArray.length >= 2) {
						historyWord = historyWordArray[1].substring(0,
								historyWordArray[1].length() - 1);
						historyWord = historyWord.replace("&rp", "");
						historyWord = historyWord.replace("&d", "");
					}
					try {
						if (historyWord != null && !historyWord.contains("http://")) {
							searchEditText.setText(URLDecoder.decode(
									historyWord, "UTF-8"));
						} else {
							searchEditText.setText("");
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					dictionaryView.goForward();
				} catch (Exception e) {
				}
			}
		});

		// Each slot has an outer layout, an inner layout, a play button and a speaker indicator;
		// setSoundFiles and hideLanguage toggle the inner layouts.
		pronunTRLayout = (RelativeLayout) ll.findViewById(R.id.pronTRLayout);
		pronunTRInsideLayout = (RelativeLayout) ll
				.findViewById(R.id.pronTRInsideLayout);

		pronunTR = (Button) pronunTRLayout.findViewById(R.id.pronTR);
		speakerTR = (Button) pronunTRLayout.findViewById(R.id.speakerTR);

		pronunENLayout = (RelativeLayout) ll.findViewById(R.id.pronENLayout);
		pronunENInsideLayout = (RelativeLayout) ll
				.findViewById(R.id.pronENInsideLayout);

		pronunEN = (Button) pronunENLayout.findViewById(R.id.pronEN);
		speakerEN = (Button) pronunENLayout.findViewById(R.id.speakerEN);

		pronunUSLayout = (RelativeLayout) ll.findViewById(R.id.pronUSLayout);
		pronunUSInsideLayout = (RelativeLayout) ll
				.findViewById(R.id.pronUSInsideLayout);

		pronunUS = (Button) pronunUSLayout.findViewById(R.id.pronUS);
		speakerUS = (Button) pronunUSLayout.findViewById(R.id.speakerUS);

		pronunAULayout = (RelativeLayout) ll.findViewById(R.id.pronAULayout);
		pronunAUInsideLayout = (RelativeLayout) ll
				.findViewById(R.id.pronAUInsideLayout);

		pronunAU = (Button) pronunAULayout.findViewById(R.id.pronAU);
		speakerAU = (Button) pronunAULayout.findViewById(R.id.speakerAU);

		// On a fresh fragment all four path fields are still null, so this call hides every play
		// and speaker button.
		setupSound();

		Button deleteSearchTextButton = (Button) ll
				.findViewById(R.id.deleteSearchTextButton);

		searchEditText = (ActionAutoCompleteTextView) ll
				.findViewById(R.id.searchEditText);
		searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// When the box is empty, a touch shows recent searches if that setting is on, or empties
		// the list if it is off. Returning false lets normal touch handling, such as focus and
		// cursor placement, continue.
		searchEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The pronunciation row is hidden as soon as the user goes back to the search
				// field.
				hideLanguage();

				if (searchEditText.getText().toString().length() < 1) {
					if (isRecentSearchEnabled()) {
						try {
							getHistory();
							searchEditText.showDropDown();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						clearRecentSearchData();
						try {
							searchEditText.dismissDropDown();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				return false;
			}
		});
		// Repeats the touch logic for clicks, which also arrive from non-touch input.
		searchEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				hideLanguage();

				if (searchEditText.getText().toString().length() < 1) {
					if (isRecentSearchEnabled()) {
						try {
							getHistory();
							searchEditText.showDropDown();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						clearRecentSearchData();
						try {
							searchEditText.dismissDropDown();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
		});
		// By the time this runs, AutoCompleteTextView has already put the chosen item into the
		// field, so the field's text is the word to look up.
		searchEditText
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View arg1,
							int pos, long arg3) {
						try {
							getDictionary(searchEditText.getText().toString());
						} catch (Exception e) {
							Log.e("OnItemClickError", "Error: ");
						}
					}

				});
		// Decides which list to show after each edit. before holds the start index of the edit,
		// not the old length. Typing "ca" into "cat" gives start 2 and new length 3, a difference
		// of 1, so word suggestions appear. Deleting the "t" gives start 2 and new length 2, a
		// difference of 0, so the list closes.
		searchEditText.addTextChangedListener(new TextWatcher() {
			int before;

			public void afterTextChanged(Editable s) {

				// A programmatic setText from getDictionary is skipped once here, so looking up a
				// word does not pop up suggestions.
				if (!isReferer) {
					int count = s.toString().length();
					if (count > 0) {
						if (count - before > 0) {
							// Suggestions come from the local word list; with autocomplete off,
							// the attached list is emptied so stale items cannot show.
							if (isAutoCompleteEnabled()) {
								try {
									getWordListOnDB(s.toString());
									if (!searchEditText.isPopupShowing())
										searchEditText.showDropDown();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								clearAutoCompleteData();
							}
						} else if (count - before == 0) {
							searchEditText.dismissDropDown();
						} else {
							if (!isCancelled) {
								searchEditText.dismissDropDown();
							} else {
								isCancelled = false;
							}
							searchEditText.dismissDropDown();
						}

					} else {
						// An emptied box switches the dropdown to recent searches, or clears that
						// list when the setting is off.
						if (count == 0) {
							if (isRecentSearchEnabled()) {
								try {
									getHistory();
									if (!searchEditText.isPopupShowing())
										searchEditText.showDropDown();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {

								clearRecentSearchData();
							}
						}
					}
				} else {
					isReferer = false;
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Stores where the edit starts; afterTextChanged compares this with the new
				// length.
				before = start;
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		// The search key, IME_NULL (hardware enter) and the enter keycode all trigger a lookup;
		// any other action returns false so the default handling runs.
		searchEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						if ((actionId == EditorInfo.IME_ACTION_SEARCH)
								|| (actionId == EditorInfo.IME_NULL)
								|| (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							String word = v.getText().toString();
							if (word.length() > 0) {
								getDictionary(v.getText().toString());
							} else {
								v.setText("s\u00f6zl\u00fck");
								getDictionary("s\u00f6zl\u00fck");
							}
							return true;
						}
						return false;
					}
				});

		deleteSearchTextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// isCancelled is set before clearing so the text watcher can tell this clear apart
				// from ordinary deletions; the keyboard is then reopened for new input.
				hideLanguage();
				isCancelled = true;
				searchEditText.setText("");
				try {
					searchEditText.showDropDown();
				} catch (Exception e) {

				}
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchEditText,
						InputMethodManager.SHOW_IMPLICIT);

			}
		});
		// Applies to AutoCompleteTextView's own filtering of adapter items; the watcher above
		// still fetches rows from the first character.
		searchEditText.setThreshold(2);
		searchEditText.clearFocus();

		dictionaryView = (WebView) ll.findViewById(R.id.dictionaryView);
		// JavaScript must be on for the two javascript: calls that onPageFinished injects.
		dictionaryView.getSettings().setJavaScriptEnabled(true);
		// The names registered here must match the window.SOUNDHTMLOUT and window.HTMLOUT calls in
		// onPageFinished.
		dictionaryView.addJavascriptInterface(new soundJavaScriptInterface(),
				"SOUNDHTMLOUT");
		dictionaryView.addJavascriptInterface(new htmlJavaScriptInterface(),
				"HTMLOUT");
		dictionaryView.setWebChromeClient(new WebChromeClient() {
			// Grants twice the total that is needed: with 4 MB used and 1 MB more requested, the
			// new quota is 10 MB.
			public void onReachedMaxAppCacheSize(long spaceNeeded,
					long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				quotaUpdater.updateQuota((totalUsedQuota + spaceNeeded) * 2);
				super.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota,
						quotaUpdater);
			}
		});
		dictionaryView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {

				String historyWord = "";

				// For links without a word parameter, historyWord stays empty and the box is
				// cleared.
				if (url.contains("word=")) {
					try {
						String historyWordArray[] = url.split("=");
						if (historyWordArray.length >= 2) {
							historyWord = historyWordArray[1].substring(0,
									historyWordArray[1].length() - 1);
							historyWord = historyWord.replace("&rp", "");
							historyWord = historyWord.replace("&d", "");
						}
					} catch (Exception e) {

					}
				}

				try {
					if (!historyWord.contains("http://")) {
						searchEditText.setText(URLDecoder.decode(historyWord,
								"UTF-8"));
					} else {
						searchEditText.setText("");
					}
					searchEditText.dismissDropDown();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The buttons reflect the history before the new load; onPageFinished refreshes
				// them once the load completes.
				setWebViewButtons();
				// Both calls read the box text that was just set from the URL, so they must follow
				// the setText above.
				addHistory(searchEditText.getText().toString());
				checkIsFavorite(historyDB, searchEditText.getText().toString());

				loadWebView(webView, url);

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					setWebViewButtons();
					addHistory(searchEditText.getText().toString());
					checkIsFavorite(historyDB, searchEditText.getText()
							.toString());

					if (isNetworkAvailable()) {
						// Sends the pronun element's inner HTML to showHTML, which turns it into
						// sound file paths.
						view.loadUrl("javascript:window.SOUNDHTMLOUT.showHTML(document.getElementById('pronun').innerHTML);");
						currentURL = url;
						// Sends the whole document to processHTML, which stores it base64-encoded
						// as the cache entry for currentURL.
						view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The toast distinguishes a server or connection error from the device having no
				// network at all.
				if (isNetworkAvailable()) {
					Toast.makeText(activity, R.string.connection_error,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, R.string.network_disabled,
							Toast.LENGTH_SHORT).show();
				}
				// With no cached copy to show, a blank page replaces the WebView's built-in error
				// page.
				if (cacheData.length() < 1) {
					view.loadData("", "text/html", "UTF-8");
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		dictionaryView.setPadding(0, 0, 0, 0);
		dictionaryView.getSettings().setLoadWithOverviewMode(true);
		dictionaryView.getSettings().setSupportZoom(false);
		dictionaryView.getSettings().setUseWideViewPort(true);
		dictionaryView.getSettings().setAllowFileAccess(true);
		dictionaryView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		setWebViewButtons();
		String url = APIAddress.startPageURL
				+ Tools.ConvertURLParameters(setParameters(null, true));
		loadWebView(dictionaryView, url);
		hideSoftKeyboard();

		return ll;
	}

	/**
	 * Rewrites placeholder links, looks the URL up in the cache and loads the cached HTML or the
	 * live URL. The cache key is the base64 of the full URL after the rewrite. The start page is
	 * looked up only when online; offline, cacheData is cleared, so with no network only the
	 * offline toast appears.
	 */
	private void loadWebView(WebView view, String url) {
		// links inside cached pages are relative to the placeholder base URL
		if (url.contains("fake://not/")) {
			url = url.replace("fake://not/", APIAddress.BaseURL);
		}

		String param = Tools.encodeBase64(url);
		if (!url.contains(APIAddress.startPageURL)) {
			getCacheDB(param);
		} else {
			if (isNetworkAvailable()) {
				getCacheDB(param);
			} else {
				cacheData = "";
			}
		}

		// A cached page is loaded with the placeholder base URL so its relative links come back
		// through shouldOverrideUrlLoading in the form rewritten above.
		if (cacheData.length() > 0) {
			Log.e("Link", cacheData);
			view.loadDataWithBaseURL("fake://not/needed", cacheData,
					"text/html", "utf-8", "");
		} else {
			if (isNetworkAvailable()) {
				view.loadUrl(url);
			} else {
				Toast.makeText(activity, R.string.network_disabled,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reapplies settings after they may have changed. It rereads preferences, empties the
	 * suggestion lists that are now disabled, and looks up any word left on the view pager.
	 * Failures in the ad request are ignored.
	 */
	public void update() {
		try {
			((LauncherActivity) activity).requestAd();
		} catch (Exception e) {

		}
		myPrefs = activity.getSharedPreferences("settings",
				activity.MODE_PRIVATE);
		if (!isAutoCompleteEnabled()) {
			clearAutoCompleteData();
			searchEditText.dismissDropDown();
		}
		if (!isRecentSearchEnabled()) {
			clearRecentSearchData();
			searchEditText.dismissDropDown();
		}
		if (viewPager.getTempWord() != null) {
			getDictionary(viewPager.getTempWord().toString());
		}

	}

	/**
	 * Enables back and next to match the WebView's own history.
	 */
	private void setWebViewButtons() {
		if (dictionaryView.canGoBack()) {
			back.setEnabled(true);
		} else {
			back.setEnabled(false);
		}
		if (dictionaryView.canGoForward()) {
			next.setEnabled(true);
		} else {
			next.setEnabled(false);
		}
	}

	/**
	 * Runs a lookup. It hides the keyboard, takes any pending view pager word into the box with
	 * isReferer set so the text watcher stays quiet, URL-encodes the word and loads the query URL.
	 * Encoding turns "ice cream" into "ice+cream".
	 */
	protected void getDictionary(String word) {

		hideSoftKeyboard();
		searchEditText.clearFocus();

		if (viewPager != null && viewPager.getTempWord() != null) {
			isReferer = true;
			searchEditText.setText(viewPager.getTempWord());
			searchEditText.dismissDropDown();
			viewPager.setTempWord(null);
		}

		try {
			word = URLEncoder.encode(word, "UTF-8");
		} catch (UnsupportedEncodingException e) {

		}

		// Word lookups use BaseURL; loadWebView treats only startPageURL specially.
		String url = APIAddress.BaseURL
				+ Tools.ConvertURLParameters(setParameters(word, false));
		loadWebView(dictionaryView, url);

	}

	/**
	 * Builds the ordered query parameters. The word comes first, so in the URL it sits between
	 * "word=" and "&rpl", which is the layout that the back, next and link parsing relies on. The
	 * start page omits the word. rpl defaults to 5 and fs to 1 when unset.
	 */
	private ArrayList<URLParameter> setParameters(String word,
			boolean isStartPage) {

		myPrefs = activity.getSharedPreferences("settings",
				activity.MODE_PRIVATE);

		// A new local list on every call; the field of the same name is not touched.
		ArrayList<URLParameter> parameters = new ArrayList<URLParameter>();

		if (!isStartPage) {
			URLParameter parameterWord = new URLParameter();
			parameterWord.setParameter("word");
			parameterWord.setValue(word);
			parameters.add(parameterWord);
		}

		URLParameter parameterTranslation = new URLParameter();
		parameterTranslation.setParameter("rpl");
		parameterTranslation.setValue(""
				+ myPrefs.getInt("number_of_translation", 5));
		parameters.add(parameterTranslation);

		URLParameter parameterLanguage = new URLParameter();
		parameterLanguage.setParameter("l");
		parameterLanguage.setValue(""
				+ Tools.ConvertLanguageSettings(myPrefs));
		parameters.add(parameterLanguage);

		URLParameter parameteraV = new URLParameter();
		parameteraV.setParameter("aV");
		parameteraV.setValue(Tools.getAppVersion(activity));
		parameters.add(parameteraV);

		URLParameter parameterdN = new URLParameter();
		parameterdN.setParameter("dN");
		parameterdN.setValue("Android");
		parameters.add(parameterdN);

		URLParameter parameterdV = new URLParameter();
		parameterdV.setParameter("dV");
		parameterdV.setValue(Tools.getDeviceModel());
		parameters.add(parameterdV);

		URLParameter parametersV = new URLParameter();
		parametersV.setParameter("sV");
		parametersV.setValue(Tools.getAndroidVersion());
		parameters.add(parametersV);

		URLParameter parametercN = new URLParameter();
		parametercN.setParameter("cN");
		parametercN.setValue(Tools.getNetworkName(activity, myPrefs));
		parameters.add(parametercN);

		URLParameter parametermCC = new URLParameter();
		parametermCC.setParameter("mCC");
		parametermCC.setValue(Tools.getMCC(activity, myPrefs));
		parameters.add(parametermCC);

		URLParameter parametermNC = new URLParameter();
		parametermNC.setParameter("mNC");
		parametermNC.setValue(Tools.getMNC(activity, myPrefs));
		parameters.add(parametermNC);

		URLParameter parameterlCS = new URLParameter();
		parameterlCS.setParameter("lCS");
		parameterlCS.setValue(Tools.getDeviceLanguageCode().toLowerCase()
				.toString());
		parameters.add(parameterlCS);

		URLParameter parameterlCC = new URLParameter();
		parameterlCC.setParameter("lCC");
		parameterlCC.setValue(Tools.getDeviceCountryCode());
		parameters.add(parameterlCC);

		URLParameter parameterlCN = new URLParameter();
		parameterlCN.setParameter("lCN");
		parameterlCN.setValue(Tools.getDeviceCountry());
		parameters.add(parameterlCN);

		URLParameter parameterlC = new URLParameter();
		parameterlC.setParameter("lC");
		parameterlC.setValue(Tools.getDeviceLanguageLongCode());
		parameters.add(parameterlC);

		// Reuses the value that onCreateView already requested from Tools.getUDID.
		URLParameter parametermA = new URLParameter();
		parametermA.setParameter("mA");
		parametermA.setValue(Tools.getUDID(activity));
		parameters.add(parametermA);

		URLParameter parametermT = new URLParameter();
		parametermT.setParameter("mT");
		parametermT.setValue("1");
		parameters.add(parametermT);
		
		URLParameter parameterFontSize = new URLParameter();
		parameterFontSize.setParameter("fs");
		parameterFontSize.setValue(""
				+ myPrefs.getInt("font_size", 1));
		parameters.add(parameterFontSize);


		return parameters;
	}

	/**
	 * Creates a player for each slot that has a path and hides the buttons of slots that have
	 * none. Players are not prepared here: the first tap calls prepareAsync and shows the progress
	 * bar, onPrepared then plays, and later taps replay at once. Playback disables every play
	 * button through pronunStatus so only one clip plays at a time, and completion re-enables
	 * them.
	 */
	private void setupSound() {
		if (pronunFileTR != null) {
			pronTR = new MediaPlayer();
			pronunTR.setVisibility(View.VISIBLE);
			pronunTR.setEnabled(true);
			try {
				// The page supplies only a path; it is appended to a fixed server root.
				String source = "http://www.welrolin.com/" + pronunFileTR;
				pronTR.setDataSource(activity, Uri.parse(source));
				pronTR.setAudioStreamType(AudioManager.STREAM_MUSIC);
				pronTR.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mP) {
						progressTR.setVisibility(View.GONE);
						isPreparedTR = true;
						try {
							// Disables all four play buttons before start, so a tap on another
							// slot cannot overlap this clip.
							pronunStatus(false);
							pronTR.start();
							speakerTR.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							pronunTR.setVisibility(View.VISIBLE);
							speakerTR.setVisibility(View.GONE);
							pronunStatus(true);
						}
					}
				});
			} catch (IllegalArgumentException iae) {
				iae.printStackTrace();
				pronunStatus(true);
			} catch (SecurityException se) {
				se.printStackTrace();
				pronunStatus(true);
			} catch (IllegalStateException ise) {
				ise.printStackTrace();
				pronunStatus(true);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				pronunStatus(true);
			}
			pronunTR.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// First tap: show progress, hide the play button and prepare in the
						// background; onPrepared continues from there.
						if (!isPreparedTR) {
							try {
								pronunStatus(false);
								progressTR.setVisibility(View.VISIBLE);
								pronunTR.setVisibility(View.GONE);
								pronTR.prepareAsync();
							} catch (Exception e) {
								pronunStatus(true);
								pronunTR.setVisibility(View.VISIBLE);
								progressTR.setVisibility(View.GONE);
							}
						} else {
							// Later taps: a prepared or completed player restarts from the
							// beginning on start.
							try {
								pronunStatus(false);
								pronunTR.setVisibility(View.GONE);
								speakerTR.setVisibility(View.VISIBLE);
								pronTR.start();
							} catch (Exception e) {
								pronunTR.setVisibility(View.VISIBLE);
								speakerTR.setVisibility(View.GONE);
								pronunStatus(true);
							}
						}
					} catch (Exception e) {

					}
				}
			});
			// Restores the play button and re-enables every slot once the clip ends.
			pronTR.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					pronunTR.setVisibility(View.VISIBLE);
					speakerTR.setVisibility(View.GONE);
					pronunStatus(true);
				}
			});
		} else {
			pronunTR.setVisibility(View.GONE);
			speakerTR.setVisibility(View.GONE);
		}
		// Same setup, tap and completion handling as the TR slot, for the path classified as UK
		// English.
		if (pronunFileEN != null) {
			pronEN = new MediaPlayer();
			pronunEN.setVisibility(View.VISIBLE);
			pronunEN.setEnabled(true);
			try {
				String source = "http://www.welrolin.com/" + pronunFileEN;
				pronEN.setDataSource(activity, Uri.parse(source));
				pronEN.setAudioStreamType(AudioManager.STREAM_MUSIC);
				pronEN.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mP) {
						progressEN.setVisibility(View.GONE);
						isPreparedEN = true;
						try {
							pronunStatus(false);
							pronEN.start();
							speakerEN.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							pronunEN.setVisibility(View.VISIBLE);
							speakerEN.setVisibility(View.GONE);
							pronunStatus(true);
						}
					}
				});
			} catch (IllegalArgumentException iae) {
				iae.printStackTrace();
				pronunStatus(true);
			} catch (SecurityException se) {
				se.printStackTrace();
				pronunStatus(true);
			} catch (IllegalStateException ise) {
				ise.printStackTrace();
				pronunStatus(true);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				pronunStatus(true);
			}
			pronunEN.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if (!isPreparedEN) {
							try {
								pronunStatus(false);
								progressEN.setVisibility(View.VISIBLE);
								pronunEN.setVisibility(View.GONE);
								pronEN.prepareAsync();
							} catch (Exception e) {
								pronunStatus(true);
								pronunEN.setVisibility(View.VISIBLE);
								progressEN.setVisibility(View.GONE);
							}
						} else {
							try {
								pronunStatus(false);
								pronunEN.setVisibility(View.GONE);
								speakerEN.setVisibility(View.VISIBLE);
								pronEN.start();
							} catch (Exception e) {
								pronunEN.setVisibility(View.VISIBLE);
								speakerEN.setVisibility(View.GONE);
								pronunStatus(true);
							}
						}
					} catch (Exception e) {

					}
				}
			});
			pronEN.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					pronunEN.setVisibility(View.VISIBLE);
					speakerEN.setVisibility(View.GONE);
					pronunStatus(true);
				}
			});
		} else {
			pronunEN.setVisibility(View.GONE);
			speakerEN.setVisibility(View.GONE);
		}
		// Same handling for the path classified as US English.
		if (pronunFileUS != null) {
			pronUS = new MediaPlayer();
			pronunUS.setVisibility(View.VISIBLE);
			pronunUS.setEnabled(true);
			try {
				String source = "http://www.welrolin.com/" + pronunFileUS;
				pronUS.setDataSource(activity, Uri.parse(source));
				pronUS.setAudioStreamType(AudioManager.STREAM_MUSIC);
				pronUS.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mP) {
						progressUS.setVisibility(View.GONE);
						isPreparedUS = true;
						try {
							pronunStatus(false);
							pronUS.start();
							speakerUS.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							pronunUS.setVisibility(View.VISIBLE);
							speakerUS.setVisibility(View.GONE);
							pronunStatus(true);
						}
					}
				});
			} catch (IllegalArgumentException iae) {
				iae.printStackTrace();
				pronunStatus(true);
			} catch (SecurityException se) {
				se.printStackTrace();
				pronunStatus(true);
			} catch (IllegalStateException ise) {
				ise.printStackTrace();
				pronunStatus(true);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				pronunStatus(true);
			}
			pronunUS.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if (!isPreparedUS) {
							try {
								pronunStatus(false);
								progressUS.setVisibility(View.VISIBLE);
								pronunUS.setVisibility(View.GONE);
								pronUS.prepareAsync();
							} catch (Exception e) {
								pronunStatus(true);
								pronunUS.setVisibility(View.VISIBLE);
								progressUS.setVisibility(View.GONE);
							}
						} else {
							try {
								pronunStatus(false);
								pronunUS.setVisibility(View.GONE);
								speakerUS.setVisibility(View.VISIBLE);
								pronUS.start();
							} catch (Exception e) {
								pronunUS.setVisibility(View.VISIBLE);
								speakerUS.setVisibility(View.GONE);
								pronunStatus(true);
							}
						}
					} catch (Exception e) {

					}

				}
			});
			pronUS.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					pronunUS.setVisibility(View.VISIBLE);
					speakerUS.setVisibility(View.GONE);
					pronunStatus(true);
				}
			});
		} else {
			pronunUS.setVisibility(View.GONE);
			speakerUS.setVisibility(View.GONE);
		}
		// Same handling for the path classified as Australian English.
		if (pronunFileAU != null) {
			pronAU = new MediaPlayer();
			pronunAU.setVisibility(View.VISIBLE);
			pronunAU.setEnabled(true);
			try {
				String source = "http://www.welrolin.com/" + pronunFileAU;
				pronAU.setDataSource(activity, Uri.parse(source));
				pronAU.setAudioStreamType(AudioManager.STREAM_MUSIC);
				pronAU.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mP) {
						progressAU.setVisibility(View.GONE);
						isPreparedAU = true;
						try {
							pronunStatus(false);
							pronAU.start();
							speakerAU.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							pronunAU.setVisibility(View.VISIBLE);
							speakerAU.setVisibility(View.GONE);
							pronunStatus(true);
						}
					}
				});
			} catch (IllegalArgumentException iae) {
				iae.printStackTrace();
				pronunStatus(true);
			} catch (SecurityException se) {
				se.printStackTrace();
				pronunStatus(true);
			} catch (IllegalStateException ise) {
				ise.printStackTrace();
				pronunStatus(true);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				pronunStatus(true);
			}
			pronunAU.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if (!isPreparedAU) {
							try {
								pronunStatus(false);
								progressAU.setVisibility(View.VISIBLE);
								pronunAU.setVisibility(View.GONE);
								pronAU.prepareAsync();
							} catch (Exception e) {
								pronunStatus(true);
								pronunAU.setVisibility(View.VISIBLE);
								progressAU.setVisibility(View.GONE);
							}
						} else {
							try {
								pronunStatus(false);
								pronunAU.setVisibility(View.GONE);
								speakerAU.setVisibility(View.VISIBLE);
								pronAU.start();
							} catch (Exception e) {
								pronunAU.setVisibility(View.VISIBLE);
								speakerAU.setVisibility(View.GONE);
								pronunStatus(true);
							}
						}
					} catch (Exception e) {

					}
				}
			});
			pronAU.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					pronunAU.setVisibility(View.VISIBLE);
					speakerAU.setVisibility(View.GONE);
					pronunStatus(true);
				}
			});
		} else {
			pronunAU.setVisibility(View.GONE);
			speakerAU.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates, then opens, the word list database. Failures in either step are swallowed; the
	 * query methods catch and log their own exceptions, so a failed open shows up as missing
	 * suggestions.
	 */
	private void prepareDBWordList() {
		wordListDB = new DBWordList(activity);

		try {
			wordListDB.createDataBase();
		} catch (IOException ioe) {

		}

		try {
			wordListDB.openDataBase();
		} catch (SQLException sqle) {

		}
	}

	/**
	 * Called from onDestroy; close errors are ignored so the other databases still get closed.
	 */
	private void closeDBWordList() {

		try {
			wordListDB.close();
		} catch (Exception e) {

		}

	}

	private void closeDBHistory() {

		try {
			historyDB.close();
		} catch (Exception e) {

		}

	}

	private void closeDBCache() {

		try {
			cacheDB.close();
		} catch (Exception e) {

		}

	}

	/**
	 * Hides the keyboard only when the focused view is an EditText; with no focus there is nothing
	 * to hide.
	 */
	private void hideSoftKeyboard() {
		if (activity.getCurrentFocus() != null) {
			if (activity.getCurrentFocus() instanceof EditText) {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(activity.getCurrentFocus()
						.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Fills the autocomplete list with up to 10 words that start with the prefix, ignoring case:
	 * "ca" becomes the pattern "ca%". The loop reads the first row, then the rest, then breaks, so
	 * each row is read once. With no matches, the previously attached adapter stays in place.
	 */
	private void getWordListOnDB(String prefix) {

		String TableName = "wordlist";
		wordData = new ArrayList<String>();
		try {
			Cursor c = wordListDB.DB.query(TableName, new String[] { "word" },
					"word like ? COLLATE NOCASE", new String[] { prefix + "%" },
					"", "", "", "10");
			int wordColumn = c.getColumnIndex("word");
			if (c.getCount() > 0) {
				for (c.moveToFirst(); c != null; c.moveToFirst()) {
					String firstName = c.getString(wordColumn);
					wordData.add(firstName);
					while (c.moveToNext()) {
						String Name = c.getString(wordColumn);
						wordData.add(Name);
					}
					break;
				}
				// A new adapter replaces whichever list was attached, including the recent-search
				// one.
				autoCompleteAdapter = new ArrayAdapter<String>(activity,
						android.R.layout.simple_spinner_item, wordData);
				autoCompleteAdapter.notifyDataSetChanged();
				searchEditText.setAdapter(autoCompleteAdapter);
			}
			c.close();
		} catch (Exception e) {
			Log.e("Error", "Error", e);
		}

	}

	/**
	 * Loads the cached HTML for a base64 URL key into cacheData. cacheData is cleared first, so a
	 * miss, a stale entry or any error leaves it empty. For example, an entry written 100 days ago
	 * is older than the cutoff and is ignored.
	 */
	private void getCacheDB(String param) {

		String TableName = "cache";
		cacheData = "";
		try {
			Cursor c = cacheDB.DB.query(TableName, new String[] { "param",
					"content", "create_date" }, "param='" + param + "'",
					new String[0], "", "", "", "");
			int contentColumn = c.getColumnIndex("content");
			int createDateColumn = c.getColumnIndex("create_date");
			if (c.getCount() != 0 && c != null) {
				// cached pages older than 90 days are ignored
				Calendar ca = Calendar.getInstance();
				ca.add(Calendar.DAY_OF_YEAR, -90);
				long minDate = ca.getTimeInMillis();
				c.moveToFirst();
				String html = c.getString(contentColumn);
				long createDate = c.getLong(createDateColumn);
				if (minDate < createDate) {
					// Entries are stored base64-encoded by processHTML and decoded only when they
					// are fresh enough to use.
					html = Tools.decodeBase64(html);
					cacheData = html;
				}
			}
			c.close();
		} catch (Exception e) {
			Log.e("Error", "Error", e);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Same create-then-open sequence as the word list, for the database that holds the recent and
	 * saved word tables.
	 */
	private void prepareDBHistory() {

		historyDB = new DBHistory(activity);

		try {
			historyDB.createDataBase();
		} catch (IOException ioe) {

		}

		try {
			historyDB.openDataBase();
		} catch (SQLException sqle) {

		}

	}

	/**
	 * Same create-then-open sequence for the page cache database.
	 */
	private void prepareDBCache() {

		cacheDB = new DBCache(activity);

		try {
			cacheDB.createDataBase();
		} catch (IOException ioe) {

		}

		try {
			cacheDB.openDataBase();
		} catch (SQLException sqle) {

		}

	}

	/**
	 * Shows delete when a saved word matches ignoring case, and add otherwise. A null or empty
	 * word leaves both buttons as they were. A query error falls back to showing add.
	 */
	private void checkIsFavorite(DBHistory dbHistory, String word) {
		if (word != null) {
			if (word.length() > 0) {
				try {
					Cursor c = dbHistory.DB.query("words_saved",
							new String[] { "word" }, "word=? COLLATE NOCASE",
							new String[] { word }, "", "", "");
					for (c.moveToFirst(); c != null; c.moveToFirst()) {
						break;
					}
					if (c.getCount() != 0) {
						addFavorite.setVisibility(View.GONE);
						deleteFavorite.setVisibility(View.VISIBLE);
					} else {
						addFavorite.setVisibility(View.VISIBLE);
						deleteFavorite.setVisibility(View.GONE);
					}
					c.close();
				} catch (Exception e) {
					Log.e("Error", "Error", e);
					addFavorite.setVisibility(View.VISIBLE);
					deleteFavorite.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Saves the word only when no case-insensitive match exists, so "Cat" is not added when "cat"
	 * is saved. If the lookup itself throws, it inserts anyway and still swaps the buttons on
	 * success.
	 */
	private void addFavorite(DBHistory dbHistory, String word) {
		String sql = "INSERT INTO words_saved ('word') VALUES (?)";
		try {
			Cursor c = dbHistory.DB.query("words_saved",
					new String[] { "word" }, "word=? COLLATE NOCASE",
					new String[] { word }, "", "", "");
			for (c.moveToFirst(); c != null; c.moveToFirst()) {
				break;
			}
			if (c.getCount() == 0) {
				dbHistory.DB.execSQL(sql, new Object[] { word });
				addFavorite.setVisibility(View.GONE);
				deleteFavorite.setVisibility(View.VISIBLE);
			}
			c.close();
		} catch (Exception e) {
			Log.e("Error", "Error", e);
			try {
				dbHistory.DB.execSQL(sql, new Object[] { word });
				addFavorite.setVisibility(View.GONE);
				deleteFavorite.setVisibility(View.VISIBLE);
			} catch (Exception e2) {
				Log.e("Error", "Error", e);
			}
		}
	}

	/**
	 * Deletes only when a case-insensitive match exists, and only then swaps the buttons back to
	 * add.
	 */
	private void deleteFavorite(String word) {
		try {
			String sql = "DELETE FROM words_saved WHERE word=?";
			Cursor c = historyDB.DB.query("words_saved",
					new String[] { "word" }, "word=? COLLATE NOCASE",
					new String[] { word }, "", "", "");
			for (c.moveToFirst(); c != null; c.moveToFirst()) {
				break;
			}
			if (c.getCount() > 0) {
				historyDB.DB.execSQL(sql, new Object[] { word });
				addFavorite.setVisibility(View.VISIBLE);
				deleteFavorite.setVisibility(View.GONE);
			}
			c.close();
		} catch (Exception e) {
			Log.e("Error", "Error", e);
		}
	}

	/**
	 * Records a searched word once. The case-insensitive check matters because
	 * shouldOverrideUrlLoading and onPageFinished both call this for the same word. As with
	 * favorites, a failed lookup falls back to a plain insert.
	 */
	private void addHistory(String word) {
		if (word != null) {
			if (word.length() > 0) {
				String sql = "INSERT INTO words_recent ('word') VALUES (?)";
				try {
					Cursor c = historyDB.DB.query("words_recent",
							new String[] { "word" }, "word=? COLLATE NOCASE",
							new String[] { word }, "", "", "");
					for (c.moveToFirst(); c != null; c.moveToFirst()) {
						break;
					}
					if (c.getCount() == 0) {
						historyDB.DB.execSQL(sql, new Object[] { word });
					}
					c.close();
				} catch (Exception e) {
					Log.e("Error", "Error", e);
					try {
						historyDB.DB.execSQL(sql, new Object[] { word });
					} catch (Exception e2) {

					}
				}
			}
		}
	}

	/**
	 * Inserts a cache row when none exists for the key. An existing row is overwritten only when
	 * it is older than minDate (90 days before now), so a 10-day-old page is kept and a 95-day-old
	 * page is replaced. All values are built directly into the SQL text.
	 */
	private void addCache(String param, String content, long create_date,
			long minDate) {
		String sql = "INSERT INTO cache " + "('param','content','create_date')"
				+ " VALUES " + "('" + param + "','" + content + "',"
				+ create_date + ")";

		String TableName = "cache";
		try {
			Cursor c = cacheDB.DB.query("cache", new String[] { "param",
					"create_date" }, "param='" + param + "'", new String[0],
					"", "", "");
			if (c.getCount() == 0) {
				cacheDB.DB.execSQL(sql);
			} else {
				int createDateColumn = c.getColumnIndex("create_date");
				for (c.moveToFirst(); c != null; c.moveToFirst()) {
					break;
				}
				long createDate = c.getLong(createDateColumn);
				if (minDate > createDate) {
					ContentValues updateContent = new ContentValues();
					updateContent.put("content", content);
					updateContent.put("create_date", create_date);
					cacheDB.DB.update(TableName, updateContent, "param='"
							+ param + "'", new String[0]);
				}
			}
			c.close();
		} catch (Exception e) {
			Log.e("Error", "Error", e);
		}
	}

	/**
	 * Resets the prepared flags, then stops and releases each player and drops the reference. stop
	 * errors are ignored separately so that release still runs. Called before new paths are
	 * applied and from onDestroy.
	 */
	private void removeSoundFiles() {
		isPreparedTR = false;
		isPreparedUS = false;
		isPreparedEN = false;
		isPreparedAU = false;
		if (pronTR != null) {
			try {
				try {
					pronTR.stop();
				} catch (Exception e) {

				}
				pronTR.release();
			} catch (Exception e) {

			}
			pronTR = null;
		}
		if (pronEN != null) {
			try {
				try {
					pronEN.stop();
				} catch (Exception e) {

				}
				pronEN.release();
			} catch (Exception e) {

			}
			pronEN = null;
		}
		if (pronUS != null) {
			try {
				try {
					pronUS.stop();
				} catch (Exception e) {

				}
				pronUS.release();
			} catch (Exception e) {

			}
			pronUS = null;
		}
		if (pronAU != null) {
			try {
				try {
					pronAU.stop();
				} catch (Exception e) {

				}
				pronAU.release();
			} catch (Exception e) {

			}
			pronAU = null;
		}
	}

	/**
	 * Resets all slots and assigns each path by its sub-path: UK, US or AU English, and anything
	 * else to the TR slot. A later path for the same slot overwrites an earlier one. For
	 * "pronunciation/en/us/a.mp3" and "pronunciation/en/uk/a.mp3-->", the trailing "-->" is
	 * stripped, and the paths go to the US and EN slots.
	 */
	public void setSoundFiles(String... source) {

		pronunFileTR = null;
		pronunFileEN = null;
		pronunFileUS = null;
		pronunFileAU = null;

		// Old players must be released before setupSound creates new ones for the new paths.
		removeSoundFiles();

		pronunTRInsideLayout.setVisibility(View.GONE);
		pronunENInsideLayout.setVisibility(View.GONE);
		pronunUSInsideLayout.setVisibility(View.GONE);
		pronunAUInsideLayout.setVisibility(View.GONE);

		pronunEN.setVisibility(View.GONE);
		pronunUS.setVisibility(View.GONE);
		pronunAU.setVisibility(View.GONE);
		pronunTR.setVisibility(View.GONE);

		progressTR.setVisibility(View.GONE);
		progressUS.setVisibility(View.GONE);
		progressEN.setVisibility(View.GONE);
		progressAU.setVisibility(View.GONE);

		if (source.length > 0) {
			for (int i = 0; i < source.length; i++) {
				String temp = source[i].replace("-->", "");
				if (temp.contains("pronunciation/en/uk/")) {
					pronunFileEN = temp;
					pronunENInsideLayout.setVisibility(View.VISIBLE);
					pronunEN.setVisibility(View.VISIBLE);
				} else if (temp.contains("pronunciation/en/us/")) {
					pronunFileUS = temp;
					pronunUSInsideLayout.setVisibility(View.VISIBLE);
					pronunUS.setVisibility(View.VISIBLE);
				} else if (temp.contains("pronunciation/en/au/")) {
					pronunFileAU = temp;
					pronunAUInsideLayout.setVisibility(View.VISIBLE);
					pronunAU.setVisibility(View.VISIBLE);
				} else {
					pronunFileTR = temp;
					pronunTRInsideLayout.setVisibility(View.VISIBLE);
					pronunTR.setVisibility(View.VISIBLE);
				}
				Log.e("diller", temp);
			}
		}
	}

	/**
	 * Hides every play button and inner layout; setSoundFiles shows them again for the next page
	 * that carries audio.
	 */
	private void hideLanguage() {

		pronunEN.setVisibility(View.GONE);
		pronunUS.setVisibility(View.GONE);
		pronunAU.setVisibility(View.GONE);
		pronunTR.setVisibility(View.GONE);

		pronunTRInsideLayout.setVisibility(View.GONE);
		pronunENInsideLayout.setVisibility(View.GONE);
		pronunUSInsideLayout.setVisibility(View.GONE);
		pronunAUInsideLayout.setVisibility(View.GONE);

	}

	/**
	 * Sets the enabled state of all four play buttons together; it is used to keep playback to one
	 * clip at a time.
	 */
	private void pronunStatus(boolean isEnabled) {
		pronunTR.setEnabled(isEnabled);
		pronunEN.setEnabled(isEnabled);
		pronunUS.setEnabled(isEnabled);
		pronunAU.setEnabled(isEnabled);
	}

	/**
	 * Loads every recent-search row into the dropdown in reverse order of reading. The swap loop
	 * runs size/2 times, so [a,b,c,d,e] swaps positions 0 and 4, then 1 and 3, and leaves c in the
	 * middle.
	 */
	private void getHistory() {

		String TableName = "words_recent";
		historyData = new ArrayList<String>();
		try {
			Cursor c = historyDB.DB.query(TableName,
					new String[] { "word" }, "", new String[0], "", "", "");
			int wordColumn = c.getColumnIndex("word");
			c.moveToFirst();
			int size = c.getCount();
			if (size > 0) {
				for (c.moveToFirst(); c != null; c.moveToFirst()) {
					String firstName = c.getString(wordColumn);
					historyData.add(firstName);
					while (c.moveToNext()) {
						String Name = c.getString(wordColumn);
						historyData.add(Name);
					}
					break;
				}
				// newest searches first
				for (int i = 0; i < historyData.size() / 2; i++) {
					String temp = historyData.get(i);
					historyData.set(i,
							historyData.get(historyData.size() - 1 - i));
					historyData.set(historyData.size() - 1 - i, temp);
				}
				recentSearchAdapter = new ArrayAdapter<String>(activity,
						android.R.layout.simple_spinner_item, historyData);
				recentSearchAdapter.notifyDataSetChanged();
				searchEditText.setAdapter(recentSearchAdapter);
			}
			c.close();
		} catch (Exception e) {
			Log.e("Error", "Error", e);
		}
	}

	/**
	 * Called from the page's JavaScript with the full document HTML; stores it in the cache keyed
	 * by the base64 of currentURL, with now as the creation date and 90 days earlier as the
	 * replacement cutoff.
	 */
	class htmlJavaScriptInterface {

		@JavascriptInterface
		public void processHTML(String content) {
			Log.e("link1", content);
			String source = Tools.encodeBase64(content);
			String sourceURL = Tools.encodeBase64(currentURL);
			Calendar c = Calendar.getInstance();
			long createDate = c.getTimeInMillis();
			c.add(Calendar.DATE, -90);
			long minDate = c.getTimeInMillis();
			addCache(sourceURL, source, createDate, minDate);
		}
	}

	/**
	 * Written in onPageFinished just before the processHTML call, which reads it as the cache key.
	 */
	String currentURL;

	/**
	 * WebView calls bridge methods on its own background thread, so this only parses the markup
	 * and hands the paths to soundHandler for the main thread.
	 */
	class soundJavaScriptInterface {

		@JavascriptInterface
		public void showHTML(String html) {
			// The pronun element holds an HTML comment listing paths separated by colons; "<!--"
			// is removed here and each trailing "-->" is removed in setSoundFiles.
			String[] sounds = html.replace("<!--", "").split(":");
			Message msg = soundHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putStringArray("soundFiles", sounds);
			msg.setData(bundle);
			soundHandler.sendMessage(msg);
		}
	}

	/**
	 * True only when an active network is present and connected; any exception while checking
	 * counts as offline.
	 */
	private boolean isNetworkAvailable() {
		boolean isNetworkAvailable;
		try {
			ConnectivityManager connectionManager = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectionManager.getActiveNetworkInfo() != null
					&& connectionManager.getActiveNetworkInfo().isConnected()) {
				isNetworkAvailable = true;
			} else {
				isNetworkAvailable = false;
			}
		} catch (Exception e) {
			isNetworkAvailable = false;
		}
		return isNetworkAvailable;
	}

	/**
	 * Both settings default to true when never set.
	 */
	public boolean isRecentSearchEnabled() {
		myPrefs = activity.getSharedPreferences("settings",
				activity.MODE_PRIVATE);
		return myPrefs.getBoolean("recent_searches", true);
	}

	public boolean isAutoCompleteEnabled() {
		myPrefs = activity.getSharedPreferences("settings",
				activity.MODE_PRIVATE);
		return myPrefs.getBoolean("auto_complete", true);
	}

	/**
	 * Empties the recent-search list and attaches a new empty adapter so no stale entries can drop
	 * down.
	 */
	private void clearRecentSearchData() {
		try {
			if (historyData != null) {
				historyData.clear();
			} else {
				historyData = new ArrayList<String>();
			}
			recentSearchAdapter = new ArrayAdapter<String>(activity,
					android.R.layout.simple_spinner_item, historyData);
			recentSearchAdapter.notifyDataSetChanged();
			searchEditText.setAdapter(recentSearchAdapter);
		} catch (Exception e) {

		}
	}

	/**
	 * Empties the word suggestion list in the same way.
	 */
	private void clearAutoCompleteData() {
		try {
			if (wordData != null) {
				wordData.clear();
			} else {
				wordData = new ArrayList<String>();
			}
			autoCompleteAdapter = new ArrayAdapter<String>(activity,
					android.R.layout.simple_spinner_item, wordData);
			autoCompleteAdapter.notifyDataSetChanged();
			searchEditText.setAdapter(autoCompleteAdapter);
		} catch (Exception e) {

		}
	}

	/**
	 * Releases the media players and closes all three databases before the framework's own
	 * teardown.
	 */
	@Override
	public void onDestroy() {
		removeSoundFiles();
		closeDBWordList();
		closeDBCache();
		closeDBHistory();
		super.onDestroy();
	}
}
