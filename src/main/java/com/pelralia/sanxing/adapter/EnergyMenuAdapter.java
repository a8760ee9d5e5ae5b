/*
 * Each page is the list's fragment at that index. FragmentPagerAdapter keeps created fragments in
 * the FragmentManager and calls getItem only for a page that has none yet. The list is held by
 * reference, so its size at each getCount call sets the page count.
 */
package com.pelralia.sanxing.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager 的页面就是给定的 Fragment 列表
 */
public class EnergyMenuAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragmentList;

	public EnergyMenuAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
