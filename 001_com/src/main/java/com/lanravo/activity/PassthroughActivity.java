package com.lanravo.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.lanravo.Lanravo;
import com.lanravo.mopub.mobileads.AdProviderMoPub;
import com.lanravo.util.Timber;

/**
 * The passthrough activity ensure an Extra intent is always being sent
 * to and from Lanravo.
 *
 */
public abstract class PassthroughActivity extends LanravoActivity {

    @Override
    public void startActivity(Intent intent) {
        intent.putExtras(getIntent());
        startActivityForResult(intent, Lanravo.START_LANRAVO_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Lanravo.START_LANRAVO_CODE) {
            Timber.d("START_LANRAVO_CODE result: %s", resultCode);
            setResult(resultCode, data);
            if (!AdProviderMoPub.readyToDisplayAds) {
                AdProviderMoPub.readyToDisplayAds = false;
                finish();
            }
        }
    }

    @Override
    public void navigateTo(Fragment aFragment) {
        Timber.d("navigateTo(%s) -> NULL OP", aFragment.getClass().getSimpleName());
    }
}
