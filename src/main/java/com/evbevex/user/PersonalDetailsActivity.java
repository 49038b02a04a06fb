/*
 * Shows and edits the signed-in user's profile. Fields are loaded once from the local database row
 * for the application's user ID, and the sex radio group and name editor keep mSex and mRealName
 * current. The submit button sends these, with the stored mobile, session and id, through
 * NetWorkUtil while a waiting dialog is shown. MyHandler gets the reply, dismisses that dialog,
 * and on success writes name and sex back to the database and closes the screen. A new portrait
 * comes from the camera or gallery; onActivityResult subsamples it, center-crops it to the
 * portrait view, shows it and saves it as a JPEG that getPortraitImage reloads on the next start.
 */
package com.evbevex.user;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.evbevex.db.DBHelper;
import com.evbevex.framework.JSONUtil;
import com.evbevex.network.NetWorkUtil;
import com.evbevex.widget.PortraitSelector;
import com.evbevex.widget.WaitingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Serves as the click listener for the title buttons, the portrait upload button and the
 * reset-password row, and as the sex radio group's change listener.
 */
public class PersonalDetailsActivity extends Activity implements OnClickListener, OnCheckedChangeListener {

	private EditText mRealName;
	private TextView mCompany;
	private TextView mNumber;
	private ImageView mPortrait;
	private RadioGroup mRadioGroup;

	/**
	 * Row from DBHelper read in onCreate; display and submit both read it, and MyHandler updates
	 * the database but not this copy.
	 */
	private ContentValues mUserInfo;
	private DBHelper mDBhelper;
	private WaitingDialog mDialog;
	private NetWorkUtil mNetworkUtil;

	/**
	 * 1 for male and 2 for female once the radio group is touched; sent as a decimal string on
	 * submit and stored on success.
	 */
	private int mSex;
	private String mUserId;

	private PortraitSelector mPortraitSelector;
	/**
	 * Fixed name, so each saved portrait overwrites the previous one in the app pictures
	 * directory.
	 */
	private String mPictureName = "portrait.jpg";

	/**
	 * Request codes passed to startActivityForResult and switched on in onActivityResult.
	 */
	static final int REQUEST_TAKE_PHOTO = 1;
	/**
	 * Camera output file; it is deleted before the next capture attempt and after any RESULT_OK
	 * result.
	 */
	private File tmpPhotoFile = null;
	private Bitmap mPhotoBitmap = null;

	static final int REQUEST_GET_GALLERY = 2;

	/**
	 * CROP fills the target and cuts the overflow, FIT keeps the whole image inside it, and CENTER
	 * keeps the aspect but limits only one side, so its result can exceed the other side. Only
	 * CROP is used here.
	 */
	public static enum ScalingLogic {
		CROP, FIT, CENTER
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_personal_details);
		TextView button;

		button = (TextView) findViewById(R.id.btn_title_left);
		button.setOnClickListener(this);

		button = (TextView) findViewById(R.id.btn_title_right);
		button.setOnClickListener(this);
		button.setText(R.string.text_submit);

		// Set title
		TextView title = (TextView) findViewById(R.id.title_bar_text);
		title.setText(R.string.text_title_personal_data);

		// Get user data
		mUserId = CarRentalApplication.getInstance().getUserID();
		mDBhelper = new DBHelper(this);
		// The code below and onClick read this row without a null check, so a row for this ID must
		// exist.
		mUserInfo = mDBhelper.getUserById(mUserId);

		// Upload portrait
		TextView btnPortrait = (TextView) findViewById(R.id.personal_details_upload_portrait);
		btnPortrait.setOnClickListener(this);

		// Replies are delivered through MyHandler, which dismisses mDialog, so a request is only
		// sent from the submit click that also creates the dialog.
		mNetworkUtil = new NetWorkUtil(new MyHandler());

		// Init person info
		initPersonInfo();

