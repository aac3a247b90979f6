/*
 * Asks for the app password in a dialog and hands it back as a result. The ok button and the Enter
 * key both lead to verifyPassword, which checks the text with the repository of the
 * activity-scoped DataViewModel. On success it puts the password and the fingerprint checkbox
 * state in resultBundle, sets RESULT_OK and dismisses. A count of wrong tries is kept across
 * instance-state saves and dismisses the dialog once it is reached. The fingerprint checkbox shows
 * only with a secure keyguard and enrolled fingerprints.
 */
package app.auth

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.Toast
import android.widget.Toast.LENGTH_LONG
import android.widget.Toast.LENGTH_SHORT
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import app.ui.BaseResultDialog
import app.ui.DataViewModel
import com.briderio.pifile.R
import com.google.android.material.textfield.TextInputEditText
import androidx.appcompat.widget.Toolbar
import java.security.spec.InvalidKeySpecException

internal class LoginDialogFragment : BaseResultDialog() {
    override fun getResultKey(): String = "LoginDialog"
    override fun getLayoutId() = R.layout.pwddialog

    lateinit var inputMethodManager: InputMethodManager
    /**
     * Counts wrong non-empty passwords and is saved under Attempts, so recreation does not reset
     * it.
     */
    var failedAttempts = 0

    private val toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)

    private val viewModel by lazy { ViewModelProvider(requireActivity()).get(DataViewModel::class.java) }


    private val focusRunnable = Runnable {
        view?.findViewById<TextInputEditText>(R.id.password)?.requestFocus()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // There is no saved state on first creation, so the count starts at 0.
        failedAttempts = savedInstanceState?.getInt("Attempts") ?: 0
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("Attempts", failedAttempts)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        toolbar.setTitle(R.string.app_name)

        view.findViewById<Button>(R.id.cancel_button).setOnClickListener{ dismiss() }
        view.findViewById<Button>(R.id.okbtn).setOnClickListener{ verifyPassword() }
        val fingerprintCheck = view.findViewById<CheckBox>(R.id.use_fingerprint_in_future_check)
        val context = requireContext()
        // Below API 23 both managers stay null, which makes fingerPrintAvail false and hides the
        // checkbox.
        val keyguardManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) context.getSystemService(Activity.KEYGUARD_SERVICE) as KeyguardManager? else null
        val fingerprintManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) context.getSystemService(FingerprintManager::class.java) else null
        val hasSecureKeyguard = keyguardManager?.isKeyguardSecure ?: false
        val fingerPrintAvail = hasSecureKeyguard && (fingerprintManager?.hasEnrolledFingerprints() ?: false)

        fingerprintCheck.visibility = when {
            fingerPrintAvail -> VISIBLE
            else -> GONE
        }
        // Missing arguments or a missing UseBio key leave the box unchecked.
        fingerprintCheck.isChecked = arguments?.getBoolean("UseBio") ?: false

        val pwd = view.findViewById<TextInputEditText>(R.id.password)
        // Enter key submits the password
        pwd.setOnKeyListener { _, keyCode, event ->
            when {
                // Only key-down submits, so one Enter press checks once. Returning true keeps the
                // Enter from reaching the field.
                event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER -> {
                    verifyPassword()
                    true
                }
                else -> false
            }
        }
        pwd.requestFocus()
        pwd.postDelayed(focusRunnable, 500)
    }

    fun verifyPassword() {

        val goodpassword = try {
            val enteredPwd = requireView().findViewById<TextInputEditText>(R.id.password).text.toString()
            when {
                // A blank entry is rejected before the repository check and does not count as a
                // failed attempt.
                enteredPwd.isEmpty() -> {
                    Toast.makeText(context, R.string.noblankpwd, LENGTH_LONG).show()
                    false
                }
                viewModel.repository.checkPassword(enteredPwd.toCharArray()) -> true
                else -> {
                    // Trace: the first five wrong passwords raise the count from 0 to 5 with a
                    // toast each. The sixth finds 5 and dismisses without setting a result here.
                    if (failedAttempts >= 5) dismiss()
                    else {
                        failedAttempts++
                        Toast.makeText(context, R.string.badpwd, LENGTH_SHORT).show()
                    }
                    false
                }
            }
        } catch (ex: InvalidKeySpecException) {
            // A key-spec failure shows its message and counts as not good, with failedAttempts
            // left unchanged.
            Toast.makeText(context, ex.message, LENGTH_SHORT).show()
            false
        }
        if (goodpassword) {
            // UseFingerprint reads the checkbox even when it is hidden.
            resultBundle = bundleOf(
                "Password" to requireView().findViewById<TextInputEditText>(R.id.password).text.toString(),
                "UseFingerprint" to requireView().findViewById<CheckBox>(R.id.use_fingerprint_in_future_check).isChecked
            )
            resultCode = Activity.RESULT_OK
            dismiss()
        }
    }

}
