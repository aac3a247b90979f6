package app.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

/**
 * Runs doInBackground off the UI thread while a progress dialog shows status, then dismisses the
 * dialog and hands the result to onPostExecute on the UI thread. Start it with task.execute(params).
 */
public abstract class ProgressTask {
    public final FragmentActivity activity;
    public final String status;
    public final AsyncTask<Object, Void, Object> task = new AsyncTask<Object, Void, Object>() {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(activity, null, status, true, false);
        }

        @Override
        protected Object doInBackground(Object... params) {
            return ProgressTask.this.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            dialog.dismiss();
            ProgressTask.this.onPostExecute(result);
        }
    };

    public ProgressTask(FragmentActivity activity, String status) {
        this.activity = activity;
        this.status = status;
    }

    public abstract Object doInBackground(Object[] params);

    public abstract void onPostExecute(Object result);
}
