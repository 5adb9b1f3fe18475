package com.lanravo.android.client.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Light rays turning slowly around the view's center over a soft glow, with twinkling sparkles.
 * The animation runs from startAnimation until pauseAnimation (which keeps the current frame) or
 * stopAnimation (which goes back to the first frame).
 */
public class HeavenlyView extends View {
    /** Degrees the rays turn per second. */
    private static final float RAY_SPEED = 12f;
    /** Milliseconds of one sparkle's twinkle. */
    private static final long SPARKLE_PERIOD = 1600L;

    private int numberOfRays = 5;
    private int numberOfSparkles = 0;
    private boolean showBackground = true;

    private final Paint rayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sparklePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path rayPath = new Path();

    private float[] sparkleX = new float[0];
    private float[] sparkleY = new float[0];
    private long[] sparklePhase = new long[0];

    private boolean running;
    /** Animation time shown, in milliseconds. */
    private long elapsed;
    private long lastFrameTime;

    public HeavenlyView(Context context) {
        super(context);
        initialize();
    }

    public HeavenlyView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize();
    }

    private void initialize() {
        rayPaint.setColor(Color.argb(70, 255, 255, 255));
        sparklePaint.setColor(Color.WHITE);
    }

    public void setNumberOfRays(int numberOfRays) {
        this.numberOfRays = numberOfRays;
        invalidate();
    }

    public void setNumberOfSparkles(int numberOfSparkles) {
        this.numberOfSparkles = numberOfSparkles;
        placeSparkles(getWidth(), getHeight());
        invalidate();
    }

    public void setShowBackground(boolean showBackground) {
        this.showBackground = showBackground;
        invalidate();
    }

    public void startAnimation() {
        if (!running) {
            running = true;
            lastFrameTime = SystemClock.uptimeMillis();
            postInvalidateOnAnimation();
        }
    }

    public void pauseAnimation() {
        running = false;
    }

    public void stopAnimation() {
        running = false;
        elapsed = 0;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        float radius = Math.max(width, height) / 2f;
        if (radius > 0) {
            glowPaint.setShader(new RadialGradient(width / 2f, height / 2f, radius,
                    Color.argb(120, 255, 255, 220), Color.argb(0, 255, 255, 220), Shader.TileMode.CLAMP));
        }
        placeSparkles(width, height);
    }

    /** Sparkles get random places and twinkle phases; the same count gives the same places. */
    private void placeSparkles(int width, int height) {
        Random random = new Random(numberOfSparkles);
        sparkleX = new float[numberOfSparkles];
        sparkleY = new float[numberOfSparkles];
        sparklePhase = new long[numberOfSparkles];
        for (int i = 0; i < numberOfSparkles; i++) {
            sparkleX[i] = random.nextFloat() * width;
            sparkleY[i] = random.nextFloat() * height;
            sparklePhase[i] = (long) (random.nextFloat() * SPARKLE_PERIOD);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (running) {
            long now = SystemClock.uptimeMillis();
            elapsed += now - lastFrameTime;
            lastFrameTime = now;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = (float) Math.hypot(centerX, centerY);

        if (showBackground) {
            canvas.drawCircle(centerX, centerY, Math.max(centerX, centerY), glowPaint);
        }

        if (numberOfRays > 0) {
            // Each ray is a wedge half as wide as the gap between rays.
            float step = 360f / numberOfRays;
            float halfWidth = (float) Math.toRadians(step / 4f);
            float turn = (elapsed / 1000f) * RAY_SPEED;
            for (int i = 0; i < numberOfRays; i++) {
                double angle = Math.toRadians(turn + i * step);
                rayPath.reset();
                rayPath.moveTo(centerX, centerY);
                rayPath.lineTo(centerX + radius * (float) Math.cos(angle - halfWidth),
                        centerY + radius * (float) Math.sin(angle - halfWidth));
                rayPath.lineTo(centerX + radius * (float) Math.cos(angle + halfWidth),
                        centerY + radius * (float) Math.sin(angle + halfWidth));
                rayPath.close();
                canvas.drawPath(rayPath, rayPaint);
            }
        }

        float sparkleRadius = 3f * getResources().getDisplayMetrics().density;
        for (int i = 0; i < sparkleX.length; i++) {
            // Brightness goes up and down once per period: 0 at the start, full at half.
            float phase = ((elapsed + sparklePhase[i]) % SPARKLE_PERIOD) / (float) SPARKLE_PERIOD;
            float brightness = (float) Math.sin(Math.PI * phase);
            sparklePaint.setAlpha((int) (255 * brightness));
            canvas.drawCircle(sparkleX[i], sparkleY[i], sparkleRadius * brightness, sparklePaint);
        }

        if (running) {
            postInvalidateOnAnimation();
        }
    }
}
