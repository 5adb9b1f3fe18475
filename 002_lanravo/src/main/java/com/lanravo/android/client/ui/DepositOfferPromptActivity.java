/*
 * Shows a prompt for a deposit offer over an animated HeavenlyView and logs when it is seen,
 * accepted or cancelled. Accepting opens DepositActivity and closes the prompt; cancelling only
 * closes it.
 */
package com.lanravo.android.client.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.ui.views.HeavenlyView;

public class DepositOfferPromptActivity extends LanravoBaseActivity {

    private Button acceptButton;
    private TextView cancelText;
    private HeavenlyView heavenlyView;

    @Override
    public final void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        setContentView(getResourceResolver().getLayoutId("lanravo_i11_prompt_deposit_offer"));

        // Log a deposit offer being seen
        Analytics.trackEvent(getResourceResolver(), this, "Deposit Offer Prompt Seen", null);

        findViews();
        setupListeners();
    }

    private void findViews() {
        acceptButton = (Button) findViewByName("lanravoPromptDepositConfirm");
        cancelText = (TextView) findViewByName("lanravoPromptDepositCancel");
        heavenlyView = (HeavenlyView) findViewByName("lanravoHeavenlyView");
    }

    private void setupListeners() {
        // setupListeners configures the view as well as the buttons, so the view set up again
        // after a layout change gets the same settings.
        heavenlyView.setNumberOfRays(5);
        heavenlyView.setNumberOfSparkles(0);

        // The cancel text resource is parsed as HTML before it is shown.
        cancelText.setText(Html.fromHtml(getString(getResourceResolver().getStringId("lanravo_i4_prompt_deposit_cancel"))));
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent(getResourceResolver(), DepositOfferPromptActivity.this, "Deposit Offer Prompt Cancel", null);
                finish();
            }
        });
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent(getResourceResolver(), DepositOfferPromptActivity.this, "Deposit Offer Prompt Accept", null);
                Intent depositIntent = new Intent(DepositOfferPromptActivity.this, DepositActivity.class);
                startActivity(depositIntent);
                // Finishing after starting DepositActivity takes the prompt off the back stack, so
                // going back does not return to it.
                finish();
            }
        });
    }

    /**
     * The animation is started in onStart2, paused in onStop2 and stopped in onDestroy2,
     * following the activity lifecycle.
     */
    @Override
    public final void onStart2() {
        super.onStart2();
        heavenlyView.startAnimation();
    }

    @Override
    public final void onStop2() {
        super.onStop2();
        heavenlyView.pauseAnimation();
    }

    @Override
    public final void onDestroy2() {
        super.onDestroy2();
        heavenlyView.stopAnimation();
    }

    @Override
    public final void onConfigurationUpdated(Configuration newConfig) {
        // Unlike the other screens, this override does not call super.onConfigurationUpdated.
        // After the views are looked up again, the new HeavenlyView is not started until the next
        // onStart2.
        setContentView(getResourceResolver().getLayoutId("lanravo_i11_prompt_deposit_offer"));
        findViews();
        setupListeners();
    }
}
