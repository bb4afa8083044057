/*
 * Keeps the app's settings in memory and mirrors them in a private SharedPreferences file. One
 * eagerly created instance is shared. getInstance(Context) must run before load, save or any
 * persisting setter, since it supplies the Context and reads the preference keys from string
 * resources. setFileName must also name the file. load fills every stored field with defaults,
 * save writes most of them back, and several setters commit their own key at once.
 */
package com.telvelio.android.quiz.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvelio.android.quiz.Q000012.R;
import com.telvelio.android.quiz.common.StringUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Preferenceのラッパクラス.
 * load()関数にて設定をメモリに読み込み、save()関数にて保存します。
 */
public class SettingManager {
	/**
	 * Keys written both by save and by their own setters, so both paths share one name.
	 */
	private final String PREF_USERID = "userID";
	private final String PREF_RANDOMNCOUNT 	= "randomCount";
	private final String PREF_HIGHSCORE_RATE = "highScoreRate";
	private final String PREF_HIGHSCORE_TIME = "highScoreTime";
	
	// サーバ内のアプリ個別ルート
	public static final String RANKING_SERVER = "https://ranking-host.example/ranking/";
	public static final String UPLOAD_PATH = "insert.php";
	
	public String getUserName() {
		return userName;
	}

	
	/**
	 * Stored at once under userName, the same key save and load use.
	 */
	public void setUserName(String userName) {
		this.userName = userName;

		SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// PrivateモードでPref作成
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("userName", getUserName());
		editor.commit();
	}


	String userName = null;
	private String userID = null;
	/**
	 * Empty after load when no address was stored; getServer then falls back to RANKING_SERVER.
	 */
	String serverAddr = null;
	private int mRandomNCount = 10;
	long highScore = -1;
	double mHighScoreRate = 0;
	long mHighScoreTime = -1;
	boolean enableSound = true;
	boolean enableVibe = true;
	long retryCount = 0;	// 再挑戦回数
	String fileName = null;
	Context context = null;

	private boolean mAutoTransition = true;// 自動で次の問題に移動する

	/**
	 * Held only in memory: neither load nor save reads or writes it.
	 */
	private int mTimeLimit = 0; // 回答制限時間

	private static String mPrefKeySound = null;
	private static String mPrefKeyVibrator = null;
	private static String mPrefKeyAutoTransition = null;
	private static String mPrefKeyTimeLimit = null;
    /**
     * 日付ベースのIDを生成します
     */
	private String generateUserID() {
		// Runs only when no ID exists. The ID is a 17-digit timestamp followed by a random number
		// below 100000 written in base 5, since log10(100000) is 5. For example, 12 becomes "22",
		// so the suffix has one to eight digits.
		if( StringUtil.isNullOrEmpty( userID ) ) {
			Date date = new Date();
		    DateFormat df = new SimpleDateFormat( "yyyyMMddHHmmssSSS");
			Random rnd = new Random();
				
			int rmax = 100000;
		    int d = (int)Math.log10(rmax);
		    int ran = rnd.nextInt(rmax);
		    String r = Integer.toString(ran, d);
		    String id = df.format(date) + r;
			// setUserID also commits the new ID to the preferences file.
			setUserID( id );
		}
		return userID;
	}

	public String getUserID() {
		if( StringUtil.isNullOrEmpty( userID ) ) {
			generateUserID();
		}
		return userID;
	}

	private void setUserID(String userID) {
		// The field is set before getUserID is called below, so that call returns it instead of
		// generating another ID.
		this.userID = userID;
		SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// PrivateモードでPref作成
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREF_USERID, getUserID());

