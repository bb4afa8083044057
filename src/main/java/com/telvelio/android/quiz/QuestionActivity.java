/*
 * Shows one quiz question and handles the answer. onCreate builds the question row (an optional
 * asset image plus scrollable text) and slides it in. When that animation ends, setOptionButton
 * adds one option button per answer, and each button slides in a little after the one before. In
 * question mode the options are shuffled. After the last button's animation, a question with a
 * time limit starts a 100 ms timer that updates the progress bar and title. A tap or a timeout
 * stores a Result in ContentsManager and shows the answer dialog, or moves on to the next question
 * or the result screen; each move finishes this activity. In check mode the question is picked by
 * index, the options keep their stored order with the first marked as correct, and a tap opens a
 * menu instead of scoring. The mActive flag, set by the lifecycle and the quit dialog, controls
 * whether the timer acts on a timeout.
 */
package com.telvelio.android.quiz;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvelio.android.parts.ATSButton;
import com.telvelio.android.parts.ATSTextView;
import com.telvelio.android.quiz.Q000012.R;
import com.telvelio.android.quiz.common.QLog;
import com.telvelio.android.quiz.common.StringUtil;
import com.telvelio.android.quiz.common.animation.ListenerAdapter;
import com.telvelio.android.quiz.contents.ContentsManager;
import com.telvelio.android.quiz.contents.Question;
import com.telvelio.android.quiz.contents.Result;
import com.telvelio.android.quiz.contents.Result.ResultType;
import com.telvelio.android.quiz.model.SettingManager;
import com.telvelio.android.quiz.model.SoundManager;
import com.telvelio.android.quiz.model.SoundManager.SoundType;
import com.telvelio.android.quiz.model.VibeManager;
import com.telvelio.android.quiz.model.VibeManager.VibeType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener of every option button it creates; onClick branches on mMode.
 */
public class QuestionActivity extends BaseActivity implements OnClickListener {

	// Intent 用
	public final static  String INTENT_KEY_MODE = "mode";
	/**
	 * Only INTENT_VAL_MODE_CHECK under INTENT_KEY_MODE switches to check mode; any other string,
	 * or no extras at all, keeps question mode.
	 */
	public final static  String INTENT_VAL_MODE_QUESTION = "question";
	public final static  String INTENT_VAL_MODE_CHECK = "check";
	/**
	 * In check mode this is an index into the current category's question list, not the question's
	 * own number, which comes from getNo() for the title.
	 */
	public static final  String INTENT_KEY_NO = "no";
	private static final String TAG = "QuestionActivity";

	/**
	 * 動作モード
	 *
	 */
	private enum MODE{
		QUESTION, CHECK
	}
	MODE 			mMode = MODE.QUESTION;
	// チェックモードの場合に表示する問題番号
	int 			mCheckQuestionNo = 0;
	/**
	 * Built only while null in showAnswer and never reset in this class, so each activity instance
	 * shows at most one answer dialog.
	 */
	Dialog 			resultDlg = null;
	// 表示された問題の正解選択肢
	String 			mCorrect = null;
	// 同じActivityを使う場合ModelとActivityの橋渡し
	ContentsManager	mContents = null;
	/**
	 * Created only by startTimer, and only for a timed question in question mode; otherwise it
	 * stays null, hence the null checks before cancel.
	 */
	Timer 			timer = null;
	Question 		question = null;
	ProgressBar 	progress = null;
	int 			mLimitsSec = 0;	// 制限時間 単位：秒
	long 			startTime = 0;	// 制限時間計測開始時間
	/**
	 * Stays 0 when no timer runs, so the Result built in onClick then records zero time.
	 */
	long 			elapseTime = 0;	// 経過時間
	long 			totalElapseTime = 0;	// 累計経過時間
	String 			strTitle = null;
	TextView 		titleView = null;
	PopupWindow 	pwindo;
	Button 			btnCreatePopup;
	Button 			btnClosePopup;
	private final int WC = LayoutParams.WRAP_CONTENT;
	private final int MP = LayoutParams.MATCH_PARENT;
	/**
	 * True when ContentsManager is in retry mode; passed into every Result this screen creates.
	 */
	private boolean mfRetry = false;
	/**
	 * Holds one slide-in animation per option button, in button order; the end listener compares
	 * against the last element so the timer starts only once.
	 */
	ArrayList<Animation> optionAnimation = new ArrayList<Animation>();
	/**
	 * The timeout branch in startTimer acts only while this is true; onPause and exitDialog clear
	 * it, while onResume and the quit dialog's No button set it again.
	 */
	private boolean mActive = false;
	private ImageView mImageView = null;
	public  final float MAX_IMAGE_EXPANSION = 2.5F;
	/**
	 * Main-thread handler made at construction; it carries the delayed auto-advance so nextPage
	 * can remove it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * The option button whose text equals mCorrect; if several match, the last one wins, and if
	 * none match it stays null and no circle icon is drawn.
	 */
	private Button mButtonCorrect = null;
	private int mOptionButtonLayoutHeight = 0;
	private int mOptionButtonLayoutWidth = 0;
	private String mComment = null;
	/**
	 * Pixel text size of the option buttons, reused to size the circle icon after an answer.
	 */
	private float mTextSizeOptionButton = 0;

