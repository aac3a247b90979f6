package u2;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import app.task.ProgressTask;

/**
 * ProgressTask under the name SetupPasswordTask extends; b is its task.
 */
public abstract class BackgroundTask extends ProgressTask {
    public final AsyncTask<Object, Void, Object> b = this.task;

    public BackgroundTask(FragmentActivity activity, String status) {
        super(activity, status);
    }
}
