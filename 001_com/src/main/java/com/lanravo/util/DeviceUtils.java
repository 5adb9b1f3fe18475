/*
 * Device helpers bound to one Context: a device id built from telephony and settings identifiers,
 * a triple vibration, the Wi-Fi MAC address, and an emulator test based on the build product name.
 */
package com.lanravo.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceUtils {
	private Context context;
	
	/**
	 * The vibrator pattern alternates wait and buzz times in milliseconds: no initial delay, then
	 * three 100 ms buzzes separated by 500 ms pauses.
	 */
	long[] threeTimesVibratePattern = {0, 100, 500, 100, 500, 100, 500};  
	
	public DeviceUtils(Context context) {
		this.context = context;
	}
	
	public String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		tmDevice = tm.getDeviceId();
		tmSerial = tm.getSimSerialNumber();
		androidId = Settings.Secure.getString(context.getContentResolver(), 
				Settings.Secure.ANDROID_ID);

		// missing identifiers count as 0
		UUID deviceUuid = new UUID(androidId == null ? 0 : androidId.hashCode(), 
				((long)(tmDevice == null ? 0 : tmDevice.hashCode()) << 32) | (tmSerial == null ? 0 : tmSerial.hashCode()));
		
		return deviceUuid.toString();
	}
	
	
	public void vibrateThreeTimes(){
		
		Vibrator v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		// A repeat index of -1 plays the pattern once.
		v.vibrate(threeTimesVibratePattern, -1);
		
	}
	
	public String getMACAddress(){
		WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		return info.getMacAddress();
	}

	public static final boolean isAndroidEmulator() {
		String model = Build.MODEL;
		String product = Build.PRODUCT;
		boolean isEmulator = false;
		if (product != null) {
			// Matches a product equal to "sdk" or containing "_sdk" or "sdk_". A null product
			// counts as not an emulator.
			isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
		}
		return isEmulator;
	}

}