	public Question getQuestion(){
		return question;
	}

	/**
	 * Any exception during setup is logged through QLog and swallowed, so the screen stays as far
	 * as it got.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_question);

			// 動作モードの取得
			Bundle extras = getIntent().getExtras();
			if(extras != null){
				String mode = extras.getString(INTENT_KEY_MODE);
				if(mode.equals(INTENT_VAL_MODE_CHECK)){
					mMode = MODE.CHECK;
					mCheckQuestionNo = extras.getInt(INTENT_KEY_NO);
				}
			}

			mContents = ContentsManager.getInstance();
			mfRetry = mContents.getMode() == ContentsManager.MODE.RETRY;
			// Time accumulated over earlier questions; the title shows this total plus the running
			// time of the current question.
			totalElapseTime = mContents.getTime();
			// 効果音、バイブを設定値に変更
			SoundManager.getInstance().setEnable(SettingManager.getInstance().getEnableSound());
			VibeManager.getInstance().setEnable(SettingManager.getInstance().getEnableVibe());
			// Question mode takes mContents.getNext(); check mode indexes the current category's
			// list directly with mCheckQuestionNo.
			question = (mMode == MODE.QUESTION)
					? mContents.getNext() : mContents.getCurrentCategory().getQuestions().get(mCheckQuestionNo);

			titleView = (TextView)findViewById(R.id.TxtTitle);
			if(mMode == MODE.QUESTION){
				mLimitsSec  = SettingManager.getInstance().getTimeLimit();
				progress = (ProgressBar)findViewById(R.id.progressBar);
				// The maximum is in milliseconds to match elapseTime, e.g. a 10 s limit gives
				// 10000; the bar stays hidden until the timer starts.
				progress.setMax(mLimitsSec * 1000);
				progress.setVisibility(View.INVISIBLE);
				int qc = mContents.getQuestionsCount();
				strTitle = String.format("%s　%d/%d", mContents.getCurrentCategory().getTitle(), mContents.getCurrentQuestionIndex(), qc);
				setTitle(strTitle);
				setTitleString(totalElapseTime);
			} else {
				// The check-mode title uses the question's own number with a "#" prefix, and no
				// elapsed time is appended.
				int no = mContents.getCurrentCategory().getQuestions().get(mCheckQuestionNo).getNo();
				strTitle = String.format("%s　#%d", mContents.getCurrentCategory().getTitle(), no );
				titleView.setText(strTitle);
			}

			// 一行表示用のレイアウト
			LinearLayout questionRow = new LinearLayout(this);
			// スクロール用
			ScrollView scrollView = new ScrollView(this);
			scrollView.setFillViewport(true);
			LinearLayout.LayoutParams relParam = new LinearLayout.LayoutParams(MP, MP, 1.0f);
			scrollView.setLayoutParams(relParam);

			LinearLayout.LayoutParams mainLP = new LinearLayout.LayoutParams(WC, MP, 1.0f);
			questionRow.setLayoutParams(mainLP);
			questionRow.setOrientation(LinearLayout.HORIZONTAL);
			questionRow.setGravity(Gravity.CENTER);

			// 画像レイアウトの作成
			if(question.hasResource()){
				// 画像ビューの場合
				mImageView = new ImageView(this);
				mImageView.setScaleType(ScaleType.FIT_CENTER);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MP, MP, 1.0f);

				// 上下左右の余白が10
				lp.setMargins(10, 10, 10, 10);
				mImageView.setLayoutParams(lp);
				questionRow.addView(mImageView);
			}

			// 文字があればレイアウト追加
			if(!StringUtil.isNullOrEmpty(question.getText())){
				// スクロール用
				 LinearLayout textLayout = new LinearLayout(this);
				 textLayout.setOrientation(LinearLayout.HORIZONTAL);
				 textLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
				 LinearLayout.LayoutParams scrollLP = new LinearLayout.LayoutParams(MP, MP, 1.0f);
				 textLayout.setLayoutParams(scrollLP);
				ATSTextView text = new ATSTextView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WC, MP, 1.0f);
				// 余白
				lp.setMargins(5, 5, 5, 5);
				text.setLayoutParams(lp);
				// 画像がある場合は1行、ない場合は3行表示
				text.setViewLines(question.hasResource()? 1 : 3);
				text.setText(question.getText());
				// テキストは左揃え、上下は中央揃え
				text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				// Size 20 next to an image and 20 * 4 = 80 without one, matching the 1-line and
				// 3-line settings above.
				text.setTextSize(20 * (question.hasResource()? 1 : 4));
				textLayout.addView(text);
				scrollView.addView(textLayout);
				questionRow.addView(scrollView);
				setScrollBar(scrollView);
			}

			LinearLayout questionLayout = (LinearLayout)findViewById(R.id.layout_question);
			questionLayout.setGravity(Gravity.CENTER);
			questionLayout.addView(questionRow);
			// The question layout drops from 1000 px above into place over 500 ms, and fillAfter
			// keeps it at the end position.
			TranslateAnimation al = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, -1000, Animation.ABSOLUTE, 0);
			al.setDuration(500);
			al.setFillAfter(true);
			// setOptionButton reads the options layout's measured size, so it runs from this end
			// listener, after layout has happened, rather than directly in onCreate.
			al.setAnimationListener(new ListenerAdapter(this) {
				@Override
				public void onAnimationEnd(Animation animation) {
					QuestionActivity thisActivity = (QuestionActivity)getActivity();
					thisActivity.setOptionButton();
				}
			});

			questionLayout.startAnimation(al);

			mADUtility.showAD(this, R.id.IDViewAdMob);

		} catch (Exception e) {
			QLog.e(this, e.getMessage());
		}
	}

	/**
	 * タイトル表示（経過時間プラス）
	 * @param elapse
	 */
	private void setTitleString(long elapse) {
		// Milliseconds become seconds with one decimal: 12345 ms shows as "12.3" plus the
		// localized unit, in brackets after strTitle.
		String sec = String.format("%.1f %s", elapse / 1000d, getResources().getString(R.string.second));
		titleView.setText(String.format("%s (%s)", strTitle, sec));
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change, gaining or losing, and each call opens and decodes the asset
		// again; it needs the image view's laid-out height.
		setImage();
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 画像を取り込む(asset)
	 */
	private void setImage(){
		if(mImageView != null){
			InputStream is = null;
			try {
				is = getResources().getAssets().open(question.getResource());
				Bitmap bitmap = BitmapFactory.decodeStream(is );

				int height = mImageView.getHeight();
				int width  = mImageView.getWidth();

				int iHeight = bitmap.getHeight();
				int iWidth  = bitmap.getWidth();

				// If the view would stretch the bitmap more than MAX_IMAGE_EXPANSION times, the
				// view shrinks to 2.5 times the bitmap. A 100 px bitmap in a 500 px view (rate 5)
				// gets a 250 px high layout.
				float rateHeight = height / (float)iHeight;
				if(rateHeight > MAX_IMAGE_EXPANSION){
					ViewGroup.LayoutParams ly = mImageView.getLayoutParams();
					// Both sides use the same factor, so the bitmap's aspect ratio is kept: a
					// 120x100 bitmap gets a 300x250 layout.
					ly.width  = (int) (iWidth  * MAX_IMAGE_EXPANSION);
					ly.height = (int) (iHeight * MAX_IMAGE_EXPANSION);
					mImageView.setLayoutParams(ly);
				}
				mImageView.setScaleType(ScaleType.FIT_CENTER);
				mImageView.setImageBitmap(bitmap);
				is.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The timer keeps ticking while paused, because elapseTime is measured from startTime; if
		// the limit passed during the pause, the first tick after resume handles the timeout.
		mActive = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mActive = false;
	}


	@Override
	protected void onDestroy() {
		// The timer's thread would otherwise go on ticking for a screen that is gone.
		if (timer != null) {
			timer.cancel();
		}
		// Recycles the bitmap shown in the image view, after the timer is stopped.
		freeResource();
		super.onDestroy();
	}

	/**
	 * リソースを開放する
	 */
	private void freeResource(){
		if(mImageView != null){
			Drawable drw = mImageView.getDrawable();
			if(drw != null){
				// setImageBitmap wraps the bitmap in a BitmapDrawable, which is what makes this
				// cast hold.
				BitmapDrawable bdrw = (BitmapDrawable) drw;
				bdrw.getBitmap().recycle();
			}
		}
	}


	/**
	 * アイコン、ボタンの大きさを調節する
	 * @param aSize
	 * @param d
	 * @return
	 */
	private Drawable adjustSize(int aSize, Drawable d){
		// setCompoundDrawables draws a drawable with the bounds it already has, so the square
		// bounds must be set before use.
		d.setBounds(0, 0, aSize, aSize);
		return d;
	}


	/**
	 * 選択肢ボタン生成を行なう。
	 */
	private void setOptionButton () {
		try {

			Question question = getQuestion();
			if(question == null){
				return;
			}

			//回答のリスト作成
			ArrayList<Question.AnswerOption> ans=new ArrayList<Question.AnswerOption>();
			// Copies the answers so shuffling leaves question.Answers in its stored order.
			for(Question.AnswerOption answer : question.Answers){
				ans.add(answer);
			}

			//シャッフル処理
			if(mMode == MODE.QUESTION){
				Collections.shuffle(ans);
			}

			//正解設定
			mCorrect = question.getCorrect();

			// 選択肢レイアウト追加
			LinearLayout optionLayout =(LinearLayout)findViewById(R.id.layout_options);
			long startOffset = 0;
			mOptionButtonLayoutHeight = optionLayout.getHeight();
			mOptionButtonLayoutWidth  = optionLayout.getWidth();
			int anscnt = ans.size();

			// Scale factors are the layout size divided by 483 and 680, e.g. a 966 px high layout
			// gives expRateH 2.0.
			float expRateH = mOptionButtonLayoutHeight / 483f;
			float expRateW = mOptionButtonLayoutWidth  / 680f;
			// 4 / anscnt is integer division: four or three options give 1 and two give 2, so at
			// expRateH 2.0 four buttons are 188 px high each.
			int buttonHeight = (int) (94 * (4 / anscnt) * expRateH);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight);
			// Margins scale the same way: at rate 2.0 the top margin is 24 px and the side and
			// bottom margins are 6 px.
			params.setMargins((int)(3 * expRateH), (int)(12 * expRateH), (int)(3 * expRateH), (int)(3 * expRateH));

			// Half of the height left after the vertical margins, in integer math: (188 - 6 - 24)
			// / 2 = 79 px.
			mTextSizeOptionButton = (params.height - params.bottomMargin - params.topMargin) / 2;
			Drawable icon = getResources().getDrawable(R.drawable.option_icon);
			// The option icon is 80% of the text size, e.g. (int)(79 * 0.8) = 63 px square.
			icon = adjustSize((int)(mTextSizeOptionButton * 0.8f), icon);

			// Padding is 10 px per 483 px of layout height, in integer math: 966 px gives 20.
			int compPadding = mOptionButtonLayoutHeight * 10 / 483;

			boolean fFirst = true;
			for(final Question.AnswerOption answer : ans){
				ATSButton btn   = new ATSButton(this);
				btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.option_button_design));
				// Every button shares this one params object and the same icon drawable.
				btn.setLayoutParams(params);
				btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeOptionButton);
				btn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				btn.setCompoundDrawables(icon, null, null, null);
				btn.setCompoundDrawablePadding(compPadding);
				btn.setText(answer.Value);
				// チェックモードのときのみ
				if(mMode == MODE.CHECK && fFirst){
					btn.setTextColor(Color.RED);
					btn.setText(answer.Value + " (" + getString(R.string.correct) + ")");
					fFirst = false;
				}
				if(answer.Value.equals(mCorrect)){
					mButtonCorrect = btn;
				}
				btn.setOnClickListener(this);
				optionLayout.addView(btn);

				// ボタン表示のアニメーションセット
				TranslateAnimation al = new TranslateAnimation(1500, 0, 0, 0);
				optionAnimation.add(al);
				al.setDuration(500);
				al.setFillAfter(true);
				al.setStartOffset(startOffset);
				al.setAnimationListener(new ListenerAdapter(this) {
					@Override
					public void onAnimationEnd(Animation animation) {
						QuestionActivity thisActivity = (QuestionActivity)getActivity();
						// Only the last button's animation starts the timer, and only for a timed
						// question outside check mode.
						if(animation == thisActivity.optionAnimation.get(thisActivity.optionAnimation.size() - 1)){
							Question question = thisActivity.getQuestion();
							if(question.HasTimeLimits() && mMode != MODE.CHECK){
								thisActivity.progress.setVisibility(View.VISIBLE);
								startTimer();
							}
						}
					}
				});
				btn.setAnimation(al);
				startOffset += 30;
			}		
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
	}

