/*
 * Sends quiz scores to a ranking server and opens its ranking page. ScoreInfo gathers one score
 * with the device country and a ticket, and getParams turns it into ten form fields. upload posts
 * those fields to a given URL and returns the HTTP status. getPackageID and getAppName derive
 * identifiers from the running app. showHighScorePage builds the page address from the server root
 * in SettingManager and opens it in WebViewActivity. The class has one eagerly created instance
 * with no state of its own.
 */
package com.telvelio.android.quiz.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.telvelio.android.quiz.Consts;
import com.telvelio.android.quiz.WebViewActivity;
import com.telvelio.android.quiz.common.QLog;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ScoreManager {
	private static ScoreManager instance = new ScoreManager();
	
	/**
	 * getParams and showHighScorePage use these strings as field names.
	 */
	public static final String CGI_PARM_PACKAGEID			      = "packageID";
	public static final String CGI_PARM_VERSION 			      = "version";
	public static final String CGI_PARM_USERNAME			      = "userName";
	public static final String CGI_PARM_USERID				      = "userID";
	public static final String CGI_PARM_ACCURACYRATE 		    = "accuracyRate";
	public static final String CGI_PARM_TIME 				        = "time";
	public static final String CGI_PARM_COUNT 				      = "count";
	public static final String CGI_PARM_COUNTRY 		    	  = "country";
	public static final String CGI_PARM_APPNAME 		    	  = "appName";
	public static final String CGI_PARM_TICKET 		    		  = "ticket";
	
	public static final String ENCODE = "UTF-8";	
	
	private ScoreManager() {}
	
	public static ScoreManager getInstance() {
		return	instance;
	}
	
	/**
	 * The base package maps to a fixed ID. Any other package name must start with
	 * "com.telvelio.android.quiz." and yields the rest, e.g. "com.telvelio.android.quiz.abc" gives
	 * "abc". A name shorter than that prefix throws.
	 */
	public static String getPackageID( Context aContext ) {
		String packName = aContext.getPackageName();
		String r = null;
		if( packName.equals(Consts.BASEPACKNAME)) {
			r = "D000000";
		} else {
			// パッケージ名の末尾部分
			r = packName.substring((Consts.BASEPACKNAME + ".").length());
		}
		return r;
	}
	
	/**
	 * Returns the app label from the package manager, or null after logging when the package is
	 * not found.
	 */
	public static String getAppName( Context aContext ) {
		String r = null;
		try {
		final	PackageManager pm = aContext.getPackageManager();
		r = pm.getApplicationLabel(pm.getApplicationInfo(aContext.getPackageName(), 0)).toString();
		} catch( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * Immutable score record; the country is read from the default locale when the record is
	 * built, not when it is sent.
	 */
	public static class ScoreInfo {
		public final String packageID;
		public final String version;
		public final String userName;
		public final String userID;
		public final float ratio;
		public final long time;
		public final long retryCount;
		public final String country;
		public final String appName;
		public final String ticket;
		
		// チケットの生成
		private String genTicket() {
			return	"RANKING_TICKET_PLACEHOLDER";
		}
		
		public ScoreInfo(String packageID, String version, String userName, String userID, float ratio, long time, long retry, String aAppName ) {
			this.packageID = packageID;
			this.version = version;
			this.userName = userName;
			this.userID = userID;
			this.ratio = ratio;
			this.time = time;
			this.retryCount = retry;
			this.country = SettingManager.getCountry();
			this.appName = aAppName;
			this.ticket = genTicket();
			
			// Logs every field except appName and ticket.
			String scr = String.format("packageName:%s, version:%s, userName:%s, userID:%s, ratio:%f, time:%d, retry:%d country:%s", packageID, version, userName, userID, ratio, time, retry, country );
			QLog.i( this, scr );
		}
		
		/**
		 * Builds a fresh list of ten name-value pairs; numbers are written with Float.toString and
		 * Long.toString, e.g. a ratio of 0.75f becomes "0.75".
		 */
		public ArrayList<NameValuePair> getParams() {			
			// POST 用のパラメータをセット
	        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();        

	        params.add( new BasicNameValuePair(CGI_PARM_PACKAGEID, packageID ) );
	        params.add( new BasicNameValuePair(CGI_PARM_VERSION, version) );
	        params.add( new BasicNameValuePair(CGI_PARM_USERNAME, userName) );
	        params.add( new BasicNameValuePair(CGI_PARM_USERID, userID) );
	        params.add( new BasicNameValuePair(CGI_PARM_ACCURACYRATE, Float.toString(ratio)) );
	        params.add( new BasicNameValuePair(CGI_PARM_TIME, Long.toString(time)) );
	        params.add( new BasicNameValuePair(CGI_PARM_COUNT, Long.toString(retryCount)) );
	        params.add( new BasicNameValuePair(CGI_PARM_COUNTRY, country) );
	        params.add( new BasicNameValuePair(CGI_PARM_APPNAME, appName) );
	        params.add( new BasicNameValuePair(CGI_PARM_TICKET, ticket ) );
	        
	        return params;
		}
	}

	/**
	 * Needs a Context that can start activities; the user ID comes from SettingManager, which may
	 * generate and store one on first use.
	 */
	public void showHighScorePage(Context context, boolean bAd) {
		String packageID = getPackageID( context );
		getAppName(context);
		String userID = SettingManager.getInstance().getUserID();
		String country = SettingManager.getCountry();
		// Yields select.php?packageID=…&userID=…&country=…&ad= on the server root, with ad always
		// empty, passed to the activity under the URL extra.
		String addr = SettingManager.getInstance().getServer() + "select.php" + String.format("?%s=%s&%s=%s&%s=%s&%s=%s", ScoreManager.CGI_PARM_PACKAGEID, packageID,
																					            ScoreManager.CGI_PARM_USERID, userID,
			                                                                                ScoreManager.CGI_PARM_COUNTRY, country,
			                                                                                "ad", 
			                                                                                "");
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("URL", addr);
		context.startActivity(intent);
	}
	
	// スコアのアップロード
	public int upload( String url, ScoreInfo anInfo ) {
		// Stays -1 unless a response arrives; any exception, including an encoding or network
		// failure, is logged and also gives -1.
		int statusCode = -1;
		QLog.i(this, url);
		DefaultHttpClient client = null;
		try {
			HttpPost httppost = new HttpPost(url);

			client = new DefaultHttpClient();
			// Encodes the ScoreInfo fields as an application/x-www-form-urlencoded body in UTF-8.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(anInfo.getParams(), ENCODE);
			httppost.setEntity( entity );
			
			// レスポンスに関わらず終了
			HttpResponse httpResponse = client.execute(httppost);
			// The response already holds its status line, so shutting the connection manager down
			// before reading the code still works.
			client.getConnectionManager().shutdown();
			
			statusCode = httpResponse.getStatusLine().getStatusCode();
		} catch (Exception e) {
			QLog.e( this, e.getMessage() );
			// A failed request releases the connection too.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return	statusCode;
	}
	
}
