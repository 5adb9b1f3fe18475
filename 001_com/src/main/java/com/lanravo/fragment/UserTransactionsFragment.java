/*
 * Shows the user's transaction history for one category at a time, with a footer of balances.
 * onCreateView requests the categories, and their arrival builds the spinner and then refreshes
 * the user for the footer. Selecting a category resets the paging state, bumps requestGeneration
 * and requests the first page; replies reach this fragment's own success and failure only if their
 * generation is still current. Each page appended rebuilds the list adapter and installs a scroll
 * listener that asks for the next page from the last received id once the final row is visible.
 * isUpdate is shared by that listener, appendTransactions and failure to mark a next-page request
 * in flight.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.model.Transaction;
import com.lanravo.model.TransactionCategory;
import com.lanravo.model.User;
import com.lanravo.react.LanravoModule;
import com.lanravo.userBalance.BalanceItem;
import com.lanravo.userBalance.BalanceItemAdapter;
import com.lanravo.util.NumberUtils;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows the user's transaction history one filter category at a time, loading pages of pageSize
 * items as the list is scrolled to its end, and doubles as the callback for every transactions
 * request of the current selection.
 */
public class UserTransactionsFragment extends RecyclerViewFragment implements Callback<Transaction[]>{
    private LanravoUserPreferences userPrefs;
    private LanravoPreferences prefs;

    private UserApi userApi;
    /**
     * Count sent as the page size on every getTransactions call, for both first and later pages.
     */
    private final int pageSize = 50;
    /**
     * "0" for a freshly selected category, then the id of the last transaction appended, so the
     * next request continues after it.
     */
    private String offset = "0";

    private User user;

    private Spinner transactionFilterSpinner;
    private ListView balanceListView;
    private ArrayList<BalanceItem> balanceItemsArray;
    private BalanceItemAdapter balanceItemAdapter;
    private ArrayList<TransactionCategory> categoriesArrayList;
    private View result;

    /**
     * Type of the selected category; getNextTransactions reuses it so later pages stay in the same
     * category.
     */
    public String filter = "";

    /**
     * True while a next-page request is pending: it blocks further scroll triggers and tells
     * appendTransactions to restore the scroll position.
     */
    private boolean isUpdate = false;
    /**
     * Row to select after the list is rebuilt with a new page.
     */
    private int lastVisibleItem = 0;
    /**
     * Incremented on each category change; callbacks remember the value current when their request
     * was sent, so replies for an earlier category are dropped.
     */
    private int requestGeneration = 0;

    public final static String BALANCE_TAG = "tag_balance";
    public final static String CASH_VALUE_TAG = "cash";
    public final static String Z_VALUE_TAG = "z";
    public final static String TICKETZ_VALUE_TAG = "ticketz";
    public final static String EMPTY_VALUE = "";

    public static UserTransactionsFragment newInstance() {
        return new UserTransactionsFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        userPrefs = LanravoUserPreferences.instance(activity);
        userApi = ApiClient.getInstance(getActivity()).user();
        user = userPrefs.getUser();
        prefs = LanravoPreferences.instance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        super.onCreateView(inflater, container, savedState);
        result = inflater.inflate(R.layout.fragment_user_transactions, container, false);
        categoriesArrayList = new ArrayList<>();
        // The spinner and list view are only set up once this request returns, so until then
        // balanceListView stays null.
        getTransactionCategories(result);
        // Draws the footer from the user cached in preferences; it is drawn again when the fresh
        // user arrives.
        setupFooter(byId(result, R.id.skz_home_footer));
        return result;
    }

    /**
     * Labels are added in category order, so spinner position i maps to categoriesArrayList index
     * i as checkSpinnerSelectedItem expects.
     */
    private void setupSpinner() {
        ArrayList<String> transactionTexts = new ArrayList<>();
        for (int i = 0; i < categoriesArrayList.size(); i++) {
            transactionTexts.add(categoriesArrayList.get(i).getText());
        }
        String textsData[] = transactionTexts.toArray(new String[transactionTexts.size()]);
        transactionFilterSpinner = byId (result, R.id.spinnerTransactions);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(result.getContext(),
                R.layout.spinner_user_balance_item, textsData);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        transactionFilterSpinner.setAdapter(adapter);
        transactionFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                checkSpinnerSelectedItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Looked up only here, which is why setAdapter calls elsewhere check it for null.
        balanceListView = byId(result, R.id.balanceListView);
    }

    public void checkSpinnerSelectedItem (int position) {
        Timber.d("SELECTED ITEM ON SPINNER = " + transactionFilterSpinner.getItemAtPosition(position).toString());
        offset = "0";
        balanceItemsArray = new ArrayList<>();
        lastVisibleItem = 0;
        isUpdate = false;
        // Incremented before the request so that only this request's callback counts as current.
        requestGeneration++;
        // Stays hidden until success gets a non-empty page; an empty first page leaves it hidden.
        balanceListView.setVisibility(View.INVISIBLE);

        filter = categoriesArrayList.get(position).getType();
        userApi.getTransactions(user.getId(), pageSize, offset, filter, callbackFor(requestGeneration));
    }

    /**
     * Example: category A is requested as generation 1, then B as generation 2 before A replies;
     * A's reply sees 1 != 2 and is ignored.
     */
    private Callback<Transaction[]> callbackFor(final int generation) {
        return new Callback<Transaction[]>() {
            @Override
            public void success(Transaction[] transactions, Response response) {
                if (generation == requestGeneration) UserTransactionsFragment.this.success(transactions, response);
            }

            @Override
            public void failure(RetrofitError error) {
                if (generation == requestGeneration) UserTransactionsFragment.this.failure(error);
            }
        };
    }

