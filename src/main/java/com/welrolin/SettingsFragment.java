/*
 * Builds the settings page and writes each choice into the private "settings" preferences as soon
 * as the user makes it. onCreateView inflates the layout, fills labels and checkboxes from stored
 * values, and attaches listeners that commit through one shared editor. The two value labels open
 * small dialogs built from spinner_item rows. Every commit to that file reaches the
 * settingsChanged listener, which raises a flag in the separate "SETTINGS" file only while this
 * page is on screen. The clear-cache button reopens a DBCache, deletes the rows of its cache table
 * and shows a toast on success, and onDestroy closes whatever DBCache was opened last.
 */
package com.welrolin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrolin.utils.DBCache;
import com.welrolin.utils.Tools;

import java.io.IOException;

public class SettingsFragment extends Fragment{

	/**
	 * The "settings" preference file read to fill the page and written by every control. It is set
	 * in onCreateView, so listeners that use it only work after that call.
	 */
	SharedPreferences myPrefs;

	/**
	 * One editor is shared by all controls; each write is followed by a synchronous commit, so a
	 * value is on disk before the label or dialog changes.
	 */
	SharedPreferences.Editor prefsEditor;

	/**
	 * Value labels that the dialog rows rewrite after committing, so the page shows the new value
	 * without being rebuilt.
	 */
	TextView numberOfTranslation;
	TextView fontSize;

	/**
	 * Rebuilt from scratch on each tap of the matching label; the field lets the row listeners
	 * dismiss the dialog that created them.
	 */
	Dialog translationDialog;
	Dialog fontDialog;

	/**
	 * Captured in onCreateView and used as the Context for preferences, dialogs, toasts and the
	 * cache database.
	 */
	Activity activity;
	/**
	 * Set only when the container is a ViewPager; otherwise it stays null.
	 */
	ViewPager viewPager;

	/**
	 * Null until the first clear-cache tap; each later tap replaces it with a new instance.
	 */
	DBCache cacheDB;

	/**
	 * Root of the inflated layout. The change listener also reads it, through isShown, to tell
	 * whether this page is visible.
	 */
	LinearLayout ll;

