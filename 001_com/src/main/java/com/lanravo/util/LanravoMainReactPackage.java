/*
 * Delegates view managers, JS modules and native modules to a stock main React package, but
 * rewrites the native-module list. A linear scan finds the entry named "RCTNetworking", installs a
 * custom OkHttp client as the provider's shared client, and puts a fresh networking module in that
 * slot. Preferences decide whether the client carries certificate pins. Only the first matching
 * entry is replaced, and the list keeps its order and size.
 */
package com.lanravo.util;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.network.NetworkingModule;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.modules.network.ReactCookieJarContainer;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.ViewManager;
import com.lanravo.api.LanravoInterceptor;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

/**
 * Wraps the main react package and replaces its networking module with one backed by
 * a certificate-pinned OkHttp client.
 */
public class LanravoMainReactPackage implements ReactPackage {

	/**
	 * Single delegate instance; all three factory methods forward to it.
	 */
	private MainReactPackage mMainReactPackage = new MainReactPackage();

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
		return mMainReactPackage.createViewManagers(reactContext);
	}

	@Override
	public List<Class<? extends JavaScriptModule>> createJSModules() {
		return mMainReactPackage.createJSModules();
	}

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
		// The delegate's list is changed in place and then returned.
		List<NativeModule> modules = mMainReactPackage.createNativeModules(reactContext);
		int currPos = 0;
		do {
			if(modules.get(currPos).getName().equals("RCTNetworking")) {

				// Several pins per host let a connection pass when any listed key appears in the
				// server's certificate chain.
				okhttp3.CertificatePinner networkingPinner = new okhttp3.CertificatePinner.Builder()
					.add("*.ts.qa.example",
						"sha1/5WW3CVnzoqPyUVJvCwG2FDMeyVY=")
					.add("*.ts.qa.example",
						"sha1/kX5KDRRDLew7r/fGwdIcmfyE5X8=")
					.add("*.ts.qa.example",
						"sha1/rrK4/kR5x6+s6f+HesY0oy12tc8=")
					.add("*.ts.qa.example",
						"sha1/8EK6YGX9hI0X0XYgRMgkPedeTDo=")
					.add("*.ts.qa.example",
						"sha256/HnuS3KH4cv7KyV+Vba5v9uIeLr59JBKpcBbBTSRJLgY=")
					.add("payment.qa.example",
						"sha1/rrK4/kR5x6+s6f+HesY0oy12tc8=")
					.add("payment.qa.example",
						"sha1/5WW3CVnzoqPyUVJvCwG2FDMeyVY=")
					.add("payment.qa.example",
						"sha1/kX5KDRRDLew7r/fGwdIcmfyE5X8=")
					.build();

				LanravoPreferences preferences = LanravoPreferences.instance(reactContext);
				OkHttpClient.Builder builder;
				// Both branches set zero timeouts, which OkHttp treats as no timeout, and a React
				// cookie jar; only the pinner differs.
				if(!preferences.isCustomEnvironment()) {//Pin certificates unless a custom environment is set
					builder = new OkHttpClient.Builder().certificatePinner(networkingPinner)
						.connectTimeout(0, TimeUnit.MILLISECONDS)
						.readTimeout(0, TimeUnit.MILLISECONDS)
						.writeTimeout(0, TimeUnit.MILLISECONDS)
						.cookieJar(new ReactCookieJarContainer());
				} else {
					builder = new OkHttpClient.Builder()
						.connectTimeout(0, TimeUnit.MILLISECONDS)
						.readTimeout(0, TimeUnit.MILLISECONDS)
						.writeTimeout(0, TimeUnit.MILLISECONDS)
						.cookieJar(new ReactCookieJarContainer());
				}

				// Goes into the application interceptor list, so it sees each call once rather
				// than once per retry.
				LanravoInterceptor interceptor = (LanravoInterceptor) new LanravoInterceptor.Creator().create();
				builder.retryOnConnectionFailure(true);
				builder.interceptors().add(interceptor);
				OkHttpClient client = builder.build();

				// Must run before the module is built below, because the networking module takes
				// its client from this provider.
				OkHttpClientProvider.replaceOkHttpClient(client);

				NetworkingModule module = new NetworkingModule(reactContext);
				// Reusing the index keeps the other modules in their original order.
				modules.set(currPos, module);
				// Stops at the first match, so any later entry with the same name is left as it
				// was.
				break;
			}
			++currPos;
		} while(currPos < modules.size());
		return modules;
	}
}
