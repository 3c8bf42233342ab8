/*
 * Runs a screen where the user must watch one rewarded video and one interstitial ad from the
 * Yandex Mobile Ads SDK before the screen saves a marker and closes itself. onCreate picks which
 * pair of ad unit IDs to use at random and shows a one-time consent dialog. It then starts loading
 * both ads. Each ad's progress is held in an int state: 0 means not loaded or failed, 2 means
 * loaded and ready, and 3 means completed. The click handlers show a ready ad or restart a load,
 * while the load and event listeners move the state and swap the button images. When both ads are
 * completed, ChechFull writes the week and day to preferences and finishes.
 */
package an.osintsev.allcoinrus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

import java.util.Calendar;
import java.util.Random;

public class AdsActivity extends AppCompatActivity {
    /**
     * Rewarded ad held from a successful load until it is shown, fails to show, or the activity is
     * destroyed.
     */
    private RewardedAd mVideoYandex = null;
    private InterstitialAd mInterstitialAd = null;
    /**
     * Ad unit IDs chosen once in onCreate and passed to every later load request.
     */
    private String yandex_inter_day = "";
    private String yandex_video_day = "";
    /**
     * Load/show state of the video ad: 0 idle or failed, 2 loaded, 3 reward received.
     */
    int reklama_video = 0;
    int reklama_table = 0;
    /**
     * Number of ads completed so far; ChechFull acts once it reaches 2.
     */
    int fulversion = 0;
    private SharedPreferences mSettings;
    ImageView krygvideo;
    ImageView krygtable;
    ImageView imagevideo;
    ImageView imagetable;
    private Random random = new Random();

    /**
     * Detaches the event listener before dropping the reference, so a retained ad object no longer
     * points back at this activity's callbacks.
     */
    private void destroyInterstitialAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.setAdEventListener(null);
            mInterstitialAd = null;
        }
    }

    private void destroyRewardedAd() {
        if (mVideoYandex != null) {
            mVideoYandex.setAdEventListener(null);
            mVideoYandex = null;
        }
    }
