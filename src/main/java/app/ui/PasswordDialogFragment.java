/*
 * Builds the dialog used to generate and insert a password, prefilled from stored preferences: the
 * length, the symbol set, and whether to include symbols, upper case, lower case and digits. The
 * generate button and the positive button are handled by separate listener objects, which receive
 * the inflated view. The positive listener also gets the preference helper, the symbol editor and
 * the fragment itself. The entries map is emptied when the fragment's view is destroyed.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.briderio.pifile.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.LinkedHashMap;

public final class PasswordDialogFragment extends DialogFragment {

    /**
     * Cleared in onDestroyView, so no views are kept in it beyond the view's lifetime.
     */
    public final LinkedHashMap<Integer, View> entries = new LinkedHashMap<>();


    public PasswordDialogFragment() { }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        entries.clear();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle(R.string.inspwd);

        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        // Inflating with the builder's context applies the dialog's theme to the layout, and the
        // null parent is used because the dialog attaches the view itself.
        View view = inflater.inflate(R.layout.inspwd, null);

        builder.setView(view);
        PreferenceMigrator helper = new PreferenceMigrator(context);
        SharedPreferences preferences = helper.prefs;

        EditText editor = view.findViewById(R.id.pwdlen);
        // The length is stored as an int and shown as text, defaulting to 10 when no value is
        // stored.
        String value = String.valueOf(preferences.getInt("PwdLen", 10));
        editor.setText(new SpannableStringBuilder(value));

        EditText symbolsEditor = view.findViewById(R.id.symbols);
        value = preferences.getString("Symbols", "!@#$%^&*()-+=");
        // The null check ensures setText always receives a string, even if a null was stored.
        symbolsEditor.setText(new SpannableStringBuilder(value == null ? "" : value));

        CheckBox symbols = view.findViewById(R.id.incSym);
        boolean flag = preferences.getBoolean("IncSymbols", false);
        symbols.setChecked(flag);
        // The symbol box starts enabled only when symbols are included, and the listener below
        // keeps it in step with the checkbox.
        symbolsEditor.setEnabled(flag);

        // enable or disable the symbol text box according to our selection
        symbols.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                symbolsEditor.setEnabled(isChecked);
            }
        });

        CheckBox flags = view.findViewById(R.id.incA);
        // Upper case, lower case and digits default to included, while symbols default to
        // excluded.
        flag = preferences.getBoolean("IncAZ", true);
        flags.setChecked(flag);

        flags = view.findViewById(R.id.inca);
        flag = preferences.getBoolean("Incaz", true);
        flags.setChecked(flag);

        flags = view.findViewById(R.id.incNum);
        flag = preferences.getBoolean("IncNum", true);
        flags.setChecked(flag);

        Button genBtn = view.findViewById(R.id.genBtn);
        genBtn.setOnClickListener(new ClickHandler(5, view));

        builder.setPositiveButton(R.string.insert, new SavePasswordConfigListener(view, helper, symbolsEditor, this));

        builder.setNegativeButton(android.R.string.cancel, new CancelButtonListener(1));

        return builder.create();
    }
}
