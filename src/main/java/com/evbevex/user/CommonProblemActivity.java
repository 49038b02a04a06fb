/*
 * Lists FAQ entries read from an XML resource and shows the answer to a tapped entry in a dialog.
 * getQuestions walks the pull parser once and builds one map per item element, holding a numbered
 * "title" and a "content". That list feeds the SimpleAdapter, and onItemClick reads it again by
 * row position.
 */
package com.evbevex.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class CommonProblemActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mListView;
	private ArrayList<HashMap<String, Object>> list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView; setFeatureInt can only install
		// the title layout after that.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_common_problem);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);

		_initTitleBar();
		_initViews();
	}

	private void _initTitleBar() {

		TextView text = (TextView) findViewById(R.id.title_bar_text);
		Button button = (Button) findViewById(R.id.btn_title_left);
		button.setBackgroundResource(R.drawable.title_btn_back);
		button.setOnClickListener(this);
		Button rightButton = (Button) findViewById(R.id.btn_title_right);
		rightButton.setBackgroundColor(getTitleColor());
		text.setText(R.string.title_activity_common_problem);
	}

	private void _initViews() {
		mListView = (ListView) findViewById(R.id.listView_common_problem);
		list = getQuestions();
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.common_problem_list_item, new String[] { "title" },
				new int[] { R.id.tv_common_question });
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Also assigns the list field that onItemClick reads. If parsing throws, it returns the items
	 * completed up to that point.
	 */
	private ArrayList<HashMap<String, Object>> getQuestions() {
		XmlResourceParser parser = null;
		try {
			parser = getResources().getXml(R.xml.questions);
			list = new ArrayList<HashMap<String, Object>>();

			HashMap<String, Object> map = null;
			int eventType = parser.getEventType();
			// Starts at 1 and goes up at each closing item tag, so numbers follow list order.
			int count = 1;

			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String Tagname = parser.getName();
					// Each item element starts a fresh map; the question and answer tags inside it
					// fill that map.
					if ("item".equals(Tagname)) {
						map = new HashMap<String, Object>();
					} else if ("question".equals(Tagname)) {
						// Keeps the text after the first full-width colon "：". With no colon,
						// indexOf gives -1, so +1 gives 0 and the whole text is kept. For example,
						// "Q：How to book" as the third item becomes "3. How to book".
						String str = parser.nextText();
						map.put(
								"title",
								(new StringBuilder(String.valueOf(count)))
										.append(". ")
										.append(str.substring(
												str.indexOf("：") + 1,
												str.length())).toString());
						break;
					} else if ("answer".equals(Tagname)) {
						map.put("content", parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("item".equals(parser.getName())) {
						count++;
						// The map is added at the item's closing tag, after both question and
						// answer have been read.
						list.add(map);
					}
					break;
				case XmlPullParser.TEXT:
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The parser is closed whether or not parsing failed.
			if (parser != null)
				parser.close();
		}

		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HashMap<String, Object> map = list.get(position);

		Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);

		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.dialog_question, null);
		String title = String.valueOf(map.get("title"));
		// Cuts the number prefix at the first ". ", keeping the following space. "3. How to book"
		// becomes " How to book" and is shown as "Q: How to book".
		title = title.substring(title.indexOf(". ") + 1, title.length());
		((TextView) layout.findViewById(R.id.tv_title)).setText("Q:" + title);
		((TextView) layout.findViewById(R.id.tv_answer)).setText(String
				.valueOf(map.get("content")));

		dialog.show();
		// Set after show because AlertDialog installs its own layout when first shown, which would
		// replace content set earlier.
		dialog.getWindow().setContentView(layout);
	}

}
