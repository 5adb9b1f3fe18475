/*
 * A Gallery that slows flings to 30% of their velocity and takes touches from its children after a
 * move of 10 px. In handleTouch, dragging means a finger is down and dragged means the threshold
 * was passed. Both flags are updated from onInterceptTouchEvent and from onTouchEvent.
 */
package com.lanravo.android.client.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class TouchGallery extends Gallery
{
	private float downX;
	private float downY;
	private boolean dragging;
	private boolean dragged;

	public TouchGallery(Context context)
	{
		super(context);
	}

	public TouchGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TouchGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// Example: a fling at 2000 px/s is passed on as 600 px/s.
		float sens = 0.3f;
		return super.onFling(e1, e2, velocityX * sens, velocityY * sens);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Returns dragged, so the gesture is intercepted only once the threshold is passed, and
		// before that the children keep the touch.
		return handleTouch(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		handleTouch(event);
		return super.onTouchEvent(event);
	}

	private boolean handleTouch(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				dragging = true;
				downX = event.getX();
				downY = event.getY();
				break;
				
			case MotionEvent.ACTION_UP:
				if (dragging)
				{
					dragging = false;
					
					if (dragged)
						dragged = false;
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				if (dragging && !dragged)
				{
					float dx = event.getX() - downX;
					float dy = event.getY() - downY;
					
					if (Math.abs(dx) > 10 || Math.abs(dy) > 10)
					{
						// Replays a DOWN at the first touch point so the Gallery begins its scroll
						// from there.
						MotionEvent passedDown = MotionEvent.obtain(event);
						passedDown.setAction(MotionEvent.ACTION_DOWN);
						passedDown.setLocation(event.getX() - dx, event.getY() - dy);
						super.onTouchEvent(passedDown);
						dragged = true;
					}
				}
				break;
		}
		return dragged;
	}
}
