/*
 * Lists the alert kinds for GeneralAlertDialog, each pairing a message string resource with
 * whether the cancel and ok buttons show; the dialog copies these into its static flags when built
 * from a type.
 */
package com.lanravo.fragment.dialog;

import com.lanravo.R;

public enum GeneralAlertDialogType {

    /**
     * Arguments are the message resource, show cancel, and show ok.
     */
    HTTP_CONNECTION_ERROR(R.string.skz_friendly_error_msg, true, false),
    TIMEOUT_ON_SUBMIT_SCORE(R.string.skz_timeout_on_submit_score, false, false),
    TIMEOUT_ON_JOIN_MATCH(R.string.skz_timeout_on_join_match, true, false),
    TIMEOUT_ON_DEPOSIT(R.string.skz_timeout_on_deposit, false, false),
    PASSWORD_VERIFICATION_ERROR(R.string.skz_password_verification_error, true, true),
    EMAIL_VALIDATION_ERROR(R.string.skz_email_validation_error, false, true),
    JOIN_MATCH_ERROR(R.string.skz_password_verification_error, true, false),
    START_MATCH_ERROR(R.string.skz_start_match_error, false, true);

    private int errorMessage;
    private boolean showCancel;
    private boolean showOk;

    private GeneralAlertDialogType(int errorMessage, boolean showCancel, boolean showOk) {
        this.errorMessage = errorMessage;
        this.showCancel = showCancel;
        this.showOk = showOk;

    }

    public int getErrorMessage() {
        return errorMessage;
    }

    /**
     * Enum constants are single shared instances, so these setters change the values every later
     * use of that constant sees.
     */
    public void setErrorMessage(int errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isShowCancel() {
        return showCancel;
    }

    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    public boolean isShowOk() {
        return showOk;
    }

    public void setShowOk(boolean showOk) {
        this.showOk = showOk;
    }
}
