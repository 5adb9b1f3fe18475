/*
 * Collects a card number, an MM/YY expiration, a three-digit CVV and a five-digit zip in an
 * inflated layout, formatting each field as it is typed and moving focus forward as each one
 * fills. Text watchers on the four fields drive the flow. A number that passes the Luhn check at
 * 19 characters collapses to its last four and focuses the expiration; a complete expiration
 * focuses the CVV, and the CVV focuses the zip. A complete zip sets valid and calls the
 * EntryListener. Two animator sets swap the full number with the collapsed view and the other
 * fields, and entryState records which of them is showing. onFinishInflate must run before any
 * getter, setter or focus method, since it assigns every view field.
 */
package com.lanravo.android.client.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.AlphaAnimator;
import com.lanravo.AnimatorSet;
import com.lanravo.ListenableItem;

public class CollapsedCreditCardEntry extends LinearLayout
{
	/**
	 * Callback for the end of the field chain; onZipComplete calls it right after setting valid.
	 */
	public static interface EntryListener
	{
		/** Called once the zip code has been entered **/
		void onEntryComplete();
	}

	private static final String SPACE = " ";
	private static final String SLASH = "/";
	private static final String CENTURY_PREFIX = "20";

	/**
	 * Length passed to setDuration on both animator sets; it is static, so every instance shares
	 * it.
	 */
	private static int animationDuration = 350;
	/**
	 * When true, the expiration, CVV and zip fields select their whole contents on focus, so
	 * typing replaces a previous value.
	 */
	private static boolean selectAllOnFocus = true;
	private AnimatorSet collapseAnimator;
	private AnimatorSet expandAnimator;

	/**
	 * ENTER_NUM shows the full number field; NUM_ENTERED shows the last-four view plus the other
	 * three fields.
	 */
	public static enum EntryState {ENTER_NUM, NUM_ENTERED;}
	private CollapsedCreditCardEntry.EntryState entryState = CollapsedCreditCardEntry.EntryState.ENTER_NUM;

	private LayoutInflater inflater;
	private int validColor;
	private int errorColor;
	/**
	 * Overall completeness flag read by isValid; only onZipComplete sets it true, and any field
	 * watcher that sees its field incomplete clears it.
	 */
	private boolean valid;
	private EntryListener entryListener;

	private EditText cardNumberField;
	private TextView collapsedNumberView;
	private EditText expirationField;
	private EditText cvvField;
	private EditText zipField;

	public CollapsedCreditCardEntry(Context context)
	{
		super(context);
		init();
	}

	public CollapsedCreditCardEntry(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public CollapsedCreditCardEntry(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		validColor = Color.BLACK;
		errorColor = Color.RED;
		valid = false;

		// A no-op default lets onZipComplete call the listener without checking whether one was
		// set.
		entryListener = new EntryListener()
		{
			@Override
			public void onEntryComplete()
			{
				// NO-OP
			}
		};
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// The layout and view ids are looked up by name through getResourceId, and the inflated
		// tree is then added as this layout's only child.
		View inflatedLayout = inflater.inflate(getContext().getResources().getLayout(getResourceId("layout", "lanravo_i4_collapsed_credit_card_entry")), null);

		cardNumberField = (EditText)inflatedLayout.findViewById(getResourceId("id", "ccNumberFull"));
		collapsedNumberView = (TextView)inflatedLayout.findViewById(getResourceId("id", "ccNumberShort"));

		expirationField = (EditText)inflatedLayout.findViewById(getResourceId("id", "ccExpiration"));
		cvvField = (EditText)inflatedLayout.findViewById(getResourceId("id", "ccCVV"));
		zipField = (EditText)inflatedLayout.findViewById(getResourceId("id", "ccZip"));

		addView(inflatedLayout);

		// Captured so the anonymous watchers and animation listeners can reach this instance and
		// pass it to the static event methods.
		final CollapsedCreditCardEntry entry = this;

		CardNumberWatcher cardNumberWatcher = new CardNumberWatcher(cardNumberField, SPACE) {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);

				// This valid is the CardNumberWatcher field just set by super.afterTextChanged,
				// not the entry's own flag; super has already reformatted the text and re-added
				// the watcher.
				if(valid)
				{
					// Ends any pending input-method composition before focus moves to the
					// expiration field.
					field.clearComposingText();
					onCardNumberComplete(entry);
				}
				else
				{
					entry.valid = false;
				}
			}
		};

