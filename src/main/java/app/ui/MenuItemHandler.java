/*
 * Routes context-menu selections on category groups and on their child items into dialogs or edit
 * screens of MainFragment. Both handlers first store the selection (group, positions and item) on
 * the fragment and its view model, so the dialogs opened afterwards can act on it. Delete requests
 * only open a confirmation dialog carrying a question key and texts; the deletion itself happens
 * wherever that dialog's answer is handled. Each handler returns true when the selection is
 * consumed, and false for an unknown menu id or when the demo limit blocks adding.
 */
package app.ui;

import static androidx.core.os.BundleKt.bundleOf;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import app.dialog.ConfirmDialogFragment;
import app.dialog.MessageDialogFragment;
import app.model.Group;

import com.briderio.pifile.MainFragment;
import com.briderio.pifile.R;

import java.io.UnsupportedEncodingException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import kotlin.Pair;

/**
 * Handles the context menu selections on the category groups and on their items.
 *
 * <p>Each handler method receives a {@link MenuItem} and returns {@code true} when the
 * selection has been consumed.</p>
 */
public final class MenuItemHandler implements MainFragment.OnCatBtnClickListener, MainFragment.OnMoreBtnClickListener {

	public final MainFragment fragment;

	public MenuItemHandler(@NonNull MainFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Handle a menu selection on a category group.
	 */
	@Override
	public boolean onCatBtnClick(int index, @NonNull MenuItem menuItem) {
		// The selection is stored before the switch so every branch can rely on it, and childPos
		// -1 marks a group-level selection with no child chosen.
		fragment.getViewModel().selectedGroup = (CategoryRecord) fragment.adapter.getGroup(index);
		fragment.groupPos = index;
		fragment.childPos = -1;

		switch (menuItem.getItemId()) {
			case R.id.add: {
				DataViewModel viewModel = fragment.getViewModel();
				// In demo mode, once the repository has counted 5 or more inserts, a message is
				// shown instead of the type picker and the selection is not consumed.
				if (viewModel.demoMode && viewModel.repository.insertCount >= 5) {
					String message = fragment.getString(R.string.maxdemomsg);
					MessageDialogFragment.Companion.show(fragment.getParentFragmentManager(), message);
					return false;
				}
				TypePickerDialog typePicker = new TypePickerDialog();
				// "KeyName" tells the picker which request it serves: NewItemType here, ChangeType
				// for an existing item.
				typePicker.setArguments(bundleOf(new Pair<>("KeyName", "NewItemType")));
				typePicker.show(fragment.getParentFragmentManager(), "newtype");
				break;
			}
			case R.id.createcopy: {
				fragment.hideFab();

				Group group = fragment.getViewModel().selectedGroup;
				CategoryEditFragment categoryEdit = new CategoryEditFragment();
				// The copy dialog is prefilled from the selected group; without one it receives a
				// null title and the fallback values 1 and 7 for the images.
				categoryEdit.setArguments(bundleOf(new Pair<>("KeyName", "AddCategory"),
						new Pair<>("Category",
								group != null ? group.title : null),
						new Pair<>("Image",
								group != null ? group.imageId : 1),
						new Pair<>("DefaultIcon",
								group != null ? group.defaultImageId : 7)));
				categoryEdit.show(fragment.getParentFragmentManager(), "copycate");

				break;
			}
			case R.id.edit: {
				fragment.hideFab();
				CategoryEditFragment categoryEdit = new CategoryEditFragment();
				categoryEdit.setArguments(bundleOf(new Pair<>("KeyName", "EditCategory"),
						new Pair<>("CategoryID", fragment.getViewModel().selectedGroup.categoryId),
						new Pair<>("Position", index)));
				categoryEdit.show(fragment.getParentFragmentManager(), "editcate");

				break;
			}
			case R.id.delete: {
				Group group = fragment.getViewModel().selectedGroup;
				// The "DeleteCategory" question key lets the dialog's answer handler tell this
				// request apart from the item and attachment deletions.
				ConfirmDialogFragment.Companion.show(fragment.getParentFragmentManager(),
						bundleOf(new Pair<>("QuestionKey", "DeleteCategory"),
								new Pair<>("Message", fragment.getString(R.string.askdelcate,
										group != null ? group.title : null)),
								new Pair<>("PosBtnText", fragment.getString(R.string.del)),
								new Pair<>("NegBtnText", fragment.getString(android.R.string.cancel))));
				break;
			}
			case R.id.moveto:
				new MoveCollectionDialogFragment().show(fragment.getParentFragmentManager(), "moveto");
				break;
			default:
				return false;
		}

		return true;
	}

	/**
	 * Handle a menu selection on an item of a category group.
	 */
	@Override
	public boolean onChildClick(int index, int position, @NonNull MenuItem menuItem) {
		// The item under the menu is kept in editItem, which the copy, edit, delete and attachment
		// branches below all read.
		fragment.groupPos = index;
		fragment.childPos = position;
		fragment.getViewModel().selectedGroup = (CategoryRecord) fragment.adapter.getGroup(index);
		fragment.editItem = (ItemSummary) fragment.adapter.getChild(index, position);

		PiFileStore helper = fragment.getViewModel().repository;
		int itemId = menuItem.getItemId();
		if (itemId == R.id.addattach) {
			AddAttachmentDialog attachDialog = new AddAttachmentDialog();
			attachDialog.setArguments(bundleOf(new Pair<>("KeyName", "AddAttachmentMenu")));
			attachDialog.show(fragment.getParentFragmentManager(), "attachmenu");

		} else if (itemId == R.id.changetype) {
			TypePickerDialog typePicker = new TypePickerDialog();
			typePicker.setArguments(bundleOf(new Pair<>("KeyName", "ChangeType")));
			typePicker.show(fragment.getParentFragmentManager(), "chgtype");

		} else if (itemId == R.id.createcopy) {
			// The second argument of openEditItem is true to open a copy and false, at the edit
			// branch, to edit the item itself.
			fragment.openEditItem(fragment.editItem, true);

		} else if (itemId == R.id.delattach) {
			try {
				// The attachment name is stored encoded and decoded before it is shown in the
				// question; when no record is found, nothing is shown but the selection still
				// counts as consumed.
				ItemRecord record = helper.getItem(fragment.editItem.itemId);
				if (record != null) {
					ConfirmDialogFragment.Companion.show(fragment.getParentFragmentManager(),
							bundleOf(new Pair<>("QuestionKey", "DeleteAttachment"),
									new Pair<>("Message",
											fragment.getString(R.string.askdelattach, helper.decodeText(record.attachedFile))),
									new Pair<>("PosBtnText", fragment.getString(R.string.del)),
									new Pair<>("NegBtnText", fragment.getString(android.R.string.cancel))));

				}
			} catch (Exception e) {
				// Only encoding and cipher block or padding errors are reported through showError;
				// any other exception is rethrown unchanged.
				if (e instanceof UnsupportedEncodingException ||
						e instanceof IllegalBlockSizeException || e instanceof BadPaddingException) {
					ShowErrorKt.showError(e, fragment.getContext(), 0);
				} else throw e;
			}
		} else if (itemId == R.id.delete) {
			ConfirmDialogFragment.Companion.show(fragment.getParentFragmentManager(),
					bundleOf(new Pair<>("QuestionKey", "DeleteItem"),
							new Pair<>("Message",
									fragment.getResources().getString(R.string.askdel, fragment.editItem.name)),
							new Pair<>("PosBtnText", fragment.getResources().getString(R.string.del)),
							new Pair<>("NegBtnText", fragment.getResources().getString(android.R.string.cancel))));

		} else if (itemId == R.id.edit) {
			fragment.openEditItem(fragment.editItem, false);

		} else if (itemId == R.id.exportattach) {
			try {
				// The attachment name is decoded first and handed to the export launcher as its
				// input.
				fragment.exportAttachmentLauncher.launch(helper.decodeText(helper.getDb().getItemAttachment(fragment.editItem.itemId)));
			} catch (Exception e) {
				if (e instanceof UnsupportedEncodingException ||
						e instanceof IllegalBlockSizeException || e instanceof BadPaddingException) {
					ShowErrorKt.showError(e, fragment.getContext(), 0);
				} else throw e;
			}
		} else if (itemId == R.id.moveto) {
			LiveData<CategoryList> dataLive = fragment.getViewModel().dataLive;
			CategoryList groupInfos = dataLive.getValue();

			// the first group is left out of the targets
			String[] groupNames = new String[groupInfos.groups.size() - 1];
			for (int i = 0, size = groupNames.length; i < size; i++) {
				groupInfos = dataLive.getValue();

				CategoryRecord group = groupInfos.groups.get(i + 1);
				groupNames[i] = group.title;
			}

			MoveToDialogFragment moveTo = new MoveToDialogFragment();
			moveTo.setArguments(bundleOf(new Pair<>("GroupNames", groupNames)));
			moveTo.show(fragment.getParentFragmentManager(), "moveto");

		} else return false;

		return true;
	}

}
