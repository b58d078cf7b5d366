/*
 * Runs a single screen that holds one FrameLayout per page and shows exactly one of them at a time
 * by switching visibility, with a sliding left menu and a custom action bar rebuilt for each page.
 * String page keys ("index", "gecmis", "favoriler", "uye_girisi", "ayarlar", "iletisim") tie
 * everything together: showFragment picks the container and fragment for a key, configureActionBar
 * styles the bar for it, backStack records the keys for back navigation, and onSaveInstanceState
 * and onCreate carry the key across recreation. The "SETTINGS" preferences hold the state shared
 * between these steps: the last selected menu item, sort orders, and flags that stop some pages
 * from being added twice. Fragments and list adapters call back into this activity through the
 * listener interfaces it implements. List scroll positions arrive over EventBus while the activity
 * is started and are handed to newly created list fragments.
 */
package com.welrolin.activities;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import adapters.FavorilerAdapter;
import adapters.GecmisAdapter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.welrolin.R;
import com.welrolin.utils.Tools;

import events.ListStateEvent;

import fonts.FontApplier;

import fragments.FavorilerFragment;
import fragments.GecmisFragment;
import fragments.SozlukFragment;
import fragments.UyeGirisiFragment;

import java.util.Locale;
import java.util.Stack;

import leftmenu.LeftMenuFragment;

import org.greenrobot.eventbus.ThreadMode;


/**
 * Serves as the callback target for the list adapters (word selection, list changes), the member
 * page (navigation, login) and the search page, so those components reach each other only through
 * this activity.
 */
