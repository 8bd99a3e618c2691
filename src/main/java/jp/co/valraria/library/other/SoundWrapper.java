package jp.co.valraria.library.other;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * サウンドファイルの管理をするクラスです<br>
 * 現在の実装はMediaPlayerをそのまま使用しています。
 */
public class SoundWrapper{

	//============================== field ==============================
	private static SoundWrapper soundWrapper;
	private Map<Integer,MediaPlayer> musicMap = new HashMap<Integer,MediaPlayer>();
	private Context context;

	/**
	 * @param context
	 */
	private SoundWrapper(Context context){
		this.context = context;
	}


	MediaPlayer mp = null;

	/**
	 * init soundsource.
	 * @param context Activity's context.
	 */
	public static void init(Context context){
		// Only the first context is kept; later calls are ignored until reset().
		if(soundWrapper == null){
			soundWrapper = new SoundWrapper(context);
		}
	}

	/**
	 * 音声を再生します
	 * 前回のMediaPlayerを解放し、リソースIDの音声を再生します。
	 * @param resID　リソースID
	 */
	synchronized public void start(int resID){

		// The previous player is released first, so at most one sound from start() plays at a
		// time.
		if(mp != null){
			mp.release();
			musicMap.clear();
		}

		mp = MediaPlayer.create(this.context, resID);
		musicMap.put(resID, mp);
		mp.start();

	}

	/**
	 * 再生中の音声を一時停止します。
	 *<br>
	 * このメソッドではMediaPlayerのstop()ではなくpause()を使用しています。<br>
	 * @param resID 音声のリソースId
	 */
	public void stop(int resID){

		// Pauses the player start() made for resID, if it is still the current one.
		if(musicMap != null && musicMap.containsKey(resID)){
			try{
				musicMap.get(resID).pause();
			}catch(NullPointerException e){
				e.printStackTrace();
			}
		}

	}

	public static SoundWrapper get(){
		if(soundWrapper == null){
			throw new RuntimeException("noinit");
		}
		return soundWrapper;
	}

	public static void reset(){
		if(soundWrapper != null && soundWrapper.mp != null){
			soundWrapper.mp.release();
		}
		soundWrapper = null;
	}
}
