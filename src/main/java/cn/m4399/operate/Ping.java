/*
 * Measures round-trip time to a host by running the system ping command once and parsing its
 * output. It returns milliseconds, or -1 when there is no network, the command fails, no time is
 * found, or a second passes with no output.
 */
package cn.m4399.operate;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Ping {

    //Ping一次
    public static int ping(Context context, String ip) {
        // -1 is what every failure path returns.
        int time = -1;
        try {
            if (!NetworkUtils.isConnected(context)) {
                Logger.info("[Ping] sdk has not active network");
            } else {
                // -c 1表示发送一个数据包，-w表示设置超时时间
                Process p = Runtime.getRuntime().exec("ping -c 1 -w 100 " + ip, null, null);
                return waitForPing(p);
            }
        } catch (IOException e) {
            Logger.info("[Ping]Fail: IOException:" + e.getMessage());
        }
        return time;
    }

    /**
     * Polls the process output for up to 1000 ms. Once output is available it reads everything,
     * finds "time=" and parses the number up to the next "ms", so "time=23.7 ms" gives 23. The
     * process is destroyed on every path.
     */
    public static int waitForPing(Process p) {
        int time = -1;
        StringBuffer msg = new StringBuffer();
        boolean completed = false;
        try {
            InputStream stdout = p.getInputStream();
            long startTime = System.currentTimeMillis();
            while (!completed && (System.currentTimeMillis() - startTime) <= 1000) {
                if (stdout.available() > 0) {
                    String data = null;
                    BufferedReader br = new BufferedReader(new InputStreamReader(stdout));
                    // Reads to the end of the stream, so the parser sees the full output.
                    while ((data = br.readLine()) != null) {
                        msg.append(data);
                    }

                    if (msg.toString().contains("time=")) {
                        String timestr = msg.substring(msg.indexOf("time=") + "time=".length(),
                                msg.indexOf("ms", msg.indexOf("time=")));
                        time = (int) Double.parseDouble(timestr);
                    }
                    // Set even when no "time=" was found, so a reply without a time ends the wait
                    // with -1.
                    completed = true;
                }
            }
        } catch (IllegalThreadStateException e) {
            Logger.info("[Ping]Fail: InterruptedException:" + e.getMessage());
        } catch (Exception e) {
            Logger.info("[Ping]doWaitFor(): unexpected exception - " + e.getMessage());
        } finally {
            p.destroy();
        }
        return time;
    }
}