    private void appendTransactions(Transaction[] transactions) {
        Timber.d("TRANSACTIONS COUNT = " + transactions.length);
        for (Transaction currentTransaction : transactions) {
            balanceItemsArray.add(currentTransaction.getBalanceItem());
            // After the loop offset holds the id of the last transaction in this page.
            offset = currentTransaction.getId();
        }
        // Shading is reapplied over the whole list on each page: rows 0, 2, 4 and so on, e.g. with
        // 100 rows row 50 is gray.
        for (int i = 0; i < balanceItemsArray.size(); i++) {
            if (i % 2 == 0) {
                balanceItemsArray.get(i).setGrayBackground(R.color.balance_item_gray);
            }
        }
        // A new adapter resets the list to its top, which is why lastVisibleItem is selected again
        // below for a next page.
        balanceItemAdapter = new BalanceItemAdapter(result.getContext(),
                balanceItemsArray);
        if (balanceListView != null) balanceListView.setAdapter(balanceItemAdapter);

        if (isUpdate) {
            isUpdate = false;
            balanceListView.setSelection(lastVisibleItem);
        }

        // The listener is replaced on every page, so it always compares against the current row
        // count.
        balanceListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int threshold = 0;
                // With threshold 0 this fires only when the last row is visible; isUpdate stops
                // repeat requests while the scroll goes on.
                if (!isUpdate && (balanceListView.getLastVisiblePosition() - threshold) == totalItemCount - 1) {
                    isUpdate = true;
                    // First row of the current screen: last visible 49 with 10 visible rows gives
                    // 40, so the rebuilt list opens at row 40.
                    lastVisibleItem = balanceListView.getLastVisiblePosition() - visibleItemCount + 1;
                    getNextTransactions();
                }
            }
        });
    }

    private void getNextTransactions() {
        // Uses the current generation, so a category change before the reply makes it stale.
        userApi.getTransactions(user.getId(), pageSize, offset, filter, callbackFor(requestGeneration));
    }

    private void getTransactionCategories(final View parentView) {
        userApi.getTransactionCategories( new Callback<ArrayList<TransactionCategory>>() {
            @Override
            public void success(ArrayList<TransactionCategory> responseArray, Response response) {
                categoriesArrayList = responseArray;
                setupSpinner();
                // Fetched after the spinner is built; the reply replaces the cached user and
                // redraws the footer.
                userApi.getUser(new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        // Sets the field rather than the callback's own user parameter.
                        UserTransactionsFragment.this.user = user;
                        setupFooter(byId(parentView, R.id.skz_home_footer));
                    }
                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                Timber.d("Error: " + error.toString());
            }
        });
    }

    /**
     * Hides the cash view when only virtual currency is used; otherwise shows the cash balance
     * with two decimals, e.g. 12.5 becomes "12.50".
     */
    private void setupCash(View footer) {
        TextView cash = byId(footer, R.id.skz_home_footer_cash);
        if (prefs.isVirtualCurrencyOnly()) {
            cash.setBackground(null);
            cash.setVisibility(View.GONE);
        } else {
            cash.setOnClickListener(storeListener);
            cash.setText(String.format("%.2f", user.getCashBalance()));
        }
    }

    /**
     * Does nothing while user is null; the ticketz text is set only when ticketz info is present.
     */
    public void setupFooter(View footer) {
        if (user != null) {
            Picasso.with(footer.getContext()).load(user.getAvatarUrl()).into((ImageView)byId(footer, R.id.skz_home_footer_avatar));

            TextView ticketz = byId(footer, R.id.skz_home_footer_ticketz);
            TextView z = byId(footer, R.id.skz_home_footer_z);

            z.setOnClickListener(storeListener);
            ticketz.setOnClickListener(ticketzListener);

            if (user.getTicketzInfo() != null) {
                String ticketzFormatted = NumberUtils.formatTicketz(user.getTicketzInfo().getBalance());
                ticketz.setText(""+ticketzFormatted);
            }
            z.setText(""+user.getZBalance());

            setupCash(footer);
        }
    }

    /**
     * Pops two back stack entries and then opens the Store destination through the home activity.
     */
    public View.OnClickListener storeListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
            ((HomeActivity)HomeActivity.getHomeActivity()).gotoDestination("Store", null, null);
        }
    };

    /**
     * Pops two back stack entries and then hands off to LanravoModule.pushTicketzOTA.
     */
    public View.OnClickListener ticketzListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
            LanravoModule.pushTicketzOTA();
        }
    };

    @Override
    public String getTitle() {
        return getString(R.string.skz_user_balance_title);
    }

    /**
     * An empty page is ignored; on a next-page request isUpdate then stays true, so scrolling asks
     * for no more pages in this category.
     */
    @Override
    public void success(Transaction[] transactions, Response response) {
        Timber.d("TRANSACTION LENGTH= " + transactions.length);
        if (transactions.length != 0) {
            balanceListView.setVisibility(View.VISIBLE);
            appendTransactions(transactions);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        Timber.e("FAILURE GET TRANSACTIONS INFO = " + error.toString());
        if (isUpdate) {
            // A failed next page keeps the pages already shown and lets scrolling request it again.
            isUpdate = false;
            return;
        }
        // On a failed first page the list is replaced by an empty one.
        balanceItemAdapter = new BalanceItemAdapter(result.getContext(),
                new ArrayList<BalanceItem>());
        if (balanceListView != null) balanceListView.setAdapter(balanceItemAdapter);
    }
}
