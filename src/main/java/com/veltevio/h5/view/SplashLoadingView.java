/*
 * A custom view that draws a black screen with a horizontal progress bar and a centred percentage
 * label above it. setProgress clamps the value to 0..100 and invalidates the view, and onDraw
 * sizes everything from the current view size and display density.
 */
package com.veltevio.h5.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Full-screen loading view: a bar near the bottom filled to the progress (0..100) and the
 * percentage above it.
 */
public class SplashLoadingView extends View {

    /**
     * One paint serves the track, the fill and the text, and onDraw sets its colour before each
     * draw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public SplashLoadingView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        // 14 multiplied by the density gives a text size in pixels that matches 14 dp.
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // The clamp keeps the fill inside its track: 150 becomes 100 and -3 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getWidth() * 0.1f;
        float right = getWidth() * 0.9f;
        float top = getHeight() * 0.85f;
        // The bar spans 10% to 90% of the width and is 8 dp tall, starting at 85% of the height.
        // For example, on a 1000x2000 view at density 2 it covers x 100..900 and y 1700..1716.
        float bottom = top + 8 * getResources().getDisplayMetrics().density;

        paint.setColor(Color.DKGRAY);
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setColor(Color.WHITE);
        // The fill ends in proportion to the progress: at 40 on that view it ends at 100 + 800 *
        // 0.4 = 420.
        canvas.drawRect(left, top, left + (right - left) * progress / 100f, bottom, paint);
        // The text baseline sits one text size above the bar's top, centred on the view's middle
        // by the CENTER alignment.
        canvas.drawText(progress + "%", getWidth() / 2f, top - paint.getTextSize(), paint);
    }
}
