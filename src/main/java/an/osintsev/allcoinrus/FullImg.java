/*
 * Shows one image full screen in a TouchImageView, loaded by Glide from the string passed in the
 * "an.osintsev.allcoinrus.img" extra.
 */
package an.osintsev.allcoinrus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class FullImg extends Activity {

    TouchImageView image;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fullimg);
        image = findViewById(R.id.imgfull);

        Intent intent = getIntent();
        String img = intent.getStringExtra("an.osintsev.allcoinrus.img");
        // Shows the progress animation while loading and nofoto on failure, and caches only the
        // decoded resource on disk.
        Glide.with(this)
                .load(img)
                .apply(new RequestOptions().placeholder(R.drawable.progress_animation)
                        .error(R.drawable.nofoto) .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(image);


    }
}
