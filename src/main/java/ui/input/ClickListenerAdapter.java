package ui.input;

import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputContentInfo;
import android.widget.Button;
import android.widget.ProgressBar;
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
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

/**
 * One adapter serves several callbacks. Only onMenuItemClick reads variant; the other callbacks
 * cast target directly, so target must have the type that the registered callback expects, or a
 * ClassCastException follows.
 */
public final class ClickListenerAdapter implements InputConnectionCompat.OnCommitContentListener, Toolbar.OnMenuItemClickListener, ActivityResultCallback, Observer {

    /**
     * In onMenuItemClick, 1 is category edit, 2 is collection edit, 5 is type edit and 6 is
     * password change. Every other value, including 3 and 4, falls to the new-password branch.
     */
    public final int variant;

    public final Object target;

    public ClickListenerAdapter(int i, Object obj) {
        this.variant = i;
        this.target = obj;
    }

    @Override
    public final void onChanged(Object obj) {
        FindResultsFragment findResultsFragment = (FindResultsFragment) this.target;
        CategoryList categoryList = (CategoryList) obj;
        // A null list skips filtering. A missing "FindText" argument filters with an empty string.
        if (categoryList != null) {
            String string = findResultsFragment.requireArguments().getString("FindText", "");
            findResultsFragment.filterResults(string);
        }
    }

