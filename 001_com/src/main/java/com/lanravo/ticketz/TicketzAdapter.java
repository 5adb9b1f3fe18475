/*
 * Builds the rows of a prize grid from an array of prizes. In portrait each row holds one prize;
 * in landscape each row pairs two neighbouring prizes, and the last row may hold only a left one.
 * The orientation is read once in the constructor and decides the item kind stored in mItems as
 * well as the layout and holder kind created later. onSaveInstanceState flattens the rows back
 * into a prize list under a bundle key, and the Bundle constructor rebuilds the adapter from that
 * list.
 */
package com.lanravo.ticketz;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.model.TicketzPrize;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.AbstractStateSavingAdapter;

import java.util.ArrayList;

public class TicketzAdapter extends AbstractStateSavingAdapter<TicketzItem, TicketzViewHolder> {

	public interface OnTicketzPrizeClickListener{
		void onTicketzPrizeClicked(TicketzPrize aPrize);
	}

	private static final String PRIZES = ".prizes";

	/**
	 * Handed to every holder; it may be null, and the holders then ignore taps.
	 */
	private final OnTicketzPrizeClickListener mClickListener;
	private final boolean isPortrait;

	public TicketzAdapter(Context aContext, Bundle aBundle, OnTicketzPrizeClickListener aClickListener) {
		this(aContext,
				aBundle.<TicketzPrize>getParcelableArrayList(PRIZES).toArray(new TicketzPrize[0]),
				aClickListener);
	}

	public TicketzAdapter(Context aContext, TicketzPrize[] aPrizesArray, OnTicketzPrizeClickListener aClickListener) {
		mClickListener = aClickListener;

		// With no context, portrait rows are built.
		isPortrait = aContext == null ? true : ViewUtils.isPortrait(aContext);

		if (isPortrait) {
			Timber.i("Portrait Ticketz items...");
			for (TicketzPrize prize : aPrizesArray) {
				mItems.add(new TicketzItem.Portrait(prize));
			}
		} else {
			Timber.i("Landscape Ticketz items...");
			// Steps by two, so five prizes give the rows (0,1), (2,3) and (4, null).
			for (int i = 0; i < aPrizesArray.length; i+=2) {
				TicketzPrize prizeL = aPrizesArray[i];
				TicketzPrize prizeR;

				if (i+1 < aPrizesArray.length) {
					prizeR = aPrizesArray[i+1];
				} else {
					prizeR = null;
				}

				mItems.add(new TicketzItem.Landscape(prizeL, prizeR));
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle aBundle) {
		ArrayList<TicketzPrize> prizes = new ArrayList<>();
		
		if (isPortrait) {
			for (TicketzItem item : mItems) {
				prizes.add( ((TicketzItem.Portrait)item).prize );
			}
		} else {
			// Each cast matches the row kind built in the constructor because isPortrait is final.
			for (TicketzItem item : mItems) {
				TicketzItem.Landscape row = ((TicketzItem.Landscape)item);

				prizes.add(row.prizeL);
				
				// An empty right slot is skipped, so the saved list has the same prizes in the
				// same order as the input, and a restore in the same orientation rebuilds the same
				// rows.
				if (row.prizeR != null) {
					prizes.add(row.prizeR);
				}
			}
		}
		
		aBundle.putParcelableArrayList(PRIZES, prizes);
	}


	@Override
	public TicketzViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int layout = isPortrait ? R.layout.skz_ticketz_prize_item : R.layout.skz_ticketz_prize_item_landscape;
		View itemView = inflate(parent, layout);

		return isPortrait
			? new TicketzViewHolder.Portrait(itemView, mClickListener)
			: new TicketzViewHolder.Landscape(itemView, mClickListener);
	}

	@Override
	public void onBindViewHolder(TicketzViewHolder holder, int position) {
		TicketzItem item = mItems.get(position);

		holder.bind(item);
	}
}
