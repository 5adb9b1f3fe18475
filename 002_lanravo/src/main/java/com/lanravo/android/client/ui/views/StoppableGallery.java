/*
 * A Gallery whose scrolling can be locked. While locked, it consumes touch events and the left and
 * right D-pad keys, reporting them as handled without moving. setEnabled also sets the lock, so
 * disabling the view locks scrolling and enabling it unlocks it.
 */
package com.lanravo.android.client.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class StoppableGallery extends Gallery
{
	private boolean scrollLocked = false;

	public StoppableGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public StoppableGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public StoppableGallery(Context context)
	{
		super(context);
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Gallery#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean returnValue = false;
		// Returning true while locked still consumes the gesture, so it does not reach the views
		// behind.
		if (this.scrollLocked == false)
			returnValue = super.onTouchEvent(ev);
		else
			returnValue = true;
		return returnValue;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Gallery#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean returnValue = false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (this.scrollLocked == false)
					returnValue = super.onKeyDown(keyCode, event);
				else
					returnValue = true;
				break;
			// All other keys reach the Gallery even while it is locked.
			default:
				returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	/**
	 * Enable or disable scrolling
	 * 
	 * @param enabled true (to enable) or false (to disable)
	 */
	public void setScrollingEnabled(boolean enabled)
	{
		this.scrollLocked = !enabled;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		setScrollingEnabled(enabled);
	}
}
