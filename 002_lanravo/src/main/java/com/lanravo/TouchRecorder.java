package com.lanravo;

import android.app.Activity;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Records the touches on the game's activity while it is started, for the heartbeat pulse to
 * take. The activity's window callback is wrapped to see each touch before the activity does,
 * and is put back when the activity stops.
 */
public final class TouchRecorder extends GameModule {
    private final BlockingQueue<TouchEvent> events = new LinkedBlockingQueue<TouchEvent>();
    private Window window;
    private Window.Callback originalCallback;

    /**
     * One touch: its action, position and event time. Written as "action,x,y,time".
     */
    public static final class TouchEvent {
        public final int action;
        public final float x;
        public final float y;
        public final long time;

        public TouchEvent(MotionEvent motionEvent) {
            this.action = motionEvent.getActionMasked();
            this.x = motionEvent.getX();
            this.y = motionEvent.getY();
            this.time = motionEvent.getEventTime();
        }

        @Override
        public final String toString() {
            return action + "," + x + "," + y + "," + time;
        }
    }

    public TouchRecorder(LanravoContext lanravoContext) {
        super(lanravoContext);
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    /** The touches recorded and not yet taken. */
    public final BlockingQueue<TouchEvent> getEvents() {
        return this.events;
    }

    @Override
    public final void onActivityStarted(Activity activity, String entryId) {
        super.onActivityStarted(activity, entryId);
        restoreCallback();
        this.window = activity.getWindow();
        this.originalCallback = this.window.getCallback();
        this.window.setCallback(new RecordingCallback(this.originalCallback));
        this.active = true;
    }

    @Override
    public final void onActivityStopped(Activity activity, String entryId) {
        super.onActivityStopped(activity, entryId);
        restoreCallback();
        this.active = false;
    }

    @Override
    public final void onFinish() {
        restoreCallback();
        super.onFinish();
    }

    private void restoreCallback() {
        if (this.window != null) {
            this.window.setCallback(this.originalCallback);
            this.window = null;
            this.originalCallback = null;
        }
    }

    /**
     * Passes every call on to the activity's own callback, recording touches on the way.
     */
    private final class RecordingCallback implements Window.Callback {
        private final Window.Callback target;

        RecordingCallback(Window.Callback target) {
            this.target = target;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            events.offer(new TouchEvent(event));
            return target.dispatchTouchEvent(event);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            return target.dispatchKeyEvent(event);
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            return target.dispatchKeyShortcutEvent(event);
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent event) {
            return target.dispatchTrackballEvent(event);
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            return target.dispatchGenericMotionEvent(event);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
            return target.dispatchPopulateAccessibilityEvent(event);
        }

        @Override
        public View onCreatePanelView(int featureId) {
            return target.onCreatePanelView(featureId);
        }

        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            return target.onCreatePanelMenu(featureId, menu);
        }

        @Override
        public boolean onPreparePanel(int featureId, View view, Menu menu) {
            return target.onPreparePanel(featureId, view, menu);
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            return target.onMenuOpened(featureId, menu);
        }

        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            return target.onMenuItemSelected(featureId, item);
        }

        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
            target.onWindowAttributesChanged(attrs);
        }

        @Override
        public void onContentChanged() {
            target.onContentChanged();
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            target.onWindowFocusChanged(hasFocus);
        }

        @Override
        public void onAttachedToWindow() {
            target.onAttachedToWindow();
        }

        @Override
        public void onDetachedFromWindow() {
            target.onDetachedFromWindow();
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            target.onPanelClosed(featureId, menu);
        }

        @Override
        public boolean onSearchRequested() {
            return target.onSearchRequested();
        }

        @Override
        public boolean onSearchRequested(SearchEvent searchEvent) {
            return target.onSearchRequested(searchEvent);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            return target.onWindowStartingActionMode(callback);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
            return target.onWindowStartingActionMode(callback, type);
        }

        @Override
        public void onActionModeStarted(ActionMode mode) {
            target.onActionModeStarted(mode);
        }

        @Override
        public void onActionModeFinished(ActionMode mode) {
            target.onActionModeFinished(mode);
        }
    }
}
