package kr.dradavan.distance;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes the bitmap on a worker thread and reports to the handler: 0 once the file is written, -1
 * after any exception.
 */
final class BitmapSaver implements Runnable{
    final File file;
    final Bitmap bitmap;
    final Handler handler;
    final Context context;
    final View view;

    BitmapSaver(File file, Bitmap bitmap, Handler handler, Context context, View view) {
        this.file = file;
        this.bitmap = bitmap;
        this.handler = handler;
        this.context = context;
        this.view = view;
    }

    @Override
    public void run() {
        // A Looper is prepared because showMessage may create a Toast on this thread, and a Toast
        // needs one.
        Looper.prepare();
        try (FileOutputStream out = new FileOutputStream(file.getAbsolutePath())) {
            // PNG is lossless and ignores the quality value; 100 is the highest JPEG quality.
            bitmap.compress(CaptureUtils.usePng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out); // quality: 0 ~ 100
            out.close();
            handler.sendEmptyMessage(0);
            Looper.myLooper().quitSafely();
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(-1);
            CaptureUtils.showMessage(context, view, context.getString(R.string.save_nofile), true);
            // The Toast shows and hides through this looper, so it quits once a long Toast is gone.
            new Handler().postDelayed(Looper.myLooper()::quitSafely, 4000);
        }
        Looper.loop();
        // savingInProgress is cleared after loop() returns: at once after a save, after the Toast
        // on a failure.
        CaptureUtils.savingInProgress = false;
    }
}
