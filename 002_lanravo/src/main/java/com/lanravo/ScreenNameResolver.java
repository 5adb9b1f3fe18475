/*
 * Maps UI activity classes to the readable names used when reporting screens to analytics. The
 * table is a static map filled once, when the class is loaded, and only read after that.
 * getAnalyticsName looks up the exact class object, so every activity that reports a screen needs
 * its own entry; a class with no entry gets an unchecked exception instead of a fallback name.
 */
package com.lanravo;

import com.lanravo.android.client.ui.CashPinActivity;
import com.lanravo.android.client.ui.ConfirmJoinDialogActivity;
import com.lanravo.android.client.ui.CongratsModalActivity;
import com.lanravo.android.client.ui.ContactCustomerServiceActivity;
import com.lanravo.android.client.ui.CreateAccountActivity;
import com.lanravo.android.client.ui.DepositActivity;
import com.lanravo.android.client.ui.DepositOfferPromptActivity;
import com.lanravo.android.client.ui.DepositSuccessDialogActivity;
import com.lanravo.android.client.ui.FirstUseIntroActivity;
import com.lanravo.android.client.ui.FirstUseMoreInfoActivity;
import com.lanravo.android.client.ui.ForgotPasswordDialogActivity;
import com.lanravo.android.client.ui.GameHistoryActivity;
import com.lanravo.android.client.ui.GamersActivity;
import com.lanravo.android.client.ui.GamersEmailActivity;
import com.lanravo.android.client.ui.GamersEmailMultiActivity;
import com.lanravo.android.client.ui.GamersFirstUseDialogActivity;
import com.lanravo.android.client.ui.GamersInviteActivity;
import com.lanravo.android.client.ui.GamersSearchActivity;
import com.lanravo.android.client.ui.LoginDialogActivity;
import com.lanravo.android.client.ui.LoginErrorDialogActivity;
import com.lanravo.android.client.ui.MenuDialogActivity;
import com.lanravo.android.client.ui.MyAccountActivity;
import com.lanravo.android.client.ui.MyAccountDetailsActivity;
import com.lanravo.android.client.ui.PlayAgainDialogActivity;
import com.lanravo.android.client.ui.ProfileActivity;
import com.lanravo.android.client.ui.RootDialogActivity;
import com.lanravo.android.client.ui.LanravoDialogActivity;
import com.lanravo.android.client.ui.SubmitGameResultDialogActivity;
import com.lanravo.android.client.ui.TauntActivity;
import com.lanravo.android.client.ui.TermsOfServiceDialogActivity;
import com.lanravo.android.client.ui.TournamentDetailsActivity;
import com.lanravo.android.client.ui.TournamentInfoActivity;
import com.lanravo.android.client.ui.TournamentResultsActivity;
import com.lanravo.android.client.ui.TournamentStatusSyncActivity;
import com.lanravo.android.client.ui.UpdateUsernameActivity;
import com.lanravo.android.client.ui.UpdateUsernamePromptActivity;
import com.lanravo.android.client.ui.VerificationRequiredActivity;
import com.lanravo.android.client.ui.Withdraw1Activity;
import com.lanravo.android.client.ui.Withdraw1bActivity;
import com.lanravo.android.client.ui.Withdraw2Activity;
import com.lanravo.android.client.ui.Withdraw3Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static state and a static lookup; it is never instantiated.
 */
public final class ScreenNameResolver
{
    /**
     * Unchecked, so callers need not declare it, and a missing entry can stop the caller unless it
     * is caught.
     */
    public static final class MissingAnalyticsNameException
            extends
                RuntimeException
    {
        public MissingAnalyticsNameException(String detailMessage)
        {
            super(detailMessage);
        }
    }

    /**
     * Keys are Class objects, so a subclass of a mapped activity does not inherit its parent's
     * name and needs an entry of its own.
     */
    public static String getAnalyticsName(Class<?> forClass)
    {
        // containsKey is checked first so a missing class throws instead of returning null. A null
        // argument fails containsKey and then throws a NullPointerException when getName is
        // called.
        if (_analyticsNames.containsKey(forClass))
        {
            return _analyticsNames.get(forClass);
        }
        else
        {
            // The message carries the full class name, so the failing activity can be found and
            // added below.
            throw new MissingAnalyticsNameException(
                    "No analytics name was defined for class: " + forClass.getName());
        }
    }

