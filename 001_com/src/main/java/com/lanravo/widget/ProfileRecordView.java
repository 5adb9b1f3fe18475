/*
 * Draws a string of results as a row of hollow rings joined by lines, each ring placed at the top,
 * middle or bottom of the view for W, N or L. init reads the radius, stroke width and record from
 * XML and prepares the paints. onLayout builds vertical gradient shaders for the current size,
 * then computeGraphics turns the record into line segments and ring centres, each with a shader.
 * onDraw only replays those arrays, so the shaders must exist before computeGraphics runs. A
 * record set before the first layout is kept and built once the view has a non-zero size.
 */
package com.lanravo.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.lanravo.R;
import com.lanravo.util.Timber;

/**
 * Draws a player's win/tie/loss record as circles joined by lines
 */
public class ProfileRecordView extends View {

    private float mRadius;
    private RectF[] mLines;
    private PointF[] mCircles;
    private RectF mBounds = new RectF();
    private float mSpacing;
    private String mRecord;
    private float mPadding;
    private Paint mPaintShadow = new Paint();
    private Paint mPaintLines = new Paint();
    private Paint mPaintCircle = new Paint();
    private Paint mPaintPunch = new Paint();
    private float mPunch;
    /**
     * Fixed downward shadow offset in pixels; the loss row is raised by it so its shadow still
     * fits inside the view.
     */
    private float mShadowDy = 3.0f;
    private Shader mGradientCircleWin;
    private Shader mGradientCircleTie;
    private Shader mGradientCircleLoss;
    private Shader mGradientLineWinLoss;
    private Shader mGradientLineWinTie;
    private Shader mGradientLineTieLoss;
    /**
     * Parallel to mLines and mCircles: entry i is the shader for segment i or ring i.
     */
    private Shader[] mLineShaders;
    private Shader[] mCircleShaders;

    /**
     * Constructor
     */
    public ProfileRecordView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Constructor
     */
    public ProfileRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Constructor
     */
    public ProfileRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Constructor
     */
    @TargetApi(21)
    public ProfileRecordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Init
     */
    private void init(Context context, AttributeSet attrs) {
        // Renders into the view's own software bitmap, so the CLEAR punch paint erases only this
        // view's pixels, leaving transparent holes that show what lies behind.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        float strokeWidth = getResources().getDimension(R.dimen.skz_profile_record_stroke_width);
        mRadius = getResources().getDisplayMetrics().density * 8;
        if (attrs != null) {
            // Read XML Attributes
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Lanravo_ProfileRecordView);
            try {
                mRecord = a.getString(R.styleable.Lanravo_ProfileRecordView_record);
                mRadius = a.getDimension(R.styleable.Lanravo_ProfileRecordView_radius, mRadius);
                strokeWidth = a.getDimension(R.styleable.Lanravo_ProfileRecordView_stroke, strokeWidth);
            } catch (Exception e) {
                Timber.e(e, "Failed to get attributes for ProfileRecordView!");
            } finally {
                a.recycle();
            }
        }
        // With radius 16 and stroke 5 the ring's stroke covers 13.5 to 18.5 and the punch clears
        // up to 14, leaving a hollow ring from 14 to 18.5. The padding of 18.5 is the outer edge,
        // so edge rings touch the bounds without crossing them.
        mPunch = mRadius - (strokeWidth * 0.4f);
        mPadding = mRadius + (strokeWidth / 2.0f);

        // Shadow Paint
        mPaintShadow.setColor(getResources().getColor(R.color.skz_profile_shadow));
        mPaintShadow.setStyle(Paint.Style.STROKE);
        mPaintShadow.setStrokeWidth(strokeWidth);
        mPaintShadow.setAntiAlias(true);

        // Line Paint
        mPaintLines.setStyle(Paint.Style.STROKE);
        mPaintLines.setStrokeWidth(strokeWidth);
        mPaintLines.setAntiAlias(true);

        // Circle Paint
        mPaintCircle.setStyle(Paint.Style.STROKE);
        mPaintCircle.setStrokeWidth(strokeWidth);
        mPaintCircle.setAntiAlias(true);

