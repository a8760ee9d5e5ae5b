/*
 * Abstract fragment whose subclasses must supply reset and animation-restart hooks.
 */
package com.pelralia.sanxing.widget;

import android.support.v4.app.Fragment;

public abstract class ChartFragment extends Fragment {
	
	public abstract void onReset();
	
	public abstract void restartAnimation();
}
