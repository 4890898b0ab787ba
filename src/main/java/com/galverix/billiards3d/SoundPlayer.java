/*
 * Plays game sound effects from a queue on a background thread. Callers queue Sound items, each a
 * type constant with a loudness, through putSound. startJob starts a thread that polls the queue
 * and plays the matching preloaded sample from a SoundPool at equal left and right volume. stopJob
 * ends that loop, after which the thread releases the pool. The pool is built with the builder API
 * on Lollipop and later, and with the legacy constructor before that.
 */
package com.galverix.billiards3d;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.concurrent.ArrayBlockingQueue;

public class SoundPlayer {
	
	/**
	 * The worker maps these to loaded sample ids; any other value is dequeued and ignored.
	 */
	public final static int BALL_BALL = 0,
							CUE_BALL = 1,
							BALL_BOARD = 2,
							BALL_POCKET = 3;
	
	/**
	 * Once 50 sounds are waiting, putSound drops new ones instead of blocking.
	 */
	protected static final int MAX_QUEUE_SIZE = 50;
	/**
	 * At most five sounds play at once.
	 */
	protected static final int MAX_STREAMS = 5;

	int cue_ball,
		ball_ball,
		ball_board,
		ball_pocket;
	int streamIDExplosion;

	ArrayBlockingQueue<Sound> sounds = new ArrayBlockingQueue<Sound>(MAX_QUEUE_SIZE);
	public boolean started = false;
	/**
	 * Volatile so the worker thread sees stopJob; it starts true so the first startJob launches
	 * the thread.
	 */
	public volatile boolean stopped = true;
	SoundPool player = null;
	Context con;
	public SoundPlayer(Context context) {
		con = context;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			createNewSoundPool();
		else 
			createOldSoundPool();
	}


	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void createNewSoundPool(){
		AudioAttributes attributes = new AudioAttributes.Builder()
			.setUsage(AudioAttributes.USAGE_GAME)
			.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
			.build();
		player = new SoundPool.Builder()
		.setMaxStreams(MAX_STREAMS)
		.setAudioAttributes(attributes)
		.build();
	}
	@SuppressWarnings("deprecation")
	protected void createOldSoundPool(){
		player = new SoundPool(MAX_STREAMS,
					AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * Checking the size first avoids the exception add throws on a full queue.
	 */
	public synchronized void putSound(Sound sound){
		if(sounds.size() < MAX_QUEUE_SIZE)
			sounds.add(sound);
	}
	
	/**
	 * Loading is asynchronous, so a sound requested before its sample finishes loading may not be
	 * heard.
	 */
	public void loadSounds(){
		ball_ball = player.load(con, R.raw.ball_ball, 1);
		cue_ball = player.load(con, R.raw.cue_ball, 1);
		ball_board = player.load(con, R.raw.ball_board, 1);
		ball_pocket = player.load(con, R.raw.ball_pocket, 1);
	}
	
	public void playSound(){
		
	}


	public void startJob() {
		// Starts a thread only when none is running.
		if(stopped) {
			stopped = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					while(!stopped){
						synchronized(this){
							if(sounds.size() > 0){
								Sound sound = sounds.poll();
								if(sound != null)
									switch(sound.sound){
									case BALL_BALL:
										// Volume is loudness on both channels, with priority 0,
										// loop 0 (play once) and normal rate 1.
										player.play(ball_ball, sound.loudness, sound.loudness, 0, 0, 1f);
										break;
									case CUE_BALL:
										player.play(cue_ball, sound.loudness, sound.loudness, 0, 0, 1f);
										break;
									case BALL_BOARD:
										player.play(ball_board, sound.loudness, sound.loudness, 0, 0, 1f);
										break;
									case BALL_POCKET:
										player.play(ball_pocket, sound.loudness, sound.loudness, 0, 0, 1f);
										break;
									}
							}

						}
					}
					// The job is over: free the pool's samples on this thread, after its last play.
					player.release();
				}
			}).start();
		}

	}


	public void stopJob() {
		// Returns at once; the worker exits on its next loop check.
		stopped = true;
	}
	
	public static class Sound{
		public int sound;
		public float loudness;
	}

}
