/*
 * Shows a screen with one button that opens AddInfraredActivity for the host's device. The host
 * activity, cast to InfraredDeviceMainActivity in onAttach, supplies the mac when the view is
 * built, and that mac travels to the new activity as the "mac" extra.
 */
package com.pelralia.sanxing.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelralia.sanxing.activity.AddInfraredActivity;
import com.pelralia.sanxing.activity.InfraredDeviceMainActivity;
import com.pelralia.sanxing.activity.R;

public class AddInfrareDeviceFragment extends Fragment implements View.OnClickListener {

	public static final int RESULT_ADD = 0;
	//父Activity
	public InfraredDeviceMainActivity parent;
	 //是否绑定Activity
	private boolean attached;
	private View view;

	private Button add_infraredevice_btn;
	
	private String mac;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an InfraredDeviceMainActivity; any other activity makes this cast throw
		// ClassCastException.
		parent = (InfraredDeviceMainActivity) activity;
		attached = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		attached = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.add_infraredevice_fragment, null);
		initView(view);

		return view;
	}

	private void initView(View view) {
		// Relies on onAttach having set parent, which Android runs before onCreateView.
		mac = parent.getMac();
		add_infraredevice_btn = (Button)view.findViewById(R.id.add_infraredevice_btn);
		
		add_infraredevice_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_infraredevice_btn:
			Intent intent=new Intent(getActivity(), AddInfraredActivity.class);
			intent.putExtra("mac", mac);
			// Started from the fragment, so the reply comes back to this fragment's
			// onActivityResult with request code RESULT_ADD (0).
			startActivityForResult(intent, RESULT_ADD);
			break;
		default:
			break;
		}

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK replies are passed on to the superclass; any other result code is
		// ignored.
		switch (resultCode) {
		case Activity.RESULT_OK:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
	}
    /**
     * 返回按钮
     * @param view
     */
    public void goBack(View view){
    	getActivity().finish();
    }
}
