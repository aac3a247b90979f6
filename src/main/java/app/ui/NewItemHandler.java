/*
 * Fragment-result callback run after the user picks an item type. On RESULT_OK it puts the main
 * screen into its running state and hides the FAB. It then opens an ItemEditFragment for a new
 * item, with the chosen type, the selected category and that category's default image.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;

import com.briderio.pifile.MainFragment;

import app.model.Group;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import m3.AppUtils;
import kotlin.Pair;
import kotlin.Unit;

public final class NewItemHandler extends Lambda implements Function2 {
    public final MainFragment fragment;

    @Override
    public Object invoke(Object requestKey, Object  result) {
        Bundle data = (Bundle)result;
        // Cancel in the type picker posts ResultCode 0 under the same key: no form opens then.
        if (data.getInt("ResultCode") != Activity.RESULT_OK) return Unit.INSTANCE;
        MainFragment fragment = this.fragment;
        fragment.setRunningState();
        fragment.hideFab();

        ItemEditFragment itemFragment = new ItemEditFragment();
        Pair[] args = new Pair[4];
        args[0] = new Pair<>("KeyName", "NewItem");
        // -1 is stored when the result carries no TypeID.
        Long typeID = data.getLong("TypeID", -1L);
        args[1] = new Pair<>("TypeID", typeID);
        // A group must be selected before this runs. Both this read and the one for the default
        // image dereference selectedGroup with no null check.
        CategoryRecord record = fragment.getViewModel().selectedGroup;
        Long categoryId = record.categoryId;
        args[2] = new Pair<>("CategoryID", categoryId);
        Group group = fragment.getViewModel().selectedGroup;

        // DefImageID is filled from the selected group's defaultImageId.
        Integer defimageid = group.defaultImageId;
        args[3] = new Pair<>("DefImageID", defimageid);
        Bundle bundle = AppUtils.bundleOf(args);
        itemFragment.setArguments(bundle);
        // The form is shown through the parent fragment manager under the tag newitem.
        itemFragment.show(fragment.getParentFragmentManager(), "newitem");

        return Unit.INSTANCE;
    }

    public NewItemHandler(MainFragment fragment) {
        super(2);
        this.fragment = fragment;
    }
}
