/*
 * Generic list adapter: subclasses supply each item's letter and title, and getView shows a letter
 * header on the first row of each run. The list is kept by reference, so its sort order is the
 * caller's job.
 */
package com.pelralia.sanxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelralia.sanxing.activity.R;

import java.util.List;

/** A list sorted by first letter: the first row of each letter shows it. */
abstract class LetterListAdapter<T> extends BaseAdapter {

	private Context mContext;
	private List<T> list;

	LetterListAdapter(Context ctx, List<T> list) {
		this.mContext = ctx;
		this.list = list;
	}

	abstract String letter(T item);

	abstract String title(T item);

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so header visibility is set in both branches below; otherwise
		// an old header could reappear.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item, null);
		}
		TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		String letter = letter(list.get(position));
		// Letters A, A, B show headers on rows 0 and 2 only. A null letter shows none, and the row
		// after a null-letter row always gets a header.
		if (letter != null && (position == 0 || !letter.equals(letter(list.get(position - 1))))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(letter);
		} else {
			catalog.setVisibility(View.GONE);
		}
		title.setText(title(list.get(position)));
		return convertView;
	}
}
