package com.lanravo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Media controls laid over the bottom of an anchor view: rewind, play/pause, fast forward, the
 * elapsed time, a seek bar, the duration and a full screen toggle. Shown by {@link #show()}, they
 * hide themselves after a few seconds. They act on a {@link MediaPlayerControl}.
 */
public class VideoControllerView extends FrameLayout {

    /**
     * What the controls act on.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();
    }

    private static final int DEFAULT_TIMEOUT = 3000;
    private static final int SEEK_STEP = 5000;
    private static final int PROGRESS_INTERVAL = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayerControl mPlayer;
    private ViewGroup mAnchor;
    private boolean mShowing;
    private boolean mDragging;

    private final ImageButton mPauseButton;
    private final ImageButton mRewButton;
    private final ImageButton mFfwdButton;
    private final ImageButton mFullscreenButton;
    private final SeekBar mProgress;
    private final TextView mCurrentTime;
    private final TextView mEndTime;

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
                mHandler.postDelayed(this, PROGRESS_INTERVAL - (pos % PROGRESS_INTERVAL));
            }
        }
    };

    public VideoControllerView(Context context) {
        super(context);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xCC000000);

        mRewButton = addButton(bar, android.R.drawable.ic_media_rew);
        mPauseButton = addButton(bar, android.R.drawable.ic_media_pause);
        mFfwdButton = addButton(bar, android.R.drawable.ic_media_ff);
        mCurrentTime = addTime(bar);
        mProgress = new SeekBar(context);
        mProgress.setMax(1000);
        bar.addView(mProgress, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mEndTime = addTime(bar);
        mFullscreenButton = addButton(bar, android.R.drawable.ic_menu_zoom);

        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
                show(DEFAULT_TIMEOUT);
            }
        });
        mRewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) {
                    return;
                }
                mPlayer.seekTo(mPlayer.getCurrentPosition() - SEEK_STEP);
                setProgress();
                show(DEFAULT_TIMEOUT);
            }
        });
        mFfwdButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) {
                    return;
                }
                mPlayer.seekTo(mPlayer.getCurrentPosition() + SEEK_STEP);
                setProgress();
                show(DEFAULT_TIMEOUT);
            }
        });
        mFullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) {
                    return;
                }
                mPlayer.toggleFullScreen();
                show(DEFAULT_TIMEOUT);
            }
        });
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Stays up while the user drags.
                show(0);
                mDragging = true;
                mHandler.removeCallbacks(mShowProgress);
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (!fromUser || mPlayer == null) {
                    return;
                }
                long newPosition = ((long) mPlayer.getDuration() * progress) / 1000L;
                mPlayer.seekTo((int) newPosition);
                mCurrentTime.setText(stringForTime((int) newPosition));
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                mDragging = false;
                setProgress();
                updatePausePlay();
                show(DEFAULT_TIMEOUT);
            }
        });
    }

    private ImageButton addButton(LinearLayout bar, int drawable) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(drawable);
        button.setBackgroundColor(0);
        bar.addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    private TextView addTime(LinearLayout bar) {
        TextView time = new TextView(getContext());
        time.setTextColor(0xFFFFFFFF);
        time.setPadding(8, 0, 8, 0);
        bar.addView(time, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return time;
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    /**
     * The view the controls are laid over, at its bottom.
     */
    public void setAnchorView(ViewGroup view) {
        if (mShowing && mAnchor != null) {
            mAnchor.removeView(this);
            mShowing = false;
        }
        mAnchor = view;
    }

    /**
     * Shows the controls for a few seconds.
     */
    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Shows the controls, hiding them after timeout milliseconds, or never when timeout is 0.
     */
    private void show(int timeout) {
        if (!mShowing && mAnchor != null) {
            setProgress();
            mAnchor.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            mShowing = true;
        }
        updatePausePlay();
        mHandler.removeCallbacks(mShowProgress);
        mHandler.post(mShowProgress);
        mHandler.removeCallbacks(mFadeOut);
        if (timeout != 0) {
            mHandler.postDelayed(mFadeOut, timeout);
        }
    }

    private void hide() {
        if (mShowing && mAnchor != null) {
            mAnchor.removeView(this);
        }
        mShowing = false;
        mHandler.removeCallbacks(mShowProgress);
        mHandler.removeCallbacks(mFadeOut);
    }

    /**
     * Moves the seek bar and the times to the player's position, and returns that position.
     */
    private int setProgress() {
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        if (duration > 0) {
            mProgress.setProgress((int) (1000L * position / duration));
        }
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        mEndTime.setText(stringForTime(duration));
        mCurrentTime.setText(stringForTime(position));
        return position;
    }

    private void updatePausePlay() {
        if (mPlayer == null) {
            return;
        }
        mPauseButton.setImageResource(mPlayer.isPlaying() ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
        mPauseButton.setEnabled(mPlayer.canPause());
        mRewButton.setEnabled(mPlayer.canSeekBackward());
        mFfwdButton.setEnabled(mPlayer.canSeekForward());
    }

    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        updatePausePlay();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch on the controls outside a button keeps them up.
        show(DEFAULT_TIMEOUT);
        return true;
    }

    /**
     * "m:ss", or "h:mm:ss" from one hour on.
     */
    private static String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
