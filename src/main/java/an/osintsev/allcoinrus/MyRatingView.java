/*
 * Rating bar widget that also implements the Yandex Mobile Ads native-ad Rating interface, so an
 * ad's star rating can be shown in it.
 */
package an.osintsev.allcoinrus;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

import com.yandex.mobile.ads.nativeads.Rating;

public class MyRatingView extends AppCompatRatingBar implements Rating {

    public MyRatingView(Context context) {
        super(context);
    }

    public MyRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both overrides only hand through to the AppCompat rating bar, satisfying the Rating
     * interface.
     */
    @Override
    public float getRating() {
        return super.getRating();
    }

    @Override
    public void setRating(final float rating) {
        super.setRating(rating);
    }

}
