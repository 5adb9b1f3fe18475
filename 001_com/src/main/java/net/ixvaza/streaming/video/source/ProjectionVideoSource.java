/*
 * Streams the device screen into a MediaCodec encoder by mirroring the display through a
 * MediaProjection into the codec's input surface. The permission result given to the constructor
 * is kept, and beforeMediaCodecStart turns it into a projection and a virtual display. Display
 * callbacks and the teardown in resetMediaCodec run on one static HandlerThread, which every
 * instance shares and which is started by the first one built. resetMediaCodec rebuilds the
 * projection, display and surface for a new codec, and afterStop releases them. Most
 * MediaRecorder, buffer and test hooks are left empty.
 */
package net.ixvaza.streaming.video.source;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Map;
import java.util.concurrent.Semaphore;

import net.ixvaza.streaming.hw.NV21Convertor;

public class ProjectionVideoSource extends VideoSource {
	private static String TAG = "ProjectionVideoSource";
	private MediaProjectionManager mMediaProjectionManager;
	private MediaProjection mMediaProjection;
	private int mResultCode;
	private Intent mResultData;
	private VirtualDisplay mVirtualDisplay;
	private Surface mSurface;
	private Handler mHandler;
	/**
	 * Assigned only by the first instance and never read in this class; each instance uses its own
	 * mHandler on the same looper.
	 */
	private static Handler staticHandler;
	private MediaProjection.Callback mMediaProjectionCallback;
	private ViewTreeObserver mViewTreeObserver;
	private ViewTreeObserver.OnWindowFocusChangeListener mFocusChangeListener;
	private ViewTreeObserver.OnWindowAttachListener mWindowAttachedListener;
	/**
	 * Shared by every instance and never quit here, so it keeps running after afterStop.
	 */
	private static HandlerThread sHandlerThread;
	/**
	 * Registered once per process with the display service, and this class never unregisters it,
	 * so it outlives the activity passed in.
	 */
	private static DisplayManager.DisplayListener sDisplayListener;

