/*
 * Single-use AsyncTask that downloads a file and hands it to the package installer. onPreExecute
 * shows a 0–100 progress dialog, but only for a live Activity. doInBackground streams params[0]
 * into the file at params[1] and publishes a percentage. onPostExecute dismisses the dialog and,
 * for a non-null file, starts ACTION_VIEW through the FileProvider; a null result means failure
 * and skips the install.
 */
package com.taltavik.athome.avs.otg.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.taltavik.athome.avs.otg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the upgrade APK (params: url, file path), showing its progress, then asks the system
 * to install it.
 */
public class ForceUpdateTask extends AsyncTask<String, Integer, File> {
    private static final String TAG = "ForceUpdateTask";
    private final Context mContext;
    private ProgressDialog mDialog;

    public ForceUpdateTask(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        // A non-Activity context, or an Activity that is finishing, gets no dialog; later progress
        // updates are then ignored.
        if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            mDialog = new ProgressDialog(mContext);
            mDialog.setTitle(R.string.update_title);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setMax(100);
            mDialog.setCancelable(false);
            mDialog.show();
        }
    }

    @Override
    protected File doInBackground(String... params) {
        // params[0] is the download URL and params[1] the target path; both must be given.
        File file = new File(params[1]);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // Any status other than 200 stops the download before the file is opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "download status " + conn.getResponseCode());
                return null;
            }
            // This is -1 when the server sends no length; the download still works, but no
            // progress is published.
            long total = conn.getContentLengthLong();
            file.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    if (total > 0) {
                        // For example, 3,000,000 of 12,000,000 bytes gives 25. The long
                        // multiplication avoids int overflow on large files.
                        publishProgress((int) (done * 100 / total));
                    }
                }
            }
            return file;
        } catch (Exception e) {
            Log.w(TAG, "download failed: " + e);
            // Removes a partly written file so a truncated APK is never returned.
            file.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mDialog != null) {
            mDialog.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (file == null) {
            return;
        }
        // The authority is the package name plus ".fileprovider"; getUriForFile throws if the file
        // lies outside the paths that provider exposes.
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK is needed because
        // mContext may not be an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no installer: " + e);
        }
    }
}