	/**
	 * In question mode a tap scores the answer; exceptions there are dropped silently.
	 */
	@Override
	public void onClick(View v) {
		// チェックモードの場合
		if(mMode == MODE.CHECK){
			showOptionMenu();
		} else {
			try {
				// Stops further ticks, so no timeout result follows the tapped answer.
				if (timer != null) {
					timer.cancel();
				}
				Button btn =(Button)v;
				// The tapped text is compared with mCorrect; in question mode the button text is
				// exactly answer.Value.
				String answerText = (String)btn.getText();
				Result.ResultType ret;

				if(answerText.equals(mCorrect)){
					ret = Result.ResultType.Correct;
				} else {
					ret = Result.ResultType.Wrong;
				}

				// elapseTime holds the value from the last 100 ms tick.
				Result result = new Result(answerText, mCorrect, ret, elapseTime, mfRetry);
				mContents.setResult(result);

				// 押されたボタンの色を変える
				Drawable pressedDrawable = getResources().getDrawable(R.drawable.option_button_shape_pressed);
				btn.setBackgroundDrawable(pressedDrawable);

				// アイコンを〇に変える
				if(mButtonCorrect != null){
					Drawable circle = getResources().getDrawable(R.drawable.option_icon_circle);
					circle = adjustSize((int)mTextSizeOptionButton, circle);
					mButtonCorrect.setCompoundDrawables(circle, null, null, null);
				}

				// 効果音の再生とバイブ
				VibeManager.getInstance().vibrate(this, ret == Result.ResultType.Correct ? VibeType.Correct : VibeType.Wrong);
				SoundManager.getInstance().play(this, ret == Result.ResultType.Correct ? SoundType.Correct : SoundType.Wrong);

				showAnswer(result);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Creates a daemon Timer that fires at once and then every 100 ms. Each tick posts to a
	 * Handler made here on the main thread, because the progress bar and title can only be changed
	 * there.
	 */
	private void startTimer(){

		startTime = new Date().getTime();
		timer = new Timer(true);
		final Handler handler = new Handler();		
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				handler.post(new Runnable(){
					@Override
					public void run() {
						try {
							long now = new Date().getTime();
							elapseTime = now - startTime;
							progress.setProgress((int)elapseTime);
							if(mActive){
								// With a 10 s limit, a tick at 10050 ms exceeds 10000, so
								// elapseTime is clamped to 10000 before it is recorded.
								if(elapseTime > mLimitsSec * 1000){
									// 制限時間終了
									elapseTime = mLimitsSec * 1000;
									// cancel() resolves to the enclosing TimerTask, so this stops
									// further ticks; the Timer itself is cancelled in onDestroy.
									cancel();
									ResultType ret = Result.ResultType.Wrong;
									// A null answer text stands for no answer, and the timeout is
									// scored as Wrong.
									final Result result = new Result(null, mCorrect, ret, elapseTime, mfRetry);
									mContents.setResult(result);
									// On the last question the timeout opens the result screen;
									// otherwise a fresh QuestionActivity. Either way kickActivity
									// finishes this one.
									if(mContents.isLast()){
										showResult();
									} else {
										Intent intent = new Intent(QuestionActivity.this, QuestionActivity.class);
										kickActivity(intent);
									}
								}							
							}
							// The title updates on every tick, even while mActive is false.
							setTitleString(totalElapseTime + elapseTime);
						} catch (Exception e) {						
							QLog.e(this, e.getMessage());
						}
					}
				});
			}
		}, 0, 100);
	}


