package app.ui

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import app.dialog.ConfirmDialogFragment
import app.dialog.ConfirmDialogListener

/**
 * Routes a button click by action: 0 add-attachment choice, 1 type-picker cancel, 2 type-in-use
 * cancel, anything else confirm-dialog negative. fragment must be the matching class or the cast
 * throws.
 */
class DialogResultListener(val fragment: DialogFragment, val action: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (action) {
            0 -> {
                val addatt = (fragment as AddAttachmentDialog)
                // The result key is the KeyName argument, or the literal "KeyName" when absent;
                // the caller must listen on that key.
                val key: String = addatt.requireArguments().getString("KeyName", "KeyName")
                val rv =
                    bundleOf(Pair("ResultCode", Activity.RESULT_OK), Pair("Selection", which))
                addatt.setFragmentResult(key, rv)
                dialog!!.dismiss()
            }
            1 -> {
                val typePicker = fragment as TypePickerDialog
                dialog!!.cancel()
                val key: String = typePicker.requireArguments().getString("KeyName", "KeyName")
                typePicker.setFragmentResult(
                    key,
                    bundleOf(Pair("ResultCode", Activity.RESULT_CANCELED))
                )
            }
            2 -> {
                val fragTWarn = fragment as TypeUsedDialogFragment
                fragTWarn.setFragmentResult(
                    "TypeWarning",
                    bundleOf(Pair("ResultCode", Activity.RESULT_CANCELED))
                )
                dialog!!.cancel()
            }
            else -> {
                val confDialog = fragment as ConfirmDialogFragment
                dialog?.dismiss()
                // An activity implementing ConfirmDialogListener gets the callback directly, and no
                // fragment result is sent.
                if (confDialog.activity is ConfirmDialogListener) {
                    val listener = confDialog.activity as ConfirmDialogListener
                    // requireArguments() fails fast when the dialog was shown without arguments
                    confDialog.requireArguments().getInt("DialogID")
                    confDialog.requireArguments()
                    listener.onNegativeButtonClick()
                } else {
                    // The result copies the dialog's arguments and adds the code, so the receiver
                    // can read back values such as Index.
                    val retBundle = Bundle(confDialog.arguments)
                    retBundle.putInt("ResultCode", Activity.RESULT_CANCELED)
                    val key: String = confDialog.requireArguments().getString("QuestionKey", "QuestionKey")
                    confDialog.setFragmentResult(key, retBundle)
                }
            }
        }
    }
}
