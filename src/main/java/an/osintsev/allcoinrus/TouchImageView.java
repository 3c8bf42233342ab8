/*
 * Pinch zoom goes through a ScaleGestureDetector and dragging through manual move tracking, and
 * both edit one shared Matrix. On the first touch the displayed matrix is copied and the scale
 * type switches to MATRIX. scale holds the total zoom, which onScale keeps between 1 and 5.
 * Dragging moves the image only while zoomed in and not during a pinch.
 */
package an.osintsev.allcoinrus;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The zoomable image of FullImg: pinch to zoom (1x to 5x), drag to move.
 */
public class TouchImageView extends AppCompatImageView {

    private final Matrix matrix = new Matrix();
    /**
     * The total zoom relative to the first copied matrix; onScale keeps it in 1..5.
     */
    private float scale = 1f;
    private float lastX, lastY;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped so the total stays in range. For example, scale 4 with a
                // gesture factor of 1.5 gives min(5, 6) = 5, a factor of 1.25, and a new scale of
                // 5.
                float factor = Math.max(1f, Math.min(5f, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The matrix is copied before switching, so the image stays where the earlier scale type
        // drew it and zooming starts from there.
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging is off during a pinch, so finger motion doesn't also pan, and off at
                // 1x.
                if (!scaleDetector.isInProgress() && scale > 1f) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                // The last point updates even when nothing moves, so the next pan starts without a
                // jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Returning true for every event keeps the move and pointer events coming to this view.
        return true;
    }
}