    /**
     * Written only in the static block below; getAnalyticsName only reads it.
     */
    private static Map<Class<?>, String> _analyticsNames;
    static
    {
        // A plain HashMap; if the same class were put twice, the later name would replace the
        // earlier one.
        _analyticsNames = new HashMap<Class<?>, String>();
        // Each put pairs one imported activity with the text reported for it; changing a string
        // changes the name sent from then on.
        _analyticsNames.put(UpdateUsernameActivity.class,
                "Update Username");
        _analyticsNames.put(ConfirmJoinDialogActivity.class,
                "Tournament Entry Confirmation Dialog");
        _analyticsNames.put(ContactCustomerServiceActivity.class,
                "Contact Customer Service Screen");
        _analyticsNames.put(CreateAccountActivity.class,
                "Create Account Screen");
        _analyticsNames.put(DepositActivity.class,
                "Deposit Screen");
        // The reported name can differ from the class name, so only this table links a screen name
        // back to its activity.
        _analyticsNames.put(FirstUseIntroActivity.class,
                "Landing Screen");
        _analyticsNames.put(FirstUseMoreInfoActivity.class,
                "What is Lanravo? Screen");
        _analyticsNames.put(ForgotPasswordDialogActivity.class,
                "Forgot Password Dialog");
        _analyticsNames.put(GameHistoryActivity.class,
                "Game History Screen");
        _analyticsNames.put(GamersActivity.class,
                "Gamers Screen");
        // The single-address and multiple-address invite screens are separate classes, so each
        // gets its own name.
        _analyticsNames.put(GamersEmailActivity.class,
                "Invite Single Screen (Single email address)");
        _analyticsNames.put(GamersEmailMultiActivity.class,
                "Invite Multiple Screen (Multiple email addresses)");
        _analyticsNames.put(GamersFirstUseDialogActivity.class,
                "Invite Gamers Dialog (Invite through social/email/contacts)");
        _analyticsNames.put(GamersInviteActivity.class,
                "Invite (Select From Contacts) Screen");
        _analyticsNames.put(GamersSearchActivity.class,
                "Gamers Search Screen");
        // The text in brackets is part of the reported name, not a comment.
        _analyticsNames.put(LoginDialogActivity.class,
                "Login Dialog (Session expires and requires relogin)");
        _analyticsNames.put(LoginErrorDialogActivity.class,
                "Login Error Dialog");
        _analyticsNames.put(MenuDialogActivity.class,
                "Menu");
        _analyticsNames.put(MyAccountActivity.class,
                "My Account Screen");
        _analyticsNames.put(MyAccountDetailsActivity.class,
                "My Account Details Screen");
        _analyticsNames.put(PlayAgainDialogActivity.class,
                "Play Again Dialog");
        _analyticsNames.put(ProfileActivity.class,
                "Profile Screen");
        _analyticsNames.put(RootDialogActivity.class,
                "Root Dialog (root detected)");
        // Shared by every dialog shown through this class, so those dialogs all report one name.
        _analyticsNames.put(LanravoDialogActivity.class,
                "Generic Dialog");
        _analyticsNames.put(SubmitGameResultDialogActivity.class,
                "Submitting Score Dialog");
        // The string is sent exactly as written, spelling included.
        _analyticsNames.put(TermsOfServiceDialogActivity.class,
                "Terms of Serivce Dialog");
        _analyticsNames.put(TournamentDetailsActivity.class,
                "Tournament Details Screen");
        // A class named TournamentInfoActivity reports as "Tournament List Screen".
        _analyticsNames.put(TournamentInfoActivity.class,
                "Tournament List Screen");
        _analyticsNames.put(TournamentResultsActivity.class,
                "Tournament Results Screen");
        _analyticsNames.put(TournamentStatusSyncActivity.class,
                "Tournament Status Sync Screen");
        _analyticsNames.put(VerificationRequiredActivity.class,
                "Email Verification Required Screen");
        // The withdraw activities are separate classes, so each one reports its own name.
        _analyticsNames.put(Withdraw1Activity.class,
                "Withdraw Amount Screen");
        _analyticsNames.put(Withdraw1bActivity.class,
                "Withdraw Forfeit Bonus Screen");
        _analyticsNames.put(Withdraw2Activity.class,
                "Withdraw Information Screen");
        _analyticsNames.put(Withdraw3Activity.class,
                "Withdraw Summary Screen");
        _analyticsNames.put(DepositSuccessDialogActivity.class,
                "Deposit Success Dialog");
        _analyticsNames.put(UpdateUsernamePromptActivity.class,
                "Change Username Prompt");
        _analyticsNames.put(DepositOfferPromptActivity.class,
                "Deposit Offer Prompt");
        _analyticsNames.put(CongratsModalActivity.class,
                "Congrats Modal");
        _analyticsNames.put(TauntActivity.class,
                "Taunt Selection Screen");
        // Activities added to the app later need an entry here before they can report a screen.
        _analyticsNames.put(CashPinActivity.class,
                "Cash PIN Activity");
    }
}
