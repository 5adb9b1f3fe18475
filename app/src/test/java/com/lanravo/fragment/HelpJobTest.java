package com.lanravo.fragment;

import static com.lanravo.activity.SignedInHome.alertText;
import static com.lanravo.activity.SignedInHome.await;
import static com.lanravo.activity.SignedInHome.awaitFragment;
import static com.lanravo.activity.SignedInHome.awaitText;
import static com.lanravo.activity.SignedInHome.click;
import static com.lanravo.activity.SignedInHome.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.Spinner;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.SignedInHome;
import com.lanravo.fragment.dialog.AccountRequiredDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpJobTest {

    @Test
    public void theFaqListsTheServersSubjectsAndShowsTheFirstOnesAnswers() {
        HomeActivity home = SignedInHome.open();
        FragmentManager fm = home.getSupportFragmentManager();
        click(home.getWindow().getDecorView(), R.id.menu_help);
        click(awaitFragment(fm, HelpFragment.class).getView(), R.id.help_faq);
        FAQFragment faq = awaitFragment(fm, FAQFragment.class);
        Spinner subjects = faq.getView().findViewById(R.id.skz_faq_sinpper);
        await(() -> subjects.getCount() == 2);
        assertEquals("Getting started", subjects.getSelectedItem());
        WebView answers = faq.getView().findViewById(R.id.skz_faq_context_body);
        await(() -> shadowOf(answers).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(answers).getLastLoadDataWithBaseURL().data.contains("How do I play?"));
    }

    @Test
    public void contactUsAsksForASavedVerifiedAccountThenSendsATicketThatCanBeAnswered() {
        HomeActivity home = SignedInHome.open();
        FragmentManager fm = home.getSupportFragmentManager();
        click(home.getWindow().getDecorView(), R.id.menu_help);
        HelpFragment help = awaitFragment(fm, HelpFragment.class);
        click(help.getView(), R.id.help_contact);
        AccountRequiredDialog required = awaitFragment(fm, AccountRequiredDialog.class);
        ((AlertDialog) required.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CaptureEmailFragment save = awaitFragment(fm, CaptureEmailFragment.class);
        type(save.getView(), R.id.capture_email_email, "help@example.test");
        type(save.getView(), R.id.capture_email_password, "secret1");
        type(save.getView(), R.id.capture_email_confirm_password, "secret1");
        click(save.getView(), R.id.capture_email_submit);
        VerifyEmailDialog verify = awaitFragment(fm, VerifyEmailDialog.class);
        assertEquals("help@example.test", awaitText(verify.getView(), R.id.skz_verify_email_input));
        // as a player reads the dialog, its first check of the address answers and sets the next one ten
        // seconds on, which sending stops (a check that answers after the send goes on polling once the
        // dialog has closed, and opens the contact screen again)
        await(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 5000);
        click(verify.getView(), R.id.skz_verify_email_send);
        ContactUsFragment contact = awaitFragment(fm, ContactUsFragment.class);

        click(contact.getView(), R.id.skz_contact_us_send_button);
        await(() -> home.getString(R.string.skz_contact_us_empty_message_error).equals(alertText(fm)));
        type(contact.getView(), R.id.ticket_text, "My score was not counted.");
        click(contact.getView(), R.id.skz_contact_us_send_button);
        // the success dialog, not the empty-message alert (an AlertDialog too) that still shows beneath it
        String thanks = home.getString(R.string.skz_contact_us_success_message);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && thanks.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        click(awaitFragment(fm, HelpFragment.class).getView(), R.id.help_support_messages);
        RecyclerView tickets = awaitFragment(fm, SupportMessagesFragment.class).getView().findViewById(R.id.skz_messages_holder);
        await(() -> tickets.getChildCount() == 1);
        tickets.getChildAt(0).performClick();
        SupportMessageDetailsFragment details = awaitFragment(fm, SupportMessageDetailsFragment.class);
        click(details.getView(), R.id.support_message_reply_button);
        type(details.getView(), R.id.skz_reply_content, "Any news?");
        click(details.getView(), R.id.support_message_reply_button);
        await(() -> home.getString(R.string.skz_contact_us_success_message).equals(alertText(fm)));
    }
}
