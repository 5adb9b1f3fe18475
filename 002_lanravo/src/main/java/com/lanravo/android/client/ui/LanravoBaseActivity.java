/*
 * Base Activity that holds back its lifecycle callbacks until a bound client service connects,
 * then replays them in a fixed order through overridable methods whose names end in 2. onCreate
 * binds the service on a worker thread. Each platform callback then calls its counterpart directly
 * if clientReady is set; otherwise it raises a pending flag and keeps any Bundle it was given.
 * onServiceConnected takes the resource context, task manager and typefaces from the service,
 * replays every pending callback, and only then sets clientReady. The class also routes
 * options-menu choices to other screens, turns network error codes into logout, dialogs or retry
 * screens, applies typefaces named by content description after every layout, and opens two
 * diagnostic dialogs after set volume-key sequences.
 */
package com.lanravo.android.client.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravo.ActivityHelper;
import com.lanravo.NetworkTasks;
import com.lanravo.ErrorCategory;
import com.lanravo.AnalyticsRegistry;
import com.lanravo.ScreenLifecycle;
import com.lanravo.ScreenNameResolver;
import com.lanravo.ServiceBinder;
import com.lanravo.ServerResponse;
import com.lanravo.SessionState;
import com.lanravo.LanravoConfig;
import com.lanravo.LanravoContext;
import com.lanravo.LanravoDialogBuilder;
import com.lanravo.LanravoPreferences;
import com.lanravo.LanravoUser;
import com.lanravo.android.client.Analytics;
import com.lanravo.android.client.Lanravo;
import com.lanravo.android.client.LanravoUnityPlayerActivity;
import com.lanravo.android.core.LanravoClientService;
import com.lanravo.android.io.NetworkTaskManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Abstract Activity used to implement features that reoccur in many Activity subclasses, such as typeface handling and Options Menu
 * management.
 */
public abstract class LanravoBaseActivity extends Activity implements ScreenLifecycle {

	/**
	 * Assigned only in onServiceConnected, so getClientService returns null until the service has
	 * connected.
	 */
	private LanravoClientService		clientService;

	/**
	 * Replaced by the service's context on connection; getResourceResolver builds a local one if
	 * asked earlier. Some methods read the field directly and pass on whatever it holds at that
	 * moment, null included.
	 */
	private LanravoContext			resourceResolver;

	/**
	 * Set on connection and used by updateUserAsync to send the user refresh request.
	 */
	NetworkTaskManager				taskManager;

	/**
	 * Becomes true only after onServiceConnected has replayed every pending callback, and false
	 * again on disconnect. Each lifecycle override checks it to choose between calling its
	 * counterpart now and deferring it.
	 */
	private AtomicBoolean			clientReady			= new AtomicBoolean(false);

	/**
	 * Every direct call and every replay goes through this reference, so subclass overrides of the
	 * 2-methods are the ones that run.
	 */
	private ScreenLifecycle			lifecycleDelegate;

	ActivityHelper					viewHelper;

	/**
	 * Menu resource chosen by onCreateOptionsMenu2 and passed to MenuDialogActivity so the dialog
	 * can build the same items.
	 */
	private int						menuId;

	/**
	 * One flag per deferrable callback. It is set when the callback arrives before clientReady and
	 * cleared by compareAndSet in onServiceConnected, so each pending callback is replayed at most
	 * once per connection.
	 */
	private AtomicBoolean			createPending		= new AtomicBoolean(false);
	private AtomicBoolean			startPending		= new AtomicBoolean(false);
	private AtomicBoolean			resumePending		= new AtomicBoolean(false);
	private AtomicBoolean			pausePending		= new AtomicBoolean(false);
	private AtomicBoolean			stopPending			= new AtomicBoolean(false);
	private AtomicBoolean			destroyPending		= new AtomicBoolean(false);
	private AtomicBoolean			optionsMenuPending	= new AtomicBoolean(false);
	private AtomicBoolean			prepareMenuPending	= new AtomicBoolean(false);
	private AtomicBoolean			restorePending		= new AtomicBoolean(false);

	/**
	 * Set by finish(); onStart2 checks it so that a screen already closing does no start-up work.
	 */
	private AtomicBoolean			finishing			= new AtomicBoolean(false);
	/**
	 * Set first thing in onDestroy. The replays and the 2-methods check it and skip their work,
	 * except onDestroy2 and the destroy replay.
	 */
	private AtomicBoolean			destroyed			= new AtomicBoolean(false);

	/**
	 * Bundles handed to the deferred onCreate and onRestoreInstanceState, kept so the replay can
	 * pass the same state.
	 */
	private Bundle					createState;
	private Bundle					restoreState;

	/**
	 * Last Menu the platform supplied. It is used to replay menu creation and to look up the item
	 * whose id comes back from the menu dialog.
	 */
	Menu							optionsMenu;

	/**
	 * Static, so it is shared by all instances: at most one MenuDialogActivity is started until a
	 * MenuDialogActivity pauses and clears it.
	 */
	private static AtomicBoolean	menuDialogOpen		= new AtomicBoolean(false);

	/**
	 * Loaded when the service connects and null before then. romanTypeface is the fallback for
	 * text views that have no description and no typeface, and it styles TextItemAdapter rows.
	 */
	public Typeface					blackTypeface;
	public Typeface					romanTypeface;

	/**
	 * Created on connection. getTypeface reads it without a check, so it needs the service to have
	 * connected first.
	 */
	public Map<String, Typeface>	typefaceCache;

	/**
	 * Raised by the default startLoading and lowered by clearLoadingFlag and handleError.
	 */
	boolean							loading;

	/**
	 * Read from the object stored under "CURRENT_USER" in onCreate, onStart and after a successful
	 * login result, and replaced by updateUserAsync.
	 */
	private LanravoUser				currentUser;

