/*
 * Lists the words of the words_saved table in a DBHistory database and lets the user delete them
 * in edit mode, email them all, or open one on pager page 0. onCreateView wires the buttons and
 * opens the database. onResume and update reload the rows through getFavoritesOnDB into a single
 * reused LazyAdapter. The isEdit flag links the edit and ok buttons, the adapter's editStatus and
 * onItemClick.
 */
package com.welrolin;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welrolin.utils.CustomViewPager;
import com.welrolin.utils.DBHistory;
import com.welrolin.utils.LazyAdapter;

import java.io.IOException;
import java.util.ArrayList;

public class FavoritesFragment extends Fragment implements AdapterView.OnItemClickListener {
	Activity activity;
	CustomViewPager viewPager;
	LinearLayout ll;
	DBHistory historyDB;
	protected ListView listViewFavorite;
	/**
	 * True while the list is in delete mode; only the edit and ok buttons toggle it, and it is
	 * copied into the adapter's editStatus on every toggle and reload.
	 */
	protected boolean isEdit = false;
	/**
	 * Words in the order the query returns them, rebuilt on each reload; onItemClick indexes it by
	 * row position, so it must be the same list the adapter shows.
	 */
	protected ArrayList<String> data;
	LazyAdapter adapter;

	Button edit, ok;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		activity = getActivity();
		// In the launcher the container is its CustomViewPager, which a tapped word later uses to
		// switch pages; MainActivity hosts the page in a FrameLayout.
		if (container instanceof CustomViewPager)
			viewPager = (CustomViewPager) container;
		ll = (LinearLayout) inflater.inflate(R.layout.favorites, container,
				false);

		listViewFavorite = (ListView) ll.findViewById(R.id.listViewFavorite);
		listViewFavorite.setOnItemClickListener(this);

		ok = (Button) ll.findViewById(R.id.ok);
		// Leaving edit mode only redraws the rows with the adapter's new editStatus; the words are
		// not reloaded from the database.
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isEdit = false;
				LazyAdapter ad = (LazyAdapter) listViewFavorite.getAdapter();
				ad.editStatus = isEdit;
				listViewFavorite.invalidateViews();
				listViewFavorite.setFastScrollEnabled(true);
				ok.setVisibility(View.GONE);
				edit.setVisibility(View.VISIBLE);
			}
		});
		ok.setVisibility(View.GONE);

		edit = (Button) ll.findViewById(R.id.edit);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isEdit = true;
				LazyAdapter ad = (LazyAdapter) listViewFavorite.getAdapter();
				ad.editStatus = isEdit;
				listViewFavorite.invalidateViews();
				listViewFavorite.setFastScrollEnabled(true);
				ok.setVisibility(View.VISIBLE);
				edit.setVisibility(View.GONE);
			}
		});
		
		Button send = (Button) ll.findViewById(R.id.send);

		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Sesli Sözlük Favorileri");
				String emailContent = "";
				// Puts one word per line, so the list [a, b] gives the body "a\nb\n".
				for (int i = 0; i < data.size(); i++) {
					emailContent += (data.get(i).toString() + "\n");
				}
				emailIntent.putExtra(
						android.content.Intent.EXTRA_TEXT,
						emailContent);
				Intent choserIntent = Intent
						.createChooser(emailIntent, "Email Gönder...");
				startActivity(choserIntent);				
			}
			
		});

		prepareDBHistory();
		return ll;
	}

	@Override
	public void onResume() {
		// listViewFavorite stays null when onCreateView returned early for a null container, so
		// nothing is reloaded in that case.
		if (listViewFavorite != null) {
			getFavoritesOnDB();
		}
		super.onResume();
	}

	public void update() {
		// When the host is not a LauncherActivity the cast throws, and that exception is ignored
		// so the reload below still runs.
		try{
			((LauncherActivity) activity).requestAd();
		}catch(Exception e){}
		
		if (listViewFavorite != null) {
			getFavoritesOnDB();
		}
	}

	private void deleteFavorite(String word) {
		try {
			String sql = "DELETE FROM words_saved WHERE word=?";

			// A case-insensitive lookup checks that the word exists before the DELETE runs; the
			// list is reloaded afterwards either way.
			Cursor c = historyDB.DB.query("words_saved", new String[] {
					"word"
			}, "word=? COLLATE NOCASE",
					new String[] { word }, "", "", "");

			c.moveToFirst();
			if (c.getCount() > 0)
				historyDB.DB.execSQL(sql, new Object[] { word });
			c.close();
		} catch (Exception e) {
		}
		getFavoritesOnDB();
	}

	private void prepareDBHistory() {
		historyDB = new DBHistory(activity);
		try {
			// createDataBase runs before openDataBase, and a failure in either is not reported
			// here.
			historyDB.createDataBase();
		} catch (IOException ioe) {

		}
		try {
			historyDB.openDataBase();
		} catch (SQLException sqle) {

		}
	}

	protected void getFavoritesOnDB() {
		String TableName = "words_saved";
		data = new ArrayList<String>();
		try {
			// Empty selection, grouping and order strings select every row of words_saved.
			Cursor c = historyDB.DB.query(TableName, new String[] { "word" }, "",
					new String[] {}, "", "", "");
			int wordColumn = c.getColumnIndex("word");
			c.moveToFirst();
			if (!((c.getCount() == 0) || c == null)) {
				String firstName = c.getString(wordColumn);
				data.add(firstName);
				while (c.moveToNext()) {
					String Name = c.getString(wordColumn);
					data.add(Name);
				}
			}
			c.close();
			// An existing adapter is reused by swapping in the new list, so the ListView keeps one
			// adapter across reloads; a new adapter is made only on the first load.
			LazyAdapter ad = (LazyAdapter) listViewFavorite.getAdapter();
			if (ad != null) {
				ad.editStatus = isEdit;
				ad.data = data;
				ad.notifyDataSetChanged();
			} else {
				adapter = new LazyAdapter(activity, data, isEdit);
				adapter.notifyDataSetChanged();
				listViewFavorite.setAdapter(adapter);
			}

			listViewFavorite.setFastScrollEnabled(true);
			// The buttons are synced with isEdit, so exactly one of edit and ok is visible after a
			// reload.
			if(isEdit){
				edit.setVisibility(View.GONE);
				ok.setVisibility(View.VISIBLE);				
			}else{
				edit.setVisibility(View.VISIBLE);
				ok.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// In edit mode a tap deletes the word; otherwise the word goes to the pager and page 0 is
		// shown.
		if (isEdit) {
			deleteFavorite(data.get(position).toString());
		} else {
			viewPager.setTempWord(data.get(position).toString());
			viewPager.setCurrentItem(0);
		}
	}

	private void closeDBHistory() {
		try {
			historyDB.close();
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		closeDBHistory();
		super.onDestroy();
	}
}
