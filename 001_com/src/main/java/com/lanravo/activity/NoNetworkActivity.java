package com.lanravo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.lanravo.R;
import com.lanravo.util.NetworkStateListener;

public class NoNetworkActivity extends Activity {
	public static final String RELAUNCH_LANRAVO = "RelaunchLanravo";
	AlertDialog alertDialog;
	NetworkStateListener registeredListener;
	
	@Override
    public void onCreate(Bundle aState) {
		super.onCreate(aState);
		setContentView(R.layout.activity_no_network);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra(RELAUNCH_LANRAVO);
		final NetworkStateListener.NetworkStateRunnable runnable = (NetworkStateListener.NetworkStateRunnable) bundle.getBinder(RELAUNCH_LANRAVO);
		final NetworkStateListener networkStateListener = new NetworkStateListener();
		networkStateListener.setHasConnectionRunnable(new NetworkStateListener.NetworkStateRunnable() {		
			@Override
			public void run() {
				unregisterListener();
				finish();
				runnable.run();
			}
		});
		getApplicationContext().registerReceiver(networkStateListener,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registeredListener = networkStateListener;
		alertDialog = new AlertDialog.Builder(this).setTitle("No Internet Connection")
				.setMessage("Your device is not connected to the Internet").create();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		alertDialog.dismiss();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterListener();
	}
	
	private void unregisterListener() {
		if (registeredListener != null) {
			getApplicationContext().unregisterReceiver(registeredListener);
			registeredListener = null;
		}
	}
}
