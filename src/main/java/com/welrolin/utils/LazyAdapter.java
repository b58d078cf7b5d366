/*
 * Turns each string in data into one row view, reusing recycled rows, and takes the delete mark's
 * visibility from editStatus each time a row is bound.
 */
package com.welrolin.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrolin.R;

import java.util.ArrayList;

/**
 * The History and Favorites lists: a row per word. While editStatus is on, each row shows the
 * mark that a tap deletes it.
 */
public class LazyAdapter extends BaseAdapter {

	/**
	 * Public and held by reference, so changes made to this list show once the list view redraws.
	 */
	public ArrayList<String> data;
	public boolean editStatus;
	private final LayoutInflater inflater;

	public LazyAdapter(Activity activity, ArrayList<String> data, boolean editStatus) {
		this.data = data;
		this.editStatus = editStatus;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when a word is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(R.layout.item, parent, false);
		((TextView) row.findViewById(R.id.text)).setText(data.get(position));
		// GONE rather than INVISIBLE, so the mark takes up no room outside edit mode.
		row.findViewById(R.id.image).setVisibility(editStatus ? View.VISIBLE : View.GONE);
		return row;
	}
}
