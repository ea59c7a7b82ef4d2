/*
 * Downloads an app package on an IntentService worker thread and reports progress in notification
 * id 0. The worker never touches the UI. It posts messages to a Handler built in onCreate, which
 * updates the notification and shows toasts. Progress messages carry the downloaded total, and
 * when that reaches the file length the handler posts the finish message itself. The fileLength
 * and fileName fields are written by the worker and read by the handler.
 */
package com.obtabex.marketmanager.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.net.MyConfig;
import com.obtabex.marketmanager.utils.DownloadProgressListener;
import com.obtabex.marketmanager.utils.FileDownloader;

import java.io.File;

public class AppDownloadService extends IntentService {

	private NotificationManager manager;
	private NotificationCompat.Builder builder;
	/**
	 * Codes for handler messages. The worker also sends the literal 5 for a progress update and -1
	 * when external storage is not mounted.
	 */
	private static final int MSG_WHAT_FILE_EXSITS = 1;
	private static final int MSG_WHAT_DOWNLOAD_STARTED = 2;
	public static final int MSG_WHAT_DOWNLOAD_FINISHED = 3;
	private static final int MSG_WHAT_DOWNLOAD_FAILED = 4;
	private Handler	handler;
	private int fileLength;
	private String fileName;
	protected int currentLen;

  public AppDownloadService() {
      // The string passed to super names the worker thread that runs onHandleIntent.
      super("workThread");
  }
  @Override
  public void onCreate() {
  	super.onCreate();
  	manager=(NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
  	// Tapping the notification fires a VIEW intent for the downloaded file with the
  	// package-archive MIME type, so the system opens it for installation. The intent is built once
  	// here, so it always points at the fixed snipemonster.apk path under MyConfig.path.
  	Intent intentfile=new Intent();
  	intentfile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  	intentfile.setAction("android.intent.action.VIEW");
  	Uri uri=Uri.parse("file://"+MyConfig.path+"snipemonster.apk");
  	intentfile.setDataAndType(uri, "application/vnd.android.package-archive");
  	builder=new NotificationCompat.Builder(this).
  			setContentTitle("下载").
  			setTicker("文件下载").
  			setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.dialog_icon)).
  			setSmallIcon(android.R.drawable.stat_sys_download)
  			.setContentIntent(PendingIntent.getActivity(this, 0, intentfile, 0)).setAutoCancel(false);// 点击后不自动取消
  	// Created in onCreate, which runs on the main thread, so messages are handled there. This lets
  	// the handler touch notifications and toasts that the worker thread must not.
  	handler=new Handler(){
				public void handleMessage(Message  msg){
					switch (msg.what) {
					case MSG_WHAT_FILE_EXSITS:
						Toast.makeText(AppDownloadService.this, "文件已存在，请勿重复下载。", Toast.LENGTH_SHORT).show();
						break;
					case MSG_WHAT_DOWNLOAD_STARTED:
						builder.setContentText("正在下载 "+fileName).
						setProgress(fileLength, msg.arg2, false);
						manager.notify(0, builder.build());
						break;
					case MSG_WHAT_DOWNLOAD_FINISHED:
						builder.setAutoCancel(true).setProgress(0, 0, false).setContentTitle("下载完成").setContentText("点击安装").
						setTicker("下载完成！");
						manager.notify(0, builder.build());
						break;
					case MSG_WHAT_DOWNLOAD_FAILED:
						builder.setContentText("下载失败").setAutoCancel(true).
						setProgress(0, 0, false);
						manager.notify(0, builder.build());
						break;	
					case -1:
						Toast.makeText(AppDownloadService.this, R.string.sdcarderror, Toast.LENGTH_SHORT).show();
						break;
					case 5:
						// arg1 is the size reported by the download listener, treated as the total
						// so far. With fileLength 2000 and a report of 2000, the bar is full and
						// the finished message follows.
						currentLen = msg.arg1;
						builder.setProgress(fileLength, currentLen, false);
						manager.notify(0, builder.build());
						if(currentLen==fileLength){
        				handler.sendEmptyMessage(MSG_WHAT_DOWNLOAD_FINISHED);
        			}
						break;
					default:
						break;
					}
				}
			};
  }
  @Override
  public void onHandleIntent(Intent intent) {
  	String path=intent.getStringExtra("serviceUrl");
  	try {
  		// The download runs only when external storage is mounted; otherwise the -1 toast is
  		// shown.
  		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){ //如果SD卡存在
				// 获取下载器
          FileDownloader loader = new FileDownloader(this,
          		path, new File(MyConfig.path), 5);
          // Read before the started message is posted, so the handler has the maximum it needs for
          // the progress bar.
          fileLength = loader.getFileSize();// 获取文件的大小
          fileName = "snipemonster.apk";
          handler.obtainMessage(MSG_WHAT_DOWNLOAD_STARTED, 0, 0).sendToTarget();
          // Each size callback is wrapped in a message with what = 5, so the progress update
          // reaches the handler's thread.
          loader.download(new DownloadProgressListener() {
          	public void onDownloadSize(int size) {
						Message msg=new Message();
						msg.what=5;
						msg.arg1=size;
          	  handler.sendMessage(msg);
          	}
          });
			}else{
				handler.sendEmptyMessage(-1);
			}
      } catch (Exception e) {
          e.printStackTrace();
          // Any exception during setup or download turns the notification into a failed,
          // auto-cancelling one.
          handler.sendEmptyMessage(MSG_WHAT_DOWNLOAD_FAILED);
      }
    
  }
}
