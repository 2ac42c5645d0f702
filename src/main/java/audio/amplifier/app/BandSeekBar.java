/*
 * Shows a SeekBar turned on its side. Measuring and sizing swap width and height, drawing rotates
 * the canvas, and touches set the progress from the Y position. The listener is kept locally, so
 * onTouchEvent can send the start and stop tracking callbacks itself.
 */
package audio.amplifier.app;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A vertical seek bar: a SeekBar turned a quarter left, the maximum at the top.
 */
public class BandSeekBar extends SeekBar {
    /**
     * This copy is kept because onTouchEvent replaces SeekBar's own touch handling and has to call
     * the tracking callbacks directly.
     */
    public OnSeekBarChangeListener listener;

    public BandSeekBar(Context context) {
        super(context);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapped sizes make the base class lay out its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bar is measured as if horizontal and the result swapped back; for example, a 300 ×
        // 40 horizontal measure becomes a view 40 wide and 300 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 degrees and shifting by the height maps the horizontal drawing into the
        // view, with the start of the bar at the bottom.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-runs the swapped size change, so the base class lays out the track and thumb again
        // for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar, or one not yet laid out, ignores the touch; the height check also
        // prevents a division by zero below.
        if (!isEnabled() || getHeight() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // Y grows downward, so the top gives the maximum; for example, max 100, height 400
                // and y 100 give 100 - 25 = 75. Touches outside the view are clamped by
                // setProgress.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                break;
            case MotionEvent.ACTION_MOVE:
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                break;
            case MotionEvent.ACTION_UP:
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            // A cancelled gesture ends tracking without setting a new value.
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        // Every event is consumed, so the bar keeps receiving the rest of the gesture.
        return true;
    }
}
