/*
 * Runs the menu screen that launches the native game activity in one of two modes, trying to show
 * an interstitial ad first. A play button arms a timeout and calls start or start1, which build
 * the game intent and show a progress overlay. If an interstitial is ready it is shown and
 * adListener.onAdClosed launches the game; otherwise the pending tap waits for onAdLoaded,
 * onAdFailedToLoad or the timeout, which fakes a failure. The visible flag, set in onResume and
 * onPause, keeps launches from happening while the screen is in the background. The screen also
 * counts launches to show a rating strip, opens store pages, shows a custom exit dialog, and
 * starts AdService on create and stops it on destroy.
 */
package com.galverix.billiards3d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.Locale;

public class Main2Activity extends Activity {
	/**
	 * Preference keys: the launch counter is read and bumped by setStarsVisibility, the rated flag
	 * is set by the stars click, and the ad-disabled flag is read into isAdEnabled in onCreate.
	 */
	public static String KEY_LAUNCH_COUNTER = "launch_counter";
	public static String KEY_WAS_RATED = "was_rated";
	public static String KEY_AD_DISABLED = "ad_disabled";
	private InterstitialAd mInterstitialAd;
	final String ID_REAL_INTER = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	final String ID_TEST_INTER = "/6499/example/interstitial";
	/**
	 * Created in onCreate, so the static loadAd must not run before an instance of this activity
	 * exists.
	 */
	public static RewardedVideoAd mAd;
	Intent mIntent;
	FrameLayout progress;
	FrameLayout con;
	ImageView gameScreen, googlePlayBut;
	boolean isRus;
	int ad_counter = 0;
	/**
	 * Means the load attempt finished, not that it succeeded: onAdFailedToLoad also sets it true,
	 * and start checks isLoaded to tell the two cases apart.
	 */
	boolean adLoaded = false;
	public static boolean notShow = false;
	public static boolean isAdEnabled = true, hasAdBeenShown = false;
	AdListener adListener = new AdListener() {
	    @Override
	    public void onAdLoaded() {
	    	stopAdTimeOutTask();
	        if(mInterstitialAd.isLoaded()){
	        	adLoaded = true;
	        	// Shows the ad only if a tap is waiting and the screen is in front; otherwise the
	        	// next start call shows it.
	        	if(startClicked && visible){
	        		mInterstitialAd.show();
	        	}
	        }
	    }
	    @Override
        public void onAdFailedToLoad(int errorCode) {
	    	stopAdTimeOutTask();
	    	// Set so the next start call takes the immediate path, where isLoaded is false and the
	    	// game opens directly.
	    	adLoaded = true;
	    	progress.setVisibility(View.INVISIBLE);
	    	if(startClicked){
	    		startClicked = false;
	        	// If the activity is paused the pending tap is still cleared, so the game is not
	        	// launched later.
	        	if(visible) startActivity(mIntent);
	    	}
        }
	    public void onAdLeftApplication() { }
	    public void onAdOpened() { }
	    
	    
	    // On the ad path, closing the ad is the point where the game is launched.
	    public void onAdClosed() {
	    	startClicked = false;
        	adLoaded = false;
        	progress.setVisibility(View.INVISIBLE);
        	startActivity(mIntent);
        }
	};
	/**
	 * True while a play tap is waiting for the ad outcome before launching the game.
	 */
	boolean startClicked = false;
	
	/**
	 * Milliseconds between a play tap and the forced fallback launch.
	 */
	long AD_TIME_OUT = 5000;
	boolean visible = false;
	@Override
	public void onPause() {
		visible = false;
		super.onPause();
	}
	@Override
	public void onResume() {
		visible = true;
		super.onResume();
		// Requests a fresh interstitial on each return to this screen, so one is ready after the
		// previous one was shown.
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		
		started = PreferenceManager.
				getDefaultSharedPreferences(getBaseContext()).getInt("started", 0);
		PreferenceManager.
				getDefaultSharedPreferences(getBaseContext()).getBoolean("rated", false);
		// The pre-increment stores the new count, so a stored 3 becomes 4 in both the field and
		// preferences.
		PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putInt("started", ++started).commit();
	}
	
