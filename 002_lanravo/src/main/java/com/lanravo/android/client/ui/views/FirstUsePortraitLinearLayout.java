/*
 * Splits the height left after subtracting Analytics.dpToPx(context, 4) between the first and
 * third children in a 4:5 ratio. It does so only when their natural heights fit within it;
 * otherwise the default measurement stands.
 */
package com.lanravo.android.client.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanravo.android.client.Analytics;

public class FirstUsePortraitLinearLayout extends LinearLayout {
	public FirstUsePortraitLinearLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int fourDpToPx = Analytics.dpToPx(getContext(), 4);
		int height = getMeasuredHeight() - fourDpToPx;

		int width = getMeasuredWidth();

		View top = getChildAt(0);
		View bot = getChildAt(2);

		int widthMeasure = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		// A height spec of 0 is UNSPECIFIED, so these passes give each child's natural height at
		// the full width.
		top.measure(widthMeasure, 0);
		bot.measure(widthMeasure, 0);

		if(top.getMeasuredHeight() + bot.getMeasuredHeight() < height)
		{
			// With 900 px left, the top child gets 400 and the bottom child 500; the middle child
			// keeps its size from super.onMeasure.
			int topHeight = (height * 4) / 9;
			int botHeight = (height * 5) / 9;

			top.measure(widthMeasure, MeasureSpec.makeMeasureSpec(topHeight, MeasureSpec.EXACTLY));
			bot.measure(widthMeasure, MeasureSpec.makeMeasureSpec(botHeight, MeasureSpec.EXACTLY));
			setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
		}
	}
}
