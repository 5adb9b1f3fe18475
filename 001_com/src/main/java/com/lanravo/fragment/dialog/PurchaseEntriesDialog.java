/*
 * Shows the valid ticket offers of a live event as a list, lets the user highlight one row, and
 * hands the chosen offer to a listener when Confirm is tapped. newInstance puts the event into the
 * arguments bundle, and onCreateDialog reads it back, builds the adapter over getValidOffers, and
 * wires the row and button clicks. Row clicks redraw the visible borders and record the tapped
 * position in selectedPos, which the Confirm handler later clamps and uses to pick the offer. The
 * listener must be registered through setPurchaseEntriesListener before Confirm, or the dialog
 * only dismisses.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.model.Tournament.LiveEvent;
import com.lanravo.model.Tournament.LiveEvent.TicketOffer;
import com.lanravo.util.FontManager;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;

import java.util.List;

public class PurchaseEntriesDialog extends DialogFragment
{
    /**
     * Bundle key shared by newInstance, which stores the event, and onCreateDialog, which reads it
     * back.
     */
    private final static String ARG_LIVE_EVENT = ".liveEvent";
    /**
     * show(FragmentManager) uses this tag both to find an earlier copy of the dialog and to add
     * the new one.
     */
    public static final String TAG = PurchaseEntriesDialog.class.getCanonicalName();

    private PurchaseEntriesListener mListener;
    private Context mContext;
    private static LayoutInflater inflater = null;

    /**
     * Index of the last tapped row; it starts at 0, so confirming without tapping picks the first
     * offer.
     */
    private int selectedPos;

    /**
     * The event travels in the arguments bundle rather than a field, so the framework can restore
     * it when it re-creates the fragment.
     */
    public static PurchaseEntriesDialog newInstance(LiveEvent liveEvent) {

        PurchaseEntriesDialog dialog = new PurchaseEntriesDialog();
        dialog.setArguments(new Bundle());
        dialog.getArguments().putParcelable(ARG_LIVE_EVENT, liveEvent);
        return dialog;
    }

    public interface PurchaseEntriesListener
    {
        void confirmPurchase(TicketOffer ticketOffer);
    }

    public void setPurchaseEntriesListener(PurchaseEntriesListener purchaseEntriesListener)
    {
        mListener = purchaseEntriesListener;
    }

    /**
     * Any dialog already shown under TAG is dismissed first, so repeated calls leave only the
     * newest one showing; a null manager only logs a warning.
     */
    public void show(FragmentManager fragmentManager)
    {
        if (fragmentManager != null)
        {
            Fragment fragment = fragmentManager.findFragmentByTag(TAG);
            if (fragment != null && fragment instanceof DialogFragment)
            {
                ((DialogFragment) fragment).dismiss();
            }
            show(fragmentManager, TAG);
        }
        else
        {
            Timber.w("FragmentManager == null, cannot show GeneralAlertDialog!");
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        Bundle args = getArguments();

        // Inflate and set the layout for the dialog
        View view = inflater.inflate(R.layout.dialog_purchase_entries, null);

        ListView matchTiles = ViewUtils.byId(view, R.id.match_tiers);
        Button cancelButton = ViewUtils.byId(view, R.id.cancel_purchase_button);
        Button confirmButton = ViewUtils.byId(view, R.id.confirm_purchase_button);

        // With a null event the list gets no adapter, and Confirm skips the listener and just
        // dismisses.
        final LiveEvent liveEvent = args.getParcelable(ARG_LIVE_EVENT);

        if (liveEvent != null) {
            matchTiles.setAdapter(new PurchaseEntriesAdapter(getActivity(), liveEvent.getValidOffers()));
        }

        matchTiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the rows currently on screen are children of the ListView, so this resets
                // the border on each visible row before the tapped row is marked as selected.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View item = parent.getChildAt(i);
                    LinearLayout linearLayout = ViewUtils.byId(item, R.id.ticket_cell);
                    linearLayout.setBackgroundResource(R.drawable.purchase_cell_border);
                }
                LinearLayout linearLayout = ViewUtils.byId(view, R.id.ticket_cell);
                linearLayout.setBackgroundResource(R.drawable.purchase_cell_border_selected);
                selectedPos = position;
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mListener != null && liveEvent != null) {

                    // Out-of-range positions fall back to the first offer; with 3 valid offers the
                    // allowed range is 0 to 2, so a stored 5 or -1 becomes 0.
                    if (selectedPos < 0 || selectedPos > liveEvent.getValidOffers().size()-1) {
                        selectedPos = 0;
                    }

                    // The offer is read from the valid-offers list that supplied the row positions.
                    mListener.confirmPurchase(liveEvent.getValidOffers().get(selectedPos));
                }

                // Runs whether or not the listener was called, so Confirm always closes the
                // dialog.
                getDialog().dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });




        builder.setView(view);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * The context stored here is what the adapter's getView passes to FontManager.cashSpan when
     * formatting the amount.
     */
    public void setContect(Context context) {
        this.mContext = context;
    }

    /**
     * Declared as an inner class so getView can call the fragment's getString and read its
     * mContext.
     */
    class PurchaseEntriesAdapter extends BaseAdapter {
        Context context;

        List<TicketOffer> data;

        public PurchaseEntriesAdapter(Context context, List<TicketOffer> ticketOffer) {
            this.context = context;
            data = ticketOffer;

            // Fills the static inflater that getView uses to create new rows.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View vi = view;
            // A recycled row view is reused as is, and only a missing one is inflated, so every
            // field below is reset on each call.
            if (view == null)
                vi = inflater.inflate(R.layout.dialog_cell_ticket_offer, null);

            TextView tierName = ViewUtils.byId(vi, R.id.tier_name);
            TextView tierCash = ViewUtils.byId(vi, R.id.amount);
            TextView tierEntries = ViewUtils.byId(vi, R.id.entries);

            TicketOffer ticketOffer= data.get(i);
            tierName.setText(ticketOffer.getTitle());
            // The amount is formatted with two decimals, for example 5.5 becomes "$5.50", before
            // cashSpan styles it.
            tierCash.setText(FontManager.cashSpan(mContext,String.format("$%.2f", ticketOffer.getAmount())));

            // The entry count is inserted into the skz_entry_number_format resource string.
            tierEntries.setText(String.format(getString(R.string.skz_entry_number_format), ticketOffer.getEntries()));

            return vi;

        }
    }
}