	/**
	 * Final, so subclasses do their setup in onCreate2. Binding is started on another thread, so
	 * the connection normally arrives after this method returns; savedInstanceState is kept in
	 * both branches.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Enable hardware acceleration on Honeycomb and later
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		// Loaded before the service is ready, so getCurrentUser can answer right after onCreate.
		currentUser = (LanravoUser) Analytics.loadObject(this, "CURRENT_USER");

		// The static orientation is written by an earlier onCreate2 from the service config. It is
		// null until then, so no orientation is requested on the first screen, and DEFAULT
		// requests none either.
		if (LanravoConfig.currentOrientation != null) {
			if (LanravoConfig.currentOrientation == LanravoConfig.Orientation.PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else if (LanravoConfig.currentOrientation == LanravoConfig.Orientation.LANDSCAPE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Binds through the application context from a worker thread; onDestroy unbinds the same
		// serviceConnection the same way.
		new Thread() {
			@Override
			public void run() {
				WeakReference<LanravoBaseActivity> weakRef = new WeakReference<LanravoBaseActivity>(LanravoBaseActivity.this);
				Intent service = new Intent(weakRef.get(), LanravoClientService.class);
				weakRef.get().getApplicationContext().bindService(service, serviceConnection, BIND_AUTO_CREATE);
			}
		}.start();

		// If a a volume key is pressed, adjust media playback
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Assigned before the readiness check so that both the direct call below and later replays
		// dispatch through it.
		lifecycleDelegate = this;
		// This check is needed here because onServiceConnected is called asynchronously after onCreate and the reset of the flow
		if (clientReady.get()) {
			createState = savedInstanceState;
			createPending.set(false);
			lifecycleDelegate.onCreate2(savedInstanceState);
		} else {
			createState = savedInstanceState;
			// Only sets the flag; onServiceConnected clears it when it replays onCreate2 with
			// createState.
			createPending.compareAndSet(false, true);
		}
	}

	@Override
	public final void onStart() {
		super.onStart();

		// Reloaded on every start so the field matches the stored user each time this screen
		// becomes visible.
		currentUser = (LanravoUser) Analytics.loadObject(this, "CURRENT_USER");
		// This check is needed here because onServiceConnected is called asynchronously after onStart and the reset of the flow otherwise
		if (clientReady.get()) {
			startPending.set(false);
			lifecycleDelegate.onStart2();
		} else {
			startPending.compareAndSet(false, true);
		}
	}

	/**
	 * Final; subclasses restore through onRestoreExtras. onServiceConnected replays restore after
	 * start, the same order in which the platform delivers these callbacks.
	 */
	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (clientReady.get()) {
			restoreState = savedInstanceState;
			restorePending.set(false);
			lifecycleDelegate.onRestoreExtras(savedInstanceState);
		} else {
			restoreState = savedInstanceState;
			restorePending.compareAndSet(false, true);
		}
	}

	/**
	 * Not deferred: onSave runs at once, even before the service connects, and it writes the
	 * current focus into outState.
	 */
	@Override
	public final void onSaveInstanceState(Bundle outState) {

		lifecycleDelegate.onSave(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public final void onResume() {
		super.onResume();

		Analytics.startCrashReporting();

		// This check is needed here because onServiceConnected is called asynchronously after onResume and the reset of the flow
		if (clientReady.get()) {
			// When the service session asks for a user refresh, a request is sent and the flag is
			// cleared so the next resume does not send another. The response arrives later and
			// replaces currentUser.
			SessionState session = clientService.getSessionState();
			if (session.userRefreshNeeded) {
				updateUserAsync(this);
				session = clientService.getSessionState();
				session.userRefreshNeeded = false;
			}

			lifecycleDelegate.onResume2();
		} else {
			// Taken together the two calls leave the flag set, so onResume2 is replayed when the
			// service connects.
			resumePending.set(false);
			resumePending.compareAndSet(false, true);
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		if (clientReady.get()) {
			pausePending.set(false);
			lifecycleDelegate.onPause2();
		} else {
			pausePending.compareAndSet(false, true);
		}
	}

	@Override
	public final void onStop() {
		super.onStop();
		if (clientReady.get()) {
			stopPending.set(false);
			lifecycleDelegate.onStop2();
		} else {
			stopPending.compareAndSet(false, true);
		}
	}

	@Override
	public final void onDestroy() {
		// Set before anything else so that work replayed or run after this point sees the activity
		// as destroyed.
		destroyed.getAndSet(true);

		// Unbinds on a worker thread through the application context, matching the bind in
		// onCreate.
		new Thread() {
			@Override
			public void run() {
				WeakReference<Context> weakRef =
						new WeakReference<Context>(LanravoBaseActivity.this.getApplicationContext());
				weakRef.get().unbindService(serviceConnection);
			}
		}.start();

		// If the service has not connected yet, onDestroy2 is deferred. The destroy replay ignores
		// the destroyed flag, so it still runs.
		if (clientReady.get()) {
			lifecycleDelegate.onDestroy2();
		} else {
			destroyPending.compareAndSet(false, true);
		}
		super.onDestroy();
	}

	/**
	 * Final; the flag it raises makes onStart2 skip its work.
	 */
	@Override
	public final void finish() {
		finishing.getAndSet(true);
		super.finish();
	}

	/**
	 * Each call creates a fresh ActivityHelper and adds another global layout listener to the
	 * content root. That listener reapplies fonts after every layout pass, so views added later
	 * also get their typeface.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		viewHelper = new ActivityHelper(this);
		/**
		 * Every time the layout changes, apply the custom fonts to the text Views beneath the content root view.
		 */
		final ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
		ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				applyFont(rootView);
			}
		});
	}

	/**
	 * Lazily creates a local context if the service has not supplied one; once the service
	 * connects, its context replaces this one.
	 */
	public final LanravoContext getResourceResolver() {
		if (resourceResolver == null) {
			/* Create dynamically if we don't have a reference yet */
			resourceResolver = new LanravoContext(this);
		}
		return resourceResolver;
	}

	public final ActivityHelper getViewHelper() {
		return viewHelper;
	}

	public final NetworkTaskManager getTaskManager() {
		return taskManager;
	}

	public final LanravoClientService getClientService() {
		return clientService;
	}

	/**
	 * 1 stands for volume up and 0 for volume down. keyIndexA counts how many keys in a row have
	 * matched. Pattern B has the same first seven entries as A, then continues with three ups
	 * where A ends with one down.
	 */
	private final int[]	keyPatternA	= { 1, 1, 0, 0, 1, 0, 1, 0 };
	private int			keyIndexA	= 0;

	private final int[]	keyPatternB	= { 1, 1, 0, 0, 1, 0, 1, 1, 1 };
	private int			keyIndexB	= 0;

	/**
	 * Both indices advance on the same key presses. Example: up, up, down, down, up, down, up puts
	 * both at 7; then down makes A reach 8, its length, and the diagnostic dialog opens. Pressing
	 * up, up instead makes B reach 9 and opens the UnityPlayer dialog. Any mismatch sets an index
	 * back to 0. The method calls super but always returns true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		int action = event.getAction();

		// user could be hammering away at the keypad.  reset
		if (keyIndexA >= keyPatternA.length) {
			keyIndexA = 0;
		}

		if (keyIndexB >= keyPatternB.length) {
			keyIndexB = 0;
		}

		// Only key-down events move the indices; events with other actions leave them as they are.
		if (action == KeyEvent.ACTION_DOWN) {
			// volume up = 1
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				if (keyPatternA[keyIndexA] == 1) {
					keyIndexA++;
				} else {
					keyIndexA = 0;
				}

				if (keyPatternB[keyIndexB] == 1) {
					keyIndexB++;
				} else {
					keyIndexB = 0;
				}

			}
			// volume down = 0
			else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				if (keyPatternA[keyIndexA] == 0) {
					keyIndexA++;
				} else {
					keyIndexA = 0;
				}

				if (keyPatternB[keyIndexB] == 0) {
					keyIndexB++;
				} else {
					keyIndexB = 0;
				}
			}
		}

		/** OPEN DEVICE ID / DIAGNOSTIC DIALOG *********************************************************************************************************************** */
		if (keyIndexA == keyPatternA.length) {
			// Falls back to "no value" when no device id is stored and to "none" when there is no
			// user; getCurrentUser also logs an error in that case.
			final String lanravoId = LanravoPreferences.getInstance(this).getString("LANRAVO_DEVICE_ID", "no value");
			final String gameId = getResourceResolver().getConfig().getGameId();
			final String userId = getCurrentUser() != null ? getCurrentUser().userId : "none";

			final String diagMessage =
					new StringBuilder("sdkVersion: 01.02.02 (1.2.1)\n")
							.append("lanravoId: ").append(lanravoId).append("\n")
							.append("gameId: ").append(gameId).append("\n")
							.append("userId: ").append(userId).append("\n")
							.toString();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Lanravo");
			builder.setMessage(diagMessage);
			builder.setNegativeButton("OK", new Dialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// Uses ClipData on Honeycomb and later and the older text ClipboardManager on earlier
			// versions, then confirms with a toast.
			builder.setPositiveButton("Copy To Clipboard", new Dialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("diagMsg", diagMessage);
						clipboard.setPrimaryClip(clip);
					} else {
						@SuppressWarnings("deprecation")
						android.text.ClipboardManager clipboard =
								(android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(diagMessage);
					}
					Toast.makeText(LanravoBaseActivity.this, "Copied to clipboard", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			});
			builder.show();

			// Both indices are reset so that finishing pattern A does not leave pattern B part-way
			// through.
			keyIndexA = 0;
			keyIndexB = 0;
		}

		/** OPEN UNITY PLAYER MAX RESTART UPDATE DIALOG ************************************************************************************************************** */
		if (keyIndexB == keyPatternB.length) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Lanravo");

			// Static instance that may be null; the restart details are shown only when tracking
			// is enabled and an instance exists.
			final LanravoUnityPlayerActivity activity = LanravoUnityPlayerActivity.getInstance();

			if ((LanravoUnityPlayerActivity.isTrackingEnabled()) && (activity != null)) {
				builder.setMessage(new StringBuilder().append("UnityPlayer tracking is enabled.")
						.append("\n\n").append("Restarts: ").append(activity.getRestartCount())
						.append("/").append(activity.getMaxRestarts()).toString());
				builder.setNegativeButton("OK", new Dialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("Restarts->Threshold", new Dialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Sets the restart count to the maximum, which the toast says makes
						// UnityPlayer finish before its next restart.
						activity.setRestartCount(activity.getMaxRestarts());
						Toast.makeText(LanravoBaseActivity.this,
								"UnityPlayer will finish() before next restart", Toast.LENGTH_LONG)
								.show();
					}
				});

			} else {
				builder.setMessage("UnityPlayer tracking is disabled.");
				builder.setNegativeButton("OK", new Dialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
			builder.show();

			keyIndexB = 0;
			keyIndexA = 0;
		}

		// Every key is reported as handled, whichever branch ran.
		return true;
	}

	/**
	 * Methods below should be overridden in child Activities to respond to Activity lifecycle events
	 */
	public void onCreate2(Bundle savedInstanceState) {
		// Runs once the service is ready, either directly from onCreate or replayed; it does
		// nothing if onDestroy has already started.
		if (destroyed.get()) {
			return;
		}

		// Stored in the static config so the next activity's onCreate can fix the orientation
		// before its own service connects.
		LanravoConfig.currentOrientation = getResourceResolver().getConfig().getOrientation();

		final LanravoBaseActivity activity = this;
		// When Lanravo is disabled, either dismissing the dialog or pressing its button finishes
		// this activity.
		if (!(Lanravo.isLanravoEnabled(activity))) {
			// Cancelling the dialog and pressing its button both finish the activity.
			final LanravoDialogBuilder dialog = new LanravoDialogBuilder(activity);
			dialog.setTitleRes(activity.getResourceResolver()
					.getStringId("lanravo_activation_failed_title"));
			dialog.setMessageRes(activity.getResourceResolver().getStringId(
					"lanravo_activation_failed_msg"));
			dialog.setPositiveButtonRes(
					activity.getResourceResolver().getStringId("lanravo_activation_failed_button"),
					new Dialog.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					});

			dialog.setOnCancelListener(new Dialog.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					activity.finish();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Precondition: setContentView must have run before start, since viewHelper is created there.
	 */
	public void onStart2() {
		if (destroyed.get() || finishing.get())
			return;

		// Refreshed on every start, so helper-managed views match the state at the time the screen
		// becomes visible.
		viewHelper.refresh();

		/*
		 * Subclasses that return false from isDataLoaded() start loading here; otherwise the loading flag is cleared.
		 */
		if (!isDataLoaded()) {
			startLoading();
		} else {
			clearLoadingFlag();
		}

		// The timeout is 10 * 60 * 1000 = 600000 ms, ten minutes. The provider is initialized on
		// each start and released in onStop2.
		AnalyticsRegistry.getProvider(ErrorCategory.analyticsTarget).setTimeout(10 * 60 * 1000L);
		AnalyticsRegistry.getProvider(ErrorCategory.analyticsTarget).initialize(this);

		// Subclasses add or remove entries through addTrackingParams; the event is logged under
		// the analytics name of the concrete class.
		HashMap<String, String> trackingParams = new HashMap<String, String>();
		addTrackingParams(trackingParams);
		AnalyticsRegistry.getProvider(ErrorCategory.analyticsTarget).logEventWithProps(this,
				ScreenNameResolver.getAnalyticsName(this.getClass()), trackingParams);
	}

	/**
	 * Only acts when the orientation is DEFAULT, that is, not locked. Adapters are cleared, state
	 * and focus are saved into a fresh Bundle, the subclass rebuilds in onConfigurationUpdated,
	 * and then state and focus are read back. Restoring before the rebuild would look up views
	 * that are about to be replaced.
	 */
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (LanravoConfig.currentOrientation == LanravoConfig.Orientation.DEFAULT) {
			Bundle bundle = new Bundle();
			clearRootAdapters();
			onSave(bundle);
			writeFocusToBundle(bundle);
			onConfigurationUpdated(newConfig);
			onRestoreExtras(bundle);
			readFocusFromBundle(bundle);
		}
	}

	/**
	 * Removes all adapters from Views beneath the content root view so that
	 * data held by the adapters is released.
	 */
	private void clearRootAdapters() {
		// Does nothing if no content view has been set.
		View rootView = findViewById(android.R.id.content);
		if (rootView != null)
			clearAdapters(rootView);
	}

	/**
	 * Hook for subclasses to rebuild views after a configuration change; the default only checks
	 * the destroyed flag.
	 */
	public void onConfigurationUpdated(Configuration config) {
		if (destroyed.get()) {
			return;
		}
	}

	@Override
	public void onRestoreExtras(Bundle extras) {
		// Also called directly from onConfigurationChanged, not only as the restore replay.
		if (destroyed.get()) {
			return;
		}

		/**
		 * Read back the focus that was written in onSave.
		 */
		readFocusFromBundle(extras);
	}

	public void onSave(Bundle outState) {
		// Also called from onSaveInstanceState before the service connects, so overrides must not
		// need the service.
		if (destroyed.get()) {
			return;
		}

		/**
		 * Write the current focus so it can be restored later.
		 */
		writeFocusToBundle(outState);
	}

	public void onResume2() {
		if (destroyed.get()) {
			return;
		}
		// Broadcasts a fixed action so that receivers registered for it learn that a screen
		// resumed; onPause2 sends the matching pause action.
		Intent onResume = new Intent();
		onResume.setAction("com.lanravo.android.client.broadcast.ON_RESUME");
		sendBroadcast(onResume);
	}

	@Override
	public void onPause2() {
		if (destroyed.get()) {
			return;
		}
		Intent onPause = new Intent();
		onPause.setAction("com.lanravo.android.client.broadcast.ON_PAUSE");
		sendBroadcast(onPause);

		// When the menu dialog itself pauses, the shared flag is cleared so that another screen
		// may open a menu dialog.
		if (this instanceof MenuDialogActivity) {
			menuDialogOpen.set(false);
		}
	}

	@Override
	public void onStop2() {
		if (destroyed.get()) {
			return;
		}
		// Paired with the initialize call in onStart2.
		AnalyticsRegistry.getProvider(ErrorCategory.analyticsTarget).release(this);
	}

	public void onDestroy2() {
		// Has no destroyed check, because it is always called after the destroyed flag has been
		// set.
		clearRootAdapters();

	}

	/**
	 * Instead of the platform menu, starts MenuDialogActivity with request code 1, the title and
	 * menuId, and always returns false so the platform menu never shows. An empty menu starts
	 * nothing, and so does a call while the shared flag is already set. The chosen item id comes
	 * back as resultCode in onActivityResult.
	 */
	public final boolean onPrepareOptionsMenu2() {

		if (optionsMenu.size() > 0) {
			if (menuDialogOpen.getAndSet(true)) {
				return false;
			}

			final LanravoBaseActivity activity = this;
			Intent intent = new Intent(activity, MenuDialogActivity.class);
			intent.putExtra("activityLabel", activity.getTitle());
			intent.putExtra("menuId", activity.menuId);
			activity.startActivityForResult(intent, 1);
		}

		return false;
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {

		// The menu is stored in both branches, so the replay and later result handling use the
		// current Menu.
		if (clientReady.get()) {
			optionsMenu = menu;
			return onPrepareOptionsMenu2();
		} else {
			optionsMenu = menu;
			prepareMenuPending.compareAndSet(false, true);
			return false;
		}
	}

	/**
	 * Chooses one of three menus: logged out; logged in with CASH_ENABLED true uses the main menu;
	 * logged in otherwise, including when the value is missing, uses the cash-disabled menu.
	 */
	public final boolean onCreateOptionsMenu2(Menu menu) {
		// Passes the field rather than getResourceResolver, so it receives whatever context is
		// held at this moment.
		if (Analytics.isLoggedIn(resourceResolver, this) == false) {
			menuId = getResourceResolver().getMenuId("lanravo_menu_logged_out");
		} else {
			Object isCashEnabled = getResourceResolver().getDeprecatedData().get("CASH_ENABLED");
			boolean isCashEnabledB = (isCashEnabled != null) ? (Boolean) isCashEnabled : false;

			if (isCashEnabledB) {
				menuId = getResourceResolver().getMenuId("lanravo_menu_main");
			} else {
				menuId = getResourceResolver().getMenuId("lanravo_menu_cash_disabled");
			}
		}

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(menuId, menu);

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (clientReady.get()) {
			optionsMenu = menu;
			return onCreateOptionsMenu2(menu);
		} else {
			optionsMenu = menu;
			optionsMenuPending.compareAndSet(false, true);
			// Returns true while the service is not connected, so the platform keeps the still
			// empty menu. Items are inflated when onCreateOptionsMenu2 is replayed.
			return true;
		}
	}

	/**
	 * Override to add/remove params from the menu analytics tracking
	 * 
	 * @param trackingParams the parameters map
	 */
	public void addTrackingParams(Map<String, String> trackingParams) {
		// A missing CASH_ENABLED value counts as false, which gives "Cash" = "no"; "Root" reports
		// whether the device is rooted.
		Object isCashEnabled = getResourceResolver().getDeprecatedData().get("CASH_ENABLED");
		boolean isCashEnabledB = (isCashEnabled != null) ? (Boolean) isCashEnabled : false;
		trackingParams.put("Cash", isCashEnabledB ? "yes" : "no");
		trackingParams.put("Root", Analytics.isRooted() ? "yes" : "no");
	}

	/**
	 * Compares the item id with view ids resolved by name and starts the matching screen; unknown
	 * ids do nothing. Returns true in every case, and a null item, such as one from a menu not yet
	 * stored, is ignored.
	 */
	public boolean handleMenuItem(MenuItem item) {
		if (item == null || getResourceResolver() == null) {
			return true;
		}
		if (item.getItemId() == getResourceResolver().getViewId("lanravoMenuTournaments")) {
			startActivity(new Intent(this, TournamentInfoActivity.class));
		} else if (item.getItemId() == getResourceResolver().getViewId("lanravoMenuMyAccount")) {
			startActivity(new Intent(this, MyAccountActivity.class));
		} else if (item.getItemId() == getResourceResolver().getViewId("lanravoMenuMyProfile")) {
			if (getCurrentUser() != null) {
				Intent profileIntent = new Intent(this, ProfileActivity.class);

				// When already on the profile of this same user, SINGLE_TOP lets the platform
				// reuse the activity at the top instead of stacking a duplicate.
				if (this.getClass() == ProfileActivity.class) {
					String accountUserName = getIntent().getStringExtra("username");
					if (getCurrentUser().username.equals(accountUserName)) {
						profileIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					}
				}

				profileIntent.putExtra("username", getCurrentUser().username);
				startActivity(profileIntent);
			}
		} else if (item.getItemId() == getResourceResolver().getViewId("lanravoMenuMyGameHistory")) {
			if (getCurrentUser() != null) {
				Intent gameHistoryIntent = new Intent(this, GameHistoryActivity.class);

				if (this.getClass() == GameHistoryActivity.class) {
					String accountUserName = getIntent().getStringExtra("username");
					if (getCurrentUser().username.equals(accountUserName)) {
						gameHistoryIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					}
				}

				gameHistoryIntent.putExtra("username", getCurrentUser().username);
				startActivity(gameHistoryIntent);
			}
		} else if (item.getItemId() == getResourceResolver().getViewId("lanravoMenuWithdraw")) {
			startActivity(new Intent(this, Withdraw1Activity.class));
		} else if (item.getItemId() == getResourceResolver().getViewId("lanravoMenuDeposit")) {
			// Deposit and BuyZ both open DepositActivity.
			startActivity(new Intent(this, DepositActivity.class));
		} else if (item.getItemId() == getResourceResolver().getViewId("lanravoMenuBuyZ")) {
			startActivity(new Intent(this, DepositActivity.class));
		} else if (item.getItemId() == getResourceResolver().getViewId("lanravoMenuContact")) {
			startActivity(new Intent(this, ContactCustomerServiceActivity.class));
		} else if (item.getItemId() == getResourceResolver().getViewId("lanravoMenuExit")) {
			// Tracks the exit, logs out, then finishes and returns to the intro screen with an
			// "exit" extra; CLEAR_TOP removes the activities above the intro screen.
			Analytics.trackEvent(getResourceResolver(), this, "Menu Exit", null);
			Analytics.logout(false, resourceResolver, this);
			Intent i = new Intent(LanravoBaseActivity.this, FirstUseIntroActivity.class);
			i.putExtra("exit", true);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			finish();
			startActivity(i);
		} else if (item.getItemId() == this.getResourceResolver().getViewId("lanravoMenuGamers")) {
			startActivity(new Intent(this, GamersActivity.class));
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return handleMenuItem(item);
	}

	/**
	 * Same navigation as the Exit item, but it passes true to Analytics.logout and adds no "exit"
	 * extra.
	 */
	public final void logout() {
		Analytics.logout(true, resourceResolver, this);
		Intent i = new Intent(LanravoBaseActivity.this, FirstUseIntroActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		finish();
		startActivity(i);
	}

	/**
	 * Loading is started in onStart2 only when this returns false. Override the pair of methods
	 * together.
	 */
	protected boolean isDataLoaded() {
		// DEFAULT implementation
		return true;
	}

	/**
	 * The default only raises the loading flag. It is also called again after a successful retry
	 * or login result, so overrides should be safe to repeat.
	 */
	protected void startLoading() {
		// DEFAULT implementation
		setLoadingFlag();
	}

	protected void setLoadingFlag() {
		// DEFAULT implementation
		loading = true;
	}

	protected void clearLoadingFlag() {
		// DEFAULT implementation
		loading = false;
	}

	/**
	 * Standard handler for network errors that occur when interacting with the Lanravo service API. Will direct the user to make decisions
	 * based on the more specific error being encapsulated and displayed in an error display dialog if it cannot be handled completely.
	 * 
	 * @param errorCode Error Code representing the issue.
	 * @param errorDetail A descriptive string of the error in greater detail.
	 * @param allowBackout Not used; the retry dialog is always told to finish on stop.
	 */
	public void handleError(int errorCode, String errorDetail, boolean allowBackout) {
		// Loading is cleared first, so no branch below leaves the screen marked as loading.
		loading = false;

		AnalyticsRegistry.getProvider(ErrorCategory.analyticsTarget).logError(String.valueOf(errorCode), errorDetail,
				this.getClass().getSimpleName(), false);

		// 401 logs out and opens the login dialog (request 702); 170 finishes and opens
		// verification; 2032 shows the location error dialog. Any other code opens a retry dialog
		// (request 701) with a message from getErrorMessage.
		if (errorCode == 401) {
			Analytics.logout(false, resourceResolver, this);
			startActivityForResult(new Intent(this, LoginDialogActivity.class), 702);
		} else if (errorCode == 170) {
			finish();
			startActivity(new Intent(this, VerificationRequiredActivity.class));
		} else if (errorCode == 2032) {
			LanravoDialogBuilder d = Analytics.createLocationErrorDialog(this);
			d.show();
		} else {
			Resources resources = getResources();
			final String dialogTitle = resources.getString(getResourceResolver().getStringId(
					"lanravo_error"));
			final String dialogPositiveText = resources.getString(getResourceResolver()
					.getStringId("lanravo_retry"));
			final String dialogMessage = getErrorMessage(errorCode, errorDetail);

			Intent retryIntent = new Intent(this, LanravoDialogActivity.class);
			retryIntent.putExtra("dialogTitle", dialogTitle);
			retryIntent.putExtra("dialogMessage", dialogMessage);
			retryIntent.putExtra("positiveButtonText", dialogPositiveText);
			// The retry dialog is always told to finish on stop, whatever allowBackout holds.
			retryIntent.putExtra("finishOnStop", true);
			this.startActivityForResult(retryIntent, 701);
		}
	}

	/**
	 * Inner class, so each adapter is tied to the activity that created it and styles rows with
	 * that activity's resources and romanTypeface.
	 */
	public final class TextItemAdapter extends ArrayAdapter<String> {

		private LanravoBaseActivity	activity;

		public TextItemAdapter(Context context, int resource, String[] array) {
			// The resource argument is not used. Items always use the platform simple list layout
			// with the Lanravo text size, color and roman typeface.
			super(context, android.R.layout.simple_list_item_1, array);
			activity = LanravoBaseActivity.this;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Size, color and typeface are set again on every call, because recycled views come
			// back through convertView.
			View view = super.getView(position, convertView, parent);
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				// resolveResourceIds returns an array, of which only the first id is used as the
				// dimension.
				textView.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						activity.getResources().getDimensionPixelSize(
								activity.getResourceResolver().resolveResourceIds(
										"lanravo_i10_text_size_medium", LanravoContext.ResourceType.DIMEN)[0]));
				textView.setTextColor(activity.getResources().getColor(
						activity.getResourceResolver().getColorId("lanravo_i10_text_white")));
				textView.setTypeface(activity.romanTypeface);
			}
			return view;
		}
	}

	/**
	 * Shows an AlertDialog used to present error data to the user.
	 * 
	 * @param errorCode The error code encapsulating the application error or network error issue.
	 * @param errorDetail Descriptive String of the error in greater detail.
	 */
	public final void showErrorDialog(int errorCode, String errorDetail) {
		// 401 is handled as in handleError. Any other code shows a one-time dialog without a retry
		// screen and leaves the loading flag untouched.
		if (errorCode == 401) {
			Analytics.logout(false, resourceResolver, this);
			startActivityForResult(new Intent(this, LoginDialogActivity.class), 702);
		} else {
			Analytics.createErrorDialog(this, getErrorMessage(errorCode, errorDetail)).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 1 is the menu dialog, 702 login, 701 retry, 2030 and 2032 settings prompts.
		switch (requestCode) {
		case 1:
			// A resultCode of 0 means no item was chosen; any other value is treated as the id of
			// a menu item.
			if (resultCode == 0) {
				break;
			}

			handleMenuItem(optionsMenu != null ? optionsMenu.findItem(resultCode) : null);

			break;
		// A cancelled login logs out; a successful one reloads the user and refreshes views, then
		// falls through so loading restarts as in the 701 case.
		case 702:
			if (resultCode == RESULT_CANCELED) {
				logout();
			} else if (resultCode == RESULT_OK) {
				currentUser = (LanravoUser) Analytics.loadObject(this, "CURRENT_USER");
				viewHelper.refresh();
			}
			// falls through
		case 701:
			if (resultCode == RESULT_OK) {
				startLoading();
			}
			break;
		// On OK, opens the system location settings.
		case 2030:
			if (resultCode == RESULT_OK) {
				startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
			break;
		// Tries the developer settings screen, then general settings, and ignores any failure of
		// the second attempt.
		case 2032:
			if (resultCode == RESULT_OK) {
				try {
					startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
				} catch (Exception e) {
					try {
						startActivity(new Intent("android.settings.SETTINGS"));
					} catch (Exception e2) {
					}
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * ExpandableListView is checked first so its setAdapter overload receives an
	 * ExpandableListAdapter. Children of AdapterViews are not visited; other ViewGroups are walked
	 * recursively.
	 */
	private void clearAdapters(View view) {
		if (view instanceof ExpandableListView) {
			((ExpandableListView) view).setAdapter((ExpandableListAdapter) null);
		} else if (AdapterView.class.isAssignableFrom(view.getClass())) {
			((AdapterView<?>) view).setAdapter(null);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				clearAdapters(group.getChildAt(i));
			}
		}
	}

	/**
	 * Updates all text Views that use a custom Typeface (based on content description) that are contained within the root ViewGroup to
	 * apply those fonts.
	 * 
	 * @param root The root ViewGroup for which custom fonts should be applied
	 */
	@TargetApi(Build.VERSION_CODES.DONUT)
	public void applyFont(View root) {
		// Styles the root itself when it is a TextView. Otherwise it visits the children, styles
		// each TextView and recurses into ViewGroups other than Spinners, so spinner item views
		// are left alone.
		if (TextView.class.isAssignableFrom(root.getClass())) {
			applyTypeface((TextView) root);
		} else if (ViewGroup.class.isAssignableFrom(root.getClass())) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);

				if (TextView.class.isAssignableFrom(child.getClass())) {
					applyTypeface((TextView) child);
				}

				if (!Spinner.class.isAssignableFrom(child.getClass())
						&& ViewGroup.class.isAssignableFrom(child.getClass())) {
					applyFont((ViewGroup) child);
				}
			}
		}
	}

	/**
	 * The content description names the typeface: DEFAULT and DEFAULT_BOLD map to platform faces,
	 * and any other name goes through getTypeface, with an unknown name leaving the view
	 * unchanged. With no description and no current typeface, romanTypeface is applied.
	 */
	@TargetApi(Build.VERSION_CODES.DONUT)
	private void applyTypeface(TextView view) {
		CharSequence typefaceName = view.getContentDescription();
		Typeface currentFont = view.getTypeface();

		if (typefaceName != null) {

			if (typefaceName.equals("DEFAULT")) {
				view.setTypeface(Typeface.DEFAULT);
			} else if (typefaceName.equals("DEFAULT_BOLD")) {
				view.setTypeface(Typeface.DEFAULT_BOLD);
			} else if (typefaceName.equals("DEFAULT")) {
				view.setTypeface(Typeface.DEFAULT);
			} else if (typefaceName.equals("DEFAULT_BOLD")) {
				view.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				Typeface newFont = getTypeface(typefaceName.toString());
				if (newFont != null) {
					view.setTypeface(newFont);
				}
			}
		} else if (currentFont == null) {
			view.setTypeface(romanTypeface);
		}
	}

	/**
	 * Retrieves a cached Typeface for the specified name, or loads it into the cache if it is not already present.
	 * 
	 * @param name The name of the Typeface to retrieve or create
	 * @return A cached Typeface
	 */
	public final Typeface getTypeface(String name) {
		// A null result is not cached, so each call for an unknown name asks the loader again.
		Typeface newFont = typefaceCache.get(name);
		if (newFont == null) {
			newFont = getResourceResolver().getTypefaceLoader().getTypeface(name);
			if (newFont != null) {
				typefaceCache.put(name, newFont);
			}
		}
		return newFont;
	}

	/**
	 * Retrieves a String with a specified symbolic name in the current locale.
	 * 
	 * @param localeString The symbolic name of the String to retrieve
	 * @return The String for the specified symbolic name
	 */
	public final String getStringByName(String localeString) {
		// Resolves the symbolic name to a resource id through the context, then reads the string
		// in the current locale.
		return getResources().getString(getResourceResolver().getStringId(localeString));
	}

	/**
	 * Retrieves a View with a specified symbolic name in the current ViewGroup.
	 * 
	 * @param viewString The symbolic name of the View to retrieve
	 * @return The View with the specified symbolic name
	 */
	protected final View findViewByName(String viewString) {
		int viewId = getResourceResolver().getViewId(viewString);
		// An id of zero or below counts as not found and gives null without a lookup.
		if (viewId <= 0) {
			return null;
		} else {
			return findViewById(viewId);
		}
	}

	/**
	 * Returns the message to show for an error: a generic text for known error codes, otherwise the error detail.
	 * 
	 * @param errorCode The error code encapsulating the application error or network error issue.
	 * @param errorDetail Descriptive String of the error in greater detail.
	 */
	public final String getErrorMessage(int errorCode, String errorDetail) {
		// Example: 404 or 500 give the generic server text and 1000 the IO text; any other code,
		// such as 401, returns errorDetail unchanged, even if null.
		LanravoContext resourceContext = getResourceResolver();
		int stringRes = -1;

		switch (errorCode) {
		case 500:
		case 404:
			stringRes = resourceContext.getStringId("lanravo_error_generic_server");
			break;
		case 1000:
			stringRes = resourceContext.getStringId("lanravo_error_io_exception");
			break;
		default:
			stringRes = -1;
			break;
		}

		if (stringRes != -1) {
			return getResources().getString(stringRes);
		} else {
			return errorDetail;
		}
	}

	/**
	 * Stores the focused view's id and, for an EditText, its cursor start; nothing is written when
	 * nothing has focus.
	 */
	private void writeFocusToBundle(Bundle bundle) {
		if (bundle == null || getCurrentFocus() == null) {
			return;
		}
		bundle.putInt("focusId", getCurrentFocus().getId());
		if (getCurrentFocus() instanceof EditText) {
			bundle.putInt("focusEditTextCursorPos",
					((EditText) getCurrentFocus()).getSelectionStart());
		}
	}

	private void readFocusFromBundle(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		// A Bundle without saved focus yields -1, which is View.NO_ID, so findViewById returns
		// null and focus stays where it is.
		int savedFocusId = bundle.getInt("focusId", -1);

		View focusView = findViewById(savedFocusId);
		if (focusView == null) {
			return;
		}

		focusView.requestFocus();

		if (!(focusView instanceof EditText)) {
			return;
		}

		// The position defaults to 0. If it no longer fits the text, setSelection throws and the
		// exception is ignored, leaving the cursor where it was.
		int cursorPosition = bundle.getInt("focusEditTextCursorPos", 0);
		try {
			((EditText) focusView).setSelection(cursorPosition);
		} catch (Exception e) {

		}
	}

	public final LanravoUser getCurrentUser() {
		// Loads the stored user on first use. If there is still none, an error is logged and null
		// is returned, so callers must check for null.
		if (currentUser == null) {
			currentUser = (LanravoUser) Analytics.loadObject(getApplicationContext(), "CURRENT_USER");
			if (currentUser == null) {
				AnalyticsRegistry.getProvider(ErrorCategory.analyticsTarget).logError("NullPointerException",
						"User object was null in getUser()", this.getClass().getSimpleName(), true);
			}
		}
		return currentUser;
	}

	/**
	 * onServiceConnected stores the service references, loads both typefaces and creates the
	 * cache, then replays pending callbacks in this order: create, create menu, prepare menu,
	 * start, restore, resume, pause, stop, destroy. Only after that does it set clientReady.
	 */
	private ServiceConnection	serviceConnection	= new ServiceConnection() {

														@Override
														public final void onServiceConnected(
																ComponentName className,
																IBinder binder) {
															// Assumes the binder comes from the client service,
															// which hands out a ServiceBinder.
															clientService = ((ServiceBinder) binder).getService();
															resourceResolver = clientService.getLanravoContext();
															taskManager = clientService.getNetworkTaskManager();

															blackTypeface =
																	getResourceResolver()
																			.getTypefaceLoader().getTypeface(
																					"AVENIR_BLACK");

															romanTypeface =
																	getResourceResolver()
																			.getTypefaceLoader().getTypeface(
																					"AVENIR_ROMAN");

															typefaceCache = new HashMap<String, Typeface>();

															// Replay the lifecycle events that arrived before the service was connected
															if (createPending.get() && (!destroyed.get())) {
																createPending.set(false);
																lifecycleDelegate.onCreate2(createState);
															}

															if (optionsMenuPending.compareAndSet(
																	true, false) && (!destroyed.get())) {
																lifecycleDelegate
																		.onCreateOptionsMenu2(optionsMenu);
															}

															if (prepareMenuPending.compareAndSet(true,
																	false) && (!destroyed.get())) {
																lifecycleDelegate.onPrepareOptionsMenu2();
															}

															if (startPending.compareAndSet(true,
																	false) && (!destroyed.get())) {
																lifecycleDelegate.onStart2();
															}

															if (restorePending.compareAndSet(true,
																	false) && (!destroyed.get())) {
																lifecycleDelegate
																		.onRestoreExtras(restoreState);
															}

															if (resumePending.compareAndSet(true,
																	false) && (!destroyed.get())) {
																lifecycleDelegate.onResume2();
															}

															if (pausePending.compareAndSet(true,
																	false) && (!destroyed.get())) {
																lifecycleDelegate
																		.onPause2();
															}

															if (stopPending.compareAndSet(true,
																	false) && (!destroyed.get())) {
																lifecycleDelegate.onStop2();
															}
															if (destroyPending
																	.compareAndSet(true, false)) {
																lifecycleDelegate.onDestroy2();
															}
															// Set only after the replays, so no callback is
															// treated as ready while earlier ones are still
															// pending.
															clientReady.compareAndSet(false, true);

														}

														@Override
														public final void onServiceDisconnected(
																ComponentName className) {
															// After a disconnect, lifecycle callbacks are
															// deferred again until the next connection; the
															// service references are kept.
															clientReady.compareAndSet(true, false);
														}

													};

	/**
	 * Runs only when a current user exists. It sends a USER_INFO request with format=json; only
	 * onResponse acts, and only when the response reports success. The other callbacks ignore
	 * their results.
	 */
	private void updateUserAsync(final LanravoBaseActivity activity) {
		if (getCurrentUser() != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("format", "json");
			activity.getTaskManager()
			.sendRequest(
					NetworkTaskManager.RequestType.USER_INFO,
					new NetworkTasks.NetworkCallback() {
						@Override
						public void onResult(ServerResponse response) {
						}

						@Override
						public void onFailure(int errorCode, String message) {
						}

						@Override
						public void onResponse(int statusCode,
								ServerResponse response) {
							ActivityHelper helper = getViewHelper();
							if (response.success) {
								JSONObject userObj = (JSONObject) response.data;
								JSONObject u = Analytics.getJSONObject(userObj, "user");
								// Builds the user from the "user" object of the response, saves
								// it, then refreshes the helper if setContentView has created one.
								activity.currentUser = new LanravoUser(u);
								currentUser.save(activity);

								if (helper != null) {
									helper.refresh();
								}
							}
						}
					}, params);
		}
	}
}
