package com.lanravo.android.client.ui.views;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * When the available width of this TextView changes (by size or text change) resize the font to fill it
 */
public class FillWidthTextView extends TextView
{
	/**
	 * Milliseconds before a resize runs, so repeated text or layout changes settle first.
	 */
	private int relayoutDelay = 200;
	private int fillWidth;
	private boolean needsResize;

	public FillWidthTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setSingleLine();
		setEllipsize(null);
		setGravity(Gravity.CENTER);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after)
	{
		needsResize = true;
		fillWidth = 0;
		postDelayed(resizeTask, relayoutDelay);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		if(w != oldw || h != oldh)
		{
			needsResize = true;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		if(changed || needsResize)
		{
			postDelayed(resizeTask, relayoutDelay);
		}
	}

	private Runnable resizeTask = new Runnable()
	{
		@Override
		public void run()
		{
			needsResize = false;

			final int currentWidth = getWidth() - (getPaddingLeft() + getPaddingRight());

			// A width already fitted is not measured again; fillWidth holds the last fitted width
			// and is cleared when the text changes.
			if(fillWidth == currentWidth)
			{
				return;
			}

			CharSequence text = getText();

			// Don't resize empty strings
			if(text == null || text.length() == 0 || getWidth() <= 0 || getHeight() <= 0)
			{
				return;
			}

			TextPaint paint = getPaint();
			float currentSize = paint.getTextSize();

			float textWidth = paint.measureText(text.toString());
			// The font scales linearly with the width ratio: 20px text measuring 300 in a 150 wide
			// field becomes 10px, rounded down so it never overflows.
			float sizeToFit = currentSize * ((float)currentWidth / textWidth);

			fillWidth = currentWidth;
			sizeToFit = (float)Math.floor(sizeToFit);

			setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeToFit);
		}
	};
}
