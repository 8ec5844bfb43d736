/*
 * Writes a bitmap as a PNG into the public Pictures directory, names it with the current time in
 * milliseconds and asks the media scanner to index it. It reports the outcome to a
 * CaptureCallback. A static savedPath holds the most recent screenshot path, whether set here or
 * by ScreenshotObserver through setSavedPath.
 */
package cn.m4399.operate.screenshot;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import cn.m4399.operate.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * save bitmap
 */
public class ScreenshotSaver {

    private static String savedPath;

    public static String getSavedPath() {
        return savedPath;
    }

    public static void setSavedPath(String savedPath) {
        ScreenshotSaver.savedPath = savedPath;
    }

    public static void saveBitmap(
            Context context, Bitmap screenshot, ScreenshotController.CaptureCallback callback) {

        File destPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        if (!destPath.exists()) {
            // mkdir creates only the last directory level and its result is ignored. If the
            // directory still does not exist, opening the stream below throws
            // FileNotFoundException and the callback gets onFailure.
            destPath.mkdir();
        }

        String saveName = System.currentTimeMillis() + ".png";
        File saveFile = new File(destPath, saveName);
        // Set before writing, so savedPath points at the new name even if the write fails.
        savedPath = saveFile.getAbsolutePath();
        Logger.debug("screenshot file's abosulute path:", saveFile.getAbsolutePath());

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(saveFile);

            // PNG is lossless, so the quality argument of 100 has no effect.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            Logger.debug("screenshot file's abosulute path:", saveFile.getAbsolutePath());

            // Asks the media scanner to index the new file so it shows up in MediaStore.
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri scannerUri = Uri.fromFile(saveFile);
            scannerIntent.setData(scannerUri);
            context.sendBroadcast(scannerIntent);

            // Reached only after the file is written and closed and the scan broadcast is sent.
            callback.onSuccess();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.error("screenshot file not found");
            callback.onFailure();
        } catch (IOException e) {
            Logger.error("screenshot IOException");
            callback.onFailure();
            e.printStackTrace();
        }
    }
}
