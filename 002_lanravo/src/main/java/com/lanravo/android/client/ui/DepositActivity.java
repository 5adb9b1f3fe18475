/*
 * Runs the deposit screen. startLoading fetches the offers, the user record, the PayPal settings,
 * any stored card and the device collector settings, and then clearLoadingFlag reveals the loaded
 * layout and preselects an offer. A gallery in portrait and a snapping list in landscape share one
 * OfferAdapter over the offers list. Their selection listener keeps selectedOffer, the amount tray
 * and the PayPal listener in step. The flags newPaymentInfoEntered, hasStoredPaymentInfo and
 * useStoredPaymentInfo, together with paymentMode, decide when submit is enabled and which fields
 * buildRequestParams writes. A submit may first pass through a PIN activity, then ends in a
 * success dialog that closes the screen, or in handleDepositFailure, which reopens card entry at
 * the bad field.
 */
package com.lanravo.android.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kount.devicecollector.DeviceCollector;
import com.lanravo.AlphaAnimator;
import com.lanravo.AnimatorSet;
import com.lanravo.CurrencyFormatter;
import com.lanravo.ListenableItem;
import com.lanravo.LocationCheckClickListener;
import com.lanravo.ServerResponse;
import com.lanravo.NetworkTasks;
import com.lanravo.OfferAdapter;
import com.lanravo.PaymentConfig;
import com.lanravo.PaymentDetails;
import com.lanravo.PaymentMethod;
import com.lanravo.SavedCardInfo;
import com.lanravo.LanravoPreferences;
import com.lanravo.LanravoUser;
import com.lanravo.Wager;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.ui.views.CollapsedCreditCardEntry;
import com.lanravo.android.client.ui.views.SnappingListView;
import com.lanravo.android.client.ui.views.StoppableGallery;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets the player pick one of the deposit offers loaded from the server and
 * pay for it with a new credit card, a stored credit card or PayPal.
 */
