/*
 * Shows a full-screen dialog announcing a claimed trophy's prize. newInstance stores the trophy in
 * the arguments, onCreate reads it back, and onAttach takes the target fragment as the listener
 * when it implements TrophyClaimListener. The view shows a "Z" prize as a plain number next to an
 * image, or a cash prize as a dollar amount drawn with a gradient. The claim button and the back
 * key both notify the listener and dismiss the dialog.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.Trophy;
import com.lanravo.react.ReactStyleManagerModule;
import com.lanravo.trophies.TrophyClaimListener;
import com.lanravo.util.AutoResizeTextView;

import java.text.DecimalFormat;

public class TrophyClaimedDialog extends OverlayDialogFragment {

    /**
     * Key under which newInstance stores the trophy parcelable in the arguments bundle.
     */
    private static final String ARG_TROPHY = ".trophy";

    private TrophyClaimListener listener;
    private Trophy trophy;

    /**
     * The trophy is passed through the arguments bundle, which the fragment framework keeps when
     * it recreates the fragment, so onCreate can always read it back.
     */
    public static TrophyClaimedDialog newInstance(Trophy trophy) {
        TrophyClaimedDialog fragment = new TrophyClaimedDialog();
        fragment.setArguments(new Bundle());
        fragment.getArguments().putParcelable(ARG_TROPHY, trophy);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is set only if the target fragment implements the interface. Otherwise it
        // stays null, and claim or back just dismiss.
        if (getTargetFragment() instanceof TrophyClaimListener) {
            listener = (TrophyClaimListener) getTargetFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trophy = getArguments().getParcelable(ARG_TROPHY);
    }

    /**
     * Formats the amount with no decimals when it is whole and with two decimals otherwise, for
     * example 5.0 gives "5" and 2.5 gives "2.50". With the "#.00" pattern, 0.5 gives ".50".
     */
    private String getFinalPrize(float amount) {
        Double val = (double) amount;
        // A value equal to its own ceiling has no fractional part, so the int conversion loses
        // nothing.
        if (amount == Math.ceil(val)) {
            return String.valueOf(val.intValue());
        } else {
            DecimalFormat df = new DecimalFormat("#.00");
            return String.valueOf(df.format(val));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        setFullscreen(true);

        View view = inflater.inflate(R.layout.fragment_claim_trophy, container, false);
        setupTheme(view);

        AutoResizeTextView currencySign = byId(view, R.id.skz_trophy_claimed_cash_plus);
        AutoResizeTextView prizeAmount = byId(view, R.id.skz_trophy_claimed_cash);
        ImageView prizeImage = byId(view, R.id.skz_trophy_claimed_image_z);
        // Both auto-resizing text views get a minimum text size of 200.
        prizeAmount.setMinTextSize(200f);
        currencySign.setMinTextSize(200f);

        // The type is compared without regard to case. "Z" prizes keep the image and show a bare
        // number, and every other type hides the image, adds "$" and uses the cash gradient.
        if (trophy.getPrize().getType().equalsIgnoreCase("Z")) {
            prizeAmount.setText(getFinalPrize(trophy.getPrize().getAmount()));
        } else {
            prizeImage.setVisibility(View.GONE);
            prizeAmount.setText("$" + getFinalPrize(trophy.getPrize().getAmount()));

            //Cash prize
            prizeAmount.setGradient(R.array.skz_cash_bonus_gradient);
            currencySign.setGradient(R.array.skz_cash_bonus_gradient);
        }

        byIdWithClick(view, R.id.skz_trophy_claim, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTrophyClaimClicked(trophy);
                }
                dismiss();
            }
        });

        // The listener returns true for every key, so the dialog consumes all key events, and the
        // back key behaves the same as the claim button.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (listener != null) {
                        listener.onTrophyClaimClicked(trophy);
                    }
                    dismiss();
                }
                return true;
            }
        });

        return view;
    }

    private void setupTheme(View view) {
        View container = byId(view, R.id.skz_trophy_claim_dialog_container);

        // The container background comes from the "viewPrimaryColor" style constant, looked up
        // with the application context.
        int viewPrimaryColor = ReactStyleManagerModule.getColorForConstant("viewPrimaryColor", getContext().getApplicationContext());
        container.setBackgroundColor(viewPrimaryColor);
    }
}
