package com.lanravo.android.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravo.LanravoUser;
import com.lanravo.TestSupport;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.core.LanravoClientService;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** 002's account jobs: the intro and its info page, sign-up with its terms, log-in, forgot password, verification, username, log-out. */
@RunWith(RobolectricTestRunner.class)
public class ClassicAccountJobTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private Intent next() {
        TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private void logOut() {
        AtomicBoolean done = new AtomicBoolean();
        LanravoClientService.connect(app, (context, taskManager) -> {
            Analytics.logout(true, context, app);
            done.set(true);
        });
        TestSupport.await(done::get);
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void theIntroShowsItsInfoPageOnFirstUseAndLeadsToSignUp() {
        Player002.signUp("intro"); // registers the service; the intro is then opened as a new player
        logOut();
        FirstUseIntroActivity intro = Player002.open(FirstUseIntroActivity.class, new Intent(app, FirstUseIntroActivity.class));
        assertEquals(FirstUseMoreInfoActivity.class.getName(), next().getComponent().getClassName());
        FirstUseMoreInfoActivity info = Player002.open(FirstUseMoreInfoActivity.class, new Intent(app, FirstUseMoreInfoActivity.class));
        info.findViewByName("lanravoCreateAccount").performClick();
        assertEquals(CreateAccountActivity.class.getName(), next().getComponent().getClassName());
        intro.findViewByName("lanravoFirstUseIntroCreateAccount").performClick();
        assertEquals(CreateAccountActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void theInfoPageSendsASignedInPlayerToTheLobbyStillSignedIn() {
        String email = Player002.signUp("info");
        Player002.open(FirstUseMoreInfoActivity.class, new Intent(app, FirstUseMoreInfoActivity.class));
        assertEquals(TournamentInfoActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(email, ((LanravoUser) Analytics.loadObject(app, "CURRENT_USER")).username);
    }

    @Test
    public void signingUpKeepsThePlayerAndOpensTheLobby() {
        String email = Player002.signUp("create");
        LanravoUser user = (LanravoUser) Analytics.loadObject(app, "CURRENT_USER");
        assertEquals(email, user.username);
        CreateAccountActivity create = Player002.open(CreateAccountActivity.class, new Intent(app, CreateAccountActivity.class));
        create.findViewByName("lanravoToSText").performClick();
        Intent terms = next();
        assertEquals(TermsOfServiceDialogActivity.class.getName(), terms.getComponent().getClassName());
        TermsOfServiceDialogActivity dialog = Player002.open(TermsOfServiceDialogActivity.class, terms);
        TextView message = (TextView) dialog.findViewByName("lanravoDialogMessage");
        TestSupport.await(() -> message.getText().toString().contains("Terms"));
    }

    @Test
    public void loggingInOpensTheLobbyAndAWrongPasswordIsRefused() {
        String email = Player002.signUp("login");
        logOut();
        FirstUseIntroActivity intro = Player002.open(FirstUseIntroActivity.class, new Intent(app, FirstUseIntroActivity.class));
        shadowOf(app).clearNextStartedActivities();
        ((EditText) intro.findViewByName("lanravoFirstUseIntroUsername")).setText(email);
        ((EditText) intro.findViewByName("lanravoFirstUseIntroPassword")).setText("wrong");
        intro.findViewByName("lanravoFirstUseIntroLogin").performClick();
        assertEquals(LoginErrorDialogActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(Analytics.isLoggedIn(intro.getResourceResolver(), intro));

        ((EditText) intro.findViewByName("lanravoFirstUseIntroPassword")).setText(email);
        intro.findViewByName("lanravoFirstUseIntroLogin").performClick();
        assertEquals(TournamentInfoActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(Analytics.isLoggedIn(intro.getResourceResolver(), intro));
    }

    @Test
    public void aForgottenPasswordIsSentForTheNamedPlayer() {
        String email = Player002.signUp("forgot");
        ForgotPasswordDialogActivity dialog = Player002.open(ForgotPasswordDialogActivity.class, new Intent(app, ForgotPasswordDialogActivity.class));
        ((EditText) dialog.findViewByName("lanravoForgotPasswordEmailOrUsername")).setText(email);
        dialog.findViewByName("lanravoForgotPasswordSendButton").performClick();
        TestSupport.await(dialog::isFinishing);
    }

    @Test
    public void aNewAccountsCashRequestOpensTheVerificationScreenWhichVerifiesTheEmail() {
        Player002.signUp("verify");
        DepositActivity deposit = Player002.open(DepositActivity.class, new Intent(app, DepositActivity.class));
        TestSupport.await(deposit::isFinishing); // its PAYMENT_DEPOSIT_INFO was answered 170
        Intent verify = next();
        assertEquals(VerificationRequiredActivity.class.getName(), verify.getComponent().getClassName());
        VerificationRequiredActivity screen = Player002.open(VerificationRequiredActivity.class, verify);
        screen.findViewByName("lanravoSendButton").performClick();
        TestSupport.await(screen::isFinishing);
        DepositActivity again = Player002.open(DepositActivity.class, new Intent(app, DepositActivity.class));
        TestSupport.await(() -> DepositActivity.getSelectedOffer(again) != null); // verified, its offers load
    }

    @Test
    public void theUsernameUpdateIsKept() {
        Player002.signUp("rename");
        UpdateUsernameActivity screen = Player002.open(UpdateUsernameActivity.class, new Intent(app, UpdateUsernameActivity.class));
        String name = "renamed" + System.nanoTime();
        ((EditText) screen.findViewByName("lanravoUsername")).setText(name);
        screen.findViewByName("lanravoUpdateButton").performClick();
        TestSupport.await(screen::isFinishing);
        assertEquals(name, ((LanravoUser) Analytics.loadObject(app, "CURRENT_USER")).username);
    }

    @Test
    public void logOutFromTheMenusAccountPage() {
        Player002.signUp("logout");
        TournamentInfoActivity lobby = Player002.open(TournamentInfoActivity.class, new Intent(app, TournamentInfoActivity.class));
        shadowOf(app).clearNextStartedActivities();
        lobby.handleMenuItem(new RoboMenuItem(lobby.getResourceResolver().getViewId("lanravoMenuMyAccount")));
        MyAccountActivity account = Player002.open(MyAccountActivity.class, next());
        ListView rows = (ListView) account.findViewByName("lanravoListView");
        TestSupport.await(() -> rows.getCount() > 0);
        rows.performItemClick(null, rows.getCount() - 1, rows.getCount() - 1);
        assertEquals(FirstUseIntroActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(Analytics.isLoggedIn(account.getResourceResolver(), account));
    }
}
