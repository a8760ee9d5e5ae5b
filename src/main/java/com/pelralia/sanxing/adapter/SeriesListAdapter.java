package com.pelralia.sanxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelralia.sanxing.activity.R;
import com.pelralia.sanxing.domain.ModelShow;

import java.util.List;

/**
 * 型号列表：每组第一行显示首字母
 */
public class SeriesListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ModelShow> list;

	public SeriesListAdapter(Context ctx, List<ModelShow> list) {
		this.mContext = ctx;
		this.list = list;
	}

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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item, null);
		}
		TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		ModelShow model = list.get(position);
		String letter = model.getSortLetters();
		if (letter != null && (position == 0 || !letter.equals(list.get(position - 1).getSortLetters()))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(letter);
		} else {
			catalog.setVisibility(View.GONE);
		}
		title.setText(model.getM_label_show());
		return convertView;
	}
}
