package com.lanravo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.User;
import com.lanravo.model.UserPersonalInfo;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import retrofit.LanravoError;

/**
 * Collects and checks the user's name, phone and shipping address before a withdrawal, offers to
 * push edits to the server, then moves on to WithdrawalCompleteFragment.
 */
public class WithdrawalPersonalInfoFragment extends BaseHomeFragment
{
    private static final String ARG_AMOUNT = ".amount";
    private static final String ARG_CODE = ".code";

    private User mUser;
    private UserPersonalInfo mUserPersonalInfo;

    private EditText mFirstName;
    private EditText mLastName;
    private EditText mPhone;
    private EditText mStreet;
    private EditText mUnitNumber;
    private EditText mCity;
    private EditText mState;
    private EditText mZipCode;

    private Spinner mCountry;
    private Button mSubmit;
    private Button mCancel;

    private String amount;
    private String code;

    private List<Country> countryList;
    private Country selCountry;

    ArrayAdapter<Country> adapter;

    /**
     * @param amount amount to withdraw
     * @return new instance of the fragment
     */
    public static WithdrawalPersonalInfoFragment newInstance(String amount)
    {
        WithdrawalPersonalInfoFragment frag = new WithdrawalPersonalInfoFragment();
        frag.setArguments(new Bundle());
        frag.getArguments().putString(ARG_AMOUNT, amount);

        return frag;
    }

    /**
     * @param amount amount to withdraw
     * @param code the withdrawal code
     * @return new instance of the fragment
     */
    public static WithdrawalPersonalInfoFragment newInstance(String amount, String code)
    {
        WithdrawalPersonalInfoFragment frag = new WithdrawalPersonalInfoFragment();
        frag.setArguments(new Bundle());
        frag.getArguments().putString(ARG_AMOUNT, amount);
        frag.getArguments().putString(ARG_CODE, code);

        return frag;
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.skz_withdrawal_funds);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mUser = LanravoUserPreferences.instance(getActivity()).getUser();
        amount = getArguments().getString(ARG_AMOUNT);

        // The code is optional; it stays null when the one-argument newInstance was used.
        if (getArguments().getString(ARG_CODE) != null)
        {
            code = getArguments().getString(ARG_CODE);
        }

