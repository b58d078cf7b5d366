/*
 * Prepares process-wide state when the app starts: it opens or creates three local databases,
 * resets per-launch flags in the "SETTINGS" preferences, and on the first run copies history and
 * favorites out of a legacy database before writing default settings and blanking the session.
 * Other code reaches this object through getInstance, which returns what onCreate stored, so it is
 * null before onCreate runs. The class also builds one shared Volley request queue on first use
 * and keeps one analytics Tracker per TrackerName.
 */
package com.welrolin;

import database.DictionaryDatabase;
import database.LegacyDataHelper;
import database.TranslationDatabase;
import database.WordsDatabase;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import utils.VersionUtils;

public class WelroLinApplication extends Application {
    public static final String    TAG = WelroLinApplication.class.getSimpleName();
    /**
     * Assigned in onCreate and read by getInstance; null until the framework has called onCreate.
     */
    private static WelroLinApplication sInstance;

    // Settings related variables
    private SharedPreferences      settingsPrefs;
    /**
     * Created once in onCreate and shared by onCreate and setDefaultSettings; its pending edits
     * reach disk only when apply or commit is called.
     */
    private SharedPreferences.Editor     settingsEditor;
    private SharedPreferences      sessionPrefs;
    /**
     * Recreated from sessionPrefs each time clearSession runs.
     */
    private SharedPreferences.Editor     sessionEditor;

    private FirebaseAnalytics analytics;

    public String urlPrefix = "www";
    /**
     * Both lists start empty on every launch and are replaced by the legacy database's lists only
     * during the first-run migration.
     */
    public ArrayList<HashMap<String, String>> recentWords;
    public ArrayList<HashMap<String, String>> savedWords;
    /**
     * Null until getRequestQueue is first called.
     */
    private RequestQueue     requestQueue;

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Filled on demand by getTracker, so each TrackerName maps to at most one Tracker.
     */
    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Writing isFirstTime as false here is what stops the first-run branch in onCreate from
     * running again, and commit writes synchronously, so the flag is on disk before onCreate
     * returns; of the language switches, only english and turkish start enabled.
     */
    private void setDefaultSettings() {
        settingsEditor.putBoolean("isFirstTime", false);

        settingsEditor.putBoolean("isImagesOpened", true);
        settingsEditor.putBoolean("isVideosOpened", true);

        settingsEditor.putBoolean("isSearchSuggestionsOpened", true);
        settingsEditor.putBoolean("isRecentSearchesOpened", true);
        settingsEditor.putBoolean("isClearAfterSearch", false);
        settingsEditor.putBoolean("isAutoFocus", false);

        settingsEditor.putInt("translationCount", 5);
        settingsEditor.putInt("fontSize", 1);

        // Takes the device locale's language as the app language, e.g. "en" on an English-language
        // device.
        String languageCode = Locale.getDefault().getLanguage();
        settingsEditor.putString("appLanguageCode", languageCode);
        settingsEditor.putBoolean("etymology", true); // Etymology shown by default

        settingsEditor.putInt("searchCount", 0);

        settingsEditor.putBoolean("english", true);
        settingsEditor.putBoolean("turkish", true);
        settingsEditor.putBoolean("arabic", false);
        settingsEditor.putBoolean("chinese", false);
        settingsEditor.putBoolean("danish", false);
        settingsEditor.putBoolean("dutch", false);
        settingsEditor.putBoolean("finnish", false);
        settingsEditor.putBoolean("french", false);
        settingsEditor.putBoolean("german", false);
        settingsEditor.putBoolean("greek", false);
        settingsEditor.putBoolean("italian", false);
        settingsEditor.putBoolean("kurdish", false);
        settingsEditor.putBoolean("persian", false);
        settingsEditor.putBoolean("polish", false);
        settingsEditor.putBoolean("porteguese", false);
        settingsEditor.putBoolean("russian", false);
        settingsEditor.putBoolean("spanish", false);

        settingsEditor.commit();
    }

