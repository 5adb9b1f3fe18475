/*
 * Builds alert dialogs from a custom layout, loaded by resource name, in place of the stock
 * AlertDialog views. The constructor inflates the layout and looks up the title, message and two
 * button views. Every title, message and button setter, including the overridden stock ones,
 * writes into those views and stores the button listeners. show() hides any button left without
 * text, lets the base builder create the dialog, attaches the inflated layout to its window, and
 * only then wires the buttons to the stored listeners. setView is blocked, so the layout stays the
 * only content.
 */
package com.lanravo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanravo.android.client.ui.LanravoBaseActivity;

public final class LanravoDialogBuilder extends AlertDialog.Builder {
    private LanravoBaseActivity activity;
    private LayoutInflater inflater;
    private Button negativeButton;
    private DialogInterface.OnClickListener negativeListener;
    private Button positiveButton;
    private DialogInterface.OnClickListener positiveListener;
    private LanravoContext resources;
    private View dialogView;
    private TextView titleView;
    private TextView messageView;

    public LanravoDialogBuilder(LanravoBaseActivity activity) {
        this(activity,0);
    }

    private LanravoDialogBuilder(LanravoBaseActivity activity, int title) {
        super(activity);
        // Both listeners are defaults until a button setter replaces them; a setter given null
        // leaves that button doing nothing when tapped.
        this.positiveListener = new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        this.negativeListener = new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.resources = activity.getResourceResolver();


        // Inflated with a null parent; show() supplies the layout params later through
        // addContentView.
        this.dialogView = this.inflater.inflate(resources.getLayoutId("lanravo_i4_dialog_base"), null);
        // The font is applied once to the whole inflated tree before the child views are looked
        // up.
        this.activity.applyFont(this.dialogView);
        this.titleView = (TextView)this.dialogView.findViewById(this.resources.getViewId("lanravoDialogTitle"));
        this.messageView = (TextView)this.dialogView.findViewById(this.resources.getViewId("lanravoDialogMessage"));
        this.positiveButton = (Button)this.dialogView.findViewById(this.resources.getViewId("lanravoDialogPositive"));
        this.negativeButton = (Button)this.dialogView.findViewById(this.resources.getViewId("lanravoDialogNegative"));
    }
    public final LanravoDialogBuilder setTitleText(CharSequence title) {
        this.titleView.setText(title);
        return this;
    }

    public final LanravoDialogBuilder setTitleRes(int resId) {
        this.titleView.setText(resId);
        return this;
    }

    public final LanravoDialogBuilder setMessageText(CharSequence message) {
        this.messageView.setText(message);
        return this;
    }

    public final LanravoDialogBuilder setMessageRes(int resId) {
        this.messageView.setText(resId);
        return this;
    }

    public final LanravoDialogBuilder setPositiveButtonRes(int resId, DialogInterface.OnClickListener listener) {
        this.positiveButton.setText(resId);
        this.positiveListener = listener;
        return this;
    }

    public final LanravoDialogBuilder setNegativeButtonRes(int resId, DialogInterface.OnClickListener listener) {
        this.negativeButton.setText(resId);
        this.negativeListener = listener;
        return this;
    }
    @Override // android.app.AlertDialog.Builder
    public final AlertDialog.Builder setView(View customView) {
        // Content is fixed to the inflated layout, so any call throws IllegalAccessError instead
        // of replacing it.
        throw new IllegalAccessError("Not supported with LanravoDialogBuilder");
    }

    @Override // android.app.AlertDialog.Builder
    public final AlertDialog show() {
        // Returns null when the activity is finishing, so callers must check the result before
        // using the dialog.
        if (this.activity.isFinishing()) {
            return null;
        }
        // A button counts as unset when its text is null or empty; if only setPositiveButton was
        // called, the negative button becomes GONE.
        if (this.positiveButton.getText() == null || this.positiveButton.getText().length() == 0) {
            this.positiveButton.setVisibility(View.GONE);
        }
        if (this.negativeButton.getText() == null || this.negativeButton.getText().length() == 0) {
            this.negativeButton.setVisibility(View.GONE);
        }
        // super.show() must come first, because the custom layout can only be added to the window
        // of a dialog that exists.
        final AlertDialog dialog = super.show();
        // MATCH_PARENT for both width and height.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().addContentView(this.dialogView, params);
        // The click handler reads the listener field at click time, so a listener set after show()
        // still applies. The which value is always 0 for both buttons, so a shared listener cannot
        // tell them apart by index.
        this.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                if (LanravoDialogBuilder.this.positiveListener != null) {
                    LanravoDialogBuilder.this.positiveListener.onClick(dialog, 0);
                }
            }
        });
        this.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                if (LanravoDialogBuilder.this.negativeListener != null) {
                    LanravoDialogBuilder.this.negativeListener.onClick(dialog, 0);
                }
            }
        });
        return dialog;
    }

    /**
     * These overrides send the stock AlertDialog button, message and title calls to the custom
     * views, so the base builder's own buttons are never configured; each returns this for
     * chaining.
     */
    public final AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.negativeButton.setText(text);
        this.negativeListener = listener;
        return this;
    }

    public final AlertDialog.Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButtonRes(textId, listener);
    }

    public final AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.positiveButton.setText(text);
        this.positiveListener = listener;
        return this;
    }

    public final AlertDialog.Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButtonRes(textId, listener);
    }

    public final AlertDialog.Builder setMessage(CharSequence text) {
        return setMessageText(text);
    }

    public final AlertDialog.Builder setMessage(int textId) {
        return setMessageRes(textId);
    }

    public final AlertDialog.Builder setTitle(CharSequence text) {
        return setTitleText(text);
    }

    public final AlertDialog.Builder setTitle(int textId) {
        return setTitleRes(textId);
    }
}