	/**
	 * A change here makes MainActivity's dictionary page repeat its last look-up with the new
	 * settings ("settingsChanged" in the "SETTINGS" preferences).
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener settingsChanged = new SharedPreferences.OnSharedPreferenceChangeListener() {
		// The key is ignored, so a commit of any setting in the "settings" file counts as a
		// change.
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			// only the page's own changes: a look-up elsewhere stores the operator codes here too
			if (ll.isShown())
				activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit()
						.putBoolean("settingsChanged", true).commit();
		}
	};

	/**
	 * Wires every control and returns the inflated root. Each call registers the change listener
	 * again and creates a new editor.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		// With no container the fragment has nowhere to attach, so it returns no view. The
		// container is the launcher's ViewPager, or a FrameLayout of MainActivity.
		if (container == null) {
			return null;
		}
		else{

			// The fields must be assigned before the listeners below run, because the listeners
			// read activity and the other fields instead of capturing locals.
			activity = getActivity();

			if (container instanceof ViewPager)
				viewPager = (ViewPager) container;

			// attachToRoot is false because the fragment framework adds the returned view to the
			// container itself; attaching here would add it twice.
			ll = (LinearLayout) inflater.inflate(R.layout.settings, container, false);
			
			myPrefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
			// SharedPreferences keeps registered listeners only through weak references, which is
			// why the listener lives in a field of the fragment rather than in a local.
			myPrefs.registerOnSharedPreferenceChangeListener(settingsChanged);
			prefsEditor = myPrefs.edit();

			// Each tap of this button closes the current cache database, opens a new one and
			// empties it.
			Button clearCache = (Button) ll.findViewById(R.id.clearCache);

			clearCache.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// prepareDBCache must run first, because clearCacheDB uses the cacheDB it
					// assigns. Each tap closes the earlier DBCache and opens a fresh one.
					closeDBCache();
					prepareDBCache();
					// The message appears only when the delete succeeded.
					if (clearCacheDB())
						Toast.makeText(activity, getString(R.string.cache_cleared),
								Toast.LENGTH_SHORT).show();
				}
			});

			TextView version = (TextView) ll.findViewById(R.id.versionValue);
			
			numberOfTranslation = (TextView) ll.findViewById(R.id.numberOfTranslationValue);
			// Defaults to 5 when nothing is stored yet; the +"" turns the int into the text the
			// TextView shows.
			numberOfTranslation.setText(myPrefs.getInt("number_of_translation", 5)+"");
			
			fontSize = (TextView) ll.findViewById(R.id.fontSizeValue);
			
			// Font codes are 1 for small, 0 for medium and 2 for big. With nothing stored, 0 is
			// read and "medium" is shown; any other stored number leaves the label as the layout
			// set it.
			if(myPrefs.getInt("font_size", 0) == 1){
				fontSize.setText(getString(R.string.small));
			}else if (myPrefs.getInt("font_size", 0) == 0){
				fontSize.setText(getString(R.string.medium));
			}else if (myPrefs.getInt("font_size", 0) == 2){
				fontSize.setText(getString(R.string.big));
			}
			
			numberOfTranslation.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// A new dialog and a new set of rows are built on every tap, so no state
					// carries over from an earlier dialog.
					translationDialog = new Dialog(activity,R.style.dialog_no_title_style);
					translationDialog.setContentView(R.layout.spinner);
					
					// A touch outside closes the dialog without writing anything.
					translationDialog.setCanceledOnTouchOutside(true);
					
					LinearLayout ll = (LinearLayout) translationDialog.findViewById(R.id.listLay);
					
					LayoutInflater inflater = (LayoutInflater) translationDialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					View spinnerDivider;
					int counter = 0;
					
					// offers 3 to 10 translations
					for (int pos = 2; pos < 10; pos ++) {
						
						View item = inflater.inflate(R.layout.spinner_item, null);
						TextView text = (TextView) item.findViewById(R.id.spinnerText);
						
						// The row shows pos+1 and its click stores position+1, so the shown and
						// stored numbers match: for pos 4 the row reads "5" and a tap stores 5.
						text.setText((pos+1)+"");
						
						text.setOnClickListener(new OnClickListener() {
							// pos changes on every pass and cannot be captured by the inner class,
							// so init copies the current value into the listener's own field and
							// returns the listener for setOnClickListener.
							int position;
							public OnClickListener init(int pos) {
								this.position = pos;
								return this;
							}
							
							@Override
							public void onClick(View v) {
								// The label text and the stored count come from the same
								// position+1, so they cannot disagree.
								prefsEditor.putInt("number_of_translation", position+1);
								prefsEditor.commit();
								numberOfTranslation.setText((position+1)+"");
								translationDialog.dismiss();
							}
						}.init(pos));
				
						ll.addView(item, counter);
						
						// A divider follows every row except the last one, which is pos 9 and
						// shows "10".
						if(pos != 9){
							spinnerDivider = inflater.inflate(R.layout.spinner_divider, null);
							ll.addView(spinnerDivider);
						}
						
						counter ++;

					}
					
					translationDialog.show();

				}
			});
			
			
			fontSize.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Like the translation dialog, this one is rebuilt on every tap, with three
					// fixed rows whose stored codes match the ones read when the page was built.
					fontDialog = new Dialog(activity,R.style.dialog_no_title_style);
					fontDialog.setContentView(R.layout.spinner);
					
					fontDialog.setCanceledOnTouchOutside(true);
					
					LinearLayout ll = (LinearLayout) fontDialog.findViewById(R.id.listLay);
					
					LayoutInflater inflater = (LayoutInflater) fontDialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					View item1 = inflater.inflate(R.layout.spinner_item, null);
					TextView text1 = (TextView) item1.findViewById(R.id.spinnerText);
					
					text1.setText(getString(R.string.small));
					
					text1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Stores code 1, which the page reads back as "small".
							prefsEditor.putInt("font_size", 1);
							prefsEditor.commit();
							fontSize.setText(getString(R.string.small));
							fontDialog.dismiss();
						}
					});
					
					ll.addView(item1);
					
					View spinnerDivider1 = inflater.inflate(R.layout.spinner_divider, null);
					ll.addView(spinnerDivider1);
					
					
					View item2 = inflater.inflate(R.layout.spinner_item, null);
					TextView text2 = (TextView) item2.findViewById(R.id.spinnerText);
					
					text2.setText(getString(R.string.medium));
					
					text2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Stores code 0, the same value assumed when nothing has been stored
							// yet.
							prefsEditor.putInt("font_size", 0);
							prefsEditor.commit();
							fontSize.setText(getString(R.string.medium));
							fontDialog.dismiss();
						}
					});
					
					ll.addView(item2);
					
					
					View spinnerDivider2 = inflater.inflate(R.layout.spinner_divider, null);
					ll.addView(spinnerDivider2);
					
					View item3 = inflater.inflate(R.layout.spinner_item, null);
					TextView text3 = (TextView) item3.findViewById(R.id.spinnerText);
					
					text3.setText(getString(R.string.big));
					
					text3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Stores code 2, read back as "big".
							prefsEditor.putInt("font_size", 2);
							prefsEditor.commit();
							fontSize.setText(getString(R.string.big));
							fontDialog.dismiss();
						}
					});
					
					ll.addView(item3);
					
					
					fontDialog.show();

				}
			});

			CheckBox gameEffectsCheckBox = (CheckBox) ll.findViewById(R.id.gameEffectsCheckBox);
			// The stored state is applied before the listener is attached, so filling the box does
			// not trigger a write or a change flag. The same order is used for every checkbox
			// below.
			gameEffectsCheckBox.setChecked(myPrefs.getBoolean("sound_effects", true));
			gameEffectsCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The stored boolean always equals isChecked; the else-if branch handles the
					// unchecked case.
					if(isChecked){
						prefsEditor.putBoolean("sound_effects", true);
						prefsEditor.commit();
					} else if (isChecked == false){
						prefsEditor.putBoolean("sound_effects", false);
						prefsEditor.commit();
					}
				}
			});
			
			CheckBox autoCompleteCheckBox = (CheckBox) ll.findViewById(R.id.autoCompleteCheckBox);
			autoCompleteCheckBox.setChecked(myPrefs.getBoolean("auto_complete", true));
			autoCompleteCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						prefsEditor.putBoolean("auto_complete", true);
						prefsEditor.commit();
					} else if (isChecked == false){
						prefsEditor.putBoolean("auto_complete", false);
						prefsEditor.commit();
					}
				}
			});
			
			CheckBox recentSearchesCheckBox = (CheckBox) ll.findViewById(R.id.recentSearchesCheckBox);
			recentSearchesCheckBox.setChecked(myPrefs.getBoolean("recent_searches", true));
			recentSearchesCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					if(isChecked){
						prefsEditor.putBoolean("recent_searches", true);
						prefsEditor.commit();
					} else if (isChecked == false){
						prefsEditor.putBoolean("recent_searches", false);
						prefsEditor.commit();
					}
				}
			});

			CheckBox englishCheckBox = (CheckBox) ll.findViewById(R.id.englishCheckBox);
			// These language boxes start checked when nothing is stored; from Spanish on, the
			// defaults are false.
			englishCheckBox.setChecked(myPrefs.getBoolean("english", true));
			englishCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						prefsEditor.putBoolean("english", true);
						prefsEditor.commit();
					} else if (isChecked == false){
						prefsEditor.putBoolean("english", false);
						prefsEditor.commit();
					}
				}
			});

			CheckBox turkishCheckBox = (CheckBox) ll.findViewById(R.id.TurkishCheckBox);
			turkishCheckBox.setChecked(myPrefs.getBoolean("turkish", true));
			turkishCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						prefsEditor.putBoolean("turkish", true);
						prefsEditor.commit();
					} else if (isChecked == false){
						prefsEditor.putBoolean("turkish", false);
						prefsEditor.commit();
					}
				}
			});

			CheckBox germanCheckBox = (CheckBox) ll.findViewById(R.id.germanCheckBox);
			germanCheckBox.setChecked(myPrefs.getBoolean("german", true));
			germanCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						prefsEditor.putBoolean("german", true);
						prefsEditor.commit();
					} else if (isChecked == false){
						prefsEditor.putBoolean("german", false);
						prefsEditor.commit();
					}
				}
			});
			
			CheckBox greekCheckBox = (CheckBox) ll.findViewById(R.id.greekCheckBox);
			greekCheckBox.setChecked(myPrefs.getBoolean("greek", true));
			greekCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						prefsEditor.putBoolean("greek", true);
						prefsEditor.commit();
					} else if (isChecked == false){
						prefsEditor.putBoolean("greek", false);
						prefsEditor.commit();
					}
				}
			});

			CheckBox spanishCheckBox = (CheckBox) ll.findViewById(R.id.spanishCheckBox);
			// When no value has been stored, this and the remaining language boxes read false and
			// start unchecked.
			spanishCheckBox.setChecked(myPrefs.getBoolean("spanish", false));
			spanishCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					if(isChecked){
						prefsEditor.putBoolean("spanish", true);
						prefsEditor.commit();
					} else if (isChecked == false){
						prefsEditor.putBoolean("spanish", false);
						prefsEditor.commit();
					}
				}
			});

			
			CheckBox russianCheckBox = (CheckBox) ll.findViewById(R.id.russianCheckBox);
			russianCheckBox.setChecked(myPrefs.getBoolean("russian", false));
			russianCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					if(isChecked){
						prefsEditor.putBoolean("russian", true);
						prefsEditor.commit();
					} else if (isChecked == false){
						prefsEditor.putBoolean("russian", false);
						prefsEditor.commit();
					}
				}
			});

			
			CheckBox frenchCheckBox = (CheckBox) ll.findViewById(R.id.frenchCheckBox);
			frenchCheckBox.setChecked(myPrefs.getBoolean("french", false));
			frenchCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					if(isChecked){
						prefsEditor.putBoolean("french", true);
						prefsEditor.commit();
					} else if (isChecked == false){
						prefsEditor.putBoolean("french", false);
						prefsEditor.commit();
					}
				}
			});
			
			
			CheckBox italianCheckBox = (CheckBox) ll.findViewById(R.id.italianCheckBox);
			italianCheckBox.setChecked(myPrefs.getBoolean("italian", false));
			italianCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					if(isChecked){
						prefsEditor.putBoolean("italian", true);
						prefsEditor.commit();
					} else if (isChecked == false){
						prefsEditor.putBoolean("italian", false);
						prefsEditor.commit();
					}
				}
			});
			
			
			CheckBox portugueseCheckBox = (CheckBox) ll.findViewById(R.id.portugueseCheckBox);
			portugueseCheckBox.setChecked(myPrefs.getBoolean("portuguese", false));
			portugueseCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton portuguese,	boolean isChecked) {
					if(isChecked){
						prefsEditor.putBoolean("portuguese", true);
						prefsEditor.commit();
					} else if (isChecked == false){
						prefsEditor.putBoolean("portuguese", false);
						prefsEditor.commit();
					}
				}
			});
			
			
			CheckBox danishCheckBox = (CheckBox) ll.findViewById(R.id.danishCheckBox);
			danishCheckBox.setChecked(myPrefs.getBoolean("danish", false));
			danishCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					if(isChecked){
						prefsEditor.putBoolean("danish", true);
						prefsEditor.commit();
					} else if (isChecked == false){
						prefsEditor.putBoolean("danish", false);
						prefsEditor.commit();
					}
				}
			});

			
			
			CheckBox finnishCheckBox = (CheckBox) ll.findViewById(R.id.finnishCheckBox);
			finnishCheckBox.setChecked(myPrefs.getBoolean("finnish", false));
			finnishCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					if(isChecked){
						prefsEditor.putBoolean("finnish", true);
						prefsEditor.commit();
					} else if (isChecked == false){
						prefsEditor.putBoolean("finnish", false);
						prefsEditor.commit();
					}
				}
			});
			
			
			CheckBox dutchCheckBox = (CheckBox) ll.findViewById(R.id.dutchCheckBox);
			dutchCheckBox.setChecked(myPrefs.getBoolean("dutch", false));
			dutchCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					if(isChecked){
						prefsEditor.putBoolean("dutch", true);
						prefsEditor.commit();
					} else if (isChecked == false){
						prefsEditor.putBoolean("dutch", false);
						prefsEditor.commit();
					}
				}
			});
			
			
			CheckBox polishCheckBox = (CheckBox) ll.findViewById(R.id.polishCheckBox);
			polishCheckBox.setChecked(myPrefs.getBoolean("polish", false));
			polishCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					if(isChecked){
						prefsEditor.putBoolean("polish", true);
						prefsEditor.commit();
					} else if (isChecked == false){
						prefsEditor.putBoolean("polish", false);
						prefsEditor.commit();
					}
				}
			});

			
			// The version text comes from Tools.getAppVersion with the host activity as Context.
			version.setText(Tools.getAppVersion(activity));
			

			return ll;
			
		}

	}


	/**
	 * Only calls the superclass; all setup happens in onCreateView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Asks the host to request an ad. Any exception is caught and ignored, including a
	 * ClassCastException when the host is not a LauncherActivity, so nothing happens in that case.
	 */
	public void update(){
		try {
			((LauncherActivity) activity).requestAd();
		} catch (Exception e) {
		}

	}