    /**
     * Overwrites each session field with an empty string rather than removing the keys; apply
     * writes to disk asynchronously.
     */
    private void clearSession() {
        sessionEditor = sessionPrefs.edit();

        sessionEditor.putString("memberId", "");
        sessionEditor.putString("email", "");
        sessionEditor.putString("firstname", "");
        sessionEditor.putString("lastname", "");
        sessionEditor.putString("age", "");
        sessionEditor.putString("gender", "");

        sessionEditor.apply();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        analytics = FirebaseAnalytics.getInstance(this);

        // Created before any migration so both lists are non-null even when no legacy data exists.
        recentWords = new ArrayList<HashMap<String, String>>();
        savedWords = new ArrayList<HashMap<String, String>>();

        sInstance = this;

        // Init settings stuff
        settingsPrefs = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        settingsEditor = settingsPrefs.edit();

        sessionPrefs = getSharedPreferences("SESSION_PREFS", Context.MODE_PRIVATE);

        LegacyDataHelper legacyDataHelper = new LegacyDataHelper(this);
        DictionaryDatabase dictionaryDatabase = new DictionaryDatabase(this);
        TranslationDatabase translationDatabase = new TranslationDatabase(this);
        WordsDatabase wordsDatabase = new WordsDatabase(this);

        // Each database is opened if it is already present and created otherwise; an IOException
        // during creation becomes an Error, which ends startup rather than letting the app run
        // without that database. All three are ready before the migration below writes into
        // wordsDatabase.
        if (dictionaryDatabase.databaseExists()) dictionaryDatabase.openDatabase();
        else {
            try {
                dictionaryDatabase.createDatabase();
            } catch(IOException ioe) { throw new Error("Unable to create database"); }
        }

        if (wordsDatabase.databaseExists()) wordsDatabase.openDatabase();
        else {
            try {
                wordsDatabase.createDatabase();
            } catch (IOException e) {
                throw new Error("Unable to create database");
            }
        }

        if (translationDatabase.databaseExists()) translationDatabase.openDatabase();
        else {
            try {
                translationDatabase.createDatabase();
            } catch (IOException e) {
                throw new Error("Unable to create database");
            }
        }

        // Init values
        settingsEditor.putBoolean("isSozlukLoaded", false);
        // These loaded flags and the values below are reset on every launch, unlike the defaults
        // in setDefaultSettings, which are written only on the first run.
        settingsEditor.putBoolean("isDukkanLoaded", false);
        settingsEditor.putBoolean("isOyunlarLoaded", false);
        settingsEditor.putBoolean("isCeviriLoaded", false);
        settingsEditor.putBoolean("isBlogLoaded", false);
        settingsEditor.putBoolean("isGecmisLoaded", false);
        settingsEditor.putBoolean("isFavorilerLoaded", false);
        settingsEditor.putBoolean("isUyeGirisiLoaded", false);
        settingsEditor.putBoolean("isAyarlarLoaded", false);
        settingsEditor.putBoolean("isIletisimLoaded", false);
        settingsEditor.putBoolean("isCumleCeviriLoaded", false);

        settingsEditor.putString("lastSelectedLeftMenuItem", "sozluk");
        settingsEditor.putBoolean("settingsChanged", false);
        settingsEditor.putString("lastSearchedWord", "");
        settingsEditor.putBoolean("expandButtonState", false);
        // Stored on every launch, so the value follows the installed version after an update.
        settingsEditor.putString("appVersionNo", VersionUtils.getVersionName(getApplicationContext()));
        settingsEditor.putBoolean("isEtymologyOpened", false);
        settingsEditor.putBoolean("isSeslenenTutShown", false);

        settingsEditor.apply();

        // Default settings
        if (settingsPrefs.getBoolean("isFirstTime", true)) {
            // Migrate old data to new database. Just one time.
            if (legacyDataHelper.databaseExists()) {
                // isFirstTime reads as true when the key is absent, so a fresh install takes this
                // branch; the legacy recent and saved lists are copied into the words_recent and
                // words_saved tables and also kept in the public fields.
                legacyDataHelper.openDatabase();
                recentWords = legacyDataHelper.getRecentWords();
                savedWords = legacyDataHelper.getSavedWords();

                wordsDatabase.insertWords("words_recent", recentWords);
                wordsDatabase.insertWords("words_saved", savedWords);
            }

            // Defaults are written only after the migration, so if the migration throws,
            // isFirstTime stays unset and the whole branch runs again on the next launch.
            setDefaultSettings();
            clearSession();
        }
    }

    /**
     * Only guards the read; it returns whatever onCreate stored and creates nothing itself.
     */
    public static synchronized WelroLinApplication getInstance() {
        return sInstance;
    }

    /**
     * Tagging every request with TAG lets callers address them as a group through the queue, e.g.
     * RequestQueue.cancelAll(TAG).
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Built with the application context, so the queue is not bound to any activity's lifetime.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * Synchronized so concurrent callers get the same Tracker for an id; APP_TRACKER and
     * GLOBAL_TRACKER use their own configurations, and ECOMMERCE_TRACKER falls through to the
     * ecommerce one.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = (trackerId == TrackerName.APP_TRACKER) ? analytics.newTracker(R.xml.app_tracker)
                    : (trackerId == TrackerName.GLOBAL_TRACKER) ? analytics.newTracker(R.xml.global_tracker)
                    : analytics.newTracker(R.xml.ecommerce_tracker);

            mTrackers.put(trackerId, t);
        }

        return mTrackers.get(trackerId);
    }

    public void logEvent(String event, String eventName) {
    }
}
