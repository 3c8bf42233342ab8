/*
 * Draws a round button as a custom View and attaches it over an activity's content. The Builder
 * collects a drawable, a colour, a gravity and margins in dp. create() puts the colour into the
 * view's paint, sizes the view to 56 dp square in pixels, and adds it to the android.R.id.content
 * frame with that gravity and those margins. onDraw then paints the circle and the drawable from
 * these fields on every redraw.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A round floating button drawn over an activity (AddSeriaActivity, RaitingActivity): a circle in
 * the button colour with the drawable in its middle. create() adds it to the activity's content.
 */
public class FloatingActionButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable drawable;

    public FloatingActionButton(Context context) {
        super(context);
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle uses the smaller side so it fits a view that is not square; a 112 by 112 px
        // button gets a radius of 56 px.
        int size = Math.min(getWidth(), getHeight());
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, paint);
        if (drawable != null) {
            // A quarter of the smaller side is cut from each edge, so in a 112 px button the
            // drawable spans 28..84, the middle half.
            int inset = size / 4;
            drawable.setBounds(inset, inset, getWidth() - inset, getHeight() - inset);
            drawable.draw(canvas);
        }
    }

    public static class Builder {
        private final Activity activity;
        private Drawable drawable;
        private int color = Color.WHITE;
        /**
         * Without withGravity the button sits in the bottom right corner.
         */
        private int gravity = Gravity.BOTTOM | Gravity.RIGHT;
        private int left, top, right, bottom;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withDrawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        public Builder withButtonColor(int color) {
            this.color = color;
            return this;
        }

        public Builder withGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Margins in dp. */
        public Builder withMargins(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            return this;
        }

        public FloatingActionButton create() {
            FloatingActionButton button = new FloatingActionButton(activity);
            button.drawable = drawable;
            button.paint.setColor(color);
            float dp = activity.getResources().getDisplayMetrics().density;
            // 56 dp is converted to pixels by the screen density and truncated; at density 2.625
            // it is 147 px.
            int size = (int) (56 * dp);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, gravity);
            // Margins are scaled the same way; 16 dp at density 2.625 gives 42 px.
            params.setMargins((int) (left * dp), (int) (top * dp), (int) (right * dp), (int) (bottom * dp));
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(button, params);
            return button;
        }
    }
}
