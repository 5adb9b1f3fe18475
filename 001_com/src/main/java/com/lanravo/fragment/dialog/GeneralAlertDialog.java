/*
 * Builds and shows a one-off alert dialog fragment. Its title, message and button text travel in
 * its argument Bundle, while button visibility, the exclamation icon and the click listener live
 * in static fields shared by every instance. Each newInstance factory fills the Bundle and sets
 * some of those static flags. onCreateDialog later reads both, so the flags in force are those
 * left by the last factory or setter call before the dialog is built. Retrofit errors become a
 * message from the first entry of the JSON error array in the response body, or fall back to a
 * connection-error type.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.Lanravo;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.io.InputStreamReader;

import retrofit.RetrofitError;

public class GeneralAlertDialog extends DialogFragment {
    public static final String TAG = GeneralAlertDialog.class.getCanonicalName();

    private static final String ARG_TITLE = ".title";
    private static final String ARG_TITLE_ID = ".titleID";
    private static final String ARG_MESSAGE = ".message";
    private static final String ARG_MESSAGE_ID = ".messageID";
    private static final String ARG_BUTTON = ".button";
    private static final String ARG_BUTTON_ID = ".buttonID";

    /**
     * Shared by all instances and not cleared here, so a listener set for one dialog also receives
     * clicks from later dialogs that don't replace it.
     */
    private static NoticeDialogListener mListener;
    /**
     * Read in onCreateDialog. The single-message factories set it to true, the four-argument int
     * factory sets it to the caller's choice, and the title/message/button factories leave it
     * untouched.
     */
    private static boolean mShowExclamator;

    public static void setListener(NoticeDialogListener mListener) {
        GeneralAlertDialog.mListener = mListener;
    }

    /**
     * Static; when false, onCreateDialog hides the cancel button. Factories that don't set it keep
     * the value from the previous call, so a dialog can inherit a hidden cancel button.
     */
    private static boolean allowCancel = true;
    /**
     * Per-instance and starts true; when false, onCreateDialog hides the cancel button
     * independently of allowCancel.
     */
    private boolean showCancelButton = true;

    public static void setShowOkButton(boolean showOkButton) {
        GeneralAlertDialog.showOkButton = showOkButton;
    }

    public static void setShowRetryButton(boolean showRetryButton) {
        GeneralAlertDialog.showRetryButton = showRetryButton;
    }

    /**
     * When true, onCreateDialog hides retry and shows ok. Like allowCancel, it is not reset after
     * a dialog is built.
     */
    private static boolean showOkButton = false;
    /**
     * Reset to false at the end of onCreateDialog and by the cancel and ok handlers, so it applies
     * only to the next dialog built after it is set.
     */
    private static boolean showRetryButton = false;


    /////////  RetrofitError interface methods  //////////////////////////////////////////////////////////////
    public static GeneralAlertDialog newInstance(RetrofitError aError) {
        // A parsed server error takes precedence over the transport kind, and its message becomes
        // the whole dialog text.
        com.lanravo.model.Error error = errorFromRetrofitError(aError);
        if (error != null) {
            return newInstance(error.message);
        } else if (aError.getKind() == RetrofitError.Kind.NETWORK || aError.getKind() == RetrofitError.Kind.UNEXPECTED) {
            // Network and unexpected failures get the friendly connection-error text from the enum
            // type.
            return newInstance(aError, GeneralAlertDialogType.HTTP_CONNECTION_ERROR);
        } else {
            // Remaining kinds with no parseable body use the kind as the title, for example "HTTP
            // ERROR:", and Retrofit's message as the text, with no button text.
            return newInstance(aError.getKind() + " ERROR:", aError.getMessage(), null);
        }
    }

    public static com.lanravo.model.Error errorFromRetrofitError(RetrofitError retrofitError) {
        com.lanravo.model.Error[] err;
        com.lanravo.model.Error myError = null;
        try {
            // Expects the body to be a JSON array of Error objects and keeps only the first. A
            // missing response or body, an unreadable stream or malformed JSON throws, is logged,
            // and yields null.
            err = Lanravo.GSON.fromJson(new InputStreamReader(retrofitError.getResponse().getBody().in()), com.lanravo.model.Error[].class);
            if (err != null && err.length > 0)
                myError = err[0];
        } catch (Exception e) {
            Timber.e("Error reading retrofitError");
        }
        return myError;
    }

    public static GeneralAlertDialog newInstance(RetrofitError aError, GeneralAlertDialogType errorType) {
        // aError itself is not read; the type alone chooses the message and the cancel/ok flags.
        // With a null type the message id stays 0 and the static flags keep their earlier values.
        int errorMsg = 0;
        if (errorType != null) {
            errorMsg = errorType.getErrorMessage();
            allowCancel = errorType.isShowCancel();
            showOkButton = errorType.isShowOk();
        }
        // Delegating to the single-message factory also turns the exclamation icon on.
        return newInstance(errorMsg);
    }

    public static GeneralAlertDialog newInstance(RetrofitError aError, GeneralAlertDialogType errorType, NoticeDialogListener listener) {
        // Replaces the shared listener before building, so it applies to this dialog and to later
        // ones.
        mListener = listener;
        return newInstance(aError, errorType);
    }
    /////////  END RetrofitError interface methods  ////////////////////////////////////////////////////////////////////////////////////////////////////////


    /////////  Standard Static Constructors  /////////////////////////////////////////////////////////////////////////////////////////
    public static GeneralAlertDialog newInstance(@StringRes int aTitleRes, @StringRes int aMessageRes, @StringRes int aButtonRes) {
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);

        // Zero skips the key, so onCreateDialog hides the title. The message id is stored even
        // when it is zero.
        if (aTitleRes > 0)
            args.putInt(ARG_TITLE_ID, aTitleRes);

        args.putInt(ARG_MESSAGE_ID, aMessageRes);

        // A stored button id also makes the retry button visible in onCreateDialog, carrying this
        // text.
        if (aButtonRes > 0)
            args.putInt(ARG_BUTTON_ID, aButtonRes);

        return dialog;
    }

    public static GeneralAlertDialog newInstance(String aTitle, String aMessage, String aButtonText) {
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);

        // Null title or button text is left out of the Bundle, so onCreateDialog falls back to the
        // id keys or hides the title.
        if (aTitle != null)
            args.putString(ARG_TITLE, aTitle);

        args.putString(ARG_MESSAGE, aMessage);

        if (aButtonText != null)
            args.putString(ARG_BUTTON, aButtonText);

        return dialog;
    }

    public static GeneralAlertDialog newInstance(@StringRes int aMessage) {
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);

        args.putInt(ARG_MESSAGE_ID, aMessage);
        mShowExclamator = true;
        return dialog;
    }

    public static GeneralAlertDialog newInstance(@StringRes int aMessage, boolean showCancel, boolean showOK) {
        // Defaults the exclamation icon to shown.
        return newInstance(aMessage, showCancel, showOK, true);
    }

    public static GeneralAlertDialog newInstance(@StringRes int aMessage, boolean showCancel, boolean showOK, boolean showExclamator) {
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        // The flags go to the shared static fields, not the Bundle, so they take effect for
        // whichever dialog builds next.
        allowCancel = showCancel;
        showOkButton = showOK;
        args.putInt(ARG_MESSAGE_ID, aMessage);
        mShowExclamator = showExclamator;
        return dialog;
    }

    public static GeneralAlertDialog newInstance(String aMessage, boolean showCancel, boolean showOK) {
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        allowCancel = showCancel;
        showOkButton = showOK;
        args.putString(ARG_MESSAGE, aMessage);
        mShowExclamator = true;
        return dialog;
    }

    /**
     * Retry and listener settings go through the static setters. The exclamation flag keeps
     * whatever the previous call set.
     */
    public static GeneralAlertDialog newInstance(@StringRes int aMessage, boolean showCancelButton, boolean showRetryButton, NoticeDialogListener listener) {
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        allowCancel = showCancelButton;
        setShowRetryButton(showRetryButton);
        setListener(listener);

        args.putInt(ARG_MESSAGE_ID, aMessage);

        return dialog;
    }

    public static GeneralAlertDialog newInstance(String aMessage) {
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);

        args.putString(ARG_MESSAGE, aMessage);
        mShowExclamator = true;
        return dialog;
    }
    /////////  END Standard Static Constructors  ////////////////////////////////////////////////////////////////////////////////////////////

    public void show(FragmentManager aMgr) {
        // A null or destroyed manager can't take transactions, so nothing is shown and only a
        // warning is logged.
        if (aMgr != null && !aMgr.isDestroyed()) {
            // Dismissing any fragment already under TAG keeps at most one of these dialogs on
            // screen.
            Fragment existing = aMgr.findFragmentByTag(TAG);
            if (existing != null && existing instanceof DialogFragment)
                ((DialogFragment) existing).dismiss();

            try {
                // commit throws IllegalStateException once the host has saved its state; that case
                // is logged instead of propagating.
                aMgr.beginTransaction().add(this, TAG).commit();
            } catch (IllegalStateException e) {
                Timber.w("FragmentManager == null, cannot show GeneralAlertDialog!", e);
            }
        } else
            Timber.w("FragmentManager == null, cannot show GeneralAlertDialog!");
    }

    /**
     * Sets the static allowCancel flag that onCreateDialog reads. The per-instance
     * showCancelButton field is separate.
     */
    public static void setShowCancelButton(boolean showCancelButton) {
        allowCancel = showCancelButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // All text and buttons come from the inflated layout, not from builder setters.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final Bundle args = getArguments();
        final View dialogView = inflater.inflate(R.layout.dialog_general_error_message, null);
        //customize the views a bit
        final TextView errorTitle = ViewUtils.byId(dialogView, R.id.skz_error_title);
        final TextView errorContent = ViewUtils.byId(dialogView, R.id.skz_error_text);
        final Button cancelButton = ViewUtils.byId(dialogView, R.id.skz_error_button_cancel);
        final Button retryButton = ViewUtils.byId(dialogView, R.id.skz_error_button_retry);
        final Button okButton = ViewUtils.byId(dialogView, R.id.skz_error_button_ok);
        // Order matters: showOkButton hides retry and shows ok, then showRetryButton can re-show
        // retry, so with both set both buttons appear.
        if (!allowCancel)
            cancelButton.setVisibility(View.GONE);
        if (showOkButton) {
            retryButton.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        }
        if (showRetryButton)
            retryButton.setVisibility(View.VISIBLE);
        final ImageView exclamatoryImage = ViewUtils.byId(dialogView, R.id.skz_error_exclamatory_image);
        // Picasso loads the drawable scaled to fit the image view. When the flag is off, the view
        // is removed from the layout.
        if (mShowExclamator) {
            //load the exclamator image
            Picasso.with(getActivity()).load(R.drawable.exclamatory_mark).fit().into(exclamatoryImage);
        } else
            exclamatoryImage.setVisibility(View.GONE);

        // String keys take precedence over resource-id keys; with neither, the title is hidden.
        if (args.containsKey(ARG_TITLE))
            errorTitle.setText(args.getString(ARG_TITLE));
        else if (args.containsKey(ARG_TITLE_ID))
            errorTitle.setText(args.getInt(ARG_TITLE_ID));
        else
            errorTitle.setVisibility(View.GONE);

        // If neither message key exists, the text view keeps whatever the layout defines.
        if (args.containsKey(ARG_MESSAGE))
            errorContent.setText(args.getString(ARG_MESSAGE));
        else if (args.containsKey(ARG_MESSAGE_ID))
            errorContent.setText(args.getInt(ARG_MESSAGE_ID));

        if (args.containsKey(ARG_BUTTON))
            retryButton.setText(args.getString(ARG_BUTTON));
        else if (args.containsKey(ARG_BUTTON_ID)) {
            // Clearing the transformation shows the resource text as written, instead of any
            // transformation such as all caps that the button style applies.
            retryButton.setTransformationMethod(null);
            retryButton.setText(args.getInt(ARG_BUTTON_ID));
            retryButton.setVisibility(View.VISIBLE);
        }


        if (!showCancelButton)
            cancelButton.setVisibility(View.GONE);


        // Retry and ok both report a positive click; the listener runs before the dialog is
        // dismissed.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onDialogPositiveClick(GeneralAlertDialog.this);
                if (getDialog() != null)
                    getDialog().dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onDialogNegativeClick(GeneralAlertDialog.this);
                if (getDialog() != null)
                    getDialog().dismiss();
                // Also resets the retry flag here; the retry handler does not.
                setShowRetryButton(false);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onDialogPositiveClick(GeneralAlertDialog.this);
                if (getDialog() != null)
                    getDialog().dismiss();
                setShowRetryButton(false);
            }
        });
        builder.setView(dialogView);

        Dialog dialog = builder.create();
        // Touches outside the dialog don't close it.
        dialog.setCanceledOnTouchOutside(false);
        // Reset the shared retry flag so the next dialog doesn't inherit it
        setShowRetryButton(false);
        return dialog;
    }

    /**
     * Callbacks receive this fragment: positive comes from retry or ok, negative from cancel.
     */
    public interface NoticeDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);

        void onDialogNegativeClick(DialogFragment dialog);
    }
}
