/*
 * End-of-game screen that shows a victory or game-over image and two buttons: the left one goes
 * back, and the right one starts a new NativeAct game with the same "withComputer" flag.
 * showButtons makes the buttons visible once the ad outcome is known. That happens at once when no
 * AdService instance exists; otherwise a listener is registered with the service and the service
 * is started with the "end" extra. A close or failure report from the service then calls
 * showButtons. The listener is removed in onDestroy.
 */
package com.galverix.billiards3d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

public class GameEndActivity extends Activity {
    View end_of_game_l_but, end_of_game_r_but;
    ImageView end_of_game_status;

    private InterstitialAd mInterstitialAd;
    private Intent gotIntent;
    final String ID_TEST_INTER = "/6499/example/interstitial";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Locale.getDefault().getLanguage();
        setContentView(R.layout.activity_end_of_game);
        gotIntent = getIntent();
        // An absent extra counts as a loss and shows the game-over image.
        boolean isYouWinner = getIntent().getBooleanExtra("victory", false);
        end_of_game_status = findViewById(R.id.end_of_game_status);
        end_of_game_r_but = findViewById(R.id.end_of_game_r_but);
        end_of_game_l_but = findViewById(R.id.end_of_game_l_but);
        end_of_game_status.setImageResource(isYouWinner ? R.drawable.victory : R.drawable.game_over);
        end_of_game_l_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        end_of_game_r_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GameEndActivity.this, NativeAct.class);
                // Passes on the current opponent mode so the replay keeps it; it defaults to false
                // when the extra is missing.
                intent.putExtra("withComputer", gotIntent.getBooleanExtra("withComputer", false));
                startActivity(intent);
                // Finishing removes this screen from the back stack, so going back from the new
                // game does not return here.
                finish();
            }
        });

        if (AdService.self == null) {
            showButtons();
        } else {
            // Registered before startService so the service's immediate onAdFailedToLoad(0), sent
            // when the ad is not loaded, reaches this listener.
            AdService.self.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (mInterstitialAd != null) {
                        mInterstitialAd.isLoaded();
                    }
                }

                @Override
                public void onAdOpened() {
                }

                public void onAdLeftApplication() {
                }

                @Override
                public void onAdFailedToLoad(int e) {
                    // Reached when the service found the end-of-game ad not loaded at show time.
                    showButtons();
                }

                @Override
                public void onAdClosed() {
                    // Also reached when a background reload fails, because the service passes load
                    // failures on as closes.
                    showButtons();
                }
            });
            Intent intent = new Intent(this, AdService.class);
            intent.putExtra("end", true);
            startService(intent);
        }
    }

    private void showButtons() {
        end_of_game_r_but.setVisibility(View.VISIBLE);
        end_of_game_l_but.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (AdService.self != null) {
            // Clears the service's reference so that later ad events do not call into this
            // destroyed activity.
            AdService.self.setAdListener(null);
        }
    }

    Handler handler = new Handler();
    Runnable backTask = new Runnable() {
        @Override
        public void run() {
            onBackPressed();
        }
    };

    private void cancelTasks() {
        handler.removeCallbacks(backTask);
    }
}
