/*
 * Lists, adds, edits, deletes and toggles the timers of one device, picked by the "mac" extra.
 * When an "addressCode" extra is present, it also loads the infrared format data for that device.
 * All timer work goes through NetworkService over a Messenger. The service is bound in onResume
 * and unbound in onStop, and message 1 registers mMessenger as the reply target. Query (4115),
 * delete (4116) and toggle (4132) requests make the service answer with 12291 on mHandler.
 * showTimerSwitch then rebuilds the list from DeviceHolder. Each change is followed by a
 * QUERY_LATER re-query 1500 ms later.
 */
package com.pelralia.sanxing.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelralia.droid.utils.ByteUtil;
import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.adapter.TimerAdapter;
import com.pelralia.sanxing.db.InfraredDeviceDao;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.domain.Formats;
import com.pelralia.sanxing.domain.InfraredDevice;
import com.pelralia.sanxing.domain.TimeSwitcher;
import com.pelralia.sanxing.engine.DeviceHolder;
import com.pelralia.sanxing.engine.GetInfraredCodeUrlTask;
import com.pelralia.sanxing.listener.OnClickCheckBoxListener;
import com.pelralia.sanxing.service.NetworkService;
import com.pelralia.sanxing.storage.PreferenceStorage;
import com.pelralia.sanxing.utils.DataBeforeSentDecodeUtil;
import com.pelralia.sanxing.utils.DateTimeUtil;
import com.pelralia.sanxing.utils.InfraredFormatsUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TimingMainActivity extends DeleteAndRefreshableActivity implements OnClickListener{
	@SuppressWarnings("unused")
	protected static final String TAG = "TimingMainActivity";
	/**
	 * Both local message codes are chosen apart from the service reply code 12291, so
	 * IncomingHandler can tell them apart in one switch.
	 */
	private static final int DISMISS_REFRESH_DIALOG = 0xFFFF;
	private static final int QUERY_LATER = 0x1000;
	private Button add_timing_btn;
	private Device item = null;
	private ImageView iv_delete;
	private RelativeLayout ll_delete;
	private ImageButton no_timer_tv;
	private Bundle bundle = null;
	private TimerAdapter adapter;
	private DeviceHolder mHolder;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Holds one Boolean per timer row and is handed to TimerAdapter as the same list object. It is
	 * rebuilt all false in showTimerSwitch and setViewNormal, so its size always follows the
	 * current timer list.
	 */
	private List<Boolean> checkedBoxStateList = new ArrayList<>();//记录选中了哪些项
	/**
	 * Decides in onServiceConnected whether to query at once (first bind) or after a 1500 ms delay
	 * (later rebinds).
	 */
	private boolean firstBind = true;
	private String addresscode;
	public static final int TIMER_FRAGMENT = 2;
	private List<TimeSwitcher> timerSwitchList;
	private boolean firstShow = true;
	private InfraredDevice infraredDevice;
	private int cOnoff = 1; //设备状态
	private int cMode = 2; //模式
	private int cTemp = 11; //温度
	private int cWind = 1; //风速
	private int cWinddir = 0; //风向
	/**
	 * Stays 0 for timer sends; toggleTimeSwitchItem resets it before each encoding.
	 */
	private int cKey = 0; //按键值--定时专用
	private String indexData = null;
	private String formatStringData = null;
	private String c3rvData = null;
	/**
	 * Stays -1 until changeAirConditionerData computes it. When key_squency is -1, that method
	 * reuses whatever index already holds.
	 */
	private int index = -1;
	private String infraredLocation;//空调格式保存的路径
	private int infraredType = -1;
	private int key_squency = -1;
	private String m_format_id = null;
	/**
	 * Receives the decoded infrared words from changeAirConditionerData and is sent with every
	 * toggle request. If encoding returns early, the previous contents are sent.
	 */
	private List<Integer> tcpUdpSentDataList = new ArrayList<>();
	private Formats format = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timingmain);
		initView();
	}

	@SuppressWarnings("unchecked")
	private void initView() {
		mHolder = DeviceHolder.getInstance();
	    no_timer_tv = (ImageButton) findViewById(R.id.no_timer_tv);
		no_timer_tv.setOnClickListener(this);
		add_timing_btn = (Button) findViewById(R.id.add_timing_btn);
		add_timing_btn.setOnClickListener(this);
		bundle = getIntent().getExtras();
		if(bundle != null){
			item = mHolder.getDevice(bundle.getString("mac"));
			addresscode = bundle.getString("addressCode");
		}
		// Infrared setup only runs when an address code was passed. Without one, format, c3rvData
		// and formatStringData stay null and toggles send no fresh infrared data.
		if(!StringUtil.isEmpty(addresscode)){
			//获取空调需要的信号参数
			PreferenceStorage ps = new PreferenceStorage(this);
			ps.setAddressCode("addressCode", addresscode);//添加addressCode到首选项
			// 获取空调设备的红外参数
			infraredDevice = new InfraredDeviceDao().getByAddressCode(addresscode);
			infraredType = infraredDevice.getDeviceId();
			infraredLocation = infraredDevice.getInfraredLocation();
			// A new format link is fetched when the stored path is empty or the file is gone, but
			// only if a format id exists. The task runs on its own thread and reports through
			// mHandler.
			if (infraredLocation != null && !"".equals(infraredLocation)) {
				File file = new File(infraredLocation);
				if (!file.exists()) {// 格式文件不存在
					if (infraredDevice.getInfraredFormatId() != null && !"".equals(infraredDevice.getInfraredFormatId())) {
						// 作一次重新获取新格式链接
						getInfraredCodeUrlTask(infraredType, infraredDevice.getInfraredFormatId(), addresscode, infraredDevice);
					}
				}
			} else {// 没值
				if (infraredDevice.getInfraredFormatId() != null && !"".equals(infraredDevice.getInfraredFormatId())) {
					// 作一次重新获取新格式链接
					getInfraredCodeUrlTask(infraredType, infraredDevice.getInfraredFormatId(), addresscode, infraredDevice);
				}
			}
			key_squency = infraredDevice.getInfraredKeySquency();
			m_format_id = infraredDevice.getInfraredFormatId();
			if(!StringUtil.isEmpty(m_format_id))
			{
				// c3rvData and formatStringData both come from this Formats row, so both stay null
				// if the format id is empty or no row matches.
				format = new InfraredDeviceDao(this).getFormatByFormatId(m_format_id, infraredType);
				if(format != null){
					c3rvData = format.getC3rv();
					formatStringData = format.getFormat_string();
				}
			}
		}
		ll_delete = (RelativeLayout)findViewById(R.id.ll_delete);	
		iv_delete = (ImageView) findViewById(R.id.iv_delete);	
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_timer);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A throwaway Handler on the UI thread keeps the pull indicator visible for 2000
				// ms before ending it and asking the service for fresh timers.
				@SuppressLint("HandlerLeak")
				Handler handler = new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						mPullToRefreshListView.onRefreshComplete();
						queryTimeSwitcher();
					}
				};
				handler.sendEmptyMessageDelayed(0, 2000);
			}
		});
		mPullToRefreshListView.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parentView, View view,
					int position, long id) {
				// A long press enters delete mode: pulling is disabled, the bottom delete bar is
				// shown and the adapter reveals its selection area.
				mPullToRefreshListView.setMode(Mode.DISABLED);
				ll_delete.setVisibility(View.VISIBLE);
				adapter.setHideDeleteArea(false);
				return true;
			}
		});
		iv_delete.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The adapter builds the selection list; an empty or null one only shows a toast
				// and never opens the confirm dialog.
				ArrayList<TimeSwitcher> removeList = adapter.getRemoveList();
				if(removeList == null || removeList.isEmpty()){
					Toast.makeText(TimingMainActivity.this, getResources().getString(R.string.tip_nothing_selected), Toast.LENGTH_SHORT).show();
				}else {
					showConfirmDelete(removeList);
				}
			}
		});		
		mPullToRefreshListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//因为ListView中有一个Header，所以position要减1
				jumpToEditTimeSwitcherActivity(position-1);
			}			
		});
	}

	private void jumpToEditTimeSwitcherActivity(int position){
		Intent intent = new Intent(this, EditTimingActivity.class);
		@SuppressWarnings("unchecked")
		TimeSwitcher ts = (TimeSwitcher)adapter.getItem(position);
		ts.setAddresscode(addresscode);
		Bundle bundle = new Bundle();
		bundle.putString("mac", item.getMac());
		bundle.putParcelable("time_switcher", ts);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	
	public void getInfraredCodeUrlTask(int deviceId, String formatName,String addressCode,InfraredDevice infraredDevice){

		GetInfraredCodeUrlTask mTask = new GetInfraredCodeUrlTask(this,deviceId,formatName,mHandler,addressCode,infraredDevice);
		new Thread(mTask).start();
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.add_timing_btn:
			addTimer(v);
			break;
		case R.id.no_timer_tv:
			addTimer(v);
			break;
		}
		
	}
	
	//删除时弹出确认框
	private void showConfirmDelete(final ArrayList<TimeSwitcher> removeList){
		//取得布局文件
		View deleteView = LayoutInflater.from(this).inflate(R.layout.delete_item, null);	
		Button cancel = (Button) deleteView.findViewById(R.id.cancel);
		Button confirm = (Button) deleteView.findViewById(R.id.confirm);	
		cancel.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				dismissConfirmDeleteWindow();				
				setViewNormal();
			}
		});
		confirm.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The rows leave the adapter first so the list updates at once, and then the
				// service is asked to delete them.
				adapter.removeItems(removeList);
				removeTimeSwitchItem(removeList);
				setViewNormal();//恢复底部栏
			}
		});

		showConfirmDeleteWindow(deleteView,ll_delete);
	}
	
	//删除
	private void removeTimeSwitchItem(ArrayList<TimeSwitcher> tsList)
	{//删除，把删除的TimeSwitch传到服务,bundle	
		Bundle bundle = new Bundle();
		bundle.putString("mac", item.getMac());
		bundle.putParcelableArrayList("time_switcher_list", tsList);
		try {
			// The 1500 ms QUERY_LATER only runs if send does not throw; a RemoteException skips
			// the re-query.
			mService.send(Message.obtain(null, 4116, bundle));
			mHandler.sendEmptyMessageDelayed(QUERY_LATER, 1500);
		} catch (RemoteException e) {		
		}
	}
	
	//查询
	public void queryTimeSwitcher()
	{
		// Does nothing while no service is connected, as on the first onResume. In that case
		// onServiceConnected issues the first query.
		if (mService != null) {
			try {
				Bundle bundle = new Bundle();
				bundle.putString("mac", item.getMac());
				bundle.putString("addresscode", addresscode);
				Message msg = Message.obtain(null, 4115,bundle);
				msg.arg1 = 0;// 键值
				mService.send(msg);
			} catch (RemoteException e) {} 
		
		}
	}
	
	//添加定时
	public void addTimer(View v) {
		Intent intent = new Intent(this, AddTimingActivity.class);
		intent.putExtra("mac", item.getMac());
		intent.putExtra("addresscode", addresscode);
		if(adapter != null){
			// Ten used timers is the limit; at ten or more, AddTimingActivity is not opened.
			// Otherwise it receives the adapter's next free number.
			if(adapter.getUsedNumCount() >= 10){			
				Toast.makeText(this, getResources().getString(R.string.timer_limit_notify), Toast.LENGTH_LONG).show();
				return ;
			}
			intent.putExtra("useNum",  adapter.getCanUseNum());
		}else {
			intent.putExtra("useNum", 1);//adapter还未创建，所以添加章编号为1的
		}
		startActivity(intent);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if(firstShow){
			firstShow = false;
		}
		// The query comes before binding, so it only reaches the service if an earlier connection
		// is still held.
		queryTimeSwitcher();
		doBindService();
	}
	
	public void refresh()
    {
    	showRefreshDialog(mHandler);
    }
	
	private void doBindService() {
		Intent intent = new Intent(this, NetworkService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
	
	@Override	
    public void onStop() {
		doUnbindService();
		super.onStop();
    }
	
	private void doUnbindService() {
		if (mService != null) {
			try {
				Message msg = Message.obtain(null, 2);// 注销客户端
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
			}
			// Only unbinds when a connection exists, so an onStop before onServiceConnected does
			// not call unbindService.
			unbindService(mConnection);
		}
	}
	
	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case DISMISS_REFRESH_DIALOG://关闭刷新提示框
				dismissRefreshDialog();
				break;
			// The service signals that the device's timers in DeviceHolder were updated. The pull
			// indicator is stopped and the list redrawn from that data.
			case 12291://查询定时成功
				if (mPullToRefreshListView != null) {
					mPullToRefreshListView.onRefreshComplete();
				}
				showTimerSwitch();
				break;		
			case QUERY_LATER:
				queryTimeSwitcher();
				break;	
			}
		}
	}
	
	private final IncomingHandler mHandler = new IncomingHandler();//处理发过来的数据
	private final Messenger mMessenger = new Messenger(mHandler);//通过IncomingHandler初始化;可以跨进程发送消息和内容
	private Messenger mService;
	
	//连接服务,在onResume()->doBindService()中使用
	private final ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
			IBinder service) {
			// The binder is wrapped in a Messenger, and the register message (what 1) carries
			// mMessenger so replies come back to IncomingHandler.
			mService = new Messenger(service);
			
			 //注册信使,用msg.replyTo返回数据
			try {
				Message msg = Message.obtain(null,
						1);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
			}
			// The refresh dialog is shown on every connection; mHandler is passed so
			// DISMISS_REFRESH_DIALOG can close it.
			showRefreshDialog(mHandler);//先提示正在刷新设备状态
			if (firstBind) {
				firstBind = false;
				queryTimeSwitcher();//第一次绑定时直接获取定时
			}else
			{
				mHandler.sendEmptyMessageDelayed(QUERY_LATER, 1500);//延时后再查询
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};
	
	private OnClickCheckBoxListener mOnClickCheckBoxListener = new OnClickCheckBoxListener() {

		@Override
		public void onCheckBoxClicked(boolean checked, int position) {
			// The position indexes checkedBoxStateList directly, so it must be within the size set
			// by the last showTimerSwitch.
			checkedBoxStateList.set(position, checked);// 根据所在position赋值，adapter初始化时赋值给它
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onCheckEditIndex(int position) {
			TimeSwitcher ts = timerSwitchList.get(position);
			Intent intent = new Intent(getApplicationContext(), EditTimingActivity.class);
			intent.putExtra("mac", item.getMac());
			intent.putExtra("addresscode", addresscode);
			// Passes the timer's own number as "useNum", unlike jumpToEditTimeSwitcherActivity,
			// which sends the whole parcelable.
			intent.putExtra("useNum", ts.getNum());
			TimingMainActivity.this.startActivity(intent);
		}
	};
	private void setViewNormal() {
		dismissConfirmDeleteWindow();
		ll_delete.setVisibility(View.GONE);//恢复底部按键
		adapter.setHideDeleteArea(true);
		mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
		List<TimeSwitcher> list = adapter.getTimeSwitcherList();
		checkedBoxStateList.clear();
		// The flags are rebuilt before the empty check, so the list always matches the adapter's
		// size. The per-timer checked state is cleared as well.
		for (int i = 0; i < list.size(); i++) {
			checkedBoxStateList.add(false);
		}
		if(list == null || list.isEmpty()){
			return ;
		}
		for(TimeSwitcher ts : list){
			if(ts != null){
				ts.setChecked(false);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	private void showTimerSwitch() {
		// Skips the refresh while delete mode is on, so a reply arriving mid-selection cannot
		// replace rows the user is choosing.
		if(ll_delete.getVisibility() != View.VISIBLE)//确保是非删除状态时 
		{
			// The device is re-read by MAC because the service writes new timers into
			// DeviceHolder, not into the held Device object.
			item = DeviceHolder.getInstance().getDevice(item.getMac());//在这里重新获取Device对象，保证是最新的数据。
			timerSwitchList = item.getTimeSwitcherList();
			if(timerSwitchList.size() == 0){
				no_timer_tv.setVisibility(View.VISIBLE);
			}else {
				no_timer_tv.setVisibility(View.GONE);
			}		
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			checkedBoxStateList.clear();//设置新数据后，记录初始值都为false
			for (int i = 0; i < timerSwitchList.size(); i++) {
				checkedBoxStateList.add(false);
			}		
			// The adapter is built on the first reply only; later replies swap its list, and the
			// shared checkedBoxStateList keeps its reference.
			if (adapter == null) {
				adapter = new TimerAdapter(timerSwitchList, this, checkedBoxStateList, mOnClickCheckBoxListener,item.getMac(),addresscode);
				mPullToRefreshListView.setAdapter(adapter);
			} else {
				adapter.setTimeSwitcherList(timerSwitchList);
			}
		}
	}
	
	private void changeAirConditionerData(String ac_format_string) {//按键类型，定时时为"timing_success_btn"
		// With a known key sequence, the current on/off, mode, temperature, wind, wind direction
		// and key values choose an index in the format string.
		if(key_squency != -1){
			index = InfraredFormatsUtil.getIndexData(ac_format_string, key_squency, cOnoff, cMode, cTemp, cWind,
					cWinddir,cKey);
		}
		indexData = InfraredFormatsUtil.getIndexData(infraredLocation, index);
		// If any of the three pieces is empty, the method returns and tcpUdpSentDataList keeps its
		// earlier values.
		if(StringUtil.isEmpty(c3rvData) || StringUtil.isEmpty(formatStringData) || StringUtil.isEmpty(indexData)){
			return ;
		}
		String[] tcpUdpSentDataArray = InfraredFormatsUtil.transform(c3rvData,formatStringData, indexData);
	
		int[] tcpUdpSentData = DataBeforeSentDecodeUtil.getAfterDecodeData(tcpUdpSentDataArray);
		tcpUdpSentDataList.clear();
		// Copies the decoded words one by one into the reused list that is sent to the service.
		for (int i = 0; i < tcpUdpSentDataArray.length; i++) {
			tcpUdpSentDataList.add(tcpUdpSentData[i]);
		}

	}
	
	public void toggleTimeSwitchItem(TimeSwitcher ts){//定时开关时触发的事件,需要处理TimeSwitcher对象
		cKey = 0;
		// A timer that is off (isValid 0) is encoded as power on (1), and one that is on (1) as
		// power off (0). Any other value keeps the previous cOnoff.
		if (ts.getIsValid() == 0) {
			cOnoff = 1;
		} else if (ts.getIsValid() == 1) {
			cOnoff = 0;
		}
		changeAirConditionerData("timing_success_btn");
		TimeSwitcher toggleTimeSwitcher = toggleAndConvertToUTC(ts);
		
		Bundle bundle = new Bundle();
		bundle.putParcelable("time_switcher", toggleTimeSwitcher);//传递的要是时间转换后的定时对象
		bundle.putString("mac", item.getMac());
		// The cast holds because the field is created as an ArrayList.
		bundle.putIntegerArrayList("tcpUdpSentDataList",(ArrayList<Integer>) tcpUdpSentDataList);
		try {			
			mService.send(Message.obtain(null, 4132, bundle));
		} catch (RemoteException e) {			
		}
		mHandler.sendEmptyMessageDelayed(QUERY_LATER, 1500);//延时后再查询
	}
	
	private TimeSwitcher toggleAndConvertToUTC(TimeSwitcher item)
	{
		// A new TimeSwitcher is built from the row's values, so the item shown by the adapter is
		// not altered by the conversion.
		TimeSwitcher ts = new TimeSwitcher(item.getNum(), item.getAddresscode(),
				item.getFlag(), item.getIsValid(), item.getIsOpen(),
				item.getHour(), item.getMinute(), (byte) item.getMode(),
				(byte) item.getTemperature());
		byte flag = ts.getFlag();
		//每一位表示star~sun是否工作，工作则为1或true.
		boolean valid = ByteUtil.getBit(ts.getFlag(), 7);//本地时间时定时是否可用
		Map<String, Integer> map = DateTimeUtil.getUTCTime(ts.getHour(), ts.getMinute());
		int targetHour = map.get("targetHour");
		int targetMinute = map.get("targetMinute");
		int distance = map.get("distance");
		// A non-zero day distance means the UTC time falls on another day. The weekday bits are
		// then remapped by getFlagByte, which also takes the inverted enable state.
		if(distance != 0)
		{
			boolean[] flags = new boolean[7];//取得本地时间的星期设置
			for(int i = 0; i < 7; ++i)
			{
				flags[i] = ByteUtil.getBit(flag, i);
			}
			byte flagByte = DateTimeUtil.getFlagByte(flags, distance, !valid);
			ts.setFlag(flagByte);
		}else {//星期不用变，只变定时是否使能
			// On the same day, the weekday bits are kept and only bit 7 is written with the
			// inverse of its current value, which is what toggles the timer.
			ts.setFlag(ByteUtil.setBit(flag, 7, !valid));
		}		
		ts.setHour((byte)targetHour);
		ts.setMinute((byte)targetMinute);
		return ts;
	}

	public void goBack(View view) {
		// Back from delete mode leaves the screen open and restores the normal bar; only outside
		// delete mode does it close the activity.
		if (ll_delete.getVisibility() == View.VISIBLE) {
			setViewNormal();
		} else {
			finish();
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// 是否触发按键为back键
		if ((keyCode == KeyEvent.KEYCODE_BACK) && ll_delete.getVisibility() == View.VISIBLE) {
			setViewNormal();
			return true;
		} else {
			// 如果不是back键正常响应
			return super.onKeyDown(keyCode, event);
		}
	}

}
