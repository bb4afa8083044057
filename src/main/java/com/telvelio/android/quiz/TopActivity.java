/*
 * Sets up the quiz title screen. It reads the question count and wrong-answer count from the
 * ContentsManager singleton, then draws the title as text or as a decorated background. Its
 * buttons and options menu each reset ContentsManager into a mode (normal, retry of mistakes,
 * random N) and then launch QuestionActivity. The counts read in onCreate are kept in fields that
 * setExtButton uses to enable buttons and build the random-count choices, so setExtButton must run
 * after they are read. Time limit, random count, sound and vibration settings live in
 * SettingManager, and onStart drops the Start button in and then makes it pulse.
 */
package com.telvelio.android.quiz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvelio.android.imagelib.ImageFactory;
import com.telvelio.android.quiz.Q000012.R;
import com.telvelio.android.quiz.common.QLog;
import com.telvelio.android.quiz.common.StringUtil;
import com.telvelio.android.quiz.common.animation.ListenerAdapter;
import com.telvelio.android.quiz.contents.ContentsException;
import com.telvelio.android.quiz.contents.ContentsManager;
import com.telvelio.android.quiz.model.ScoreManager;
import com.telvelio.android.quiz.model.SettingManager;
import com.telvelio.android.quiz.model.SoundManager;
import com.telvelio.android.quiz.model.VibeManager;

public class TopActivity extends BaseActivity {

	/**
	 * Total questions in the current content, read in onCreate; setExtButton uses it to decide
	 * whether random-N mode is offered and how many counts the dialog lists.
	 */
	private int mQuestionCount=0;
	/**
	 * Questions available for retry; forced to 0 when it equals the total, and the retry button is
	 * disabled whenever it is 0.
	 */
	private int mWrongCount =  0;
	

	
	/**
	 * Tapping it hides this button and reveals the optional-start layout that holds the retry and
	 * random buttons.
	 */
	private Button mButtonExpand = null;
	private Button mButtonRetryStart = null;
	/**
	 * Its label is rebuilt from the stored random-N count by setButtonText4RandomNStart each time
	 * that count changes.
	 */
	private Button mButtonRandomNStart = null;
	private Button mButtonRandomNSetting = null;
	
	
	
	/**
	 * タイトルとして表示するビットマップを生成
	 * @param v :  Viewオブジェクト（背景をタイトルの背景にするViewを指定）
	 * @return　：　タイトルのビットマップ
	 */
	private Drawable createTitleBitmap(View v) {

		Bitmap titleOrg =  BitmapFactory.decodeResource(getResources(), R.drawable.title);
		Drawable  titleDrawable = null;
		
		// An image under 10 pixels in either dimension is treated as absent and null is returned,
		// so the caller shows the title as plain text instead.
		if( !(titleOrg.getWidth() < 10 || titleOrg.getHeight() < 10) ) {

			ImageFactory imgFact = new ImageFactory(this);
			// The view's current background is turned into a bitmap and the title merged onto it,
			// so the result keeps the view's look behind the title.
			Bitmap background = imgFact.toBitmap(v.getBackground());
			Bitmap title = imgFact.merge(background, titleOrg);
			titleDrawable = imgFact.toDrawable(title);
			
		}
		
		return titleDrawable;
	
	}
	
