/*
 * Loads a Yandex rewarded video and, once the reward is earned, asks the RewardADS cloud function
 * to credit the signed-in user. onCreate shows a waiting text, closes at once when nobody is
 * signed in, and starts the load. The loaded ad is kept in mVideoYandex with a listener whose
 * onRewarded calls GetReward. A failed load or show only changes the status text, so the screen
 * stays open with no result. GetReward sets RESULT_OK only after the server accepts; a server
 * error is shown in an alert.
 */
package an.osintsev.allcoinrus;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

import java.util.HashMap;
import java.util.List;

/**
 * Free coins for a rewarded video (ShopActivity, ChoseByi). After the reward the server credits
 * the coins (RewardADS) and the screen returns RESULT_OK; without an ad it returns nothing.
 */
public class AdsMediation extends AppCompatActivity {

    /**
     * Set only when a load succeeds; onDestroy uses it to detach the listener.
     */
    private RewardedAd mVideoYandex = null;
    private TextView t_status;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_mediation);
        setTitle(getResources().getStringArray(R.array.ListSetByi)[0]);
        t_status = (TextView) findViewById(R.id.ads_status);
        t_status.setText(getResources().getString(R.string.waitbody));

        // Checked before loading, so no ad is requested for a user who could not be credited.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            finish();
            return;
        }

        RewardedAdLoader rewardedAdLoader = new RewardedAdLoader(this);
        rewardedAdLoader.setAdLoadListener(new RewardedAdLoadListener() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                mVideoYandex = rewardedAd;
                mVideoYandex.setAdEventListener(new RewardedAdEventListener() {
                    @Override
                    public void onAdShown() {
                    }

                    @Override
                    public void onAdFailedToShow(@NonNull AdError adError) {
                        // Failures only update the status text. The activity result stays unset,
                        // which ChoseByi passes on as a cancel.
                        t_status.setText(getResources().getString(R.string.msg_noads));
                    }

                    @Override
                    public void onAdDismissed() {
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onRewarded(@NonNull Reward reward) {
                        // This is the only path to the server call, so closing the ad without a
                        // reward credits nothing.
                        GetReward();
                    }

                    @Override
                    public void onAdImpression(@Nullable ImpressionData impressionData) {
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError error) {
                t_status.setText(getResources().getString(R.string.msg_noads));
            }
        });
        // The ad unit id comes from the yandex_video_day string resource.
        rewardedAdLoader.loadAd(new AdRequestConfiguration.Builder(getString(R.string.yandex_video_day)).build());
    }

    private void GetReward() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("UID", FirebaseAuth.getInstance().getCurrentUser().getUid());
        params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.RewardADS), params, new FunctionCallback<List<ParseObject>>() {
            @Override
            public void done(List<ParseObject> object, ParseException e) {
                if (e != null) {
                    // On error the screen stays open and returns no result, even though the ad
                    // reported the reward.
                    MyCode.alert(e.getMessage(), AdsMediation.this);
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Detaching the listener keeps a late ad event from calling back into a destroyed
        // activity.
        if (mVideoYandex != null) mVideoYandex.setAdEventListener(null);
        super.onDestroy();
    }
}
