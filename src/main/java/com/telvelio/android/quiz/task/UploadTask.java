/*
 * Sends one score to the ranking server on a background thread while a progress dialog that cannot
 * be cancelled covers the screen. Upload shows the dialog and submits this task to its
 * single-thread executor; run waits, builds the URL from the configured server plus the upload
 * path, and stores the resulting status. It then posts to the handler's thread, which dismisses
 * the dialog and passes the status to the source.
 */
package com.telvelio.android.quiz.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.Window;

import com.telvelio.android.quiz.Q000012.R;
import com.telvelio.android.quiz.common.QLog;
import com.telvelio.android.quiz.model.ScoreManager;
import com.telvelio.android.quiz.model.SettingManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadTask implements Runnable {
	public interface IUploadSource {
		void OnUploadDone(int status);
		Context getContext();
	}

	ProgressDialog progressDialog = null;
	ExecutorService execService = Executors.newSingleThreadExecutor();
	/**
	 * The Handler binds to the thread that constructs this object, so UploadTask must be built on
	 * the UI thread for the callback to run there.
	 */
	Handler guiThreadHandler = new Handler();
	IUploadSource source = null;
	/**
	 * Stays -1 when the wait is interrupted; otherwise it holds the value returned by
	 * ScoreManager.upload.
	 */
	int status = -1;
	ScoreManager.ScoreInfo score = null;

	public UploadTask() {

	}

	public void Upload(IUploadSource source, ScoreManager.ScoreInfo score) {
		this.source = source;
		this.score = score;
		this.progressDialog = new ProgressDialog(source.getContext());
		String strSend = source.getContext().getResources().getString(R.string.sending);
		this.progressDialog.setMessage(strSend);
		this.progressDialog.setCancelable(false);
		this.progressDialog.setCanceledOnTouchOutside(false);
		this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.progressDialog.show();
		execService.submit(this);
	}

	private void upLoadDone() {
		guiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				if(progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				source.OnUploadDone(status);
			}
		});
	}

	@Override
	public void run() {
		try {
			Thread.sleep(5000);
			ScoreManager scoreManager = ScoreManager.getInstance();
			// ランキング登録処理
			String url = String.format("%s%s", SettingManager.getInstance().getServer(), SettingManager.UPLOAD_PATH);
			status = scoreManager.upload(url, score);
		} catch (InterruptedException e) {
			status = -1;
			QLog.e(this, e.getMessage());
			e.printStackTrace();
		}

		upLoadDone();
	}

}
