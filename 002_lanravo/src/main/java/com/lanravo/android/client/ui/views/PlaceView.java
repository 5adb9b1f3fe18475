/*
 * Shows a place either as a medal image, as a number with an ordinal suffix, or as a "?" when the
 * place is unknown. onFinishInflate reads the view's tag once and uses it to choose the layout
 * resource to inflate and the branch of updateView that runs. It looks up the child views by
 * resource name and stores them in fields that updateView then uses. Each setter stores its value
 * and calls updateView, so setters must run only after inflation has filled those fields.
 */
package com.lanravo.android.client.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.CurrencyFormatter;

public class PlaceView extends LinearLayout
{
	/**
	 * Text sizes in sp for one-, two- and three-or-more-digit places, used only by layout mode 1;
	 * mode 0 has its own fixed sizes.
	 */
	private static int singleDigitTextSize = 12;
	private static int doubleDigitTextSize = 10;
	private static int tripleDigitTextSize = 8;
	private LayoutInflater inflater;
	private TextView placeText;
	private TextView ordinalText;
	private ImageView medalImage;
	private ViewGroup textContainer;
	private TextView unknownText;
	private int place;
	private boolean unknown;
	private int layoutMode;
	private int maxIconPlace; // set to 1 for first, 2 for second, etc

	public PlaceView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		initialize();
	}

	public PlaceView(Context context)
	{
		super(context);
		initialize();
	}

	/**
	 * Shared by both constructors; before any child view exists, a fresh view stands for first
	 * place with up to three medal places.
	 */
	private void initialize()
	{
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.place = 1;
		this.maxIconPlace = 3;
		this.unknown = false;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// The tag comes from the layout XML; a null tag selects mode 0, and a tag whose text is
		// not an integer makes Integer.valueOf throw NumberFormatException.
		Object tag = getTag();
		layoutMode = 0;
		if(tag != null) {
			layoutMode = Integer.valueOf(tag.toString());
		}

		String identifier;
		switch(layoutMode) {
		case 1:
			identifier = "lanravo_i4_place_view_new";
			break;
		case 0:
		default:
			identifier = "lanravo_i4_place_view";
		}

		// The layout and ids are resolved by name at run time, so they must exist under exactly
		// these names in the app's package.
		View content = inflater.inflate(getContext().getResources().getLayout(getResourceId("layout", identifier)), null);
		content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		textContainer = (ViewGroup) content.findViewById(getResourceId("id", "lanravoPlaceViewTextContainer"));
		medalImage = (ImageView) content.findViewById(getResourceId("id", "lanravoPlaceViewImageView"));
		placeText = (TextView) content.findViewById(getResourceId("id", "lanravoPlaceViewText"));
		ordinalText = (TextView) content.findViewById(getResourceId("id", "lanravoPlaceViewOrdinalText"));
		unknownText = (TextView) content.findViewById(getResourceId("id", "lanravoPlaceViewUnknown"));
		this.addView(content);

	}

	/**
	 * Set the number of medals to show, i.e. gold/silver/bronze. All other
	 * places will be represented with their text value.
	 */
	public void setMaxIconPlace(final int maxIconPlace) {
		// Clamps to 0..3, so 5 becomes 3 and -2 becomes 0; it does not call updateView, so the
		// change shows on the next setter call.
		this.maxIconPlace = Math.min(Math.max(0, maxIconPlace), 3);
	}

	/**
	 * setUnknown(false) already runs updateView with the old place; the second run, after the new
	 * place is stored, is the one that sticks.
	 */
	public void setPlace(int place) {
		this.setUnknown(false);
		this.place = place;
		updateView();
	}

	public void setTypeface(Typeface typeface) {
		this.placeText.setTypeface(typeface);
		this.ordinalText.setTypeface(typeface);
	}

	public void setUnknown(boolean unknown) {
		this.unknown = unknown;
		updateView();
	}

	/**
	 * getIdentifier returns 0 when no resource of that type and name exists in this package.
	 */
	private int getResourceId(String type, String drawableName) {
		return this.getResources().getIdentifier(drawableName, type, getContext().getPackageName());
	}

	/**
	 * Any mode other than 0 or 1 inflates the default layout, but this method then changes nothing
	 * for it.
	 */
	private void updateView() {
		switch(layoutMode) {
		case 1:
			// In the newer layout the unknown branch shows only the "?" label.
			if(unknown) {
				unknownText.setText("?");
				textContainer.setVisibility(View.VISIBLE);
				medalImage.setVisibility(View.GONE);
				unknownText.setVisibility(View.VISIBLE);
				placeText.setVisibility(View.GONE);
				ordinalText.setVisibility(View.GONE);
			} else {
				// For these two place values the text container becomes INVISIBLE, so it still
				// takes its space, and nothing else is shown.
				if(this.place == -10000 || this.place == Integer.MAX_VALUE) {
					unknownText.setVisibility(View.GONE);
					textContainer.setVisibility(View.INVISIBLE);
					medalImage.setVisibility(View.GONE);
				} else {
					unknownText.setVisibility(View.GONE);
					if(this.place <= this.maxIconPlace) {
						placeText.setVisibility(View.VISIBLE);
						this.ordinalText.setVisibility(View.VISIBLE);
						textContainer.setVisibility(View.GONE);
						medalImage.setVisibility(View.VISIBLE);

						// Only places 1, 2 and 3 map to a medal drawable; any other place at or
						// below maxIconPlace keeps resId 0.
						int resId = 0;
						switch (this.place) {
						case 1:
							resId = getResourceId("drawable", "lanravo_i20_ic_medal_2_gold");
							break;
						case 2:
							resId = getResourceId("drawable", "lanravo_i20_ic_medal_2_silver");
							break;
						case 3:
							resId = getResourceId("drawable", "lanravo_i20_ic_medal_2_bronze");
							break;
						}

						this.medalImage.setImageResource(resId);
					} else {
						textContainer.setVisibility(View.VISIBLE);
						medalImage.setVisibility(View.GONE);
						placeText.setVisibility(View.VISIBLE);
						this.ordinalText.setVisibility(View.VISIBLE);

						placeText.setText(String.valueOf(this.place));
						ordinalText.setText(CurrencyFormatter.ordinalSuffix(this.place));

						int textSize;
						// Example: place 42 is not below 10 but is below 100, so it gets
						// doubleDigitTextSize, 10sp.
						if (this.place < 10) {
							textSize = PlaceView.singleDigitTextSize;
						} else if (this.place >= 10 && this.place < 100) {
							textSize = PlaceView.doubleDigitTextSize;
						} else {
							textSize = PlaceView.tripleDigitTextSize;
						}

						placeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
					}
				}
			}
			this.invalidate();
			break;
		// Mode 0 has no special case for the hidden-place values; it applies the place branch
		// first and then lets the unknown branch override it.
		case 0:
			unknownText.setVisibility(View.GONE);
			if(this.place <= this.maxIconPlace){
				placeText.setVisibility(View.VISIBLE);
				this.ordinalText.setVisibility(View.VISIBLE);
				textContainer.setVisibility(View.GONE);
				medalImage.setVisibility(View.VISIBLE);

				int resId = 0;
				switch(this.place) {
				case 1:
					resId = getResourceId("drawable", "lanravo_i20_ic_medal_2_gold");
					break;
				case 2:
					resId = getResourceId("drawable", "lanravo_i20_ic_medal_2_silver");
					break;
				case 3:
					resId = getResourceId("drawable", "lanravo_i20_ic_medal_2_bronze");
					break;
				}
				
				this.medalImage.setImageResource(resId);
			} else {
				textContainer.setVisibility(View.VISIBLE);
				medalImage.setVisibility(View.GONE);
				placeText.setVisibility(View.VISIBLE);
				this.ordinalText.setVisibility(View.VISIBLE);

				placeText.setText(String.valueOf(this.place));
				ordinalText.setText(CurrencyFormatter.ordinalSuffix(this.place));

				// Place 7 gets 26sp, 42 gets 20sp and 123 gets 16sp.
				int textSize;
				if(this.place < 10) {
					textSize = 26;
				}
				else if(this.place >= 10 && this.place < 100) {
					textSize = 20;
				}
				else {
					textSize = 16;
				}

				placeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			}

			if(this.unknown) {
				unknownText.setText("?");
				// Set in raw pixels, so unlike the place text it does not scale with font
				// settings.
				unknownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36.0f);
				unknownText.setVisibility(View.VISIBLE);
				this.ordinalText.setVisibility(View.GONE);
				this.placeText.setVisibility(View.GONE);
				this.medalImage.setVisibility(View.GONE);
				this.textContainer.setVisibility(View.VISIBLE);
			}

			this.invalidate();
			break;
		default:
			break;
		}
	}
}
