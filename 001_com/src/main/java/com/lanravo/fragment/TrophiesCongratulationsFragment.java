/*
 * Full-screen overlay dialog that congratulates the user on a trophy by showing its picture and
 * name. The trophy goes into the argument bundle in newInstance and is read back in onCreate, so
 * onCreateView can use it. The "next" button is the only view wired to the click handler, and it
 * closes the dialog.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.Trophy;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

public class TrophiesCongratulationsFragment extends OverlayDialogFragment implements View.OnClickListener {


    /**
     * Key for the trophy in the argument bundle.
     */
    private static final String TROPHY = ".trophy";

    private Trophy trophy;


    public static TrophiesCongratulationsFragment newInstance(Trophy trophy) {
        final TrophiesCongratulationsFragment dialog = new TrophiesCongratulationsFragment();
        // Keeping the trophy in the arguments rather than a plain field lets a fragment that the
        // system recreates get the same trophy back in onCreate.
        dialog.setArguments(new Bundle());
        dialog.getArguments().putParcelable(TROPHY, trophy);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen(true);
        trophy = getArguments().getParcelable(TROPHY);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setFullscreen(true);
        View view = inflater.inflate(R.layout.skz_trophies_modal_congratulations, container, false);
        ImageView trophyIcon = byId(view, R.id.skz_trophies_congratulations_icon);
        // Picasso fetches the picture asynchronously and sets it on the icon when it arrives.
        Picasso.with(trophyIcon.getContext()).load(trophy.getPictureUrl()).into(trophyIcon);
        FontTextView trophyName = byId(view, R.id.skz_trophies_congratulations_trophy_name);
        trophyName.setText(trophy.getName());
        byIdWithClick(view, R.id.skz_trophies_congratulations_next, this);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
