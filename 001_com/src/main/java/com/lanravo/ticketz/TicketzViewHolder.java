/*
 * Displays prize cards in the grid and forwards card taps to the adapter's listener. A portrait
 * holder fills one card from its whole item view, while a landscape holder finds a left and a
 * right card inside its view. Binding stores the row's prizes in fields that the click listeners
 * read, then the shared static bind loads each prize's image, title and cost into a CardHolder.
 */
package com.lanravo.ticketz;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.model.TicketzPrize;
import com.lanravo.util.AutoResizeTextView;
import com.lanravo.util.ViewUtils;
import com.squareup.picasso.Picasso;

public abstract class TicketzViewHolder extends RecyclerView.ViewHolder {

	protected final TicketzAdapter.OnTicketzPrizeClickListener mListener;

	public TicketzViewHolder(View itemView, TicketzAdapter.OnTicketzPrizeClickListener aClickListener) {
		super(itemView);
		mListener = aClickListener;
	}

	public abstract void bind(TicketzItem aItem);

	public static class Portrait extends TicketzViewHolder {
		private final CardHolder mHolder;
		/**
		 * Replaced on each bind, so a tap reports the prize currently shown, not the one shown
		 * when the holder was created.
		 */
		private TicketzPrize mPrize;

		public Portrait(View itemView, TicketzAdapter.OnTicketzPrizeClickListener aClickListener) {
			super(itemView, aClickListener);
			mHolder = new CardHolder(itemView);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onTicketzPrizeClicked(mPrize);
					}
				}
			});
		}

		@Override
		public void bind(TicketzItem aItem) {
			mPrize = ((TicketzItem.Portrait)aItem).prize;
			TicketzViewHolder.bind(mHolder, mPrize);
		}
	}
	
	public static class Landscape extends TicketzViewHolder {
		/**
		 * Each side gets its own card views and click listener, both looked up under ids inside
		 * the landscape row view.
		 */
		private final CardHolder mHolderL, mHolderR;
		private TicketzPrize mPrizeL;
		private TicketzPrize mPrizeR;

		public Landscape(View itemView, TicketzAdapter.OnTicketzPrizeClickListener aClickListener) {
			super(itemView, aClickListener);
			View prizeL = itemView.findViewById(R.id.skz_ticketz_prize_left);
			View prizeR = itemView.findViewById(R.id.skz_ticketz_prize_right);
			mHolderL = new CardHolder(prizeL);
			mHolderR = new CardHolder(prizeR);
			
			prizeL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onTicketzPrizeClicked(mPrizeL);
					}
				}
			});
			prizeR.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The right slot is empty on the last row of an odd-length list, so a tap
					// there is ignored when no prize is bound.
					if (mListener != null && mPrizeR != null) {
						mListener.onTicketzPrizeClicked(mPrizeR);
					}
				}
			});
		}

		@Override
		public void bind(TicketzItem aItem) {
			TicketzItem.Landscape item = (TicketzItem.Landscape)aItem;
			mPrizeL = item.prizeL;
			mPrizeR = item.prizeR;
			
			TicketzViewHolder.bind(mHolderL, mPrizeL);

			// A reused holder may have hidden its right card on an earlier bind, so it is made
			// visible again whenever a right prize exists.
			if (mPrizeR != null) {
				mHolderR.root.setVisibility(View.VISIBLE);
				TicketzViewHolder.bind(mHolderR, mPrizeR);
			} else {
				// INVISIBLE keeps the slot's space in the layout, unlike GONE, so the lone left
				// card stays where it would be in a full row.
				mHolderR.root.setVisibility(View.INVISIBLE);
			}
		}
	}

	public static void bind(CardHolder aHolder, TicketzPrize aPrize) {
		// Picasso loads the image asynchronously into the view; a new request for the same
		// ImageView replaces any earlier one, so a reused card does not end up showing an older
		// prize's image.
		Picasso.with(aHolder.image.getContext())
			.load(aPrize.getImageUrl())
			.into(aHolder.image);

		aHolder.title.setText(aPrize.getTitle());
		
		aHolder.price.setText(ViewUtils.roundDown3SigFigs(aPrize.getTicketzCost()));
	}

	/**
	 * Finds the image, title and price views of one prize card once, under the given root, which
	 * bind then fills and whose visibility the landscape holder toggles.
	 */
	public static class CardHolder {
		private final View root;
		private final ImageView image;
		private final AutoResizeTextView title;
		private final TextView price;

		public CardHolder(View aCardRoot) {
			root = aCardRoot;
			image = ViewUtils.byId(root, R.id.skz_ticketz_prize_image);
			title = ViewUtils.byId(root, R.id.skz_ticketz_prize_title);
			title.setMinTextSize(36);
			price = ViewUtils.byId(aCardRoot, R.id.szk_ticketz_prize_price);
		}
	}
}
