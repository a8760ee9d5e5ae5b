/*
 * Wraps one private SharedPreferences file with typed getters and setters for login data, user
 * profile, settings and price. Every setter writes through commit, which writes synchronously, so
 * the value is stored before the call returns.
 */
package com.pelralia.sanxing.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelralia.droid.utils.StringUtil;

/**
 * 偏好设置。字符串取值从不返回null(缺省为""或给定的缺省值)。
 */
public class PreferenceStorage {

	private static final String NAME = "sanxing";

	private SharedPreferences sp;

	public PreferenceStorage(Context ctx) {
		sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private String get(String key, String def) {
		return sp.getString(key, def);
	}

	private void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public String getUsername() {
		return get("username", "");
	}

	public void setUsername(String username) {
		put("username", username);
	}

	/**
	 * 返回保存的密码的MD5(32位小写十六进制)，没有时返回""
	 */
	public String getPassword() {
		return get("password", "");
	}

	/**
	 * 传入明文，保存其MD5；null清除密码
	 */
	public void setPassword(String plain) {
		if (plain == null) {
			// Removing the key makes getPassword fall back to "" instead of returning a hash.
			sp.edit().remove("password").commit();
		} else {
			// Only the hash is kept, so getPassword never returns the text passed in; the HTTP
			// tasks send this hash as their password parameter.
			put("password", StringUtil.encodeMD5(plain));
		}
	}

	/**
	 * 登录界面回填用的明文密码
	 */
	public String getShowPassword() {
		return get("showPassword", "");
	}

	public void setShowPassword(String password) {
		put("showPassword", password);
	}

	/**
	 * 刚注册成功，需要直接登录
	 */
	public boolean getRegisterSuccessLogin() {
		return sp.getBoolean("registerSuccessLogin", false);
	}

	public void setRegisterSuccessLogin(boolean b) {
		sp.edit().putBoolean("registerSuccessLogin", b).commit();
	}

	/**
	 * 信鸽推送token
	 */
	public String getToken() {
		// There is no setter in this class, so this returns "" unless another writer uses the same
		// key.
		return get("token", "");
	}

	public String getUsernickname() {
		return get("usernickname", "");
	}

	public void setUsernickname(String nickname) {
		put("usernickname", nickname);
	}

	/**
	 * 1男 2女 0未设置
	 */
	public int getUserSex() {
		return sp.getInt("userSex", 0);
	}

	public void setUserSex(int sex) {
		sp.edit().putInt("userSex", sex).commit();
	}

	/**
	 * 头像文件名(图标目录下)
	 */
	public String getUserPhoto() {
		return get("userPhoto", "");
	}

	public void setUserPhoto(String imageName) {
		put("userPhoto", imageName);
	}

	/**
	 * 按键声音："是"或"否"
	 */
	public String getVoice() {
		// Defaults to "是", so key sound is on until the user changes it.
		return get("voice", "是");
	}

	public void setIsVoice(String voice) {
		put("voice", voice);
	}

	/**
	 * 按键震动："是"或"否"
	 */
	public String getIsVibration() {
		return get("vibration", "是");
	}

	public void setIsVibration(String vibration) {
		put("vibration", vibration);
	}

	/**
	 * 最近一次提示的固件升级版本
	 */
	public String getFirmwareVersion() {
		return get("firmwareVersion", "");
	}

	public void setFirmwareVersion(String version) {
		put("firmwareVersion", version);
	}

	public boolean getIntelligentMatchingSuccess() {
		return sp.getBoolean("intelligentMatchingSuccess", false);
	}

	public void setIntelligentMatchingSuccess(boolean b) {
		sp.edit().putBoolean("intelligentMatchingSuccess", b).commit();
	}

	/**
	 * 电价(元/度)
	 */
	public float getPrice() {
		return sp.getFloat("price", 0.5f);
	}

	public void setPrice(float price) {
		sp.edit().putFloat("price", price).commit();
	}

	/**
	 * 电价单位
	 */
	public int getPriceUnit() {
		// Defaults to 0, and this class has no setter for it.
		return sp.getInt("priceUnit", 0);
	}

	/**
	 * 按键名保存一个字符串，用getAddressCode(key)读回
	 */
	public void setAddressCode(String key, String value) {
		// Writes into the same key space as every other preference here, so a key such as
		// "username" would overwrite the stored login name.
		put(key, value);
	}

	public String getAddressCode(String key) {
		return get(key, "");
	}

}
