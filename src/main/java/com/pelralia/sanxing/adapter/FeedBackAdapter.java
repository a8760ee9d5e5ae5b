/*
 * Shows a list of feedback entries, each with its text, its send time and an optional reply with
 * its own time, plus a delete checkbox that appears only in edit mode. Check states live in a
 * Boolean list that the caller passes in, indexed by row position. The adapter reads that list
 * when binding rows and when building the remove list. Checkbox clicks are only passed on to
 * OnClickCheckBoxListener, so the caller must write each new state back. Calling getRemoveList and
 * then removeList takes the checked entries out of the shown list and redraws it.
 */
package com.pelralia.sanxing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelralia.sanxing.activity.R;
import com.pelralia.sanxing.domain.FeedBack;
import com.pelralia.sanxing.listener.OnClickCheckBoxListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedBackAdapter extends BaseAdapter {
	private Context mContext;
	private List<FeedBack> feedBackList;
	private boolean isHideDeleteArea = true;
	/**
	 * Entry i is the check state of row i in feedBackList, so this list must be at least as long
	 * as feedBackList whenever rows are bound or getRemoveList runs.
	 */
	private List<Boolean> checkedBoxStateList = new ArrayList<Boolean>();
	private OnClickCheckBoxListener mOnClickCheckBoxListener = null;
	private static final int COLOR_B3 = Color.parseColor("#b30000");
	
	public FeedBackAdapter(Context ctx, List<Boolean> checkedBoxStateList, OnClickCheckBoxListener l, List<FeedBack> feedBackList) {
		this.mContext = ctx;
		this.checkedBoxStateList = checkedBoxStateList;
		this.mOnClickCheckBoxListener = l;
		this.feedBackList = feedBackList;
	}
	
	public void setFeedBackList(List<FeedBack> feedBackList) {
		this.feedBackList = feedBackList;
		this.notifyDataSetChanged();
	}
	
	public List<FeedBack> getFeedBackList() {
		return feedBackList;
	}
	
	/**
	 * Returns null when the list is null or empty; otherwise it returns the entries whose check
	 * state is true, in list order, which may be an empty list.
	 */
	public List<FeedBack> getRemoveList() {
		List<FeedBack> removeList = new ArrayList<FeedBack>();
		List<FeedBack> list = getFeedBackList();
		if ((list == null) || list.isEmpty()) {
			removeList = null;
		} else {
			for (int i = 0; i < list.size(); i++) {
				if (checkedBoxStateList.get(i)) {
					removeList.add(list.get(i));
				}
			}
		}

		return removeList;
	}
	
	/**
	 * Entries are matched by equals, and each item in removeList takes out at most one match;
	 * checkedBoxStateList is left unchanged.
	 */
	public void removeList(List<FeedBack> removeList) {
		if ((removeList == null) || removeList.isEmpty()) {
			return;
		}
		for (FeedBack feedBack : removeList) {
			if (feedBackList.contains(feedBack)) {
				feedBackList.remove(feedBack);
			}
		}

		this.notifyDataSetChanged();
	}

	/**
	 * Unlike getItem, an index outside the list gives null instead of an exception.
	 */
	public FeedBack getItemByIndex(int pos) {
		if ((pos >= 0) && (pos < feedBackList.size())) {
			return feedBackList.get(pos);
		} else {
			return null;
		}
	}
	
	/**
	 * Passing true hides the checkboxes; the redraw makes every visible row apply the new setting.
	 */
	public void setHideDeleteArea(boolean b) {
		isHideDeleteArea = b;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return feedBackList.size();
	}

	@Override
	public Object getItem(int position) {
		return feedBackList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FeedBack feedBack = feedBackList.get(position);

		ViewHolder holder = null;
		// A new row looks up its child views once and keeps them in a ViewHolder on its tag, so a
		// recycled row skips the lookups.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.feedback_item, null);
			holder = new ViewHolder();
			holder.cb_delete = (CheckBox) convertView.findViewById(R.id.cb_delete);
			holder.center_rel = (RelativeLayout) convertView.findViewById(R.id.center_rel);
			holder.context_replay_tv = (TextView) convertView.findViewById(R.id.context_replay_tv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.reply_rl = (RelativeLayout) convertView.findViewById(R.id.reply_rl);
			holder.replay_tv = (TextView) convertView.findViewById(R.id.replay_tv);
			holder.reply_time_tv = (TextView) convertView.findViewById(R.id.reply_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//update UI
		holder.cb_delete.setVisibility(isHideDeleteArea ? View.INVISIBLE : View.VISIBLE);
		holder.cb_delete.setChecked(checkedBoxStateList.get(position));
		// Reports the box's new state with this row's position; the adapter never writes
		// checkedBoxStateList itself, so the listener's owner must keep it in step.
		holder.cb_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickCheckBoxListener != null) {
                	mOnClickCheckBoxListener.onCheckBoxClicked(((CheckBox) v).isChecked(), position);
                }
            }
        });
		
		// Only type 1 items have their text fields filled in; any other item shows none, so a
		// recycled row does not keep an earlier row's texts.
		if (feedBack.getType() == 1) {
			// A null or empty reply hides the whole reply block, so a recycled row does not keep
			// another entry's reply.
			if (feedBack.getReply() != null && !feedBack.getReply().equals("")) {
				holder.reply_rl.setVisibility(View.VISIBLE);
				String reply = "[客服回复:]"+feedBack.getReply();
				holder.replay_tv.setText(reply);
				holder.replay_tv.setTextColor(mContext.getResources().getColor(
						R.color.gray));
				// The reply time is read as milliseconds and printed as the date, two spaces, then
				// hours, minutes and seconds.
				holder.reply_time_tv.setText((new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss"))
						.format(new Date(feedBack.getReplyTime())));
				holder.reply_time_tv.setTextColor(mContext.getResources().getColor(
						R.color.gray));
			} else {
				holder.reply_rl.setVisibility(View.GONE);
			}
			holder.context_replay_tv.setText(feedBack.getContent());
			holder.context_replay_tv.setTextColor(mContext.getResources()
					.getColor(R.color.white));
			holder.time_tv.setText((new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss"))
					.format(new Date(feedBack.getFeedbackTime())));
			holder.time_tv.setTextColor(mContext.getResources()
					.getColor(R.color.white));
		} else {
			holder.reply_rl.setVisibility(View.GONE);
			holder.context_replay_tv.setText("");
			holder.time_tv.setText("");
		}
		return convertView;
	}

	private class ViewHolder {
		public CheckBox cb_delete;
		private RelativeLayout center_rel;
		private TextView context_replay_tv, time_tv;
		private RelativeLayout reply_rl;
		private TextView replay_tv;
		private TextView reply_time_tv;
	}
}
