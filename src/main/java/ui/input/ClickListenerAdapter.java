/*
 * One class serves four callback interfaces: it stores an integer variant and a target object, and
 * each callback casts the target to the type that callback expects. onChanged treats the target as
 * a FindResultsFragment and re-runs its filter when a non-null CategoryList arrives.
 * onActivityResult treats it as a MigrateFragment and starts a data migration for a chosen Uri.
 * onMenuItemClick switches on the variant to handle the OK or new-field items of the category,
 * collection, type, change-password and new-password sheets. onCommitContent treats the target as
 * a View and passes content committed by the input method into it, so the creator must pair each
 * variant and target so these casts succeed.
 */
package ui.input;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputContentInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.Toolbar;
import app.ui.ShowErrorKt;
import androidx.lifecycle.Observer;

import com.briderio.pifile.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.io.UnsupportedEncodingException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import m3.AppUtils;
import kotlin.collections.IntIterator;
import app.ui.FieldEditorFragment;
import app.ui.CategoryEditFragment;
import app.ui.CollectionEditFragment;
import app.ui.CategoryList;
import app.ui.CategoryRecord;
import app.ui.CollectionRecord;
import app.ui.DataViewModel;
import app.ui.FindResultsFragment;
import app.ui.MigrateDataCoroutine;
import app.ui.MigrateFragment;
import app.ui.PiFileStore;
import app.ui.TypeEditFragment;
import app.ui.TypeField;
import app.auth.ChangePasswordFragment;
import app.auth.NewPasswordFragment;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

public final class ClickListenerAdapter implements InputConnectionCompat.OnCommitContentListener, Toolbar.OnMenuItemClickListener, ActivityResultCallback, Observer {

    /**
     * Only onMenuItemClick reads this: 1 is the category sheet, 2 the collection sheet, 5 the type
     * sheet, 6 the change-password sheet, and any other value, 3 and 4 included, the new-password
     * sheet.
     */
    public final int variant;

    /**
     * Each callback casts this to its own expected type, so a target of the wrong type throws
     * ClassCastException at that cast.
     */
    public final Object target;

    public ClickListenerAdapter(int variant, Object target) {
        this.variant = variant;
        this.target = target;
    }

    /**
     * The list itself is only checked for null and is not passed on; the fragment re-filters using
     * the find text stored in its arguments, or the empty string if none was stored.
     */
    @Override
    public final void onChanged(Object obj) {
        FindResultsFragment findResultsFragment = (FindResultsFragment) this.target;
        CategoryList categoryList = (CategoryList) obj;
        if (categoryList != null) {
            String findText = findResultsFragment.requireArguments().getString("FindText", "");
            findResultsFragment.filterResults(findText);
        }
    }

    /**
     * A null Uri leaves the fragment untouched.
     */
    @Override
    public final void onActivityResult(Object obj) {
        MigrateFragment migrateFragment = (MigrateFragment) this.target;
        Uri uri = (Uri) obj;
        if (uri != null) {
            ((TextView) migrateFragment.findCachedView(R.id.msg)).setText(migrateFragment.getString(R.string.movingdata));
            migrateFragment.findCachedView(R.id.select).setVisibility(View.GONE);
            migrateFragment.findCachedView(R.id.prgBar).setVisibility(View.VISIBLE);
            DataViewModel dataViewModel = (DataViewModel) migrateFragment.viewModel.getValue();
            Context context = migrateFragment.requireContext();
            // The migration coroutine gets the context, the chosen Uri and the view model, and is
            // launched in that view model's scope.
            AppUtils.launch(AppUtils.getViewModelScope(dataViewModel), new MigrateDataCoroutine(context, uri, dataViewModel, null));
        }
    }

