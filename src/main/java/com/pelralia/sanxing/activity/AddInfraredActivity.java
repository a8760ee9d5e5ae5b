/*
 * Lets the user add an infrared remote for the device whose mac comes in the launching intent,
 * either by smart matching or by picking a brand and a series from list dialogs. Smart matching
 * stores an InfraredDevice at once and opens IntelligentMatchingActivity for a result. Manual
 * matching looks up a format for the chosen series and runs GetInfraredCodeUrlTask on a new
 * thread, which reports back to the main thread through the handler's message codes. The series
 * dialog has to be used before a manual save, because it is the only place that sets key_squency
 * and mFormatId.
 */
package com.pelralia.sanxing.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.droid.utils.ByteUtil;
import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.R;
import com.pelralia.sanxing.adapter.BrandsListAdapter;
import com.pelralia.sanxing.adapter.SeriesListAdapter;
import com.pelralia.sanxing.db.ImageQueueDao;
import com.pelralia.sanxing.db.InfraredDeviceDao;
import com.pelralia.sanxing.domain.Brands;
import com.pelralia.sanxing.domain.Device;
import com.pelralia.sanxing.domain.Formats;
import com.pelralia.sanxing.domain.ImageQueue;
import com.pelralia.sanxing.domain.InfraredDevice;
import com.pelralia.sanxing.domain.Model;
import com.pelralia.sanxing.domain.ModelShow;
import com.pelralia.sanxing.engine.DeviceHolder;
import com.pelralia.sanxing.engine.GetInfraredCodeUrlTask;
import com.pelralia.sanxing.widget.CharacterParser;
import com.pelralia.sanxing.widget.PinyinBrandComparator;
import com.pelralia.sanxing.widget.PinyinSeriesComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class AddInfraredActivity extends EditableActivityTwo implements View.OnClickListener{
	
	
	/**
	 * Message codes that GetInfraredCodeUrlTask gets with the handler and sends back as msg.what;
	 * the handler switches on them.
	 */
	public static final int NET_ERROR = 0;
	public static final int GET_INFRARED_URL = 4370;
	public static final int NOT_GET_INFRARED_URL = 4371;
	private static final String TAG = "AddInfraredActivity";
	private EditText add_infrared_name_et;
	private Button  manual_match_btn;//手动匹配
	private Button  smart_match_btn;//智能匹配
	private RelativeLayout add_infared_brand_rl ;
	private RelativeLayout add_infared_series_rl ;
	private TextView add_infared_brand_tv;
	private TextView add_infared_series_tv;
	private LinearLayout match_ll ;
	private TextView top_title ;
	
	private SeriesListAdapter seriesListAdapter;
	
	private Formats format = null;
	
	private CharacterParser characterParser;
	
	private BrandsListAdapter  brandsListAdapter;	
	
	private  List<Brands> brandsList =  new ArrayList<Brands>();
	
	private PinyinSeriesComparator pinyinSeriesComparator;
	
	private PinyinBrandComparator pinyinBrandComparator;
	
	
	private List<ModelShow> mModelShowList = null;
	private List<Model>modelList =  new ArrayList<Model>();
	private List<String> mLabelValuesList = new ArrayList<String>();
	String brand;
	
	/**
	 * Stays -1 until a brand or series tap or save sets it; it is passed to the DAO lookups and to
	 * the task as the device type.
	 */
	private  int  infraredType  = -1;
	private  String formatName;
	
	
	/**
	 * -1 and null mean no series has been picked; save only runs a manual match once the series
	 * dialog has replaced both.
	 */
	public int key_squency = -1;
	public String  mFormatId  = null;
	
	private List<InfraredDevice> infraredDevices;
	private InfraredDevice infraredDevice;
	
	//红外设备设备mac地址
	private String deviceMac;
	//设备
	private Device deviceItem;
	/**
	 * At most one progress dialog is held here, because showRefreshDialog dismisses any earlier
	 * one first.
	 */
	protected ProgressDialog mRefreshDialog;
	
	/**
	 * Request code for IntelligentMatchingActivity; onActivityResult finishes this screen when
	 * that activity returns RESULT_OK with it.
	 */
	private final int  AnalyzeDeviceResultCode = 4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to run before setContentView, so this order must
		// be kept.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.add_infrared);		
		initView();	
	}

	
	private void initView() {	
		top_title = (TextView) findViewById(R.id.top_name);		
		add_infrared_name_et = (EditText)findViewById(R.id.add_infared_name_et);
		Intent i = getIntent();
		if(i != null) {
			// The mac picks the device from DeviceHolder; save later reads deviceItem.getMac(), so
			// it needs a mac that DeviceHolder knows.
			deviceMac = i.getStringExtra("mac");
			//根据mac地址获取设备
			deviceItem = DeviceHolder.getInstance().getDevice(deviceMac);
		}
		//获取数据库里是否有红外设备
		infraredDevices = new InfraredDeviceDao().getAllInfraredValidListByMac(deviceMac);
		
		match_ll  = (LinearLayout) findViewById(R.id.match_ll);
		manual_match_btn = (Button) findViewById(R.id.manual_match_btn);
		manual_match_btn.setOnClickListener(this);
		smart_match_btn = (Button) findViewById(R.id.smart_match_btn);
		smart_match_btn.setOnClickListener(this);
		add_infared_brand_rl  = (RelativeLayout) findViewById(R.id.add_infared_brand_rl);
		// Brand and series rows stay hidden until manual matching is chosen.
		add_infared_brand_rl.setVisibility(View.GONE);
		add_infared_series_rl = (RelativeLayout) findViewById(R.id.add_infared_series_rl);
		add_infared_series_rl.setVisibility(View.GONE);
		// The cursor stays hidden until the name field is tapped, which turns it on in onClick.
		add_infrared_name_et.setCursorVisible(false);
		add_infrared_name_et.setOnClickListener(this);
		add_infared_brand_tv  = (TextView) findViewById(R.id.add_infared_brand_tv);
		add_infared_series_tv = (TextView) findViewById(R.id.add_infared_series_tv);
		add_infared_brand_tv.setOnClickListener(this);
		add_infared_series_tv.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {		
		switch(v.getId()){
			case R.id.add_infared_name_et:
				add_infrared_name_et.setCursorVisible(true);
				break;
			case R.id.manual_match_btn://手动匹配
				manual_match_btn.setBackgroundResource(R.drawable.lad_or_reg_btn_true);
				smart_match_btn.setBackgroundResource(R.drawable.lad_or_reg_btn_false);
				add_infared_brand_rl.setVisibility(View.VISIBLE);
				add_infared_series_rl.setVisibility(View.VISIBLE);
				add_infared_brand_tv.setText(getResources().getString(R.string.choose_brand));
				add_infared_series_tv.setText(getResources().getString(R.string.choose_series));
				// The keyboard is hidden so it does not cover the brand and series rows that were
				// just shown.
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		        // 隐藏软键盘
		        imm.hideSoftInputFromWindow(add_infrared_name_et.getWindowToken(), 0);
				break;
			case R.id.smart_match_btn: //智能匹配
				//智能匹配，品牌，系列都改为“智能匹配”
				manual_match_btn.setBackgroundResource(R.drawable.lad_or_reg_btns_false);
				smart_match_btn.setBackgroundResource(R.drawable.lad_or_reg_btns_true);
				add_infared_brand_rl.setVisibility(View.GONE);
				add_infared_series_rl.setVisibility(View.GONE);	
				// Putting the intelligent_matching text in both fields is what makes save take its
				// smart branch, since that branch compares both texts against this string.
				add_infared_brand_tv.setText(getResources().getString(R.string.intelligent_matching)); //"智能匹配"
				add_infared_series_tv.setText(getResources().getString(R.string.intelligent_matching));
				// Smart matching saves at once; manual matching only shows the rows and waits for
				// a separate save.
				save(v);
				break;	
			case R.id.add_infared_brand_tv:
				// Brand and series lists are always loaded for type 1, which also gets the five
				// extra "#" brands in chooseBrand.
				infraredType = 1;
				if(infraredType == 1 || infraredType == 2|| infraredType == 3) {
					chooseBrand();
				}
				break;
				
			case R.id.add_infared_series_tv:
				infraredType = 1;
				if(infraredType == 1 || infraredType == 2|| infraredType == 3) {
					chooseSeries();
				}
				break;
				
	     default:
		   break;
		}
	}
	
	/**
	 * Decodes five drawables into imageList in a fixed order and always returns 0.
	 */
	private int initImageList() {
		imageList = new ArrayList<Bitmap>();
		imageList.add(BitmapFactory.decodeResource(res, R.drawable.air_conditioning));
		imageList.add(BitmapFactory.decodeResource(res, R.drawable.tv));
		imageList.add(BitmapFactory.decodeResource(res, R.drawable.heater));
		imageList.add(BitmapFactory.decodeResource(res, R.drawable.custom_mark));
		imageList.add(BitmapFactory.decodeResource(res, R.drawable.add_mark_normal));
		return 0;
	}
	
	
	@Override
	public void save(View v) {
		// infraredType is set to 1 here, so every branch below runs with type 1 for the whole
		// call.
		infraredType = 1;
		String imageName = "";
		if (!StringUtil.isEmpty(imageName)) {
			ImageQueue iq = new ImageQueue();
			iq.setImageName(imageName);
			new ImageQueueDao().addImage(iq);
		}
		// A blank name falls back to a fixed default name.
		String name = add_infrared_name_et.getText().toString().trim();
		//默认名称"我的空调"
		if (StringUtil.isEmpty(name))
			name = "我的空调";
		brand = add_infared_brand_tv.getText().toString().trim();
		String label = add_infared_series_tv.getText().toString().trim();
		//随机生成的地址码，即用户的address_code	
		String addressCode =generateAddressCode();
		if(infraredType == 1 ||infraredType == 2|| infraredType == 3) {
			// Either field left empty stops the save with a toast and changes nothing.
			if(add_infared_brand_tv.getText().toString().trim() == null ||
					add_infared_brand_tv.getText().toString().trim().equals("") ||
					add_infared_series_tv.getText().toString().trim() == null ||
					add_infared_series_tv.getText().toString().trim().equals("")
					) {
				Toast.makeText(AddInfraredActivity.this, getResources().getString(R.string.please_add_message), Toast.LENGTH_SHORT).show();
				return ;
			}
			String intelligent_matching = getResources().getString(R.string.intelligent_matching);
			// Both fields equal to the intelligent_matching text means smart matching; the device
			// is stored with that text as brand and label, and the parsing screen gets the new
			// address code and mac.
			if(intelligent_matching.equals(add_infared_brand_tv.getText().toString().trim()) && 
					intelligent_matching.equals(add_infared_series_tv.getText().toString().trim())){
				infraredDevice = new InfraredDevice(0, deviceItem.getMac(), name, imageName, infraredType,
						addressCode, 0, intelligent_matching, intelligent_matching, null, 0, null,1);
				//智能匹配，存入数据库后进入解析页面
				InfraredDeviceDao infraredDao = new InfraredDeviceDao();
				infraredDao.addInfraredDevice(infraredDevice, false);
				Intent intent  = new Intent();
				intent.setClass(AddInfraredActivity.this, IntelligentMatchingActivity.class);
				intent.putExtra("addressCode", addressCode);
				intent.putExtra("mac", deviceMac);
				// Started for a result so that onActivityResult can close this screen once
				// matching succeeds.
				startActivityForResult(intent, AnalyzeDeviceResultCode);
			}else{
				// With no series picked yet, key_squency is still -1 and this manual branch does
				// nothing, with no message.
				if(key_squency != -1 && !StringUtil.isEmpty(mFormatId))	{
					//主控格式表
					InfraredDeviceDao dao = new InfraredDeviceDao(this);
					// The format row is found by the format id and type that the series dialog
					// stored.
					format = dao.getFormatByFormatId(mFormatId,infraredType);
					if(format != null) {
						if(infraredType == 1) {
							formatName = format.getFid()+"";
						} else if(infraredType == 2 || infraredType == 3) {
							// Types 2 and 3 pad the format id to three digits: fid 7 gives "007",
							// 42 gives "042", 123 stays "123". Type 1 uses the plain number.
							if(format.getFid()<=9){
								formatName = "00"+format.getFid();
							}else if(format.getFid()<=99 && format.getFid()>=10){
								formatName = "0"+format.getFid();
							}else {
								formatName = ""+format.getFid();
							}
						}
					}
			        // If no format was found, formatName keeps whatever value it last had and is
			        // still passed to the task.
			        infraredDevice = new InfraredDevice(0, deviceItem.getMac(), name, imageName ,infraredType,
			        										addressCode,0, brand, label, null, key_squency,mFormatId, 0);
			        // The dialog stays up until the handler gets one of the three result codes,
			        // and each of them dismisses it.
			        showRefreshDialog();
					getInfraredCodeUrlTask(infraredType,formatName,addressCode,infraredDevice);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			//有数据返回生效
			case AnalyzeDeviceResultCode:
				finish();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	/**
	 * Built on the main thread, so messages from the task thread run here, where views and dialogs
	 * can be touched.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {// 定义一个Handler，用于处理下载线程与UI间通讯
			switch (msg.what) {			
				// Network failure only closes the dialog and shows a toast; the screen stays open
				// so the user can try again.
				case NET_ERROR:
					dismissRefreshDialog();
					String tip_connect_server_fail = getResources().getString(R.string.tip_connect_server_fail);
					Toast.makeText(AddInfraredActivity.this, tip_connect_server_fail ,Toast.LENGTH_SHORT).show();
					break;
				case GET_INFRARED_URL:
					dismissRefreshDialog();
					// Exactly two valid devices means the new one was added next to an old one,
					// and the entry at index 0 is marked deleted. The list is read again here,
					// after the task inserted the new one.
					infraredDevices = new InfraredDeviceDao().getAllInfraredValidListByMac(deviceMac);
					if(infraredDevices.size() == 2) {
					InfraredDeviceDao infraredDeviceDao = new InfraredDeviceDao();
					infraredDeviceDao.markDeleted(infraredDevices.get(0));
					}			
					// CLEAR_TOP removes any activities above an existing
					// InfraredDeviceMainActivity, and this screen also finishes.
					Intent intent  = new Intent(getApplicationContext(),InfraredDeviceMainActivity.class);
					intent.putExtra("mac", deviceItem.getMac());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					startActivity(intent);
					finish();
					break;		
				case NOT_GET_INFRARED_URL:
					dismissRefreshDialog();
					Toast.makeText(AddInfraredActivity.this, getResources().getString(R.string.not_get_infrared_code_url),Toast.LENGTH_SHORT).show();
					break;	
				default:
					break;
			}		
		}

	};

	
	/**
	 * Each call starts a new Thread; the task gets the handler so it can post its result code
	 * back.
	 */
	public void getInfraredCodeUrlTask(int deviceId , String codeNumber, String addressCode, InfraredDevice infraredDevice) {
		GetInfraredCodeUrlTask task = new GetInfraredCodeUrlTask(this, deviceId, codeNumber, handler, addressCode, infraredDevice);
		new Thread(task).start();
	}

	//重新添加红外后，自动更新名字，不能将新添加得红外名字改回默认名字
	@Override
	protected void onResume() {
		// Marks every valid device for this mac except the last one in the list as deleted: with
		// three entries, indices 0 and 1 are marked, and with one, none is.
		infraredDevices = new InfraredDeviceDao().getAllInfraredValidListByMac(deviceMac);
		if(infraredDevices.size() != 0) {
			for(int i=0; i<infraredDevices.size()-1;i++){
			//获取数据库里里面 刚刚插入新的数据
			InfraredDevice infraredDevice = infraredDevices.get(i);
			//删除该条数据
			infraredDevice.setIsDeleted(1);
			InfraredDeviceDao infraredDevicedao = new InfraredDeviceDao();
			infraredDevicedao.markDeleted(infraredDevice);
			}
		}
		
		// The list is read again after the marking, so only the remaining entry is seen; its name
		// fills the field and the title changes to the re-identify text.
		List<InfraredDevice> infraredDeviceList  = new InfraredDeviceDao().getAllInfraredValidListByMac(deviceMac);
		if(infraredDeviceList.size()>= 1){
		//获取最新数据的名字，赋值给et
		String nameString = infraredDeviceList.get(infraredDeviceList.size()-1).getName();
		add_infrared_name_et.setText(nameString);
		top_title.setText("重新识别遥控器");
		}
		super.onResume();
	};
	
	
	
	//生成6位的随机  16进制
	private String generateAddressCode() {
		//用户设备地址码
		String addressCodeStr = "";
		// Keeps drawing random numbers until the DAO reports an address code that no stored device
		// uses yet, so the loop only ends on an unused code.
		while (true) {
			// nextInt(65535) gives a value from 0 to 65534 inclusive.
			int r = new Random().nextInt(65535);
			byte[] rBytes = ByteUtil.fromInt(r);
			String hexStr = ByteUtil.toHexString(rBytes);
			// Drops the first two characters of the hex string and keeps the rest as the code.
			addressCodeStr = hexStr.substring(2);
			//此6位的addressCode是数据库不存在的
			boolean exists = new InfraredDeviceDao().isInfraredAddressCodeExists(addressCodeStr);
			if(!exists){
				break;
			}
		}
		return addressCodeStr;
	}
	
	

	
	@Override
	public void goBack(View v) {
		finish();
	}
	
	
	@Override
	public void onBackPressed() {		
		// Finishes before calling super, so back always closes this screen without any further
		// handling.
		finish();
		super.onBackPressed();
	}
	
	
	/**
	 * Loads the brands for the current type, adds five extra brands whose names begin with "#" for
	 * type 1, and shows them in a list dialog.
	 */
	public void chooseBrand() {
		characterParser = CharacterParser.getInstance();
		pinyinBrandComparator = new PinyinBrandComparator(); 
		brandsList = new InfraredDeviceDao(AddInfraredActivity.this).getBrandsByInfraredType(infraredType);
		if(infraredType == 1){
			//添加奥克斯
			 Brands intelligentBrand1 = new Brands();
			 intelligentBrand1.setBrandname("#奥克斯");
			 brandsList.add(intelligentBrand1);
			 //添加格力
			 Brands intelligentBrand2 = new Brands();
			 intelligentBrand2.setBrandname("#格力");
			 brandsList.add(intelligentBrand2);
			 //添加海信
			 Brands intelligentBrand3 = new Brands();
			 intelligentBrand3.setBrandname("#海信");
			 brandsList.add(intelligentBrand3);
			 //添加海尔
			 Brands intelligentBrand4 = new Brands();
			 intelligentBrand4.setBrandname("#海尔");
			 brandsList.add(intelligentBrand4);
			 //美的
			 Brands intelligentBrand5 = new Brands();
			 intelligentBrand5.setBrandname("#美的");
			 brandsList.add(intelligentBrand5);
		}		
		brandsListAdapter = new BrandsListAdapter(AddInfraredActivity.this, brandsList);		
		AlertDialog.Builder  builder  = new AlertDialog.Builder(AddInfraredActivity.this);	
		builder.setTitle(R.string.choose_brand);	
		ListView listview = new ListView(this);
		listview.setAdapter(brandsListAdapter);
		builder.setView(listview);
		final AlertDialog ad = builder.create();
		ad.show();
		
		// The click reads position from the field brandsList, which is sorted at the end of this
		// method after the dialog is shown, so positions refer to that sorted order.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				String name = brandsList.get(position).getBrandname();
				// Names containing "#" lose their first character before display, so "#X" shows as
				// "X".
				if(name.contains("#")) {
					String names = name.substring(1, name.length());
					add_infared_brand_tv.setText(names);
				}else{
				add_infared_brand_tv.setText(brandsList.get(position).getBrandname());
				}
			    ad.dismiss();				
			}
			
		});	
			// Sort letters have to be filled in before sorting, because the pinyin comparator
			// orders brands by them.
			fillBrandsData(brandsList);
			Collections.sort(brandsList, pinyinBrandComparator);		
	}
	
	
	/**
	 * Builds the series list for the chosen brand and shows it in a dialog; picking an entry
	 * stores the label, key sequence and format id that save needs.
	 */
	public void chooseSeries() {		
		// While the brand field still shows the choose-brand prompt, only a toast is shown.
		if(getResources().getString(R.string.choose_brand).equals(add_infared_brand_tv.getText().toString().trim())) {
			Toast.makeText(AddInfraredActivity.this, getResources().getString(R.string.please_add_brand_first), Toast.LENGTH_SHORT).show();
		}else{
			mModelShowList =  new ArrayList<ModelShow>();
			if(!getResources().getString(R.string.intelligent_matching).equals(add_infared_brand_tv.getText().toString().trim())){		  
				String brandname = add_infared_brand_tv.getText().toString().trim();
				// Strips a leading "#" so the DAO lookup uses the plain brand name.
				if(brandname.contains("#")){
					brandname = brandname.substring(1, brandname.length());
				}
				List<Brands> brandsList = new InfraredDeviceDao(AddInfraredActivity.this).getBrandByBrandName(brandname,infraredType);
				// An unknown brand name stops here with a toast asking the user to choose the
				// brand again.
				if(brandsList.size()==0){
					Toast.makeText(AddInfraredActivity.this, getResources().getString(R.string.choose_bands_again), Toast.LENGTH_SHORT).show();
					return;
				}
				Brands brand = brandsList.get(0);
				String[] modellistValues = null;
				// model_list holds comma-separated values, each naming model rows; an empty string
				// skips the split and leaves the model list empty.
				if(brand!=null&&!"".equals(brand.getModel_list())) {
					modellistValues=convertStrToArray(brand.getModel_list());
				}
				// modelList is a field reused across calls, so it is cleared to drop the series of
				// the previously chosen brand.
				modelList.clear();
				mLabelValuesList.clear();
				// Only the first model that the DAO returns for each value is used, so every value
				// must match at least one row for this type.
				if(modellistValues != null && modellistValues.length>0) {
					for(int i=0;i<modellistValues.length;i++) {
						//根据红外类型，查找对应的型号
						modelList.add(new InfraredDeviceDao(AddInfraredActivity.this).getModelsBymodellistValues(modellistValues[i],infraredType).get(0));
					}
				}
				List<String> hasMLabelValueList = new ArrayList<String>();
				List<String> hasFormatIdValueList = new ArrayList<String>();
				List<Integer> hasKeySquencyValueList = new ArrayList<Integer>();
				// The three lists are filled in step, so the same index gives one entry's label,
				// format id and key sequence.
				for(int i=0; i<modelList.size(); i++){					
						if(!"".equals(modelList.get(i).getM_label())) {
							hasMLabelValueList.add(modelList.get(i).getM_label());
							hasFormatIdValueList.add(modelList.get(i).getM_format_id());
							hasKeySquencyValueList.add(modelList.get(i).getM_key_squency());
							String m_search_string = modelList.get(i).getM_search_string();
							// Double spaces become single before the split. For search string "A
							// B C" the tokens are A, B and C; index 0 is skipped, so the model
							// adds its label plus B and C, all with the same format id and key
							// sequence.
							m_search_string = m_search_string.replace("  ", " ");
							String[] mSearchStringArray = m_search_string.split(" ");
							if(mSearchStringArray.length >1){
								for(int j=1; j<mSearchStringArray.length; j++){
									hasMLabelValueList.add(mSearchStringArray[j]);
									hasFormatIdValueList.add(modelList.get(i).getM_format_id());
									hasKeySquencyValueList.add(modelList.get(i).getM_key_squency());
								}							
							}							
						}								
				}
				for(int k=0; k<hasMLabelValueList.size();k++){
					ModelShow modelshow = new ModelShow();
					modelshow.setM_label_show(hasMLabelValueList.get(k));
					modelshow.setM_key_squency(hasKeySquencyValueList.get(k));
					modelshow.setM_format_id(hasFormatIdValueList.get(k));
					mModelShowList.add(modelshow);
				}			
				
			}else{
				// For a smart-matched brand the dialog shows a single entry whose label is the
				// intelligent_matching text.
				ModelShow modelshow = new ModelShow(); 	
				modelshow.setM_label_show(getResources().getString(R.string.intelligent_matching));
				mModelShowList.add(modelshow);
			}
				characterParser = CharacterParser.getInstance();
				pinyinSeriesComparator = new PinyinSeriesComparator(); 								
				seriesListAdapter = new SeriesListAdapter(AddInfraredActivity.this, mModelShowList);	
				AlertDialog.Builder  builder  = new AlertDialog.Builder(AddInfraredActivity.this);	
				builder.setTitle(R.string.choose_series);	
				ListView listview = new ListView(this);
				listview.setAdapter(seriesListAdapter);
				builder.setView(listview);
				final AlertDialog ad = builder.create();
				ad.show();			
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
					    // These assignments are what allow save's manual branch to run.
					    add_infared_series_tv.setText(mModelShowList.get(position).getM_label_show());
					    key_squency = mModelShowList.get(position).getM_key_squency();
					    mFormatId = mModelShowList.get(position).getM_format_id();
					    ad.dismiss();
					}
				});	
				 
				// As with brands, sort letters are filled in first and the list is sorted after
				// the dialog has been shown.
				fillSeriesData(mModelShowList);
				Collections.sort(mModelShowList, pinyinSeriesComparator);					
		}
	}

	
	/**
	 * 品牌排序
	 * @param list
	 */
	private void fillBrandsData(List<Brands> list) {
		for(Brands brands : list){
			if(brands != null && brands.getBrandname() != null){
			String pinyin = characterParser.getSpelling(brands.getBrandname());
			String suoxie = characterParser.getFirstSpell(brands.getBrandname());
			brands.setSuoxie(suoxie);
			String sortString = pinyin.substring(0, 1).toUpperCase();			
			//筛选品牌首字母统一为#
			if("1".equals(brands.getUtype())) {
				brands.setSortLetters("☆");
			}
			else if(sortString.matches("[A-Z]")){
				brands.setSortLetters(sortString);
			}
			else{
				brands.setSortLetters("#");
			}
			}
		}
	}
	
	/**
	 * 品牌系列排序
	 * @param list
	 */
	private void fillSeriesData(List<ModelShow> list) {
		// Entries with a null label are skipped, and an empty label gets no sort letter or
		// abbreviation.
		for(ModelShow model : list){
			if(model != null && model.getM_label_show() != null) {
			    String pinyin = characterParser.getSpelling(model.getM_label_show());
			    String suoxie = characterParser.getFirstSpell(model.getM_label_show());
			    if(!"".equals(model.getM_label_show())){
				    model.setSuoxie(suoxie);
			        String sortString = pinyin.substring(0, 1).toUpperCase();	
			        if(sortString.matches("[A-Z]")){
			           model.setSortLetters(sortString);
				    }else{
				        model.setSortLetters("#");
			        }
				}
		    }		
	    }	
	}	

	
	/**
	 * String.split drops trailing empty strings, so "a,b," gives two values, and "" gives a single
	 * empty value.
	 */
	public static String[] convertStrToArray(String str) {
		String[] strArray = null;
		String[] modellistValues = str.split(",");
		strArray = modellistValues;
		return strArray; // 简单写法，若是有特殊需求，可以自己修改
	}
	
	
	public void showRefreshDialog() {
		dismissRefreshDialog();
		mRefreshDialog = new ProgressDialog(this);
		mRefreshDialog.setMessage(getResources().getString(R.string.loading_tip));
		// Touching outside the dialog does not close it, so the dialog stays up until the handler
		// dismisses it.
		mRefreshDialog.setCanceledOnTouchOutside(false);
		mRefreshDialog.show();
	}
	
	public void dismissRefreshDialog() {
		// Safe to call when no dialog was ever created or when it is already closed.
		if (mRefreshDialog != null && mRefreshDialog.isShowing()) {
			mRefreshDialog.dismiss();
		}
	}
	
}
