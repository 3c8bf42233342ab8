/*
 * Picasso transformation that cuts the centre square out of a bitmap and draws it with rounded
 * corners, or as a full circle when the radius is 0. key() includes the radius, so Picasso caches
 * each radius separately.
 */
package an.osintsev.allcoinrus;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops a picture round (user photos in lists and profiles).
 */
public class CircularTransformation implements Transformation {

    /**
     * Corner radius in pixels; 0 gives a full circle.
     */
    private final int radius;

    public CircularTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Centre crop: a 300x200 picture gives size 200 with x = 50 and y = 0.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // Picasso expects the source to be recycled when a different bitmap is returned. Because
        // createBitmap may hand back the source itself, it is recycled only when a copy was made.
        if (squared != source) source.recycle();

        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // A radius of 0 means half the side, e.g. r = 100 for size 200, which turns the rounded
        // rectangle into a circle.
        float r = radius == 0 ? size / 2f : radius;
        canvas.drawRoundRect(new RectF(0, 0, size, size), r, r, paint);
        squared.recycle();
        return result;
    }

    @Override
    public String key() {
        return "circular(" + radius + ")";
    }
}