	@SuppressLint("NewApi")
	public ProjectionVideoSource(Activity activity, int resultCode,
			Intent resultData) {
		if (sHandlerThread == null) {
			sHandlerThread = new HandlerThread("com.lanravo.sdk.ProjectionVideoSource");
			sHandlerThread.start();
		}
		// The window focus and attach listeners are added only when the activity has a focused
		// view. Otherwise mViewTreeObserver and both listener fields stay null.
		View view = activity.getCurrentFocus();
		if (view != null) {
			mViewTreeObserver = view.getViewTreeObserver();
			if (mViewTreeObserver != null) {
				mFocusChangeListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
					@Override
					public void onWindowFocusChanged(boolean hasFocus) {
						if (hasFocus) {
							Log.v(TAG, "Window Focus CHANGED to TRUE");
						} else {
							Log.v(TAG, "Window Focus CHANGED to FALSE");
						}
					}
				};
				mWindowAttachedListener = new ViewTreeObserver.OnWindowAttachListener() {
					@Override
					public void onWindowAttached() {
						Log.v(TAG, "Window ATTACHED");
					}

					@Override
					public void onWindowDetached() {
						Log.v(TAG, "Window DETACHED");
					}
				};
				mViewTreeObserver.addOnWindowFocusChangeListener(mFocusChangeListener);
				mViewTreeObserver.addOnWindowAttachListener(mWindowAttachedListener);
			}
		}
		if (staticHandler == null) {
			staticHandler = new Handler(sHandlerThread.getLooper());
		}
		mHandler = new Handler(sHandlerThread.getLooper());
		mResultCode = resultCode;
		mResultData = resultData;
		mMediaProjectionManager =
				(MediaProjectionManager) activity.getSystemService(
						Context.MEDIA_PROJECTION_SERVICE);
		// The listener's callbacks run on the shared handler thread and only log.
		if (sDisplayListener == null) {
			DisplayManager displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
			sDisplayListener = new DisplayManager.DisplayListener() {
				@Override
				public void onDisplayAdded(int displayId) {
					Log.v(TAG, "Display ADDED");
				}

				@Override
				public void onDisplayRemoved(int displayId) {
					Log.v(TAG, "Display REMOVED");
				}

				@Override
				public void onDisplayChanged(int displayId) {
					Log.v(TAG, "Display CHANGED");
				}
			};
			displayManager.registerDisplayListener(sDisplayListener, new Handler(sHandlerThread.getLooper()));
		}
	}

	/**
	 * The MediaRecorder and buffer-encoding hooks do nothing, because frames reach the encoder
	 * through the surface set up in beforeMediaCodecStart.
	 */
	public void beforeMediaRecorder() {
	}

	public void initializeMediaRecorder(MediaRecorder mediaRecorder) {
	}

	public void afterMediaRecorder(MediaRecorder mediaRecorder) {
	}

	public void beforeEncodeWithMediaCodecMethod1() {
	}

	public void afterEncodeWithMediaCodecMethod1(NV21Convertor convertor,
			MediaCodec mediaCodec) {
	}

	@SuppressLint("NewApi")
	public void beforeEncodeWithMediaCodecMethod2() {

	}

	public void afterEncodeWithMediaCodecMethod2(
			MediaCodec mediaCodec) {
	}

	public void initializeMediaFormat(MediaFormat mediaFormat) {
	}

	public void startPreview() {
	}

	public void stopPreview() {
	}

	/**
	 * Returns false for every colour format.
	 */
	public boolean isColorFormatValid(int colorFormat) {
		return false;
	}

	/**
	 * The codec must already be configured and not yet started, since MediaCodec creates an input
	 * surface only in that window. The surface must exist before createVirtualDisplay, which
	 * passes it as the display's target.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void beforeMediaCodecStart(MediaCodec mediaCodec) {
		mSurface = mediaCodec.createInputSurface();
		createMediaProjection();
		createVirtualDisplay();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void createMediaProjection() {
		Log.d(TAG, "CREATE Media Projection");
		try {
			// A failure to fetch the projection is rethrown, so createVirtualDisplay is not
			// reached without one.
			mMediaProjection = mMediaProjectionManager.getMediaProjection(
				mResultCode, mResultData);
		} catch (Exception e) {
			Log.d(TAG, "Exception on fetching MediaProjection: " + e);
			throw new IllegalStateException("Could not fetch MediaProjection", e);
		}
		// The callback is built once and reused across resets.
		if (mMediaProjectionCallback == null) {
			mMediaProjectionCallback = new MediaProjection.Callback() {
				public void doStop() {
					Log.d(TAG, "Media projection STOPPED");
				}
			};
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void createVirtualDisplay() {
		// Released once the virtual display reports it has resumed
		final Semaphore semaphore = new Semaphore(0);

		VirtualDisplay.Callback displayCallback = new VirtualDisplay.Callback() {
			@Override
			public void onPaused() {
				Log.i(TAG, "Virtual Display PAUSED");
			}

			@Override
			public void onResumed() {
				Log.i(TAG, "Virtual Display RESUMED");
				semaphore.release();
			}

			@Override
			public void onStopped() {
				Log.i(TAG, "Virtual Display STOPPED");
			}
		};
		Log.d(TAG, "CREATE virtual display");
		// Width and height come from the stream's video quality, and 120 is passed as the display
		// density. AUTO_MIRROR copies the default display's content into mSurface, which feeds the
		// encoder directly.
		mVirtualDisplay = mMediaProjection.createVirtualDisplay("lanravo",
				mStream.getVideoQuality().resX,
				mStream.getVideoQuality().resY,
				120,
				DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
				mSurface,
				displayCallback,
				mHandler);
		Log.i(TAG, "WAIT for Virtual Display");
		// Blocks the caller until onResumed runs on mHandler's thread. This method must therefore
		// not be called from that thread, or the release never happens and the wait never ends.
		semaphore.acquireUninterruptibly();
		Log.i(TAG, "DONE Waiting for Virtual Display");
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void resetMediaCodec(final MediaCodec mediaCodec) {
		// Tear down projection and display on the handler thread, then rebuild them
		final Semaphore semaphore = new Semaphore(0);
		Log.v(TAG, "RESET MediaCodec");
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Log.v(TAG, "STOP Media Projection");
				mMediaProjection.stop();
				mMediaProjection = null;
				Log.v(TAG, "RELEASE Virtual Display");
				mVirtualDisplay.release();
				mVirtualDisplay = null;
				Log.d(TAG, "CREATE new surface");
				mSurface = mediaCodec.createInputSurface();
				semaphore.release();
			}
		};
		// The old projection is stopped and the display released on the handler thread, where the
		// display callbacks also run. A new input surface is then taken from the codec. As in
		// beforeMediaCodecStart, that codec must be configured and not yet started.
		mHandler.post(runnable);
		// The rebuild must not begin until mSurface holds the new surface, because
		// createVirtualDisplay reads it.
		semaphore.acquireUninterruptibly();
		// These run on the caller's thread, so the caller must not be the handler thread, or the
		// wait in createVirtualDisplay never ends.
		createMediaProjection();
		createVirtualDisplay();
	}

	/**
	 * Each resource is null-checked and cleared after release, so running this again after a stop
	 * skips anything already released. The projection is stopped before the display it created is
	 * released.
	 */
	@SuppressLint("NewApi")
	public void afterStop() {
		if (mMediaProjection != null) {
			mMediaProjection.stop();
			mMediaProjection = null;
			Log.d(TAG, "Media Projection RELEASED");
		}
		if (mVirtualDisplay != null) {
			mVirtualDisplay.release();
			mVirtualDisplay = null;
			Log.d(TAG, "Virtual display RELEASED");
		}
		if (mSurface != null) {
			mSurface.release();
			Log.d(TAG, "Surface RELEASED");
			mSurface = null;
		}
		// A listener field is non-null only when mViewTreeObserver was also set, so this removal
		// does not hit a null observer.
		if (mFocusChangeListener != null)
			mViewTreeObserver.removeOnWindowFocusChangeListener(mFocusChangeListener);
		if (mWindowAttachedListener != null)
			mViewTreeObserver.removeOnWindowAttachListener(mWindowAttachedListener);
	}

	@Override
	public void beforeTestMediaCodecApi() {

	}

	/**
	 * The MediaRecorder test hooks return null and record nothing.
	 */
	@Override
	public Map<String, Object> beforeTestMediaRecorderApi() {
		return null;
	}

	@Override
	public Map<String, Object> afterTestMediaRecorderApiPrepared(
			Map<String, Object> data, MediaRecorder mediaRecorder) {
		return null;
	}

	@Override
	public Map<String, Object> afterTestMediaRecorderApiStarted(
			Map<String, Object> data, MediaRecorder mediaRecorder) {
		return null;
	}

	@Override
	public void afterTestMediaRecorderApi(Map<String, Object> data) {

	}

	/**
	 * The start and stop hooks are empty. The setup work happens in beforeMediaCodecStart and the
	 * teardown in afterStop.
	 */
	@Override
	public void beforeStart() {

	}

	@Override
	public void afterStart() {

	}

	@Override
	public void beforeStop() {

	}
}
