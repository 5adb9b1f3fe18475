package com.lanravo.android.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanravo.AbortGameHandler;
import com.lanravo.EventDispatcher;
import com.lanravo.GameEvent;
import com.lanravo.LanravoContext;
import com.lanravo.NativeLibLoader;
import com.lanravo.ReportGameHandler;
import com.lanravo.ServiceBinder;
import com.lanravo.SessionState;
import com.lanravo.StartGameHandler;
import com.lanravo.android.io.MessageQueueClient;
import com.lanravo.android.io.NetworkTaskManager;

import java.util.ArrayList;

/**
 * The SDK's service. It holds the one LanravoContext, NetworkTaskManager and SessionState that the
 * screens and the Lanravo calls share while it runs, loads the native library the requests are
 * encoded with, and puts the game's start, abort and report handlers on the event dispatcher.
 */
public class LanravoClientService extends Service {

    /**
     * Called on the main thread once the service is bound.
     */
    public interface ClientCallback {
        void onServiceReady(LanravoContext lanravoContext, NetworkTaskManager networkTaskManager);
    }

    /** Time a Lanravo screen may take to follow the one that paused before the SDK counts as in the background. */
    private static final long BACKGROUND_DELAY_MILLIS = 2000L;

    private final ServiceBinder binder = new ServiceBinder(this);
    private LanravoContext lanravoContext;
    private NetworkTaskManager networkTaskManager;
    private MessageQueueClient messageQueueClient;
    private SessionState sessionState;

    /** Follows the ON_PAUSE and ON_RESUME broadcasts the Lanravo screens send. */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.lanravo.android.client.broadcast.ON_PAUSE".equals(intent.getAction())) {
                if (!sessionState.backgroundPending) {
                    sessionState.backgroundPending = true;
                    sessionState.handler.postDelayed(sessionState.backgroundTask, BACKGROUND_DELAY_MILLIS);
                }
            } else {
                sessionState.handler.removeCallbacks(sessionState.backgroundTask);
                sessionState.backgroundPending = false;
                if (sessionState.inBackground) {
                    sessionState.inBackground = false;
                    sessionState.onForeground();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        lanravoContext = new LanravoContext(getApplicationContext());
        NativeLibLoader.loadNativeLibs(lanravoContext);
        networkTaskManager = new NetworkTaskManager(lanravoContext);
        messageQueueClient = new MessageQueueClient(getApplicationContext(), lanravoContext.getConfig());
        messageQueueClient.start();
        sessionState = new SessionState();

        EventDispatcher eventDispatcher = lanravoContext.getEventDispatcher();
        eventDispatcher.addListener(new StartGameHandler(), GameEvent.GameEventType.START_GAME);
        eventDispatcher.addListener(new AbortGameHandler(), GameEvent.GameEventType.ABORT_GAME);
        eventDispatcher.addListener(new ReportGameHandler(), GameEvent.GameEventType.REPORT_GAME);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanravo.android.client.broadcast.ON_PAUSE");
        filter.addAction("com.lanravo.android.client.broadcast.ON_RESUME");
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The context is finished: its modules hear onComplete and stop their work.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        sessionState.handler.removeCallbacks(sessionState.backgroundTask);
        networkTaskManager.stop();
        messageQueueClient.stop();
        for (LanravoContext.Callback listener : new ArrayList<LanravoContext.Callback>(lanravoContext.listeners)) {
            listener.onComplete();
        }
        super.onDestroy();
    }

    public final LanravoContext getLanravoContext() {
        return lanravoContext;
    }

    public final NetworkTaskManager getNetworkTaskManager() {
        return networkTaskManager;
    }

    public final MessageQueueClient getMessageQueueClient() {
        return messageQueueClient;
    }

    public final SessionState getSessionState() {
        return sessionState;
    }

    /**
     * Binds to the service (creating it if needed), hands its context and task manager to the
     * callback, then lets the binding go.
     */
    public static void connect(Context context, final ClientCallback callback) {
        final Context applicationContext = context.getApplicationContext();
        applicationContext.bindService(new Intent(applicationContext, LanravoClientService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LanravoClientService clientService = ((ServiceBinder) service).getService();
                callback.onServiceReady(clientService.getLanravoContext(), clientService.getNetworkTaskManager());
                applicationContext.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