	/**
	 *Activityが作られる時に呼び出されます
	 * @param bundle
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		try {
		
			super.onCreate(bundle);
			setTheme(R.style.app_theme);
			setContentView(R.layout.activity_top);
		
			// コンテンツ管理
			ContentsManager con =  ContentsManager.getInstance();
		
			con.initMode();
		
			// 問題数の取得 + リトライ用の問題数
			mQuestionCount = con.getQuestionsCount();
			mWrongCount = con.getWrongCount();
		
		// リトライ用の問題数が最初はすべてとなっているので0にする
			if (mQuestionCount==mWrongCount){
				mWrongCount = 0;
			}
	
		// タイトル
			String titlestr = con.getCurrentCategory().getTitle();
			// Falls back to the activity's current title when the category gives a null or empty
			// one.
			if(StringUtil.isNullOrEmpty(titlestr) ) {
				titlestr = getTitle().toString();
			}
			setTitle(titlestr);
		
			TextView title = (TextView) findViewById(R.id.TxtTitle);
		
		// 装飾したタイトルの背景を作ってみる
			Drawable  titleDrawable = createTitleBitmap(title);
		
			
			// Null means the title image was too small to use, so the title string is shown as
			// text.
			if( titleDrawable == null) {				
				title.setText(titlestr);
			}
			else {
 				title.setBackgroundDrawable(titleDrawable);			
			} 
			
			
		
		// 制限時間(デフォルト値)
			int limitsSec = con.getCurrentCategory().getLimitsSec();

			// The category limit is only a default: a stored limit of 0 counts as unset and is
			// replaced, while any nonzero value is kept.
			if (SettingManager.getInstance().getTimeLimit() == 0){
				SettingManager.getInstance().setTimeLimit(limitsSec);
			}
		
			// タイトル画面に配置したStartのボタン	
			Button btn = (Button) findViewById(R.id.btnStart);		
			btn.setOnClickListener(
		
				new View.OnClickListener() {		
				public void onClick(View v) { 

				
					// On tap the button fades out while growing to 1.5 times around its centre
					// over 300 ms, both parts sharing the accelerate curve set on the set.
					AnimationSet set = new AnimationSet(true);
					
					AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
					set.addAnimation(alpha);
					
					ScaleAnimation scale = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, v.getWidth()/2, v.getHeight()/2);
					set.addAnimation(scale);
					
					set.setDuration(300);
					set.setInterpolator( new AccelerateInterpolator());
					// Keeps the button faded and enlarged after the animation instead of snapping
					// back before the screen changes.
					set.setFillAfter(true);
					
					set.setAnimationListener(new ListenerAdapter() {
					
						@Override
						public void onAnimationEnd(Animation animation) {
						
							// The quiz starts only when the animation ends, so the effect is seen
							// first; on a ContentsException the trace is printed and no quiz
							// starts.
							try {
								con.resetNormal();
								TopActivity.this.startQuestion(QuestionActivity.INTENT_VAL_MODE_QUESTION);
								TopActivity.this.finish();
							} catch (ContentsException ex) {
								ex.printStackTrace();
							}					
													
						}
					});
					// The play count just below is raised at tap time, not at animation end, so it
					// counts even when the later start throws.
					v.startAnimation(set);
				
				
					// プレイ回数
					SettingManager.getInstance().countUpRetryCount();
				
				
				}
			});
		
		
		
		
		
		
		
			// Must follow the count reads above, since it builds button states and labels from
			// mWrongCount and mQuestionCount.
			setExtButton();
			mADUtility.showAD(this, R.id.IDViewAdMob);	
			
		} catch (Exception ex) {
			// Any setup exception is only logged by message; the activity stays open with whatever
			// was set up before it.
			QLog.e(this, ex.getMessage());
		}
	}
	
	
	
	/**
	 * Fills the placeholder in the top_btn_random string with the stored random-N count, e.g. 20;
	 * called at setup and again after the count dialog stores a new value.
	 */
	private void setButtonText4RandomNStart()
	{

	    String bt = getString(R.string.top_btn_random);							
	    bt = String.format(bt, SettingManager.getInstance(this).getRandomNCount()) ;
	    mButtonRandomNStart.setText(bt) ;
			
	}

	
private void setExtButton() {
		
		final LinearLayout layoutOptionalStart = (LinearLayout)findViewById(R.id.IDLayputOptionalStart);	
		
		this.mButtonExpand = (Button)findViewById(R.id.IDButtonExpand) ;
		
		this.mButtonExpand.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {				
				// The expand button is swapped for the optional layout, which then plays the scale
				// animation from resources.
				mButtonExpand.setVisibility(View.GONE) ;									
				layoutOptionalStart.setVisibility(View.VISIBLE) ;				
				Animation anim = AnimationUtils.loadAnimation(TopActivity.this, R.anim.scale) ;
				layoutOptionalStart.startAnimation(anim);
			}
		});
		
		this.mButtonRetryStart = (Button)findViewById(R.id.IDButtonRetryStart);
		this.mButtonRandomNStart = (Button)findViewById(R.id.IDButtonRandomStart);
		this.mButtonRandomNSetting = (Button)findViewById(R.id.IDButtonRandomSetting);

		
		
		String bt = getString(R.string.top_btn_retrymistake);							
		// The label shows the retry count, which is 0 when every question was counted as wrong.
		bt = String.format(bt, mWrongCount) ;
	    this.mButtonRetryStart.setText(bt);
		
	    // ミスがないと活性化しない
	    this.mButtonRetryStart.setEnabled(mWrongCount == 0 ? false : true);
	    
	    // リトライモード時の処理
		this.mButtonRetryStart.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				
            	try {
            		// Retry mode resets the content manager to the retry set, then launches
            		// through the same path as normal mode.
            		ContentsManager.getInstance().resetRetry();
					TopActivity.this.startQuestion(QuestionActivity.INTENT_VAL_MODE_QUESTION);
					TopActivity.this.finish();
				} catch (ContentsException e) {
					e.printStackTrace();
				}           
						
			}
		});
		
		
		// Local copy of the total so the dialog listener below can capture it.
		int qc = this.mQuestionCount;
		
		//　ランダムNの問題があるかどうかでボタンを活性化する
		boolean randomEnabled = qc <= 10 ? false : true;
		
		// Random start and count setting are both enabled only with more than 10 questions: 10
		// disables them, 11 enables them.
		this.mButtonRandomNStart.setEnabled(randomEnabled);
		setButtonText4RandomNStart();
		this.mButtonRandomNStart.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
		
	            try {
	            	// The count is read at tap time, so a value chosen in the dialog since setup
	            	// is used.
	            	int rc = SettingManager.getInstance().getRandomNCount();
            		ContentsManager.getInstance().resetRandomN(rc);
					TopActivity.this.startQuestion(QuestionActivity.INTENT_VAL_MODE_QUESTION);
					TopActivity.this.finish();
				} catch (ContentsException e) {
					e.printStackTrace();
				}     
		
				
				
				
			}
		});
		
		
		// 出題数の変更
		this.mButtonRandomNSetting.setEnabled(randomEnabled);
		this.mButtonRandomNSetting.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// One choice per full ten questions, capped at three: 25 questions give 10 and 20,
				// and 47 or more give 10, 20 and 30; each label is the number followed by
				// strQUnit.
				int count = qc / 10;
				if(count >= 3) count = 3;
				
				String[] items = new String[count];
				int i = 0;
				
				String strQUnit = getString(R.string.strQUnit);
				for(i = 0; i < count; i++) {
					items[i]= Integer.toString((i+1) * 10) + strQUnit;
				}
				
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TopActivity.this);
				// Preselects the stored count's entry: (count - 1) / 10 maps 10 to 0, 20 to 1, 30
				// to 2.
				int pos = (SettingManager.getInstance().getRandomNCount() - 1)/ 10;
				
				dialogBuilder.setSingleChoiceItems(items, pos, new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// Maps the chosen index back to a count, e.g. index 2 stores 30, then
						// refreshes the start button label.
						SettingManager.getInstance().setRandomNCount((which+1) * 10);
						
						TopActivity.this.setButtonText4RandomNStart();
						dialog.dismiss();
					}
				});
				dialogBuilder.show();
			}
		});

}
	
	
	
	
	
	
	@Override
	protected void onStart() {
	
		super.onStart();
		
		try {
			
			
			// On each start the Start button slides in from 1500 pixels above over one second with
			// an overshoot; when it lands, a pulse between full and half opacity takes over.
			TranslateAnimation translateAnim = new TranslateAnimation(0, 0, -1500, 0);
		
			translateAnim.setDuration(1000);
			translateAnim.setInterpolator(new OvershootInterpolator());
			translateAnim.setFillAfter(true);
			translateAnim.setAnimationListener(new ListenerAdapter(this) {
				@Override
				public void onAnimationEnd(Animation animation) {
				
					AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.5f);
					alphaAnim.setDuration(1000);
			
					alphaAnim.setRepeatMode( Animation.REVERSE);
			
					// -1 is Animation.INFINITE, so with REVERSE the pulse runs until another
					// animation replaces it, such as the fade started by a tap.
					alphaAnim.setRepeatCount( -1);
							
					Button btn = (Button) getActivity().findViewById(R.id.btnStart);
					btn.startAnimation(alphaAnim);
				}
			});

			Button btn = (Button) findViewById(R.id.btnStart);
			btn.startAnimation(translateAnim);
			
		} catch (Exception ex) {
			QLog.e(this, ex.getMessage());		
		}
	}
	
	
	// 各モードの問題開始
	private void startQuestion(String mode) {
		
        // Sound and vibration switches are copied from settings into their managers just before
        // each launch, so changes made on the settings screen apply to the next quiz.
        SoundManager.getInstance().setEnable(SettingManager.getInstance().getEnableSound());
        VibeManager.getInstance().setEnable(SettingManager.getInstance().getEnableVibe());         
        
        Intent intent = new Intent(TopActivity.this, QuestionActivity.class);
        // Every caller here passes INTENT_VAL_MODE_QUESTION; the actual mode is chosen by how
        // ContentsManager was reset just before.
        intent.putExtra(QuestionActivity.INTENT_KEY_MODE, mode);
        TopActivity.this.startActivity(intent);
        TopActivity.this.finish();
        
	}
	

	
	
