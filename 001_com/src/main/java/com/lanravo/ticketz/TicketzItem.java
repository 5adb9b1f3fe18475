/*
 * Row models for the prize grid: a portrait row wraps one prize, and a landscape row wraps a left
 * prize and an optional right one. Both report view type 0, so the adapter tells them apart only
 * by its orientation flag. Each row can be written to a Parcel and rebuilt from it, with its
 * prizes written by writeValue and read back in the same order.
 */
package com.lanravo.ticketz;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravo.model.TicketzPrize;
import com.lanravo.widget.AdapterItem;

public abstract class TicketzItem implements AdapterItem {

	@Override
	public int getViewType() {
		return 0;
	}

	public static class Portrait extends TicketzItem {

		TicketzPrize prize;

		public Portrait(TicketzPrize aPrize) {
			prize = aPrize;
		}

		// PARCELABLE

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			// writeValue stores the value's type along with it, so readValue can rebuild the prize
			// with the given class loader.
			dest.writeValue(prize);
		}

		public static final Parcelable.Creator<TicketzItem.Portrait> CREATOR = new Parcelable.Creator<TicketzItem.Portrait>() {
			@Override
			public TicketzItem.Portrait createFromParcel(Parcel source) {
				return new TicketzItem.Portrait(
					(TicketzPrize)source.readValue(TicketzPrize.class.getClassLoader())
				);
			}

			@Override
			public TicketzItem.Portrait[] newArray(int size) {
				return new TicketzItem.Portrait[size];
			}
		};
}

	public static class Landscape extends TicketzItem {

		TicketzPrize prizeL;
		TicketzPrize prizeR;

		public Landscape(TicketzPrize aPrizeL, TicketzPrize aPrizeR) {
			prizeL = aPrizeL;
			prizeR = aPrizeR;
		}

		// PARCELABLE

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeValue(prizeL);
			// A null right prize is still written, so the creator always reads two values and
			// restores the empty slot as null.
			dest.writeValue(prizeR);
		}

		public static final Parcelable.Creator<TicketzItem.Landscape> CREATOR = new Parcelable.Creator<TicketzItem.Landscape>() {
			@Override
			public TicketzItem.Landscape createFromParcel(Parcel source) {
				// Java evaluates the arguments left to right, so the first value read becomes the
				// left prize, matching the write order.
				return new TicketzItem.Landscape(
					(TicketzPrize)source.readValue(TicketzPrize.class.getClassLoader()),
					(TicketzPrize)source.readValue(TicketzPrize.class.getClassLoader())
				);
			}

			@Override
			public TicketzItem.Landscape[] newArray(int size) {
				return new TicketzItem.Landscape[size];
			}
		};
	}
}
