/*
 * Short-lived screen for a dimension switch that shows the dim interstitial and then finishes. If
 * AdService is not running, it presses back after one second; otherwise, after 200 ms, it
 * registers adListener and starts the service with the "dim" extra. adListener finishes the
 * activity when the ad closes or cannot be shown. Pausing cancels both pending tasks, and
 * destroying the activity removes its listener from the service.
 */
package com.galverix.billiards3d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;

public class DimensionTogglerActivity extends Activity {
    AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            finish();
        }

        @Override
        public void onAdFailedToLoad(int e) {
            finish();
        }

        @Override
        public void onAdOpened() {

        }
    };

    boolean backOnResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dimension);
        if (AdService.self == null) {
            handler.postDelayed(backTask, 1000);
        } else {
            handler.postDelayed(showAdTask, 200);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (backOnResume) {
            backOnResume = false;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving before the 200 ms or 1000 ms delay passes means no ad is requested and no back
        // press happens.
        cancelTasks();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (AdService.self != null) {
            AdService.self.setAdListener(null);
        }
    }

    Handler handler = new Handler();

    private synchronized void cancelTasks() {
        handler.removeCallbacks(backTask);
        handler.removeCallbacks(showAdTask);
    }

    Runnable backTask = new Runnable() {
        @Override
        public void run() {
            // Holds the same monitor that the synchronized cancelTasks uses.
            synchronized (DimensionTogglerActivity.this) {
                onBackPressed();
            }
        }
    };
    Runnable showAdTask = new Runnable() {
        @Override
        public void run() {
            // Must come before startService, because a not-loaded ad is reported as soon as the
            // service's task runs, and that report is what finishes this screen.
            AdService.self.setAdListener(adListener);
            Intent intent = new Intent(DimensionTogglerActivity.this, AdService.class);
            intent.putExtra("dim", true);
            startService(intent);
        }
    };
}
