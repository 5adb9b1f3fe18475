/*
 * Shows the terms of service in a dialog. startLoading builds the terms URL from the configured
 * protocol, host, port, API path, platform name and SDK version, then starts a TermsFetchTask
 * whose callback gets this activity. Once termsHtml is set, isDataLoaded reports true and
 * clearLoadingFlag swaps the progress view for the scrolling message and renders the HTML. onStop2
 * cancels a fetch that has not already been cancelled.
 */
package com.lanravo.android.client.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.lanravo.LanravoConfig;
import com.lanravo.TermsFetchTask;

public class TermsOfServiceDialogActivity extends LanravoDialogActivity {
    public String termsHtml;
    private TermsFetchTask termsTask;
    private View progressView;
    private View messageScroll;

    public final void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        // Only the positive button is shown, so the dialog is closed by accepting.
        super.hideNegativeButton = true;
        
        super.title = getResources().getString(
            getResourceResolver().getStringId("lanravo_terms_of_service_title"));
        setDialogWidth(320);
        
        this.findViews();
    }

    protected final boolean isDataLoaded() {
        if (this.termsHtml != null) {
            return true;
        } else {
            return false;
        }
    }
    
    public final void clearLoadingFlag() {
        super.clearLoadingFlag();
        this.messageScroll.setVisibility(View.VISIBLE);
        this.progressView.setVisibility(View.GONE);
        
        // Html.fromHtml turns the fetched markup into styled text, so termsHtml must be set before
        // this runs.
        super.messageView.setText(Html.fromHtml(this.termsHtml));
    }

    protected final void startLoading() {
        super.startLoading();

        LanravoConfig config = getResourceResolver().getConfig();
        String urlStr = config.getHttpProtocol() + "://"
            + config.getHttpHost() + ":" + config.getHttpPort() + "/"
            + String.format("%s/%s/%s/terms",
                LanravoConfig.getApiPath(),
                LanravoConfig.getPlatformName(),
                LanravoConfig.getSdkVersion());
        this.termsTask = new TermsFetchTask(urlStr,
            new TermsFetchTask.TermsCallback(this));
        this.termsTask.execute();
    }

    protected final void setLoadingFlag() {
        super.setLoadingFlag();
        
        this.messageScroll.setVisibility(View.GONE);
        this.progressView.setVisibility(View.VISIBLE);
    }

    public final void onStart2() {
        super.onStart2();
    }
    
    public final void onStop2() {
        super.onStop2();
        if (!this.termsTask.isCancelled()) {
            this.termsTask.cancel(true);
        }
    }
    
    private void findViews() {
        // Bound in onCreate2 because setLoadingFlag and clearLoadingFlag toggle these two views.
        this.progressView = findViewByName("lanravoProgressView");
        this.messageScroll = findViewByName("lanravoDialogMessageScroll");
    }
}
