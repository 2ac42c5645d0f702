/*
 * Draws a byte waveform as a line across the view. updateVisualizer stores the array and
 * invalidates, and onDraw then fills a reused points buffer with one segment for each pair of
 * neighbouring samples.
 */
package com.sytador.soundamplifier;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View {

    public byte[] waveform = null;
    public Rect bounds = new Rect();
    public float[] points;
    public Paint paint = new Paint();

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(1.7f);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(android.R.color.holo_red_dark));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (waveform != null) {
            // The buffer holds 4 floats per sample, only grows, and is reused while large enough, so
            // only this waveform's segments are drawn from it.
            if ((points == null) || (points.length < waveform.length * 4)) {
                points = new float[waveform.length * 4];
            }
            bounds.set(0, 0, getWidth(), getHeight());
            for (int i = 0; i < waveform.length - 1; i++) {
                // With a single sample the loop is skipped, so this division never sees zero.
                points[i * 4] = bounds.width() * i / (waveform.length - 1);
                // Adding 128 flips the sign bit: for height 200, sample 0 becomes -128 and lands
                // on the top edge (100 + -128*100/128 = 0), while sample -128 becomes 0 and lands
                // on the center.
                points[i * 4 + 1] = bounds.height() / 2 + ((byte) (waveform[i] + 128)) * (bounds.height() / 2) / 128;

                points[i * 4 + 2] = bounds.width() * (i + 1) / (waveform.length - 1);
                points[i * 4 + 3] = bounds.height() / 2 + ((byte) (waveform[i + 1] + 128)) * (bounds.height() / 2) / 128;
            }
            // Math.max keeps the count at zero for an empty array.
            canvas.drawLines(points, 0, Math.max(0, waveform.length - 1) * 4, paint);
        }
    }

    public void updateVisualizer(byte[] bytes) {
        // Passing null blanks the view on the next draw.
        waveform = bytes;
        invalidate();
    }

}
