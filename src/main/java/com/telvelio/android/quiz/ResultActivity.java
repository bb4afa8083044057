/*
 * Shows the outcome of a finished quiz run. onCreate reads the counts, time and accuracy from the
 * ContentsManager singleton, records the run in HistoryManager, fills the summary fields and a
 * per-question list, and in FULL mode checks for a new high score. A new high score opens an
 * upload dialog whose buttons come back to onClick. The upload button builds a ScoreInfo and hands
 * it to UploadTask, and OnUploadDone, from the IUploadSource interface, closes the dialog and
 * shows either the ranking page or an error. The shared uploadDlg field is non-null only while
 * that dialog exists.
 */
package com.telvelio.android.quiz;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelio.android.quiz.Q000012.R;
import com.telvelio.android.quiz.common.QLog;
import com.telvelio.android.quiz.common.StringUtil;
import com.telvelio.android.quiz.contents.ContentsException;
import com.telvelio.android.quiz.contents.ContentsManager;
import com.telvelio.android.quiz.contents.HistoryManager;
import com.telvelio.android.quiz.contents.Question;
import com.telvelio.android.quiz.contents.Result;
import com.telvelio.android.quiz.contents.ResultManager;
import com.telvelio.android.quiz.model.ScoreManager;
import com.telvelio.android.quiz.model.SettingManager;
import com.telvelio.android.quiz.model.SoundManager;
import com.telvelio.android.quiz.task.UploadTask;

import java.util.ArrayList;

