/*
 * Runs a multi-screen PIN dialog: it checks the user's four-digit PIN, asks whether to set one,
 * sets it, and offers a settings area to choose which actions need the PIN, change it, or remove
 * it. A stack of PinStep values records the screens visited. pushStep, replaceStep and popStep
 * change that stack and hand its top to showStep, which inflates that screen's layout, binds its
 * views into shared fields and wires its listeners. Text watchers compare typed input with the
 * current user's pin once four characters are entered. Setting and removing go through taskManager
 * requests whose callbacks save the returned user, update the in-memory pin, show a toast and then
 * pop a step or finish.
 */
package com.lanravo.android.client.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.lanravo.NetworkTasks;
import com.lanravo.AlphaAnimator;
import com.lanravo.ListenableItem;
import com.lanravo.ServerResponse;
import com.lanravo.LanravoPreferences;
import com.lanravo.LanravoUser;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.json.JSONObject;

public class CashPinActivity extends LanravoBaseActivity {

    /**
     * Request code for the LoginDialogActivity launched from the remove screen; onActivityResult
     * acts only when both this code and RESULT_OK come back.
     */
    private static final int LOGIN_DIALOG_REQUEST_CODE = 703;
    /**
     * Intent extra key read in onCreate2. The four values below map onto the first four PinStep
     * values as the starting screen.
     */
    public static final String PIN_ACTION = "action";
    public static final String PIN_ACTION_REQUIRE = "requirePin";
    public static final String PIN_ACTION_SETUP = "setPin";
    public static final String PIN_ACTION_SETUP_Q = "setPinQ";
    public static final String PIN_ACTION_SETTINGS = "pinSettings";
    /**
     * Screens in the order visited, with the shown screen on top. Back handling pops it, so a size
     * above one means there is a previous screen to return to.
     */
    private Stack<PinStep> stepStack = new Stack<>();

    /**
     * One value per screen layout. REQUIRE_PIN, SET_PIN, SET_PIN_Q and PIN_SETTINGS can be
     * starting screens; the PIN_SETTINGS_* sub-screens are reached only by pushing from
     * PIN_SETTINGS.
     */
    public enum PinStep {
        REQUIRE_PIN,
        SET_PIN,
        SET_PIN_Q,
        PIN_SETTINGS,
        PIN_SETTINGS_CONFIG,
        PIN_SETTINGS_UPDATE,
        PIN_SETTINGS_REMOVE
    }

    /**
     * pinField holds a different EditText per screen: lanravoPin on the require and config
     * screens, lanravoOldPin on the update screen. Like the other view fields, it is rebound by
     * each showStep, so it refers to the current screen only after the binding switch runs.
     */
    private EditText pinField;
    private EditText newPinField;

    private Button cancelButton;
    private Button actionButton;

    /**
     * Set when four typed characters fail to match. The next edit turns the text back to black
     * before checking again.
     */
    private boolean pinWrong = false;

    private RadioButton configRadio;
    private RadioButton updateRadio;
    private RadioButton removeRadio;

    private View configLabel;
    private View updateLabel;
    private View removeLabel;

    // config
    private CheckBox cashTournamentBox;
    private CheckBox playAgainBox;
    private CheckBox storedDepositBox;
    private CheckBox withdrawBox;

    // config labels
    private View cashTournamentLabel;
    private View playAgainLabel;
    private View storedDepositLabel;
    private View withdrawLabel;

    // pin containers
    private View pinContainer;
    private View newPinContainer;

    // config container
    private View configContainer;

    /**
     * Stays false until the first showStep finishes its setup. That first screen appears without a
     * fade-out, and PIN_SETTINGS uses this flag to tell startup apart from later navigation.
     */
    private boolean setupDone = false;
    /**
     * True means the next showStep must fade the window out first. The fade-out's end clears it,
     * so the repeated call builds the screen, fades back in and sets it true again.
     */
    private boolean animationPending = true;

    /**
     * Records the last field given the keyboard, so hideFocusedSoftInput can dismiss the keyboard
     * without knowing which screen is shown.
     */
    private EditText focusedField = null;

    /* ************************************************************** */
    /* *************************** LAYOUT *************************** */
    /* ************************************************************** */

