/*
 * Lets the user type a suggestion and send it to the server. Blank or whitespace-only text is
 * stopped with a toast; otherwise the text goes to NetWorkUtil, and the anonymous MyHandler
 * subclass handles the CMD_SUGGESTION reply by toasting and finishing on success. onDestroy sets
 * the handler's exit flag, which handleMessage checks first so replies arriving after the screen
 * is gone are ignored.
 */
package com.evbevex.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevex.framework.JSONUtil;
import com.evbevex.framework.MyHandler;
import com.evbevex.network.NetWorkUtil;

/**
 * 意见建议
 * 
 */
public class SuggestionActivity extends Activity implements OnClickListener {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		_initViews();
	}

	private void _initViews() {
		TextView tvbtnTitleLeft = (TextView) findViewById(R.id.btn_title_left);
		tvbtnTitleLeft.setOnClickListener(this);
		TextView title_bar_text = (TextView) findViewById(R.id.title_bar_text);
		title_bar_text.setText(getResources().getString(R.string.text_suggestions));
		Button btn_submit = (Button) findViewById(R.id.btn_title_right);
		btn_submit.setText(getResources().getString(R.string.text_submit));
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_title_right:
			EditText edit = (EditText) findViewById(R.id.et_suggestion);
			// The trim only applies to the emptiness test: "   " is rejected, but accepted text is
			// sent untrimmed.
			if(edit.getText().toString().trim().length() == 0) {
				showToast(R.string.text_content_empty);
				break;
			}
			
			new NetWorkUtil(mHandler).addSuggestion(edit.getText().toString());
			break;
		default:
			break;
		}
	}

	private void showToast(int i) {
		Toast.makeText(this, i, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Created during field initialization, so it already exists when onClick passes it to
	 * NetWorkUtil.
	 */
	private MyHandler mHandler = new MyHandler() {

		@Override
		public void handleMessage(Message msg) {
			// Set by onDestroy; skips toasts and finish on an activity that has already been
			// destroyed.
			if (getExit()) {
				return;
			}
			switch (msg.what) {
			case NetWorkUtil.CMD_SUGGESTION:
				if (msg.arg1 != NetWorkUtil.NETWORK_OK) {
					showToast(R.string.toast_network_failed);
				} else {
					try {
						// String.valueOf turns a null payload into the text "null" instead of
						// throwing here; any parse failure then falls to the general catch below.
						String data = String.valueOf(msg.obj);
						JSONUtil jsonObj = new JSONUtil(data);
						// A missing "result" reads as -99 and, like any other unlisted code, falls
						// to default with no message.
						switch (jsonObj.getInt("result", -99)) {
						case NetWorkUtil.RESULT_OK:
							showToast(R.string.text_submit_success);
							finish();
							break;
						case NetWorkUtil.RESULT_SYSTEM_ERROR:
							showToast(R.string.msg_system_error);
							break;
						default:
							break;
						}

					} catch (Exception e) {
						showToast(R.string.toast_server_wrong_param);
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.setExit(true);
	}
}
