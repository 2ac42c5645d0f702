/*
 * Draws the waveform byte array as connected line segments across the view's width, each byte
 * mapped to a height; nothing is drawn while waveform is null.
 */
package hearingaid.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.earcare.apps.hearingaid.R;

public class VisualizerView extends View {

    public byte[] waveform = null;
    public Rect bounds = new Rect();
    public Paint paint = new Paint();

    public float[] points;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(1.7f);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.brandColor));
    }

    @Override
    public final void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (waveform == null) {
            return;
        }

        // Four floats per line segment. The array is reused unless the waveform grows, so only this
        // waveform's segments are drawn from it.
        if (points == null || points.length < waveform.length * 4) {
            points = new float[waveform.length * 4];
        }

        bounds.set(0, 0, getWidth(), getHeight());

        for (int index = 0; index < waveform.length - 1; index++) {
            points[index * 4] = bounds.width() * index / (waveform.length - 1);
            // Adding 128 and casting back to byte flips the sign bit, so with height 200 a
            // waveform byte of 0 becomes -128 and lands at y 0, while -128 becomes 0 and lands at
            // y 100; the integer divisions truncate.
            points[index * 4 + 1] = (bounds.height() / 2) + (((byte) (waveform[index] + 128)) * (bounds.height() / 2) / 128);
            points[index * 4 + 2] = bounds.width() * (index + 1) / (waveform.length - 1);
            points[index * 4 + 3] = (bounds.height() / 2) + (((byte) (waveform[index + 1] + 128)) * (bounds.height() / 2) / 128);
        }

        // A waveform of length 0 or 1 gives a count of 0, so no line is drawn.
        canvas.drawLines(points, 0, Math.max(0, waveform.length - 1) * 4, paint);

    }

}
