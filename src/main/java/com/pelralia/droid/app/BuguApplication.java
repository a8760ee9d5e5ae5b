package com.pelralia.droid.app;

import android.app.Application;

/**
 * 程序的Application实现类
 */
public class BuguApplication extends Application {
	
	/**
	 * Defaults to phone. Nothing here detects the device, so setPad must be called before toasts
	 * switch to PadToast.
	 */
	private boolean pad = false;
	
	/* 是否为应用的第一个页面 */
    private boolean firstActivity = true;
    
    /**
     * 判断页面是否为第一个页面
     * @return true or false
     */
    public boolean isFirstActivity() {
        return firstActivity;
    }

    /**
     * 设置页面是否为第一个页面
     * @param b 跟实际情况不符则修改
     */
    public void setFirstActivity(boolean b) {
        this.firstActivity = b;
    }
    
    /**
     * 判断App是运行在Pad环境还是Phone环境
     * @return true or false
     */
    public boolean isPad() {
    	return pad;
    }
    
    /**
     * 设置App的运行环境，若跟实际情况不符则修改
     * @param b 跟实际情况不符则修改
     */
    public void setPad(boolean b) {
    	pad = b;
    }
    
}
