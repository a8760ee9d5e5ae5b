/*
 * Shows the user's feedback entries and their replies, and lets the user send new feedback and
 * delete selected entries. Each server call runs as a task on its own Thread and reports back by
 * posting one of the what codes 0 to 6 to handler. The handler parses the list JSON, refreshes the
 * adapter, dismisses the progress dialog and restores the refresh button. A successful add or
 * delete starts a new list load, and onResume loads the list as well. A long press switches the
 * screen into delete mode; setViewNormal leaves that mode, and the back key and goBack call it
 * before they finish the activity.
 */
package com.pelralia.sanxing.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.pelralia.sanxing.adapter.FeedBackAdapter;
import com.pelralia.sanxing.db.DeviceDao;
import com.pelralia.sanxing.domain.FeedBack;
import com.pelralia.sanxing.engine.AddFeedBackTask;
import com.pelralia.sanxing.engine.DeleteFeedBackTask;
import com.pelralia.sanxing.engine.GetFeedBackListTask;
import com.pelralia.sanxing.listener.OnClickCheckBoxListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends DeleteAndRefreshableActivity implements AdapterView.OnItemClickListener {
	
	private static final String TAG = "FeedbackActivity";
	
	private ProgressDialog dialog;
	/**
	 * Filled in reverse of the JSON order, so the last entry the server returns comes first.
	 */
	private List<FeedBack> feedBackList = null;
	/**
	 * Holds entries in the order the server returns them; it is only used to build feedBackList.
	 */
	private List<FeedBack> feedBackBeforeList = null;
	private EditText feed_back_et;
	private LinearLayout input_linout;
	private ImageView iv_delete;
	private RelativeLayout ll_delete;
	/**
	 * 在线消息列表
	 */
	private ListView lv_message = null;
	/**
	 * 反馈列表的适配器
	 */
	private FeedBackAdapter feedBackAdapter = null;
	/**
	 * 在线消息是否处于长按状态
	 */
	private boolean isLongPress = false;
	/**
	 * 记录Checkbox的状态
	 */
	private List<Boolean> checkedBoxStateList = new ArrayList<Boolean>();
	
	private Button fresh;
	private Button sent_bt;
	private String feedbackText;
	private ProgressBar fresh_pb;
	/**
	 * 网络错误
	 */
	public static final int NET_ERROR = 0;
	/**
	 * 添加反馈数据成功
	 */
	public static final int ADD_FEEDBACK_SUCCESS = 1;
	/**
	 * 添加反馈数据失败
	 */
	public static final int ADD_FEEDBACK_FAIL = 2;
	/**
	 * 获取反馈数据成功
	 */
	public static final int GET_FEEDBACK_LIST_SUCCESS = 3;
	/**
	 * 获取反馈数据失败
	 */
	public static final int GET_FEEDBACK_LIST_FAIL = 4;
	/**
	 * 删除反馈数据成功
	 */
	public static final int DELETE_FEEDBACK_SUCCESS = 5;
	/**
	 * 删除反馈数据失败
	 */
	public static final int DELETE_FEEDBACK_FAIL = 6;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		//显示刷新Dialog
		showRefreshDialog(handler);
		initView();
	}
	
	/**
	 * Leaves delete mode if either the long-press flag or the visible delete bar shows it is
	 * active, and finishes only when neither holds.
	 */
	public void goBack(View v){
		//如果是处于长按状态下
		if(isLongPress){
			setViewNormal();
		}else if (ll_delete.getVisibility()==View.VISIBLE) {
			setViewNormal();
		}else {
			this.finish();
		}
	}
	
	private void initView(){
		fresh_pb = (ProgressBar) findViewById(R.id.fresh_pb);
		feed_back_et = (EditText) findViewById(R.id.feed_back_et);
		input_linout = (LinearLayout) findViewById(R.id.input_linout);
		fresh = (Button) findViewById(R.id.fresh);
		sent_bt = (Button) findViewById(R.id.sent_bt);
		sent_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as empty, so it gets the prompt
				// instead of being sent.
				feedbackText = feed_back_et.getText().toString().trim();
				if(feedbackText == null || "".equals(feedbackText)){
					Toast.makeText(FeedbackActivity.this, 
							getResources().getString(R.string.please_putin_content), 
							Toast.LENGTH_SHORT).show();
				}else {
					AddFeedBackTask task=new AddFeedBackTask(FeedbackActivity.this,handler,feedbackText);
					new Thread(task).start();
					// The dialog is shown after the thread starts; the ADD_FEEDBACK_SUCCESS,
					// ADD_FEEDBACK_FAIL and NET_ERROR cases of handler dismiss it.
					showDialog();
				}
			}
		});
		
		fresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetFeedBackListTask task=new GetFeedBackListTask(FeedbackActivity.this,handler);
		    	new Thread(task).start();
		    	// The refresh button stays hidden until a list result or a failure is handled.
		    	fresh.setVisibility(View.GONE);
		    	fresh_pb.setVisibility(View.VISIBLE);
			}
		});
		
		//删除反馈信息
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog deleteDialog = new AlertDialog.Builder(FeedbackActivity.this).create();
				deleteDialog.setMessage(getResources().getString(R.string.delete_notify));
				// setButton binds confirm to BUTTON_POSITIVE and setButton2 binds cancel to
				// BUTTON_NEGATIVE, which is how listener tells the two apart.
				deleteDialog.setButton(getResources().getString(R.string.confirm),listener);
				deleteDialog.setButton2(getResources().getString(R.string.cancel), listener);
				deleteDialog.show();
			}
		});
		
		ll_delete = (RelativeLayout) findViewById(R.id.ll_delete);
		
		//在线消息列表
		lv_message = (ListView) findViewById(R.id.message_list);
	    lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
	    });
	    lv_message.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on feedBackAdapter, which is only created by the first successful list
				// load. Returning true consumes the long press, so no click event follows it.
				ll_delete.setVisibility(View.VISIBLE);
				input_linout.setVisibility(View.GONE);
				feedBackAdapter.setHideDeleteArea(false);
				isLongPress = true;
				return true;
			}
	    });
	}

	/**
	 * Each call creates a new dialog and replaces the field, so dismissDialog only reaches the
	 * most recent one.
	 */
	private void showDialog() {
		dialog=new ProgressDialog(FeedbackActivity.this);
		dialog.setMessage(getResources().getString(R.string.tip_forget_password_wait));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void dismissDialog() {
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	/**
	 * Built during construction on the main thread, so handleMessage runs on the UI thread and may
	 * touch views for the worker tasks.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_ERROR://网络错误
				dismissDialog();
				fresh_pb.setVisibility(View.GONE);
		    	fresh.setVisibility(View.VISIBLE);
				String tip_connect_server_fail = FeedbackActivity.this.getResources().getString(R.string.tip_connect_server_fail);
				Toast.makeText(FeedbackActivity.this, tip_connect_server_fail, Toast.LENGTH_SHORT).show();
				break;
			case ADD_FEEDBACK_SUCCESS:
				dismissDialog();
				feed_back_et.setText("");
				//刷新数据
				GetFeedBackListTask task=new GetFeedBackListTask(FeedbackActivity.this,handler);
		    	new Thread(task).start();
				break;
			
			case ADD_FEEDBACK_FAIL:
				dismissDialog();
				Toast.makeText(FeedbackActivity.this,
  			       getResources().getString(R.string.sent_fail),
					Toast.LENGTH_SHORT).show();
				break;
				
			case GET_FEEDBACK_LIST_SUCCESS:
				// Expects a JSON object whose "list" array has id, content, reply, feedbackTime
				// and replyTime on every element. A missing key throws JSONException; the adapter
				// then keeps its old list, although both list fields have already been replaced.
				String json=(String)msg.obj;
				try {
					JSONObject dataJson=new JSONObject(json);
					feedBackList=new ArrayList<FeedBack>();
					feedBackBeforeList=new ArrayList<FeedBack>();
					JSONArray data = dataJson.getJSONArray("list");
					for(int i=0;i<data.length();i++){
						JSONObject info=data.getJSONObject(i);
						String id=info.getString("id");
						String content=info.getString("content");
						String reply=info.getString("reply");
						long feedbackTime=info.getLong("feedbackTime");
						long replyTime=info.getLong("replyTime");
						FeedBack fb=new FeedBack();
						fb.setId(id);
						fb.setContent(content);
						fb.setReply(reply);
						fb.setFeedbackTime(feedbackTime);
						fb.setReplyTime(replyTime);
						// Every entry loaded from the server gets type 1.
						fb.setType(1);
						feedBackBeforeList.add(fb);
					}
					// Index j reads size-1-j, so a server order of A, B, C becomes C, B, A.
					for(int j = 0 ;j< feedBackBeforeList.size() ;j++){
						feedBackList.add(feedBackBeforeList.get(feedBackBeforeList.size()-1-j));
					}
					// Rebuilt with one false per entry, so checkbox positions line up with the new
					// list and earlier selections are dropped.
					checkedBoxStateList.clear();
					for(int i = 0 ; i < feedBackList.size() ; i++){
						checkedBoxStateList.add(false);
					}
					if(feedBackAdapter == null){
						feedBackAdapter = new FeedBackAdapter(
								FeedbackActivity.this,
								checkedBoxStateList,
								mOnClickCheckBoxListener,
								feedBackList);
						// The list is scrolled only when the adapter is first created; later loads
						// only swap the data in.
						lv_message.setAdapter(feedBackAdapter);
						lv_message.setSelection(lv_message.getBottom());
					}else {
						feedBackAdapter.setFeedBackList(feedBackList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs whether or not parsing succeeded, so the dialog and refresh button are
				// always restored.
				dismissDialog();
				fresh_pb.setVisibility(View.GONE);
		    	fresh.setVisibility(View.VISIBLE);
				break;
			case GET_FEEDBACK_LIST_FAIL:
				dismissDialog();
				fresh_pb.setVisibility(View.GONE);
		    	fresh.setVisibility(View.VISIBLE);
				break;
			case DELETE_FEEDBACK_SUCCESS:
				//刷新数据
				GetFeedBackListTask task1=new GetFeedBackListTask(FeedbackActivity.this,handler);
		    	new Thread(task1).start();
		    	dismissDialog();
				break;
			case DELETE_FEEDBACK_FAIL:
				dismissDialog();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 设置页面为正常的状态
	 */
	private void setViewNormal() {
		// Hides the delete bar and shows the input again. It then clears the checked flag on every
		// adapter item and rebuilds checkedBoxStateList at the adapter list's size.
		ll_delete.setVisibility(View.GONE);
		input_linout.setVisibility(View.VISIBLE);
		feedBackAdapter.setHideDeleteArea(true);
		List<FeedBack> list = feedBackAdapter.getFeedBackList();
		if (list == null || list.isEmpty()) {
		} else {
			DeviceDao dao = new DeviceDao();
			for (int i = 0; i < list.size(); ++i) {
				FeedBack feedBack = list.get(i);
				feedBack.setCheckBoxChecked(false);
			}
		}
		isLongPress = false;
		checkedBoxStateList.clear();
		for (int i = 0; i < list.size(); i++) {
			checkedBoxStateList.add(false);
		}
		feedBackAdapter.notifyDataSetChanged();
	}
	
	
	private OnClickCheckBoxListener mOnClickCheckBoxListener = new OnClickCheckBoxListener() {

		@Override
		public void onCheckBoxClicked(boolean checked, int position) {
			// checkbox 的状态存入到List中
			checkedBoxStateList.set(position, checked);
			// adapter刷新数据，使checkbox的状态和之前的数据保持一致
			feedBackAdapter.notifyDataSetChanged();
		}

		@Override
		public void onCheckEditIndex(int position) {
		}
	};
	
	@Override
	public void showRefreshDialog(Handler handler) {
	}
    
	@Override
    protected void onResume() {
    	super.onResume();
    	// Runs on first display and on every return to the screen, so this is where the list is
    	// first loaded.
    	GetFeedBackListTask task=new GetFeedBackListTask(FeedbackActivity.this,handler);
    	new Thread(task).start();
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	/**
	 * 删除点击监听
	 */
	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() { 
		@Override
		public void onClick(DialogInterface dialog, int which) { 
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:// "确认"按钮删除选中的反馈
				removeFeedBack();
				// Leaves delete mode right after the delete tasks start, without waiting for their
				// results.
				setViewNormal();
				break;
			case AlertDialog.BUTTON_NEGATIVE:// "取消"第二个按钮取消对话框
				setViewNormal();
				break;
			default:
				break;
			} 
		} 
	}; 
	
	private void showConfirmDelete() {
	}
	
	/**
	 * 删除FeedBack
	 */
	private void removeFeedBack() {
		// Starts a separate DeleteFeedBackTask thread for each entry the adapter returns, keyed by
		// its id. With nothing to remove, it only shows a toast.
		List<FeedBack> removeList = feedBackAdapter.getRemoveList();
		if (removeList != null && !removeList.isEmpty()) {
			for(int i = 0; i < removeList.size(); i++ ){
				DeleteFeedBackTask task = new DeleteFeedBackTask(FeedbackActivity.this,handler,removeList.get(i).getId());
		    	new Thread(task).start();
			}
		} else {
			Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.tip_nothing_selected), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 执行删除成功后的操作
	 */
	private void afterDelete() {
		feedBackAdapter.notifyDataSetChanged();
		setViewNormal();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, and any other key goes to the superclass.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// In delete mode, back leaves that mode instead of closing the screen.
			if (ll_delete.getVisibility()==View.VISIBLE) {
				setViewNormal();
			} else if (isLongPress) {
				setViewNormal();
			} else {
				onBackPressed();
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}