	/**
	 * Opens ResultActivity after the last question, otherwise a new QuestionActivity for the next
	 * one.
	 */
	private void nextPage() {
		// A tap on close or next before the automatic move drops that move, so the page opens once.
		mHandler.removeCallbacksAndMessages(null);
		try {	
			Intent intent;
			if(mContents.isLast()){
				intent = new Intent(QuestionActivity.this, ResultActivity.class);				
			} else {
				intent = new Intent(QuestionActivity.this, QuestionActivity.class);
			}
			kickActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the answer dialog with the verdict icon, a direction hint, a close button and an
	 * extender that reveals more actions.
	 */
	@SuppressLint("NewApi")
	private void showAnswer(final Result ret){		
		if(resultDlg == null){
			try {
				boolean isLast = mContents.isLast();
				final boolean autoTransition = SettingManager.getInstance().getAutoTransition();
				boolean isCorrect = (ret.getValue() == ResultType.Correct);
				resultDlg = new Dialog(this, R.style.Theme_CustomDialog);
				resultDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				resultDlg.setCanceledOnTouchOutside(false);
				resultDlg.setContentView(R.layout.popup_result);
				resultDlg.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_frame));
				// Back and search are consumed, and outside taps do not cancel, so the dialog can
				// be left only through its buttons or the auto-advance.
				resultDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean ret = false;
						switch (keyCode) {
							case KeyEvent.KEYCODE_SEARCH:
								ret = true;
								break;
							case KeyEvent.KEYCODE_BACK:
								ret = true;
								break;
						}
						return ret;
					}
				});
				
