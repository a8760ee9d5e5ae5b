/*
 * Shows the shares of one device, found by the "mac" intent extra, in a list that a long press
 * switches into a delete mode. Loading and deleting run as tasks on plain threads that report back
 * through handler, so results are handled on the thread that created the activity. The handler
 * rebuilds the list from a JSON string, restores the refresh button, and starts a new load after a
 * delete. Each onResume starts a load, so returning to the screen refreshes it.
 * checkedBoxStateList is passed to every adapter and is only ever cleared and refilled in place,
 * never replaced.
 */
package com.pelralia.sanxing.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelralia.sanxing.R;
import com.pelralia.sanxing.adapter.ShareManageAdapter;
import com.pelralia.sanxing.db.DeviceDao;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.domain.ShareManage;
import com.pelralia.sanxing.engine.DeleteShareManageTask;
import com.pelralia.sanxing.engine.DeviceHolder;
import com.pelralia.sanxing.engine.GetFeedBackListTask;
import com.pelralia.sanxing.engine.GetShareManageTask;
import com.pelralia.sanxing.listener.OnClickCheckBoxListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * showRefreshDialog, dismissRefreshDialog and DISMISS_REFRESH_DIALOG are not declared here, so
 * they come from the superclass chain.
 */
public class ShareManageActivity extends DeleteAndRefreshableActivity implements AdapterView.OnItemClickListener {

	public static final String TAG = "ShareManageActivity";

	/**
	 * These are the msg.what codes that handler switches on. They must differ from each other and
	 * from the inherited DISMISS_REFRESH_DIALOG, because duplicate case labels do not compile.
	 */
	public static final int NET_ERROR = 0;//连接服务器错误

	public static final int ADD_FEEDBACK_SUCCESS = 1;//添加反馈成功
	public static final int ADD_FEEDBACK_FAIL = 2;//添加反馈失败
	public static final int GET_FEEDBACK_LIST_SUCCESS = 3;//获取反馈列表成功
	public static final int GET_SHAREMANAGE_FAIL = 4;//获取分享列表失败
	public static final int DELETE_FEEDBACK_SUCCESS = 5;//删除反馈成功
	public static final int DELETE_FEEDBACK_FAIL = 6;//删除反馈失败
	public static final int GET_SHAREHISTORY_SUCCESS = 7;//获取分享历史列表成功
	public static final int DELETE_SHAREMANAGE_SUCCESS = 8;//删除分享成功


	private Intent intent;
	private ProgressDialog dialog;

	/**
	 * This list is built anew on every successful list message and handed to a new adapter.
	 */
	private List<ShareManage> shareManageList = null;
	private List<ShareManage> shareManageBeforeList = null;

