/*
 * Builds and shows a dialog of actions for a quiz answer: web search, an optional homepage, a
 * check of the question, maps and a comment page. Options are strings whose prefixes choose the
 * action, and showIntentMenu picks the first option with each prefix. It then builds an ordered
 * item list for the dialog. The click handler maps the chosen index back to that list and starts a
 * search, a QuestionActivity, a WebViewActivity or a view intent.
 */
package com.telvelio.android.quiz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.telvelio.android.quiz.Q000012.R;
import com.telvelio.android.quiz.common.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class CorrectOptionSrvc {
	private Context mContext = null;

	final private String OPTION_TYPE_QUERY = "QUERY:";
	final private String OPTION_TYPE_HTTP = "http://";
	final private String OPTION_TYPE_GOOGLEMAPS = "http://maps.google.com/maps";
	final private String OPTION_TYPE_GEO = "geo:";
	final private String OPTION_TYPE_COMMENT = "COMMENT:";

	enum EFunc {
		QUERY, HTTP, HTTP_GOOGLEMAPS, GEO, COMMENT, CHECK;
	}

	/**
	 * One menu entry: the action, the label shown in the dialog, and the text or URL the action
	 * uses.
	 */
	private class Item {
		public EFunc mEFunc;
		public String mTitle;
		public String mParam;

		public Item(EFunc aEFunc, String aTitle, String aParam) {
			mEFunc = aEFunc;
			mTitle = aTitle;
			mParam = aParam;
		}
	}

	public CorrectOptionSrvc(Context aContext) {
		mContext = aContext;
	}

	private boolean isNumber(String aStr) {
		boolean ret;
		try {
			Double.parseDouble(aStr);
			ret = true;
		} catch (NumberFormatException e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Returns the index of the first option at or after start that begins with the prefix, or -1
	 * if there is none.
	 */
	private int checkOption(ArrayList<String> aOptions, String aOptionType,
			int start) {
		int r = -1;

		for (int i = start; i < aOptions.size(); i++) {
			if (aOptions.get(i).startsWith(aOptionType)) {
				r = i;
				break;
			}
		}
		return r;
	}

	public void showIntentMenu(final int qpos, final String aText,
			String correct, ArrayList<String> correct_options) {
		final ArrayList<String> options;
		if (correct_options != null) {
			options = correct_options;
		} else {
			options = new ArrayList<String>();
		}
		// With a null or empty correct value, no dialog is shown.
		if (!StringUtil.isNullOrEmpty(correct)) {
			String wordtmp;
			// A numeric correct value is not used as the search word; the question text is used
			// instead.
			if (isNumber(correct)) {
				wordtmp = aText;
			} else {
				wordtmp = correct;
			}

			// 開くアプリを選択するメニューを開く...
			final ArrayList<Item> itemList = new ArrayList<Item>();

			int oq = checkOption(options, OPTION_TYPE_QUERY, 0);
			int oh = checkOption(options, OPTION_TYPE_HTTP, 0);
			int og = checkOption(options, OPTION_TYPE_GEO, 0);
			int om = checkOption(options, OPTION_TYPE_GOOGLEMAPS, 0);
			int oc = checkOption(options, OPTION_TYPE_COMMENT, 0);

			if (oh == om) {
				oh = checkOption(options, OPTION_TYPE_HTTP, om + 1);
			}

			// クエリワードのベース...
			String word;
			if (oq >= 0) {
				// Takes the text after the first colon, so QUERY:Tokyo gives Tokyo; anything after
				// a second colon is dropped.
				word = options.get(oq).split(":")[1];
			} else {
				word = wordtmp;
			}

			// 0.ホームページ(Optional)
			if (oh >= 0) {
				try {
					// ホームページ
					String url = options.get(oh);
					url = url.replace("$", URLEncoder.encode(word, "UTF-8"));
					itemList.add(new Item(EFunc.HTTP, mContext
							.getString(R.string.menu_showhomepage), url));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			// 1.検索
			itemList.add(new Item(EFunc.QUERY, mContext
					.getString(R.string.menu_search), word));

			// 2.チェック(出題時のみ)
			if (qpos != -1) {
				itemList.add(new Item(EFunc.CHECK, mContext
						.getString(R.string.menu_check), null));
			}

			// 3.地図
			if (og >= 0) {
				itemList.add(new Item(EFunc.HTTP, mContext
						.getString(R.string.menu_showmap), options.get(og)));
			}
			if (om >= 0) {
				// マップ
				itemList.add(new Item(EFunc.HTTP, mContext
						.getString(R.string.menu_showmap), options.get(om)));
			}
			if (oc >= 0) {
				// コメント
				itemList.add(new Item(EFunc.COMMENT, mContext
						.getString(R.string.menu_showcomment), options.get(oc)));
			}

			String[] items = new String[itemList.size()];
			for (int i = 0; i < items.length; i++) {
				items[i] = itemList.get(i).mTitle;
			}

			AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
			dlg.setTitle(word);

			dlg.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is also an index into itemList, since the titles were copied from it
					// in order.
					EFunc func = itemList.get(which).mEFunc;
					String param = itemList.get(which).mParam;
					switch (func) {
					case QUERY:
						// 検索...
						Intent searchIntent = new Intent(
								"android.intent.action.WEB_SEARCH");
						searchIntent.putExtra("query", param);
						mContext.startActivity(searchIntent);
						break;

					case CHECK:
						// チェック...
						int no = qpos;
						Intent checkIntent = new Intent(mContext,
								QuestionActivity.class);
						checkIntent.putExtra(QuestionActivity.INTENT_KEY_MODE, QuestionActivity.INTENT_VAL_MODE_CHECK);
						checkIntent.putExtra(QuestionActivity.INTENT_KEY_NO, no);
						mContext.startActivity(checkIntent);
						break;

					case COMMENT:
						// コメント...
						showComment(mContext, param);
						break;

					// HTTP items, the map ones included, open their parameter as a URI with
					// ACTION_VIEW.
					default:
						// デフォルト...
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(param);
						intent.setData(uri);
						mContext.startActivity(intent);
						break;
					}
				}
			});

			dlg.show();
		}

	}

	/**
	 * Strips a leading COMMENT: prefix. The rest goes to WebViewActivity under URL if it is an
	 * http, https or file address, otherwise under DATA.
	 */
	public static void showComment(Context aContext, String aComment) {
		String comment = aComment;
		if (comment.startsWith("COMMENT:")) {
			comment = comment.substring(comment.indexOf(":") + 1);
		}

		String paramname = "DATA";
		if (comment.startsWith("http://") || comment.startsWith("https://")
				|| comment.startsWith("file://")) {
			paramname = "URL";
		}

		Intent intent = new Intent(aContext, WebViewActivity.class);
		intent.putExtra(paramname, comment);
		aContext.startActivity(intent);
	}
}
