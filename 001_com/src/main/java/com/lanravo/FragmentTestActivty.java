/*
 * Every entry point (the intent factory, activity creation and fragment navigation) throws the
 * same RuntimeException, so any attempt to use this activity fails immediately.
 */
package com.lanravo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanravo.activity.LanravoActivity;

public class FragmentTestActivty extends LanravoActivity {

    public static Intent getFragmentIntent(Context context, Class<? extends Fragment> fragment, Bundle fragmentArgs) {
        throw notImplemented();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base activity's onCreate runs first, so the throw happens only after the superclass
        // has begun setting up.
        throw notImplemented();
    }

    @Override
    public void navigateTo(Fragment fragment) {
        throw notImplemented();
    }

    /**
     * Returns the exception rather than throwing it, so callers write "throw notImplemented()" and
     * the compiler sees each method end.
     */
    private static RuntimeException notImplemented() {
        return new RuntimeException("FragmentTestActivity should not be used in a live environment");
    }
}
