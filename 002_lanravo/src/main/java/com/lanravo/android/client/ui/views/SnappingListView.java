/*
 * A list that treats the child under its centre point as the current item. While the list scrolls,
 * it dims every other visible child, and when scrolling stops it reports that item to
 * selectedListener and scrolls to it. The list acts as its own scroll and click listener, and a
 * click also scrolls to the clicked row. Adapter data changes post a DataChangeRunnable after 150
 * ms, and setSelection waits the same delay before it selects and reports the item.
 */
package com.lanravo.android.client.ui.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanravo.AlphaAnimator;
import com.lanravo.DataChangeRunnable;

public class SnappingListView extends ListView implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Alpha given to every visible child except the centred one.
	 */
	private float dimAlpha = 0.5f;

	public OnItemSelectedListener selectedListener;

	private DataSetObserver dataObserver = new DataSetObserver() {

		/* (non-Javadoc)
		 * @see android.database.DataSetObserver#onChanged()
		 */
		@Override
		public void onChanged() {

			// Runs 150 ms later on the UI thread, after this change notification has returned.
			postDelayed(new DataChangeRunnable(SnappingListView.this), 150);

		}
	};

	public SnappingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setOnScrollListener(this);
		setOnItemClickListener(this);
	}

	public SnappingListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOnScrollListener(this);
		setOnItemClickListener(this);
	}

	public SnappingListView(Context context) {
		super(context);

		setOnScrollListener(this);
		setOnItemClickListener(this);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.selectedListener = listener;
	}

	/* (non-Javadoc)
	 * @see android.widget.AbsListView#setAdapter(android.widget.ListAdapter)
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {

		super.setAdapter(adapter);

		// A null adapter is still handed to ListView but gets no observer.
		if (adapter != null)
			adapter.registerDataSetObserver(dataObserver);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Example: on an 800 px tall list the test point has y=400, and the first child whose
		// bounds contain it wins.
		int centerY = getHeight() / 2;
		int centerX = getWidth() / 2;

		View centerView = null;
		int centerPosition = -1;

		for (int i = 0; i < getChildCount(); i++) {

			View child = getChildAt(i);

			RectF childRect = new RectF(child.getLeft(), child.getTop(), child.getLeft() + child.getWidth(), child.getTop() + child.getHeight());

			if (childRect.contains(centerX, centerY)) {

				centerView = child;
				// The child index counts from the first visible row, so index 2 with first visible
				// position 10 gives adapter position 12.
				centerPosition = getFirstVisiblePosition() + i;
				break;
			}

		}

		switch (scrollState) {

		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

			if (selectedListener != null) {

				if (centerPosition >= 0) {
					selectedListener.onItemSelected((AdapterView<?>) view, centerView, centerPosition, 0);
				} else {
					selectedListener.onNothingSelected((AdapterView<?>) view);
				}
			}

			// When no child covers the centre, -1 is passed on here after onNothingSelected.
			scrollToItem(centerPosition);

			break;
		}

	}

	/* (non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// Runs on every scroll callback; if no child is centred, highlightCenterView returns early
		// and all alphas stay as they were.
		int centerY = getHeight() / 2;
		int centerX = getWidth() / 2;

		View centerView = null;

		for (int i = 0; i < getChildCount(); i++) {

			View child = getChildAt(i);

			RectF childRect = new RectF(child.getLeft(), child.getTop(), child.getLeft() + child.getWidth(), child.getTop() + child.getHeight());

			if (childRect.contains(centerX, centerY)) {

				centerView = child;
				break;
			}

		}

		highlightCenterView(centerView);

	}

	@Override
	public void setSelection(final int position) {

		postDelayed(new Runnable() {

			@Override
			public void run() {

				// The first visible child is read before the selection moves, so the reported view
				// can differ from the one at position.
				final View child = getChildAt(0);

				SnappingListView.super.setSelection(position);

				if (selectedListener != null) {
					selectedListener.onItemSelected(SnappingListView.this, child, position, 0);
				}
			}
		}, 150);
	}

	private void scrollToItem(int position) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			smoothScrollToPosition(position);
		} else {

			// This goes through the overridden setSelection, so the jump waits 150 ms and also
			// calls selectedListener.
			setSelection(position);
		}

	}

	private void highlightCenterView(View view) {

		if (view == null)
			return;

		for (int i = 0; i < getChildCount(); i++) {

			View child = getChildAt(i);

			if (child == view) {

				// A zero duration applies the alpha at once.
				AlphaAnimator.ofFloat(child, "alpha", new float[] { 1f }).setDuration(0).start();

			} else {

				AlphaAnimator.ofFloat(child, "alpha", new float[] { dimAlpha }).setDuration(0).start();

			}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		scrollToItem(position);
	}

	/**
	 * Lets outside code give the full highlight to any view, whether or not it is centred.
	 */
	public static void applyHighlight(SnappingListView listView, View view) {
		listView.highlightCenterView(view);
	}

	// Always scrolls to the first item; the position argument is not used.
	public static void scrollToFirstItem(SnappingListView listView, int position) {
		listView.scrollToItem(0);
	}

}
