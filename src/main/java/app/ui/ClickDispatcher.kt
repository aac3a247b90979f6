/*
 * Serves many click sources with one View.OnClickListener: caseIndex picks the action and target
 * is cast to the type that action expects, so a caseIndex paired with the wrong target fails with
 * ClassCastException at click time. The actions dismiss a dialog, forward the click to a row
 * callback, open an editor or picker dialog with a result key in its arguments, or check the
 * password typed into BiometricLoginFragment. The clicked view is used only where its tag or the
 * view itself is forwarded.
 */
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
import app.dialog.ListItemViewHolder
import m3.AppUtils
import com.briderio.pifile.MainFragment
import com.briderio.pifile.R
import com.google.android.material.textfield.TextInputEditText


class ClickDispatcher(private val caseIndex: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (caseIndex) {
            0 -> {
                val fragment = target as FindResultsFragment
                fragment.dismiss()
            }

            1 -> {
                val holder = target as FindResultViewHolder
                // The clicked view must be non-null and carry an Int tag, which is handed to the
                // holder's menu callback.
                val tag = view!!.tag as Int
                holder.menuCallback.invoke(view, tag)
            }

            2 -> {
                val fragment = target as ItemEditFragment
                val picker = IconPickerDialog()
                // "PickIcon" is the key the picker reports its choice under, and "Selection"
                // preselects the item's current icon index.
                val args = AppUtils.bundleOf(
                    Pair<String, Any>("KeyName", "PickIcon"),
                    Pair<String, Any?>("Selection", fragment.imageIndex)
                )
                picker.arguments = args
                picker.show(fragment.parentFragmentManager, "pickimage")
            }

            3 -> {
                val fragment = target as MainFragment
                fragment.clearSelection()
                fragment.hideFab()
                val dialog = CategoryEditFragment()
                // No CategoryID is passed, so CategoryEditFragment treats this as a new category
                // and returns its result under "AddCategory".
                val args = AppUtils.bundleOf(Pair<String, Any>("KeyName", "AddCategory"))
                dialog.arguments = args
                dialog.show(fragment.parentFragmentManager, "addcate")
            }

            4 -> {
                val fragment = target as ManageCollectionsFragment
                val dialog = CollectionEditFragment()
                dialog.arguments = AppUtils.bundleOf(Pair<String, Any>("KeyName", "ManageAddCollection"))
                dialog.show(fragment.parentFragmentManager, "addcoll")
            }

            5 -> {
                // BiometricLoginFragment click
                run {
                    val fragment = target as BiometricLoginFragment
                    val password = fragment.findCachedView<TextInputEditText>(R.id.password)!!.text.toString()
                    // The repository is opened before checkPassword is called on it.
                    fragment.viewModel.repository.open(fragment.requireContext())
                    if (!fragment.viewModel.repository.checkPassword(password.toCharArray())) {
                        Toast.makeText(fragment.requireContext(), R.string.badpwd, Toast.LENGTH_SHORT).show()
                        // Each failure increments retryCount until it reaches 5, and the next
                        // failure presses the cancel button instead; starting from a count of 0,
                        // the sixth wrong password cancels the login.
                        if (fragment.retryCount >= 5) {
                            fragment.findCachedView<Button>(R.id.cancel_button)!!.performClick()
                        } else {
                            fragment.retryCount++
                        }
                    } else {
                        // In state 1 the fingerprint checkbox is saved as a preference, and a new
                        // key is created only when the box is checked.
                        if (fragment.state == 1) {
                            androidx.preference.PreferenceManager.getDefaultSharedPreferences(fragment.requireContext())
                                .edit()
                                .putBoolean(
                                    fragment.getString(R.string.use_fingerprint_to_authenticate_key),
                                    fragment.findCachedView<CheckBox>(R.id.use_fingerprint_in_future_check)!!.isChecked
                                )
                                .apply()
                            if (fragment.findCachedView<CheckBox>(R.id.use_fingerprint_in_future_check)!!.isChecked) {
                                fragment.biometricHelper.createKey()
                            }
                        }
                        // The password was already copied into password, so clearing the field
                        // does not change what is passed on below.
                        fragment.findCachedView<TextInputEditText>(R.id.password)!!.setText("")
                        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext())
                        // copy the settings of the old preferences file once
                        if (sharedPreferences.getInt("Version", 0) == 0) {
                            val configs = fragment.requireContext()
                                .getSharedPreferences("AndroidPIFileConfigs", Context.MODE_PRIVATE)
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
                        if (fragment.findCachedView<TextInputEditText>(R.id.password) != null) {
                            // useFingerprint is true only in state 1 and when the stored flag is
                            // set; finishWithResult gets it together with the password before the
                            // dialog is dismissed.
                            val useFingerprint =
                                fragment.state == 1 && sharedPreferences.getBoolean(
                                    "use_fingerprint_to_authenticate_key",
                                    false
                                )
                            fragment.finishWithResult(password, useFingerprint)
                        }
                        fragment.dismiss()
                    }
                }
            }

            6 -> {
                val fragment = target as ChangePasswordFragment
                fragment.dismiss()
            }

            7 -> {
                val fragment = target as LoginDialogFragment
                fragment.dismiss()
            }

            8 -> {
                val fragment = target as NewPasswordFragment
                fragment.dismiss()
            }

            else -> {
                // Every other caseIndex treats target as a list row: the click is forwarded with
                // the row's adapter position, and nothing happens when no listener is set.
                val holder = target as ListItemViewHolder<*>
                val listener = holder.clickListener
                if (listener != null) listener.invoke(view!!, holder.adapterPosition)
            }
        }
    }
}