        // Punch Paint
        mPaintPunch.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaintPunch.setColor(Color.TRANSPARENT);
        mPaintPunch.setAntiAlias(true);
    }

    /**
     * Sets the record for this view.
     *
     * @param aRecord sequence of W, N and L results
     */
    public void setRecord(String aRecord) {
        // aRecord must be non-null. Uppercasing lets lowercase w, n and l match the cases below;
        // invalidate only schedules a draw, so the arrays built next are ready before onDraw runs.
        mRecord = aRecord.toUpperCase();
        Timber.d("Record: %S", aRecord);
        invalidate();
        computeGraphics();
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Shaders and geometry depend on width and height, so they are rebuilt only when the
        // bounds change, and a zero-sized pass is skipped.
        if (changed) {
            int w = right - left;
            int h = bottom - top;
            if (w != 0 && h != 0) {
                mBounds.set(0, 0, w, h);
                float p = mPadding;
                float cY = mBounds.centerY();

                // Gradient Colors
                Resources res = getResources();
                int colorWinTop = res.getColor(R.color.skz_profile_win_top);
                int colorWinBottom = res.getColor(R.color.skz_profile_win_bottom);
                int colorTieTop = res.getColor(R.color.skz_profile_tie_top);
                int colorTieBottom = res.getColor(R.color.skz_profile_tie_bottom);
                int colorLossTop = res.getColor(R.color.skz_profile_loss_top);
                int colorLossBottom = res.getColor(R.color.skz_profile_loss_bottom);

                // Create gradient shaders
                mGradientCircleWin = new LinearGradient(0, 0, 0, p * 2, colorWinTop, colorWinBottom, Shader.TileMode.CLAMP);
                mGradientCircleTie = new LinearGradient(0, cY - p, 0, cY + p, colorTieTop, colorTieBottom, Shader.TileMode.CLAMP);
                mGradientCircleLoss = new LinearGradient(0, h - (p * 2), 0, h, colorLossTop, colorLossBottom, Shader.TileMode.CLAMP);
                mGradientLineWinLoss = new LinearGradient(0, p, 0, h - p, colorWinBottom, colorLossTop, Shader.TileMode.CLAMP);
                mGradientLineWinTie = new LinearGradient(0, p, 0, cY - p, colorWinBottom, colorTieTop, Shader.TileMode.CLAMP);
                mGradientLineTieLoss = new LinearGradient(0, cY + p, 0, h - p, colorTieBottom, colorLossTop, Shader.TileMode.CLAMP);

                // Compute graphics
                computeGraphics();
            }
        }
    }

    /**
     * Builds all the lines and points
     */
    private void computeGraphics() {
        // An empty record, or one set before layout, builds nothing. Previously built arrays are
        // cleared so nothing is drawn.
        if (mRecord != null && mRecord.length() > 0 && !mBounds.isEmpty()) {
            // Centres run from padding to width minus padding. Width 200, padding 18.5 and record
            // WNL give (200 - 37) / 2 = 81.5, so x = 18.5, 100, 181.5. A one-letter record divides
            // by zero and gives Infinity.
            mSpacing = (mBounds.width() - (mPadding * 2)) / (mRecord.length() - 1);
            mLines = new RectF[mRecord.length() - 1];
            mLineShaders = new Shader[mLines.length];
            buildLines();
            mCircles = new PointF[mRecord.length()];
            mCircleShaders = new Shader[mCircles.length];
            buildCircles();
        } else {
            mLines = null;
            mCircles = null;
        }
    }

    /**
     * Builds all the lines
     */
    private void buildLines() {
        // Line coordinates
        for (int i=0; i<mRecord.length()-1;i++) {
            // Characters other than N and L fall through both switches and are placed on the win
            // row.
            String match1 = mRecord.substring(i, i+1);
            String match2 = mRecord.substring(i+1, i+2);
            float startX = mPadding + (mSpacing * i);
            float startY = mPadding; // Win
            switch (match1) {
                case "N":
                    startY = mBounds.centerY();
                    break;
                case "L":
                    // The loss centre sits at h - p - mShadowDy, so its shadow centre is h - p and
                    // the shadow's lower edge lands exactly on h.
                    startY = mBounds.height() - mPadding - mShadowDy;
                    break;
            }

            float stopX = mPadding + (mSpacing * (i + 1));
            float stopY = mPadding; // Win
            switch (match2) {
                case "N":
                    stopY = mBounds.centerY();
                    break;
                case "L":
                    stopY = mBounds.height() - mPadding - mShadowDy;
                    break;
            }
            mLines[i] = new RectF(startX, startY, stopX, stopY);

            // Line shader
            switch(match1 + match2) {
                case "WW":
                case "WN":
                case "NW":
                case "NN":
                    mLineShaders[i] = mGradientLineWinTie;
                    break;
                case "WL":
                case "LW":
                case "LL":
                    mLineShaders[i] = mGradientLineWinLoss;
                    break;
                case "NL":
                case "LN":
                    mLineShaders[i] = mGradientLineTieLoss;
                    break;
            }
        }
    }

    /**
     * Build all the circles
     */
    private void buildCircles() {
        // All the points
        String node;
        for (int i = 0; i < mRecord.length(); i++) {
            node = mRecord.substring(i, i + 1);
            // With one result the spacing is Infinity, and Infinity times 0 is NaN. Resetting it
            // to 1 gives the single ring x = mPadding.
            if (mRecord.length() == 1) {
                mSpacing = 1;
            }
            float x = mPadding + (mSpacing * i);
            float y = mPadding;
            mCircleShaders[i] = mGradientCircleWin;
            if ("N".equals(node)) {
                y = mBounds.centerY();
                mCircleShaders[i] = mGradientCircleTie;
            } else if ("L".equals(node)) {
                y = mBounds.height() - mPadding - mShadowDy;
                mCircleShaders[i] = mGradientCircleLoss;
            }
            mCircles[i] = new PointF(x, y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until computeGraphics has run with a record and a laid-out size. A
        // one-result record has an empty but non-null mLines, so its ring still draws.
        if (mRecord == null || mLines == null) {
            return;
        }
        // Draw all shadows
        // Lines
        for (RectF line : mLines) {
            // All shadows go first so every coloured line and ring is drawn over them.
            canvas.drawLine(line.left, line.top + mShadowDy, line.right, line.bottom + mShadowDy, mPaintShadow);
        }
        // Circles
        for (PointF circle : mCircles) {
            canvas.drawCircle(circle.x, circle.y + mShadowDy, mRadius, mPaintShadow);
        }

        // Draw lines
        for (int i=0; i<mLines.length;i++) {
            // Lines come before rings so each ring covers the segment ends that meet at its
            // centre.
            mPaintLines.setShader(mLineShaders[i]);
            canvas.drawLine(mLines[i].left, mLines[i].top, mLines[i].right, mLines[i].bottom, mPaintLines);
        }

        // Draw circles
        for (int i=0; i<mCircles.length;i++) {
            mPaintCircle.setShader(mCircleShaders[i]);
            canvas.drawCircle(mCircles[i].x, mCircles[i].y, mRadius, mPaintCircle);
            // The filled CLEAR circle erases the ring's inner edge and everything beneath it,
            // including shadow and line ends, which keeps each marker hollow.
            canvas.drawCircle(mCircles[i].x, mCircles[i].y, mPunch, mPaintPunch);
        }
    }
}