	private ListView lv_message = null;
	private ShareManageAdapter shareManageAdapter = null;
	private ImageView iv_delete;
	private RelativeLayout ll_delete;
	/**
	 * This is set by a long press and reset by setViewNormal. goBack and onKeyDown check it
	 * together with ll_delete visibility to decide whether to leave delete mode or leave the
	 * screen.
	 */
	private boolean isLongPress = false;
	private String replay;
	private LinearLayout input_linout;
	private EditText feed_back_et;
	private Button sent_bt;
	/**
	 * There is one flag per row, indexed by row position. onCheckBoxClicked writes by position, so
	 * the size must match the current row count.
	 */
	private List<Boolean> checkedBoxStateList = new ArrayList<Boolean>();
	private String mac;
	private Device device;
	private Button fresh;
	private ProgressBar fresh_pb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sharemanage);
		// The refresh dialog opens before the views exist. It is closed by a list message or by
		// DISMISS_REFRESH_DIALOG.
		showRefreshDialog(handler);
		initView();
	}

	/**
	 * Delete mode counts as active if either the long-press flag is set or the delete bar is
	 * visible. Either case only returns to the normal view, and the screen finishes only when
	 * neither holds.
	 */
	public void goBack(View v){
		if(isLongPress == true){
			setViewNormal();
		}else{
			if(ll_delete.getVisibility() == View.VISIBLE){
				setViewNormal();
			}else{
				finish();
			}
		}
	}

	private void initView() {
		intent = getIntent();
		if (intent != null) {
			// mac is null if the extra is missing. The device found here supplies the name copied
			// into every parsed row.
			mac=intent.getStringExtra("mac");
			device = DeviceHolder.getInstance().getDevice(mac);
		}
		fresh_pb = (ProgressBar) findViewById(R.id.fresh_pb);
		feed_back_et = (EditText) findViewById(R.id.feed_back_et);
		input_linout = (LinearLayout) findViewById(R.id.input_linout);
		fresh = (Button) findViewById(R.id.fresh);
		fresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetShareManageTask task = new GetShareManageTask(ShareManageActivity.this, handler, mac);
				new Thread(task).start();
				// The button stays hidden and the spinner shown until the list-result or a failure
				// case puts them back, which blocks repeat taps while a load runs.
				fresh.setVisibility(View.GONE);
				fresh_pb.setVisibility(View.VISIBLE);
			}
		});
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both buttons go to the shared listener field. Positive deletes the selected
				// shares and then leaves delete mode; negative only leaves delete mode.
				AlertDialog deleteDialog = new AlertDialog.Builder(ShareManageActivity.this).create();
				deleteDialog.setMessage(getResources().getString(R.string.delete_notify));
				deleteDialog.setButton(getResources().getString(R.string.confirm), listener);
				deleteDialog.setButton2(getResources().getString(R.string.cancel), listener);
				deleteDialog.show();
			}
		});
		// 初始化界面
		ll_delete = (RelativeLayout) findViewById(R.id.ll_delete);
		lv_message = (ListView) findViewById(R.id.message_list);
		lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		lv_message.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parentView, View view, int position, long id) {
				// Any row enters delete mode and the position is ignored. The delete bar is shown,
				// the input row hidden, and the adapter told to show its delete area. Returning
				// true consumes the press, so no item click follows.
				ll_delete.setVisibility(View.VISIBLE);
				input_linout.setVisibility(View.GONE);
				shareManageAdapter.setHideDeleteArea(false);
				isLongPress = true;
				return true;
			}
		});
	}

	/**
	 * Each call creates a new ProgressDialog and overwrites the field, so dismissDialog can only
	 * close the most recent one.
	 */
	private void showDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.tip_forget_password_wait));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so the first load starts here, while the
		// refresh dialog from onCreate is still up.
		super.onResume();
		GetShareManageTask task = new GetShareManageTask(this, handler, mac);
		new Thread(task).start();
	}

	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String tip;
			switch (msg.what) {
			case NET_ERROR:
				dismissDialog();
				fresh_pb.setVisibility(View.GONE);
				fresh.setVisibility(View.VISIBLE);
				tip = getResources().getString(R.string.tip_connect_server_fail);
				Toast.makeText(ShareManageActivity.this, tip, Toast.LENGTH_SHORT).show();
				break;
			case ADD_FEEDBACK_SUCCESS:
				dismissDialog();
				feed_back_et.setText("");
				
				// A successful add clears the input and reloads the list on a new thread.
				GetFeedBackListTask task = new GetFeedBackListTask(ShareManageActivity.this, handler);
				new Thread(task).start();
				break;
			case ADD_FEEDBACK_FAIL:
				dismissDialog();
				tip = getResources().getString(R.string.sent_fail);
				Toast.makeText(ShareManageActivity.this, tip, Toast.LENGTH_SHORT).show(); 
				break;
			case GET_FEEDBACK_LIST_SUCCESS:
				dismissRefreshDialog();
				// The expected shape is {"success":true,"list":[{shareId, shareType, content,
				// time, agreeFlag, agree, fromUser, toUser}]}. If success is false or missing,
				// optBoolean gives false and the adapter shows zero rows. A missing key in any
				// item throws JSONException, which leaves the old adapter in place.
				String json = (String) msg.obj;
				try {
					JSONObject dataJson = new JSONObject(json);
					int i;
					shareManageList = new ArrayList<ShareManage>();
					shareManageBeforeList = new ArrayList<ShareManage>();
					if (dataJson.optBoolean("success")) {
						JSONArray data = dataJson.getJSONArray("list");
						for (i = 0; i < data.length(); i++) {
							 JSONObject info = data.getJSONObject(i);
							 ShareManage shareManage = new ShareManage();
							 shareManage.setShareId(info.getString("shareId"));
							 shareManage.setShareType(info.getInt("shareType"));
							 shareManage.setContent(info.getString("content"));
							 shareManage.setTime(info.getLong("time"));
							 shareManage.setAgreeFlag(info.getInt("agreeFlag"));
							 shareManage.setAgree(info.getBoolean("agree"));
							 shareManage.setFromUser(info.getString("fromUser"));
							 shareManage.setToUser(info.getString("toUser"));
							 shareManage.setDeviceName(device.getName());
							 shareManageList.add(shareManage);
						}
					}
					// The flags are reset to one false per row, so any earlier selection is
					// dropped. For example, a two-item list gives [false, false].
					checkedBoxStateList.clear();
					for (i = 0; i < shareManageList.size(); i++) {
						checkedBoxStateList.add(false);
					}
					shareManageAdapter = new ShareManageAdapter(ShareManageActivity.this, checkedBoxStateList, mOnClickCheckBoxListener, shareManageList);
					lv_message.setAdapter(shareManageAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// These steps sit after the try block, so they run even when parsing fails. The
				// refresh button always comes back after a list message.
				dismissDialog();
				fresh_pb.setVisibility(View.GONE);
				fresh.setVisibility(View.VISIBLE);
				break;
			case GET_SHAREMANAGE_FAIL:
				dismissDialog();
				fresh_pb.setVisibility(View.GONE);
				fresh.setVisibility(View.VISIBLE);
				break;
			case DELETE_FEEDBACK_SUCCESS:
				// A successful delete starts a reload before the progress dialog is closed.
				GetFeedBackListTask task2 = new GetFeedBackListTask(ShareManageActivity.this, handler);
				new Thread(task2).start();
				dismissDialog();
				break;
			case DELETE_FEEDBACK_FAIL:
				dismissDialog();
				break;
			case GET_SHAREHISTORY_SUCCESS:
				break;
			case DISMISS_REFRESH_DIALOG:
				dismissRefreshDialog();
				break;
			case DELETE_SHAREMANAGE_SUCCESS:
				dismissDialog();
				// Every success message starts its own reload. Deleting three selected shares can
				// therefore trigger three loads.
				GetShareManageTask getShareManageTask = new GetShareManageTask(ShareManageActivity.this, handler, mac);
				new Thread(getShareManageTask).start();
				break;
			default:
				break;
			}
		}

	};
	/**
	 * The confirm text and button labels are fixed escaped literals. Only the positive button
	 * deletes, and it deletes just the given shareId, then shows the progress dialog that a later
	 * result message closes. The negative button has no listener and only closes the dialog.
	 */
	public void reject(int position, final String shareId) {
		String strConfirm = "\u786e\u5b9a";
		String strCancel = "\u53d6\u6d88";
		AlertDialog.Builder builder = new AlertDialog.Builder(ShareManageActivity.this);
		builder.setMessage("\u60a8\u786e\u5b9a\u8981\u53d6\u6d88\u5206\u4eab\u5417\uff1f");
		builder.setPositiveButton(strConfirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				DeleteShareManageTask task = new DeleteShareManageTask(ShareManageActivity.this, handler, shareId);
				new Thread(task).start();
				showDialog();
			}
		});
		builder.setNegativeButton(strCancel, null);
		Dialog dialog = builder.create();
		dialog.show();
	}
	private OnClickCheckBoxListener mOnClickCheckBoxListener = new OnClickCheckBoxListener() {

		@Override
		public void onCheckBoxClicked(boolean isChecked, int position) {
			// position must be below the flag count, which equals the row count after each load.
			checkedBoxStateList.set(position, isChecked);
			shareManageAdapter.notifyDataSetChanged();
		}

		@Override
		public void onCheckEditIndex(int position) {
		}

	};
	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				// removeShares runs first so the selection is read before setViewNormal unchecks
				// every row and resets the flags.
				removeShares();
				setViewNormal();
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				setViewNormal();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here. It leaves delete mode if either delete-mode
		// condition holds, and otherwise falls through to onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ll_delete.getVisibility() == View.VISIBLE) {
				setViewNormal();
			} else if (isLongPress == true) {
				setViewNormal();
			} else {
				onBackPressed();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * This returns to the normal view: the delete bar is hidden, the input row shown, and the
	 * adapter's delete area hidden. Every row's checkbox state and every flag are reset to false.
	 */
	private void setViewNormal() {
		// 此时需要隐藏掉编辑区,并把复选框的编辑索引去掉.
		ll_delete.setVisibility(View.GONE);
		input_linout.setVisibility(View.VISIBLE);
		shareManageAdapter.setHideDeleteArea(true);
		List<ShareManage> list = shareManageAdapter.getShareManageList();
		if ((list != null) && (!list.isEmpty())) {
			DeviceDao deviceDao = new DeviceDao();
			for (int i = 0; i < list.size(); i++) {
				ShareManage shareManage = list.get(i);
				shareManage.setCheckBoxChecked(false);
			}

		}
		isLongPress = false;
		// The flags are refilled with one false per adapter row, keeping their size in step with
		// the list.
		checkedBoxStateList.clear();
		for (int i = 0; i < list.size(); i++) {
			checkedBoxStateList.add(false);
		}
		shareManageAdapter.notifyDataSetChanged();
	}

	private void removeShares() {
		// Each selected share gets its own delete task on its own thread, so the deletes may run
		// at the same time. Unlike reject, no progress dialog is shown. An empty or null selection
		// only shows a toast.
		List<ShareManage> removeList = shareManageAdapter.getRemoveList();
		if ((removeList != null) && (!removeList.isEmpty())) {
			for (int j = 0; j < removeList.size(); j++) {
				DeleteShareManageTask task = new DeleteShareManageTask(ShareManageActivity.this, handler, removeList.get(j).getShareId());
				new Thread(task).start();
			}
		} else {
			Toast.makeText(ShareManageActivity.this, getResources().getString(R.string.tip_nothing_selected), Toast.LENGTH_LONG).show();
		}

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
	}

}
