package com.evbevex.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.evbevex.network.NetWorkUtil;
import com.evbevex.user.CarRentalApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 后台下载新版本文件。MainActivity binds and calls downloadFile; MainMenuFragment starts the
 * service and then sends ACTION_UPDATE_APP with the file name. A complete download is reported to
 * the given handler as CarRentalApplication.MSG_DOWNLOAD_FINISHED with the File.
 */
public class CarrentalService extends Service {

	/**
	 * Senders must use exactly this string; the receiver below filters on it.
	 */
	public static final String ACTION_UPDATE_APP = "com.evbevex.user.ACTION_UPDATE_APP";

	private final IBinder mBinder = new CarrentalBinder();
	private HandlerThread mThread;

	public class CarrentalBinder extends Binder {
		public CarrentalService getService() {
			return CarrentalService.this;
		}
	}

	private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcast downloads report to the application's download handler with fileSize 0.
			downloadFile(intent.getStringExtra("fileName"), 0,
					CarRentalApplication.getInstance().getDownloadHandler());
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// NetWorkUtil hands the download over as a live stream; it is read on this thread, off the
		// main looper.
		mThread = new HandlerThread("carrental_download");
		mThread.start();
		registerReceiver(mUpdateReceiver, new IntentFilter(ACTION_UPDATE_APP));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Unregistered before the thread quits, so no broadcast can start a download on a dead
		// looper.
		unregisterReceiver(mUpdateReceiver);
		mThread.quit();
		super.onDestroy();
	}

	/**
	 * Downloads HOST/app/fileName into getExternalFilesDir(null)/fileName. fileSize is the size
	 * the server announced (0 when unknown); nothing checks it. A failed download is logged and
	 * its partial file deleted.
	 */
	public void downloadFile(final String fileName, int fileSize, final Handler handler) {
		// A new handler per download, all on one thread, so downloads run one after another.
		Handler reader = new Handler(mThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				InputStream in = (InputStream) msg.obj;
				File file = new File(getExternalFilesDir(null), fileName);
				try {
					if (msg.arg1 != NetWorkUtil.NETWORK_OK) {
						// 503 without a stream when the request failed, else the error body.
						if (in != null)
							in.close();
						throw new IOException("status " + msg.arg1);
					}
					// Overwrites any existing file of the same name.
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						// Both streams are closed even when the copy fails; the IOException then
						// reaches the delete below.
						out.close();
						in.close();
					}
					// Sent only after the whole file is written and closed.
					handler.obtainMessage(CarRentalApplication.MSG_DOWNLOAD_FINISHED, file).sendToTarget();
				} catch (IOException e) {
					Log.d("carrental_download", "download failed: " + fileName, e);
					// Runs on every failure, also before the file was opened, so a same-named file
					// already there is removed.
					file.delete();
				}
			}
		};
		// The reply reaches reader on mThread, with the status in arg1 and the stream in obj.
		new NetWorkUtil(reader).getApkFile(fileName);
	}
}