				final ImageView icon = (ImageView)resultDlg.findViewById(R.id.result_icon);
				icon.setImageResource((isCorrect ?  R.drawable.correct : R.drawable.wrong));
				icon.setScaleType(ScaleType.CENTER);

				final Button nextBtn = (Button)resultDlg.findViewById(R.id.btn_next);
				final Button menuBtn = (Button)resultDlg.findViewById(R.id.btn_menu);
				final Button commentBtn = (Button)resultDlg.findViewById(R.id.btn_comment);
				final Button settingBtn = (Button)resultDlg.findViewById(R.id.btn_settings);
				final Button resultBtn = (Button)resultDlg.findViewById(R.id.btn_result);
				final Button exitBtn = (Button)resultDlg.findViewById(R.id.btn_exit);
				final ImageButton clsBtn = (ImageButton)resultDlg.findViewById(R.id.btn_close_popup);

				// 拡大・縮小ボタン（正解＋autoでは非表示。最終問題では非表示）
				final ImageView extendBtn = (ImageButton)resultDlg.findViewById(R.id.btn_extender);
				extendBtn.setImageResource(R.drawable.popup_result_extender);
				// Hidden when the answer is correct with auto-advance on, or on the last question;
				// e.g. a wrong answer that is not the last shows it.
				extendBtn.setVisibility((isCorrect && autoTransition) || isLast ? View.GONE : View.VISIBLE);

				extendBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The extra buttons get their listeners only when the extender is tapped,
						// which also hides the extender.
						extendBtn.setVisibility(View.GONE);

						// ここから全画面展開

						// 次へ
						nextBtn.setVisibility(View.VISIBLE);
						nextBtn.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								resultDlg.dismiss();
								nextPage();
							}
						});
						// メニュー
						menuBtn.setVisibility(View.VISIBLE);
						menuBtn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								showOptionMenu();
							}
						});

						// コメント
						mComment = question.getComment();
						// The comment button becomes visible only when the question has a comment,
						// though its listener is always attached.
						if(mComment != null){
							commentBtn.setVisibility(View.VISIBLE);
						}
						commentBtn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								CorrectOptionSrvc.showComment(QuestionActivity.this, mComment);
							}
						});

						// 設定
						settingBtn.setVisibility(View.VISIBLE);
						settingBtn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								startSettings();
							}
						});

						// 結果表示
						resultBtn.setVisibility(View.VISIBLE);
						resultBtn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// showResult already finishes this activity through kickActivity;
								// finish() is called again afterwards.
								resultDlg.dismiss();
								showResult();
								finish();
							}
						});

						// 終了
						exitBtn.setVisibility(View.VISIBLE);
						exitBtn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Log.i(TAG, "Exit");
								resultDlg.dismiss();
								finish();
							}
						});
					}
				});


				int resID = -1;
				ImageView viewDirection = (ImageView)resultDlg.findViewById(R.id.direction_icon);

				// Direction hint: the last question shows the result hint; a correct answer shows
				// auto or next depending on the setting; a wrong answer shows next.
				if(isLast){
					resID = R.drawable.direction_result;
				} else if(isCorrect) {
					if(autoTransition){
						resID = R.drawable.direction_correct_auto;
					} else {
						resID = R.drawable.direction_correct_next;
					}
				} else {
					resID = R.drawable.direction_wrong_next;
				}

				Drawable iconDirection = getResources().getDrawable(resID);
				viewDirection.setImageDrawable(iconDirection);
				viewDirection.setScaleType(ScaleType.CENTER);

				// 閉じる／次へ
				clsBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						resultDlg.dismiss();
						nextPage();
					}
				});

				// On the last question the close button blinks from full to 0.2 alpha every 500
				// ms, without end.
				if(isLast){
					AlphaAnimation anim = new AlphaAnimation(1.0f, 0.2f);
					anim.setDuration(500);
					anim.setRepeatMode(Animation.REVERSE);
					anim.setRepeatCount(Animation.INFINITE);
					clsBtn.startAnimation(anim);
				}

				resultDlg.show();

				// 自動的に「次へ」に行く
				if(autoTransition && ret.getValue() == Result.ResultType.Correct && !isLast){
					Runnable r = new Runnable(){
						public void run() {
							resultDlg.getWindow().setWindowAnimations(0);
							nextPage();
						}
					};

					mHandler.postDelayed(r, 500);
				}

			} catch (Exception e) {
				QLog.e(this, e.getMessage());
				e.printStackTrace();
			}
		} 
	}
	
	/**
	 * Acts only on key down: back finishes in check mode and asks first in question mode, while
	 * menu is consumed; any other key goes to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		boolean ret = false;
		
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK :
					if(mMode == MODE.CHECK){
						finish();
					} else {
						exitDialog();
					}
					ret = true;
					break;
	
				case KeyEvent.KEYCODE_MENU: 
					ret = true;		
					break;
			}
		}
		
		if(! ret){
			ret = super.dispatchKeyEvent(event);
		}
		
		return ret;
	}

	/**
	 * Clearing mActive suspends timeout handling while the question is up. Yes finishes, the
	 * neutral button opens the results, and No resumes the timer checks.
	 */
	private void exitDialog(){
		mActive = false;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle(getTitle());
		alertDialogBuilder.setMessage(R.string.quit_q);
		alertDialogBuilder.setPositiveButton(R.string.yes,
			new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		alertDialogBuilder.setNeutralButton(R.string.strResultD,
			new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					showResult();
				}
			});
		alertDialogBuilder.setNegativeButton(R.string.no,
			new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mActive = true;
				}
			});
		alertDialogBuilder.show();
	}
	
	/**
	 * 中途結果画面への遷移
	 */
    private void showResult() {
    	Intent intent = new Intent(QuestionActivity.this, ResultActivity.class);
    	kickActivity(intent);
	}
    
    private void startSettings() {
		Intent intent = new Intent(QuestionActivity.this, SettingsActivity.class);
		// Uses plain startActivity, so this screen stays open underneath, unlike with
		// kickActivity.
		startActivity(intent);
  }
    
    /**
    * 次アクティビティキック
    * @param intent
    */
    private void kickActivity(Intent intent){
    	// Finishes this activity first, then starts the target with FLAG_ACTIVITY_CLEAR_TOP and
    	// the custom open transition.
    	finish();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.act_open_enter, R.anim.act_open_exit );
    }
    
    
    /**
     * スクロールバーフェードアウトを防ぐ
     */
    @SuppressLint("NewApi")
	private void setScrollBar(ScrollView aView)
    {
    	// Fading is turned off only on API 16 and later; older versions keep their default.
    	if (Build.VERSION.SDK_INT >= 16) {
    		aView.setScrollbarFadingEnabled(false);
    	}
    }

	/**
	 * メニュー表示
	 */
	private void showOptionMenu(){
		  try {
			  // Passes -1, the question text, its correct answer and its correct options to
			  // CorrectOptionSrvc; exceptions are only printed.
			  CorrectOptionSrvc optionSrvc = new CorrectOptionSrvc(this);		  
			  Question question = getQuestion();
			  optionSrvc.showIntentMenu(-1, question.getText(), question.getCorrect(), question.getCorrectOptions());
		  } catch (Exception e) {
			  e.printStackTrace();
		  } 
	}
}
