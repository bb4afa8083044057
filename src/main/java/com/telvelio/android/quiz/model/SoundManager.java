/*
 * Plays short effect sounds through one SoundPool held by a single shared instance. load releases
 * any earlier pool, then loads one raw resource per SoundType before NSound and records the
 * returned IDs. play looks up the ID and plays it only when sound is enabled and the ringer is in
 * normal mode. release frees the pool and forgets every ID.
 */
package com.telvelio.android.quiz.model;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.telvelio.android.quiz.Q000012.R;

import java.util.HashMap;

public class SoundManager {
	private static SoundManager instance = new SoundManager();
	SoundPool sp;
	
	public float getVolume() {
		return volume;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	/** マスターボリューム */
	float volume = 15.0f;

	/** 現在有効か？ */
	boolean enable = true;
	
	/** サウンドタイプとIDの連想配列 */
	HashMap<SoundType, Integer> soundIDMap = new HashMap<SoundType, Integer>();
	
	/**
	 * サウンドの種類
	 * 昇順である必要あり
	 */
	public enum SoundType {
		Correct,	/** 正解 */
		Wrong,		/** 不正解 */
		Congrats,	/** おめでとう!! */
		/**
		 * NSound is not a sound; its ordinal, 3, is the count load uses.
		 */
		NSound,		/** サウンド数 */
		;
	};
	
	private SoundManager() {}

	/**
	 * サウンドの有効設定
	 * @param enableSound
	 */
	public void setEnable( boolean enableSound ) {
		enable = enableSound;
	}

	/** 現在のサウンドの有効設定取得*/
	public boolean isEnable() {
		return enable;
	}
	
	/**
	 * このマネージャの解放
	 */
	public void release() {
		if( sp != null ){
			sp.release();
		}
		sp = null;
		soundIDMap.clear();
	}
	
	public static SoundManager getInstance() {
		return instance;
	}

	/**
	 * サウンドを登録する
	 * @param context
	 */
	public void load(Context context ) {
		// 念の為に一旦release
		release();
		
		// Order must match SoundType: entry i is loaded for the constant with ordinal i.
		int[] res = new int[]{ 
								R.raw.correct, 
								R.raw.wrong, 
								R.raw.congrats,
				};
		
		final SoundType[] values = SoundType.values();
		final int	nsound = SoundType.NSound.ordinal();
		
		// 事前にサウンドをロードする
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		for(int i = 0; i < nsound; i++){
			int id = sp.load(context, res[i], 1 );
			soundIDMap.put(values[i], id);
		}
	}
	
	/**
	 * サウンドを再生する
	 * @param context
	 * @param type
	 */
	public void play( Context context, SoundType type ) {
		if( this.enable ) {
    		// サイレントモード通常か?
	    	final AudioManager audioManager =
	    			(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	    	int mode = audioManager.getRingerMode();
	    	if( mode != AudioManager.RINGER_MODE_SILENT &&
	    		mode != AudioManager.RINGER_MODE_VIBRATE ) {
	    		// A type never loaded, NSound, or any type after release is logged and skipped
	    		// instead of played.
	    		if( !soundIDMap.containsKey(type) ){
	    			Log.e("SoundManager", "sound id error");
	    			return;
	    		}
	    		int id = soundIDMap.get(type);
	    		// Same volume for both channels, no looping, normal rate.
	    		sp.play(id, volume, volume, 0, 0, 1.0f); 
	    	}
    	}
	}
}
