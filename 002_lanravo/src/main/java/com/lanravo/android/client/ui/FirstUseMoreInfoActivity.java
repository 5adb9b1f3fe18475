/*
 * Builds the info screen, whose create-account button and inner info box open account creation and
 * whose "already have an account" link closes the screen. The layout is built with findViews and
 * setUpListeners in onCreate2 and again after a configuration change. The menu and user view are
 * hidden each time, and the user view is hidden again in onStart2. If a session already exists
 * when the screen is created, the tournament screen opens on top of it.
 */
package com.lanravo.android.client.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lanravo.android.client.Analytics;

/**
 * Info screen about Lanravo with a link to create an account; "already have an account" returns to
 * the previous screen.
 */
public class FirstUseMoreInfoActivity extends LanravoBaseActivity {

    private TextView taglineView;
    private View createAccountButton;
    private View innerInfoBox;
    private TextView alreadyHaveAccountView;

    @Override
    public final void onCreate2(final Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);

        setContentView(getResourceResolver().getLayoutId("lanravo_i4_activity_first_use_more_info"));
        viewHelper.hideMenu();
        // The user view is hidden again in onStart2, because hiding it at creation alone does not
        // cover a restart.
        viewHelper.hideUserView();

        findViews();
        setUpListeners();

        // If we're already logged in, go directly to the tournament list.
        if (Analytics.isLoggedIn(getResourceResolver(), this)) {
            // The screen is not finished, so the layout above stays built behind the tournament
            // screen.
            startActivity(new Intent(this, TournamentInfoActivity.class));
        }
    }

    @Override
    public final void onStart2() {
        super.onStart2();
        viewHelper.hideUserView();
    }

    @Override
    public final void onConfigurationUpdated(final Configuration configuration) {
        super.onConfigurationUpdated(configuration);

        // A configuration change repeats the creation steps so the new views are bound and have
        // listeners.
        setContentView(getResourceResolver().getLayoutId("lanravo_i4_activity_first_use_more_info"));
        viewHelper.hideMenu();
        viewHelper.hideUserView();

        findViews();
        setUpListeners();
    }

    /**
     * Fetch all the root-level views, for quick access.
     */
    private void findViews() {
        taglineView = (TextView) findViewByName("lanravoInfoTagline");
        createAccountButton = findViewByName("lanravoCreateAccount");
        innerInfoBox = findViewByName("lanravoInnerInfoBox");
        alreadyHaveAccountView = (TextView) findViewByName("lanravoAlreadyHaveAnAccount");
    }

    /**
     * Once we reset all the root views, we need to reattach all the listeners.
     */
    private void setUpListeners() {
        final View.OnClickListener createAccountListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivity(new Intent(FirstUseMoreInfoActivity.this, CreateAccountActivity.class));
            }
        };

        // The tagline string is read as HTML, so markup in the resource is shown as styled text.
        taglineView.setText(Html.fromHtml(getString(getResourceResolver().getStringId("lanravo_i4_info_tagline"))));

        createAccountButton.setOnClickListener(createAccountListener);
        // The whole info box opens account creation, just like the button.
        innerInfoBox.setOnClickListener(createAccountListener);

        alreadyHaveAccountView.setText(Html.fromHtml(getString(getResourceResolver().getStringId("lanravo_i4_already_have_an_account"))));
        alreadyHaveAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Finishing returns to whichever screen opened this one, for example the login
                // intro.
                finish();
            }
        });
    }
}
