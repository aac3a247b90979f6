/*
 * Receives the add-attachment dialog's result for MainFragment. It always shows the FAB again
 * first. A ResultCode of 0 ends there. Otherwise Selection 0 launches the file chooser, and
 * Selection 1 opens a line-edit dialog for naming a photo attachment.
 */
package app.ui;

import android.os.Bundle;

import com.briderio.pifile.MainFragment;
import com.briderio.pifile.R;

import app.dialog.LineEditDialogFragment;
import app.model.Item;
import m3.AppUtils;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AttachmentResultListener extends Lambda implements Function2 {
    public final MainFragment fragment;

    @Override
    public final Object invoke(Object requestKey, Object result) {
        String key = (String) requestKey;
        Bundle data = (Bundle) result;
        Intrinsics.checkNotNullParameter(key, "<anonymous parameter 0>");
        Intrinsics.checkNotNullParameter(data, "data");
        MainFragment owner = this.fragment;
        owner.showFab();
        int code = data.getInt("ResultCode");
        // ResultCode 0 is what the dialog's Cancel button posts, so a cancel skips both branches.
        if (code != 0) {
            code = data.getInt("Selection");
            if (code != 0) {
                // Selection values other than 0 and 1 do nothing.
                if (code == 1) {
                    LineEditDialogFragment dialog = new LineEditDialogFragment();
                    Pair[] args = new Pair[3];
                    // The line-edit dialog reports back under AddPhotoAttachment and starts with
                    // the edited item's name as its text. editItem must be set before this point,
                    // or checkNotNull throws.
                    args[0] = new Pair<>("LineEditResult", "AddPhotoAttachment");
                    String hint = owner.getString(R.string.attachname);
                    args[1] = new Pair<>("Hint", hint);
                    Item item = owner.editItem;
                    Intrinsics.checkNotNull(item);
                    String name = item.name;
                    args[2] = new Pair<>("LineText", name);
                    dialog.setArguments(AppUtils.bundleOf(args));
                    dialog.show(owner.getParentFragmentManager(), "addphoto");
                }
            } else {
                owner.prepareLaunch();
                String[] mimeTypes = new String[]{"*/*"};
                owner.chooseFileLauncher.launch(mimeTypes);
            }
        }

        return Unit.INSTANCE;
    }

    public AttachmentResultListener(MainFragment fragment) {
        super(2);
        this.fragment = fragment;
    }
}
