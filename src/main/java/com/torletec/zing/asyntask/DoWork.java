/*
 * Runs work supplied by an AsyncTaskListener on a background thread and forwards each AsyncTask
 * callback to that listener, optionally showing a ProgressDialogMaterial while it runs. The first
 * two constructors take the listener by casting the activity or the fragment; the third sets none,
 * so setListener must be called before execute. onPreExecute opens the dialog when shown is true.
 * doInBackground calls the listener and stores any exception in mException, and onPostExecute
 * closes the dialog before notifying the listener.
 */
package com.torletec.zing.asyntask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.torletec.zing.customwidget.ProgressDialogMaterial;
import com.torletec.zing.listner.AsyncTaskListener;

public class DoWork extends AsyncTask<Void, Void, Boolean> {
     private Exception mException = null;
    ProgressDialogMaterial mProgressDialog;
    ProgressDialog dialog;
    String title, msg;
    boolean shown = false;
    Activity context;
    AsyncTaskListener asyncTaskListener;
    /**
     * The activity itself is cast to the listener, so an activity that does not implement
     * AsyncTaskListener throws ClassCastException here.
     */
    public DoWork(Activity context, String title, String msg, boolean shown) {
        super();
        this.title = title;
        this.msg = msg;
        this.shown = shown;
        this.context = context;
        this.asyncTaskListener = (AsyncTaskListener) context;
        mException = null;
    }
    /**
     * The fragment receives the callbacks, while the activity is only the context for the progress
     * dialog.
     */
    public DoWork(Fragment fragment, String title, String msg, boolean shown,Activity activity) {
        super();
        this.title = title;
        this.msg = msg;
        this.shown = shown;
        this.context =activity ;
        this.asyncTaskListener = (AsyncTaskListener) fragment;
        mException = null;
    }
    public DoWork(String title,String msg,boolean shown,Context con){
        this.title = title;
        this.msg = msg;
        this.shown = shown;
        mException = null;}
    public void setListener(AsyncTaskListener asyncTaskListener) {
        this.asyncTaskListener = asyncTaskListener;
    }
    @Override
    protected Boolean doInBackground(Void... params) {
        // Skips the listener's work when the task was cancelled before it started.
        if (!(isCancelled())) {
            try {
                // Runs on the worker thread; an exception is printed and kept in mException rather
                // than failing the task, so onPostExecute still runs.
                asyncTaskListener.doInBackground(dialog);
            } catch (Exception e) {
                e.printStackTrace();
                mException = e;
            }
        }
        // The result is null on every path, so onPostExecute receives null for success.
        return null;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onPreExecute runs on the UI thread before doInBackground, so the dialog appears before
        // the work starts.
        if (shown) {
            mProgressDialog = new ProgressDialogMaterial( context );
            mProgressDialog.run();
        }
        asyncTaskListener.onPreExecute(title, msg, shown);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        asyncTaskListener.onProgressUpdate();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // AsyncTask calls onCancelled instead of onPostExecute after cancel, so the listener gets
        // one of the two, not both.
        asyncTaskListener.onCancelled();
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        super.onPostExecute(success);
        // mProgressDialog is only created when shown is true, so this guard keeps the call off a
        // null field.
        if (shown) {
            if (!mProgressDialog.isAlive())
                mProgressDialog.ClosePD();
        }
        asyncTaskListener.onPostExecute();
    }
}
