/*
 * A Gallery that separates taps from drags with a 10 px move threshold. handleTouch keeps touching
 * and dragging up to date across both touch callbacks. Once a drag starts, it replays a DOWN event
 * at the start point to the Gallery. The selection listener and onScroll share selectedView: a
 * selection sets it and posts snapRunnable, while a scroll posts fadeRunnable on it and then
 * clears it.
 */
package com.lanravo.android.client.ui.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.lanravo.FadeRunnable;
import com.lanravo.SnapRunnable;

public class SnappingGallery extends Gallery
{
	private FadeRunnable fadeRunnable = new FadeRunnable();
	private SnapRunnable snapRunnable = new SnapRunnable();
	private float downX;
	private float downY;
	private boolean touching;
	public boolean dragging;
	private SnappingFrameLayout selectedView;
	
	/**
	 * Selections made during a drag are ignored; only a SnappingFrameLayout child replaces
	 * selectedView, so any other child leaves the earlier value in place.
	 */
	private OnItemSelectedListener itemSelectedListener = new OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id)
		{
			if (view == null)
				return;

			// On selection, set the view opaque if not currently dragging
			if (!dragging)
			{
				if (SnappingFrameLayout.class.isAssignableFrom(view.getClass()))
					selectedView = (SnappingFrameLayout) view;

				if (selectedView != null)
				{
					// Pending fade and snap posts are removed first, so only the newest post runs;
					// on versions before Honeycomb the alpha is set at once instead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					{
						selectedView.removeCallbacks(fadeRunnable);
						selectedView.removeCallbacks(snapRunnable);
						snapRunnable.setView(selectedView);
						selectedView.post(snapRunnable);
					}
					else
					{
						selectedView.setAlpha(1);
					}
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView)
		{
		}
	};

	public SnappingGallery(Context context)
	{
		super(context);
		initialize();
	}

	public SnappingGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	public SnappingGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize();
	}

	private void initialize()
	{
		// Selection callbacks come only after a fling settles, and an unselected alpha of 1 stops
		// the Gallery from dimming the other items.
		setCallbackDuringFling(false);
		setOnItemSelectedListener(itemSelectedListener);
		setUnselectedAlpha(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Returning dragging takes the gesture away from the children once the threshold is
		// passed, while taps below it still reach them.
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

			touching = true;
			downX = event.getX();
			downY = event.getY();
			break;

		case MotionEvent.ACTION_UP:

			if (touching)
			{
				touching = false;

				if (dragging)
					dragging = false;
			}
			break;

		case MotionEvent.ACTION_MOVE:

			if (touching && !dragging)
			{
				float dx = event.getX() - downX;
				float dy = event.getY() - downY;

				// Each axis is checked on its own: a move of 12 px across and 3 px down passes,
				// but 8 px by 8 px does not.
				if (Math.abs(dx) > 10 || Math.abs(dy) > 10)
				{
					// The copy is moved back to downX and downY, so the Gallery measures its
					// scroll from where the finger first landed.
					MotionEvent pass = MotionEvent.obtain(event);
					pass.setAction(MotionEvent.ACTION_DOWN);
					pass.setLocation(event.getX() - dx, event.getY() - dy);
					super.onTouchEvent(pass);
					dragging = true;
				}
			}
			break;
		}

		return dragging;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// Any scroll releases the selected view after posting the fade on it, or setting alpha 0.9
		// before Honeycomb, so the next selection sets it again.
		if (selectedView != null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				selectedView.removeCallbacks(snapRunnable);
				selectedView.removeCallbacks(fadeRunnable);
				fadeRunnable.setView(selectedView);
				selectedView.post(fadeRunnable);
				selectedView = null;
			}
			else
			{
				selectedView.setAlpha(0.9f);
				selectedView = null;
			}
		}

		return super.onScroll(e1, e2, distanceX, distanceY);
	}
}
