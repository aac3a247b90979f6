/*
 * Positive-button handler of the password dialog. It takes the typed password, or a generated one
 * when the field is empty. It saves the generator options from the check boxes, the length field
 * and the symbols field into the preferences held by PreferenceMigrator. Last, it posts the
 * password to the owner as the InsertPassword fragment result and dismisses the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.briderio.pifile.R;

import m3.AppUtils;

public final class SavePasswordConfigListener implements android.content.DialogInterface.OnClickListener {
    public final PreferenceMigrator configs;
    public final PasswordDialogFragment owner;
    public final View view;
    public final EditText symbolsField;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PreferenceMigrator configs = this.configs;
        PasswordDialogFragment owner = this.owner;
        View view = this.view;
        String result = ((EditText)view.findViewById(R.id.pwd)).getText().toString();
        // generate a password when none was entered
        if (result.length() == 0) {
            ((Button)view.findViewById(R.id.genBtn)).performClick();
            // performClick runs the generate button's handler synchronously, so the field is read
            // again once that handler has run.
            result = ((EditText)view.findViewById(R.id.pwd)).getText().toString();
        }

        // Each option is written through its own editor and apply. apply updates the in-memory
        // preferences at once and writes to disk in the background.
        boolean incAZ = ((CheckBox)view.findViewById(R.id.incA)).isChecked();
        SharedPreferences savedConfigs = configs.prefs;
        SharedPreferences.Editor editor = savedConfigs.edit();
        editor.putBoolean("IncAZ", incAZ);
        editor.apply();
        boolean incaz = ((CheckBox)view.findViewById(R.id.inca)).isChecked();
        SharedPreferences.Editor editor2 = savedConfigs.edit();
        editor2.putBoolean("Incaz", incaz);
        editor2.apply();
        boolean incNum = ((CheckBox)view.findViewById(R.id.incNum)).isChecked();
        SharedPreferences.Editor editor3 = savedConfigs.edit();
        editor3.putBoolean("IncNum", incNum);
        editor3.apply();
        boolean sym = ((CheckBox)view.findViewById(R.id.incSym)).isChecked();
        SharedPreferences.Editor editor4 = savedConfigs.edit();
        editor4.putBoolean("IncSymbols", sym);
        editor4.apply();
        // 10 is kept when the length field holds no whole number, e.g. an empty field or "12a".
        int pwdlen = 10;

        try {
            pwdlen = Integer.parseInt(((EditText)view.findViewById(R.id.pwdlen)).getText().toString());
        } catch (NumberFormatException ex) {
        }

        SharedPreferences.Editor editor5 = savedConfigs.edit();
        // A parsed value is stored as typed, with no range check, so 0 or -3 is saved as is.
        editor5.putInt("PwdLen", pwdlen);
        editor5.apply();
        // The symbol set is read from symbolsField, not from R.id.pwd.
        String symbols = this.symbolsField.getText().toString();
        SharedPreferences.Editor editor6 = savedConfigs.edit();
        editor6.putString("Symbols", symbols);
        editor6.apply();
        // The result is posted under InsertPassword before dismiss, so the owner's listener for
        // that key receives the password.
        AppUtils.setFragmentResult(owner, "InsertPassword", AppUtils.bundleOf(new kotlin.Pair<>("Password",result)));
        dialog.dismiss();
    }

    /**
     * v is the dialog's inflated layout, which every id lookup in onClick searches.
     */
    public SavePasswordConfigListener(View v, PreferenceMigrator prefs, EditText symbolsField, PasswordDialogFragment owner) {
        this.view = v;
        this.configs = prefs;
        this.symbolsField = symbolsField;
        this.owner = owner;
    }
}