		ExpirationWatcher expirationWatcher = new ExpirationWatcher(expirationField) {

			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);

				// complete is the ExpirationWatcher field, true once the formatted text reaches
				// five characters, e.g. "05/27".
				if(complete)
				{
					field.clearComposingText();
					onExpirationComplete(entry);
				}
				else
				{
					entry.valid = false;
				}
			}
		};

		TextWatcher cvvWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Three characters moves focus to the zip; any other length, longer ones included,
				// clears the entry's valid flag.
				if(s.length() == 3)
				{
					onCvvComplete(entry);
				}
				else
				{
					entry.valid = false;
				}
			}
		};

		TextWatcher zipWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Exactly five characters marks the whole entry valid; editing the zip to any
				// other length clears it again.
				if(s.length() == 5)
				{
					onZipComplete(entry);
				}
				else
				{
					entry.valid = false;
				}
			}
		};

		this.cardNumberField.addTextChangedListener(cardNumberWatcher);
		// 19 characters is 16 digits plus three separators, e.g. "4111 1111 1111 1111", which is
		// also the length at which the watcher runs the Luhn check.
		this.cardNumberField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(19)});

		collapsedNumberView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onCollapsedNumberClick(entry);
			}
		});

		this.expirationField.addTextChangedListener(expirationWatcher);
		this.cvvField.addTextChangedListener(cvvWatcher);
		this.zipField.addTextChangedListener(zipWatcher);

		if(selectAllOnFocus)
		{
			this.expirationField.setSelectAllOnFocus(true);
			this.cvvField.setSelectAllOnFocus(true);
			this.zipField.setSelectAllOnFocus(true);
		}

		// Animate the movement
		AnimatorSet fadeOutFields = new AnimatorSet();
		AlphaAnimator fadeOutCollapsed = AlphaAnimator.ofFloat(collapsedNumberView, "alpha", 1.f, 0.f);
		AlphaAnimator fadeOutExpiration = AlphaAnimator.ofFloat(expirationField, "alpha", 1.f, 0.f);
		AlphaAnimator fadeOutCvv = AlphaAnimator.ofFloat(cvvField, "alpha", 1.f, 0.f);
		AlphaAnimator fadeOutZip = AlphaAnimator.ofFloat(zipField, "alpha", 1.f, 0.f);

		fadeOutFields.playTogether(fadeOutCollapsed, fadeOutExpiration, fadeOutCvv, fadeOutZip);

		AnimatorSet fadeInFields = new AnimatorSet();
		AlphaAnimator fadeInCollapsed = AlphaAnimator.ofFloat(collapsedNumberView, "alpha", 0.f, 1.f);
		AlphaAnimator fadeInExpiration = AlphaAnimator.ofFloat(expirationField, "alpha", 0.f, 1.f);
		AlphaAnimator fadeInCvv = AlphaAnimator.ofFloat(cvvField, "alpha", 0.f, 1.f);
		AlphaAnimator fadeInZip = AlphaAnimator.ofFloat(zipField, "alpha", 0.f, 1.f);

		fadeInFields.playTogether(fadeInCollapsed, fadeInExpiration, fadeInCvv, fadeInZip);

		// cardNumberOut slides the full number 200 to the left while fading it out and fading the
		// collapsed view in; cardNumberIn reverses the slide and the fade.
		AnimatorSet cardNumberOut = new AnimatorSet();
		AlphaAnimator cardNumberTranslateOut = AlphaAnimator.ofFloat(cardNumberField, "translationX", 0, -200);
		AlphaAnimator cardNumberFadeOut = AlphaAnimator.ofFloat(cardNumberField, "alpha", 1.f, 0.f);
		AlphaAnimator collapsedFadeIn = AlphaAnimator.ofFloat(collapsedNumberView, "alpha", 0.f, 1.f);
		cardNumberOut.playTogether(cardNumberTranslateOut, cardNumberFadeOut, collapsedFadeIn);

		AnimatorSet cardNumberIn = new AnimatorSet();
		AlphaAnimator cardNumberTranslateIn = AlphaAnimator.ofFloat(cardNumberField, "translationX", -200, 0);
		AlphaAnimator cardNumberFadeIn = AlphaAnimator.ofFloat(cardNumberField, "alpha", 0.f, 1.f);
		cardNumberIn.playTogether(cardNumberTranslateIn, cardNumberFadeIn);

		// collapseAnimator brings the full number back and fades the other fields out, so
		// expandCardNumber triggers it; expandAnimator does the reverse and collapseCardNumber
		// triggers it.
		collapseAnimator = new AnimatorSet();
		collapseAnimator.setDuration(animationDuration);
		collapseAnimator.playTogether(cardNumberIn, fadeOutFields);

		expandAnimator = new AnimatorSet();
		expandAnimator.setDuration(animationDuration);
		expandAnimator.playTogether(cardNumberOut, fadeInFields);

		// Views are made visible when an animation starts and hidden when it ends, so
		// the fading views are shown for the whole fade and gone only afterwards.
		collapseAnimator.addListener(new ListenableItem.ChangeListener()
		{
			@Override
			public void onAnimationRepeat()
			{
				// NO-OP
			}

			@Override
			public void onAnimationStart(ListenableItem item)
			{
				getFullNumberField(entry).setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(ListenableItem item)
			{
				getCollapsedNumberView(entry).setVisibility(View.GONE);
				getExpirationField(entry).setVisibility(View.GONE);
				getCvvField(entry).setVisibility(View.GONE);
				getZipField(entry).setVisibility(View.GONE);
			}
		});

		expandAnimator.addListener(new ListenableItem.ChangeListener()
		{
			@Override
			public void onAnimationRepeat()
			{
				// NO-OP
			}

			@Override
			public void onAnimationStart(ListenableItem item)
			{
				getCollapsedNumberView(entry).setVisibility(View.VISIBLE);
				getExpirationField(entry).setVisibility(View.VISIBLE);
				getCvvField(entry).setVisibility(View.VISIBLE);
				getZipField(entry).setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(ListenableItem item)
			{
				getFullNumberField(entry).setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Shows the full number again by triggering collapseAnimator through onStart, gives the field
	 * focus and returns the state to ENTER_NUM; tapping the collapsed view reaches it.
	 */
	private void expandCardNumber()
	{
		collapseAnimator.onStart();
		cardNumberField.setFocusableInTouchMode(true);
		cardNumberField.requestFocus();

		entryState = EntryState.ENTER_NUM;
	}

	private void collapseCardNumber()
	{
		// The last four come from the displayed text with its separators; for a complete
		// 19-character number they are the final group of digits.
		collapsedNumberView.setText(lastFourOf(cardNumberField.getText().toString()));
		expandAnimator.onStart();

		entryState = EntryState.NUM_ENTERED;
		focusAndSelect(expirationField);
	}

	/**
	 * Used by the public focus methods; asking for NUM_ENTERED collapses only when the number is
	 * not already collapsed, so repeated calls do not rerun the animation.
	 */
	private void setState(EntryState state)
	{
		switch(state)
		{
		case ENTER_NUM:
			if(entryState != EntryState.ENTER_NUM)
			{
				expandCardNumber();
			}

		case NUM_ENTERED:
			if(entryState != EntryState.NUM_ENTERED)
			{
				collapseCardNumber();
			}
			break;
		}
	}

	/**
	 * Returns the final four characters, or "????" when there are fewer than four; "4111 1111 1111
	 * 1234" gives "1234".
	 */
	private static String lastFourOf(String number)
	{
		if(number.length() < 4)
		{
			return "????";
		}

		return number.substring(number.length() - 4, number.length());
	}

	/**
	 * Resolves a resource by type and name in this app's package, so the layout and ids need no
	 * compile-time R references.
	 */
	private int getResourceId(String resType, String resName)
	{
		return getResources().getIdentifier(resName, resType, getContext().getPackageName());
	}

	//------------ getters -------------
	public final EditText getCardNumberField()
	{
		return cardNumberField;
	}

	public final boolean isValid()
	{
		return valid;
	}

	public final String getCardNumber()
	{
		// Strips the separator spaces the watcher inserts, so "4111 1111 1111 1111" becomes
		// "4111111111111111".
		return cardNumberField.getText().toString().replaceAll(SPACE, "");
	}

	public final String getLastFour()
	{
		return lastFourOf(getCardNumber());
	}

	public final String getExpirationMonth()
	{
		// Reads the MM part of "MM/YY"; text shorter than two characters yields an empty string.
		if(expirationField.getText().length() < 2)
		{
			return "";
		}

		return expirationField.getText().toString().substring(0, 2);
	}

	public final String getExpirationYear()
	{
		// Needs the full "MM/YY" and prefixes the two-digit year with "20", so "05/27" yields
		// "2027".
		if(expirationField.getText().length() < 5)
		{
			return "";
		}

		return CENTURY_PREFIX + expirationField.getText().toString().substring(3, 5);
	}

	public final String getCvv()
	{
		return cvvField.getText().toString();
	}

	public final String getZip()
	{
		return zipField.getText().toString();
	}

	public final CardData getCardData()
	{
		// The number is stored without separators, but the expiration is stored as displayed,
		// slash included.
		return new CardData(getCardNumber(), expirationField.getText().toString(), getCvv(), getZip());
	}

	//------------ setters ---------------------

	public void setCardNumber(String number)
	{
		cardNumberField.setText(number);
	}

	public void setExpiration(String expiration)
	{
		expirationField.setText(expiration);
	}

	public void setCVV(String cvv)
	{
		cvvField.setText(cvv);
	}

	public void setZip(String zip)
	{
		zipField.setText(zip);
	}

	/**
	 * Each setText runs that field's watcher, so a complete expiration, CVV and zip move focus
	 * along the chain and end in onZipComplete. The card number is set last; when it is valid, its
	 * watcher collapses it and leaves focus on the expiration field.
	 */
	public void setFromEntryData(CardData cardData)
	{
		setExpiration(cardData.expiration);
		setCVV(cardData.cvv);
		setZip(cardData.zip);
		setCardNumber(cardData.cardNumber);
	}

	//------------ Focus methods ----------------
	private static void focusAndSelect(EditText editText)
	{
		// Making the field focusable in touch mode lets requestFocus take effect; selection is
		// skipped on empty text, since there is nothing to select.
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();

		if(editText.length() > 0)
		{
			editText.selectAll();
		}
	}

	public final void focusExpiration()
	{
		// The number collapses first if it is still expanded, and the expiration field is then
		// focused and selected either way.
		setState(EntryState.NUM_ENTERED);
		focusAndSelect(expirationField);
	}

	public final void focusCvv()
	{
		setState(EntryState.NUM_ENTERED);
		focusAndSelect(cvvField);
	}

	public final void focusCardNumber()
	{
		focusAndSelect(cardNumberField);
	}

	public void setEntryEventListener(EntryListener listener)
	{
		entryListener = listener;
	}

	//------------ Event listeners --------------
	public static void onCardNumberComplete(CollapsedCreditCardEntry entry)
	{
		entry.collapseCardNumber();
	}

	public static void onExpirationComplete(CollapsedCreditCardEntry entry)
	{
		// Called from the expiration watcher once "MM/YY" is complete.
		focusAndSelect(entry.cvvField);
	}

	public static void onCvvComplete(CollapsedCreditCardEntry entry)
	{
		focusAndSelect(entry.zipField);
	}

	/**
	 * Only the zip completing sets valid; the field watchers reset it when a field becomes incomplete.
	 */
	public static void onZipComplete(CollapsedCreditCardEntry entry)
	{
		// Setting the flag before the callback means a listener that calls isValid sees true.
		entry.valid = true;
		entry.entryListener.onEntryComplete();
	}

	public static void onCollapsedNumberClick(CollapsedCreditCardEntry entry)
	{
		entry.expandCardNumber();
	}

	public static EditText getFullNumberField(CollapsedCreditCardEntry entry)
	{
		return entry.cardNumberField;
	}

	public static TextView getCollapsedNumberView(CollapsedCreditCardEntry entry)
	{
		return entry.collapsedNumberView;
	}

	public static EditText getExpirationField(CollapsedCreditCardEntry entry)
	{
		return entry.expirationField;
	}

	public static EditText getCvvField(CollapsedCreditCardEntry entry)
	{
		return entry.cvvField;
	}

	public static EditText getZipField(CollapsedCreditCardEntry entry)
	{
		return entry.zipField;
	}

	/**
	 * Holds the four field values for getCardData and setFromEntryData; the constructor is
	 * private, so only this class creates instances.
	 */
	public static final class CardData
	{
		String cardNumber;
		String expiration;
		String cvv;
		String zip;

		private CardData(String cardNumber, String expiration, String cvv, String zip)
		{
			this.cardNumber = cardNumber;
			this.expiration = expiration;
			this.cvv = cvv;
			this.zip = zip;
		}
	}

	/**
	 * Inserts a separator after every four digits as the number is typed, keeps the cursor in
	 * place, colors the text by the first digit, and sets valid once a full 19-character number
	 * passes the Luhn check.
	 */
	public class CardNumberWatcher implements TextWatcher
	{
		protected EditText field;
		private CollapsedCreditCardEntry owner;
		private String separator;
		private int groupSize;
		private boolean deletingSeparator;
		public boolean valid;
		private boolean showingError;
		private CardBrand cardBrand;

		public CardNumberWatcher(EditText field, String separator)
		{
			this.owner = CollapsedCreditCardEntry.this;
			this.field = field;
			this.separator = separator;
			this.groupSize = 4;
			this.valid = false;
			this.showingError = false;
			this.cardBrand = CardBrand.UNKNOWN;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			// Track if they are deleting a separator to make sure the
			// cursor ends up in front of it after reformatting.
			String deletedText = s.subSequence(start, start + count).toString();
			// Records deletion of exactly one separator, so afterTextChanged can step the cursor
			// back over the separator it re-inserts.
			deletingSeparator = separator.equals(deletedText);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// NO-OP
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Suppress change listener so we don't get a stack
			// overflow error from the changes we make.
			field.removeTextChangedListener(this);

			// Put separators into the card number on the fly to make it readable
			int selectionStart = field.getSelectionStart();  // Will be expanded to contain separators
			CharSequence textSequence = s;  // Read-only parameter we need to interact with

			// Rebuilds the text from its digits alone, dropping every other character and adding a
			// separator before each digit whose count is a nonzero multiple of four, so "12345"
			// becomes "1234 5".
			StringBuilder number = new StringBuilder();  // Variable to accumulate result
			int digitCount = 0;  // Number of digits added so far

			for (int i = 0; i < textSequence.length(); i++)
			{
				if (Character.isDigit(textSequence.charAt(i)))
				{
					if (digitCount % groupSize == 0 && digitCount > 0)
					{
						number.append(separator);
					}
					number.append(textSequence.charAt(i));
					digitCount++;
				}
			}

			// Refresh displayed number and restore cursor position
			String numberString = number.toString();
			field.setText(numberString);
			// The cursor moves by the change in length: typing the fifth digit of "12345" with the
			// cursor at 5 gives "1234 5", so the cursor goes to 5 + (6 - 5) = 6.
			field.setSelection(selectionStart + (field.length() - s.length()));

			if (deletingSeparator)
			{
				// When you delete a separator, put the cursor before it
				// so the user can easily delete the actual digit before it.
				field.setSelection(field.getSelectionStart() - 1);
				deletingSeparator = false;
			}

			if(showingError)
			{
				// Remove the error color on a change
				field.setTextColor(owner.validColor);
			}

			int length = field.length();

			if(length > 0)
			{
				// A non-empty rebuilt text always starts with a digit, so this parse never sees a
				// separator.
				int digit = Integer.parseInt(numberString.substring(0, 1));

				// Brand and color change only when the first digit moves between 4 and anything
				// else. A leading 4 is VISA with the valid color; any other leading digit is OTHER
				// with the error color.
				if(digit == 4)
				{
					if(cardBrand != CardBrand.VISA)
					{
						// Remove the error color on a change
						field.setTextColor(owner.validColor);
						cardBrand = CardBrand.VISA;
					}
				}
				else
				{
					if(cardBrand != CardBrand.OTHER)
					{
						field.setTextColor(owner.errorColor);
						cardBrand = CardBrand.OTHER;
					}
				}
			}
			else
			{
				cardBrand = CardBrand.UNKNOWN;
			}

			// At 19 characters the number is complete; a failed checksum or a non-VISA brand shows
			// the error color, and showingError makes the next edit restore the valid color.
			if(length == 19)
			{
				// Check the Luhn checksum
				valid = isValidLuhn(field.getText().toString());

				if(!valid || cardBrand != CardBrand.VISA)
				{
					field.setTextColor(owner.errorColor);
					showingError = true;
				}
			}
			else
			{
				valid = false;
			}

			field.addTextChangedListener(this);
		}

		/**
		 * Walks the digits from the right, doubling every second one and replacing a two-digit
		 * result by n % 10 + 1, so 7 doubles to 14 and counts as 5. For "4111 1111 1111 1111" the
		 * sum is 8 + 14 + 8 = 30, which passes.
		 */
		private static boolean isValidLuhn(String ccNumber)
		{
			int sum = 0;
			boolean alternate = false;
			for (int i = ccNumber.length() - 1; i >= 0; i--)
			{
				if(Character.isDigit(ccNumber.charAt(i)))
				{
					int n = Integer.parseInt(ccNumber.substring(i, i + 1));
					if (alternate)
					{
						n *= 2;
						if (n > 9)
						{
							n = (n % 10) + 1;
						}
					}
					sum += n;
					alternate = !alternate;
				}
			}
			return (sum % 10 == 0);
		}
	}

	/**
	 * Formats the expiration as MM/YY while typing, dropping digits that cannot continue a month
	 * from 01 to 12 or a year from 13 to 39, and sets complete once five characters are present.
	 */
	public class ExpirationWatcher implements TextWatcher
	{
		protected EditText field;

		private String separator = SLASH;
		private boolean startsWithZero;
		private boolean startsWithOne;
		private boolean deletingSeparator;

		public boolean complete;

		public ExpirationWatcher(EditText field)
		{
			this.field = field;
			this.complete = false;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			// Track if they are deleting a separator to make sure the
			// cursor ends up in front of it after reformatting.
			String deletedText = s.subSequence(start, start + count).toString();
			deletingSeparator = separator.equals(deletedText);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// NO-OP
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Suppress change listener so we don't get a stack
			// overflow error from the changes we make.
			field.removeTextChangedListener(this);

			// Reformat the expiration date as MM/YY on the fly
			int selectionStart = field.getSelectionStart();  // Will be expanded to contain the separator
			CharSequence textSequence = s;  // Read-only parameter we need to interact with

			StringBuilder number = new StringBuilder();  // Variable to accumulate result
			// position counts the digits kept so far: 0 before the month, 1 after its first digit,
			// 2 after the month, 3 after the year's first digit and 4 when done. A digit that
			// matches no branch is dropped.
			int position = 0;

			for (int i = 0; i < textSequence.length(); i++)
			{
				if (Character.isDigit(textSequence.charAt(i)))
				{
					int digit = Integer.parseInt(textSequence.subSequence(i, i + 1).toString());

					// A first digit from 2 to 9 can only be a one-digit month, so it is padded:
					// typing 5 gives "05".
					if(position == 0 && digit > 1 && digit < 10)
					{
						// Accept single-digit months from 2-9
						number.append("0");
						number.append(textSequence.charAt(i));
						position = 2;
					}
					else if(position == 0)
					{
						// startsWithZero sets which second digit is allowed: after 0 it must be 1
						// to 9, after 1 it must be 0 to 2, so typing "13" keeps only "1".
						startsWithZero = (digit == 0);

						// If the month doesn't fit in the conditions above, append the digit
						number.append(textSequence.charAt(i));
						position = 1;
					}
					else if((position == 1) && ((!startsWithZero && digit <= 2) || (startsWithZero && digit > 0)))
					{
						// If you started with a zero, you can enter 01-09. If you started with a 1, you can enter 10-12
						number.append(textSequence.charAt(i));
						position = 2;
					}
					else if(position == 2 && (digit > 0 && digit <= 3))
					{

						// The slash is added only together with the year's first digit, which must
						// be 1 to 3. After a 1, the second year digit must be 3 to 9, so years 13
						// through 39 are accepted.
						startsWithOne = (digit == 1);
						// First digit of the year
						number.append(separator);
						number.append(textSequence.charAt(i));
						position = 3;
					}
					else if(position == 3 && (!startsWithOne || (startsWithOne && digit > 2)))
					{
						number.append(textSequence.charAt(i));
						position = 4;
					}
				}
			}

			// Refresh displayed number and restore cursor position
			String numberString = number.toString();
			field.setText(numberString);
			// Same cursor shift as in the card number watcher: typing 5 into an empty field, with
			// the cursor at 1, gives "05", so the cursor goes to 1 + (2 - 1) = 2.
			field.setSelection(selectionStart + (numberString.length() - s.length()));

			if (deletingSeparator)
			{
				// When you delete a separator, put the cursor before it
				// so the user can easily delete the actual digit before it.
				field.setSelection(field.getSelectionStart() - 1);
				deletingSeparator = false;
			}

			// Only a full "MM/YY" reaches five characters, since the slash comes with the year's
			// first digit and nothing is kept past position 4.
			complete = (numberString.length() == 5);

			field.addTextChangedListener(this);
		}
	}

	/**
	 * CardNumberWatcher sets these from the first digit, with UNKNOWN for an empty field.
	 */
	enum CardBrand
	{
		VISA,
		MASTERCARD,
		OTHER,
		UNKNOWN;
	}
}
