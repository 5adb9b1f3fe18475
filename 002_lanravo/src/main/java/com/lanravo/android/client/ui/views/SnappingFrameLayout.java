/*
 * A FrameLayout whose setPressed does nothing, so pressing it leaves its pressed state unchanged.
 */
package com.lanravo.android.client.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * a FrameLayout that ignores changes to its pressed state
 * 
 */
public class SnappingFrameLayout extends FrameLayout
{
	public SnappingFrameLayout(Context context)
	{
		super(context);
	}
	
	public SnappingFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public void setPressed(boolean pressed)
	{
	}
}
