/*
 * Runs one of two caller-set runnables on each broadcast it receives: the no-connection one when
 * no network is active, and the has-connection one otherwise. Which broadcasts arrive depends on
 * how the receiver is registered, not on this class.
 */
package com.lanravo.util;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;

public class NetworkStateListener extends BroadcastReceiver {

    /**
     * run does nothing, so subclasses override it; extending Binder makes each instance a Binder
     * as well as a Runnable.
     */
    public static class NetworkStateRunnable extends Binder implements Runnable {
        @Override
        public void run() {
        }
    }
    
    private NetworkStateRunnable mNoConnectionRunnable;
    private NetworkStateRunnable mHasConnectionRunnable;
    private static AlertDialog alertDialog;

    public NetworkStateListener() {}


    public void setNoConnectionRunnable(NetworkStateRunnable runnable) {
        this.mNoConnectionRunnable = runnable;
    }

    public void setHasConnectionRunnable(NetworkStateRunnable runnable) {
        this.mHasConnectionRunnable = runnable;
    }


    /**
     * Returns false for a null context or when there is no active network; a network that is still
     * connecting counts as connected.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean result = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            result = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        }
        return result;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(!isNetworkConnected(context)) {
            Timber.d("NO Network Connection");
            // An unset runnable is skipped, so the broadcast only gets logged.
            if (this.mNoConnectionRunnable != null) {
                this.mNoConnectionRunnable.run();
            }
        }
        else {
            Timber.d("HAS Network Connection");
            if (this.mHasConnectionRunnable!= null) {
                this.mHasConnectionRunnable.run();
            }
        }
    }



}