// メニュー構成
private final int MENU_ID_START 		= Menu.FIRST + 0;
/**
 * Ids continue consecutively from Menu.FIRST; onCreateOptionsMenu adds them in this order and
 * onOptionsItemSelected dispatches on them.
 */
private final int MENU_ID_RANKING		= Menu.FIRST + 1;
private final int MENU_ID_SETTINGS		= Menu.FIRST + 2;
private final int MENU_ID_HISTORY		= Menu.FIRST + 3;
private final int MENU_ID_ABOUTAPP		= Menu.FIRST + 4;
private final int MENU_ID_QUIT			= Menu.FIRST + 5;


	
	
@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	menu.add(Menu.NONE, MENU_ID_START,	Menu.NONE,  R.string.menu_start).setIcon(android.R.drawable.ic_media_play);
	menu.add(Menu.NONE, MENU_ID_RANKING,Menu.NONE,	R.string.menu_ranking).setIcon(android.R.drawable.ic_menu_sort_by_size);
	menu.add(Menu.NONE, MENU_ID_SETTINGS,Menu.NONE,	R.string.menu_settings).setIcon(android.R.drawable.ic_menu_preferences);
	menu.add(Menu.NONE, MENU_ID_HISTORY,Menu.NONE,	R.string.menu_history).setIcon(android.R.drawable.ic_menu_recent_history);
	menu.add(Menu.NONE, MENU_ID_ABOUTAPP,Menu.NONE,R.string.menu_aboutapp).setIcon(android.R.drawable.ic_menu_info_details);
	menu.add(Menu.NONE, MENU_ID_QUIT,	Menu.NONE,	R.string.menu_quit).setIcon(android.R.drawable.ic_menu_close_clear_cancel);

	// Items are added first, and the base class's result decides whether the menu is shown.
	return super.onCreateOptionsMenu(menu);
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	// Each handled item reports true; unknown ids go to the base class.
	boolean ret = true;
	switch (item.getItemId()) {
	
		
		case MENU_ID_START:

			try {

				// Same reset and launch as the Start button, but without its animation or the
				// play-count increment.
				ContentsManager.getInstance().resetNormal();
				TopActivity.this.startQuestion(QuestionActivity.INTENT_VAL_MODE_QUESTION);
				TopActivity.this.finish();

			} catch (ContentsException e) {

				e.printStackTrace();
				
			}
			break;

		case MENU_ID_QUIT:

			ret = true;
			this.finish();
			break;
			
			
		case MENU_ID_ABOUTAPP:
	
			Intent intent = new Intent(this, AboutAppActivity.class);
			startActivity(intent);
		
			ret = true;			
			break;
			
		case MENU_ID_SETTINGS:
			
			Intent setting = new Intent(this, SettingsActivity.class);
			startActivity(setting);
			
			ret = true;
			break;
	
		case MENU_ID_HISTORY:
			
			Intent inthist = new Intent(this, HistoryActivity.class);
			startActivity(inthist);
			
			ret = true;
			break;
			
		case MENU_ID_RANKING:
		// Ranking is handed to ScoreManager, and ret stays true.
		ScoreManager.getInstance().showHighScorePage(this ,false);
		break;
		
		default:
			ret = super.onOptionsItemSelected(item);
			break;
	}
	
	return ret;
}

	
}
