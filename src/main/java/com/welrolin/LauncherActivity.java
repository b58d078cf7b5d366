/*
 * Drives the app's launcher screen. It shows a splash layout, fades in its image, and when that
 * animation ends a Handler swaps in the launcher layout, starts an ad request and builds a
 * five-page tabbed ViewPager. Ads arrive through two asynchronous tasks: the loader's result comes
 * back through taskFinished, which starts a display task whose result comes back through
 * AdDisplayTaskFinished and is placed in the ad container. The MadsAdManager and the request start
 * time are kept in fields because the display step reuses them after the load step. Touch
 * dispatch, back handling and the cache directory are also overridden here.
 */
package com.welrolin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.mads.sdk.AdRequest;
import com.mads.sdk.AdResponse;
import com.mads.sdk.MadsAdManager;
import com.welrolin.service.AdDisplayFinishedListener;
import com.welrolin.service.AdDisplayTask;
import com.welrolin.service.AdLoaderFinishedListener;
import com.welrolin.service.AdLoaderTask;
import com.welrolin.utils.CustomViewPager;
import com.welrolin.utils.Tools;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class LauncherActivity extends BaseActivity
implements AdLoaderFinishedListener<AdResponse>, AdDisplayFinishedListener<TableLayout> {

	/**
	 * Both constants are copied into every AdRequest built by requestAd.
	 */
	private static final String PUBLISHER_ID = "YOUR_PUBLISHER_ID";
	private static final String SECRET = "YOUR_SECRET";

	private TabFragmentAdapter mPagerAdapter;
	private CustomViewPager mViewPager;

	private TabPageIndicator mIndicator;

	Context context;

	LauncherActivity mainActivity;

	/**
	 * Set at the end of onCreate; the splash animation's end listener posts to it to switch
	 * layouts.
	 */
	private Handler altHandler;

	/**
	 * When non-null, getCacheDir returns this instead of the platform cache directory.
	 */
	protected File extStorageAppCachePath;
	protected File extStorageAppBasePath;

	ImageView img;
	RelativeLayout fakeSplash;
	Animation ani;
	SharedPreferences myPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// prepare the splash layout
		setContentView(R.layout.splash);
		
		// Kept so the Handler can pass the activity to initialiseViewPager.
		this.context = this;

		// SharedPreferences settings
		myPrefs = this.getSharedPreferences("settings", MODE_PRIVATE);

		Tools.storeLanguageDefaults(myPrefs);

		fakeSplash = (RelativeLayout) findViewById(R.id.rl_splash);
		ani = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.fadeinmain);
		ani.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// If the animation ends before the Handler is assigned, the message is skipped and
				// the launcher layout never replaces the splash.
				if (altHandler != null)
					altHandler.sendEmptyMessage(0);
			}
		});
		img = (ImageView) fakeSplash.findViewById(R.id.iv_splash);

		// The worker thread only posts back to the UI thread, so the animation always starts on
		// the UI thread.
		Thread splashThread = new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						img.startAnimation(ani);
					}
				});
			}
		});
		splashThread.start();

		mainActivity = this;
		// switches from the splash to the main layout once the splash animation ends
		altHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// Order matters here: the launcher layout must be set before the ad request and
				// pager setup, because both later look up views in it, such as R.id.pager,
				// R.id.indicator and R.id.adLayout.
				LauncherActivity.this.setContentView(R.layout.launcher);
				requestAd();
				initialiseViewPager(context);

				// Looked up again because setContentView replaced the splash layout, so the old
				// reference belongs to a view no longer shown.
				fakeSplash = (RelativeLayout) findViewById(R.id.rl_splash);
				Animation ani = AnimationUtils.loadAnimation(getBaseContext(),
						R.anim.no_action);
				fakeSplash.startAnimation(ani);
				ani.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Hides the launcher's splash overlay once its animation ends, revealing
						// the pager underneath.
						fakeSplash.setVisibility(View.GONE);
					}
				});
			}
		};
	}

	@Override
	public void taskFinished(AdResponse result) {
		// Second step of the ad chain: a loaded response is handed straight to the display task.
		displayAd(result);
	}

	private MadsAdManager mam;

	private AdLoaderTask ALT;

	private AdDisplayTask ADT;
	long beforeRequestTimer;

	public void requestAd() {

		// A new manager is created on each request and stored, because displayAd passes this same
		// instance to the display task.
		mam = new MadsAdManager();

		AdRequest adRequest = new AdRequest();

		adRequest.setPublisherId(PUBLISHER_ID);
		adRequest.setSecret(SECRET);
		adRequest.setType("live");
		adRequest.setUseLocation(false);
		adRequest.setUseUdid(true);

		String body = mam.createRequestXML(adRequest, this);

		ALT = new AdLoaderTask(this, LauncherActivity.this);
		// Taken just before the task starts, so displayAd can measure how long the load took.
		beforeRequestTimer = System.currentTimeMillis();
		ALT.execute(new AdLoaderTask.ProcessInfo("RequestAd",
				new Object[] { mam, body, this, null }));
	}

	private void initialiseViewPager(Context context) {

		List<Fragment> fragments = new Vector<Fragment>();
		// The list order fixes the tab order. onBackPressed relies on index 3 being the
		// GameFragment.
		fragments.add(Fragment.instantiate(context,
				DictionaryFragment.class.getName()));
		fragments.add(Fragment.instantiate(context,
				HistoryFragment.class.getName()));
		fragments.add(Fragment.instantiate(context,
				FavoritesFragment.class.getName()));
		fragments.add(Fragment.instantiate(context,
				GameFragment.class.getName()));
		fragments.add(Fragment.instantiate(context,
				SettingsFragment.class.getName()));

		// put the title to into the corresponding list items
		Bundle b = new Bundle();
		b.putString("title", this.getString(R.string.dictionary));
		fragments.get(0).setArguments(b);
		Bundle b1 = new Bundle();
		b1.putString("title", this.getString(R.string.history));
		fragments.get(1).setArguments(b1);
		Bundle b2 = new Bundle();
		b2.putString("title", this.getString(R.string.favorites));
		fragments.get(2).setArguments(b2);
		Bundle b3 = new Bundle();
		b3.putString("title", this.getString(R.string.game));
		fragments.get(3).setArguments(b3);
		Bundle b4 = new Bundle();
		b4.putString("title", this.getString(R.string.settings));
		fragments.get(4).setArguments(b4);

		this.mPagerAdapter = new TabFragmentAdapter(
				super.getSupportFragmentManager(), fragments);

		// Note: Here I used parent's activity method for find view.
		// It means this activity contain ViewPager
		this.mViewPager = (CustomViewPager) super.findViewById(R.id.pager);

		this.mViewPager.setAdapter(this.mPagerAdapter);

		// A limit of 5 with five pages keeps every page alive instead of recreating pages as tabs
		// change.
		this.mViewPager.setOffscreenPageLimit(5);

		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewPager);
		// Selecting a page updates it: each page requests an ad, the Dictionary page looks up a
		// word handed over by History or Favorites.
		mIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The adapter's own fragment instance is looked up by position, so update runs on
				// the page being shown.
				Fragment page = mPagerAdapter.getItem(position);
				if (page instanceof DictionaryFragment)
					((DictionaryFragment) page).update();
				else if (page instanceof HistoryFragment)
					((HistoryFragment) page).update();
				else if (page instanceof FavoritesFragment)
					((FavoritesFragment) page).update();
				else if (page instanceof GameFragment)
					((GameFragment) page).update();
				else if (page instanceof SettingsFragment)
					((SettingsFragment) page).update();
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// First we give a reference to the view on screen that has the focus
		View v = getCurrentFocus();
		// The event is dispatched normally first; keyboard hiding only adds to the usual handling.
		boolean ret = super.dispatchTouchEvent(event);
		if (v instanceof EditText) {
			// Next we find out where that view is on the screen and it's dimension
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Converts the raw screen point into the parent's coordinates. For example, a view at
			// screen x 100 with left 20, tapped at raw x 150, gives 150 + 20 - 100 = 70, which is
			// compared against left and right.
			float x = event.getRawX() + w.getLeft() - scrcoords[0];
			float y = event.getRawY() + w.getTop() - scrcoords[1];
			// Only a finger lift outside the focused EditText's bounds closes the soft keyboard.
			if (event.getAction() == MotionEvent.ACTION_UP)
				if (x < w.getLeft() || x >= w.getRight() || y < w.getTop()
						|| y > w.getBottom()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
							.getWindowToken(), 0);
				}
		}
		return ret;
	}

	/**
	 * Shows an ad that has been downloaded previously.
	 */
	public void displayAd(AdResponse result) {
		try {
			long afterRequestTimer = System.currentTimeMillis();

			// Milliseconds from the start of requestAd to the arrival of the response, narrowed to
			// int for the display task.
			int timeItTook = (int) (afterRequestTimer - beforeRequestTimer);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			// Screen width in pixels, given to the display task along with the timing.
			double width = dm.widthPixels;

			ADT = new AdDisplayTask(LauncherActivity.this, result,
					LauncherActivity.this);
			ADT.execute(new AdDisplayTask.ProcessInfo("DisplayAd",
					new Object[] { mam, timeItTook, width }));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Context getContext() {
		return this;
	}

	@Override
	public void AdDisplayTaskFinished(TableLayout adLayout) {
		try {
			TableLayout mainLayout = (TableLayout) findViewById(R.id.adLayout);
			// No top or bottom margin
			TableLayout.LayoutParams params = new TableLayout.LayoutParams(
					TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT);
			params.bottomMargin = 0;
			params.topMargin = 0;
			// Clearing first means each new ad replaces the previous one instead of stacking under
			// it.
			mainLayout.removeAllViews();
			mainLayout.addView(adLayout, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// Position 3 is the game tab. The fragment's screenCode picks its own back handling
			// for codes 1 and 2; any other code, or any other tab, gets the default behaviour.
			if (mViewPager != null && mViewPager.getPosition() == 3) {
				GameFragment obj = (GameFragment) ((TabFragmentAdapter) mViewPager
						.getAdapter()).getItem(3);
				if (obj.screenCode == 1)
					obj.onBackPressedCaseOne();
				else if (obj.screenCode == 2)
					obj.onBackPressedCaseTwo();
				else
					super.onBackPressed();
			} else
				super.onBackPressed();
		} catch (Exception e) {
		}
	}

	@Override
	public File getCacheDir() {
		// This applies to every caller of getCacheDir on this activity, including library code.
		if (extStorageAppCachePath != null) {
			return extStorageAppCachePath;
		}
		return super.getCacheDir();
	}

}
