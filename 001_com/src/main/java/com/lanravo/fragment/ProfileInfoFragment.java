/*
 * Lets the signed-in user view and edit their name, email, phone and shipping address. On view
 * creation it builds a spinner of every ISO country, sorted by display name with the United States
 * first. It then fetches the stored personal info and fills the fields and the country selection
 * from it. Pressing update shows a progress modal. If the email text differs from the cached
 * user's email, it first patches the user and saves the returned user to preferences, then sends
 * the personal info; otherwise it sends the personal info directly. A successful save shows a
 * confirmation dialog and pops the back stack, while a failure only hides the modal.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.User;
import com.lanravo.model.UserPersonalInfo;
import com.lanravo.util.LanravoUserPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.LanravoError;

public class ProfileInfoFragment extends BaseHomeFragment {

    /**
     * Holds the record loaded by loadPersonalInformation and stays null until that load succeeds.
     * updatePersonalInfo edits and resends this same object, so after a failed load the update
     * button only hides the modal.
     */
    private UserPersonalInfo userPersonalInfo;

    private LanravoUserPreferences prefs;
    private UserApi userApi;
    /**
     * Read once in onAttach; its id keys every API call and its email is what the form's email
     * text is compared against.
     */
    private User user;

    private EditText firstName;
    private EditText lastName;
    private EditText email;
    private EditText phone;
    private EditText street;
    private EditText unitNumber;
    private EditText city;
    private EditText state;
    private EditText postalCode;
    private Spinner country;
    /**
     * Built fresh on each view creation; the adapter wraps this same list, so spinner positions
     * equal list indices, which the selection listener relies on.
     */
    private List<Country> countryList;
    private Country selCountry;
    private ArrayAdapter<Country> adapter;

    @Override
    public void onStart() {
        super.onStart();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // These are obtained in onAttach, which runs before onCreateView, so the view code and its
        // callbacks can use them.
        prefs = LanravoUserPreferences.instance(activity);
        userApi = ApiClient.getInstance(activity).user();
        user = prefs.getUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        super.onCreateView(inflater, container, savedState);
        View result = inflater.inflate(R.layout.fragment_profile_info, container, false);

        firstName = byId(result, R.id.first);
        lastName = byId(result, R.id.last);
        email = byId(result, R.id.email);
        phone = byId(result, R.id.phone);
        street = byId(result, R.id.street);
        unitNumber = byId(result, R.id.apt);
        city = byId(result, R.id.city);
        state = byId(result, R.id.state);
        postalCode = byId(result, R.id.post);
        country = byId(result, R.id.country);
        country.setOnItemSelectedListener(countrySelectedListener);

        countryList = getAllCountries();

        // sort all countries by name, keep USA at the top
        Collections.sort(countryList, new Comparator<Country>() {
            @Override
            public int compare(Country lhs, Country rhs) {
                // Returns -1 whenever the left item is the US entry and 1 whenever the right one
                // is, so the US sorts ahead of every other country. The rest compare by display
                // name in the default locale.
                if (lhs.isTop()) return -1;
                if (rhs.isTop()) return 1;
                return lhs.getLocale().getDisplayCountry().compareTo(rhs.getLocale().getDisplayCountry());
            }
        });

        setSpinnerAdapter();

        byIdWithClick(result, R.id.update_personal_info, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressModal();
                // The email patch runs first, and its success callback then calls
                // updatePersonalInfo. If the texts match, the patch is skipped. The modal shown
                // here is hidden by whichever callback ends the chain.
                if (!user.getEmail().equals(email.getText().toString())) updateEmail();
                else updatePersonalInfo();
            }
        });

        // Runs last because its success callback writes into the fields above and selects a
        // country through the adapter.
        loadPersonalInformation();

        return result;
    }

    private void loadPersonalInformation() {
        showProgressModal();
        // Load personal information from API
        userApi.getUserPersonalInfo(user.getId(), new LanravoCallback<UserPersonalInfo>(getActivity()) {
            @Override
            public void success(UserPersonalInfo userPersonalInfo) {
                ProfileInfoFragment.this.userPersonalInfo = userPersonalInfo;

                firstName.setText(ProfileInfoFragment.this.userPersonalInfo.getFirstName());
                lastName.setText(ProfileInfoFragment.this.userPersonalInfo.getLastName());
                email.setText(user.getEmail());
                phone.setText(userPersonalInfo.getPhoneNumber());
                street.setText(ProfileInfoFragment.this.userPersonalInfo.getShippingAddress().getAddressLineOne());
                unitNumber.setText(ProfileInfoFragment.this.userPersonalInfo.getShippingAddress().getAddressLineTwo());
                city.setText(ProfileInfoFragment.this.userPersonalInfo.getShippingAddress().getCity());
                state.setText(ProfileInfoFragment.this.userPersonalInfo.getShippingAddress().getState());
                postalCode.setText(ProfileInfoFragment.this.userPersonalInfo.getShippingAddress().getZip());

                // Done after the fields are filled; it needs both countryList and the adapter that
                // setSpinnerAdapter created.
                setSelectedCountry();
                hideProgressModal();
            }

            @Override
            public void failure(LanravoError error) {
                hideProgressModal();
            }
        });
    }

    @Override
    public String getTitle() {
        return getString(R.string.skz_update_profile);
    }

    private void updateEmail() {
        UserApi.UserPatch userPatch = new UserApi.UserPatch();
        userPatch.email = email.getText().toString();
        userApi.updateUser(user.getId(), userPatch, getUpdateEmailCallback());
    }

    private Callback<User> getUpdateEmailCallback() {
        return new LanravoCallback<User>(getActivity()) {
            @Override
            public void success(User user) {
                // Saves the server's returned user before continuing, so personal info is only
                // sent once the email change has succeeded. A failure stops the chain and leaves
                // personal info unsent.
                prefs.updateUser(user);
                updatePersonalInfo();
            }

            @Override
            public void failure(LanravoError error) {
                hideProgressModal();
            }
        };
    }

    // Update personal information
    private void updatePersonalInfo() {
        // Without a loaded record there is nothing to edit, so the modal is closed and no request
        // is made.
        if (userPersonalInfo == null) {
            hideProgressModal();
            return;
        }

        // Update first name
        userPersonalInfo.setFirstName(firstName.getText().toString());

        // Update last name
        userPersonalInfo.setLastName(lastName.getText().toString());

        // Update phone number
        userPersonalInfo.setPhoneNumber(phone.getText().toString());

        // Update address
        UserPersonalInfo.Address shippingAddress = userPersonalInfo.getShippingAddress();
        shippingAddress.setAddressLineOne(street.getText().toString());
        shippingAddress.setAddressLineTwo(unitNumber.getText().toString());
        shippingAddress.setCity(city.getText().toString());
        shippingAddress.setState(state.getText().toString());
        shippingAddress.setZip(postalCode.getText().toString());
        // Stores the selected item's two-letter region code. For example, a Locale built from "CA"
        // yields "CA". This is the same form setSelectedCountry matches on when loading.
        shippingAddress.setCountry(((Country) country.getSelectedItem()).getLocale().getCountry());

        userPersonalInfo.setShippingAddress(shippingAddress);

        userApi.updateUserPersonalInfo(user.getId(), userPersonalInfo, getUpdateUserPersonalInfoCallback());
    }

    // Callback when personal information is updated
    private Callback<UserPersonalInfo> getUpdateUserPersonalInfoCallback() {

        // The manager is captured when the request is sent, so the callback can show the dialog
        // and pop this screen when the response arrives.
        final FragmentManager manager = getFragmentManager();

        return new LanravoCallback<UserPersonalInfo>(getActivity()) {
            @Override
            public void success(UserPersonalInfo userPersonalInfo) {
                hideProgressModal();
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_update_successful, false, true, false);
                dialog.show(manager);
                // Shows the success dialog, then pops this screen off the back stack.
                manager.popBackStack();
            }

            @Override
            public void failure(LanravoError error) {
                hideProgressModal();
            }
        };
    }

    private void setSelectedCountry() {
        for (Country countryItem : countryList) {
            // Selects the first country whose region code equals the saved one. If the saved
            // country is null or matches no entry, the spinner keeps its current selection.
            if (userPersonalInfo.getShippingAddress().getCountry() != null
                    && countryItem.getLocale().getCountry().equals(userPersonalInfo.getShippingAddress().getCountry())) {
                country.setSelection(adapter.getPosition(countryItem));
                break;
            }
        }
    }

    private void setSpinnerAdapter() {
        // The adapter renders each item with Country.toString, so the rows show localized country
        // names.
        adapter = new ArrayAdapter<Country>(getActivity(), R.layout.ticket_subject_spinner_item, countryList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        country.setAdapter(adapter);
    }

    private List<Country> getAllCountries() {
        List<Country> countries = new ArrayList<Country>();

        // Each two-letter code becomes a Locale with an empty language, so only its region part
        // carries meaning.
        String[] isoCountryCodes = Locale.getISOCountries();

        for (String countryCode : isoCountryCodes) {
            Locale locale = new Locale("", countryCode);
            countries.add(new Country(locale));
        }

        return countries;
    }

    /**
     * Wraps a region-only Locale. toString supplies the spinner label, and isTop decides the first
     * position in the sort.
     */
    class Country {
        Locale locale;

        public boolean isTop() {
            // Compares three-letter region codes against that of Locale.US.
            return getLocale().getISO3Country().equalsIgnoreCase(Locale.US.getISO3Country());
        }

        public Country(Locale locale) {
            this.locale = locale;
        }

        public Locale getLocale() {
            return locale;
        }

        public void setLocale(Locale locale) {
            this.locale = locale;
        }

        @Override
        public String toString() {
            return locale.getDisplayCountry();
        }
    }

    private AdapterView.OnItemSelectedListener countrySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selCountry = countryList.get(position);
            // position indexes countryList directly, which is valid because the adapter wraps that
            // list. When the selected region code equals this string resource, the postal code
            // field is shown with the state hint. For every other country the postal code field is
            // hidden and a province hint is used.
            if (selCountry.getLocale().getCountry().equals(getResources().getString(R.string.skz_personal_info_address_country_list_usa_item))) {
                postalCode.setVisibility(View.VISIBLE);
                state.setHint(R.string.skz_withdrawal_state_hint);
            } else {
                postalCode.setVisibility(View.GONE);
                state.setHint(R.string.skz_personal_info_address_province_hint);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Falls back to the first list entry, which after the sort is the US entry.
            selCountry = countryList.get(0);
        }
    };
}
