/*
 * A LinearLayout forced to a square whose side is 15 px less than its measured width.
 */
package com.lanravo.android.client.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout
{
	
	public SquareLinearLayout(Context context) {
		super(context);
	}

	public SquareLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		if(width == 0) {
			 width = getMeasuredHeight();
		} 
		// Example: a measured width of 300 gives 285 by 285, and a width of 0 falls back to the
		// measured height.
		setMeasuredDimension(width-15, width-15);
	}

}