    /**
     * Returns whether the click was consumed. Case 1 and case 2 return true for OK even when a
     * blank name keeps the sheet open. Case 5 returns true for the new-field and OK items. Case 6
     * and the default return true only when the passwords passed and the sheet was dismissed.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // Any item that a branch does not handle leaves this false.
        boolean consumed = false;
        switch (this.variant) {
            case 1: {
                CategoryEditFragment categoryEditFragment = (CategoryEditFragment) this.target;
                if (menuItem.getItemId() == R.id.ok) {
                    String name = String.valueOf(((TextInputEditText) categoryEditFragment.findCachedView(R.id.nameedit)).getText());
                    // A blank name shows a snackbar on the name field and refocuses it, and
                    // nothing is saved.
                    if (name.length() == 0) {
                        Snackbar.make((TextInputEditText) categoryEditFragment.findCachedView(R.id.nameedit), R.string.nameblank, Snackbar.LENGTH_LONG).show();
                        ((TextInputEditText) categoryEditFragment.findCachedView(R.id.nameedit)).requestFocus();
                    } else {
                        CategoryRecord categoryRecord = new CategoryRecord();
                        // -1 marks a new category. An existing id loads the stored record, so the
                        // update keeps fields this sheet does not edit.
                        long categoryId = categoryEditFragment.requireArguments().getLong("CategoryID", -1L);
                        if (categoryId != -1) {
                            categoryRecord = categoryEditFragment.getViewModel().repository.getCategory(categoryId);
                        } else {
                            // Only a new category gets its collection id, taken from the
                            // repository's stored option value.
                            categoryRecord.collectionId = categoryEditFragment.getViewModel().repository.getStoredOptionValue();
                        }
                        // Only encoding, block-size and padding failures are reported through
                        // showError, and the sheet stays open. Every other exception is rethrown.
                        try {
                            // The name is stored in its encoded form, and this call sits inside
                            // the try whose catch handles the three listed exception types.
                            categoryRecord.name = categoryEditFragment.getViewModel().repository.encodeText(name);
                            categoryRecord.imageId = categoryEditFragment.imageId;
                            categoryRecord.defaultImageId = categoryEditFragment.defImageId;
                            if (categoryId == -1) {
                                categoryEditFragment.getViewModel().repository.getDao().insertCategory(categoryRecord);
                            } else {
                                categoryEditFragment.getViewModel().repository.getDao().updateCategory(categoryRecord);
                            }
                            categoryEditFragment.resultCode = Activity.RESULT_OK;
                            Bundle bundle = new Bundle();
                            // The id is read from the record after the insert or update call.
                            // Position echoes the caller's argument, or -1 if none was given.
                            bundle.putLong("CategoryID", categoryRecord.categoryId);
                            bundle.putInt("Position", categoryEditFragment.requireArguments().getInt("Position", -1));
                            categoryEditFragment.resultBundle = bundle;
                            // The result code and bundle are assigned before dismiss(), so they
                            // are already set when the sheet closes.
                            categoryEditFragment.dismiss();
                        } catch (Exception e) {
                            if ((e instanceof UnsupportedEncodingException) || (e instanceof IllegalBlockSizeException) || (e instanceof BadPaddingException)) {
                                ShowErrorKt.showError(e, categoryEditFragment.getContext(), 0);
                            } else {
                                throw e;
                            }
                        }
                    }
                    consumed = true;
                }
                return consumed;
            }
            case 2: {
                CollectionEditFragment categoryEditFragment2 = (CollectionEditFragment) this.target;
                if (menuItem.getItemId() == R.id.ok) {
                    String name = String.valueOf(((TextInputEditText) categoryEditFragment2.findCachedView(R.id.nameedit)).getText());
                    if (name.length() == 0) {
                        Snackbar.make((TextInputEditText) categoryEditFragment2.findCachedView(R.id.nameedit), R.string.nameblank, Snackbar.LENGTH_LONG).show();
                        ((TextInputEditText) categoryEditFragment2.findCachedView(R.id.nameedit)).requestFocus();
                    } else {
                        // Unlike the category branch, no stored record is loaded: an update writes
                        // a fresh record that carries only the id, the encoded name and the image
                        // id.
                        CollectionRecord collection2 = new CollectionRecord();
                        collection2.collectionId = categoryEditFragment2.requireArguments().getLong("CollectionID", -1L);
                        try {
                            collection2.name = categoryEditFragment2.getViewModel().repository.encodeText(name);
                            collection2.imageId = categoryEditFragment2.imageId;
                            if (collection2.collectionId == -1) {
                                PiFileStore piFileStore = categoryEditFragment2.getViewModel().repository;
                                piFileStore.getDao().insertCollection(collection2);
                                // The repository counter goes up only on insert, never on update.
                                piFileStore.counter++;
                            } else {
                                categoryEditFragment2.getViewModel().repository.getDao().updateCollection(collection2);
                            }
                            categoryEditFragment2.resultCode = Activity.RESULT_OK;
                            Long collectionId = collection2.collectionId;
                            // The result bundle holds only the collection id as it stands after
                            // the insert or update.
                            categoryEditFragment2.resultBundle = AppUtils.bundleOf(new Pair[] { new Pair<>("CollectionID", collectionId) });
                            categoryEditFragment2.dismiss();
                        } catch (Exception e2) {
                            if ((e2 instanceof UnsupportedEncodingException) || (e2 instanceof IllegalBlockSizeException) || (e2 instanceof BadPaddingException)) {
                                ShowErrorKt.showError(e2, categoryEditFragment2.getContext(), 0);
                            } else {
                                // Exceptions other than the three listed propagate out of
                                // onMenuItemClick.
                                throw e2;
                            }
                        }
                    }
                    consumed = true;
                }
                return consumed;
            }
            case 5: {
                TypeEditFragment typeEditFragment = (TypeEditFragment) this.target;
                int itemId = menuItem.getItemId();
                // A menu item other than the new-field or OK items returns false here, because the
                // variable consumed is still false.
                if (itemId != R.id.newfield) {
                    if (itemId != R.id.ok) {
                        return consumed;
                    }
                    // OK defers to the fragment's confirmExit and then returns true.
                    typeEditFragment.confirmExit();
                } else {
                    Bundle fieldArgs = new Bundle();
                    fieldArgs.putString("KeyName", "AddField");
                    fieldArgs.putBoolean("NewField", true);
                    fieldArgs.putInt("PosIndex", -1);
                    ArrayList<Integer> availFields = new ArrayList<>();
                    // IntRange(0, 9) is inclusive, so the list gets ten slots, 0 through 9, and
                    // each slot holds its own index.
                    Iterator it = new IntRange(0, 9).iterator();
                    while (((IntProgressionIterator) it).hasNext()) {
                        availFields.add(Integer.valueOf(((IntIterator) it).nextInt()));
                    }
                    // Fields already in use are not offered again
                    Iterator it2 = typeEditFragment.fieldData.iterator();
                    while (it2.hasNext()) {
                        // Each existing field's slot is overwritten with -1; fields with order 0
                        // and 3 leave [-1, 1, 2, -1, 4, …, 9]. A fieldOrder outside 0–9 makes
                        // ArrayList.set throw IndexOutOfBoundsException.
                        availFields.set(((TypeField) it2.next()).fieldOrder, -1);
                    }
                    fieldArgs.putIntegerArrayList("AvailFields", availFields);
                    FieldEditorFragment addFieldFragment = new FieldEditorFragment();
                    addFieldFragment.setArguments(fieldArgs);
                    // The add-field sheet opens through the parent fragment manager with tag
                    // "addfield", and the item counts as consumed.
                    addFieldFragment.show(typeEditFragment.getParentFragmentManager(), "addfield");
                }
                return true;
            }
            case 6: {
                ChangePasswordFragment changePasswordFragment = (ChangePasswordFragment) this.target;
                if (menuItem.getItemId() == R.id.ok) {
                    // valid becomes true only when the old password was accepted and the new
                    // password is non-blank and matches its confirmation.
                    boolean valid = false;
                    // The flag starts true, so only a blank, wrong or unreadable old password clears it.
                    boolean oldPasswordAccepted = true;
                    try {
                        String oldPassword = String.valueOf(((TextInputEditText) changePasswordFragment.findCachedView(R.id.oldpwd)).getText());
                        if (oldPassword.length() == 0) {
                            Toast.makeText(changePasswordFragment.getContext(), R.string.noblankpwd, Toast.LENGTH_LONG).show();
                            oldPasswordAccepted = false;
                        } else {
                            PiFileStore piFileStore = changePasswordFragment.viewModel.getValue().repository;
                            char[] charArray = oldPassword.toCharArray();
                            // The password goes to checkPassword as a char array; a false result
                            // shows a short toast and rejects.
                            if (!piFileStore.checkPassword(charArray)) {
                                Toast.makeText(changePasswordFragment.getContext(), R.string.badpwd, Toast.LENGTH_SHORT).show();
                                oldPasswordAccepted = false;
                            }
                        }
                    } catch (Exception e3) {
                        // Only InvalidKeySpecException is handled; it rejects the old password like a wrong one
                        if (!(e3 instanceof InvalidKeySpecException)) {
                            // Any exception other than InvalidKeySpecException propagates out of
                            // onMenuItemClick.
                            throw e3;
                        }
                        // The exception's own message is shown to the user.
                        Toast.makeText(changePasswordFragment.getContext(), e3.getMessage(), Toast.LENGTH_SHORT).show();
                        oldPasswordAccepted = false;
                    }
                    // The new-password checks run only after the old password passed, and each
                    // failure shows a single toast.
                    if (oldPasswordAccepted) {
                        String newPassword = String.valueOf(((TextInputEditText) changePasswordFragment.findCachedView(R.id.newpwd)).getText());
                        String confirmPassword = String.valueOf(((TextInputEditText) changePasswordFragment.findCachedView(R.id.newpwd2)).getText());
                        if (newPassword.length() == 0) {
                            Toast.makeText(changePasswordFragment.getContext(), R.string.noblankpwd, Toast.LENGTH_LONG).show();
                        } else if (Intrinsics.areEqual(newPassword, confirmPassword)) {
                            valid = true;
                        } else {
                            Toast.makeText(changePasswordFragment.getContext(), R.string.pwdsnotmatch, Toast.LENGTH_LONG).show();
                        }
                    }
                    if (valid) {
                        changePasswordFragment.resultCode = Activity.RESULT_OK;
                        // The password is read again from the new-password field and returned as
                        // plain text under "Password".
                        String password = String.valueOf(((TextInputEditText) changePasswordFragment.findCachedView(R.id.newpwd)).getText());
                        changePasswordFragment.resultBundle = AppUtils.bundleOf(new Pair[] { new Pair<>("Password", password) });
                        changePasswordFragment.dismiss();
                        // A failed check leaves consumed false, so the OK click is reported as
                        // unhandled.
                        consumed = true;
                    }
                }
                return consumed;
            }
            default: {
                NewPasswordFragment newPasswordFragment = (NewPasswordFragment) this.target;
                // This branch runs the same blank and match checks with no old-password step;
                // "abc" against "abd" shows the mismatch toast and returns false.
                if (menuItem.getItemId() == R.id.ok) {
                    String newPassword = String.valueOf(((TextInputEditText) newPasswordFragment.findCachedView(R.id.newpwd)).getText());
                    String confirmPassword = String.valueOf(((TextInputEditText) newPasswordFragment.findCachedView(R.id.newpwd2)).getText());
                    boolean valid;
                    if (newPassword.length() == 0) {
                        Toast.makeText(newPasswordFragment.getContext(), R.string.noblankpwd, Toast.LENGTH_LONG).show();
                        valid = false;
                    } else if (Intrinsics.areEqual(newPassword, confirmPassword)) {
                        valid = true;
                    } else {
                        Toast.makeText(newPasswordFragment.getContext(), R.string.pwdsnotmatch, Toast.LENGTH_LONG).show();
                        valid = false;
                    }
                    if (valid) {
                        newPasswordFragment.resultCode = Activity.RESULT_OK;
                        String password = String.valueOf(((TextInputEditText) newPasswordFragment.findCachedView(R.id.newpwd)).getText());
                        newPasswordFragment.resultBundle = AppUtils.bundleOf(new Pair[] { new Pair<>("Password", password) });
                        newPasswordFragment.dismiss();
                        consumed = true;
                    }
                }
                return consumed;
            }
        }
    }

    /**
     * Wraps the committed content and builds a ContentInfoCompat with source SOURCE_INPUT_METHOD,
     * then offers it to the target view through ViewCompat.performReceiveContent. That call
     * returns the part the view did not take, so this returns true only when nothing is left over.
     * It returns false if the permission request fails.
     */
    @Override
    public final boolean onCommitContent(InputContentInfoCompat inputContentInfoCompat, int flags, Bundle opts) {
        // From API 25 the framework object the IME sent is kept, so its permission can be requested.
        InputContentInfoWrapper contentInfo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                ? new InputContentInfoWrapper(new InputContentInfoWrapper.InputContentInfoApi25(inputContentInfoCompat.unwrap()))
                : new InputContentInfoWrapper(inputContentInfoCompat.getContentUri(), inputContentInfoCompat.getDescription(), inputContentInfoCompat.getLinkUri());
        // The target must be a View for this callback.
        View view = (View) this.target;
        // Read permission on the content URI is requested only on API 25+, where the framework
        // InputContentInfo exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
                && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                // If the permission request throws, the failure is logged and no content is
                // delivered.
                contentInfo.info.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            InputContentInfo inputContentInfo = (InputContentInfo) contentInfo.info.getInputContentInfo();
            // A null bundle is replaced by a new one, and a given bundle is copied, so the
            // caller's bundle is never changed when the extra is added.
            if (opts == null) {
                opts = new Bundle();
            } else {
                opts = new Bundle(opts);
            }
            // The framework content object travels in the extras under the AndroidX key for input
            // content info.
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo);
        }
        // The clip holds one item, the content URI, labelled with the content's description.
        ClipData clipData = new ClipData(contentInfo.info.getDescription(), new ClipData.Item(contentInfo.info.getContentUri()));
        ContentInfoCompat.Builder contentBuilder = new ContentInfoCompat.Builder(clipData, ContentInfoCompat.SOURCE_INPUT_METHOD);
        InputContentInfoWrapper.ContentInfoImpl contentInfoImpl = contentInfo.info;
        contentBuilder.setLinkUri(contentInfoImpl.getLinkUri());
        // Below API 25, or without the grant flag, these extras are the caller's bundle unchanged
        // and may be null.
        contentBuilder.setExtras(opts);
        return ViewCompat.performReceiveContent(view, contentBuilder.build()) == null;
    }
}
