package app.ui

import android.content.Context
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.Toast
import app.auth.BiometricLoginFragment
import app.auth.ChangePasswordFragment
import app.auth.LoginDialogFragment
import app.auth.NewPasswordFragment
import app.ui.CategoryEditFragment2 as CollectionEditFragment
import m3.AppUtils
import com.briderio.pifile.MainFragment
import com.briderio.pifile.R
import com.google.android.material.textfield.TextInputEditText

private typealias ListItemViewHolder = app.dialog.ItemViewHolder<*>

/**
 * One listener for several screens: caseIndex picks the branch, and target must be the type that
 * branch casts to, or the click throws ClassCastException.
 */
class ClickHandler2(private val caseIndex: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (caseIndex) {
            0 -> {
                val f = target as FindResultsFragment
                f.dismiss()
            }

            1 -> {
                val vh = target as FindResultViewHolder
                // The clicked view must be non-null and carry an Int tag; the tag is passed to the
                // menu callback as the row's identifier.
                val tag = view!!.tag as Int
                vh.menuCallback.invoke(view, tag)
            }

            2 -> {
                val f = target as ItemEditFragment
                val i = IconPickerDialog()
                val b = AppUtils.bundleOf(
                    Pair<String, Any>("KeyName", "PickIcon"),
                    Pair<String, Any?>("Selection", f.imageIndex)
                )
                i.arguments = b
                i.show(f.parentFragmentManager, "pickimage")
            }

            3 -> {
                val m = target as MainFragment
                m.clearSelection()
                m.hideFab()
                val i = CategoryEditFragment()
                val b = AppUtils.bundleOf(Pair<String, Any>("KeyName", "AddCategory"))
                i.arguments = b
                i.show(m.parentFragmentManager, "addcate")
            }

            4 -> {
                val c = target as ManageCollectionsFragment
                val d = CollectionEditFragment()
                d.arguments = AppUtils.bundleOf(Pair<String, Any>("KeyName", "ManageAddCollection"))
                d.show(c.parentFragmentManager, "addcoll")
            }

            5 -> {
                // BiometricLoginFragment click
                run {
                    val f = target as BiometricLoginFragment
                    // The password text is read before the repository is opened and before the
                    // field is cleared further down, so this local keeps it for finishWithResult.
                    val password = f.findCachedView<TextInputEditText>(R.id.password)!!.text.toString()
                    f.viewModel.repository.open(f.requireContext())
                    if (!f.viewModel.repository.checkPassword(password.toCharArray())) {
                        Toast.makeText(f.requireContext(), R.string.badpwd, Toast.LENGTH_SHORT).show()
                        // Cancel is triggered only once retryCount has reached 5; otherwise each
                        // wrong password increments it. Starting from 0, the sixth wrong password
                        // in a row cancels.
                        if (f.retryCount >= 5) {
                            f.findCachedView<Button>(R.id.cancel_button)!!.performClick()
                        } else {
                            f.retryCount++
                        }
                    } else {
                        // Only in state 1 is the checkbox choice stored and, when checked,
                        // biometricHelper.a() called.
                        if (f.state == 1) {
                            androidx.preference.PreferenceManager.getDefaultSharedPreferences(f.requireContext())
                                .edit()
                                .putBoolean(
                                    f.getString(R.string.use_fingerprint_to_authenticate_key),
                                    f.findCachedView<CheckBox>(R.id.use_fingerprint_in_future_check)!!.isChecked
                                )
                                .apply()
                            if (f.findCachedView<CheckBox>(R.id.use_fingerprint_in_future_check)!!.isChecked) {
                                f.biometricHelper.createKey()
                            }
                        }
                        f.findCachedView<TextInputEditText>(R.id.password)!!.setText("")
                        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(f.requireContext())
                        // copy the settings of the old preferences file once
                        if (sharedPreferences.getInt("Version", 0) == 0) {
                            val configs = f.requireContext()
                                .getSharedPreferences("AndroidPIFileConfigs", Context.MODE_PRIVATE)
                            // Stored with commit() so the copy is written before the read below.
                            // Keys missing from the old file get these defaults, and writing
                            // Version 101 stops the copy from running again.
                            sharedPreferences.edit()
                                .putBoolean("LockAuto", configs.getBoolean("LockAuto", true))
                                .putBoolean("FullCheck", configs.getBoolean("FullCheck", false))
                                .putInt("PwdLen", configs.getInt("PwdLen", 10))
                                .putString("Symbols", configs.getString("Symbols", "!@#\$%^&*()-+="))
                                .putBoolean("IncSymbols", configs.getBoolean("IncSymbols", false))
                                .putBoolean("IncAZ", configs.getBoolean("IncAZ", true))
                                .putBoolean("Incaz", configs.getBoolean("Incaz", true))
                                .putBoolean("IncNum", configs.getBoolean("IncNum", true))
                                .putInt("Version", 101)
                                .commit()
                        }
                        // The result is delivered only while the password view still exists.
                        if (f.findCachedView<TextInputEditText>(R.id.password) != null) {
                            // Fingerprint use is reported only in state 1 and when the stored flag
                            // is true.
                            val useFingerprint =
                                f.state == 1 && sharedPreferences.getBoolean(
                                    "use_fingerprint_to_authenticate_key",
                                    false
                                )
                            f.finishWithResult(password, useFingerprint)
                        }
                        f.dismiss()
                    }
                }
            }

            6 -> {
                val f = target as ChangePasswordFragment
                f.dismiss()
            }

            7 -> {
                val f = target as LoginDialogFragment
                f.dismiss()
            }

            8 -> {
                val f = target as NewPasswordFragment
                f.dismiss()
            }

            else -> {
                val vh = target as ListItemViewHolder
                val listener = vh.clickListener
                // A row with no clickListener ignores the click.
                if (listener != null) listener.invoke(view!!, vh.adapterPosition)
            }
        }
    }
}
