package testing;

import android.graphics.Canvas;
import android.graphics.Paint;

/** A canvas that keeps how many line coordinates a view drew last. */
public final class DrawnLines extends Canvas {
    public int count;

    @Override
    public void drawLines(float[] points, Paint paint) {
        count = points.length;
    }

    @Override
    public void drawLines(float[] points, int offset, int count, Paint paint) {
        this.count = count;
    }
}
