package u2;

import androidx.fragment.app.FragmentActivity;

import app.task.ProgressTask;

/**
 * A progress task; start it with task.execute(params).
 */
public abstract class BackgroundTask extends ProgressTask {
    public BackgroundTask(FragmentActivity activity, String status) {
        super(activity, status);
    }
}
