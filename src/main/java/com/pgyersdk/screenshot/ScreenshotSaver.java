/*
 * Writes a bitmap as a JPEG into a feedback folder and reports the file's Uri or the IOException
 * through a callback. getFeedbackDir uses app-specific external storage when it is available and
 * mounted, and otherwise the internal files directory. It creates the feedback folder with an
 * empty .nomedia file the first time.
 */
package com.pgyersdk.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotSaver {
  public interface SaveCallback {
    void onSaved(Uri uri);

    void onSaveError(Throwable t);
  }

  public static File getFeedbackDir(Context context) {
    String shoutRoot = "";
    if (context.getExternalFilesDir(null) != null
        && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      try {
        shoutRoot = context.getExternalFilesDir(null).getAbsolutePath();
      } catch (NullPointerException e) {
        // Falls back to internal storage if the external path turns null between the check and
        // this call.
        shoutRoot = getStorageRoot(context);
      }
    } else {
      // 使用内部存储
      shoutRoot = getStorageRoot(context);
    }

    File dir = new File(shoutRoot + "/feedback/");
    if (!dir.exists()) {
      dir.mkdir();
      // A .nomedia file tells Android's media scanner not to index the saved screenshots.
      File nomedia = new File(dir, ".nomedia");
      try {
        nomedia.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return dir;
  }

  public static void saveBitmap(Bitmap bitmap, Context context, SaveCallback callback) {
    File dir = getFeedbackDir(context);

    // Names follow bug_<current millis>_.jpg, so captures taken in different milliseconds get
    // different files.
    File file = new File(dir, "bug_" + System.currentTimeMillis() + "_" + ".jpg");
    try {
      BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
      try {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        bos.flush();
      } finally {
        // Closing in finally releases the file even when compress or flush throws; the IOException
        // still reaches the catch below and onSaveError.
        bos.close();
      }

      Uri uri = Uri.fromFile(file);

      if (file != null) {
        callback.onSaved(uri);
      } else {
        callback.onSaveError(new Throwable("ScreenShot Uri equal null"));
      }
    } catch (IOException e) {
      callback.onSaveError(e);
    }
  }

  private static String getStorageRoot(Context context) {
    return context.getFilesDir().getAbsolutePath();
  }
}