    @Override
    public final void onActivityResult(Object obj) {
        MigrateFragment migrateFragment = (MigrateFragment) this.target;
        Uri uri = (Uri) obj;
        // A null result leaves the screen unchanged.
        if (uri != null) {
            ((TextView) migrateFragment.findCachedView(R.id.msg)).setText(migrateFragment.getString(R.string.movingdata));
            ((Button) migrateFragment.findCachedView(R.id.select)).setVisibility(8);
            ((ProgressBar) migrateFragment.findCachedView(R.id.prgBar)).setVisibility(0);
            DataViewModel dataViewModel = (DataViewModel) migrateFragment.viewModel.getValue();
            Context context = migrateFragment.requireContext();
            AppUtils.launch(AppUtils.getViewModelScope(dataViewModel), new MigrateDataCoroutine(context, uri, dataViewModel, null));
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        boolean z = false;
        switch (this.variant) {
            case 1: {
                CategoryEditFragment categoryEditFragment = (CategoryEditFragment) this.target;
                // Any ok press returns true, even when the name is blank or encoding fails. Other
                // items return false.
                if (menuItem.getItemId() == R.id.ok) {
                    String name = String.valueOf(((TextInputEditText) categoryEditFragment.findCachedView(R.id.nameedit)).getText());
                    if (name.length() == 0) {
                        Snackbar.make((TextInputEditText) categoryEditFragment.findCachedView(R.id.nameedit), R.string.nameblank, Snackbar.LENGTH_LONG).show();
                        ((TextInputEditText) categoryEditFragment.findCachedView(R.id.nameedit)).requestFocus();
                    } else {
                        CategoryRecord categoryRecord = new CategoryRecord();
                        // -1 marks a new category. A new record takes its collection from the
                        // stored option, and an existing record is reloaded by id.
                        long j = categoryEditFragment.requireArguments().getLong("CategoryID", -1L);
                        if (j != -1) {
                            categoryRecord = categoryEditFragment.getViewModel().repository.getCategory(j);
                        } else {
                            categoryRecord.collectionId = categoryEditFragment.getViewModel().repository.getStoredOptionValue();
                        }
                        // Only encoding, block-size and padding failures are reported through
                        // q_2.p, and the sheet stays open. Every other exception is rethrown.
                        try {
                            categoryRecord.name = categoryEditFragment.getViewModel().repository.encodeText(name);
                            categoryRecord.id = categoryEditFragment.imageId;
                            categoryRecord.level = categoryEditFragment.defImageId;
                            if (j == -1) {
                                categoryEditFragment.getViewModel().repository.getDao().insertCategory(categoryRecord);
                            } else {
                                categoryEditFragment.getViewModel().repository.getDao().updateCategory(categoryRecord);
                            }
                            // The result is set only after the insert or update returned without
                            // an exception.
                            categoryEditFragment.resultCode = -1;
                            Bundle bundle = new Bundle();
                            bundle.putLong("CategoryID", categoryRecord.categoryId);
                            // Position is handed back unchanged, or -1 when the caller supplied
                            // none.
                            bundle.putInt("Position", categoryEditFragment.requireArguments().getInt("Position", -1));
                            categoryEditFragment.resultBundle = bundle;
                            categoryEditFragment.dismiss();
                        } catch (Exception e) {
                            if ((e instanceof UnsupportedEncodingException) || (e instanceof IllegalBlockSizeException) || (e instanceof BadPaddingException)) {
                                ShowErrorKt.showError(e, categoryEditFragment.getContext(), 0);
                            } else {
                                throw e;
                            }
                        }
                    }
                    z = true;
                }
                return z;
            }
            case 2: {
                CollectionEditFragment categoryEditFragment2 = (CollectionEditFragment) this.target;
                if (menuItem.getItemId() == R.id.ok) {
                    String name = String.valueOf(((TextInputEditText) categoryEditFragment2.findCachedView(R.id.nameedit)).getText());
                    if (name.length() == 0) {
                        Snackbar.make((TextInputEditText) categoryEditFragment2.findCachedView(R.id.nameedit), R.string.nameblank, Snackbar.LENGTH_LONG).show();
                        ((TextInputEditText) categoryEditFragment2.findCachedView(R.id.nameedit)).requestFocus();
                    } else {
                        CollectionRecord collection2 = new CollectionRecord();
                        // A missing "CollectionID" gives -1, which selects insert below.
                        collection2.collectionId = categoryEditFragment2.requireArguments().getLong("CollectionID", -1L);
                        try {
                            collection2.name = categoryEditFragment2.getViewModel().repository.encodeText(name);
                            collection2.imageId = categoryEditFragment2.imageId;
                            if (collection2.collectionId == -1) {
                                PiFileStore piFileStore = categoryEditFragment2.getViewModel().repository;
                                piFileStore.getDao().insertCollection(collection2);
                                // The counter rises only on insert, never on update.
                                piFileStore.counter++;
                            } else {
                                categoryEditFragment2.getViewModel().repository.getDao().updateCollection(collection2);
                            }
                            categoryEditFragment2.resultCode = -1;
                            Long collectionId = collection2.collectionId;
                            categoryEditFragment2.resultBundle = AppUtils.bundleOf(new Pair[] { new Pair<>("CollectionID", collectionId) });
                            categoryEditFragment2.dismiss();
                        } catch (Exception e2) {
                            if ((e2 instanceof UnsupportedEncodingException) || (e2 instanceof IllegalBlockSizeException) || (e2 instanceof BadPaddingException)) {
                                ShowErrorKt.showError(e2, categoryEditFragment2.getContext(), 0);
                            } else {
                                throw e2;
                            }
                        }
                    }
                    z = true;
                }
                return z;
            }
            case 5: {
                TypeEditFragment typeEditFragment = (TypeEditFragment) this.target;
                int itemId = menuItem.getItemId();
                // ok and newfield both return true; any other item returns false.
                if (itemId != R.id.newfield) {
                    if (itemId != R.id.ok) {
                        return z;
                    }
                    typeEditFragment.confirmExit();
                } else {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("KeyName", "AddField");
                    bundle2.putBoolean("NewField", true);
                    // With NewField set, PosIndex is -1 because no existing field is being edited.
                    bundle2.putInt("PosIndex", -1);
                    ArrayList<Integer> arrayList = new ArrayList<>();
                    // Each slot starts holding its own index.
                    Iterator it = new IntRange(0, 9).iterator();
                    while (((IntProgressionIterator) it).hasNext()) {
                        arrayList.add(Integer.valueOf(((IntIterator) it).nextInt()));
                    }
                    // Fields already in use are not offered again
                    Iterator it2 = typeEditFragment.fieldData.iterator();
                    while (it2.hasNext()) {
                        // A used slot becomes -1. For example, fields with order 0 and 3 give [-1,
                        // 1, 2, -1, 4, …]. fieldOrder must be a valid index into the list, or set
                        // throws.
                        arrayList.set(((TypeField) it2.next()).fieldOrder, -1);
                    }
                    bundle2.putIntegerArrayList("AvailFields", arrayList);
                    FieldEditorFragment addFieldFragment = new FieldEditorFragment();
                    addFieldFragment.setArguments(bundle2);
                    addFieldFragment.show(typeEditFragment.getParentFragmentManager(), "addfield");
                }
                return true;
            }
            case 6: {
                ChangePasswordFragment changePasswordFragment = (ChangePasswordFragment) this.target;
                if (menuItem.getItemId() == R.id.ok) {
                    boolean valid = false;
                    // The flag starts true, so only a blank, wrong or unreadable old password clears it.
                    boolean oldPasswordAccepted = true;
                    try {
                        String oldPassword = String.valueOf(((TextInputEditText) changePasswordFragment.findCachedView(R.id.oldpwd)).getText());
                        if (oldPassword.length() == 0) {
                            // The Toast duration 1 is LENGTH_LONG, and 0 is LENGTH_SHORT.
                            Toast.makeText(changePasswordFragment.getContext(), R.string.noblankpwd, 1).show();
                            oldPasswordAccepted = false;
                        } else {
                            PiFileStore piFileStore2 = ((DataViewModel) changePasswordFragment.viewModel.getValue()).repository;
                            char[] charArray = oldPassword.toCharArray();
                            if (!piFileStore2.checkPassword(charArray)) {
                                Toast.makeText(changePasswordFragment.getContext(), R.string.badpwd, 0).show();
                                oldPasswordAccepted = false;
                            }
                        }
                    } catch (Exception e3) {
                        // Only InvalidKeySpecException is handled; it rejects the old password like a wrong one
                        if (!(e3 instanceof InvalidKeySpecException)) {
                            throw e3;
                        }
                        Toast.makeText(changePasswordFragment.getContext(), e3.getMessage(), 0).show();
                        oldPasswordAccepted = false;
                    }
                    // New-password checks run only when the old password was not rejected. Each
                    // failure shows its own message.
                    if (oldPasswordAccepted) {
                        String newPassword = String.valueOf(((TextInputEditText) changePasswordFragment.findCachedView(R.id.newpwd)).getText());
                        String confirmPassword = String.valueOf(((TextInputEditText) changePasswordFragment.findCachedView(R.id.newpwd2)).getText());
                        if (newPassword.length() == 0) {
                            Toast.makeText(changePasswordFragment.getContext(), R.string.noblankpwd, 1).show();
                        } else if (Intrinsics.areEqual(newPassword, confirmPassword)) {
                            valid = true;
                        } else {
                            Toast.makeText(changePasswordFragment.getContext(), R.string.pwdsnotmatch, 1).show();
                        }
                    }
                    // Unlike the category cases, a rejected ok press returns false.
                    if (valid) {
                        changePasswordFragment.resultCode = -1;
                        String password = String.valueOf(((TextInputEditText) changePasswordFragment.findCachedView(R.id.newpwd)).getText());
                        changePasswordFragment.resultBundle = AppUtils.bundleOf(new Pair[] { new Pair<>("Password", password) });
                        changePasswordFragment.dismiss();
                        z = true;
                    }
                }
                return z;
            }
            default: {
                // target must be a NewPasswordFragment for every variant that is not listed.
                NewPasswordFragment newPasswordFragment = (NewPasswordFragment) this.target;
                if (menuItem.getItemId() == R.id.ok) {
                    String newPassword = String.valueOf(((TextInputEditText) newPasswordFragment.findCachedView(R.id.newpwd)).getText());
                    String confirmPassword = String.valueOf(((TextInputEditText) newPasswordFragment.findCachedView(R.id.newpwd2)).getText());
                    boolean valid;
                    // A blank password is rejected before the match check, so two empty fields are
                    // not accepted.
                    if (newPassword.length() == 0) {
                        Toast.makeText(newPasswordFragment.getContext(), R.string.noblankpwd, 1).show();
                        valid = false;
                    } else if (Intrinsics.areEqual(newPassword, confirmPassword)) {
                        valid = true;
                    } else {
                        Toast.makeText(newPasswordFragment.getContext(), R.string.pwdsnotmatch, 1).show();
                        valid = false;
                    }
                    if (valid) {
                        newPasswordFragment.resultCode = -1;
                        String password = String.valueOf(((TextInputEditText) newPasswordFragment.findCachedView(R.id.newpwd)).getText());
                        newPasswordFragment.resultBundle = AppUtils.bundleOf(new Pair[] { new Pair<>("Password", password) });
                        newPasswordFragment.dismiss();
                        z = true;
                    }
                }
                return z;
            }
        }
    }

    @Override
    public final boolean onCommitContent(InputContentInfoCompat inputContentInfoCompat, int i, Bundle bundle) {
        // From API 25 the framework object the IME sent is kept, so its permission can be requested.
        ContentInfoCompat contentInfoCompat = Build.VERSION.SDK_INT >= 25
                ? new ContentInfoCompat(new ContentInfoCompat.InputContentInfoApi25(inputContentInfoCompat.unwrap()))
                : new ContentInfoCompat(inputContentInfoCompat.getContentUri(), inputContentInfoCompat.getDescription(), inputContentInfoCompat.getLinkUri());
        // target must be a View for this callback.
        View view = (View) this.target;
        // Bit 1 requests read permission on the content URI. The request is made only on API 25+,
        // where the framework InputContentInfo exists.
        if (Build.VERSION.SDK_INT >= 25 && (i & 1) != 0) {
            try {
                contentInfoCompat.info.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                // If permission cannot be granted, the content is not delivered and the IME is
                // told it failed.
                return false;
            }
            InputContentInfo inputContentInfo = (InputContentInfo) contentInfoCompat.info.getInputContentInfo();
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            // The framework object is attached so the receiving view can reach it through the
            // extras.
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo);
        }
        ClipData clipData = new ClipData(contentInfoCompat.info.getDescription(), new ClipData.Item(contentInfoCompat.info.getContentUri()));
        // API 31+ uses the platform-backed builder, and older versions use the compat builder.
        androidx.core.view.ContentInfoCompat.Builder contentBuilder = new androidx.core.view.ContentInfoCompat.Builder(clipData, 2);
        ContentInfoCompat.ContentInfoImpl contentInfoImpl = contentInfoCompat.info;
        contentBuilder.setLinkUri(contentInfoImpl.getLinkUri());
        contentBuilder.setExtras(bundle);
        // Success is reported only when nothing is handed back as unconsumed.
        return ViewCompat.performReceiveContent(view, contentBuilder.build()) == null;
    }
}