public class ResultActivity extends BaseActivity implements View.OnClickListener, UploadTask.IUploadSource {
	private static final String TAG = "ResultActivity";
	/**
	 * Holds the upload dialog while it exists. showUpload builds a dialog only when this is null,
	 * and both the cancel button and OnUploadDone set it back to null after dismissing it.
	 */
	Dialog uploadDlg = null;
	Button btnCancel = null;
	Button btnUpload = null;
	EditText edUserName = null;
	private ContentsManager.MODE mMode = ContentsManager.MODE.FULL;
	/**
	 * Assigned as the last step of onCreate's normal path. The list's item click listener calls it
	 * to show the correct options for a row.
	 */
	private CorrectOptionSrvc mOptionSrvc = null;
	ContentsManager contents = null;
	ProgressDialog progressDialog = null;
	private Drawable mListItemBackground = null;
	private View mListItemView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_result);


			this.contents = ContentsManager.getInstance();
			// Cached so the list adapter can gray out rows in RETRY mode without asking
			// ContentsManager again.
			this.mMode = this.contents.getMode();

			int qc = this.contents.getQuestionsCount();
			int cc = this.contents.getCorrectCount();
			int wc = this.contents.getWrongCount();
			long tm = this.contents.getTime();
			double ar = this.contents.getAccuracyRate();

			// No correct and no wrong answers is treated as lost data. The screen goes straight
			// back to TopActivity, and nothing is added to the history.
			if (cc == 0 && wc == 0) {
				Log.i(TAG, "LostData");
				Intent intent = new Intent(this, TopActivity.class);
				startActivity(intent);
				finish();

			} else {
				// The run is recorded and saved to file before any view is filled, so the history
				// holds it even if later setup fails.
				HistoryManager.getInstance().addHistory(this.mMode, qc, cc, tm);
				HistoryManager.getInstance().saveAppDataToFile(this);

				setValue(R.id.TxtQuestionCount, qc);
				setValue(R.id.TxtCorrectCount, cc);
				setValue(R.id.TxtWrongCount, wc);
				// The accuracy rate is a fraction and is shown as a percentage with one decimal;
				// 0.875 becomes "87.5 %", and "%%" prints the literal percent sign.
				setValue(R.id.TxtAccuracyRate, String.format("%.1f %%", 100.0 * ar));

				ListView view = (ListView) findViewById(R.id.resultList);
				ResultListAdapter adapter = new ResultListAdapter(this, this.contents.getResult());
				view.setAdapter(adapter);
				view.setScrollingCacheEnabled(false);
				view.setFadingEdgeLength(0);
				view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							// The clicked position indexes both the current category's questions
							// and the result list, so this relies on both lists being in the same
							// order. A ContentsException just ignores the click.
							String text = ResultActivity.this.contents.getCurrentCategory().getQuestions().get(position).getText();
							String correct = ResultActivity.this.contents.getResult().getResults().get(position).getCorrect();
							ArrayList<String> correct_options = ResultActivity.this.contents.getCurrentCategory().getQuestions().get(position).getCorrectOptions();
							view.setSelected(true);
							mOptionSrvc.showIntentMenu(position, text, correct, correct_options);
						} catch (ContentsException e) {
							e.printStackTrace();
							return;
						}
					}
				});
				
				registerForContextMenu(view);

				// High scores are only checked in FULL mode. A perfect run competes on time, where
				// shorter wins and a stored time of 0 or less counts as no record. Any other run
				// that was not canceled competes on accuracy and must be strictly higher, so an
				// equal rate opens no dialog.
				if (this.contents.getMode() == ContentsManager.MODE.FULL) {

					if (this.contents.isPerfect()) {
						if (this.contents.getTime() < SettingManager.getInstance().getHighScoreTime() ||
							SettingManager.getInstance().getHighScoreTime() <= 0) {

							SettingManager.getInstance().setHighScoreRate(this.contents.getAccuracyRate());
							SettingManager.getInstance().setHighScoreTime(this.contents.getTime());
							showUpload();
						}
					} else {
						if (!this.contents.isCanceled()) {
							if (this.contents.getAccuracyRate() > SettingManager.getInstance().getHighScoreRate()) {

								SettingManager.getInstance().setHighScoreRate(this.contents.getAccuracyRate());
								showUpload();
							}
						}
					}
				}
				
				View list = findViewById(R.id.MainListView);
				// Drops the result panel from 1500 px above into place over one second with a
				// bounce. setFillAfter keeps it at its final position once the animation ends.
				TranslateAnimation translate = new TranslateAnimation(
					Animation.ABSOLUTE,
					0, // fromXDelta
					Animation.ABSOLUTE,
					0, // toXDelta
					Animation.ABSOLUTE,
					-1500, // fromYDelta
					Animation.ABSOLUTE,
					0 // toYDelta
				);
				translate.setDuration(1000);
				translate.setInterpolator(new BounceInterpolator());
				translate.setFillAfter(true);
				list.startAnimation(translate);
				
				Button btn = (Button) findViewById(R.id.btnRestart);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Any exception from retry is swallowed here, so a failed restart
							// leaves the user on this screen.
							ResultActivity.this.retry();
						} catch (Exception e) {
						}
					}
				});
				Button btnQuit = (Button) findViewById(R.id.btnQuit);
				btnQuit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ResultActivity.this.finish();
					}
				});

				mADUtility.showAD(this, R.id.IDViewAdMob);
				
				this.mOptionSrvc = new CorrectOptionSrvc(this);
			}
		}catch(Exception e){
			// A failure anywhere in setup is logged through QLog rather than thrown, so the screen
			// keeps whatever had been set up before the failure.
			QLog.e(this, e.getMessage());
		}

	}

	private void showUpload(){
		// Prevents a second dialog from being stacked while one is already open.
		if (uploadDlg == null) {

			try{
				SettingManager setting = SettingManager.getInstance();
				
				uploadDlg = new Dialog(this, R.style.Theme_BounceDialog);
				uploadDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				uploadDlg.setCanceledOnTouchOutside(false);
				uploadDlg.setContentView(R.layout.popup_upload);
				uploadDlg.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.upload_background));
				
				TextView time = (TextView) uploadDlg.findViewById(R.id.TxtClearTime);
				// The clear time is kept in milliseconds and shown in seconds with one decimal;
				// 42360 ms becomes "42.4" followed by the localized seconds string.
				time.setText(String.format("%.1f %s",
					contents.getTime() / 1000.0,
					getResources().getString(R.string.second)
					));
				
				ImageView hsImage = (ImageView) uploadDlg.findViewById(R.id.HighScoreImg);
				
				hsImage.setVisibility(View.INVISIBLE);
				
				long hs = setting.getHighScore();
				long thisHs = this.contents.getTime();
				// This run's clear time is stored as the high score, and the badge shown, only when
				// it is shorter than the stored one. A stored time of 0 or less counts as no record.
				if (thisHs < hs || hs <= 0) {
					setting.setHighScore(thisHs);
					hsImage.setVisibility(View.VISIBLE);
				}
				
				// Makes the badge blink between full and half opacity every 300 ms, reversing
				// forever. The animation also starts when the badge stays invisible.
				AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.5f);
				alpha.setDuration(300);
				alpha.setRepeatMode(Animation.REVERSE);
				alpha.setRepeatCount(Animation.INFINITE);
				hsImage.startAnimation(alpha);


				edUserName = (EditText) uploadDlg.findViewById(R.id.TxtUserName);
				// Prefilled with the last name saved in settings, so a returning player only has
				// to press upload.
				edUserName.setText(setting.getUserName());

				btnCancel = (Button) uploadDlg.findViewById(R.id.btnCancel);
				// Both buttons share this activity as their listener, and onClick tells them apart
				// by reference.
				btnCancel.setOnClickListener(this);

				btnUpload = (Button) uploadDlg.findViewById(R.id.btnUpload);
				btnUpload.setOnClickListener(this);
				
				uploadDlg.show();
				
				SoundManager sm = SoundManager.getInstance();
				sm.play(this, SoundManager.SoundType.Congrats);
				
				
			}catch(Exception e){
				e.printStackTrace();
				QLog.e(this, e.getMessage());
			}

		}



	}

	@Override
	public void onClick(View v) {
		if (v == btnCancel) {
			uploadDlg.dismiss();
			uploadDlg = null;
		}
		else if(v==btnUpload){
			String userName = edUserName.getText().toString();

			// A null, empty or whitespace-only name shows a toast and leaves the dialog open for
			// another try.
			if (StringUtil.isNullOrWhiteSpace(userName)) {
				Toast.makeText(this, R.string.error_name_empty, Toast.LENGTH_SHORT).show();
			} else {
				
				try{

					SettingManager setting = SettingManager.getInstance();
					// The name is saved before the upload starts, so it is kept even if the upload
					// fails.
					setting.setUserName(userName);
					String userID = setting.getUserID();

					long clearTime = this.contents.getTime();
					
					ContentsManager contents = ContentsManager.getInstance();
					String version = contents.getVersion();
					// Converts the accuracy fraction to a percentage truncated, not rounded, to
					// one decimal: 0.87699 becomes 876.99, then the int 876, then 87.6.
					float rate = (int)(this.contents.getAccuracyRate()*1000)/10.0f;
					String packageID = ScoreManager.getPackageID(this);
					String appName = ScoreManager.getAppName(this);
					
					ScoreManager.ScoreInfo scoreInfo = new ScoreManager.ScoreInfo(packageID,version, userName, userID, rate,
						clearTime, setting.getRetryCount(),appName);
					// The dialog stays open while the upload runs; OnUploadDone is what dismisses
					// it.
					UploadTask uploadTask = new UploadTask();
					uploadTask.Upload(this, scoreInfo);
				}catch(Exception ex){
					QLog.e(this, ex.getMessage());
				}

			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Back is taken over. It returns to TopActivity and consumes the
		// event, and every other key goes to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				Intent intent = new Intent(this, TopActivity.class);
				startActivity(intent);
				finish();
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Generic so ints and strings both go through String.valueOf into the view's text.
	 */
	private <T> void setValue(int id, T value) {
		TextView txt = (TextView) findViewById(id);
		txt.setText(String.valueOf(value));
	}

	// =========================【ResultListAdapter】==========================
	private class ResultListAdapter extends BaseAdapter {
		/**
		 * Each row maps one-to-one to an entry of results.getResults(), and the row id is simply
		 * the position.
		 */
		@Override
		public int getCount() {
			return this.results.getResults().size();
		}

		@Override
		public Object getItem(int position) {
			return this.results.getResults().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused, and a row is inflated only when none is passed in.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.result_list, null);
			}

			Result ret = this.results.getResults().get(position);


			// Correct rows are blue and all others red. In RETRY mode, rows for results not marked
			// as part of the retry are gray whatever their outcome.
			int color;
			if (ret.getValue() == Result.ResultType.Correct) {
				color = Color.BLUE;
			} else {
				color = Color.RED;
			}

			if (ResultActivity.this.mMode == ContentsManager.MODE.RETRY) {
				if (!ret.isRetry()) {
					color = Color.GRAY;
				}
			}

			// 問題番号
			setValue(convertView, R.id.QuestionNo, color, Integer.toString(position + 1));

			// 回答
			String answer = ret.getAnswer();
			// Null is replaced with "" because String.valueOf on a null object would display the
			// text "null".
			if (StringUtil.isNullOrEmpty(answer)) {
				answer = "";
			}
			setValue(convertView, R.id.Answer, color, answer);

			// 正解
			String correct = ret.getCorrect();
			if (StringUtil.isNullOrEmpty(correct)) {
				correct = "";
			}
			setValue(convertView, R.id.Correct, color, correct);

			// 正解・不正解
			setValue(convertView, R.id.CorrectOrNot, color, (ret.getValue() == Result.ResultType.Correct) ? "○" : "×");

			return convertView;

		}

		// --- PRIVATE
		private <T> void setValue(View convertView, int id, int color, T value) {
			TextView txt = (TextView) convertView.findViewById(id);
			txt.setTextColor(color);
			txt.setText(String.valueOf(value));
		}

		/**
		 * The inflater is taken from the context's system service once and reused for every row.
		 */
		public ResultListAdapter(Context context, ResultManager.CategoryResult results) {
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.results = results;
		}

		private LayoutInflater inflater;
		ResultManager.CategoryResult results = null;
	}
	
	
	@Override
	public void OnUploadDone(int status) {
		
		// The dialog is closed whatever the status, so a failed upload needs a new high score to
		// reopen it.
		uploadDlg.dismiss();
		uploadDlg = null;

		// Any status other than 200 counts as failure and shows the message with the code
		// appended, for example "... [500]". Success opens the ranking page.
		if (status != 200) {
			String msg = String.format("%s [%d]",getResources().getString(R.string.error_upload_score), status);
			Toast.makeText(this, msg,Toast.LENGTH_LONG).show();
		}
		else{
			// UPLOAD完了
			ScoreManager manager = ScoreManager.getInstance();
			manager.showHighScorePage(this,false);
			
		}
	}

	@Override
	public Context getContext() {
		// Gives the upload task the context it needs, which is this activity.
		return this;
	}
	
	/**
	 * Restarting means going back to TopActivity and finishing this screen, the same as the Back
	 * key.
	 */
	private void retry(){
		try{
			Intent intent = new Intent(this, TopActivity.class);
			startActivity(intent);
			finish();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * These ids link the items added in onCreateOptionsMenu to the switch in
	 * onOptionsItemSelected.
	 */
	private final int MENU_ID_RETRY   = 1;
	private final int MENU_ID_RANKING = 2;
	private final int MENU_ID_HISTORY = 3;
	private final int MENU_ID_QUIT    = 4;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ID_RETRY, Menu.NONE, R.string.menu_restart)
        .setIcon(android.R.drawable.ic_menu_revert);
        menu.add(Menu.NONE, MENU_ID_RANKING, Menu.NONE, R.string.menu_ranking)
        .setIcon(android.R.drawable.ic_menu_sort_by_size);
        menu.add(Menu.NONE, MENU_ID_HISTORY, Menu.NONE, R.string.menu_history)
        .setIcon(android.R.drawable.ic_menu_recent_history);
        menu.add(Menu.NONE, MENU_ID_QUIT, Menu.NONE, R.string.menu_quit)
        .setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean ret;
        // History opens HistoryActivity on top of this screen without finishing it, while Quit
        // finishes this screen. Unknown ids fall through to the default handling.
        switch (item.getItemId()) {
        case MENU_ID_RETRY:
            retry();
        	ret =  true;
            break;
        case MENU_ID_RANKING:
            ScoreManager.getInstance().showHighScorePage(this,false);
        	ret =  true;
        	break;
        case MENU_ID_HISTORY:
			Intent intent = new Intent(this, HistoryActivity.class);
			startActivity(intent);
        	ret =  true;
        	break;
        case MENU_ID_QUIT:
        	finish();
        	ret =  true;
        	break;
        default:
        	ret = super.onOptionsItemSelected(item); 
        	break;
        }
        
        return ret;
    }

	
}
