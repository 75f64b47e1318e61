/*
 * Downloads one file in the background and reports its progress in a notification. When created,
 * the service reads the URL from the application object, shows the notification and starts
 * downloadFileThread. That thread streams the file into a "download" folder on external storage,
 * writes the percentage into fprogress and posts message codes to dHandler. dHandler runs on the
 * thread that created the service, redraws the notification with id 0x77 and, on finish or
 * failure, calls stopSelf.
 */
package com.dalsalin.phonegap.test;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 该类主要用于处理后台下载功能。
 * 
 */
public class DownloadFileService extends Service {
	/**
	 * These codes are only compared with each other in dHandler's switch, so their values only
	 * need to differ.
	 */
	private static final int FDOWNLOAD = 0x000b;//第一个任务消息编号
	private static final int FDOWNLOAD_FINISH = 0x0016;//第二个任务消息编号
	private static final int FDOWNLOAD_FAIL = 0x0021;//第三个任务消息编号
	private String downloadUrl;//文件请求资源路径
	/**
	 * This stays null until downloadMedia runs, and showNotification hides the bar while it is
	 * null.
	 */
	downloadFileThread dfThread;//下载文件线程
    /**
     * The download thread writes this value and the handler's thread reads it each time it handles
     * a progress message.
     */
    private int fprogress = 0;    //下载文件进度
    private NotificationManager fNotificationManager;//通知管理器
    private NotificationCompat.Builder fileDownBuilder;    //通知
    /**
     * This is set only by the download thread, and only when external storage is mounted.
     */
    private String mSavePath;//保存文件的路径


