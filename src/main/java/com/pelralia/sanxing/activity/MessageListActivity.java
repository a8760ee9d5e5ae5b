/*
 * Shows the share requests fetched from the server. A GetShareHistoryTask runs on its own thread
 * and hands back JSON as GET_SHAREHISTORY_SUCCESS. The handler parses that JSON into XGMessage
 * objects, resets one checkbox state per message, feeds the adapter and marks local messages read.
 * Agree and reject start a GetSharedTask. A successful share leads to a SynchDownShareDeviceTask,
 * whose SYNCH_DOWN_SUCCESS reloads DeviceHolder and fetches the history again. A long press turns
 * on delete mode. Delete removes the checked messages from the local DAO and the adapter. Back and
 * goBack leave delete mode before they close the screen. The history is requested in initView and
 * again in onResume, so a fresh start sends two requests.
 */
package com.pelralia.sanxing.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelralia.sanxing.MyApplication;
import com.pelralia.sanxing.adapter.MessagesAdapter;
import com.pelralia.sanxing.db.DeviceDao;
import com.pelralia.sanxing.db.XGMessageDao;
import com.pelralia.sanxing.domain.XGMessage;
import com.pelralia.sanxing.engine.DeviceHolder;
import com.pelralia.sanxing.engine.GetShareHistoryTask;
import com.pelralia.sanxing.engine.GetSharedTask;
import com.pelralia.sanxing.engine.SynchDownShareDeviceTask;
import com.pelralia.sanxing.listener.OnClickCheckBoxListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListActivity extends DeleteAndRefreshableActivity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	private static final String TAG = "MessageListActivity";
	private List<XGMessage> allXGMessageList = null;
	private ListView lv_message = null;
	private MessagesAdapter messagesAdapter = null;
	private boolean isLongPress = false;
	/**
	 * Holds one flag per message, in the same order as the message list. onCheckBoxClicked indexes
	 * it by position, and both the history load and setViewNormal reset every entry to false.
	 */
	private List<Boolean> checkedBoxStateList = new ArrayList<Boolean>();
	private ImageView iv_delete;
	private RelativeLayout ll_delete;
	private Button fresh;
	private ProgressDialog dialog;
	private ProgressBar fresh_pb;
	public static final int NET_ERROR = 0;
	public static final int GET_SHARED_SUCCESS = 1;
	public static final int GET_SHARED_FAIL = 2;
	public static final int GET_SHAREHISTORY_SUCCESS = 3;
	
	public static final int SYNCH_DOWN_SUCCESS = 4;
	/**
	 * Holds the success flag of the last history response; when it is false the list stays empty.
	 */
	private boolean result = false;
	private static final int CHECKCODE_SCHEDULER = 0x3333;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_list);
		// The refresh dialog closes after 2000 ms through the DISMISS_REFRESH_DIALOG message, whether or not
		// loading has finished.
		showRefreshDialog(handler);
		initView();
		
	}
	
	public void goBack(View v) {
		// Both the long-press state and a visible delete bar lead to setViewNormal, so the first
		// goBack only leaves delete mode and a later one finishes.
		if (isLongPress) {
			setViewNormal();
		} else {
			if (ll_delete.getVisibility() == View.VISIBLE) {
				setViewNormal();
			} else {// 正常状态（未长按的状态）
				finish();
			}
		}
	}

	private void initView() {
		GetShareHistoryTask shareHistory = new GetShareHistoryTask(getApplicationContext(), handler,1);
		new Thread(shareHistory).start();
		fresh_pb = (ProgressBar) findViewById(R.id.fresh_pb);
		fresh = (Button) findViewById(R.id.fresh);
		fresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GetShareHistoryTask shareHistory = new GetShareHistoryTask(getApplicationContext(), handler,1);
				new Thread(shareHistory).start();
				// The refresh button and the progress bar swap back when the next
				// GET_SHAREHISTORY_SUCCESS is handled.
				fresh.setVisibility(View.GONE);
				fresh_pb.setVisibility(View.VISIBLE);
			}
		});
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<XGMessage> removeList = messagesAdapter.getRemoveList();
				// With nothing selected, only a tip is shown and no confirmation window opens.
				if (removeList == null || removeList.isEmpty()) {
					Toast.makeText(MessageListActivity.this,
							getResources().getString(R.string.tip_nothing_selected), Toast.LENGTH_LONG).show();
					return;
				}
				showConfirmDelete(removeList);
			}
		});

		ll_delete = (RelativeLayout) findViewById(R.id.ll_delete);

		lv_message = (ListView) findViewById(R.id.message_list);
		lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		lv_message.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press on any row turns on delete mode; the position is not used.
				ll_delete.setVisibility(View.VISIBLE);
				messagesAdapter.setHideDeleteArea(false);
				isLongPress = true;
				return true;
			}
		});
	}
	
	public void agree(int position,String shareId) {
		// The position is not used; only shareId and the agree flag true go to the server task.
		GetSharedTask task = new GetSharedTask(MessageListActivity.this,handler,shareId,true);	
		new Thread(task).start();
		showDialog();
	}
	
	public void reject(int position,String shareId) {
		GetSharedTask task = new GetSharedTask(MessageListActivity.this,handler,shareId,false);	
		new Thread(task).start();
		// Reject fetches the history again at once, alongside the reject request, while agree
		// waits for GET_SHARED_SUCCESS before fetching.
		getAllMessages();
		showDialog();
	}
	
	private void showDialog() {
		dialog =new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.tip_forget_password_wait));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private void dismissDialog() {
		// The guard makes handler results that arrive with no dialog showing do nothing.
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private String shareId;// 唯一标识一个共享请求的id
	private int shareType;

	private String time;
	private int agreeFlag;
	private boolean agree;
	private String content;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * The Handler is created with the activity, on the main thread, so results posted by the
	 * worker threads are handled on the UI thread and may touch views.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_ERROR:
				dismissDialog();
				String tip_connect_server_fail = getResources().getString(R.string.tip_connect_server_fail);
				Toast.makeText(MessageListActivity.this, tip_connect_server_fail, Toast.LENGTH_SHORT).show();
				break;
			case GET_SHARED_SUCCESS:
				// 同意后下载分享的设备，结果是 SYNCH_DOWN_SUCCESS
				new Thread(new SynchDownShareDeviceTask(MessageListActivity.this, handler, 1)).start();
				getAllMessages();
				dismissDialog();
				break;
			case GET_SHARED_FAIL:
				dismissDialog();
				break;
			case GET_SHAREHISTORY_SUCCESS:
				String json = (String) msg.obj;
				// A new list is built for every response; if parsing fails or success is false,
				// the adapter gets an empty list.
				allXGMessageList = new ArrayList<XGMessage>();
				try {
					JSONObject root = new JSONObject(json);
				    // The expected shape is an object with a success flag and a list array of
				    // items with content, shareType, shareId, time, agreeFlag and agree. Missing
				    // fields take the opt defaults: an empty string, 0 or false.
				    result = root.optBoolean("success");
					if(result){
						JSONArray arr = root.optJSONArray("list");
						if(arr != null){
							for(int i = 0; i < arr.length(); i++){
								JSONObject jo = arr.getJSONObject(i);
								XGMessage xgMsg = new XGMessage();
								xgMsg.setContent(jo.optString("content"));
								xgMsg.setMsgType(1);
								xgMsg.setUrl("");
								xgMsg.setSharedType(jo.optInt("shareType"));
								xgMsg.setSharedId(jo.optString("shareId"));
								long timeMillis = jo.optLong("time");
								Date date = new Date(timeMillis);
								// The time is read as epoch milliseconds and formatted in the
								// device's default time zone, with two spaces between the date and
								// the time.
								SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
								String receiveTime = format.format(date);
								xgMsg.setReceiveTime(receiveTime);
								xgMsg.setAgreeFlag(jo.optInt("agreeFlag"));
								xgMsg.setAgree(jo.optBoolean("agree"));
								allXGMessageList.add(xgMsg);
							}
						}
					}
				} catch (Exception e) {
				}
				// The same checkedBoxStateList object is cleared and refilled rather than
				// replaced, so the adapter, which received it once, sees the new states.
				checkedBoxStateList.clear();
				for (int i = 0; i < allXGMessageList.size(); i++)
					checkedBoxStateList.add(false);
				// The adapter is built only on the first load; later loads pass it the new list
				// through setXGMessageList.
				if (messagesAdapter == null) {
					messagesAdapter = new MessagesAdapter(MessageListActivity.this, checkedBoxStateList,
							mOnClickCheckBoxListener, allXGMessageList);
					lv_message.setAdapter(messagesAdapter);
				} else if (messagesAdapter != null) {
					messagesAdapter.setXGMessageList(allXGMessageList);
				}
				XGMessageDao xgmessagedao = new XGMessageDao();
				// Every history load marks all locally stored XGMessage records as read, whatever
				// the response held.
				xgmessagedao.markAllRead();
				fresh_pb.setVisibility(View.GONE);
				fresh.setVisibility(View.VISIBLE);
				break;
			case SYNCH_DOWN_SUCCESS:
				dismissDialog();
				// The login flag is set and DeviceHolder reloaded before the history is fetched
				// again, so the shared devices are held when the list refreshes.
				MyApplication.getInstance().setAlreadyLogin(true);
				DeviceHolder.getInstance().load();
				getAllMessages();
				break;
			// showRefreshDialog posts this message 2000 ms after it opens the dialog, so the
			// dialog closes whether or not loading has finished.
			case DISMISS_REFRESH_DIALOG:
				dismissRefreshDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		getAllMessages();
	}

	// 获取所有接收到的消息
	private void getAllMessages() {
		GetShareHistoryTask shareHistory = new GetShareHistoryTask(getApplicationContext(), handler,1);
		new Thread(shareHistory).start();
	}

	private OnClickCheckBoxListener mOnClickCheckBoxListener = new OnClickCheckBoxListener() {
		@Override
		public void onCheckEditIndex(int index) {
		}

		@Override
		public void onCheckBoxClicked(boolean isChecked, int position) {
			// The position must be below the size of checkedBoxStateList, which has one entry per
			// message from the last load.
			checkedBoxStateList.set(position, isChecked);
			messagesAdapter.notifyDataSetChanged();
		}
	};

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// The back key checks the delete bar first, then the long-press state, and only in the
			// normal state does it leave the screen.
			if (ll_delete.getVisibility() == View.VISIBLE) {// 显示删除按钮的布局
				setViewNormal();
			} else if (isLongPress) { // 长按状态
				setViewNormal();
			} else {// 正常状态（未长按的状态）
				onBackPressed();
			}
			consumed = true;
		} else
			consumed = super.onKeyDown(keyCode, event);
		return consumed;
	}

	

	/**
	 * Closes any confirmation window, hides the delete bar, unchecks every message and rebuilds
	 * the checkbox states as false, one per message, so the adapter redraws without checkboxes.
	 */
	private void setViewNormal() {
		dismissConfirmDeleteWindow();
		ll_delete.setVisibility(View.GONE);
		messagesAdapter.setHideDeleteArea(true);
		List<XGMessage> list = messagesAdapter.getXGMessageList();
		DeviceDao deviceDao;
		if (list != null && !list.isEmpty()) {
			deviceDao = new DeviceDao();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				XGMessage xGMessage = list.get(i);
				xGMessage.setIsCheckBoxChecked(false);
			}
		}
		isLongPress = false;
		checkedBoxStateList.clear();// 清空值
		for (int i = 0; i < list.size(); i++) {
			checkedBoxStateList.add(false);// 去掉所有的勾选框
		}
		messagesAdapter.notifyDataSetChanged();// 通知数据已经发生改变，使删除按钮消失
	}

	private void showConfirmDelete(final List<XGMessage> removeList) {// 弹出删除界面
		LayoutInflater layoutInflater = LayoutInflater.from(MessageListActivity.this);
		View deleteView = layoutInflater.inflate(R.layout.delete_item, null);
		Button cancel = (Button) deleteView.findViewById(R.id.cancel);
		Button confirm = (Button) deleteView.findViewById(R.id.confirm);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setViewNormal();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each selected message is deleted from local storage first, and then the adapter
				// drops the same objects from its list.
				int size = removeList.size();
				for (int i = 0; i < size; i++) {
					XGMessageDao xgMsgDao = new XGMessageDao();
					xgMsgDao.deleteMessage(removeList.get(i));
				}
				messagesAdapter.removeList(removeList);
				afterDelete();
			}
		});
		showConfirmDeleteWindow(deleteView, ll_delete);
	}

	private void afterDelete() {
		dismissConfirmDeleteWindow();
		messagesAdapter.notifyDataSetChanged();
		setViewNormal();
	}
	@Override
	public void showRefreshDialog(Handler handler) {
		 // Closing any earlier dialog first keeps only one refresh dialog on screen; the dismissal
		 // is posted to the handler passed in.
		 dismissRefreshDialog();
		mRefreshDialog = new ProgressDialog(this);
		mRefreshDialog.setMessage(this.getResources().getString(R.string.refresh_tip));
		mRefreshDialog.setCanceledOnTouchOutside(false);
		mRefreshDialog.show();
		handler.sendEmptyMessageDelayed(DISMISS_REFRESH_DIALOG, 2000);
	}
}