public class MainActivity extends SlidingFragmentActivity
        implements View.OnClickListener, FavorilerAdapter.OnWordSelectedListener,
        GecmisAdapter.OnWordSelectedListener, FavorilerAdapter.OnListChangedListener, GecmisAdapter.OnListChangedListener,
        UyeGirisiFragment.OnNavigateListener, UyeGirisiFragment.OnLoginListener, SozlukFragment.OnSearchListener {
    /**
     * Holds the SozlukFragment created on a fresh start; onClick also reassigns it by looking up
     * whatever fragment sits in the sozluk container.
     */
    private SozlukFragment searchFragment;
    /**
     * The fragment most recently passed to showFragment. The "uye_girisi", "ayarlar" and
     * "iletisim" branches place this instance, and onBackPressed hands it back to showFragment
     * together with the previous page key.
     */
    private Fragment currentFragment;
    /**
     * Page keys in the order they were first shown. showFragment pushes a key only if it is
     * absent, so each key appears at most once and revisiting a page does not move it.
     */
    private Stack<String> backStack;
    private LeftMenuFragment leftMenuFragment;
    /**
     * Fallback for the "historyOrderType" and "favoritesOrderType" preferences. Any stored value
     * other than "az", including this "date", selects the newest-oldest sort icon.
     */
    private String sortOrder;
    /**
     * Set to true by onSearched, saved with the index page, and restored in onCreate;
     * configureActionBar("index") reads it to choose between the logo and the header text.
     */
    private boolean isActionBarLogoShown;
    private ImageView ivToggleHome, ivActionBarWelroLinLogo;
    private TextView tvActionBarHeader, tvLogout;
    /**
     * Text received through a text/plain ACTION_SEND intent; null for other launches. It reaches
     * the new SozlukFragment under "sharedTextToTranslate".
     */
    private String sharedText;

    private FontApplier fontApplier;

    /**
     * Static reference to the most recently created instance, set at the start of onCreate before
     * the screen size is measured with it.
     */
    public static Activity instance;
    /**
     * Measured once in onCreate. configureActionBar compares them to decide whether to show the
     * menu toggle, and they are not measured again after rotation.
     */
    private int screenWidth, screenHeight;
    /**
     * settingsPrefs is the "SETTINGS" file that holds page flags, sort orders and the last menu
     * item; sessionPrefs is "SESSION_PREFS", read here only for "memberId".
     */
    private SharedPreferences settingsPrefs, sessionPrefs;
    /**
     * One editor shared by every method. Changes are written through commit (synchronous) or apply
     * (asynchronous) on this same editor.
     */
    private SharedPreferences.Editor settingsEditor;
    /**
     * One container per page, all found in onCreate. Their visibility is the record of which page
     * is current: onSaveInstanceState checks them in a fixed order to decide what to save.
     */
    private FrameLayout mainContainer, sozlukContainer, gecmisContainer, favorilerContainer, uyeGirisiContainer, ayarlarContainer,
            iletisimContainer;

    /**
     * Latest scroll states of the gecmis and favoriler lists, filled by onListViewScrollState.
     * showFragment passes them as "list_state" to each new fragment it creates for those pages.
     */
    private Parcelable historyListState, favoritesListState;

    /**
     * Runs before onCreate. backStack is created here so onBackPressed has a stack even when no
     * saved state replaces it.
     */
    public MainActivity() {
        sortOrder = "date";
        isActionBarLogoShown = false;
        backStack = new Stack<String>();
    }

    /**
     * Rebuilds the custom action bar for a page key and re-assigns the view fields, so they always
     * refer to the latest custom view. It needs fontApplier, settingsPrefs and sessionPrefs from
     * onCreate. A null page throws NullPointerException at the string switch. An unknown key leaves
     * the header and buttons as the layout defines them.
     */
    @SuppressLint("InflateParams")
    private void configureActionBar(String page) {
        // Every call inflates a fresh custom_actionbar view, so the earlier view and its click
        // listeners are replaced; that is why every field and listener below is assigned again.
        ActionBar actionBar = getActionBar();

        actionBar.setCustomView(R.layout.custom_actionbar);
        View customActionBarView = actionBar.getCustomView();

        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);

        getActionBar().setCustomView(customActionBarView);
        getActionBar().setDisplayShowCustomEnabled(true);

        // The same window flags as in onCreate are applied again on each page change. From API 30
        // on, content is laid out behind the system bars; below that, the fullscreen flag hides
        // the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        ivToggleHome = customActionBarView.findViewById(R.id.ivToggleHome);

        ivToggleHome.setOnClickListener(this);

        // Uses the sizes measured in onCreate rather than the current orientation. For example,
        // 1080 by 1920 gives a visible toggle, and 1920 by 1080 hides it, because the menu is
        // assumed reachable without it.
        if(screenWidth > screenHeight) {
            ivToggleHome.setVisibility(View.GONE);
        } else {
            ivToggleHome.setVisibility(View.VISIBLE);
        }

        // Hidden by default; only the "uye_girisi" case can show it again.
        tvLogout = customActionBarView.findViewById(R.id.tvLogout);
        tvLogout.setOnClickListener(this);
        tvLogout.setVisibility(View.GONE);

        // The expand button is disabled and hidden for every page key, and no case below shows it
        // again.
        ImageView ivActionBarSearch = customActionBarView
                .findViewById(R.id.ivActionBarExpandPlus);
        ivActionBarSearch.setEnabled(false);
        ivActionBarSearch.setVisibility(View.GONE);

        ImageView ivActionBarOrderHistoryFavorites = customActionBarView
                .findViewById(R.id.ivActionBarOrderHistoryFavorites);

        // The logo gets this activity as its click listener on each rebuild; onClick handles it
        // under ivActionBarWelroLinLogo.
        ivActionBarWelroLinLogo = customActionBarView
                .findViewById(R.id.ivActionBarWelroLinLogo);

        ivActionBarWelroLinLogo.setOnClickListener(this);

        tvActionBarHeader = customActionBarView
                .findViewById(R.id.tvActionBarHeader);

        // The font must be applied on every call because the header TextView is new each time.
        fontApplier.applyFont(tvActionBarHeader);

        switch (page) {
            case "index":
                // After a search (onSearched) the logo replaces the header; before any search the
                // header shows the search title and the logo stays invisible but keeps its space.
                if(isActionBarLogoShown) {
                    tvActionBarHeader.setVisibility(View.INVISIBLE);
                    tvActionBarHeader.setText("ssdfsfdsfdsfd");
                    ivActionBarWelroLinLogo.setVisibility(View.VISIBLE);
                } else {
                    tvActionBarHeader.setText(getString(
                            R.string.tv_left_menu_arama_yap));
                    ivActionBarWelroLinLogo.setVisibility(View.INVISIBLE);
                }
                ivActionBarOrderHistoryFavorites.setVisibility(View.INVISIBLE);
                break;
            case "gecmis":
                ivActionBarWelroLinLogo.setVisibility(View.INVISIBLE);
                tvActionBarHeader.setText(getResources().getString(
                        R.string.tv_left_menu_gecmis));
                ivActionBarSearch.setVisibility(View.GONE);
                ivActionBarOrderHistoryFavorites.setVisibility(View.VISIBLE);

                // The icon mirrors the stored sort order: "az" shows az_btn, and any other value,
                // including the "date" fallback, shows newold_btn.
                String historyOrder = settingsPrefs.getString("historyOrderType", sortOrder);
                if (historyOrder.equals("az")) {
                    ivActionBarOrderHistoryFavorites
                            .setImageResource(R.drawable.az_btn);
                } else {
                    ivActionBarOrderHistoryFavorites
                            .setImageResource(R.drawable.newold_btn);
                }
                break;
            case "favoriler":
                ivActionBarWelroLinLogo.setVisibility(View.INVISIBLE);
                tvActionBarHeader.setText(getResources().getString(
                        R.string.tv_left_menu_favoriler));
                ivActionBarSearch.setVisibility(View.GONE);
                ivActionBarOrderHistoryFavorites.setVisibility(View.VISIBLE);

                // Same rule as the gecmis case, but read from the favorites order key so the two
                // lists keep separate sort orders.
                String favoritesOrder = settingsPrefs.getString("favoritesOrderType", sortOrder);
                if (favoritesOrder.equals("az")) {
                    ivActionBarOrderHistoryFavorites
                            .setImageResource(R.drawable.az_btn);
                } else {
                    ivActionBarOrderHistoryFavorites
                            .setImageResource(R.drawable.newold_btn);
                }
                break;
            case "uye_girisi":
                ivActionBarWelroLinLogo.setVisibility(View.INVISIBLE);
                ivActionBarSearch.setVisibility(View.GONE);
                ivActionBarOrderHistoryFavorites.setVisibility(View.GONE);

                // The stored memberId decides between the account title with a visible logout link
                // and the login title. The "" default applies when no session value is stored.
                String memberId = sessionPrefs.getString("memberId", "");

                if(memberId != "") {
                    tvActionBarHeader.setText(getResources().getString(R.string.tv_left_menu_uye_hesabim));
                    tvLogout.setVisibility(View.VISIBLE);
                } else {
                    tvActionBarHeader.setText(getResources().getString(R.string.tv_left_menu_uye_girisi));
                }
                break;
            case "ayarlar":
                ivActionBarWelroLinLogo.setVisibility(View.INVISIBLE);
                tvActionBarHeader.setText(getResources().getString(
                        R.string.tv_left_menu_ayarlar));
                ivActionBarSearch.setVisibility(View.GONE);
                ivActionBarOrderHistoryFavorites.setVisibility(View.GONE);
                break;
            case "iletisim":
                ivActionBarWelroLinLogo.setVisibility(View.INVISIBLE);
                tvActionBarHeader.setText(getResources().getString(
                        R.string.tv_left_menu_iletisim));
                ivActionBarSearch.setVisibility(View.GONE);
                ivActionBarOrderHistoryFavorites.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * From API 30 on, the height is the window bounds minus the top and bottom system bar insets.
     * Insets are taken ignoring visibility, so hidden bars still count: bounds 2400, top 80,
     * bottom 130 gives 2190. Older versions return the default display's heightPixels.
     */
    public static int getScreenHeight(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
            final Insets insets = metrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

            return metrics.getBounds().height() - insets.bottom - insets.top;
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            return dm.heightPixels;
        }
    }

    /**
     * Same approach as getScreenHeight, but for width: the window bounds width minus the left and
     * right system bar insets. In portrait those insets are often zero, so the result usually
     * equals the bounds width.
     */
    public static int getScreenWidth(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
            final Insets insets = metrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

            return metrics.getBounds().width() - insets.left
                    - insets.right;
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            return dm.widthPixels;
        }
    }

    /**
     * The answer comes from the R.bool.isTablet resource, so resource qualifiers decide it.
     * onCreate locks devices that are not tablets to portrait.
     */
    private boolean isTablet() {
        if (getResources()
                .getBoolean(R.bool.isTablet)) {
            return true;
        }
        return false;
    }

    /**
     * Called by the search page after a search. It sets the flag so later rebuilds of the index
     * bar keep the logo, and it updates the current bar views directly because no rebuild happens
     * here.
     */
    @Override
    public void onSearched() {
        Log.d("onSearched", "Called");
        isActionBarLogoShown = true;

        ivActionBarWelroLinLogo.setVisibility(View.VISIBLE);
        tvActionBarHeader.setVisibility(View.INVISIBLE);
    }

    /**
     * Called when the favorites adapter changes its list. It needs a FavorilerFragment attached to
     * the favoriler container; the list is reloaded first and then sorted by the stored order, so
     * a fresh load never shows in unsorted order.
     */
    @Override
    public void refreshFavoriler() {
        FavorilerFragment fragFavoriler = (FavorilerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.favoriler_fragment_container);

        fragFavoriler.reloadList();
        fragFavoriler.sortList(settingsPrefs.getString("favoritesOrderType", sortOrder));
    }

    /**
     * Gecmis counterpart of refreshFavoriler: reload, then apply "historyOrderType", with the same
     * need for a GecmisFragment in the gecmis container.
     */
    @Override
    public void refreshGecmis() {
        GecmisFragment fragGecmis = (GecmisFragment) getSupportFragmentManager()
                .findFragmentById(R.id.gecmis_fragment_container);

        fragGecmis.reloadList();
        fragGecmis.sortList(settingsPrefs.getString("historyOrderType", sortOrder));
    }

    /**
     * Lets the left menu redraw its member row after a login; it needs the left menu fragment to
     * be attached to its container.
     */
    @Override
    public void refreshLeftMenu() {
        LeftMenuFragment leftMenu = (LeftMenuFragment) getSupportFragmentManager()
                .findFragmentById(R.id.left_menu_fragment_container);
        leftMenu.updateMemberItem();
    }

    /**
     * The menu row id is stored before branching, so it is updated for every key. For "index"
     * nothing happens unless the sozluk container already holds a fragment; the passed fragment
     * must carry a "word" argument, which the existing search page then searches. Every other key
     * goes to the left menu's switchFragment.
     */
    @Override
    public void navigateToPage(int id, Fragment fragment, String which) {
        SozlukFragment searchFrag =
                (SozlukFragment) getSupportFragmentManager().findFragmentById(R.id.sozluk_fragment_container);

        LeftMenuFragment leftMenu = (LeftMenuFragment) getSupportFragmentManager()
                .findFragmentById(R.id.left_menu_fragment_container);

        leftMenu.setSelectedItem(id);

        if (which.equals("index")) {
            if (getSupportFragmentManager().findFragmentById(R.id.sozluk_fragment_container) != null) {
                sozlukContainer.setVisibility(View.VISIBLE);
                mainContainer.setVisibility(View.GONE);
                gecmisContainer.setVisibility(View.GONE);
                favorilerContainer.setVisibility(View.GONE);
                uyeGirisiContainer.setVisibility(View.GONE);
                ayarlarContainer.setVisibility(View.GONE);
                iletisimContainer.setVisibility(View.GONE);

                // The bar is rebuilt only after the sozluk container is made visible, so the
                // header matches the page now on screen.
                configureActionBar(which);

                // Highlighting needs the left menu's view to exist, since the row is found by id
                // inside it.
                leftMenu.highlightItem((LinearLayout) leftMenu.getView().findViewById(id));
                searchFrag.searchWord(fragment.getArguments().getString("word").toString(), null);
            }
        } else {
            leftMenu.switchFragment(fragment, which);
        }
    }

    /**
     * Same steps as navigateToPage, serving the other listener interface that requests a page by
     * menu id, fragment and key.
     */
    @Override
    public void onPageRequested(int id, Fragment fragment, String which) {
        SozlukFragment searchFrag =
                (SozlukFragment) getSupportFragmentManager().findFragmentById(R.id.sozluk_fragment_container);

        LeftMenuFragment leftMenu = (LeftMenuFragment) getSupportFragmentManager()
                .findFragmentById(R.id.left_menu_fragment_container);

        leftMenu.setSelectedItem(id);

        if (which.equals("index")) {
            if (getSupportFragmentManager().findFragmentById(R.id.sozluk_fragment_container) != null) {
                sozlukContainer.setVisibility(View.VISIBLE);
                mainContainer.setVisibility(View.GONE);
                gecmisContainer.setVisibility(View.GONE);
                favorilerContainer.setVisibility(View.GONE);
                uyeGirisiContainer.setVisibility(View.GONE);
                ayarlarContainer.setVisibility(View.GONE);
                iletisimContainer.setVisibility(View.GONE);

                configureActionBar(which);

                leftMenu.highlightItem((LinearLayout) leftMenu.getView().findViewById(id));
                searchFrag.searchWord(fragment.getArguments().getString("word").toString(), null);
            }
        } else {
            leftMenu.switchFragment(fragment, which);
        }
    }

    /**
     * Uses the search field of the fragment in the sozluk container as the window token source, so
     * that fragment must be attached even while another page is visible. Flags 0 hides the
     * keyboard without conditions.
     */
    public void hideKeyboard() {
        SozlukFragment searchFrag = (SozlukFragment) getSupportFragmentManager().findFragmentById(R.id.sozluk_fragment_container);

        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(searchFrag.searchInput.getWindowToken(),
                0);
    }

    public void showFragment(Fragment fragment, String which) {
        try {
            // Stored before the branches run, because the uye_girisi, ayarlar and iletisim
            // branches add this instance and onBackPressed reuses it later.
            currentFragment = fragment;

            // Saves the scroll state of the page being left before the visibility switch below.
            // isShown is true only while the container and its ancestors are visible and attached.
            if (gecmisContainer.isShown()) {
                GecmisFragment fragGecmis = (GecmisFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.gecmis_fragment_container);

                fragGecmis.saveListState();
            }

            if (favorilerContainer.isShown()) {
                FavorilerFragment fragFavoriler = (FavorilerFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.favoriler_fragment_container);

                fragFavoriler.saveListState();
            }

            switch (which) {
                case "index": {
                    // A search fragment with arguments replaces the one in the sozluk container.
                    // Without arguments the existing fragment is kept and only the page is shown
                    // again.
                    if (currentFragment.getArguments() != null) {
                        sozlukContainer.setVisibility(View.VISIBLE);
                        mainContainer.setVisibility(View.GONE);
                        gecmisContainer.setVisibility(View.GONE);
                        favorilerContainer.setVisibility(View.GONE);
                        uyeGirisiContainer.setVisibility(View.GONE);
                        ayarlarContainer.setVisibility(View.GONE);
                        iletisimContainer.setVisibility(View.GONE);

                        // isShown also needs a view attached to a window. During onCreate it is
                        // not yet attached, so this is skipped there, and onCreate calls
                        // configureActionBar itself after showFragment.
                        if (sozlukContainer.isShown()) {
                            configureActionBar(which);
                        }

                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.sozluk_fragment_container,
                                        currentFragment, which)
                                .show(currentFragment)
                                .commit();
                    } else {
                        // Reads the same "SETTINGS" file again before the settingsChanged check
                        // below.
                        settingsPrefs = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
                        sozlukContainer.setVisibility(View.VISIBLE);
                        mainContainer.setVisibility(View.GONE);
                        gecmisContainer.setVisibility(View.GONE);
                        favorilerContainer.setVisibility(View.GONE);
                        uyeGirisiContainer.setVisibility(View.GONE);
                        ayarlarContainer.setVisibility(View.GONE);
                        iletisimContainer.setVisibility(View.GONE);

                        if (sozlukContainer.isShown()) {
                            configureActionBar(which);

                            // When settings changed during this run and a last searched word is
                            // stored, the existing search page runs that word again with an empty
                            // first argument. onDestroy clears the flag.
                            boolean hasSettingsChanged = settingsPrefs.getBoolean("settingsChanged", false);
                            if(hasSettingsChanged && settingsPrefs.getString("lastSearchedWord", "") != "") {
                                SozlukFragment fragSozluk = (SozlukFragment) getSupportFragmentManager()
                                        .findFragmentById(R.id.sozluk_fragment_container);

                                fragSozluk.searchWord("",
                                        settingsPrefs.getString("lastSearchedWord", ""));
                            }
                        }
                    }
                }
                break;
                case "gecmis": {
                    // A new GecmisFragment is created on each visit, whatever fragment was passed
                    // in. The saved scroll state goes in as its "list_state" argument so the list
                    // can reopen at the same position.
                    Fragment historyFragment = new GecmisFragment();

                    if (historyListState != null) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("list_state", historyListState);
                        historyFragment.setArguments(bundle);
                    }

                    // The fragment is tagged with the page key, and onSaveInstanceState later
                    // saves that tag as "header".
                    getSupportFragmentManager().beginTransaction().
                            replace(R.id.gecmis_fragment_container,
                                    historyFragment, which).commit();

                    sozlukContainer.setVisibility(View.GONE);
                    mainContainer.setVisibility(View.GONE);
                    gecmisContainer.setVisibility(View.VISIBLE);
                    favorilerContainer.setVisibility(View.GONE);
                    uyeGirisiContainer.setVisibility(View.GONE);
                    ayarlarContainer.setVisibility(View.GONE);
                    iletisimContainer.setVisibility(View.GONE);

                    if (gecmisContainer.isShown()) {
                        configureActionBar(which);
                    }
                }
                break;
                case "favoriler": {
                    // Same pattern as gecmis: a fresh FavorilerFragment with the saved scroll
                    // state, placed in its own container.
                    Fragment favoritesFragment = new FavorilerFragment();

                    if (favoritesListState != null) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("list_state", favoritesListState);
                        favoritesFragment.setArguments(bundle);
                    }

                    getSupportFragmentManager().beginTransaction().
                            replace(R.id.favoriler_fragment_container,
                                    favoritesFragment, which).commit();

                    sozlukContainer.setVisibility(View.GONE);
                    mainContainer.setVisibility(View.GONE);
                    gecmisContainer.setVisibility(View.GONE);
                    favorilerContainer.setVisibility(View.VISIBLE);
                    uyeGirisiContainer.setVisibility(View.GONE);
                    ayarlarContainer.setVisibility(View.GONE);
                    iletisimContainer.setVisibility(View.GONE);

                    if (favorilerContainer.isShown()) {
                        configureActionBar(which);
                    }
                }
                break;
                case "uye_girisi": {
                    // The "isUyeGirisiLoaded" flag lets the fragment be added only on the first
                    // visit of a run; later visits only switch visibility, so the same instance
                    // and its state stay. onCreate (fresh start) and onDestroy reset the flag.
                    boolean isUyeGirisiLoaded = settingsPrefs.getBoolean("isUyeGirisiLoaded",
                            false);
                    if (!isUyeGirisiLoaded) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.uyegirisi_fragment_container, currentFragment, which)
                                .commit();

                        settingsEditor.putBoolean("isUyeGirisiLoaded", true);
                        settingsEditor.commit();
                    }

                    sozlukContainer.setVisibility(View.GONE);
                    mainContainer.setVisibility(View.GONE);
                    gecmisContainer.setVisibility(View.GONE);
                    favorilerContainer.setVisibility(View.GONE);
                    uyeGirisiContainer.setVisibility(View.VISIBLE);
                    ayarlarContainer.setVisibility(View.GONE);
                    iletisimContainer.setVisibility(View.GONE);

                    if (uyeGirisiContainer.isShown()) {
                        configureActionBar(which);
                    }
                }
                break;
                case "ayarlar": {
                    // Same add-once rule as uye_girisi, using the "isAyarlarLoaded" flag.
                    boolean isAyarlarLoaded = settingsPrefs.getBoolean("isAyarlarLoaded", false);
                    if (!isAyarlarLoaded) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.ayarlar_fragment_container, currentFragment, which)
                                .commit();

                        settingsEditor.putBoolean("isAyarlarLoaded", true);
                        settingsEditor.commit();
                    }

                    sozlukContainer.setVisibility(View.GONE);
                    mainContainer.setVisibility(View.GONE);
                    gecmisContainer.setVisibility(View.GONE);
                    favorilerContainer.setVisibility(View.GONE);
                    uyeGirisiContainer.setVisibility(View.GONE);
                    ayarlarContainer.setVisibility(View.VISIBLE);
                    iletisimContainer.setVisibility(View.GONE);

                    if (ayarlarContainer.isShown()) {
                        configureActionBar(which);
                    }
                }
                break;
                case "iletisim": {
                    // Same add-once rule, using "isIletisimLoaded". This case has no break, so it
                    // continues into default, which only breaks.
                    boolean isIletisimLoaded = settingsPrefs.getBoolean("isIletisimLoaded", false);
                    if (!isIletisimLoaded) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.iletisim_fragment_container, currentFragment, which)
                                .commit();

                        settingsEditor.putBoolean("isIletisimLoaded", true);
                        settingsEditor.commit();
                    }

                    sozlukContainer.setVisibility(View.GONE);
                    mainContainer.setVisibility(View.GONE);
                    gecmisContainer.setVisibility(View.GONE);
                    favorilerContainer.setVisibility(View.GONE);
                    uyeGirisiContainer.setVisibility(View.GONE);
                    ayarlarContainer.setVisibility(View.GONE);
                    iletisimContainer.setVisibility(View.VISIBLE);

                    if (iletisimContainer.isShown()) {
                        configureActionBar(which);
                    }
                }
                default:
                    break;
            }

            // Closes the sliding menu so the chosen page is visible after a selection from it.
            getSlidingMenu().showContent();

            // Example: showing index, then gecmis, then index leaves the stack as [index, gecmis],
            // with gecmis on top, because index is already present.
            if (!backStack.contains(which)) {
                backStack.push(which);
            }
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Walks the key stack. Popping the last key selects it in the menu and lets the system handle
     * back. Otherwise the next key is stored as the last menu item and shown again. Example:
     * [index, gecmis] pops gecmis and shows index, which is not pushed twice.
     */
    @Override
    public void onBackPressed() {
        if (!backStack.empty()) {
            String topPage = backStack.pop();

            if (backStack.empty()) {
                leftMenuFragment.selectItemByTag(topPage);
            }

            if (backStack.empty() || currentFragment == null) {
                super.onBackPressed();
            } else {
                // Stored so that onConfigurationChanged and recreation select the menu row for the
                // page that back navigation returns to.
                settingsEditor.putString("lastSelectedLeftMenuItem", backStack.peek());
                settingsEditor.commit();

                // The page is shown again with currentFragment, the fragment last passed to
                // showFragment, rather than a new one for that key.
                showFragment(currentFragment, backStack.peek());

                leftMenuFragment.selectItemByTag(backStack.peek());
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Dispatches clicks from the action bar views that configureActionBar attaches to this
     * activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivActionBarExpandPlus:
                searchFragment = (SozlukFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.sozluk_fragment_container);

                searchFragment.toggleExpand();
                break;
            case R.id.ivActionBarWelroLinLogo:
                // A click on the logo only refreshes the searchFragment field from the sozluk
                // container.
                searchFragment = (SozlukFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.sozluk_fragment_container);
                break;
            case R.id.ivToggleHome:
                // Opens or closes the sliding menu and hides the keyboard, so the keyboard does
                // not cover the menu.
                toggle();
                hideKeyboard();
                break;
            case R.id.tvLogout:
                // Logout first clears the session in the member fragment, then puts the bar back
                // into its logged-out form without a full rebuild, and finally resets the member
                // row in the left menu.
                UyeGirisiFragment frag = (UyeGirisiFragment) getSupportFragmentManager().findFragmentById(R.id.uyegirisi_fragment_container);

                frag.logout();

                tvActionBarHeader.setText(getResources().getString(R.string.tv_left_menu_uye_girisi));
                tvLogout.setVisibility(View.GONE);

                LeftMenuFragment leftMenu = (LeftMenuFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.left_menu_fragment_container);

                leftMenu.resetMemberItem();

                break;
            default:
                break;
        }
    }

    /**
     * Called only for configuration changes that the activity handles itself. The toggle follows
     * the new orientation, and the menu row is reselected from the stored last item. The screen
     * sizes are not measured again here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ivToggleHome.setVisibility(View.GONE);
            leftMenuFragment.selectItemByTag(settingsPrefs.getString("lastSelectedLeftMenuItem", "index"));
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ivToggleHome.setVisibility(View.VISIBLE);
            leftMenuFragment.selectItemByTag(settingsPrefs.getString("lastSelectedLeftMenuItem", "index"));
        }
    }

    /**
     * Order matters here. Preferences and fontApplier must exist before configureActionBar runs,
     * setContentView before findViewById, and the containers must be found before showFragment
     * uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        // Must be set before getScreenWidth(instance) and getScreenHeight(instance) below.
        instance = this;
        // Language defaults go to a file named "settings", which is separate from the "SETTINGS"
        // file that settingsPrefs opens next.
        Tools.storeLanguageDefaults(getSharedPreferences("settings", Context.MODE_PRIVATE));
        settingsPrefs = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        settingsEditor = settingsPrefs.edit();
        sessionPrefs = getSharedPreferences("SESSION_PREFS", Context.MODE_PRIVATE);
        String versionNo = Tools.getAppVersion(this);

        // The app version and the display density are stored for other components that read
        // "SETTINGS".
        settingsEditor.putString("appVersionNo", versionNo);
        settingsEditor.apply();

        // The selection is reset to the dictionary only on a fresh start. On recreation the stored
        // value picks the left menu item. A fresh start holds no page yet, whatever an earlier run
        // that ended without onDestroy left in the "is...Loaded" flags.
        if (savedInstanceState == null) {
            settingsEditor.putString("lastSelectedLeftMenuItem", "index");
            settingsEditor.putBoolean("isUyeGirisiLoaded", false);
            settingsEditor.putBoolean("isAyarlarLoaded", false);
            settingsEditor.putBoolean("isIletisimLoaded", false);
            settingsEditor.apply();
        }

        float densityScale = getResources().getDisplayMetrics().density;
        settingsEditor.putFloat("densityScale", densityScale);
        settingsEditor.apply();

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only a text/plain send is accepted; other types leave sharedText null.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
            }
        }

        // The stored language, defaulting to "tr", becomes the default locale and the resources
        // configuration before any string or the font path is read below, so they resolve in that
        // language.
        String lang = settingsPrefs.getString("appLanguageCode", "tr");
        Log.d("LANG", lang);
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        fontApplier = new FontApplier(this,
                getResources().getString(R.string.regular_app_font_path));

        // Devices that are not tablets are kept in portrait; tablets may rotate.
        if (!isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        screenWidth = getScreenWidth(instance);
        screenHeight = getScreenHeight(instance);
        // Integer division runs before the multiplication: a width of 1080 gives 1080 / 100 = 10,
        // then 10 * 40 = 400, not 432.
        int maxBehindOffset = screenWidth / 100 * 40;

        // The layout must be set before any findViewById below, or the container lookups return
        // null.
        setContentView(R.layout.activity_main);

        // On recreation the containers and action bar are restored from the saved "whichPage" and
        // "header". "whichPage" must be present: onSaveInstanceState writes none when no container
        // is visible, and .equals on null throws.
        if (savedInstanceState != null) {
            // onSaveInstanceState puts the page's fragment under its tag, which "header" holds.
            currentFragment = getSupportFragmentManager()
                    .getFragment(savedInstanceState, savedInstanceState.getString("header"));

            // Restores the flag so configureActionBar("index") shows the logo again after a
            // search.
            isActionBarLogoShown = savedInstanceState.getBoolean("actionbar_logo_state");

            mainContainer = (FrameLayout) findViewById(R.id.main_fragment_container);

            sozlukContainer = (FrameLayout) findViewById(
                    R.id.sozluk_fragment_container);
            gecmisContainer = (FrameLayout) findViewById(
                    R.id.gecmis_fragment_container);
            favorilerContainer = (FrameLayout) findViewById(
                    R.id.favoriler_fragment_container);
            uyeGirisiContainer = (FrameLayout) findViewById(
                    R.id.uyegirisi_fragment_container);
            ayarlarContainer = (FrameLayout) findViewById(
                    R.id.ayarlar_fragment_container);
            iletisimContainer = (FrameLayout) findViewById(R.id.iletisim_fragment_container);

            LeftMenuFragment fragLeftMenu = new LeftMenuFragment();

            // Maps the stored menu key to the id of its left menu row; an unknown key selects
            // nothing.
            switch (settingsPrefs.getString("lastSelectedLeftMenuItem", "index")) {
                case "index":
                    fragLeftMenu.setSelectedItem(R.id.llLeftMenuSozluk);
                    break;
                case "favoriler":
                    fragLeftMenu.setSelectedItem(R.id.llLeftMenuFavoriler);
                    break;
                case "gecmis":
                    fragLeftMenu.setSelectedItem(R.id.llLeftMenuGecmis);
                    break;
                case "uye_girisi":
                    fragLeftMenu.setSelectedItem(R.id.llLeftMenuUyeGirisi);
                    break;
                case "ayarlar":
                    fragLeftMenu.setSelectedItem(R.id.llLeftMenuAyarlar);
                    break;
                case "iletisim":
                    fragLeftMenu.setSelectedItem(R.id.llLeftMenuIletisim);
                    break;
            }

            // Shows the single container that was visible when state was saved, then rebuilds the
            // bar for the saved "header" tag, which is the page key when the fragment was added by
            // showFragment.
            if (savedInstanceState.getString("whichPage").equals("index")) {
                sozlukContainer.setVisibility(View.VISIBLE);
                mainContainer.setVisibility(View.GONE);
                gecmisContainer.setVisibility(View.GONE);
                favorilerContainer.setVisibility(View.GONE);
                uyeGirisiContainer.setVisibility(View.GONE);
                ayarlarContainer.setVisibility(View.GONE);
                iletisimContainer.setVisibility(View.GONE);
                configureActionBar(savedInstanceState.getString("header"));
            } else if (savedInstanceState.getString("whichPage").equals("gecmis")) {
                sozlukContainer.setVisibility(View.GONE);
                mainContainer.setVisibility(View.GONE);
                gecmisContainer.setVisibility(View.VISIBLE);
                favorilerContainer.setVisibility(View.GONE);
                uyeGirisiContainer.setVisibility(View.GONE);
                ayarlarContainer.setVisibility(View.GONE);
                iletisimContainer.setVisibility(View.GONE);
                configureActionBar(savedInstanceState.getString("header"));
            } else if (savedInstanceState.getString("whichPage").equals("favoriler")) {
                sozlukContainer.setVisibility(View.GONE);
                mainContainer.setVisibility(View.GONE);
                gecmisContainer.setVisibility(View.GONE);
                favorilerContainer.setVisibility(View.VISIBLE);
                uyeGirisiContainer.setVisibility(View.GONE);
                ayarlarContainer.setVisibility(View.GONE);
                iletisimContainer.setVisibility(View.GONE);
                configureActionBar(savedInstanceState.getString("header"));
            } else if (savedInstanceState.getString("whichPage").equals("uye_girisi")) {
                sozlukContainer.setVisibility(View.GONE);
                mainContainer.setVisibility(View.GONE);
                gecmisContainer.setVisibility(View.GONE);
                favorilerContainer.setVisibility(View.GONE);
                uyeGirisiContainer.setVisibility(View.VISIBLE);
                ayarlarContainer.setVisibility(View.GONE);
                iletisimContainer.setVisibility(View.GONE);
                configureActionBar(savedInstanceState.getString("header"));
            } else if (savedInstanceState.getString("whichPage").equals("ayarlar")) {
                sozlukContainer.setVisibility(View.GONE);
                mainContainer.setVisibility(View.GONE);
                gecmisContainer.setVisibility(View.GONE);
                favorilerContainer.setVisibility(View.GONE);
                uyeGirisiContainer.setVisibility(View.GONE);
                ayarlarContainer.setVisibility(View.VISIBLE);
                iletisimContainer.setVisibility(View.GONE);
                configureActionBar(savedInstanceState.getString("header"));
            } else if (savedInstanceState.getString("whichPage").equals("iletisim")) {
                sozlukContainer.setVisibility(View.GONE);
                mainContainer.setVisibility(View.GONE);
                gecmisContainer.setVisibility(View.GONE);
                favorilerContainer.setVisibility(View.GONE);
                uyeGirisiContainer.setVisibility(View.GONE);
                ayarlarContainer.setVisibility(View.GONE);
                iletisimContainer.setVisibility(View.VISIBLE);
                configureActionBar(savedInstanceState.getString("header"));
            }
        } else if (currentFragment == null) {
            // On a fresh start currentFragment is still null from construction, so this branch
            // finds the containers and opens the search page.
            mainContainer = (FrameLayout) findViewById(R.id.main_fragment_container);

            sozlukContainer = (FrameLayout) findViewById(
                    R.id.sozluk_fragment_container);
            gecmisContainer = (FrameLayout) findViewById(
                    R.id.gecmis_fragment_container);
            favorilerContainer = (FrameLayout) findViewById(
                    R.id.favoriler_fragment_container);
            uyeGirisiContainer = (FrameLayout) findViewById(
                    R.id.uyegirisi_fragment_container);
            ayarlarContainer = (FrameLayout) findViewById(
                    R.id.ayarlar_fragment_container);
            iletisimContainer = (FrameLayout) findViewById(R.id.iletisim_fragment_container);
            sozlukContainer.setVisibility(View.VISIBLE);
            gecmisContainer.setVisibility(View.GONE);
            favorilerContainer.setVisibility(View.GONE);
            uyeGirisiContainer.setVisibility(View.GONE);
            ayarlarContainer.setVisibility(View.GONE);
            iletisimContainer.setVisibility(View.GONE);

            searchFragment = new SozlukFragment();

            currentFragment = searchFragment;

            // At this point the fragment has no arguments, so showFragment takes its branch that
            // does not add a fragment; it still shows the page, closes the menu and pushes
            // "index". The transaction below then adds the fragment.
            showFragment(searchFragment, "index");
            configureActionBar("index");

            Bundle bundle = new Bundle();
            bundle.putString("sharedTextToTranslate", sharedText);
            // The arguments are set before the fragment is added by the transaction below.
            searchFragment.setArguments(bundle);

            getSupportFragmentManager().beginTransaction().
                    replace(R.id.sozluk_fragment_container, searchFragment,
                            "index").show(searchFragment).commit();
        }

        // A layout without the menu container gets a sliding menu that opens over the content with
        // a shadow and fade. A layout that already has the container keeps the menu in place and
        // disables sliding.
        if (findViewById(R.id.left_menu_fragment_container) == null) {
            setBehindContentView(R.layout.left_menu);

            // Set Above View Mode
            getSlidingMenu().setMode(0);
            getSlidingMenu().setTouchModeAbove(1);

            // Set Offset
            getSlidingMenu().setBehindOffset(maxBehindOffset);
            getSlidingMenu().setShadowDrawable(R.drawable.left_menu_shadow);
            getSlidingMenu().setShadowWidth(15);
            getSlidingMenu().setFadeDegree(0.4f);
        } else {
            // Layout already contains the left menu container
            setBehindContentView(R.layout.left_menu);
            getSlidingMenu().setSlidingEnabled(false);
            getSlidingMenu().setTouchModeAbove(2);
        }

        // Created here but added only by the last transaction in onCreate, so the shortcut
        // branches below run before the menu fragment is added.
        leftMenuFragment = new LeftMenuFragment();

        if (intent.hasExtra("app_shortcut_translate")) {
            // The new SozlukFragment has no arguments, so showFragment keeps the fragment already
            // in the sozluk container and only shows that page.
            currentFragment = new SozlukFragment();

            showFragment(currentFragment, "index");
            configureActionBar("index");
        } else if (intent.hasExtra("app_shortcut_favorites")) {
            currentFragment = new FavorilerFragment();

            showFragment(currentFragment, "favoriler");
            configureActionBar("favoriler");

            // Shortcut pages store their key so a later rotation or recreation selects the
            // matching menu row.
            settingsEditor.putString("lastSelectedLeftMenuItem", "favoriler");
            settingsEditor.commit();
        } else if (intent.hasExtra("app_shortcut_history")) {
            currentFragment = new GecmisFragment();

            showFragment(currentFragment, "gecmis");
            configureActionBar("gecmis");

            settingsEditor.putString("lastSelectedLeftMenuItem", "gecmis");
            settingsEditor.commit();
        }

        // Adds the menu fragment into left_menu_fragment_container, which the sliding case gets
        // from the left_menu behind view.
        getSupportFragmentManager().beginTransaction().replace(R.id.left_menu_fragment_container, leftMenuFragment).commit();
    }

    /**
     * Clears the per-run flags and counters with a synchronous commit before super.onDestroy, so
     * the next launch adds pages again and starts from zero searches.
     */
    @Override
    protected void onDestroy() {
        settingsEditor.putBoolean("isSozlukLoaded", false);
        settingsEditor.putBoolean("isDukkanLoaded", false);
        settingsEditor.putBoolean("isOyunlarLoaded", false);
        settingsEditor.putBoolean("isCeviriLoaded", false);
        settingsEditor.putBoolean("isCumleCeviriLoaded", false);
        settingsEditor.putBoolean("isBlogLoaded", false);
        settingsEditor.putBoolean("isGecmisLoaded", false);
        settingsEditor.putBoolean("isFavorilerLoaded", false);
        settingsEditor.putBoolean("isUyeGirisiLoaded", false);
        settingsEditor.putBoolean("isAyarlarLoaded", false);
        settingsEditor.putBoolean("isIletisimLoaded", false);
        settingsEditor.putBoolean("settingsChanged", false);
        settingsEditor.putBoolean("expandButtonState", false);
        settingsEditor.putInt("searchCount", 0);
        settingsEditor.putBoolean("isSeslenenTutShown", false);
        settingsEditor.commit();

        super.onDestroy();
    }

    /**
     * Runs on the main thread. Only the two known list names update a field; any other name is
     * ignored. Events arrive only between onStart and onStop, while this activity is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListViewScrollState(ListStateEvent event) {
        if (event.getListName().equals("history_list_state")) {
            historyListState = event.getState();
        } else if (event.getListName().equals("favorites_list_state")) {
            favoritesListState = event.getState();
        }
    }

    /**
     * Runs after onCreate and onStart, so the restored stack replaces the empty one built in the
     * constructor. The TypeToken is needed because the generic element type of Stack<String> is
     * not known at runtime.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            backStack = new Gson().fromJson(savedInstanceState.getString(
                    "custom_back_stack"), new TypeToken<Stack<String>>() {
            }.getType());
        }
    }

    /**
     * The menu is closed first, then the back stack is stored as JSON. Only the first visible
     * container in a fixed order is saved, under its fragment's tag, along with "whichPage", the
     * menu row id and "header". The index page also stores its toggle state and the logo flag. A
     * NullPointerException, such as from a container without a fragment, stops the saving, with
     * the back stack already written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        showContent();
        super.onSaveInstanceState(outState);

        try {
            outState.putString("custom_back_stack", new Gson().toJson(backStack));

            if (sozlukContainer.getVisibility() == View.VISIBLE) {
                getSupportFragmentManager().putFragment(outState,
                        getSupportFragmentManager().findFragmentById(R.id.sozluk_fragment_container).getTag(), getSupportFragmentManager().findFragmentById(
                                R.id.sozluk_fragment_container));
                outState.putString("whichPage", "index");
                outState.putInt("selectedMenuItem", R.id.llLeftMenuSozluk);
                outState.putString("header", getSupportFragmentManager().findFragmentById(
                        R.id.sozluk_fragment_container).getTag());

                // The expand state is saved as "minus" when the search page reports itself
                // expanded, otherwise "plus".
                boolean isNewWordTextVisible = ((SozlukFragment) getSupportFragmentManager().findFragmentById(R.id.sozluk_fragment_container)).isExpanded();

                if (isNewWordTextVisible) {
                    outState.putString("toggleBtnState", "minus");
                } else {
                    outState.putString("toggleBtnState", "plus");
                }

                outState.putBoolean("actionbar_logo_state", isActionBarLogoShown);
            } else if (gecmisContainer.getVisibility() == View.VISIBLE) {
                getSupportFragmentManager().putFragment(outState,
                        getSupportFragmentManager().findFragmentById(R.id.gecmis_fragment_container).getTag(), getSupportFragmentManager().findFragmentById(
                                R.id.gecmis_fragment_container));
                outState.putString("whichPage", "gecmis");
                outState.putInt("selectedMenuItem", R.id.llLeftMenuGecmis);
                outState.putString("header", getSupportFragmentManager().findFragmentById(
                        R.id.gecmis_fragment_container).getTag());
            } else if (favorilerContainer.getVisibility() == View.VISIBLE) {
                getSupportFragmentManager().putFragment(outState,
                        getSupportFragmentManager().findFragmentById(R.id.favoriler_fragment_container).getTag(), getSupportFragmentManager().findFragmentById(
                                R.id.favoriler_fragment_container));
                outState.putString("whichPage", "favoriler");
                outState.putInt("selectedMenuItem",
                        R.id.llLeftMenuFavoriler);
                outState.putString("header", getSupportFragmentManager().findFragmentById(
                        R.id.favoriler_fragment_container).getTag());
            } else if (uyeGirisiContainer.getVisibility() == View.VISIBLE) {
                getSupportFragmentManager().putFragment(outState,
                        getSupportFragmentManager().findFragmentById(R.id.uyegirisi_fragment_container).getTag(), getSupportFragmentManager().findFragmentById(
                                R.id.uyegirisi_fragment_container));
                outState.putString("whichPage", "uye_girisi");
                outState.putInt("selectedMenuItem",
                        R.id.llLeftMenuUyeGirisi);
                outState.putString("header", getSupportFragmentManager().findFragmentById(
                        R.id.uyegirisi_fragment_container).getTag());
            } else if (ayarlarContainer.getVisibility() == View.VISIBLE) {
                getSupportFragmentManager().putFragment(outState,
                        getSupportFragmentManager().findFragmentById(R.id.ayarlar_fragment_container).getTag(), getSupportFragmentManager().findFragmentById(
                                R.id.ayarlar_fragment_container));
                outState.putString("whichPage", "ayarlar");
                outState.putInt("selectedMenuItem",
                        R.id.llLeftMenuAyarlar);
                outState.putString("header", getSupportFragmentManager().findFragmentById(
                        R.id.ayarlar_fragment_container).getTag());
            } else if (iletisimContainer.getVisibility() == View.VISIBLE) {
                getSupportFragmentManager().putFragment(outState,
                        getSupportFragmentManager().findFragmentById(R.id.iletisim_fragment_container).getTag(), getSupportFragmentManager().findFragmentById(
                                R.id.iletisim_fragment_container));
                outState.putString("whichPage", "iletisim");
                outState.putInt("selectedMenuItem",
                        R.id.llLeftMenuIletisim);
                outState.putString("header", getSupportFragmentManager().findFragmentById(
                        R.id.iletisim_fragment_container).getTag());
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps scroll state events limited to
        // the time the activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
