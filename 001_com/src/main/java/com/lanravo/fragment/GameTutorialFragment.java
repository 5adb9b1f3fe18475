/*
 * Presents a full-screen tutorial overlay with an image and a bouncing arrow, either as a plain
 * dialog that can be dismissed or as a pre-game step whose OK button starts the game. The mode and
 * an optional image URL come from arguments set by newInstance, while show() adds the dialog with
 * no arguments. onCreateView picks the image source in this order: a non-empty argument URL, then
 * the tutorial_image_url setting when the home activity reports a tutorial, then the game image
 * URL argument.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.react.ReactVersusManagerModule;
import com.lanravo.util.LanravoPreferences;
import com.squareup.picasso.Picasso;

public class GameTutorialFragment extends OverlayDialogFragment{
    private static final String TAG = GameTutorialFragment.class.getSimpleName();
    public static final String IMAGE_GAME_TAG = "game_image_url";
    /**
     * These keys are prefixed with the class name to keep them apart from other entries in the
     * same bundle.
     */
    public static final String IS_PREGAME_TUTORIAL = GameTutorialFragment.class.getName() + ".TUTORIAL";
    public static final String PREGAME_TUTORIAL_IMAGE_URL = GameTutorialFragment.class.getName() + ".TUTORIAL.IMAGE";
    private ImageView arrowImageView;
    private LanravoPreferences mPrefs;
    private boolean isPregame = false;
    private String mTutorialImageUrl;

    private ImageView bg;

    public static void show(FragmentManager aMgr) {
        if(aMgr != null) {
            GameTutorialFragment dialog = new GameTutorialFragment();
            dialog.show(aMgr, TAG);
        }
    }

    public static GameTutorialFragment newInstance(boolean isPregame) {
        // An empty URL counts the same as no URL when onCreateView chooses the image.
        return newInstance(isPregame, "");
    }

    public static GameTutorialFragment newInstance(boolean isPregame, String imageUrl) {
        GameTutorialFragment frag = new GameTutorialFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_PREGAME_TUTORIAL, isPregame);
        bundle.putString(PREGAME_TUTORIAL_IMAGE_URL, imageUrl);
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = LanravoPreferences.instance(getActivity());
    }

    private void setImageByBundle() {

        Bundle bundle = getArguments();
        // Dialogs added through show() have no arguments, so no image is loaded on this path.
        if (bundle == null) {
            return;
        }

        Picasso.with(getActivity())
                .load(bundle.getString(IMAGE_GAME_TAG))
                .fit()
                .into(bg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Back events other than ACTION_DOWN are consumed, so back-key releases do not
                // reach the dialog's default handling. Presses still fall through because the
                // method returns false for them.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() != KeyEvent.ACTION_DOWN) {

                    return true;
                } else {

                    return false;
                }
            }
        });

        setFullscreen(true);

        View rootView = inflater.inflate(R.layout.fragment_game_tutorial, container, false);
        bg = byId(rootView, R.id.game_image);


        Bundle args = getArguments();
        // Missing arguments mean a tutorial that is not pre-game and has no image URL.
        isPregame = args != null && args.getBoolean(IS_PREGAME_TUTORIAL);
        mTutorialImageUrl = args != null ? args.getString(PREGAME_TUTORIAL_IMAGE_URL) : null;

        if (mTutorialImageUrl != null && !mTutorialImageUrl.equals("")) {
            Picasso.with(getActivity())
                    .load(mTutorialImageUrl)
                    .fit()
                    .into(bg);
        } else if (HomeActivity.getHomeActivity().isTutorialExists()) {
            Picasso.with(getActivity())
                    .load(mPrefs.getSettings().get("tutorial_image_url"))
                    .fit()
                    .into(bg);
        } else {
            setImageByBundle();
        }

        Button okButton = byId(rootView, R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In pre-game mode dismiss is not called, so the dialog stays open and the button
                // only asks the React versus module to start the game.
                if (!isPregame) {
                    dismiss();
                } else {
                    ReactVersusManagerModule.startGame();
                }
            }
        });

        arrowImageView = (ImageView)rootView.findViewById(R.id.arrow_tutorial);
        arrowImageView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bounce));
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


}
