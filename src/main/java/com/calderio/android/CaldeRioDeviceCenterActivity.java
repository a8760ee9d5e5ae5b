/*
 * Builds the device-center list each time the screen resumes, from the devices gathered in
 * CaldeRioConstants.findedDevicesList. onResume turns each map entry into a row of name, MAC and
 * IP. It pulls the two addresses out of the device's JSON text with the recursive findValue pair,
 * then binds the rows through a SimpleAdapter. onCreate only registers the screen, locks portrait
 * and sets the layout, so the list is first filled in onResume.
 */
package com.calderio.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.pelralia.sanxing.activity.R;
import com.calderio.android.utils.CaldeRioConstants;
import com.calderio.android.utils.CaldeRioUtils;

/**
 * 设备中心：列出配网时找到的设备(名称、MAC、IP)
 */
public class CaldeRioDeviceCenterActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyActivityManager.getInstance().addActivity(this);
		CaldeRioUtils.setPortraitOrientationEnabled(this);
		setContentView(R.layout.calderio_devicecenter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume, so devices added while the screen was hidden appear; rows
		// follow the map's iteration order, not the order devices were found.
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (Map.Entry<String, String> e : CaldeRioConstants.findedDevicesList.entrySet()) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("name", e.getKey());
			// A missing label or unparsable JSON gives "", so the row then reads just "MAC: ".
			item.put("mac", "MAC: " + findValue(e.getValue(), "MAC address"));
			item.put("ip", "IP: " + findValue(e.getValue(), "IP address"));
			data.add(item);
		}
		ListView list = (ListView) findViewById(R.id.devicecenter_devicelist);
		// The key array and the view-id array pair up by position: "name" fills
		// tv_devicecenter_name, "mac" the MAC view, "ip" the IP view.
		list.setAdapter(new SimpleAdapter(this, data, R.layout.calderio_devicecenter_item,
				new String[] { "name", "mac", "ip" }, new int[] { R.id.tv_devicecenter_name,
						R.id.tv_devicecenter_mac, R.id.tv_devicecenter_ip }));
	}

	/**
	 * 在设备JSON的各层"C"数组中找"N"为label的项，返回它的"C"文本
	 */
	private static String findValue(String json, String label) {
		try {
			// Any exception while parsing becomes an empty result, so one bad device entry cannot
			// stop the list from being built.
			return findValue(new JSONObject(json), label);
		} catch (Exception e) {
			return "";
		}
	}

	private static String findValue(JSONObject obj, String label) {
		if (label.equals(obj.optString("N"))) {
			return obj.optString("C");
		}
		// optJSONArray gives null when "C" is a plain string, so a non-matching leaf ends the
		// search at this node.
		JSONArray children = obj.optJSONArray("C");
		for (int i = 0; children != null && i < children.length(); i++) {
			JSONObject child = children.optJSONObject(i);
			// Array entries that are not objects are skipped, and an empty-string match counts as
			// no match, so the search goes on to the next child.
			String value = child == null ? "" : findValue(child, label);
			if (value.length() > 0) {
				return value;
			}
		}
		return "";
	}
}
