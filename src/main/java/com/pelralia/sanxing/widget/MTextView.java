/*
 * TextView that always reports itself as focused, whatever its real focus state; both constructors
 * only delegate.
 */
package com.pelralia.sanxing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MTextView extends TextView {

	public MTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MTextView(Context context) {
		super(context);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