		editor.commit();
	}

	/**
	 * The ranking server's root: the serverAddr setting where it is set, else RANKING_SERVER.
	 */
	public String getServer() {
		return StringUtil.isNullOrEmpty(serverAddr) ? RANKING_SERVER : serverAddr;
	}
	public void setServer(String serverAddr) {
		this.serverAddr = serverAddr;
	}
	public int getRandomNCount() {
		return	mRandomNCount;
	}
	/**
	 * Stored at once under randomCount; load defaults it to 10.
	 */
	public void setRandomNCount(int nCount ) {
		mRandomNCount = nCount;

		SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// PrivateモードでPref作成
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(PREF_RANDOMNCOUNT, getRandomNCount());
		editor.commit();
	}
	public long getHighScore() {
		return highScore;
	}

	/**
	 * Stored at once under highScore; load defaults it to 0, though the field starts at -1.
	 */
	public void setHighScore(long highScore) {
		this.highScore = highScore;

		SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// PrivateモードでPref作成
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("highScore", getHighScore());

		editor.commit();
	}

	public double getHighScoreRate() {
		return mHighScoreRate;
	}
	public void setHighScoreRate(double highScoreRate) {
		this.mHighScoreRate = highScoreRate;

		SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// PrivateモードでPref作成
		SharedPreferences.Editor editor = pref.edit();
		// Narrowed to float for storage, so a reload may return a slightly different double.
		editor.putFloat(PREF_HIGHSCORE_RATE, (float)getHighScoreRate());

		editor.commit();
	}
	
	
	public long getHighScoreTime() {
		return mHighScoreTime;
	}
	public void setHighScoreTime( long value ) {
		this.mHighScoreTime = value;

		SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// PrivateモードでPref作成
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(PREF_HIGHSCORE_TIME, getHighScoreTime());

		editor.commit();
	}

	public boolean getEnableSound() {
		return enableSound;
	}

	/**
	 * Sound, vibration, auto-transition and server settings stay in memory until save runs.
	 */
	public void setEnableSound(boolean enableSound) {
		this.enableSound = enableSound;
	}

	public boolean getEnableVibe() {
		return enableVibe;
	}

	public void setEnableVibe(boolean enableVibe) {
		this.enableVibe = enableVibe;
	}

	public long getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(long retryCount) {
		this.retryCount = retryCount;

		SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// PrivateモードでPref作成
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("retryCount", getRetryCount());

		editor.commit();
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	private SettingManager() {};

	/**
	 * Each call replaces the shared Context and re-reads the preference keys; the instance itself
	 * is never replaced.
	 */
	public static SettingManager getInstance( Context context ) {
		instance.context = context;
		mPrefKeySound = context.getString(R.string.pref_key_sound);
		mPrefKeyVibrator = context.getString(R.string.pref_key_vibrator);
		mPrefKeyAutoTransition = context.getString(R.string.pref_key_auto_transition);
		mPrefKeyTimeLimit = context.getString(R.string.pref_key_time_limit);
		return instance;
	}

	public static SettingManager getInstance( ) {
		return instance; 
	}

	private static SettingManager instance = new SettingManager();


	/*
	 * プリファレンスファイル名を指定して保存
	 * @throws Exception
	 */
	public void save() throws Exception {
		// Both checks run before any write, so a missing file name or Context leaves the file
		// untouched.
		if( StringUtil.isNullOrEmpty(fileName) )
			throw new Exception( "setting file name is null or empty" );
		if (context == null)
			throw new IllegalArgumentException("Context is null");

		SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("userName", getUserName());
		// getUserID may first generate and commit an ID through setUserID.
		editor.putString(PREF_USERID, getUserID() );
		// Writes getServer's result, so with no address set the default root is stored and comes
		// back from the next load.
		editor.putString("serverAddr", getServer());
		editor.putLong("highScore", getHighScore());
		editor.putFloat(PREF_HIGHSCORE_RATE, (float)getHighScoreRate());
		editor.putLong(PREF_HIGHSCORE_TIME, getHighScoreTime());
		editor.putBoolean(mPrefKeySound, getEnableSound());
		editor.putBoolean(mPrefKeyVibrator, getEnableVibe());
		editor.putBoolean(mPrefKeyAutoTransition, getAutoTransition());
		// retryCount is not part of this write; only setRetryCount stores it.
		editor.putInt(PREF_RANDOMNCOUNT, getRandomNCount());
		editor.commit();
	}
	
	// 再試行回数カウントアップ
	public long countUpRetryCount() {
		// E.g. a count of 4 becomes 5, is committed at once, and 5 is returned.
		long newValue = getRetryCount()+1;
		setRetryCount( newValue );
		return newValue;
	}

	/*
	 * プリファレンスファイル名を指定してもらい、そこから読み込みをかける
	 * @throws Exception
	 */
	public void load() throws Exception {
		if( StringUtil.isNullOrEmpty(fileName) )
			throw new Exception( "setting file name is null or empty" );
		if (context == null) {
			throw new IllegalArgumentException("Context is null");
		}
		// PrivateモードでPref作成
		SharedPreferences pref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// Missing keys fall back to these defaults: empty strings, zero scores and times, sound,
		// vibration and auto-transition on, and 10 for the random count.
		userName = pref.getString("userName", "");
		userID = pref.getString(PREF_USERID, "");
		serverAddr = pref.getString("serverAddr", "");
		highScore = pref.getLong("highScore", 0);
		mHighScoreRate =  pref.getFloat(PREF_HIGHSCORE_RATE, 0);
		mHighScoreTime = pref.getLong(PREF_HIGHSCORE_TIME, 0);
		enableSound = pref.getBoolean(mPrefKeySound, true);
		enableVibe = pref.getBoolean(mPrefKeyVibrator, true);
		mAutoTransition = pref.getBoolean(mPrefKeyAutoTransition, true);
		retryCount = pref.getLong("retryCount", 0);
		mRandomNCount = pref.getInt(PREF_RANDOMNCOUNT, 10);
	}
	
	
	// ユーザの国(ISO3文字列)を取得する
	public static String getCountry() {
		// Three-letter code of the default locale's country, e.g. "JPN" for Locale.JAPAN; read on
		// each call.
		return Locale.getDefault().getISO3Country();
	}

	public boolean getAutoTransition() {
		return	mAutoTransition;
	}

	public void setAutoTransition(boolean b) {
		mAutoTransition = b;
	}

	public int getTimeLimit() {
		return	mTimeLimit;
	}

	public void setTimeLimit(int sec) {
		mTimeLimit = sec;
	}
}