	// Starts the game without an ad if none has loaded in time.
	Runnable adTimeOutTask = new Runnable() {
		@Override
		public void run() {
			// Forcing the flag makes the fallback launch the game if the screen is still visible;
			// once the game or an ad is in front, visible is false and only the overlay is hidden.
			startClicked = true;
			adListener.onAdFailedToLoad(0);
		}
	};
	Handler handler = new Handler();
	/**
	 * Each tap posts another copy, and removeCallbacks drops every pending post of this runnable.
	 */
	private void startAdTimeOutTask(){
		handler.postDelayed(adTimeOutTask, AD_TIME_OUT);
	}
	private void stopAdTimeOutTask(){
		handler.removeCallbacks(adTimeOutTask);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String lang = Locale.getDefault().getLanguage();
		// Passed to the game as the "rus" extra.
		isRus = lang.equals("ru");
		
		isAdEnabled = !PreferenceManager.getDefaultSharedPreferences(this).getBoolean(KEY_AD_DISABLED, false);
	    setContentView(R.layout.activity_main2);
	   
	    stars = findViewById(R.id.stars);
	    stars.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is stored before leaving, so the strip stays hidden on later launches.
				PreferenceManager.getDefaultSharedPreferences(Main2Activity.this)
				.edit().putBoolean(KEY_WAS_RATED, true).commit();
				goToApp(poolUrl);
			}
		});
	    // Needs stars already found, and also counts this launch.
	    setStarsVisibility();
	    
	   
		progress = findViewById(R.id.progress);
		progress.setKeepScreenOn(true);
		con = findViewById(R.id.con);
		Button but0 = findViewById(R.id.play);
		but0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Arming the timer first means that a load which never arrives still leads to the
				// game within AD_TIME_OUT.
				startAdTimeOutTask();
				start();
			}
		});
		Button but1 = findViewById(R.id.play1);
		but1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startAdTimeOutTask();
				// Same flow as the first button, but start1 sends withComputer as false.
				start1();
			}
		});
	
		
		InitBilling();

		mAdView = findViewById(R.id.adView);
		mAdView.loadAd(new AdRequest.Builder().build());
		
		progress.setVisibility(View.INVISIBLE);
		// The banner's events are all ignored; the banner only loads and displays.
		mAdView.setAdListener(new AdListener(){
			public void onAdClosed() { }
			public void onAdFailedToLoad(int errorCode) { }
			public void onAdLeftApplication() { }
			public void onAdLoaded() { }
			public void onAdOpened() { }
		});
		
		mInterstitialAd = new InterstitialAd(this);
	    mInterstitialAd.setAdUnitId(ID_REAL_INTER);
	    mInterstitialAd.setAdListener(adListener);
	    mInterstitialAd.loadAd(new AdRequest.Builder().build());
	    mAd = MobileAds.getRewardedVideoAdInstance(this);
	  
	    // The service is told to initialise with the "init" extra and is stopped again in
	    // onDestroy.
	    Intent intent = new Intent(this, AdService.class);
		intent.putExtra("init", true);
		startService(intent);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
    private AdView mAdView;
    
    @Override
    public void onDestroy(){
    	Intent intent = new Intent( this, AdService.class);
		this.stopService(intent);
    	super.onDestroy();
    }
	
	
	@Override
	public void onBackPressed() {
		// Start an alert dialog for the user
		showExitDialog();
	}

	/**
	 * The exit button dismisses the dialog and then runs the default back handling, which finishes
	 * this activity.
	 */
	public void showExitDialog() {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.TransparentDialog);

		LayoutInflater inflater = getLayoutInflater();

		LinearLayout centerLayout = (LinearLayout) inflater.inflate(R.layout.layout_exit_dialog, null);
		dialog.setView(centerLayout);
		final AlertDialog alert = dialog.show();

		centerLayout.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				Main2Activity.super.onBackPressed();
			}
		});

		centerLayout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
			}
		});
		
		// The screen image and the store button both open the store page for froggUrl.
		centerLayout.findViewById(R.id.gameScreen).setOnClickListener(
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToApp(froggUrl);
			}
		});
		centerLayout.findViewById(R.id.btnGooglePlay).setOnClickListener(
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToApp(froggUrl);
			}
		});
	}
	LinearLayout stars;
	String froggUrl = "com.example.froggy";
	String poolUrl = "com.example.billiards3d";
	public int started = 0;
	/**
	 * Unlike start, leaves startClicked true while the ad is showing; onAdClosed clears it on
	 * either path.
	 */
	void start1(){
		mIntent = new Intent(this, NativeAct.class);
		mIntent.putExtra("withComputer", false);
		mIntent.putExtra("rus", isRus);
		
		progress.setVisibility(View.VISIBLE);
		startClicked = true;
		// When adLoaded is false, the tap stays pending and the listener or the timeout launches
		// the game.
		if(adLoaded){
			if(mInterstitialAd.isLoaded()) {
	            mInterstitialAd.show();

	        } else {
	        	progress.setVisibility(View.INVISIBLE);
	        	adLoaded = false;
	        	startActivity(mIntent);
	        }
		} else {
			startClicked = true;
		}
	}
	void start(){		
		mIntent = new Intent(this, NativeAct.class);
		mIntent.putExtra("withComputer", true);
		mIntent.putExtra("rus", isRus);
		
		progress.setVisibility(View.VISIBLE);
		startClicked = true;
		if(adLoaded){
			if(mInterstitialAd.isLoaded()) {
	            mInterstitialAd.show();
	            startClicked = false;
	        } else {
	        	adLoaded = false;
	        	progress.setVisibility(View.INVISIBLE);
	        	startClicked = false;
	        	startActivity(mIntent);
	        }
		} else {
			startClicked = true;
		}
	}

	
	public void goToApp(String link){
		Intent intent;
        try {
            intent = rateIntentForUrl("market://details", link);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent = rateIntentForUrl("https://play.google.com/store/apps/details", link);
            startActivity(intent);
        }

	}
    @SuppressWarnings("deprecation")
    private Intent rateIntentForUrl(String scheme, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", scheme, link)));
        // Opens the store as its own task that is not kept in this screen's history; before
        // Lollipop the deprecated clear-on-reset flag is used instead of new-document.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }
	
	/**
	 * "Rate" only stores the "rated" flag and opens no store page; "Later" closes the dialog.
	 */
	private void showRateDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Please, rate this game.");
		
		builder
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						 
						PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putBoolean("rated", true).commit();
					}
				});
		builder
				.setNegativeButton("Later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		
		builder.show();
	}
	private void setStarsVisibility(){
		boolean ratingSwitch = true;
		int launchCounter = PreferenceManager.getDefaultSharedPreferences(this).getInt(KEY_LAUNCH_COUNTER, 0);
	    boolean wasRated = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(KEY_WAS_RATED, false);
	    
	    // The counter is read before it is bumped, so stored values 0 and 1 hide the strip and 2
	    // or more show it until the rated flag is set.
	    stars.setVisibility(launchCounter > 1 && ratingSwitch && !wasRated ? View.VISIBLE : View.INVISIBLE);
	    
	    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(KEY_LAUNCH_COUNTER, (launchCounter + 1)).commit();
	}
	
	private void InitBilling() {

	}
	/**
	 * Uses the instance created in onCreate.
	 */
	public static void loadAd(){
		mAd.loadAd("YOUR_REWARDED_AD_UNIT_ID",
                new AdRequest.Builder().build());
	}

}
