/*
 * Downloads the image at the URL passed as the first parameter, writes it as a JPEG to
 * Util.getQrcodePath(), registers it with the media gallery and reports the outcome by toast.
 * onPreExecute shows the activity's loading indicator on the UI thread, doInBackground blocks on
 * Glide off that thread, and onPostExecute hides the indicator. A null result from the background
 * step is the only failure signal.
 */
package com.syvoza.myapplication.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.ViewTarget;
import com.syvoza.myapplication.ui.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * 保存二维码图片 异步对象
 */
public class SaveImageTask extends AsyncTask<String, Void, File> {
    /**
     * The activity serves as the Glide context, the content resolver source, the broadcast sender
     * and the owner of the loading indicator.
     */
    private BaseActivity mBaseActivity;

    public SaveImageTask(BaseActivity baseActivity) {
        mBaseActivity = baseActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mBaseActivity.showLoading();
    }

    @Override
    protected File doInBackground(String... params) {
        // A FutureTarget lets this background thread block until the bitmap is ready, and
        // SIZE_ORIGINAL keeps the source resolution instead of scaling to a view.
        FutureTarget<Bitmap> bitmapFutureTarget = Glide.with(mBaseActivity)
                .load(params[0])
                .asBitmap()
                .into(ViewTarget.SIZE_ORIGINAL, ViewTarget.SIZE_ORIGINAL);
        FileOutputStream fileOutputStream = null;
        try {
            // get() waits for the load. A failed load surfaces as ExecutionException and falls
            // through to the null return.
            Bitmap bitmap = bitmapFutureTarget.get();
            if (bitmap != null) {
                File saveFile = Util.getQrcodePath();
                fileOutputStream = new FileOutputStream(saveFile);
                // Quality 100 is the highest JPEG setting. Returning from inside the try still
                // runs the finally block, so the stream is closed on success too.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                return saveFile;
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(File saveFile) {
        super.onPostExecute(saveFile);
        // The path stays empty on failure, and that empty string is what selects the failure toast
        // below.
        String file = "";
        if (saveFile != null) {
            file = saveFile.getAbsolutePath();
            String fileName = saveFile.getName();
            try {
                // This inserts a copy into the system image store. If it throws
                // FileNotFoundException, the error is only printed and the scan broadcast still
                // goes out.
                MediaStore.Images.Media.insertImage(mBaseActivity.getContentResolver(), file, fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            mBaseActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)));
        }
        mBaseActivity.hideLoading();
        if (!TextUtils.isEmpty(file)) {
            ToastUtils.showLongToast("图片已保存至" + file);
        } else {
            ToastUtils.showLongToast("保存失败");
        }
    }
}