	/**
	 * Both steps swallow their failures. If opening fails, the DBCache is still assigned, and the
	 * delete in clearCacheDB is what then reports the error.
	 */
	private void prepareDBCache() {
		// prepare or open the cache db
		cacheDB = new DBCache(activity);
		try {
			// The IOException is dropped, so the open step below runs even if creation failed.
			cacheDB.createDataBase();
		} catch (IOException e1) {
		}

		try {
			// Opening must come after creation because the delete runs on the database opened
			// here.
			cacheDB.openDataBase();
		} catch (SQLException e) {
		}

	}

	/**
	 * Returns true only when the delete statement ran without any exception; on failure it logs
	 * the exception and returns false, and no toast is shown.
	 */
	private boolean clearCacheDB() {
		boolean r = true;

		try {
			// Removes every row of the cache table but keeps the table itself.
			cacheDB.DB.execSQL("DELETE FROM cache");
		} catch (Exception e) {
			r = false;
			Log.e("Error", "Error", e);
		}

		return r;
	}

	/**
	 * On the first clear-cache tap, and when onDestroy runs before any tap, cacheDB is still null;
	 * the exception from close is caught and ignored.
	 */
	private void closeDBCache() {
		try {
			cacheDB.close();
		} catch (Exception e) {
		}

	}

	/**
	 * Closes the last opened cache database before the fragment is torn down. Any failure is
	 * ignored so that super.onDestroy always runs.
	 */
	@Override
	public void onDestroy() {
		try {
			closeDBCache();
		} catch (Exception e) {
		}

		super.onDestroy();
	}

}
