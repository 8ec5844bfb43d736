/*
 * Finds the channel name by scanning the installed APK's zip entries on a background thread, then
 * stores it in the game config on the main thread. doInBackground returns an empty string when
 * there is no application info, no matching entry or an IOException, and that empty string is
 * stored as well.
 */
package cn.m4399.operate.control.initilize;

import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;

import cn.m4399.operate.SdkCore;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class ChannelReader extends AsyncTask<String, Integer, String> {

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            ZipFile file;
            ApplicationInfo appInfo = SdkCore.getInstance().getAppContext().getApplicationInfo();
            if (null == appInfo) {
                return "";
            }

            String src = appInfo.sourceDir;
            file = new ZipFile(src);
            Enumeration<?> entries = file.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                String name = zipEntry.getName();
                // Only zero-size directory entries whose name contains assets/m4399 qualify, and
                // the first one found is used.
                if (!zipEntry.isDirectory() || zipEntry.getSize() != 0
                        || !name.contains("assets/m4399")) {
                    continue;
                }
                // The channel is the text between the first underscore and the last slash, so
                // assets/m4399_abc/ gives abc. The zip is closed before the return inside the
                // loop.
                int startIndex = name.indexOf('_');
                file.close();
                return name.substring(startIndex + 1, name.lastIndexOf("/"));
            }
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    protected void onPostExecute(String channel) {
        super.onPostExecute(channel);
        SdkCore.getInstance().getGameConfig().setChannel(channel);
    }
}
