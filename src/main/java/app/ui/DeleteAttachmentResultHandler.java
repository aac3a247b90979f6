/*
 * Deletes the attachment of MainFragment.editItem once a confirmation result arrives. On a
 * non-cancel result it marks the fragment running, takes the item id and launches a
 * DeleteAttachmentJob in the view model's scope. It hands that job an AttachmentDeletedAction
 * built on the same fragment.
 */
package app.ui;

import android.app.Activity;

import com.briderio.pifile.MainFragment;

import m3.AppUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DeleteAttachmentResultHandler extends Lambda implements Function2 {
   public final MainFragment fragment;

   /**
    * ResultCode 0 (Cancel) deletes nothing. editItem must be set, or checkNotNull throws. The delete runs in
    * the view model's scope and reports back through AttachmentDeletedAction.
    */
   @Override
   public final Object invoke(Object key, Object data) {
      if (((android.os.Bundle) data).getInt("ResultCode") == Activity.RESULT_CANCELED) {
         return Unit.INSTANCE;
      }
      MainFragment owner = this.fragment;
      // A cancelled result returns before this point. Every accepted result puts the fragment in
      // its running state before the job is launched.
      owner.setRunningState();
      DataViewModel viewModel = owner.getViewModel();
      ItemSummary editItem = owner.editItem;
      Intrinsics.checkNotNull(editItem);
      long itemId = editItem.itemId;
      AttachmentDeletedAction onDeleted = new AttachmentDeletedAction(owner);
      AppUtils.launch(AppUtils.getViewModelScope(viewModel),
            new DeleteAttachmentJob(viewModel, onDeleted, itemId, null));
      return Unit.INSTANCE;
   }

   public DeleteAttachmentResultHandler(MainFragment fragment) {
      super(2);
      this.fragment = fragment;
   }
}
