/*
 * Downloads a file over HTTP on a background thread into a per-product directory and reports
 * progress to the caller's Handler through message codes. startDownload ignores calls while a
 * download is running. It writes to a temporary timestamp-named .apk and renames it to the
 * requested name when the stream ends. It sends message 2 once the size is known, 3 after every
 * read, 5 on completion, 6 after a cancel, and 4 with the error text on failure. cancel and the
 * two size getters work through fields that the download loop writes or polls.
 */
package com.quicksdk.download;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.quicksdk.ex.ExUtils;
import com.quicksdk.utility.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadTask
{
    private static final String TAG = "BaseLib U";

    public  String apkFileName = "";
    private boolean downloading;
    private boolean cancelled;
    private String downloadDir;
    private int downloadedMb;
    private int totalSizeMb;
    private Activity activity;
    private Handler handler;

    public DownloadTask(Activity activity, Handler handler)
    {
        this.downloading = false;
        this.cancelled = false;
        this.apkFileName = "";
        this.downloadDir = "";
        this.totalSizeMb = 0;
        this.downloadedMb = 0;
        this.activity = activity;
        this.handler = handler;
        // Runs last because createDownloadDir may read activity, which must already be assigned.
        this.downloadDir = createDownloadDir();
    }

    public final void startDownload(String url, String fileName)
    {
        // The flag is set on the calling thread and cleared only in the worker's finally block, so
        // a second call made during a download does nothing.
        if(downloading)
        {
            return;
        }else
        {
            downloading = true;
            (new Thread()
            {public final void run()
             {
			 	try
				 {
                    String downLoadURL = url;
                    // The first line still reads the method's url parameter, because the scope of
                    // this local starts only at its own declaration.
                    URL url = new URL(downLoadURL);                    
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                      // 要求服务器不压缩传输
                       conn.setRequestProperty("Accept-Encoding",  "identity");
                    conn.connect();
                    // getContentLength gives -1 when the size is unknown; integer division then
                    // makes the total 0. Example: 5,500,000 bytes gives 5 MB.
                    int totalBytes = conn.getContentLength();

                    totalSizeMb = totalBytes / 1024 / 1024;
                    handler.sendMessage(handler.obtainMessage(2));
                    InputStream is = conn.getInputStream();
                    apkFileName = System.currentTimeMillis() + ".apk";
                    File saveApkFile = new File(downloadDir, apkFileName);
                    FileOutputStream fos = new FileOutputStream(saveApkFile);
                    int bytesReaded = 0;
                    byte data[] = new byte[512];
                    do
                    {
                        int numread = is.read(data);
                        bytesReaded += numread;
                        downloadedMb = bytesReaded / 1024 / 1024;
                        handler.sendMessage(handler.obtainMessage(3));
                        // Message 3 has already gone out for this read, so the end of the stream
                        // also produces one last progress message.
                        if(numread <= 0)
                        {
                        	// The file is renamed within the same directory; apkFileName still
                        	// holds the temporary name after the rename.
                        	saveApkFile.renameTo(new File(downloadDir, fileName));
                            handler.sendEmptyMessage(5);
                            break;
                        }
                        fos.write(data, 0, numread);
                    } while(!cancelled);
                    // The loop checks cancelled only after a write. Resetting the flag here lets
                    // the next download run without being cancelled at once.
                    if(cancelled)
                    {
                        deleteApkFile();
                        cancelled = false;
                        handler.sendEmptyMessage(6);
                    }
                    fos.close();
                    is.close();
                }
                catch(Exception ex)
                {
                	Log.e(TAG, "beginDownload ex");
					ExUtils.printThrowableInfo(ex);
					
                    handler.sendMessage(handler.obtainMessage(4, ex.getMessage()));
                    deleteApkFile();
                }
                finally
                {
                	Log.d(TAG, "download finish");
                    // Clearing the flag in finally reopens startDownload after success,
                    // cancellation or failure alike.
                    downloading = false;
                }
            }
            }).start();
            return;
        }
    }

    public final void cancel()
    {
        cancelled = true;
    }

    public final int getDownloadedMb()
    {
        return downloadedMb;
    }

    public final int getTotalMb()
    {
        return totalSizeMb;
    }

    private void deleteApkFile()
    {
        File f = new File(downloadDir, apkFileName);
        if(f.exists())
        {
            f.delete();
        }
    }

    public final String createDownloadDir()
    {
    	String productCode = AppConfig.getInstance().getProductCode();
        String path = "/gameApk/" + productCode;
        // Uses external storage when it is mounted and the app cache directory otherwise. Example:
        // product code "abc" gives <external root>/gameApk/abc.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            path = Environment.getExternalStorageDirectory().toString() + path;
        } else
        {
            path = activity.getCacheDir().toString() + path;
        }
        File file = new File(path);
        if(!file.exists())
        {
            file.mkdirs();
        }
        Log.e("quicksdk", "path:"+path);
        return path;
    }
}