		findViewById(R.id.rl_reset_password).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_details_upload_portrait:
			startPhotoSelector();
			break;
		case R.id.rl_reset_password:
		// The reset-password screen always gets the session, and gets the mobile number only when
		// one is stored.
		Intent	intent = new Intent(this, PersonalNewPWActivity.class);
			if(mUserInfo.getAsString("mobile")!=null){
				intent.putExtra("mobile", mUserInfo.getAsString("mobile"));
			}
			intent.putExtra("session", mUserInfo.getAsString("session"));
			startActivity(intent);
			break;
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_title_right:
			// The identity fields come from the stored row; only the real name and mSex reflect
			// edits on this screen.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("phoneNum", mUserInfo.getAsString("mobile"));
			params.put("sessionid", mUserInfo.getAsString("session"));
			params.put("UserID", mUserInfo.getAsString("id"));
			params.put("name", mRealName.getText().toString());
			params.put("sex", Integer.toString(mSex));
			mNetworkUtil.updateUserInfo(params);
			// Assigned after the request is issued, but the reply is handled on the main thread
			// after this click returns, so mDialog is set by then.
			mDialog = WaitingDialog.getInstance(this);
			mDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Text views keep their layout defaults when a stored value is null, and the portrait comes
	 * from the saved file rather than the database.
	 */
	private void initPersonInfo() {
		// Set portrait
		mPortrait = (ImageView) findViewById(R.id.personal_details_portrait);
		Bitmap userPortrait = getPortraitImage();
		if (userPortrait != null) {
			mPortrait.setImageBitmap(userPortrait);
		}

		// Set name
		TextView tvName = (TextView) findViewById(R.id.personal_details_name);
		String name = mUserInfo.getAsString("name");
		if (name != null) {
			tvName.setText(name);
		}

		// Set real name
		mRealName = (EditText) findViewById(R.id.personal_details_name_editor);
		name = mUserInfo.getAsString("real_name");
		if (name != null) {
			mRealName.setText(name);
		}

		// Set sex
		mSex = mUserInfo.getAsInteger("sex");
		mRadioGroup = (RadioGroup) findViewById(R.id.sex_radio_group);
		mRadioGroup.setOnCheckedChangeListener(this);
		// The listener is already registered, so setChecked also fires onCheckedChanged, which
		// applies the same colours and value.
		if (mSex == 1) {
			((RadioButton) findViewById(R.id.radio_btn_male)).setChecked(true);
			((RadioButton) findViewById(R.id.radio_btn_male)).setTextColor(getResources().getColor(
					R.color.text_color_black));
			((RadioButton) findViewById(R.id.radio_btn_female)).setTextColor(getResources().getColor(
					R.color.text_color_gray));
		} else if (mSex == 2) {
			((RadioButton) findViewById(R.id.radio_btn_female)).setTextColor(getResources().getColor(
					R.color.text_color_black));
			((RadioButton) findViewById(R.id.radio_btn_male)).setTextColor(getResources().getColor(
					R.color.text_color_gray));
			((RadioButton) findViewById(R.id.radio_btn_female)).setChecked(true);
		}

		// Set company
		mCompany = (TextView) findViewById(R.id.personal_details_company_editor);
		name = mUserInfo.getAsString("company");
		if (name != null) {
			mCompany.setText(name);
		}

		// Set number
		mNumber = (TextView) findViewById(R.id.personal_details_number_editor);
		name = mUserInfo.getAsString("mobile");
		if (name != null) {
			mNumber.setText(name);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than the male button counts as female, including -1 when the group is
		// cleared.
		if (checkedId == R.id.radio_btn_male) {
			mSex = 1;
			((RadioButton) findViewById(R.id.radio_btn_male)).setTextColor(getResources().getColor(
					R.color.text_color_black));
			((RadioButton) findViewById(R.id.radio_btn_female)).setTextColor(getResources().getColor(
					R.color.text_color_gray));
		} else {
			mSex = 2;
			((RadioButton) findViewById(R.id.radio_btn_female)).setTextColor(getResources().getColor(
					R.color.text_color_black));
			((RadioButton) findViewById(R.id.radio_btn_male)).setTextColor(getResources().getColor(
					R.color.text_color_gray));
		}
	}

	/**
	 * A file path is taken from either request, then decoded, cropped, shown and saved. Results
	 * other than RESULT_OK are ignored and leave the camera temp file on disk.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String tmpFileName = null;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_TAKE_PHOTO:
				// The camera wrote to the file passed as EXTRA_OUTPUT, so data is not read here.
				if (tmpPhotoFile != null) {
					tmpFileName = tmpPhotoFile.getPath();
				}
				break;
			case REQUEST_GET_GALLERY:
				// The gallery returns a content URI; its MediaStore DATA column supplies a file
				// path, and a null path skips the decode below.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				tmpFileName = cursor.getString(columnIndex);
				cursor.close();
				break;
			default:
				break;
			}
			// The image is scaled to the portrait view's current size, so the view must already be
			// laid out; a zero size, like a file that cannot be decoded, makes createScaledBitmap
			// return null.
			if (tmpFileName != null && tmpFileName.length() != 0) {
				// Subsampling first keeps the decoded bitmap close to the target size;
				// createScaledBitmap then does the exact crop.
				Bitmap unscaledBitmap = decodeFile(tmpFileName, mPortrait.getWidth(), mPortrait.getHeight(),
						ScalingLogic.CROP);
				mPhotoBitmap = createScaledBitmap(unscaledBitmap, mPortrait.getWidth(), mPortrait.getHeight(),
						ScalingLogic.CROP);
				mPortrait.setImageBitmap(mPhotoBitmap);
				// The result of the write is ignored, so the view shows the new portrait even if
				// saving fails.
				File appFile = getPictureFile();
				if (appFile != null) {
					writeBitmapToFile(mPhotoBitmap, appFile);
				}
			}
			// The camera copy is removed whichever request returned, because the portrait was
			// re-encoded into the app directory.
			if (tmpPhotoFile != null) {
				tmpPhotoFile.delete();
			}
		}
	}

	/**
	 * Builds a new popup from portrait_selector on each call and shows it at the bottom of the
	 * root layout; all three buttons share one listener.
	 */
	private void startPhotoSelector() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View contentView = inflater.inflate(R.layout.portrait_selector, null);
		mPortraitSelector = new PortraitSelector(contentView);

		mPortraitSelector.setTouchable(true);
		mPortraitSelector.setFocusable(true);
		// The back key dismisses the popup and clears the reference, while the button paths only
		// dismiss it.
		contentView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mPortraitSelector.dismiss();
					mPortraitSelector = null;
					return true;
				} else {
					return false;
				}
			}
		});

		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_take_photo:
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
						// Only one temp file is tracked, so the previous one is removed before a
						// new one is created.
						if (tmpPhotoFile != null) {
							tmpPhotoFile.delete();
						}
						tmpPhotoFile = createCameraFile();
						// If the file cannot be created, the camera is not started but the popup
						// still closes.
						if (tmpPhotoFile != null) {
							takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpPhotoFile));
							startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
						}
					}
					mPortraitSelector.dismiss();
					break;
				case R.id.btn_select_photo:
					Intent selectPictureIntent = new Intent(Intent.ACTION_PICK);
					selectPictureIntent.setType("image/*");
					startActivityForResult(selectPictureIntent, REQUEST_GET_GALLERY);
					mPortraitSelector.dismiss();
					break;
				case R.id.btn_cancel:
					mPortraitSelector.dismiss();
					break;
				default:
					break;
				}
			}
		};

		Button btn = (Button) contentView.findViewById(R.id.btn_take_photo);
		btn.setOnClickListener(listener);
		btn = (Button) contentView.findViewById(R.id.btn_select_photo);
		btn.setOnClickListener(listener);
		btn = (Button) contentView.findViewById(R.id.btn_cancel);
		btn.setOnClickListener(listener);

		mPortraitSelector.showAtLocation((View) this.findViewById(R.id.ll_personal_details), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * The name is the yyyyMMdd_HHmmss time plus a unique part that createTempFile appends. Returns
	 * null when the directory cannot be made or creation throws.
	 */
	private File createCameraFile() {
		File image = null;
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!storageDir.exists()) {
			if (!storageDir.mkdirs()) {
				return null;
			}
		}
		try {
			image = File.createTempFile(imageFileName, ".jpg", storageDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * The first pass with inJustDecodeBounds only fills outWidth and outHeight; the second decodes
	 * with a sample size derived from them. BitmapFactory treats values below 1 as 1.
	 */
	private Bitmap decodeFile(String fileName, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		Options options = new Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight,
				scalingLogic);
		return BitmapFactory.decodeFile(fileName, options);
	}

	/**
	 * Divides the limiting source side by the matching target side, using integer division. For
	 * CROP, a 4000x3000 source into 200x200 has aspect 1.33 above 1.0, so it returns 3000/200 =
	 * 15, which keeps the short side at or above the target; FIT uses the other side.
	 */
	private int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		if (scalingLogic == ScalingLogic.FIT) {
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;
			if (srcAspect > dstAspect) {
				return srcWidth / dstWidth;
			} else {
				return srcHeight / dstHeight;
			}
		} else {
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;
			if (srcAspect > dstAspect) {
				return srcHeight / dstHeight;
			} else {
				return srcWidth / dstWidth;
			}
		}
	}

	/**
	 * Returns null when the source is null or either target dimension is 0. The bitmap's size
	 * comes from calculateDstRect, so for CENTER it may differ from the requested size.
	 */
	private Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		Bitmap scaledBitmap = null;
		if (unscaledBitmap != null && dstHeight != 0 && dstWidth != 0) {
			// srcRect picks the part of the source to draw and dstRect where it lands; drawBitmap
			// scales between the two with filtering.
			Rect srcRect = calculateSrcRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth,
					dstHeight, scalingLogic);
			Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth,
					dstHeight, scalingLogic);
			scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(scaledBitmap);
			canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
		}

		return scaledBitmap;
	}

	/**
	 * For CROP, returns the centred source region with the target's aspect: 4000x3000 into 200x200
	 * gives width (int)(3000*1.0) = 3000 and left (4000-3000)/2 = 500, so Rect(500, 0, 3500,
	 * 3000). Other modes draw the whole source.
	 */
	private Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		if (scalingLogic == ScalingLogic.CROP) {
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;

			if (srcAspect > dstAspect) {
				final int srcRectWidth = (int) (srcHeight * dstAspect);
				final int srcRectLeft = (srcWidth - srcRectWidth) / 2;
				return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
			} else {
				final int srcRectHeight = (int) (srcWidth / dstAspect);
				final int scrRectTop = (srcHeight - srcRectHeight) / 2;
				return new Rect(0, scrRectTop, srcWidth, scrRectTop + srcRectHeight);
			}
		} else {
			return new Rect(0, 0, srcWidth, srcHeight);
		}
	}

	/**
	 * Gives the output bitmap size, anchored at 0,0. FIT with 400x300 into 200x200 gives 200 by
	 * (int)(200/1.333) = 150. CENTER with the same input caps height at min(300, 200) = 200 and
	 * width at (int)(200*1.333) = 266, wider than the target. CROP returns the target itself.
	 */
	public static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		if (scalingLogic == ScalingLogic.FIT) {
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;

			if (srcAspect > dstAspect) {
				return new Rect(0, 0, dstWidth, (int) (dstWidth / srcAspect));
			} else {
				return new Rect(0, 0, (int) (dstHeight * srcAspect), dstHeight);
			}
		} else if (scalingLogic == ScalingLogic.CENTER) {
			float srcAspect = (float) srcWidth / (float) srcHeight;
			float dstAspect = (float) dstWidth / (float) dstHeight;
			if (srcAspect > dstAspect) {
				int height = srcHeight > dstHeight ? dstHeight : srcHeight;
				int width = (int) (height * srcAspect);
				return new Rect(0, 0, width, height);
			} else {
				int width = srcWidth > dstWidth ? dstWidth : srcWidth;
				int height = (int) (width / srcAspect);
				return new Rect(0, 0, width, height);
			}
		} else {
			return new Rect(0, 0, dstWidth, dstHeight);
		}
	}

	/**
	 * Null when the app pictures directory is unavailable.
	 */
	private File getPictureFile() {
		File pictureFile = getAppPictureDirectory();
		if (pictureFile != null) {
			pictureFile = new File(pictureFile, mPictureName);
		}
		return pictureFile;
	}

	/**
	 * getExternalFilesDir returns null when external storage is unavailable. A missing directory
	 * is created, and null is returned if that fails.
	 */
	private File getAppPictureDirectory() {
		File appFile = CarRentalApplication.getInstance().getApplicationContext()
				.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (appFile != null && !appFile.exists()) {
			if (!appFile.mkdirs()) {
				appFile = null;
			}
		}
		return appFile;
	}

	/**
	 * Writes JPEG at quality 60 and replaces any existing file. Returns false for null arguments
	 * or when opening or compressing throws; the stream is closed in finally either way.
	 */
	private boolean writeBitmapToFile(Bitmap bitmap, File fileName) {
		boolean writeSuccess = false;
		if (bitmap != null && fileName != null) {
			FileOutputStream os = null;
			writeSuccess = true;
			try {
				os = new FileOutputStream(fileName);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
			} catch (Exception e) {
				writeSuccess = false;
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return writeSuccess;
	}

	/**
	 * No sampling is done because the saved file is already cropped to the view size. Returns null
	 * when no file exists or decoding fails.
	 */
	public Bitmap getPortraitImage() {
		Bitmap bitmapPhoto = null;
		File file = getPictureFile();
		if (file != null && file.exists() && file.isFile()) {
			Options options = new Options();
			options.inPreferredConfig = Config.ARGB_8888;
			bitmapPhoto = BitmapFactory.decodeFile(file.getPath(), options);
		}
		return bitmapPhoto;
	}

	/**
	 * Created in onCreate on the main thread, so messages are handled there and may touch views.
	 * Any arg1 other than 200 shows a generic network failure toast, whatever the command.
	 */
	private class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			mDialog.dissmiss();
			if (msg.arg1 != HttpURLConnection.HTTP_OK) {
				String faile = getResources().getString(R.string.toast_network_failed);
				Toast.makeText(PersonalDetailsActivity.this, faile, Toast.LENGTH_LONG).show();
			} else {
				switch (msg.what) {
				case NetWorkUtil.CMD_UPDATE_USER_INFO:
					try {
						JSONUtil resp = new JSONUtil((String) msg.obj);
						// A missing result field yields -2 and is treated as a failure, which
						// shows the server's msg text.
						int code = resp.getInt("result", -2);
						if (code == NetWorkUtil.RESULT_OK) {
							// Only the fields edited here are written, with the real name stored
							// under both user and real_name.
							ContentValues cv = new ContentValues();
							cv.put("user", mRealName.getText().toString());
							cv.put("real_name", mRealName.getText().toString());
							cv.put("sex", mSex);
							mDBhelper.updateUser(mUserId, cv);
							Toast.makeText(PersonalDetailsActivity.this,
									getResources().getString(R.string.toast_user_info_saved), Toast.LENGTH_LONG)
									.show();
							PersonalDetailsActivity.this.finish();
						} else {
							String msgStr = resp.getString("msg");
							Toast.makeText(PersonalDetailsActivity.this, msgStr, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						String msg1 = getResources().getString(R.string.toast_server_wrong_param);
						Toast.makeText(PersonalDetailsActivity.this, msg1, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

}