    @Override
    public IBinder onBind(Intent intent) {
        // Because this returns null, clients cannot bind, so the service runs only when it is
        // started.
        return null;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		// 获取要下载的文件路径
		downloadUrl = ((MyApplication) getApplication())
				.getFileDownloadUrl();
        initNotification();//初始化通知控件
        // dfThread is still null at this point, so the first notification shows the text with the
        // progress bar hidden.
        showNotification("文件下载","正在下载视频/音频文件", 0x77);//显示通知
        downloadMedia();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    /**
     * 下载多媒体文件
     */
    private void downloadMedia(){
        // onCreate calls this once per service instance, so each start of the service runs one
        // download thread.
        dfThread = new downloadFileThread();
        dfThread.start();
    }

    /**
     * 初始化通知控件
     */
    private void initNotification(){
        fNotificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        fileDownBuilder = new NotificationCompat.Builder(getApplicationContext());
        // Each update in showNotification reuses this builder, so it keeps the time, priority and
        // icon.
        fileDownBuilder.setWhen(System.currentTimeMillis())// 设置通知时间
                .setContentIntent(getDefaultIntent(0))// 设置通知栏点击意图
                .setPriority(Notification.PRIORITY_DEFAULT)// 设置该通知优先级
                .setOngoing(false)		//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与（如播放音乐）或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setSmallIcon(R.drawable.icon);
    }

    /**
     *  显示下载条
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showNotification(String strTitle, String strContent, int notify_id) {
        // A new RemoteViews is built on every call, so each progress message sends the whole
        // layout again.
        RemoteViews mRemoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.view_custom_progress);
        //给RemoteViews中的组件设置数据
        mRemoteViews.setImageViewResource(R.id.custom_progress_icon, R.drawable.icon);
        mRemoteViews.setTextViewText(R.id.tv_custom_progress_title, strTitle);
        mRemoteViews.setTextViewText(R.id.tv_custom_progress_status, strContent);
        mRemoteViews.setProgressBar(R.id.custom_progressbar, 100,fprogress, false);
        //如果下载完成了，那么就将进度条隐藏了
        if (fprogress < 100&&dfThread!=null) {
            mRemoteViews.setProgressBar(R.id.custom_progressbar, 100,fprogress, false);
            mRemoteViews.setViewVisibility(R.id.custom_progressbar, View.VISIBLE);
        }else{
            mRemoteViews.setProgressBar(R.id.custom_progressbar, 0,0, false);
            mRemoteViews.setViewVisibility(R.id.custom_progressbar, View.GONE);
        }
        fileDownBuilder.setContent(mRemoteViews)
                .setContentIntent(getDefaultIntent(0))
                .setTicker("文件下载");
        Notification notification = fileDownBuilder.build();
        notification.contentView = mRemoteViews;
        // Every call uses the same id, 0x77, so the notification is replaced in place instead of
        // adding new ones.
        fNotificationManager.notify(notify_id, notification);
    }

    private PendingIntent getDefaultIntent(int flags){
        // The PendingIntent wraps an empty Intent with request code 0, and every caller passes
        // flags 0.
        return PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), flags);
    }

    /**
     * 下载多媒体文件
     */
    private class downloadFileThread extends Thread{
        @Override
        public void run(){
            //判断SD卡是否存在，并且是否具有读写权限
            try {
                // Without mounted external storage the thread ends with no download and a failure
                // message.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED))
                {
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    mSavePath = sdpath + "download";
                    //从路径中将文件名提取出来
                    String [] tmp = downloadUrl.split("/");
                    String fileName = tmp[tmp.length - 1];  //文件名

                    URL url = new URL(downloadUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // getContentLength returns -1 when the server does not report a length.
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();

                    File file = new File(mSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        // mkdir creates only the last folder level; if that fails, opening the
                        // FileOutputStream below throws and the catch posts the failure message.
                        file.mkdir();
                    }
                    File mediaFile = new File(mSavePath, fileName);
                    // An existing file with the same name is overwritten.
                    FileOutputStream fos = new FileOutputStream(mediaFile);
                    int count = 0;
                    byte[] buf = new byte[1024];
                    // A progress message is posted for every read, including the last one, so the
                    // handler redraws once for each chunk of up to 1024 bytes.
                    while (true) {
                        int numread = is.read(buf);
                        // 读到末尾时返回-1，不计入已下载字节数
                        if (numread > 0) {
                            count += numread;
                        }
                        // Percentage of bytes read against the reported content length, truncated;
                        // for example 512 of 2048 bytes gives 25. An unknown length (-1) gives 100, which
                        // hides the bar.
                        fprogress = (int) (((float)count / (length > 0 ? length : count)) * 100);
                        // 更新进度
                        dHandler.sendEmptyMessage(FDOWNLOAD);
                        // read returns -1 at the end of the stream, so this is where the loop
                        // ends.
                        if (numread <= 0) {
                            // 下载完成; fewer bytes than the reported length means the connection broke off.
                            dHandler.sendEmptyMessage(length > 0 && count < length ? FDOWNLOAD_FAIL : FDOWNLOAD_FINISH);
                            break;
                        }
                        fos.write(buf, 0, numread);
                    }//end while
                    fos.close();
                    is.close();
                } else {
                    dHandler.sendEmptyMessage(FDOWNLOAD_FAIL);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                dHandler.sendEmptyMessage(FDOWNLOAD_FAIL);
            } catch (IOException e) {
                e.printStackTrace();
                dHandler.sendEmptyMessage(FDOWNLOAD_FAIL);
            }

        }
    }

    /**
     * The Handler is built without a Looper, so it binds to the looper of the thread that
     * constructs the service, and messages from the worker are handled there.
     */
    private Handler dHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FDOWNLOAD:
                    showNotification("文件下载","正在下载视频/音频文件", 0x77);//显示通知
                    break;
                case FDOWNLOAD_FINISH:
                    showNotification("文件下载","视频/音频文件下载完成", 0x77);//显示通知
                    // stopSelf ends the service, and onDestroy then only calls super.
                    stopSelf();
                    break;
                case FDOWNLOAD_FAIL:
                    showNotification("文件下载","视频/音频文件下载失败", 0x77);//显示通知
                    stopSelf();
                    break;
                default:
                    break;
            }
        };
    };
}