//Проверка выбранных реклам за день
    public void ChechFull(){
    // Only the second completed ad passes this check. For example, a video reward raises the count
    // from 0 to 1 and nothing happens; a later interstitial display raises it to 2, so the save
    // and finish run.
    if(fulversion>=2) {
        Toast.makeText(AdsActivity.this, getResources().getString(R.string.msg_razdelshow), Toast.LENGTH_LONG).show();
        //Сохраняем неделю и день последней рекламы
        Calendar calendar = Calendar.getInstance();
        // WEEK_OF_YEAR and DATE give the week number and the day of the month, stored under the
        // two preference keys.
        Integer AdsMonth = calendar.get(Calendar.WEEK_OF_YEAR);
        Integer Day = calendar.get(Calendar.DATE);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt(getString(R.string.APP_PREFERENCES_ADSMONTH), AdsMonth);
        editor.putInt(getString(R.string.APP_PREFERENCES_ADSDAY), Day);
        // commit writes synchronously, so the values are on disk before finish closes the screen.
        editor.commit();
        //Вызываем возврат
        finish();
    }

}
//Кнопка вывода межстраничной рекламы
    public void ClickTable(View view) {
        // Shows the ad only when the load listener has both set state 2 and stored the ad; state 3
        // skips both branches, so later clicks do nothing.
        if (reklama_table == 2 && mInterstitialAd != null) {
            mInterstitialAd.setAdEventListener(new InterstitialAdEventListener() {
                @Override
                public void onAdShown() {
                    // The interstitial counts as completed as soon as it is displayed, unlike the
                    // video, which counts only on its reward callback.
                    mInterstitialAd=null;
                    reklama_table =3;
                    imagetable.setImageResource(R.drawable.table_off);
                    krygtable.setImageResource(R.drawable.kryg_on);
                    fulversion++;
                    ChechFull();
                }
                @Override
                public void onAdFailedToShow(@NonNull AdError adError) {
                    // Resets to state 0 so the next click starts a fresh load.
                    reklama_table=0;
                    mInterstitialAd = null;
                    imagetable.setImageResource(R.drawable.table_error);
                }
                @Override
                public void onAdImpression(@Nullable ImpressionData impressionData) {

                }
                @Override
                public void onAdDismissed() {

                }
                @Override
                public void onAdClicked() {

                }
            });
            mInterstitialAd.show(AdsActivity.this);
        }

    // This check runs after the show attempt rather than as an else branch, so it sees whatever
    // state the code above left.
    if(reklama_table ==0)
   {

       loadYandexAd();
       imagetable.setImageResource(R.drawable.table_load);
   }


}
//Кнопка вывода видео
    public void ClickVideo(View view) {
        // Same gate as the interstitial: state 2 and a non-null ad are both required.
        if ( reklama_video ==2&&mVideoYandex != null) {
            mVideoYandex.setAdEventListener(new RewardedAdEventListener() {
                @Override
                public void onAdShown() {

                }

                @Override
                public void onAdFailedToShow(@NonNull AdError adError) {
                    reklama_video =0;
                    mVideoYandex = null;
                    imagevideo.setImageResource(R.drawable.video_error);

                }

                @Override
                public void onAdDismissed() {

                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onRewarded(@NonNull Reward reward) {
                    // Only the reward callback marks the video done. Closing the video without a
                    // reward leaves the state at 2 with the ad still held.
                    reklama_video =3;
                    imagevideo.setImageResource(R.drawable.video_off);
                    krygvideo.setImageResource(R.drawable.kryg_on);
                    fulversion++;
                    ChechFull();
                }

                @Override
                public void onAdImpression(@Nullable ImpressionData impressionData) {
                }
            });
            mVideoYandex.show(AdsActivity.this);
        }
        if( reklama_video ==0)
        {
            imagevideo.setImageResource(R.drawable.video_load);
            loadYandexVideo();
        }


    }

    /**
     * Creates a new loader on each call; the result arrives later through the listener, which is
     * the only place that sets state 2.
     */
    public void loadYandexAd() {

        final InterstitialAdLoader interstitialAdLoader = new InterstitialAdLoader(this);
        final InterstitialAdLoadListener interstitialAdLoadListener = new InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                reklama_table = 2;
            }
            @Override
            public void onAdFailedToLoad(@NonNull final AdRequestError error) {
                reklama_table =0;
                mInterstitialAd = null;
                // Error code 3 shows the "off" image instead of the error image, while still
                // resetting the state to 0 so the button can retry.
                if(error.getCode()!=3) imagetable.setImageResource(R.drawable.table_error);
                else imagetable.setImageResource(R.drawable.table_off);
            }
        };
        final AdRequestConfiguration adRequestConfiguration =
                new AdRequestConfiguration.Builder(yandex_inter_day).build();
        interstitialAdLoader.setAdLoadListener(interstitialAdLoadListener);
        interstitialAdLoader.loadAd(adRequestConfiguration);

    }
    /**
     * Mirrors loadYandexAd for the rewarded ad, updating reklama_video, mVideoYandex and
     * imagevideo instead.
     */
    public void loadYandexVideo()
    {
        final RewardedAdLoader rewardedAdLoader = new RewardedAdLoader(this);
        final RewardedAdLoadListener rewardedAdLoadListener = new RewardedAdLoadListener() {
            @Override
            public void onAdLoaded(@NonNull final RewardedAd rewardedAd) {
                mVideoYandex = rewardedAd;
                reklama_video = 2;
            }
            @Override
            public void onAdFailedToLoad(@NonNull final AdRequestError error) {
                reklama_video =0;
                mVideoYandex = null;
                // As with the interstitial, code 3 gets the "off" image and other codes get the
                // error image.
                if(error.getCode()!=3) imagevideo.setImageResource(R.drawable.video_error);
                else imagevideo.setImageResource(R.drawable.video_off);
            }
        };
        final AdRequestConfiguration adRequestConfiguration =
                new AdRequestConfiguration.Builder(yandex_video_day).build();
        rewardedAdLoader.setAdLoadListener(rewardedAdLoadListener);
        rewardedAdLoader.loadAd(adRequestConfiguration);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads);
        // The same "mysettings" file holds the ad-completion marker written by ChechFull and the
        // consent flags written by the dialog.
        mSettings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        //Разположение объектов
        imagevideo = (ImageView) findViewById(R.id.video);
        imagetable = (ImageView) findViewById(R.id.table);
        krygvideo = (ImageView) findViewById(R.id.video_kryg);
        krygtable = (ImageView) findViewById(R.id.table_kryg);
        //Начальный стан
        krygvideo.setImageResource(R.drawable.kryg_off);
        imagevideo.setImageResource(R.drawable.video_load);
        imagetable.setImageResource(R.drawable.table_load);
        // Показывался ли уже экран согласия на рекламу
        boolean APP_SHOW_APPLY_ADS = mSettings.getBoolean(getResources().getString(R.string.APP_SHOW_APPLY_ADS), false);
        //Проверяем на легкую рекламу
        int KEF = random.nextInt(100);
        if (KEF >= getResources().getInteger(R.integer.easy_show))
        {
            yandex_inter_day = getString(R.string.inter_easy);
            yandex_video_day = getString(R.string.video_easy);
        } else
        {
            yandex_inter_day = getString(R.string.yandex_inter_day);
            yandex_video_day = getString(R.string.yandex_video_day);
        }
        //экран настройки рекламы

        if (!APP_SHOW_APPLY_ADS) {
            TextView titleView = new TextView(this);
            titleView.setText(getResources().getString(R.string.title_apply_ads));
            titleView.setPadding(20, 10, 20, 10);
            titleView.setTypeface(null, Typeface.BOLD);
            titleView.setTextColor(getResources().getColor(R.color.MainText));
            // show() does not block, so the ad loads below start whether or not the user has
            // answered the dialog yet.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyAlertDialog);
            alertDialog.setCustomTitle(titleView);
            alertDialog.setMessage(getResources().getString(R.string.body_apply_ads));
            alertDialog.setNegativeButton(getResources().getString(R.string.b_noapply), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    SharedPreferences.Editor editor = mSettings.edit();
                    editor.putBoolean(getResources().getString(R.string.APP_SHOW_APPLY_ADS), true);
                    editor.putBoolean(getResources().getString(R.string.APP_Consent_Request), false);
                    editor.commit();
                }
            });
            alertDialog.setNeutralButton(getResources().getString(R.string.b_apply), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    SharedPreferences.Editor editor = mSettings.edit();
                    editor.putBoolean(getResources().getString(R.string.APP_SHOW_APPLY_ADS), true);
                    editor.putBoolean(getResources().getString(R.string.APP_Consent_Request), true);
                    editor.commit();
                }
            });
            alertDialog.create().show();
        }
        // Both ads start loading immediately, so they may already be in state 2 when the buttons
        // are first pressed; the images set above show the loading state meanwhile.
        loadYandexVideo();
        loadYandexAd();

    }


    @Override
    protected void onDestroy() {
        // Releases both ad objects and their listeners before the framework tears down the
        // activity.
        destroyRewardedAd();
        destroyInterstitialAd();
        super.onDestroy();
    }


}
