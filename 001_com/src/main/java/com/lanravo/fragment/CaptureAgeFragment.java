/*
 * Full-screen dialog that collects the user's birth date and agreement to the terms, then saves
 * the date to the server. Submit is enabled only once a date has been picked and the checkbox is
 * ticked; mCalendar being non-null is what marks a picked date. Submit first fetches the user's
 * personal info, sets the birth date on it, and sends it back in an update. A successful update
 * stores the date in preferences, closes the dialog and tells the target fragment's AgeListener.
 * The picked date survives recreation through the saved-state bundle.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.fragment.dialog.AgeErrorDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.fragment.dialog.TermsOfServiceDialog;
import com.lanravo.model.User;
import com.lanravo.model.UserPersonalInfo;
import com.lanravo.util.DateUtils;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.widget.FontButton;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

public class CaptureAgeFragment extends OverlayDialogFragment {

    /**
     * Bundle key for the picked date, stored as an int array in month, day, year order, the same
     * order displayBirthDate takes.
     */
    private static final String BIRTH_DATE = "birth_date";

    private CheckBox mAgreeToTermsCheckbox;

    private TextView mBirthDate;

    private FontButton mSubmitButton;

    /**
     * Stays null until a date is picked or restored; submit checks read it as the "date chosen"
     * flag.
     */
    private Calendar mCalendar;

    private UserApi mUserApi;

    private User mUser;

    private LanravoUserPreferences mPrefs;

    private AgeListener mListener;

    /**
     * Used only to set the picker's starting year this many years before the current date.
     */
    private int MINIMAL_AGE = 18;

    private View mRootView;


    /**
     * @return - Instance of this fragment
     */
    public static CaptureAgeFragment newInstance() {
        return new CaptureAgeFragment();
    }

    /**
     * Reads the API, preferences and stored user once per attach. The listener comes only from a
     * target fragment that implements AgeListener; otherwise a successful save notifies no one.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mUserApi = ApiClient.getInstance(activity).user();
        mPrefs = LanravoUserPreferences.instance(activity);
        mUser = mPrefs.getUser();

        if (getTargetFragment() instanceof AgeListener) {
            mListener = (AgeListener)getTargetFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setFullscreen(true);
        mRootView = inflater.inflate(R.layout.fragment_capture_age, container, false);

        ImageView bg = byId(mRootView, R.id.skz_capture_age_bg);
        Picasso.with(getActivity()).load(R.drawable.bg_unlocked).fit().into(bg);

        mAgreeToTermsCheckbox = byId(mRootView, R.id.capture_age_checkBox);

        mBirthDate = byIdWithClick(mRootView, R.id.select_birth_date, mDatePickerListener);

        mSubmitButton = byId(mRootView, R.id.capture_age_submit);
        setSubmitButtonEnableState(false);

        byIdWithClick(mRootView, R.id.capture_age_terms, mTermsOfServiceListener);
        byIdWithClick(mRootView, R.id.capture_age_sign_in, mSignInListener);

        mAgreeToTermsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkSubmitButtonState();
            }
        });

        // mCalendar must exist before displayBirthDate, which writes the date into it and then
        // re-runs the submit check.
        if (savedInstanceState != null) {
            int[] birthDate = savedInstanceState.getIntArray(BIRTH_DATE);
            if (birthDate != null) {
                mCalendar = Calendar.getInstance();
                displayBirthDate(birthDate[0], birthDate[1], birthDate[2]);
            }
        }
        // The placeholder shows today's date while mCalendar stays null, so submit stays disabled
        // until a real pick.
        if (mCalendar == null) {
            // Setting Today's date as the initial dob
            mBirthDate.setText(DateFormat.getDateFormat(getActivity()).format(Calendar.getInstance().getTime()));
        }
        return mRootView;
    }

    /**
     * Sets the `Submit` button enable state based on user interaction
     *
     * @param isEnabled - Button enabled state
     */
    private void setSubmitButtonEnableState(boolean isEnabled) {
        if (!isEnabled) {
            mSubmitButton.setBackgroundResource(R.drawable.btn_bg_orange_med);
            mSubmitButton.setEnabled(false);
            mSubmitButton.setAlpha(.5f);
        } else {
            mSubmitButton.setBackgroundResource(R.drawable.primary_button);
            mSubmitButton.setEnabled(true);
            mSubmitButton.setAlpha(1f);
        }
    }

    /**
     * Check if `Submit` button should be enabled base on user interaction
     */
    private void checkSubmitButtonState() {
        // The click listener is attached only here, so submit does nothing before its first
        // enable. After that, setEnabled(false) is what blocks clicks.
        if ((mAgreeToTermsCheckbox.isChecked() && mCalendar != null)) {
            setSubmitButtonEnableState(true);
            byIdWithClick(mRootView, R.id.capture_age_submit, mSubmitBirthDateListener);
        } else {
            setSubmitButtonEnableState(false);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCalendar != null) {
            int[] birthDate = new int[] { mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE),
                    mCalendar.get(Calendar.YEAR) };
            outState.putIntArray(BIRTH_DATE, birthDate);
        }
    }

    private View.OnClickListener mDatePickerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On the first open the offset is MINIMAL_AGE. For a current year Y, the picker starts
            // at year Y-18 with today's month and day. Later opens start at the date already
            // picked.
            int startYearOffset = mCalendar == null ? MINIMAL_AGE : 0;
            if (mCalendar == null) {
                // Creating the calendar here makes it non-null even if the picker is then closed
                // without choosing.
                mCalendar = Calendar.getInstance();
            }

            DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    displayBirthDate(monthOfYear, dayOfMonth, year);
                }
            };
            // Later opens start at the date already picked.
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                    16973936, dateSetListener, mCalendar.get(Calendar.YEAR)
                    - startYearOffset, mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));

            Window window = datePickerDialog.getWindow();
            window.setBackgroundDrawableResource(R.drawable.bg_date_picker);
            datePickerDialog.getDatePicker().setCalendarViewShown(false);
            datePickerDialog.getDatePicker().setSpinnersShown(true);
            // The dialog is its own click listener, so this positive button passes the spinner's
            // date on to dateSetListener.
            datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.skz_ok), datePickerDialog);
            datePickerDialog.show();
        }
    };

    /**
     * The month is zero-based, as DatePicker and Calendar supply it, and the date is shown in the
     * system's date format.
     */
    private void displayBirthDate(int month, int day, int year) {
        mCalendar.set(year, month, day);
        mBirthDate.setText(String.format(mBirthDate.getContext().getString(R.string.skz_stream_expanded_space),
                DateUtils.toCurrentSystemDateFormat(mBirthDate.getContext(), mCalendar.getTime())));
        mBirthDate.setTextColor(getResources().getColor(R.color.input_text));
        checkSubmitButtonState();
    }

    private View.OnClickListener mSubmitBirthDateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // These checks repeat the enable conditions, so they only matter if submit is clicked
            // while a condition no longer holds.
            if (!mAgreeToTermsCheckbox.isChecked()) {
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(
                        R.string.skz_capture_age_terms_agree_error_message, false, true);
                dialog.show(getFragmentManager());
            } else if (mCalendar == null) {
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_capture_age_enter_birthday,
                        false, true);
                dialog.show(getFragmentManager());
            } else {
                ProgressModalDialog.show(getFragmentManager());
                // The current personal info is fetched first so the update can send it back with
                // only the birth date changed.
                mUserApi.getUserPersonalInfo(mUser.getId(), getRequestPersonalInfoCallback());
            }
        }
    };

    private View.OnClickListener mTermsOfServiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final TermsOfServiceDialog termsOfServiceDialog = TermsOfServiceDialog.newInstance();
            termsOfServiceDialog.show(getFragmentManager(), TermsOfServiceDialog.TERMS_OF_SERVICE_DIALOG_KEY);
        }
    };

    private View.OnClickListener mSignInListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SignInFragment.show(getFragmentManager());
        }
    };

    private Callback<UserPersonalInfo> getRequestPersonalInfoCallback() {
        // In case the dialog was dismissed while we're trying to refresh, keep reference for dismissal
        final FragmentActivity activity = getActivity();
        final FragmentManager fragmentManager = getFragmentManager();
        return new LanravoCallback<UserPersonalInfo>(activity) {
            @Override
            public void success(UserPersonalInfo userPersonalInfo) {
                // The date is formatted with UserPersonalInfo.PARSER, and the rest of the fetched
                // record is sent back as received.
                String birthDate = UserPersonalInfo.PARSER.format(mCalendar.getTime());
                userPersonalInfo.setBirthDate(birthDate);
                mUserApi.updateUserPersonalInfo(mUser.getId(), userPersonalInfo, mUpdateBirthDateCallback);
            }

            @Override
            public void failure(LanravoError error) {
                // Only the progress dialog is closed here; error display is left to
                // LanravoCallback.
                ProgressModalDialog.dismiss(fragmentManager);
            }
        };
    }

    /**
     * On success the birth date stored in preferences is the one the server returned, not the
     * local calendar. The progress dialog is then closed, this dialog dismissed and the listener
     * told.
     */
    private Callback<UserPersonalInfo> mUpdateBirthDateCallback = new Callback<UserPersonalInfo>() {
        @Override
        public void success(UserPersonalInfo userPersonalInfo, Response response) {
            mPrefs.setBirthDate(userPersonalInfo.getBirthDate());
            ProgressModalDialog.dismiss(getFragmentManager());
            dismiss();
            if (mListener != null) {
                mListener.ageIsOver18();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            ProgressModalDialog.dismiss(getFragmentManager());

            // Network errors come without a response
            int errorCode = error.getResponse() != null ? error.getResponse().getStatus() : 0;
            switch (errorCode) {
                // Status 422 shows the dedicated age error dialog; every other status shows a
                // general alert.
                case 422:
                    AgeErrorDialog.newInstance().show(getFragmentManager(), AgeErrorDialog.AGE_ERROR_DIALOG_KEY);
                    break;

                default:
            		GeneralAlertDialog.newInstance(error)
            				.show(getFragmentManager());
                    break;
            }
        }
    };

    /**
     * Implemented by the target fragment, which is told once the birth date has been saved.
     */
    public interface AgeListener {
        void ageIsOver18();
    }

}
