/*
 * Backs a list of XGMessage rows. Each row shows the receive time, the content, a handled state
 * with agree and reject buttons, and a delete checkbox that appears only in delete mode. The
 * message list and the checkbox state list come from the caller and are kept by reference. They
 * are matched by position, so the state list needs an entry for every message. The caller gets the
 * checked rows from getRemoveList and passes that result to removeList, which drops them and
 * redraws. Agree and reject clicks go to the hosting MessageListActivity, and checkbox clicks go
 * to the OnClickCheckBoxListener.
 */
package com.pelralia.sanxing.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelralia.sanxing.activity.MessageListActivity;
import com.pelralia.sanxing.activity.R;
import com.pelralia.sanxing.domain.XGMessage;
import com.pelralia.sanxing.listener.OnClickCheckBoxListener;

import java.util.ArrayList;
import java.util.List;

public class MessagesAdapter extends BaseAdapter {
	
	private static final int COLOR_B3 = Color.parseColor("#b30000");
	private Context mContext;
	private List<XGMessage> xGMessageList;
	private boolean isHideDeleteArea = true;
	/**
	 * Holds one entry per message position, true when that row's delete box is checked; the
	 * constructor replaces this default with the caller's list.
	 */
	private List<Boolean> checkedBoxStateList = new ArrayList<Boolean>();
	private OnClickCheckBoxListener mOnClickCheckBoxListener = null;
	
	public MessagesAdapter(Context ctx, List<Boolean> checkedBoxStateList, OnClickCheckBoxListener l, List<XGMessage> mll){
		this.mContext = ctx;
		this.checkedBoxStateList = checkedBoxStateList;
		this.mOnClickCheckBoxListener = l;
		this.xGMessageList = mll;
	}
	
	/**
	 * Swaps in a new message list and redraws, but leaves the checkbox state list alone, so the
	 * caller must keep the two lists the same length.
	 */
	public void setXGMessageList(List<XGMessage> list){
		this.xGMessageList = list;
		this.notifyDataSetChanged();
	}
	
	public List<XGMessage> getXGMessageList(){
		return xGMessageList;
	}
	
	/**
	 * Returns the messages whose state entry is true, in list order, or null rather than an empty
	 * list when there are no messages. For example, checks [false, true, true] over three messages
	 * return the second and third.
	 */
	public List<XGMessage> getRemoveList(){
		List<XGMessage> removeList = new ArrayList<XGMessage>();		
		List<XGMessage> list = getXGMessageList();
		if(list != null && !list.isEmpty()){
			for(int i=0;i<list.size();i++){
				if(checkedBoxStateList.get(i)){
					removeList.add(list.get(i));
				}
			}
		}else{
			removeList = null;
		}
		return removeList;
	}
	
	/**
	 * Removes each given message by equals, first match only, and redraws once at the end; null or
	 * empty input changes nothing and skips the refresh.
	 */
	public void removeList(List<XGMessage> removeList){
		if(removeList != null && !removeList.isEmpty()){
			for(XGMessage xGMessage : removeList){
				if(xGMessageList.contains(xGMessage)){
					this.xGMessageList.remove(xGMessage);
				}
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns null for a negative or too large position instead of throwing, unlike getItem.
	 */
	public XGMessage getItemByIndex(int position) {
		if (position >= 0 && position < xGMessageList.size()) {
			return xGMessageList.get(position);
		} else {
			return null;
		}
	}
	
	public void setHideDeleteArea(boolean flag){
		isHideDeleteArea = flag;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return xGMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		return xGMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final XGMessage xGMessage = xGMessageList.get(position);
		ViewHolder holder = null;
		// Only a newly inflated row gets a ViewHolder tag; a recycled row reuses its tag, so every
		// field below must be set again on each call.
		if(view == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.message_item, null);
			
			holder = new ViewHolder();
			
			holder.agree_bt = (Button)view.findViewById(R.id.agree_bt);
			holder.reject_bt = (Button)view.findViewById(R.id.reject_bt);
			holder.state_tv =  (TextView)view.findViewById(R.id.state_tv);
			
			holder.message_time_tv = (TextView)view.findViewById(R.id.message_time_tv);
			holder.message_content_tv = (TextView)view.findViewById(R.id.message_content_tv);			
			holder.cb_delete = (CheckBox)view.findViewById(R.id.cb_delete);
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}
		final Resources res = mContext.getResources();
		holder.cb_delete.setVisibility(isHideDeleteArea ? View.GONE : View.VISIBLE);
		// The checked state comes from the shared state list, so a recycled row does not show
		// another message's check.
		holder.cb_delete.setChecked(checkedBoxStateList.get(position));
		// Flag 1 hides both buttons, grays the text and shows the agreed or rejected label. Flag 0
		// shows the buttons and clears the label. Any other value leaves what the recycled row
		// showed.
		if(xGMessage.getAgreeFlag() == 1){//0 -- 未处理  1 --已处理
			holder.agree_bt.setVisibility(View.INVISIBLE);
			holder.reject_bt.setVisibility(View.INVISIBLE);
			if(xGMessage.getAgree()){//同意
				holder.message_time_tv.setTextColor(res.getColor(R.color.lide_blackgray));
				holder.message_content_tv.setTextColor(res.getColor(R.color.lide_blackgray));
				holder.state_tv.setText("已同意");
			}else{ //拒绝
				holder.message_time_tv.setTextColor(res.getColor(R.color.lide_blackgray));
				holder.message_content_tv.setTextColor(res.getColor(R.color.lide_blackgray));
				holder.state_tv.setText("已拒绝");
			}			
		}else if(xGMessage.getAgreeFlag() == 0){ //未处理
			holder.agree_bt.setVisibility(View.VISIBLE);
			holder.reject_bt.setVisibility(View.VISIBLE);
			holder.state_tv.setText("");
		}		
		
		// The listeners are rebuilt on every call so they capture this row's position and message;
		// a click needs mContext to be a MessageListActivity or the cast throws.
		holder.agree_bt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				((MessageListActivity)mContext).agree(position,xGMessage.getSharedId());
				notifyDataSetChanged();
			}
		});
		holder.reject_bt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				((MessageListActivity)mContext).reject(position,xGMessage.getSharedId());
				notifyDataSetChanged();
			}
		});
		
		// Reports the box's new state and the row position; the adapter itself never writes to the
		// state list.
		holder.cb_delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mOnClickCheckBoxListener != null){
					mOnClickCheckBoxListener.onCheckBoxClicked(((CheckBox)v).isChecked(), position);
				}
			}
		});
		
		if(xGMessage != null){
			holder.message_time_tv.setText(String.valueOf(xGMessage.getReceiveTime()));
			if(!"".equals(xGMessage.getContent())){
				holder.message_content_tv.setText(String.valueOf(xGMessage.getContent()));
			}else{
				holder.message_content_tv.setText("");
			}
		}
		return view;
	}
	
	/**
	 * Keeps the row's child views so findViewById runs once per inflated row.
	 */
	private class ViewHolder{
		TextView state_tv;
		Button	agree_bt;
		Button	reject_bt;
		TextView message_time_tv;
		TextView message_content_tv;
		CheckBox cb_delete;
	}

}