public class DepositActivity
	extends LanravoBaseActivity
{
	private final static String TAG = DepositActivity.class.getSimpleName();
	
	/** Root view that is replaced when loading is complete. */
	private View loadingView;
	/**
	 * Shown by clearLoadingFlag and hidden by setLoadingFlag; both methods toggle it together with
	 * loadingView, so exactly one of the two is visible after either call.
	 */
	private View loadedView;

    /** Landscape animation container. */
    private View amountContainer;
    /**
     * Landscape only: initViews looks it up only when isLandscape is true, so in portrait it keeps
     * whatever a previous landscape layout left in it, or null.
     */
    private View detailsContainer;

    /** The currently selected offer object. */
    private Wager selectedOffer;

	/** The adapter takes the list of offers and fills the gallery with values. */
	private OfferAdapter offerAdapter;
	/**
	 * The one list shared with OfferAdapter. parseOffers clears and refills it in place, so the
	 * adapter sees new data after notifyDataSetChanged without being rebuilt, and isDataLoaded
	 * reads its size.
	 */
	private List<Wager> offers = new ArrayList<Wager>();
	
	/** The gallery allows the user to scroll through predetermined offers. */
	private StoppableGallery offerGallery;
    /**
     * Landscape counterpart of offerGallery; initViews looks up only one of the two per layout,
     * and every caller chooses between them with isLandscape.
     */
    private SnappingListView offerListView;

	/** This is the actual payment button that submits credit card information. */
	private Button submitButton;
	
	/** This is the submit button overlay (only visible when the button is greyed out). */
    private View submitOverlay;

	/** This is the checkbox that lets the user determine if storage is allowed or not. */
	private CheckBox rememberPaymentCheckBox;

    /** This is the label for the remember payment information checkbox. */
    private View rememberPaymentLabel;

    /** This view wraps the CollapsedCreditCardEntry. */
    private View cardEntryContainer;

	
    /** This is a link to the initial screen for choosing payment type. */
	private View paymentSelectView;
	
    /** This is a button for paying with a credit card. */
	private View visaExistingView;
	/**
	 * Holds the masked card number written by showCardLast4.
	 */
	private TextView visaExistingText;
	
	/** This is a button for paying with PayPal. */
    private View paypalButton;

    /** Contains the amount views. */
    private AmountViews amountViews;

    /** Contains the payment type views. */
    private PaymentTypeViews paymentTypeViews;

    /** Contains the new visa card views. */
    private NewVisaViews newVisaViews;
	
	/** NetworkRequest id so we can cancel the deposit request. */
	private int requestId;
	
	/**
	 * Kept across layout recreation; onConfigurationUpdated replays the NEW_VISA transition from
	 * it, and onBackPressed and handleDepositFailure branch on it.
	 */
	private PaymentMode paymentMode = PaymentMode.DEFAULT;
	/** This contains the params that ultimately go to the server. */
	private PaymentMethod requestParams;
	/**
	 * This is the card entry component of the mobile interface.
	 */
	private CollapsedCreditCardEntry cardEntry;
    /** The listener for the PayPal payment button. */
    private LocationCheckClickListener paypalClickListener;

	/** Payment info state flags. */
	private boolean newPaymentInfoEntered;
	/**
	 * Set to true only by applyStoredPaymentInfo, when the load response reports a card on file;
	 * resetFlags clears it.
	 */
	private boolean hasStoredPaymentInfo;
	/**
	 * Picks the stored card over the entered fields in buildRequestParams and triggers the PIN
	 * check on submit. setPaymentMode turns it on in DEFAULT when a stored card exists and no new
	 * card was entered, and turns it off in NEW_VISA.
	 */
	private boolean useStoredPaymentInfo;
	/** This is set when the user clicks on PayPal to select it. */
	private boolean selectedPayPal;
	/** The details handed to the PayPal button. */
	private PaymentDetails paymentDetails = new PaymentDetails();
	/**
	 * Built from the "storedPaymentInfo" object of the offers response.
	 */
	private SavedCardInfo savedCardInfo;

	/**
	 * One map reused for every analytics event; entries are added and overwritten but never
	 * removed, so later events also carry earlier keys such as "Failure Reason" or the offer
	 * fields.
	 */
	private final Map<String, String> eventParams = new HashMap<String, String>();

    /** On the first load the second offer gets selected. */
    private boolean firstLoad = true;

    /** Device collector settings sent by the server. */
    private String merchantId;
    /**
     * Filled from the "env" object of the offers response; startDeviceCollector runs only when
     * both this and merchantId are non-null.
     */
    private String collectorUrl;
    /**
     * Passed to the collector and also copied into requestParams, so the deposit request carries
     * the same session id.
     */
    private String sessionId;

    /** The different ways the deposit screen can be in. */
    public enum PaymentMode {
        /**
         * DEFAULT shows the amount tray and the payment type chooser, and lets the user pick an
         * offer.
         */
        DEFAULT,
        /**
         * NEW_VISA shows the card entry fields; in portrait the gallery is greyed out and
         * disabled.
         */
        NEW_VISA
    }
    
    /**
     * Each value names the layout it shows and the one it leaves. animateTransition only plays the
     * animation, so every caller follows it with the matching setPaymentMode call.
     */
    public enum Transition {
        SHOW_NEW_VISA_FROM_DEFAULT,
        SHOW_DEFAULT_FROM_NEW_VISA
    }

    /**
     * Attached to whichever offer view the current layout has, so portrait and landscape
     * selections take the same path.
     */
    private AdapterView.OnItemSelectedListener offerSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the shared adapter, so the entry is the same Wager object held
            // in offers.
            selectedOffer = offerAdapter.getEntry(position);

            // Set up the pay tray with new amounts.
            AmountViews views = amountViews;

            Wager offer = selectedOffer;
            views.amountText.setText(offer.formatAmount(true));
            views.bonusAmountText.setText(CurrencyFormatter.formatCurrency(offer.bonus));
            // The total is the user's balance plus the offer amount and bonus; for example a
            // balance of 10.00 with a 20.00 offer and a 5.00 bonus shows 35.00.
            views.totalBalanceText.setText(CurrencyFormatter.formatCurrency(views.activity.getCurrentUser().balance + offer.amount + offer.bonus));

            // Update the parameters for the PayPal button.
            paypalClickListener.setModel(selectedOffer);

            // Refreshes the offer id, amount and bonus in eventParams before tracking, so the
            // event describes the newly selected offer.
            putOfferEventParams();
            trackEvent("Deposit - Offer Selected");
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Every event sends the whole shared eventParams map, whatever keys earlier steps left in it.
     */
    private void trackEvent(String event) {
        Analytics.trackEvent(getResourceResolver(), this, event, eventParams);
    }

    /**
     * The layout must be set before initViews looks up views in it, and requestParams must exist
     * before any listener can build a request.
     */
    @Override
    public final void onCreate2(Bundle extras) {
        super.onCreate2(extras);
        setContentView(getResourceResolver().getLayoutId("lanravo_i4_activity_deposit"));

        // Rooted devices get the root warning instead.
        if (Analytics.isRooted()) {
            Intent intent = new Intent(this, RootDialogActivity.class);
            startActivity(intent);
            finish();
        }

        resetFlags();

        requestParams = new PaymentMethod();
        // Set once here and never removed, so every deposit request built from requestParams
        // carries format=json.
        requestParams.params.put("format", "json");

        initViews();
        setupListeners();
    }

    /**
     * Rotation replaces the layout with setContentView, which replaces every view. So the card
     * data and the checkbox state are read from the old views first and written back to the new
     * ones after initViews and setupListeners. The adapter and the offers list survive, so only
     * the selection and the mode need restoring.
     */
    @Override
    public final void onConfigurationUpdated(Configuration newConfig) {
        super.onConfigurationUpdated(newConfig);

        // Must run before setContentView, while cardEntry and the checkbox still point at the old
        // views.
        CollapsedCreditCardEntry.CardData cardData = cardEntry.getCardData();
        boolean rememberCard = rememberPaymentCheckBox.isChecked();

        setContentView(getResourceResolver().getLayoutId("lanravo_i4_activity_deposit"));

        initViews();
        setupListeners();

        // Shows the loaded view and refreshes the kept adapter; after the first load firstLoad is
        // false, so no preselection overrides the user's offer.
        clearLoadingFlag();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            for (int i = 0; i < offerListView.getCount(); i++) {
                // Compares by identity: the same Wager objects stay in offers, so == finds the
                // selected offer in the new view's adapter.
                if (selectedOffer == offerListView.getAdapter().getItem(i)) {
                    offerListView.setSelection(i);
                }
            }
        } else {
            for (int i = 0; i < offerGallery.getCount(); i++) {
                if (selectedOffer == offerGallery.getAdapter().getItem(i)) {
                    offerGallery.setSelection(i);
                }
            }
        }

        // Restored after setupListeners, because setupListeners forces the checkbox on.
        cardEntry.setFromEntryData(cardData);
        rememberPaymentCheckBox.setChecked(rememberCard);

        // The new layout starts in the default arrangement, so NEW_VISA is replayed through the
        // transition and then setPaymentMode.
        if (paymentMode == PaymentMode.NEW_VISA) {
            animateTransition(Transition.SHOW_NEW_VISA_FROM_DEFAULT);
            setPaymentMode(PaymentMode.NEW_VISA);
        }
    }

    @Override
    public void onBackPressed() {
        // In NEW_VISA, back returns to the default layout instead of closing the screen; DEFAULT,
        // and any mode not listed, closes it.
        trackEvent("Deposit - Hit Back Button");
        switch (paymentMode) {
            default:
            case DEFAULT:
                super.onBackPressed();
                break;

            case NEW_VISA:
                animateTransition(Transition.SHOW_DEFAULT_FROM_NEW_VISA);
                setPaymentMode(PaymentMode.DEFAULT);
                break;
        }
    }

	@Override
	public final boolean isDataLoaded() {
		// True only once offers are loaded. The new-card button uses it to ignore taps before then.
		if (offers.size() > 0) {
			return true;
		}
		return false;
	}

	@Override
	protected final void startLoading() {
		super.startLoading();
		// The progress display is hidden in each of onResponse and onFailure, so it stays up until
		// the server answers.
		viewHelper.showProgress();
		
		// Load Deposit Offers.
		Log.d(TAG, "Loading Deposit Offers from the server");
		HashMap<String,Object> params = new HashMap<String, Object>();
		// The info request sends only type=default; the offers, user, PayPal, stored card and env
		// objects all come back in one result.
		params.put("type", "default");
        taskManager.sendRequest(NetworkTaskManager.RequestType.PAYMENT_DEPOSIT_INFO, new NetworkTasks.NetworkCallback() {
            @Override
            public void onResult(ServerResponse response) {
                // Results are processed in onResponse.
            }

            @Override
            public void onResponse(int statusCode, ServerResponse response) {
                getViewHelper().hideProgress();

                // A server-side error stops here, so the loading view stays visible; network
                // failures reach onFailure, which passes true instead of false to handleError.
                if (! response.success) {
                    handleError(response.status, response.message, false);
                    return;
                }

                Log.d(TAG, "Finished loading Deposit Offers");

                JSONObject result = (JSONObject) response.result;
                // With a null result nothing is parsed and clearLoadingFlag is never called, so
                // the loading view stays.
                if (result != null) {
                    // Grab the user data from the result
                    JSONObject userJSON = Analytics.getJSONObject(result, "user");
                    LanravoUser user = new LanravoUser(userJSON);
                    user.save(DepositActivity.this);

                    // Grab the offer data from the result
                    JSONArray offersJSON = Analytics.getJSONArray(result, "offers");
                    // Refills the shared offers list in place; the adapter is told about it in
                    // clearLoadingFlag.
                    parseOffers(offers, offersJSON);

                    // Grab the paypal info from the result
                    JSONObject payPalJSON = Analytics.getJSONObject(result, "paypalInfo");
                    PaymentConfig paymentConfig = new PaymentConfig(payPalJSON);
                    // Fills the same PaymentDetails object already handed to paypalClickListener
                    // in setupListeners, so the button sees the values without being rebuilt.
                    fillPayPalDetails(DepositActivity.this, paymentConfig);

                    // Grab the saved card data from the result
                    JSONObject storedJSON = Analytics.getJSONObject(result, "storedPaymentInfo");
                    savedCardInfo = new SavedCardInfo(storedJSON);
                    // A card on file enables submit right away and shows its last four digits in
                    // place of the chooser.
                    if (savedCardInfo.onFile) {
                        applyStoredPaymentInfo(DepositActivity.this, savedCardInfo);
                    }

                    // Check for error conditions
                    if (offers.isEmpty()) {
                        handleError(500, "Server Error", false);
                        return;
                    }

                    // The short keys map to "u" for the collector URL, "m" for the merchant id and
                    // "s" for the session id; without an env object the three fields keep their
                    // previous values.
                    JSONObject envJSON = Analytics.getJSONObject(result, "env");
                    if (envJSON != null) {
                        collectorUrl = Analytics.getString(envJSON, "u", null);
                        merchantId = Analytics.getString(envJSON, "m", null);
                        sessionId = Analytics.getString(envJSON, "s", null);
                    }

                    // Show the loaded screen and start the device collector when it is configured
                    if (collectorUrl != null && merchantId != null) {
                        clearLoadingFlag();
                        startDeviceCollector(DepositActivity.this);
                    } else {
                        clearLoadingFlag();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String statusMessage) {
                getViewHelper().hideProgress();
                handleError(statusCode, statusMessage, true);
            }
        }, params);
	}

	@Override
	protected final void setLoadingFlag() {
		super.setLoadingFlag();
		// Shows the loading root and hides the loaded one, the reverse of clearLoadingFlag.
		loadingView.setVisibility(View.VISIBLE);
		loadedView.setVisibility(View.GONE);
	}

	@Override
	public final void clearLoadingFlag() {
		super.clearLoadingFlag();
		loadingView.setVisibility(View.GONE);
        loadedView.setVisibility(View.VISIBLE);

        // Needed after parseOffers has refilled the shared list, and after rotation gives the
        // adapter a new view.
        offerAdapter.notifyDataSetChanged();

        if (firstLoad) {
            // Preselect the second offer when there are more than two.
            int count = isLandscape() ? offerListView.getCount() : offerGallery.getCount();
            if (count > 2) {
                if (isLandscape()) {
                    offerListView.setSelection(1);
                } else {
                    offerGallery.setSelection(1, false);
                }
            }

            // Cleared so later calls, such as the one after rotation, leave the user's choice
            // alone.
            firstLoad = false;
        }
	}
	
	/**
	 * Looks up the views of the current layout.
	 */
	private void initViews() {
        // Called from onCreate2 and after each rotation, because setContentView replaces every
        // view; the branch picks the offer view that the current layout contains.
        if (isLandscape()) {
            offerListView = (SnappingListView) findViewByName("lanravoDepositAmountListView");
            amountContainer = findViewByName("lanravoDepositAmountListViewContainer");
            detailsContainer = findViewByName("lanravoDepositDetailsContainer");
        } else {
            offerGallery = (StoppableGallery) findViewByName("lanravoDepositAmountGallery");
        }

		loadedView = findViewByName("lanravoLoadedView");
		loadingView = findViewByName("lanravoLoadingView");

		submitButton = (Button) findViewByName("lanravoSubmitButton");
		rememberPaymentCheckBox = (CheckBox) findViewByName("lanravoRememberPaymentInfo");
        rememberPaymentLabel = findViewByName("lanravoRememberPaymentInfoLabel");
		cardEntry = (CollapsedCreditCardEntry) findViewByName("lanravoCollapsedCreditCardEntry");

		paymentSelectView = findViewByName("lanravoPaymentSelect");
		visaExistingView = findViewByName("lanravoVisaExisting");
		visaExistingText = (TextView) findViewByName("lanravoVisaExistingText");
		paypalButton = findViewByName("lanravoPayPal");

        // The nested holders are rebuilt for each layout; their constructors look up their own
        // views, and PaymentTypeViews also attaches its click listeners there.
        amountViews = new DepositActivity.AmountViews(this);
        paymentTypeViews = new DepositActivity.PaymentTypeViews(this);
        newVisaViews = new DepositActivity.NewVisaViews(this);

        submitOverlay = findViewByName("lanravoSubmitButtonOverlay");
        cardEntryContainer = findViewByName("lanravoCollapsedCreditCardEntryContainer");

        bonusTextView = findViewByName("lanravoBonusText");
	}

    /**
     * Used only to track taps on the bonus text bar.
     */
    private View bonusTextView;

	/**
	 * Sets up the offer adapter and the listeners of the current views.
	 */
	private void setupListeners() {
        // Created once and kept across rotations, since it wraps the same offers list; only the
        // view it is attached to changes.
        if (offerAdapter == null) {
            offerAdapter = new OfferAdapter(this, getResourceResolver().getLayoutId("lanravo_i4_list_item_deposit_offer"), offers);
        }

        // Set up the gallery.
        if (isLandscape()) {
            offerListView.setAdapter(offerAdapter);
            offerListView.setOnItemSelectedListener(offerSelectedListener);
        } else {
            offerGallery.setAdapter(offerAdapter);
            offerGallery.setOnItemSelectedListener(offerSelectedListener);
        }

		// Remembering the payment info is on by default.
		if (rememberPaymentCheckBox != null && ! rememberPaymentCheckBox.isChecked()) {
			rememberPaymentCheckBox.setChecked(true);
		}
		
		if (cardEntry != null) {
			// When the card form is complete, this hides the keyboard, enables submit, shows the
			// last four digits and returns to DEFAULT. newPaymentInfoEntered is set before
			// setPaymentMode(DEFAULT), so that call does not switch back to the stored card.
			cardEntry.setEntryEventListener(new CollapsedCreditCardEntry.EntryListener() {
				@Override
				public void onEntryComplete() {			
					// user has entered all data successfully from the credit
					// card form, use it and re-display.
					hideKeyboard(DepositActivity.this, cardEntry.getCardNumberField());
					resetSubmitState();
					
					// Moves focus to submit so the next tap lands on it.
					submitButton.setFocusableInTouchMode(true);
					submitButton.requestFocus();
					
					showCardLast4(cardEntry.getLastFour());
					newPaymentInfoEntered = true;

                    animateTransition(Transition.SHOW_DEFAULT_FROM_NEW_VISA);
                    setPaymentMode(PaymentMode.DEFAULT);
					trackEvent("Deposit - Completed Visa Card Entry");
				}
			});
		}
		
		/*
		 * Make clicking on the label the same as clicking the checkbox.
		 */
		rememberPaymentLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label toggles the box, for example unchecked becomes checked.
				rememberPaymentCheckBox.setChecked(! rememberPaymentCheckBox.isChecked());
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				// disable the button so the user can't double-tap and accidentally
				// double-submit.
				v.setEnabled(false);
				
				// prepare the parameters for the RPC call(s)
				selectedPayPal = false;
				requestParams.params.remove("PaypalPayKey");
				buildRequestParams();
				
                LanravoPreferences prefs = LanravoPreferences.getInstance(DepositActivity.this);
				// Defaults to true when no preference is stored, so stored-card deposits ask for
				// the PIN unless the user has turned it off.
				boolean pinRequired = prefs.getScopedBoolean(getCurrentUser(), "PIN_REQ_STORED_DEPOSIT", true);

                // Run a check if we are going to make a deposit using a stored card if they require us to enter their pin.
				if (useStoredPaymentInfo && pinRequired) {
					// The PIN screen answers in onActivityResult under request 1, which either
					// submits or enables the button again.
					launchPinRequest(DepositActivity.this);
				} else {
					submitDeposit();
				}
			}
		});

        // Made for each layout with the shared paymentDetails; the offer selection listener gives
        // it the current offer.
        paypalClickListener = new LocationCheckClickListener(paymentDetails);
		paypalButton.setOnClickListener(paypalClickListener);

		// The overlay catches taps while submit is disabled and explains why; once submit is
		// enabled it forwards the tap as a click.
		submitOverlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (! submitButton.isEnabled()) {
					Intent intent = new Intent(DepositActivity.this, LanravoDialogActivity.class);
					intent.putExtra("dialogTitle", "Error");
					intent.putExtra("dialogMessage", "Please add payment information first.");
					intent.putExtra("hideNegativeButton", true);
					startActivity(intent);
					trackEvent("Deposit - Clicked Disabled Submit");
				} else {
					submitButton.performClick();
				}
			}
		});

        // Allow the user to click anywhere along the card entry to give focus to the card number
        cardEntryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row focuses the number field, puts the cursor after the
                // existing text and opens the keyboard.
                EditText editText = cardEntry.getCardNumberField();
                editText.requestFocus();
                editText.setSelection(editText.getText().length());

                showKeyboard(DepositActivity.this, editText);
            }
        });

        // Track when the user presses the bonus text.
        bonusTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("Deposit - Clicked Bonus Text Bar");
            }
        });
	}
	
	/**
	 * Utility method to reset the submit state, disables the overlay and
	 * enables the button.
	 */
	private void resetSubmitState() {
		submitButton.setEnabled(true); // user can begin the transaction
		submitOverlay.setVisibility(View.GONE);
	}

     /**
     * Utility method for checking whether the rotation is portrait or landscape.
     * @return true if landscape, false if portrait.
     */
    private boolean isLandscape() {
        // Reads the current configuration each time, so after rotation every caller sees the new
        // orientation.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }
        return false;
    }

	/**
	 * Clears the payment info flags.
	 */
	private void resetFlags() {
		// Called only from onCreate2, before the load response can set any flag.
		this.newPaymentInfoEntered = false;
		this.hasStoredPaymentInfo = false;
		this.useStoredPaymentInfo = false;
	}
	
	/**
	 * Setting the Payment Mode to use changes the behavior of the deposit system
	 * significantly, including when the buy button is enabled/disabled and the state
	 * of the offer selection gallery.
	 */
	public final void setPaymentMode(PaymentMode mode) {
		// The field is stored before the switch so that later code, such as onBackPressed, sees
		// the new mode.
		paymentMode = mode;
		
		switch (paymentMode) {
            case DEFAULT: {
                // Make the gallery background selectable.
                if (! isLandscape()) {
                    // Removing the filter undoes the grey-out that NEW_VISA applies.
                    offerGallery.getBackground().setColorFilter(null);
                    offerGallery.setEnabled(true);
                }

                // The stored card is chosen again only when no new card was entered; after a new
                // card, useStoredPaymentInfo stays as NEW_VISA left it, false.
                if (hasStoredPaymentInfo && ! newPaymentInfoEntered) {
                    useStoredPaymentInfo = true;

                    // Let the user pay!
                    resetSubmitState();
                }

                break;
            }

            case NEW_VISA: {
                // Do the inverse of the above, also send an event tracker.
                // Make the gallery background unselectable.
                ColorMatrix matrix = new ColorMatrix();
                // A saturation of 0.2 keeps a fifth of the colour, which greys the gallery while
                // card entry is open.
                matrix.setSaturation(0.2f);

                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

                if (! isLandscape()) {
                    // Grey out the background in portrait
                    offerGallery.getBackground().setColorFilter(filter);
                    offerGallery.setEnabled(false);
                }

                // Only a stored-card state disables submit here; with a new card already entered,
                // submit stays as it was.
                if (useStoredPaymentInfo) {
                    // Prevent the user from submitting with the old method, they
                    // are about to create a new one.
                    useStoredPaymentInfo = false;
                    submitButton.setEnabled(false);
                    submitOverlay.setVisibility(View.VISIBLE);
                }

                // Focus the submit button when the entered card is already valid.
                if (cardEntry.isValid()) {
                    submitButton.setFocusableInTouchMode(true);
                    submitButton.requestFocus();
                }

                trackEvent("Deposit - Visa Card Entry");
                break;
            }
        }
	}

    public final void animateTransition(DepositActivity.Transition transition) {
        // Landscape slides the offer list left and the details right while the card fields fade
        // in; portrait fades the tray out, then fades the card fields in. paymentMode is left
        // unchanged.
        switch (transition) {
            case SHOW_NEW_VISA_FROM_DEFAULT: {
                if (isLandscape()) {
                    AnimatorSet set = new AnimatorSet();

                    // The slide distance is the container width plus its left padding; for example
                    // 300 px wide with 16 px padding moves it 316 px to the left.
                    int scrollAmount = amountContainer.getWidth() + amountContainer.getPaddingLeft();

                    set.playTogether(
                            AlphaAnimator.ofFloat(amountContainer, "translationX", new float[]{0.0f, -scrollAmount}), // Move the list view to the left
                            AlphaAnimator.ofFloat(detailsContainer, "translationX", new float[]{0.0f, detailsContainer.getWidth()}), // Move the details to the right (more space)
                            AlphaAnimator.ofFloat(newVisaViews.container, "alpha", new float[]{0.0f, 1f}) // Fade in the new stuff
                    );

                    set.addListener(new ListenableItem.ChangeListener() {
                        @Override
                        public void onAnimationStart(ListenableItem listener) {
                            // The card container is made visible at the start so its fade-in can
                            // be seen.
                            newVisaViews.show();
                        }

                        @Override
                        public void onAnimationRepeat() {

                        }

                        @Override
                        public void onAnimationEnd(ListenableItem listener) {
                            // The slid-out containers are hidden at the end so they no longer take
                            // touches.
                            amountContainer.setVisibility(View.GONE);
                            detailsContainer.setVisibility(View.GONE);

                            amountContainer.clearAnimation();
                            detailsContainer.clearAnimation();

                            showKeyboard(DepositActivity.this, cardEntry.getCardNumberField());
                        }
                    });
                    set.onStart();
                } else {
                    AnimatorSet set = new AnimatorSet();
                    // The tray and the chooser fade out together; the card fields fade in only in
                    // onAnimationEnd, so the two fades run one after the other.
                    ListenableItem amountAnimator = AlphaAnimator.ofFloat(amountViews.container, "alpha", new float[]{1f, 0.0f});
                    ListenableItem paymentTypeAnimator = AlphaAnimator.ofFloat(paymentTypeViews.paymentTypeContainer, "alpha", new float[]{1f, 0.0f});
                    set.playTogether(amountAnimator, paymentTypeAnimator);
                    set.addListener(new ListenableItem.ChangeListener() {
                        @Override
                        public void onAnimationStart(ListenableItem listener) {
                            // Show keyboard in the middle of the animation
                            showKeyboard(DepositActivity.this, cardEntry.getCardNumberField());
                        }

                        @Override
                        public void onAnimationRepeat() {

                        }

                        @Override
                        public void onAnimationEnd(ListenableItem listener) {
                            amountViews.container.setVisibility(View.GONE);
                            paymentTypeViews.paymentTypeContainer.setVisibility(View.GONE);
                            newVisaViews.show();
                            // This starts a separate fade once the old containers are gone.
                            AlphaAnimator.ofFloat(newVisaViews.container, "alpha", new float[]{0f, 1f}).onStart();
                        }
                    });
                    set.onStart();
                }

                break;
            }

            case SHOW_DEFAULT_FROM_NEW_VISA: {
                if (isLandscape()) {
                    AnimatorSet set = new AnimatorSet();

                    // The same distance as the forward slide, so the return starts exactly where
                    // that slide ended.
                    int scrollAmount = amountContainer.getWidth() + amountContainer.getPaddingLeft();
                    set.playTogether(
                            AlphaAnimator.ofFloat(newVisaViews.container, "alpha", new float[]{1f, 0f}),
                            AlphaAnimator.ofFloat(amountContainer, "translationX", new float[]{-scrollAmount, 0f}), // Move back to the left
                            AlphaAnimator.ofFloat(detailsContainer, "translationX", new float[]{detailsContainer.getWidth(), 0f}) // Move back to the center
                    );

                    set.addListener(new ListenableItem.ChangeListener() {
                        @Override
                        public void onAnimationStart(ListenableItem listener) {
                            // Shown at the start, because the forward transition hid them at its
                            // end.
                            amountContainer.setVisibility(View.VISIBLE);
                            detailsContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat() {

                        }

                        @Override
                        public void onAnimationEnd(ListenableItem listener) {
                            // The card container is hidden only after its fade-out, so it does not
                            // vanish mid-animation.
                            newVisaViews.hide();
                        }
                    });
                    set.onStart();
                } else {
                    // The reverse portrait path fades the card fields out first and fades the tray
                    // back in from onAnimationEnd, mirroring the forward order.
                    ListenableItem newVisaAnimator = AlphaAnimator.ofFloat(newVisaViews.container, "alpha", new float[]{1f, 0.0f});
                    newVisaAnimator.addListener(new ListenableItem.ChangeListener() {
                        @Override
                        public void onAnimationStart(ListenableItem listener) {

                        }

                        @Override
                        public void onAnimationRepeat() {

                        }

                        @Override
                        public void onAnimationEnd(ListenableItem listener) {
                            amountViews.container.setVisibility(View.VISIBLE);
                            paymentTypeViews.paymentTypeContainer.setVisibility(View.VISIBLE);
                            newVisaViews.hide();
                            AnimatorSet set = new AnimatorSet();
                            set.playTogether(
                                    AlphaAnimator.ofFloat(amountViews.container, "alpha", new float[]{0.0f, 1.0f}),
                                    AlphaAnimator.ofFloat(paymentTypeViews.paymentTypeContainer, "alpha", new float[]{0.0f, 1.0f})
                            );
                            set.onStart();
                        }
                    });
                    newVisaAnimator.onStart();
                }
                break;
            }
        }
    }

	
	private void showCardLast4(String last4) {
		// Example: "1234" becomes "**** **** **** 1234"; the chooser is swapped for the
		// existing-card row that shows this text.
		String text = "**** **** **** " + last4;

		// Paymode Switch Button.
		paymentSelectView.setVisibility(View.GONE);
		visaExistingView.setVisibility(View.VISIBLE);
		visaExistingText.setText(text);
	}

	/**
	 * Utility method to set up the request parameters. Assumes the data underneath is valid
	 * for the current state of the user form.
	 */
	private void buildRequestParams() {
		// Get the credit card data
		CollapsedCreditCardEntry entry = this.cardEntry;
		// Amount and offer id are written on every build. The params map is reused across submits:
		// each branch sets useStoredPaymentInfo, and only the new-card branch writes card fields.
		requestParams.params.put("amount", selectedOffer.amount);
		requestParams.params.put("depositOfferId", selectedOffer.id);

		// The stored card is checked first, then PayPal, then the entered fields.
		if (useStoredPaymentInfo) {
			requestParams.params.put("useStoredPaymentInfo", true);
		} else if (selectedPayPal) {
			requestParams.params.put("useStoredPaymentInfo", false);
		} else {
			// Send the entered card data.
			requestParams.params.put("useStoredPaymentInfo", false);
			requestParams.params.put("cardNumber", entry.getCardNumber());
			requestParams.params.put("expMonth", entry.getExpirationMonth());
			requestParams.params.put("expYear", entry.getExpirationYear());
			requestParams.params.put("securityCode", entry.getCvv());
			requestParams.params.put("zip", entry.getZip());

			// Ask the server to store the card when the user opted in.
			requestParams.params.put("storePaymentInfo", rememberPaymentCheckBox.isChecked());
		}
	}
	
	/**
	 * Fills in common event parameters between PayPal and credit card events.
	 */
	private void putOfferEventParams() {
		// Null before the first selection, so no offer fields are added then.
		if (selectedOffer != null) {
			eventParams.put("Offer ID", Long.toString(selectedOffer.id));
			eventParams.put("Offer Amount", Double.toString(selectedOffer.amount));
			eventParams.put("Offer Bonus", Double.toString(selectedOffer.bonus));
		}
	}
	
	/**
	 * Convenience method for filling event params from the request params.
	 */
	private void addEventParam(final String name, final String requestParamName) {
		// Copies a request value as text, for example an amount of 20.0 becomes "20.0"; keys
		// missing from requestParams are skipped.
		Object value = requestParams.params.get(requestParamName);
		if (value != null) {
			eventParams.put(name, value.toString());
		}
	}
	
	/**
	 * Sends the request to the server, presenting a dialog for success or 
	 * error depending on the result of the call.
	 */
	public final void submitDeposit() {
		// Offer fields are refreshed so the submit events describe the offer being paid for.
		putOfferEventParams();
		
		if (selectedPayPal) {
			eventParams.put("Payment Method", "PayPal");
		} else {
			// Example: with useStoredPaymentInfo true the method is "Visa (Stored)", otherwise
			// "Visa (New)".
			eventParams.put("Payment Method", useStoredPaymentInfo ? "Visa (Stored)" : "Visa (New)");
			addEventParam("Store Payment Info", "storePaymentInfo");
		}

		addEventParam("Deposit Amount", "amount");
		eventParams.put("Has Stored Payment Info", Boolean.toString(hasStoredPaymentInfo));
		eventParams.put("New Payment Info", Boolean.toString(newPaymentInfoEntered));
		eventParams.put("Use Stored Payment Info", Boolean.toString(useStoredPaymentInfo));
		trackEvent("Deposit Submit");

		// Without a connection, no request is sent and the submit button is enabled again.
		if (getResourceResolver().getHardwareModule().isConnected()) {
			trackEvent("Deposit Submitted");
			
			String text;
			
			if (selectedPayPal) {
				text = getStringByName("lanravo_deposit_paypal_sending");
			} else {
				text = getStringByName("lanravo_deposit_sending");
			}

            // The dialog is cancelable; its cancel listener uses requestId to stop the request and
            // enables submit again.
            final ProgressDialog dialog = ProgressDialog.show(DepositActivity.this, null, text);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog2) {
                    // dismiss progress display
                    try { dialog.dismiss(); } catch (Exception ignore) { }

                    // cancel ongoing payment request
                    getTaskManager().cancelRequest(requestId);

                    // restore submit button to non-disabled state
                    resetSubmitState();
                }
            });

            // Start the Network task
            requestId = taskManager.sendRequest(selectedPayPal ?
                            NetworkTaskManager.RequestType.PAYMENT_DEPOSIT_PAYPAL : NetworkTaskManager.RequestType.PAYMENT_DEPOSIT,
                    new NetworkTasks.NetworkCallback() {
                        @Override
                        public void onResult(ServerResponse response) {

                        }

                        @Override
                        public void onResponse(int statusCode, ServerResponse response) {
                            // dismiss progress display
                            try { dialog.dismiss(); } catch (Exception ignore) { }

                            if (! response.success) {
                                // The status goes through errorMessageForCode, for example 68 is
                                // recorded as "Card Declined".
                                eventParams.put("Failure Reason", errorMessageForCode(response.status));
                                trackEvent("Deposit Failed");

                                // restore submit button to non-disabled state
                                resetSubmitState();

                                // Default error handling.
                                handleDepositFailure(DepositActivity.this, response);
                                return;
                            }

                            trackEvent("Deposit Success");

                            JSONObject data = (JSONObject) response.result;
                            JSONObject userJSON = Analytics.getJSONObject(data, "user");
                            LanravoUser tmpUser = new LanravoUser(userJSON);
                            // The user object from the deposit response is saved before the
                            // success dialog opens.
                            tmpUser.save(DepositActivity.this);

                            // Missing keys default to -1 for amount, bonus and bonus points, and
                            // are passed on as such.
                            double amount = Analytics.getDouble(data, "amount", -1.0);
                            double bonus = Analytics.getDouble(data, "bonus", -1.0);
                            int bonusPoints = Analytics.getInt(data, "bonusPoints", -1);

                            // The dialog is started for request 1925; its OK result finishes this
                            // screen in onActivityResult.
                            showSuccessDialog(DepositActivity.this, amount, bonus, bonusPoints);
                        }

                        @Override
                        public void onFailure(int statusCode, String statusMessage) {
                            // Transport failures all record the same reason, unlike server errors,
                            // which map the status code.
                            eventParams.put("Failure Reason", "Network Error");
                            trackEvent("Deposit Failed");
                            try { dialog.dismiss(); } catch (Exception ignore) { }
                            resetSubmitState();

                            showErrorDialog(statusCode, statusMessage);
                        }
                    }, requestParams.params, true);
        } else {
            // Not connected, tell the user a network is required.
            LanravoDialogActivity.showDialog(this, "lanravo_network_required_title", "lanravo_network_required_message", null);
            resetSubmitState();
        }
	}
	
	/**
	 * Handles the result of child activities.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1945 carries the PayPal result, request 1 is the PIN check from
		// launchPinRequest, and request 1925 is the success dialog from showSuccessDialog.
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 1945:
				// The PayPal button is enabled again for any result of that request.
				paypalButton.setEnabled(true);
				
				switch (resultCode) {
				case Activity.RESULT_OK:
					setResult(resultCode);
					
					// Send the PayPal deposit with the returned pay key.
					selectedPayPal = true;
					buildRequestParams();
					
					String payKey = data.getStringExtra("com.paypal.android.PAY_KEY");
					requestParams.params.put("PaypalPayKey", payKey);
					submitDeposit();
					break;
				case Activity.RESULT_CANCELED:
					Toast.makeText(DepositActivity.this, "PayPal deposit attempt cancelled", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(DepositActivity.this, "PayPal deposit attempt failed", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case 1:
				// Results RESULT_FIRST_USER or 2 send the deposit; any other result only enables
				// submit again, without sending.
				if (resultCode == Activity.RESULT_FIRST_USER || resultCode == 2) {
					submitDeposit();
				} else {
					submitButton.setEnabled(true);
				}
				break;
            case 1925:
                // After a successful deposit, offer to set a PIN once, then finish.
                if (resultCode == Activity.RESULT_OK) {
                    // Show the set pin dialog, if they haven't seen our pin prompt.
                    LanravoPreferences prefs = LanravoPreferences.getInstance(DepositActivity.this);
                    boolean hasSeenPinPrompt = prefs.getScopedBoolean(DepositActivity.this.getCurrentUser(), "HAS_SEEN_PIN_PROMPT", false);
                    if (! hasSeenPinPrompt) {
                        if (getCurrentUser().pin == null) {
                            Intent intent = new Intent(DepositActivity.this, CashPinActivity.class);
                            intent.putExtra("action", "setPinQ");
                            DepositActivity.this.startActivity(intent);
                        }

                        prefs.putScopedBoolean(DepositActivity.this.getCurrentUser(), "HAS_SEEN_PIN_PROMPT", true);
                    }

                    setResult(resultCode);
                    finish();
                }
                break;
		}
	}

    /**
     * Maps a deposit error code to a readable reason.
     */
    private static String errorMessageForCode(int code) {
        // Codes 60 to 73 have labels; anything else falls through to "Unknown Error", the same
        // text as code 60.
        switch (code) {
            case 62:
                return "Card Number Missing";
            case 63:
                return "Card Number Invalid";
            case 68:
                return "Card Declined";
            case 69:
                return "Card Invalid";
            case 72:
                return "Card Issuer Not Supported";
            case 64:
                return "CVV Missing";
            case 65:
                return "CVV Invalid";
            case 66:
                return "Expiration Month Invalid";
            case 67:
                return "Expiration Year Invalid";
            case 60:
                return "Unknown Error";
            case 61:
                return "Amount Invalid";
            case 70:
                return "Amount Below Minimum";
            case 71:
                return "Card Expired";
            case 73:
                return "No Stored Payment Info";
        }

        return "Unknown Error";
    }

    /**
     * Holds the payment type chooser row. Its listeners switch between card entry, the
     * existing-card row and the chooser, and enable or disable submit to match.
     */
    public final class PaymentTypeViews
    {
        public DepositActivity activity;

        /** The container for the payment type chooser. */
        public View paymentTypeContainer;

        private View newVisaView;
        public View visaExistingView;
        private View changePaymentView;
        private View cardIconView;

        public PaymentTypeViews(DepositActivity activity2) {
            activity = activity2;
            paymentTypeContainer = activity.findViewById(activity.getResourceResolver().getViewId("lanravoDepositPaymentTypeContainer"));

            newVisaView = activity.findViewById(activity.getResourceResolver().getViewId("lanravoNewVisa"));
            visaExistingView = activity.findViewById(activity.getResourceResolver().getViewId("lanravoVisaExisting"));
            changePaymentView = activity.findViewById(activity.getResourceResolver().getViewId("lanravoChangePayment"));
            cardIconView = activity.findViewById(activity.getResourceResolver().getViewId("lanravoPaymentCardIcon"));

            newVisaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before the offers load are ignored, because isDataLoaded is false while
                    // offers is empty.
                    if (getOuterActivity().isDataLoaded()) {
                        activity.animateTransition(Transition.SHOW_NEW_VISA_FROM_DEFAULT);
                        activity.setPaymentMode(PaymentMode.NEW_VISA);
                    }
                }
            });

            if (visaExistingView != null) {
                visaExistingView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a stored card the tap does nothing; without one it opens card
                        // entry.
                        if (! hasStoredPaymentInfoOf(getOuterActivity())) {
                            activity.animateTransition(Transition.SHOW_NEW_VISA_FROM_DEFAULT);
                            activity.setPaymentMode(PaymentMode.NEW_VISA);
                        }
                    }
                });
            }

            changePaymentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going back to the chooser disables submit until a payment is picked again.
                    visaExistingView.setVisibility(View.GONE);
                    getPaymentSelectView(getOuterActivity()).setVisibility(View.VISIBLE);
                    getSubmitButton(getOuterActivity()).setEnabled(false);
                }
            });

            cardIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon returns to the existing-card row only when a new card was entered
                    // or a stored card exists, and it enables submit.
                    if (hasNewPaymentInfo(getOuterActivity()) || hasStoredPaymentInfoOf(getOuterActivity())) {
                        getPaymentSelectView(getOuterActivity()).setVisibility(View.GONE);
                        visaExistingView.setVisibility(View.VISIBLE);
                        getSubmitButton(getOuterActivity()).setEnabled(true);
                    }
                }
            });
        }

        /**
         * Returns the enclosing activity, which is the same object initViews passes to the
         * constructor as this.
         */
        final DepositActivity getOuterActivity()
        {
            return DepositActivity.this;
        }
    }

    /**
     * Wraps the card entry container. The fades in animateTransition change only its alpha, so
     * show and hide decide whether it is laid out.
     */
    public final class NewVisaViews
    {
        private DepositActivity activity;

        /** The container for the new visa view. */
        public View container;

        public NewVisaViews(DepositActivity activity2) {
            activity = activity2;
            container = activity.findViewById(activity.getResourceResolver().getViewId("lanravoDepositNewVisaContainer"));
        }

        public final void show() {
            container.setVisibility(View.VISIBLE);
        }

        public final void hide() {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * The three labels are looked up inside the container, and the offer selection listener writes
     * their text.
     */
    public final class AmountViews
    {
        public DepositActivity activity;

        /** The container for the amount and balance views. */
        public View container;

        public TextView amountText;
        public TextView bonusAmountText;
        public TextView totalBalanceText;

        public AmountViews(DepositActivity activity2) {
            activity = activity2;
            container = activity.findViewById(activity.getResourceResolver().getViewId("lanravoDepositAmountContainer"));
            amountText = (TextView) container.findViewById(activity.getResourceResolver().getViewId("lanravoDepositAmount"));
            bonusAmountText = (TextView) container.findViewById(activity.getResourceResolver().getViewId("lanravoDepositBonusAmount"));
            totalBalanceText = (TextView) container.findViewById(activity.getResourceResolver().getViewId("lanravoDepositTotalBalance"));
        }
    }

    public static void onDeviceCollected(DepositActivity activity) {

    }

    /**
     * Focus is requested first so the soft keyboard attaches to this field; SHOW_IMPLICIT asks for
     * it without forcing.
     */
    public static void showKeyboard(DepositActivity depositActivity, EditText editText) {
        editText.requestFocus();
        InputMethodManager mgr = (InputMethodManager) depositActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Uses the field's window token to close the keyboard, whatever field has focus.
     */
    public static void hideKeyboard(DepositActivity depositActivity, EditText editText) {
        InputMethodManager manager = (InputMethodManager) depositActivity.getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static int getRequestId(DepositActivity depositActivity) {
        return depositActivity.requestId;
    }

    public static Wager getSelectedOffer(DepositActivity depositActivity) {
        return depositActivity.selectedOffer;
    }

    /**
     * Opens the success dialog for request 1925 with the request params and the amounts from the
     * response.
     */
    public static void showSuccessDialog(DepositActivity activity, double amount, double bonus, int bonusPoints) {
        Intent intent = new Intent(activity, DepositSuccessDialogActivity.class);
        intent.putExtra("deposit", activity.requestParams);
        intent.putExtra("amount", amount);
        intent.putExtra("bonus", bonus);
        intent.putExtra("bonusPoints", bonusPoints);
        activity.startActivityForResult(intent, 1925);
    }

    public static void handleDepositFailure(DepositActivity activity, ServerResponse response) {
        // The error dialog is shown first for every code; the switch then decides whether card
        // entry reopens.
        int statusCode = response.status;
        activity.showErrorDialog(statusCode, response.message);

        switch (statusCode) {
            case 62: // Card number is missing.
            case 63: // Card number is invalid.
            case 68: // Card declined.
            case 69: // Card invalid.
            // Card, CVV and expiry codes open NEW_VISA when the screen is in DEFAULT and focus the
            // bad field; for example 65 opens card entry with the CVV field focused.
            case 72:
                Log.d("Deposit", "Deposit Failed: Bad Card (" + statusCode + ", " + errorMessageForCode(statusCode) + ")");
                // If card is invalid, show the fields to re-enter the card information.
                if (activity.paymentMode == PaymentMode.DEFAULT) {
                    activity.animateTransition(Transition.SHOW_NEW_VISA_FROM_DEFAULT);
                    activity.setPaymentMode(PaymentMode.NEW_VISA);
                }
                activity.cardEntry.focusCardNumber();
                return;

            case 64: // CVV missing.
            case 65: // CVV is invalid.
                Log.d("Deposit", "Deposit Failed: Bad CVV (" + statusCode + ", " + errorMessageForCode(statusCode) + ")");

                // If cvv is invalid, show the fields to re-enter the cvv
                if (activity.paymentMode == PaymentMode.DEFAULT) {
                    activity.animateTransition(Transition.SHOW_NEW_VISA_FROM_DEFAULT);
                    activity.setPaymentMode(PaymentMode.NEW_VISA);
                }
                activity.cardEntry.focusCvv();
                return;

            case 66: // Exp Month Invalid.
            case 67: // Exp Year Invalid.
                Log.d("Deposit", "Deposit Failed: Bad Expiration (" + statusCode + ", " + errorMessageForCode(statusCode) + ")");

                // If the expiration is invalid, show the fields to re-enter it
                if (activity.paymentMode == PaymentMode.DEFAULT) {
                    activity.animateTransition(Transition.SHOW_NEW_VISA_FROM_DEFAULT);
                    activity.setPaymentMode(PaymentMode.NEW_VISA);
                }
                activity.cardEntry.focusExpiration();
                return;

            case 60:
            case 61:
            case 70:
            case 71:
            // Amount, expiry-date and unknown codes are only logged, so the user stays on the
            // current screen.
            default:
                Log.d("Deposit", "Deposit Failed: " + statusCode + ", " + errorMessageForCode(statusCode));
                return;
        }
    }

    public static Map<String, String> getEventParams(DepositActivity depositActivity) {
        return depositActivity.eventParams;
    }

    public static View getAmountContainer(DepositActivity activity) {
        return activity.amountContainer;
    }

    public static View getDetailsContainer(DepositActivity activity) {
        return activity.detailsContainer;
    }

    public static OfferAdapter getOfferAdapter(DepositActivity activity) {
        return activity.offerAdapter;
    }

    /**
     * Stores the offer and returns the same object.
     */
    public static Wager setSelectedOffer(DepositActivity activity, Wager wager) {
        activity.selectedOffer = wager;
        return wager;
    }

    public static String errorMessageOf(DepositActivity activity, int code) {
        return errorMessageForCode(code);
    }

    public static Button getSubmitButton(DepositActivity activity) {
        return activity.submitButton;
    }

    public static View getPaymentSelectView(DepositActivity activity) {
        return activity.paymentSelectView;
    }

    public static boolean hasStoredPaymentInfoOf(DepositActivity activity) {
        return activity.hasStoredPaymentInfo;
    }

    public static boolean hasNewPaymentInfo(DepositActivity activity) {
        return activity.newPaymentInfoEntered;
    }

    /**
     * The PIN screen answers under request 1, which onActivityResult handles.
     */
    public static void launchPinRequest(DepositActivity activity) {
        Intent intent = new Intent(activity, CashPinActivity.class);
        intent.putExtra("action", "requirePin");
        activity.startActivityForResult(intent, 1);
    }

    public static void parseOffers(List<Wager> list, JSONArray array) {
        // Clearing first keeps repeated loads from duplicating offers; a null array leaves the
        // list empty, and entries that getJSONObjectAt gives as null are skipped.
        list.clear();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject offerJSON = Analytics.getJSONObjectAt(array, i);
                if (offerJSON != null) {
                    list.add(new Wager(offerJSON));
                }
            }
        }
    }

    public static void fillPayPalDetails(DepositActivity activity, PaymentConfig config) {
        activity.paymentDetails.userId = activity.getCurrentUser().userId;
        activity.paymentDetails.environment = config.serverInfo;
        activity.paymentDetails.appId = config.appId;
        String gameId = activity.getResourceResolver().getConfig().getGameId();
        // The custom id joins the game id and the user id with a comma, for example game "g1" and
        // user 42 give "g1,42".
        activity.paymentDetails.customId = gameId + "," + activity.getCurrentUser().userId;
        activity.paymentDetails.recipient = config.recipient;
        activity.paymentDetails.merchantName = config.merchant;
        activity.paymentDetails.ipnUrl = config.ipnUrl;
        activity.paymentDetails.shippingEnabled = false;
    }

    public static void applyStoredPaymentInfo(DepositActivity activity, SavedCardInfo info) {
        // After this method both flags are always true, submit is enabled, the masked card
        // replaces the chooser, and the event params record a stored card.
        if (! activity.hasStoredPaymentInfo) {
            activity.useStoredPaymentInfo = true;
        }
        activity.useStoredPaymentInfo = true;
        activity.hasStoredPaymentInfo = true;
        activity.resetSubmitState();
        activity.showCardLast4(info.cardLast4);
        activity.eventParams.put("Has Stored Payment Info", Boolean.toString(true));
    }

    public static void startDeviceCollector(final DepositActivity activity) {
        DeviceCollector collector = new DeviceCollector(activity);
        collector.setMerchantId(activity.merchantId);
        collector.setCollectorUrl(activity.collectorUrl);
        // onDeviceCollected runs on success and on IllegalStateException errors; other errors are
        // ignored, and neither path touches the deposit flow.
        collector.setStatusListener(new DeviceCollector.StatusListener() {
            @Override
            public void onCollectorSuccess() {
                onDeviceCollected(activity);
            }

            @Override
            public void onCollectorStart() {

            }

            @Override
            public void onCollectorError(DeviceCollector.ErrorCode code, Exception error) {
                if (error instanceof IllegalStateException) {
                    onDeviceCollected(activity);
                    return;
                }
            }
        });
        collector.collect(activity.sessionId);
        // The session id goes into requestParams whatever the collection result is, so later
        // deposits send it.
        activity.requestParams.params.put("sessionId", activity.sessionId);
    }
}