        // Allow the background layout to shrink when keyboard appears to show Input Fields
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle SavedInstanceState)
    {
        View view = inflater.inflate(R.layout.skz_fragment_withdrawal_info, container, false);

        // Must be built before setSpinnerAdapter, which wraps this same list.
        countryList = getAllCountries();

        mFirstName = byId(view, R.id.first);

        mLastName = byId(view, R.id.last);

        mPhone = byId(view, R.id.phone);

        mStreet = byId(view, R.id.street);

        mUnitNumber = byId(view, R.id.apt);

        mCity = byId(view, R.id.city);

        mState = byId(view, R.id.state);

        mZipCode = byId(view, R.id.zipcode);

        mCountry = byId(view, R.id.country);
        // The listener reads countryList by position; the adapter sorts that same list in place,
        // so positions still line up.
        mCountry.setOnItemSelectedListener(mCountrySelectedListener);
        setSpinnerAdapter();

        mSubmit = byIdWithClick(view, R.id.skz_withdrawal_confirm, mSubmitListener);

        mCancel = byIdWithClick(view, R.id.skz_withdrawal_cancel, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The modal is shown here and dismissed by both callbacks of loadPersonalInfo.
        showProgressModal();
        loadPersonalInfo();
    }

    /**
     * Loads the user's personal information used for withdrawals of money into the form.
     */
    private void loadPersonalInfo()
    {
        ApiClient.getInstance(getActivity()).user().getUserPersonalInfo(mUser.getId(), new LanravoCallback<UserPersonalInfo>(getActivity())
        {
            final Activity activity = getActivity();
            final FragmentManager fragmentManager = getFragmentManager();

            @Override
            public void success(final UserPersonalInfo userPersonalInfo)
            {
                // Dismissed before the isAdded check so the modal closes even if the fragment has
                // left.
                ProgressModalDialog.dismiss(fragmentManager);
                if (activity != null && isAdded())
                {
                    mUserPersonalInfo = userPersonalInfo;
                    setFragmentValues();
                    // Run at once so that missing fields are pointed out as soon as the form
                    // loads.
                    isInfoValid(fragmentManager);
                }
            }

            @Override
            public void failure(final LanravoError error)
            {
                ProgressModalDialog.dismiss(fragmentManager);
            }
        });
    }

    private void setFragmentValues()
    {
        mFirstName.setText(mUserPersonalInfo.getFirstName());
        mLastName.setText(mUserPersonalInfo.getLastName());
        mPhone.setText(mUserPersonalInfo.getPhoneNumber());
        mStreet.setText(mUserPersonalInfo.getShippingAddress().getAddressLineOne());
        mUnitNumber.setText(mUserPersonalInfo.getShippingAddress().getAddressLineTwo());
        mCity.setText(mUserPersonalInfo.getShippingAddress().getCity());
        mState.setText(mUserPersonalInfo.getShippingAddress().getState());
        mZipCode.setText(mUserPersonalInfo.getShippingAddress().getZip());
        setSelectedCountry();
    }

    private void setSelectedCountry()
    {
        for (Country country : countryList)
        {
            // Countries are matched on ISO code; with no stored country the spinner keeps its
            // default selection.
            if (mUserPersonalInfo.getShippingAddress().getCountry() != null
                    && country.getLocale().getCountry().equals(mUserPersonalInfo.getShippingAddress().getCountry()))
            {
                mCountry.setSelection(adapter.getPosition(country));
                break;
            }
        }
    }

    /**
     * Checks the required fields in a fixed order and reports only the first empty one, focusing
     * it; the unit number and country are not checked.
     */
    private boolean isInfoValid(FragmentManager fragmentManager)
    {
        if (TextUtils.isEmpty(mFirstName.getText()))
        {
            GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_withdrawal_first_name_error, false, /*not an error*/ true);
            dialog.show(fragmentManager);

            // Open the Keyboard if input field is empty
            mFirstName.requestFocus();
            return false;
        }
        else if (TextUtils.isEmpty(mLastName.getText()))
        {
            GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_withdrawal_last_name_error, false, /*not an error*/ true);
            dialog.show(fragmentManager);

            // Open the Keyboard if input field is empty
            mLastName.requestFocus();
            return false;
        }
        else if (TextUtils.isEmpty(mStreet.getText()))
        {
            GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_withdrawal_street_address_error, false, /*not an error*/ true);
            dialog.show(fragmentManager);

            // Open the Keyboard if input field is empty
            mStreet.requestFocus();
            return false;
        }
        else if (TextUtils.isEmpty(mCity.getText()))
        {
            GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_withdrawal_city_error, false, /*not an error*/ true);
            dialog.show(fragmentManager);

            // Open the Keyboard if input field is empty
            mCity.requestFocus();
            return false;
        }
        else if (TextUtils.isEmpty(mState.getText()))
        {
            GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_withdrawal_province_error, false, /*not an error*/ true);
            dialog.show(fragmentManager);

            // Open the Keyboard if input field is empty
            mState.requestFocus();
            return false;
        }
        else if (TextUtils.isEmpty(mZipCode.getText()))
        {
            GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_withdrawal_zip_code_error, false, /*not an error*/ true);
            dialog.show(fragmentManager);

            // Open the Keyboard if input field is empty
            mZipCode.requestFocus();
            return false;
        }
        else if (TextUtils.isEmpty(mPhone.getText()))
        {
            GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_withdrawal_phone_number_error, false, /*not an error*/ true);
            dialog.show(fragmentManager);

            // Open the Keyboard if input field is empty
            mPhone.requestFocus();
            return false;
        }

        return true;
    }

    private View.OnClickListener mSubmitListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            confirmPersonalInfo(getFragmentManager());
        }
    };

    private void confirmPersonalInfo(FragmentManager fm)
    {
        // Validation runs first so the changed-info dialog never offers to save an incomplete
        // form.
        if (!isInfoValid(fm))
        {
            return;
        }
        ViewUtils.hideKeyboard(mSubmit);

        // Check to see if every edit text field is the same as the one on the personal
        // information server.
        if (infoHasChanged())
        {
            // SHow the dialog "Your Information Has Changed" and
            // "It appears that all or some of the information you have provided has changed.
            // Do you wish to update the information entered."
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.skz_withdrawal_info_changed_dialog_title)
                    .setMessage(R.string.skz_withdrawal_info_changed_dialog_message)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    { // Click YES, send the new personal info to the info server.
                        public void onClick(DialogInterface dialog, int which)
                        {
                            syncUserInfo();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                    { // Click NO, revert back to the old information.
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Answering No puts any loaded server values back in the fields without
                            // going on; the user has to submit again.
                            if (mUserPersonalInfo != null)
                            {
                                setFragmentValues();
                            }
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        }
        else
        {
            // Nothing was edited, so the flow moves straight on with the same amount and code.
            navigateTo(WithdrawalCompleteFragment.newInstance(amount, code));
        }
    }

    private boolean infoHasChanged()
    {
        // With no stored info loaded, everything entered counts as new.
        if (mUserPersonalInfo == null)
        {
            return true;
        }
        if (!TextUtils.equals(mUserPersonalInfo.getFirstName(), mFirstName.getText()))
        {
            return true;
        }
        if (!TextUtils.equals(mUserPersonalInfo.getLastName(), mLastName.getText()))
        {
            return true;
        }
        if (!TextUtils.equals(mUserPersonalInfo.getPhoneNumber(), mPhone.getText()))
        {
            return true;
        }
        if (!TextUtils.equals(mUserPersonalInfo.getShippingAddress().getAddressLineOne(), mStreet.getText()))
        {
            return true;
        }
        // Unit number is compared after trimming, with null treated as empty, so a missing line
        // two on the server matches an empty field.
        if (!nullSafetyTextEquals(mUserPersonalInfo.getShippingAddress().getAddressLineTwo(), mUnitNumber.getText().toString()))
        {
            return true;
        }
        if (!TextUtils.equals(mUserPersonalInfo.getShippingAddress().getCity(), mCity.getText()))
        {
            return true;
        }
        if (!TextUtils.equals(mUserPersonalInfo.getShippingAddress().getState(), mState.getText()))
        {
            return true;
        }
        if (!TextUtils.equals(mUserPersonalInfo.getShippingAddress().getZip(), mZipCode.getText()))
        {
            return true;
        }
        // Compares the stored country with the ISO code of the selected spinner item.
        if (!TextUtils.equals(mUserPersonalInfo.getShippingAddress().getCountry(), ((Country) mCountry.getSelectedItem()).getLocale().getCountry()))
        {
            return true;
        }
        return false;
    }

    private boolean nullSafetyTextEquals(final String first, final String second)
    {
        return TextUtils.equals(first == null ? "" : first.trim(), second == null ? "" : second.trim());
    }

    /**
     * Need to update our server with the new information the user has entered.
     */
    public void syncUserInfo()
    {
        // Create our object to push the new specs to
        UserPersonalInfo info = new UserPersonalInfo();
        info.setFirstName(mFirstName.getText().toString());
        info.setLastName(mLastName.getText().toString());
        info.setPhoneNumber(mPhone.getText().toString());
        UserPersonalInfo.Address address = new UserPersonalInfo.Address();
        address.setAddressLineOne(mStreet.getText().toString());
        address.setAddressLineTwo(mUnitNumber.getText().toString());
        address.setCity(mCity.getText().toString());
        address.setState(mState.getText().toString());
        address.setZip(mZipCode.getText().toString());
        // Stored as the ISO country code, the same form that setSelectedCountry and infoHasChanged
        // compare against.
        address.setCountry(((Country) mCountry.getSelectedItem()).getLocale().getCountry());
        info.setShippingAddress(address);

        showProgressModal();
        //send new info to server
        ApiClient.getInstance(getActivity()).user().updateUserPersonalInfo(mUser.getId(), info, new LanravoCallback<UserPersonalInfo>(getActivity())
        {
            FragmentManager fragmentManager = getFragmentManager();
            Activity activity = getActivity();

            @Override
            public void success(final UserPersonalInfo userPersonalInfo)
            {
                if (activity != null && isAdded())
                {
                    //Success place new info into the edit texts and sent the user to confirmPersonalInfo which will continue forward.
                    mUserPersonalInfo = userPersonalInfo;
                    mFirstName.setText(mUserPersonalInfo.getFirstName());
                    mLastName.setText(mUserPersonalInfo.getLastName());
                    mPhone.setText(mUserPersonalInfo.getPhoneNumber());
                    mStreet.setText(mUserPersonalInfo.getShippingAddress().getAddressLineOne());
                    mUnitNumber.setText(mUserPersonalInfo.getShippingAddress().getAddressLineTwo());
                    mCity.setText(mUserPersonalInfo.getShippingAddress().getCity());
                    mState.setText(mUserPersonalInfo.getShippingAddress().getState());
                    mZipCode.setText(mUserPersonalInfo.getShippingAddress().getZip());
                    // The country is not re-read from the response; the spinner keeps the user's
                    // choice.
                    confirmPersonalInfo(fragmentManager);
                }
                //hide progress
                ProgressModalDialog.dismiss(fragmentManager);
            }

            @Override
            public void failure(final LanravoError error)
            {
                ProgressModalDialog.dismiss(fragmentManager);
                // Only logged; the form keeps its edits and the user stays on this screen.
                Timber.e(error, "Failed to update personal info!");
            }
        });
    }

    /**
     * Country Selected
     */
    private AdapterView.OnItemSelectedListener mCountrySelectedListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            selCountry = countryList.get(position);

            // This fragment shows hint State instead of Province if USA is selected
            if (selCountry.getLocale().getCountry().equals(getResources().getString(R.string.skz_personal_info_address_country_list_usa_item)))
            {
                mZipCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                mState.setHint(getResources().getString(R.string.skz_personal_info_address_state_hint));
            }
            else
            {
                mZipCode.setInputType(InputType.TYPE_CLASS_TEXT);
                mState.setHint(getResources().getString(R.string.skz_personal_info_address_province_hint));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
            // Falls back to the first country in the list as sorted.
            selCountry = countryList.get(0);
        }
    };

    /**
     * This method adds all countries to the Spinner
     */
    private void setSpinnerAdapter()
    {
        adapter = new ArrayAdapter<>(getActivity(), R.layout.ticket_subject_spinner_item, countryList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Sorted by display name in the device language; since the adapter wraps countryList, this
        // reorders that list too.
        adapter.sort(new Comparator<Country>()
        {
            @Override
            public int compare(Country lhs, Country rhs)
            {
                return lhs.getLocale().getDisplayCountry().compareTo(rhs.getLocale().getDisplayCountry());
            }
        });
        mCountry.setAdapter(adapter);
    }

    /**
     * This method will put all of the counties in an array list for our country spinner.
     *
     * @Return: A List<Country> with every country on the list.
     */
    private List<Country> getAllCountries()
    {
        ArrayList<Country> countries = new ArrayList<Country>();
        // One entry for each two-letter ISO 3166 country code the runtime knows.
        String[] isoCountryCodes = Locale.getISOCountries();
        for (String countryCode : isoCountryCodes)
        {
            // A locale with an empty language, used only for its country code and display name.
            Locale locale = new Locale("", countryCode);
            countries.add(new Country(locale));
        }
        return countries;
    }

    /**
     * A mutable Country type
     */
    class Country
    {
        /**
         * The locale for this country
         */
        Locale locale;

        /**
         * Constructor for a country
         * @param locale a locale for this country
         */
        public Country(Locale locale)
        {
            this.locale = locale;
        }

        /**
         * @return this country's locale
         */
        public Locale getLocale()
        {
            return locale;
        }

        /**
         * Set the locale of this country
         * @param locale the locale to set to this country
         */
        public void setLocale(Locale locale)
        {
            this.locale = locale;
        }

        @Override
        public String toString()
        {
            // The spinner shows this text, in the device's own language.
            return locale.getDisplayCountry();
        }
    }

    /**
     * This will set the Window SoftInputMode so the keyboard won't resize the background
     * of our layout.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stop the background layout from shrinking when keyboard appears to show Input Fields
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }
}
