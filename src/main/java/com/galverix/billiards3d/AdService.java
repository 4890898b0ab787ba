/*
 * Runs the app's interstitial ads as a started service with no binding: one ad for a dimension
 * switch and one for the end of a game. onCreate publishes the instance in the static self, builds
 * both ads and their requests, and preloads only the end-of-game ad. An activity first hands its
 * listener to setAdListener and then starts the service with a "dim" or "end" boolean extra.
 * onStartCommand posts a task that shows the matching ad if it is loaded, or else reports
 * onAdFailedToLoad(0) and requests the ad again. Each ad's own listener passes closes and failures
 * on to the registered listener and reloads after a close, so the activity knows when to move on.
 */
package com.galverix.billiards3d;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class AdService extends Service {
    final String LOG_TAG = "myLogs";

    /**
     * Set in onCreate and cleared in onDestroy; activities check it for null to decide whether to
     * ask for an ad at all.
     */
    static AdService self;

    final String ID_TEST_INTER = "/6499/example/interstitial";
    final String ID_DIM = "ca-app-pub-0000000000000000/0000000001";
    final String ID_END_OF_GAME = "ca-app-pub-0000000000000000/0000000002";

    private InterstitialAd mInterstitialAd3D2D;
    /**
     * Static, and set to null in onDestroy, unlike the dim ad.
     */
    private static InterstitialAd mEndOfGameAd;

    AdRequest requestDim;
    AdRequest requestEnd;
    /**
     * Holds one caller listener only, so each activity that registers replaces the last one; when
     * it is null, outcomes are only logged.
     */
    AdListener adListener;


    public  AdService() {
        super();
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        self = this;
        Log.d(LOG_TAG, "onCreate");
        // initAds must run first because loadAds uses the ad and request it creates.
        initAds();
        loadAds();
    }

    private void initAds() {
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        mEndOfGameAd = new InterstitialAd(this);
        mInterstitialAd3D2D = new InterstitialAd(this);

        requestDim = new AdRequest.Builder().build();
        requestEnd = new AdRequest.Builder().build();
        mInterstitialAd3D2D.setAdUnitId(ID_DIM);
        mEndOfGameAd.setAdUnitId(ID_END_OF_GAME);

        mEndOfGameAd.setAdListener(endOfGameAdListener);
        mInterstitialAd3D2D.setAdListener(dimListener);
    }
    /**
     * Only the end-of-game ad is preloaded; the dim ad first loads when a show attempt finds it
     * not ready, or after it closes.
     */
    private void loadAds(){
        mEndOfGameAd.loadAd(requestEnd);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            boolean needInit = intent.getBooleanExtra("init", false);
            boolean needDim = intent.getBooleanExtra("dim", false);
            boolean end = intent.getBooleanExtra("end", false);
            Log.d(LOG_TAG, "onStartCommand init = " + needInit + " isDim = " + needDim + " isEnd = " + end);
            // "init" suppresses any show, and "end" wins over "dim": with init=false, end=true and
            // dim=true, only the end-of-game ad is attempted.
            if (!needInit) {
                if (end) {
                    endOfGameTask(intent);
                } else if (needDim) {
                    showDimAd();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void showDimAd() {
        showDAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy");
        // Activities started after this see a null self and skip ads; removing launchTask drops a
        // pending end-of-game show.
        self = null;
        adListener = null;
        mEndOfGameAd = null;
        mhandler.removeCallbacks(launchTask);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Log.d(LOG_TAG, "onBind");
        // Binding is not offered; clients reach the service only through start intents and the
        // static self.
        return null;
    }

    void endOfGameTask(Intent intent) {
        showAd();
    }

    Handler mhandler = new Handler();

    public void showAd() {

        // A zero delay still defers the check to a later turn of the handler's looper instead of
        // running it inside onStartCommand.
        mhandler.postDelayed(launchTask, 0);

    }
    Runnable launchTask = new Runnable() {
        @Override
        public void run() {
            // A shown ad reports back through endOfGameAdListener; if it is not loaded, the caller
            // gets code 0 at once so it does not wait.
            if (mEndOfGameAd.isLoaded()) {
                mEndOfGameAd.show();
            } else {
                // Not ready yet: request it again and let the caller move on
                mEndOfGameAd.loadAd(requestEnd);
                if(adListener != null) {
                    adListener.onAdFailedToLoad(0);
                }
            }
        }
    };
    public void showDAd() {

        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd3D2D.isLoaded()) {
                    mInterstitialAd3D2D.show();
                } else {
                    // The caller is told before the reload starts, with code 0 rather than an
                    // error code from the SDK.
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(0);
                    }
                    mInterstitialAd3D2D.loadAd(requestDim);
                }
            }
        }, 0);
    }
    AdListener endOfGameAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            Log.d(LOG_TAG, "endOfGameAdListener onAdLoaded");
            // A load can complete after onDestroy has cleared the ad.
            if (mEndOfGameAd != null) {
                mEndOfGameAd.isLoaded();
            }
        }

        public void onAdOpened() {
        }

        public void onAdLeftApplication() {
        }

        // A load failure is passed on as a close, so the registered listener gets the same signal
        // it gets after a shown ad is dismissed, even for a background reload.
        public void onAdFailedToLoad(int e) {
            Log.d(LOG_TAG, "endOfGameAdListener onAdFailedToLoad e = " + e);
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }

        public void onAdClosed() {
            Log.d(LOG_TAG, "endOfGameAdListener onAdClosed");
            // Reloading before notifying puts a new request in flight for the next game end.
            mEndOfGameAd.loadAd(requestEnd);
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }
    };

    AdListener dimListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            Log.d(LOG_TAG, "dimListener onAdLoaded");
            mInterstitialAd3D2D.isLoaded();
        }

        public void onAdOpened() {
            if (adListener != null) {
                adListener.onAdOpened();
            }
        }

        public void onAdLeftApplication() {
        }

        // Unlike the end-of-game listener, this one passes failures on as failures, with the SDK's
        // error code.
        public void onAdFailedToLoad(int e) {
            Log.d(LOG_TAG, "dimListener onAdFailedToLoad e = " + e);
            if (adListener != null) {
                adListener.onAdFailedToLoad(e);
            }
        }

        @Override
        public void onAdClosed() {
            Log.d(LOG_TAG, "dimListener onAdClosed");
            if (adListener != null) {
                adListener.onAdClosed();
            }
            // Requests the next dim ad only after the caller has been told the ad closed.
            mInterstitialAd3D2D.loadAd(requestDim);
        }
    };
}
