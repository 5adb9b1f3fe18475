package com.lanravo.android.client.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of recent results, oldest first: a win (0) is a tall bar rising from the middle line, a
 * loss (1) a tall bar hanging below it, a draw (2) a short bar across it, and an unknown result
 * (-1) a dot. Only the last maxShown results are kept.
 */
public class WinLossGraph extends View {
    public static final int WIN = 0;
    public static final int LOSS = 1;
    public static final int DRAW = 2;

    private final List<Integer> results = new ArrayList<Integer>();
    private int maxShown = 10;

    private final Paint winPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WinLossGraph(Context context) {
        super(context);
        initialize();
    }

    public WinLossGraph(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize();
    }

    private void initialize() {
        winPaint.setColor(Color.rgb(76, 175, 80));
        lossPaint.setColor(Color.rgb(229, 57, 53));
        drawPaint.setColor(Color.rgb(158, 158, 158));
        linePaint.setColor(Color.rgb(189, 189, 189));
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setMaxShown(int maxShown) {
        this.maxShown = maxShown;
        trim();
        invalidate();
    }

    public void clear() {
        results.clear();
        invalidate();
    }

    public void addResult(int result) {
        results.add(result);
        trim();
        invalidate();
    }

    private void trim() {
        while (results.size() > Math.max(maxShown, 0)) {
            results.remove(0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        float middle = top + height / 2f;
        canvas.drawLine(left, middle, left + width, middle, linePaint);
        if (maxShown <= 0) {
            return;
        }
        // Every slot is as wide as one result; the bar fills 60% of it.
        float slot = width / maxShown;
        float barWidth = slot * 0.6f;
        for (int i = 0; i < results.size(); i++) {
            float barLeft = left + i * slot + (slot - barWidth) / 2f;
            float barRight = barLeft + barWidth;
            switch (results.get(i)) {
                case WIN:
                    canvas.drawRect(barLeft, top, barRight, middle, winPaint);
                    break;
                case LOSS:
                    canvas.drawRect(barLeft, middle, barRight, top + height, lossPaint);
                    break;
                case DRAW:
                    canvas.drawRect(barLeft, middle - height / 8f, barRight, middle + height / 8f, drawPaint);
                    break;
                default:
                    canvas.drawCircle((barLeft + barRight) / 2f, middle, barWidth / 4f, drawPaint);
                    break;
            }
        }
    }
}
