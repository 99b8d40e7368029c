/*
 * Callback set mirroring AsyncTask's stages; onPreExecute receives dialog text and a show flag.
 */
package com.torletec.zing.listner;

import android.app.ProgressDialog;

public interface AsyncTaskListener {
    public void onPreExecute(String title, String message, boolean isShown);

    public void doInBackground(ProgressDialog progressDialog);

    public void onPostExecute();

    public void onProgressUpdate();

    public void onCancelled();
}