    private void showSoftInput(EditText field) {
        field.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is explicitly hidden, which is why every
        // exit path calls hideSoftInput or hideFocusedSoftInput.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        focusedField = field;
    }

    private void hideSoftInput(EditText field) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hiding works through the field's window token, so any field on the current window will
        // do.
        imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
    }

    private void hideFocusedSoftInput() {
        if (focusedField != null) {
            hideSoftInput(focusedField);
        }
    }

    /**
     * Watches the REQUIRE_PIN field. A matching PIN closes the activity with RESULT_FIRST_USER,
     * and a wrong one leaves the prompt open with red text.
     */
    private TextWatcher requirePinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit after a wrong attempt, even deleting one digit, clears the red state before
            // the length check.
            if (pinWrong) {
                pinField.setTextColor(Color.BLACK);
                pinWrong = false;
            }
            // Only exactly four characters triggers the comparison. Example: with pin "1234",
            // typing "1234" finishes with RESULT_FIRST_USER, while "1235" turns the text red and
            // keeps the prompt open.
            if (pinField.getText().length() == 4) {
                if (getCurrentUser().pin.equals(pinField.getText().toString())) {
                    trackEvent("PIN Required: Correct PIN Entered");
                    hideSoftInput(pinField);
                    // RESULT_FIRST_USER is this screen's success code. It differs from RESULT_OK,
                    // used after removal, and from 2, returned when the user has no PIN at all.
                    setResult(RESULT_FIRST_USER);
                    finish();
                } else {
                    trackEvent("PIN Required: Incorrect PIN Entered");
                    pinWrong = true;
                    pinField.setTextColor(Color.RED);
                }
            }
        }
    };

    /**
     * First stage of the update screen: once the old PIN matches, the old-PIN container is swapped
     * for the new-PIN one and the keyboard moves to the new field.
     */
    private TextWatcher updatePinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (pinWrong) {
                pinField.setTextColor(Color.BLACK);
                pinWrong = false;
            }
            if (pinField.getText().length() == 4) {
                if (getCurrentUser().pin.equals(pinField.getText().toString())) {
                    // show new pin
                    pinContainer.setVisibility(View.INVISIBLE);
                    newPinContainer.setVisibility(View.VISIBLE);
                    newPinField.setEnabled(true);
                    newPinField.requestFocus();
                    showSoftInput(newPinField);
                } else {
                    pinWrong = true;
                    pinField.setTextColor(Color.RED);
                }
            }
        }
    };

    /**
     * Shared by SET_PIN and PIN_SETTINGS_UPDATE. The action button is enabled only while the new
     * PIN is exactly four characters, and the keyboard is hidden once the fourth is typed.
     */
    private TextWatcher newPinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (newPinField.getText().length() == 4) {
                actionButton.setEnabled(true);
                hideSoftInput(newPinField);
            } else {
                actionButton.setEnabled(false);
            }
        }
    };

    /**
     * Config screen gate: a matching PIN hides the PIN container and shows the permission
     * checkboxes, enabling each one.
     */
    private TextWatcher configPinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (pinWrong) {
                pinField.setTextColor(Color.BLACK);
                pinWrong = false;
            }
            if (pinField.getText().length() == 4) {
                if (getCurrentUser().pin.equals(pinField.getText().toString())) {
                    // enable checkboxes
                    hideSoftInput(pinField);
                    // The field keeps its matched text while disabled, and each checkbox listener
                    // compares that text with the pin again before saving.
                    pinField.setEnabled(false);
                    pinContainer.setVisibility(View.INVISIBLE);
                    configContainer.setVisibility(View.VISIBLE);
                    cashTournamentBox.setEnabled(true);
                    playAgainBox.setEnabled(true);
                    storedDepositBox.setEnabled(true);
                    withdrawBox.setEnabled(true);
                } else {
                    pinWrong = true;
                    pinField.setTextColor(Color.RED);
                }
            }
        }
    };

    /**
     * Back action for the settings screens. With more than one step it returns to the previous
     * screen; on the last screen it cancels the activity with RESULT_CANCELED, which popStep alone
     * does not set.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (stepStack.size() > 1) {
                popStep();
            } else {
                setResult(RESULT_CANCELED);
                hideFocusedSoftInput();
                finish();
            }
        }
    };

    /**
     * Sends a named analytics event with no extra properties.
     */
    private void trackEvent(String name) {
        Analytics.trackEvent(getResourceResolver(), this, name, null);
    }




    /**
     * Builds and shows one screen. When a screen is already up, the call runs in two passes.
     * Example: pushing PIN_SETTINGS_CONFIG from PIN_SETTINGS finds setupDone and animationPending
     * both true, so it fades the window from 1 to 0 over 200 ms. When that ends, animationPending
     * becomes false and the repeated call skips this block, builds the screen, fades from 0 to 1
     * and re-arms animationPending.
     */
    private void showStep(final PinStep step) {
        if (setupDone && animationPending) {
            ViewGroup mainView = (ViewGroup) (this).getWindow().getDecorView();
            AlphaAnimator decorFadeOut = AlphaAnimator.ofFloat(mainView, "alpha", 1f, 0f);
            decorFadeOut.setDuration(200);
            decorFadeOut.addListener(new ListenableItem.ChangeListener() {
                @Override
                public void onAnimationEnd(ListenableItem item) {
                    animationPending = false;
                    // Repeats with the same step. animationPending is now false, so this pass goes
                    // straight to building the screen.
                    showStep(step);
                }

                @Override
                public void onAnimationStart(ListenableItem item) {
                }

                @Override
                public void onAnimationRepeat() {
                }
            });
            decorFadeOut.onStart();
            return;
        }
        // The first switch picks the layout name, or leaves the activity when the step cannot be
        // shown.
        String layoutName = null;
        switch (step) {
            case REQUIRE_PIN:
                // With no PIN there is nothing to check, so the caller gets result code 2 instead
                // of a prompt.
                if (getCurrentUser().pin == null) {
                    setResult(2);
                    finish();
                    return;
                }
                trackEvent("PIN Required: Prompt");
                layoutName = "lanravo_i4_dialog_pin_require";
                break;
            case SET_PIN:
                layoutName = "lanravo_i4_dialog_pin_set";
                break;
            case SET_PIN_Q:
                // The set-PIN question only applies to a user without a PIN; a user who has one
                // leaves without a result set here.
                if (getCurrentUser().pin != null) {
                    finish();
                    return;
                }
                trackEvent("PIN Set?: Prompt");
                layoutName = "lanravo_i4_dialog_pin_set_q";
                break;
            case PIN_SETTINGS:
                // Settings with no PIN: as the starting screen it pushes SET_PIN_Q on top of
                // PIN_SETTINGS; later navigation closes the activity instead. After "Yes" swaps
                // the question for SET_PIN and the PIN is saved, popStep reveals PIN_SETTINGS,
                // which now passes this check.
                if (getCurrentUser().pin == null) {
                    if (!setupDone) {
                        pushStep(PinStep.SET_PIN_Q);
                    } else {
                        finish();
                    }
                    return;
                }
                trackEvent("PIN Settings");
                layoutName = "lanravo_i4_dialog_pin_settings";
                break;
            case PIN_SETTINGS_CONFIG:
                trackEvent("PIN Settings: Config Permissions Page");
                layoutName = "lanravo_i4_dialog_pin_settings_config";
                break;
            case PIN_SETTINGS_UPDATE:
                trackEvent("PIN Settings: Update PIN Page");
                layoutName = "lanravo_i4_dialog_pin_settings_update";
                break;
            case PIN_SETTINGS_REMOVE:
                trackEvent("PIN Settings: Remove PIN Page");
                layoutName = "lanravo_i4_dialog_pin_settings_remove";
                break;
            default:
                // Result code 4 is also what onCreate2 returns for a missing or unknown action.
                setResult(4);
                finish();
                return;
        }

        // The layout is found by name through the resource resolver, so each name above must exist
        // as a layout resource.
        setContentView(getResourceResolver().getLayoutId(layoutName));

        // map layout Views for this screen
        switch (step) {
            case REQUIRE_PIN:
                pinField = (EditText) findViewByName("lanravoPin");
                cancelButton = (Button) findViewByName("lanravoDialogCancelButton");
                actionButton = (Button) findViewByName("lanravoDialogActionButton");
                break;
            case SET_PIN:
                newPinField = (EditText) findViewByName("lanravoNewPin");
                cancelButton = (Button) findViewByName("lanravoDialogCancelButton");
                actionButton = (Button) findViewByName("lanravoDialogActionButton");
                break;
            case SET_PIN_Q:
                cancelButton = (Button) findViewByName("lanravoDialogCancelButton");
                actionButton = (Button) findViewByName("lanravoDialogActionButton");
                break;
            case PIN_SETTINGS:
                configRadio = (RadioButton) findViewByName("lanravoPinConfig");
                updateRadio = (RadioButton) findViewByName("lanravoPinUpdate");
                removeRadio = (RadioButton) findViewByName("lanravoPinRemove");

                configLabel = findViewByName("lanravoPinConfigLabel");
                updateLabel = findViewByName("lanravoPinUpdateLabel");
                removeLabel = findViewByName("lanravoPinRemoveLabel");

                cancelButton = (Button) findViewByName("lanravoDialogCancelButton");
                break;
            case PIN_SETTINGS_CONFIG:
                configContainer = findViewByName("lanravoConfigParamContainer");

                pinField = (EditText) findViewByName("lanravoPin");
                pinContainer = findViewByName("lanravoConfigPinContainer");

                //config
                cashTournamentBox = (CheckBox) findViewByName("lanravoPinRequireCashTournament");
                playAgainBox = (CheckBox) findViewByName("lanravoPinRequirePlayAgain");
                storedDepositBox = (CheckBox) findViewByName("lanravoPinRequireStoredDeposit");
                withdrawBox = (CheckBox) findViewByName("lanravoPinRequireWithdraw");
                //config labels;
                cashTournamentLabel = findViewByName("lanravoPinRequireCashTournamentLabel");
                playAgainLabel = findViewByName("lanravoPinRequirePlayAgainLabel");
                storedDepositLabel = findViewByName("lanravoPinRequireStoredDepositLabel");
                withdrawLabel = findViewByName("lanravoPinRequireWithdrawLabel");

                cancelButton = (Button) findViewByName("lanravoDialogCancelButton");
                break;
            case PIN_SETTINGS_UPDATE:
                pinField = (EditText) findViewByName("lanravoOldPin");
                newPinField = (EditText) findViewByName("lanravoNewPin");
                pinContainer = findViewByName("lanravoOldPinContainer");
                newPinContainer = findViewByName("lanravoNewPinContainer");

                cancelButton = (Button) findViewByName("lanravoDialogCancelButton");
                actionButton = (Button) findViewByName("lanravoDialogActionButton");
                break;
            case PIN_SETTINGS_REMOVE:
                cancelButton = (Button) findViewByName("lanravoDialogCancelButton");
                actionButton = (Button) findViewByName("lanravoDialogActionButton");
                break;
        }

        // Wires listeners for the freshly bound views. Watchers are added to newly inflated
        // fields, so each one is attached once per screen build.
        switch (step) {
            case REQUIRE_PIN:

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackEvent("PIN Required: Cancel Button");
                        hideFocusedSoftInput();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });

                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pushing PIN_SETTINGS above REQUIRE_PIN means backing out of settings
                        // returns to the PIN prompt rather than closing.
                        trackEvent("PIN Required: Settings Button");
                        hideFocusedSoftInput();
                        // Disabling stops a second tap from pushing PIN_SETTINGS twice while the
                        // fade-out runs.
                        actionButton.setEnabled(false);
                        pushStep(PinStep.PIN_SETTINGS);
                    }
                });

                pinField.addTextChangedListener(requirePinWatcher);

                showSoftInput(pinField);
                break;

            case SET_PIN:

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackEvent("PIN Set: Cancel Button");
                        hideFocusedSoftInput();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });

                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackEvent("PIN Set: Set Button");

                        actionButton.setEnabled(false);
                        // false means only newPin is sent, with no oldPin.
                        setPin(false);
                    }
                });

                newPinField.addTextChangedListener(newPinWatcher);

                newPinField.requestFocus();
                showSoftInput(newPinField);

                break;

            case SET_PIN_Q:

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackEvent("PIN Set?: No Thanks");
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });

                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackEvent("PIN Set?: Yes, Set PIN");
                        actionButton.setEnabled(false);
                        // replaceStep swaps SET_PIN_Q for SET_PIN at the same depth, so the
                        // question screen does not stay on the stack beneath the set screen.
                        replaceStep(PinStep.SET_PIN);
                    }
                });

                break;

            case PIN_SETTINGS:

                // Each radio pushes its sub-screen when its checked state changes.
                configRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        pushStep(PinStep.PIN_SETTINGS_CONFIG);
                    }
                });

                updateRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        pushStep(PinStep.PIN_SETTINGS_UPDATE);
                    }
                });

                removeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        pushStep(PinStep.PIN_SETTINGS_REMOVE);
                    }
                });

                // Tapping a label toggles its radio, which reaches the listener above and pushes
                // the matching screen.
                configLabel.setOnClickListener(toggleOnClick(configRadio));
                updateLabel.setOnClickListener(toggleOnClick(updateRadio));
                removeLabel.setOnClickListener(toggleOnClick(removeRadio));

                updateRadio = (RadioButton) findViewByName("lanravoPinUpdate");
                removeRadio = (RadioButton) findViewByName("lanravoPinRemove");

                // "Back" when settings was reached from another screen, such as the PIN prompt
                // beneath it; "Close" when settings is the starting screen.
                if (stepStack.size() > 1) {
                    cancelButton.setText("Back");
                } else {
                    cancelButton.setText("Close");
                }

                cancelButton.setOnClickListener(backListener);

                break;

            case PIN_SETTINGS_CONFIG:

                // The stored values are loaded into the boxes before their listeners are attached,
                // so these setChecked calls do not write back to preferences.
                pinField.addTextChangedListener(configPinWatcher);
                showSoftInput(pinField);
                // Each option reads as required (true) for a user with no saved value.
                cashTournamentBox.setChecked(getPrefBoolean("PIN_REQ_CASH_TOURNAMENTS", true));
                playAgainBox.setChecked(getPrefBoolean("PIN_REQ_PLAY_AGAIN", true));
                storedDepositBox.setChecked(getPrefBoolean("PIN_REQ_STORED_DEPOSIT", true));
                withdrawBox.setChecked(getPrefBoolean("PIN_REQ_WITHDRAW", true));

                cashTournamentBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Saves only while the entered text still matches the pin; the config
                        // watcher leaves the matched text in the disabled field.
                        if (getCurrentUser().pin.equals(pinField.getText().toString())) {
                            setPref("PIN_REQ_CASH_TOURNAMENTS", isChecked);
                        }
                    }
                });

                playAgainBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (getCurrentUser().pin.equals(pinField.getText().toString())) {
                            setPref("PIN_REQ_PLAY_AGAIN", isChecked);
                        }
                    }
                });

                storedDepositBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (getCurrentUser().pin.equals(pinField.getText().toString())) {
                            setPref("PIN_REQ_STORED_DEPOSIT", isChecked);
                        }
                    }
                });

                withdrawBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (getCurrentUser().pin.equals(pinField.getText().toString())) {
                            setPref("PIN_REQ_WITHDRAW", isChecked);
                        }
                    }
                });

                // Label taps toggle the boxes and go through the same PIN-guarded listeners.
                cashTournamentLabel.setOnClickListener(toggleOnClick(cashTournamentBox));
                playAgainLabel.setOnClickListener(toggleOnClick(playAgainBox));
                storedDepositLabel.setOnClickListener(toggleOnClick(storedDepositBox));
                withdrawLabel.setOnClickListener(toggleOnClick(withdrawBox));

                cancelButton.setOnClickListener(backListener);

                break;

            case PIN_SETTINGS_UPDATE:

                cancelButton.setOnClickListener(backListener);

                // The old-PIN watcher reveals the new-PIN field, and the new-PIN watcher then
                // gates the action button on four digits.
                pinField.addTextChangedListener(updatePinWatcher);
                newPinField.addTextChangedListener(newPinWatcher);


                pinField.requestFocus();
                showSoftInput(pinField);

                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // true adds the old PIN typed in the first stage as oldPin alongside
                        // newPin.
                        setPin(true);
                    }
                });

                break;

            case PIN_SETTINGS_REMOVE:

                cancelButton.setOnClickListener(backListener);

                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actionButton.setEnabled(false);
                        // Removal first asks LoginDialogActivity to confirm the login; the
                        // username and password it returns are sent in onActivityResult.
                        Intent dialog = new Intent(CashPinActivity.this, LoginDialogActivity.class);
                        dialog.putExtra("loginDialogType", LoginDialogActivity.LoginDialogType.CONFIRM_LOGIN.name());
                        startActivityForResult(dialog, LOGIN_DIALOG_REQUEST_CODE);
                    }
                });

                break;
        }

        // From now on every step change goes through the fade-out pass at the top of this method.
        setupDone = true;
        // Fades in only after the fade-out pass left the window transparent; the starting screen
        // skips both fades.
        if (!animationPending) {
            ViewGroup mainView = (ViewGroup) (this).getWindow().getDecorView();
            AlphaAnimator decorFadeOut = AlphaAnimator.ofFloat(mainView, "alpha", 0f, 1f);
            decorFadeOut.setDuration(200);
            decorFadeOut.onStart();
            animationPending = true;
        }

    }

    /**
     * Accepts any Checkable, so the same helper serves both the radios and the checkboxes.
     */
    private View.OnClickListener toggleOnClick(final Checkable checkable) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkable.toggle();
            }
        };
    }

    /**
     * Pushes then shows the new top, which is the step just pushed.
     */
    private void pushStep(final PinStep step) {
        stepStack.push(step);
        showStep(stepStack.peek());
    }

    /**
     * Needs a non-empty stack. The pop and push keep the depth the same, and Stack.push returns
     * its argument, so showStep gets the new step.
     */
    private void replaceStep(final PinStep step) {
        stepStack.pop();
        showStep(stepStack.push(step));
    }

    /**
     * Hides the keyboard before the current screen is replaced. An emptied stack finishes without
     * setting a result.
     */
    private void popStep() {
        hideFocusedSoftInput();
        stepStack.pop();

        if (stepStack.size() > 0) {
            showStep(stepStack.peek());
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key walks the same stack. On the last screen it finishes without the
        // explicit RESULT_CANCELED that backListener sets.
        popStep();
    }

    /* ************************************************************** */
    /* *********************** LIFE CYCLE *************************** */
    /* ************************************************************** */

    @Override
    public final void onCreate2(Bundle saved) {
        Intent intent = getIntent();
        String action = intent.getStringExtra(PIN_ACTION);
        // Maps the action extra to a starting step. Example: "setPinQ" gives SET_PIN_Q, while a
        // missing extra or any other string gives null.
        PinStep initialStep = action == null ? null :
                (  PIN_ACTION_REQUIRE.equals(action) ? PinStep.REQUIRE_PIN :
                   PIN_ACTION_SETUP.equals(action) ? PinStep.SET_PIN :
                   PIN_ACTION_SETUP_Q.equals(action) ? PinStep.SET_PIN_Q :
                   PIN_ACTION_SETTINGS.equals(action) ? PinStep.PIN_SETTINGS : null);

        if (initialStep == null) {
            setResult(4);
            finish();
            return;
        }

        pushStep(initialStep);
    }

    /* ************************************************************** */
    /* *********************** AUTHENTICATION ********************** */
    /* ************************************************************** */

    private void setPin(final boolean update) {
        // Builds request fields: oldPin only when updating, plus newPin and format=json.
        Map<String, String> params = new HashMap<String, String>();
        if (update) {
            params.put("oldPin", pinField.getText().toString());
        }
        params.put("newPin", newPinField.getText().toString());
        params.put("format", "json");
        taskManager.sendRequest(NetworkTaskManager.RequestType.USER_SET_PIN,
                new NetworkTasks.NetworkCallback() {
                    @Override
                    public void onResponse(final int statusCode, ServerResponse result) {
                        // On success the returned user is saved, and the in-memory pin comes from
                        // the response rather than from the typed value.
                        if (result.success) {

                            JSONObject resultJSON = (JSONObject) result.result;
                            JSONObject userJSON = Analytics.getJSONObject(resultJSON, "user");
                            LanravoUser responseUser = new LanravoUser(userJSON);
                            responseUser.save(getApplicationContext());

                            // A response without "pin" gives null here, which then clears the
                            // in-memory pin.
                            String pin = Analytics.getString(userJSON, "pin", null);
                            getCurrentUser().pin = pin;

                            if (update) {
                                trackEvent("PIN Update: Success");
                            } else {
                                trackEvent("PIN Set: Success");
                            }


                            String key = update ? "lanravo_i4_pin_update_success_msg" : "lanravo_i4_pin_set_success_msg";
                            String msg = getString(getResourceResolver().getStringId(key));

                            Toast toast = Toast.makeText(CashPinActivity.this, msg, Toast.LENGTH_SHORT);
                            toast.show();

                            // Leaves the set or update screen. When SET_PIN was the starting
                            // screen the stack empties and the activity finishes; when reached
                            // from PIN_SETTINGS it returns there.
                            popStep();

                        } else {
                            // Re-enables the button so the user can retry after a server-side
                            // error.
                            actionButton.setEnabled(true);
                            showErrorDialog(result.status, result.message);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String msg) {
                        actionButton.setEnabled(true);
                        // Network failure also re-enables the button and shows the status code and
                        // message.
                        LanravoDialogActivity.showErrorDialog(CashPinActivity.this, statusCode, msg);
                    }

                    @Override
                    public void onResult(ServerResponse result) {
                    }
                },
                params);
    }

    /**
     * Reads a boolean scoped to the current user; a missing key reads as true.
     */
    private boolean getPrefBoolean(String key, boolean defValue) {
        LanravoPreferences prefs = LanravoPreferences.getInstance(this);
        return prefs.getScopedBoolean(getCurrentUser(), key, true);
    }

    /**
     * Writes a boolean scoped to the current user; only the config checkbox listeners call it.
     */
    private void setPref(String key, boolean value) {
        LanravoPreferences prefs = LanravoPreferences.getInstance(this);
        prefs.putScopedBoolean(getCurrentUser(), key, value);
    }

    /* ************************************************************** */
    /* *************************** CONTROL ************************** */
    /* ************************************************************** */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Dispatches on the shown screen; only the removal screen waits for an activity result.
        switch (stepStack.peek()) {
            case PIN_SETTINGS_REMOVE:
                // RESULT_OK from the login dialog carries the confirmed username and password in
                // its intent extras.
                if (requestCode == LOGIN_DIALOG_REQUEST_CODE && resultCode == RESULT_OK) {
                    String username = intent.getStringExtra("username");
                    String password = intent.getStringExtra("password");
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("username", username);
                    params.put("password", password);
                    params.put("format", "json");

                    taskManager.sendRequest(NetworkTaskManager.RequestType.USER_REMOVE_PIN,
                            new NetworkTasks.NetworkCallback() {
                                @Override
                                public void onResponse(int statusCode, ServerResponse result) {
                                    if (result.success) {
                                        JSONObject resultJSON = (JSONObject) result.result;
                                        JSONObject userJSON = Analytics.getJSONObject(resultJSON, "user");
                                        LanravoUser responseUser = new LanravoUser(userJSON);
                                        responseUser.save(getApplicationContext());

                                        // Cleared locally rather than read from the response,
                                        // since the PIN is now gone.
                                        getCurrentUser().pin = null;

                                        trackEvent("PIN Remove: Success");

                                        String key = "lanravo_i4_pin_remove_success_msg";
                                        String msg = getString(getResourceResolver().getStringId(key));


                                        Toast toast = Toast.makeText(CashPinActivity.this, msg, Toast.LENGTH_SHORT);
                                        toast.show();

                                        // RESULT_OK reports the removal, and finish closes the
                                        // whole activity whatever the stack depth.
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        actionButton.setEnabled(true);
                                        showErrorDialog(result.status, result.message);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String msg) {
                                    // A failed removal request re-enables the remove button so it
                                    // can be tried again.
                                    actionButton.setEnabled(true);
                                    LanravoDialogActivity.showErrorDialog(CashPinActivity.this, statusCode, msg);
                                }

                                @Override
                                public void onResult(ServerResponse result) {
                                }
                            },
                            params);
                }
                break;

        }
    }

}
