/*
 * Lets the user edit the electricity price kept in PreferenceStorage. onResume shows the saved
 * price each time the page appears. The save button parses the field and writes the value back
 * only when it is above 0 and at most 10, then closes the page.
 */
package com.pelralia.sanxing.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelralia.droid.utils.StringUtil;
import com.pelralia.sanxing.storage.PreferenceStorage;

public class SetElectricityRateActivity extends Activity{
	
	private EditText mPrice;
	private Button save_price_btn;
	private PreferenceStorage mSettingUnit;
	private int mPriceUnit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.energy_onsumption_setting);
		
		mSettingUnit = new PreferenceStorage(this);
		findView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//显示已保存的电价
		initView();
	}
	/**
	 * 初始化
	 */
	private void initView() {
		// The caret is moved to the end of the loaded text so typing appends to the saved value.
		mPrice.setText(String.valueOf(mSettingUnit.getPrice()));
		Editable content = mPrice.getText();
		Selection.setSelection(content, content.length()); 
		
		mPriceUnit = mSettingUnit.getPriceUnit();
	}

	/**
	 * 查找视图
	 */
	private void findView() {
		
		mPrice = (EditText)findViewById(R.id.edittext1);
		// The cursor stays hidden until the field is tapped.
		mPrice.setCursorVisible(false);
		mPrice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPrice.setCursorVisible(true);
			}
		});
		
		save_price_btn = (Button) findViewById(R.id.save_price_btn);
		save_price_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Resources res = getResources();
				String electricityrate_show = res.getString(R.string.electricityrate_show);
				String input_electricityrate = res.getString(R.string.input_electricityrate);
				if(!StringUtil.isEmpty(mPrice.getText().toString().trim())){
					// Text that is no number, such as a lone ".", counts as 0 and is refused below.
					float electricityrate = 0;
					try {
						electricityrate = Float.parseFloat(mPrice.getText().toString().trim());
					} catch (NumberFormatException e) {
					}
					// Examples: 12 shows the range hint and the page stays open; 3.5 is saved and
					// the page closes; 0 or a negative value also shows the range hint.
					if(electricityrate > 10){
						Toast.makeText(SetElectricityRateActivity.this, electricityrate_show, Toast.LENGTH_SHORT).show();
						return;
					}else if(electricityrate > 0 && electricityrate <= 10){
						mSettingUnit.setPrice(electricityrate);
						finish();
					}else{
						Toast.makeText(SetElectricityRateActivity.this, electricityrate_show, Toast.LENGTH_SHORT).show();
						return;
					}
				}else{
					// Empty or blank input gets its own prompt instead of the range hint.
					Toast.makeText(SetElectricityRateActivity.this, input_electricityrate, Toast.LENGTH_SHORT).show();
					return;
				}
			}
		});
	}
	
	public void back(){
		finish();
	}
	public void goBack(View v){
		finish();
	}
}
