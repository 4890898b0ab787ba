package com.galverix.billiards3d;

import android.app.NativeActivity;
import android.os.Bundle;

public class NativeAct extends NativeActivity {
	
	SoundPlayer soundPlayer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		soundPlayer = new SoundPlayer(NativeAct.this);
	
		soundPlayer.loadSounds();
		soundPlayer.startJob();

	}
	
	
	/**
	 * type is one of the SoundPlayer type constants; loudness is applied as both the left and right
	 * volume.
	 */
	public void putSound(int type, float loudness){
		SoundPlayer.Sound sound = new SoundPlayer.Sound();
		sound.sound = type;
		sound.loudness = loudness;
		soundPlayer.putSound(sound);
	}
	
	@Override
    public void onDestroy() {  
		super.onDestroy();
		soundPlayer.stopJob();
	}
	
}
