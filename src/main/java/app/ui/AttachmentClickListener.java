/*
 * Handles taps on the item detail list. A linked row with a real id opens the fragment's
 * attachment. If that file is null or not yet on disk, a CopyAttachmentTask fetches it first. Taps
 * on any other row do nothing.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.briderio.pifile.R;

import java.io.File;

import app.task.ProgressTask;

public final class AttachmentClickListener implements AdapterView.OnItemClickListener {
    public final ItemDetailFragment owner;

    @Override
    public final void onItemClick(AdapterView parent, View v, int pos, long id) {
        ItemDetailFragment fragment = this.owner;
        ListDisplayItem imgItem = (ListDisplayItem) fragment.items.get(pos);
        // Rows with itemID -1, or without the link flag, are ignored.
        if (imgItem.itemID != -1L && imgItem.isLink) {
            File attachment = fragment.attachmentFile;
            boolean exists;
            if (attachment != null && attachment.exists()) {
                exists = true;
            } else {
                exists = false;
            }

            // When the file is missing, the copy task runs with the tapped row as its only
            // argument. Otherwise the file opens at once.
            if (!exists) {
                FragmentActivity activity = fragment.getActivity();
                String message = fragment.getString(R.string.getattach);
                ProgressTask worker = new CopyAttachmentTask(fragment, activity, message);
                ListDisplayItem[] items = new ListDisplayItem[]{imgItem};
                worker.task.execute(items);
            } else {
                fragment.openAttachment();
            }
        }

    }

    public AttachmentClickListener(ItemDetailFragment owner) {
        this.owner = owner;
    }
}
