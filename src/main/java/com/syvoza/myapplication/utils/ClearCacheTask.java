/*
 * Deletes the direct children of Util.getCacheFile() on a background thread. It then reports on
 * the main thread whether every deletion succeeded.
 */
package com.syvoza.myapplication.utils;

import android.os.AsyncTask;

import java.io.File;

public class ClearCacheTask extends AsyncTask<Void,Void,Boolean> {

    public interface OnClearFinishListener{
        void onClearFinish(boolean isSuccess);
    }

    private OnClearFinishListener mListener;

    public ClearCacheTask(OnClearFinishListener listener){
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        File cacheFile = Util.getCacheFile();
        File[] files = cacheFile.listFiles();
        boolean isSuccess = true;
        // listFiles returns null when the path is not a readable directory; that case counts as
        // success.
        if(files != null){
            for(File file : files){
                // File.delete fails on a non-empty directory, so such a subdirectory remains and
                // the result becomes false.
                boolean isDelete = file.delete();
                if(!isDelete){
                    isSuccess  = false;
                }
            }
        }

        try {
            // Adds a fixed two-second pause before reporting, whatever the outcome.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
        // mListener is called without a null check, so a listener must be given.
        mListener.onClearFinish(isSuccess);
    }
}
