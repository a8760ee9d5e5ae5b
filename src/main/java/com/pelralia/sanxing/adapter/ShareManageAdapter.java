/*
 * Backs a list of ShareManage rows. Each row describes a share the user made, its time, a cancel
 * action, and a delete checkbox shown only in delete mode. Rows and the caller's checkbox state
 * list are matched by position, so the state list needs an entry for every row. getRemoveList
 * picks the checked rows, and removeList deletes them and redraws. Cancel clicks go to the hosting
 * ShareManageActivity, and PreferenceStorage supplies the username shown for account shares.
 */
package com.pelralia.sanxing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelralia.sanxing.activity.R;
import com.pelralia.sanxing.activity.ShareManageActivity;
import com.pelralia.sanxing.domain.ShareManage;
import com.pelralia.sanxing.listener.OnClickCheckBoxListener;
import com.pelralia.sanxing.storage.PreferenceStorage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShareManageAdapter extends BaseAdapter {
	
	private static final int COLOR_B3 = Color.parseColor("#b30000");
	private Context mContext;
	private List<ShareManage> shareManageList;
	private boolean isHideDeleteArea = true;
	private List<Boolean> checkedBoxStateList = new ArrayList<Boolean>();
	private OnClickCheckBoxListener mOnClickCheckBoxListener = null;
	/**
	 * Built in the constructor from the given context and read only for the username in
	 * account-share rows.
	 */
	private  PreferenceStorage ps ;
	
	public ShareManageAdapter(Context ctx, List<Boolean> checkedBoxStateList, OnClickCheckBoxListener l, List<ShareManage> mll){
		this.mContext = ctx;
		this.checkedBoxStateList = checkedBoxStateList;
		this.mOnClickCheckBoxListener = l;
		this.shareManageList = mll;
		 ps = new PreferenceStorage(mContext);
	}
	
	public void setShareManageList(List<ShareManage> shareManageList){
		this.shareManageList = shareManageList;
		notifyDataSetChanged();
	}
	
	public List<ShareManage> getShareManageList(){
		return shareManageList;
	}
	
	/**
	 * Returns the checked rows in list order, or null when there are no rows; the state list must
	 * be at least as long as the row list.
	 */
	public List<ShareManage> getRemoveList(){
		List<ShareManage> removeList = new ArrayList<ShareManage>();		
		List<ShareManage> list = getShareManageList();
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
	 * Drops each given row by equals, first match only, and redraws once; null or empty input does
	 * nothing.
	 */
	public void removeList(List<ShareManage> removeList){
		if(removeList != null && !removeList.isEmpty()){
			for(ShareManage shareManage : removeList){
				if(shareManageList.contains(shareManage)){
					shareManageList.remove(shareManage);
				}
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns null instead of throwing when the position is outside the list.
	 */
	public ShareManage getItemByIndex(int position) {
		if (position >= 0 && position < shareManageList.size()) {
			return shareManageList.get(position);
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
		return shareManageList.size();
	}

	@Override
	public Object getItem(int position) {
		return shareManageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ShareManage shareManage = shareManageList.get(position);
		ViewHolder holder = null;
		if(view == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.sharemanage_item, null);
			holder = new ViewHolder();
			holder.cb_delete = (CheckBox)view.findViewById(R.id.cb_delete);
			holder.context_replay_tv = (TextView)view.findViewById(R.id.context_replay_tv);
			holder.time_tv = (TextView)view.findViewById(R.id.time_tv);
			holder.cancel_share_manage = (TextView)view.findViewById(R.id.cancel_share_manage);
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}
		holder.cb_delete.setVisibility(isHideDeleteArea ? View.GONE : View.VISIBLE);
		holder.cb_delete.setChecked(checkedBoxStateList.get(position));
		// This click handler requires the listener given to the constructor to be non-null.
		holder.cb_delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mOnClickCheckBoxListener.onCheckBoxClicked(((CheckBox)v).isChecked(), position);
			}
		});
		// Share type 0 names the shared device and type 1 the current account's username; any
		// other type leaves the recycled row's text unchanged.
		if(shareManage.getShareType() == 0){
			holder.context_replay_tv.setText("您向" + shareManage.getToUser() + "分享了设备：" + shareManage.getDeviceName());
		}else if(shareManage.getShareType() == 1){
			holder.context_replay_tv.setText("您向"+shareManage.getToUser()+"分享了账号：" + ps.getUsername() );
		}
		// getTime is read as milliseconds since the epoch and formatted in the device's default
		// time zone, with two spaces between the date and the time.
		holder.time_tv.setText(new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(new Date(shareManage.getTime())));
		// The cancel click needs mContext to be a ShareManageActivity and passes the row position
		// with the share id.
		holder.cancel_share_manage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((ShareManageActivity)mContext).reject(position,shareManage.getShareId());
				notifyDataSetChanged();
			}
		});
		
		return view;
	}
	
	private class ViewHolder{
		TextView context_replay_tv;
		TextView time_tv;
		TextView cancel_share_manage;
		CheckBox cb_delete;
	}

}
