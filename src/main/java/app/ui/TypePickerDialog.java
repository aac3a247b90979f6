/*
 * Builds a picker that lists every type from the database behind the activity-scoped
 * DataViewModel, sorted. A TypeChoiceListener gets the list for taps, and Cancel uses
 * DialogResultListener kind 1. The view model is resolved lazily from the host activity on first
 * use, so this dialog shares the activity's instance. If reading the types throws an encoding or
 * cipher exception, the error is shown and a plain default dialog is returned instead.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.briderio.pifile.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.jvm.functions.Function0;

public final class TypePickerDialog extends DialogFragment {
    public final LinkedHashMap cache = new LinkedHashMap();
    public final kotlin.Lazy viewModel;

    public TypePickerDialog() {
        super();
        this.viewModel = kotlin.LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                return new ViewModelProvider(TypePickerDialog.this.requireActivity()).get(DataViewModel.class);
            }
        });
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.cache.clear();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.requireContext());

        try {
            PiFileStore repository = ((DataViewModel) this.viewModel.getValue()).repository;
            // Type names are read through the repository's textCodec.
            ArrayList folderItems = repository.getDb().getAllTypes(repository.textCodec);
            // Sorting uses the elements' natural ordering. Lists with zero or one entry are left
            // as they are.
            if (folderItems.size() > 1) {
                Collections.sort(folderItems);
            }

            builder.setTitle(R.string.picktype);
            ArrayAdapter typeItems = new ArrayAdapter(builder.getContext(), android.R.layout.select_dialog_item, android.R.id.text1, folderItems);
            // The listener holds the same sorted list that the adapter displays, so a tapped
            // position indexes the matching type.
            builder.setAdapter(typeItems, new TypeChoiceListener(this, folderItems));
            builder.setNegativeButton(android.R.string.cancel, new DialogResultListener(this, 1));
            return builder.create();
        } catch (Exception e) {
            // Decryption and encoding failures fall back to the default dialog
            boolean savedInstanceErrorType = e instanceof UnsupportedEncodingException ? true : (e instanceof IllegalBlockSizeException ? true : e instanceof BadPaddingException);
            // Any other exception is rethrown unchanged.
            if (!savedInstanceErrorType) {
                throw e;
            } else {
                ShowErrorKt.showError(e, this.getContext(), 0);
                return super.onCreateDialog(savedInstanceState);
            }
        }
    }
}
