/*
 * Serves as the button click handler for several dialogs, with action choosing which dialog class
 * the fragment is cast to and how the answer is sent. Actions 0 to 2 answer through fragment
 * results. Any other value is treated as a confirm dialog's negative button, which either calls
 * the hosting activity or sends a fragment result. Most keys come from the dialog's own arguments,
 * so the caller that showed the dialog decides where the answer goes.
 */
package app.ui

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import app.dialog.ConfirmDialogFragment
import app.dialog.ConfirmDialogListener

class DialogResultListener(val fragment: DialogFragment, val action: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (action) {
            0 -> {
                // Here which is the index of the chosen entry. It is returned with RESULT_OK under
                // the KeyName argument, or under the literal KeyName if that argument is absent.
                val attachDialog = (fragment as AddAttachmentDialog)
                val key: String = attachDialog.requireArguments().getString("KeyName", "KeyName")
                val result =
                    bundleOf(Pair("ResultCode", Activity.RESULT_OK), Pair("Selection", which))
                attachDialog.setFragmentResult(key, result)
                dialog!!.dismiss()
            }
            1 -> {
                val typePicker = fragment as TypePickerDialog
                // The picker is cancelled before its RESULT_CANCELED is posted, while action 0
                // dismisses only after sending.
                dialog!!.cancel()
                val key: String = typePicker.requireArguments().getString("KeyName", "KeyName")
                typePicker.setFragmentResult(
                    key,
                    bundleOf(Pair("ResultCode", Activity.RESULT_CANCELED))
                )
            }
            2 -> {
                val warningDialog = fragment as TypeUsedDialogFragment
                // The warning always answers under the fixed key TypeWarning, so the listener must
                // register exactly that key.
                warningDialog.setFragmentResult(
                    "TypeWarning",
                    bundleOf(Pair("ResultCode", Activity.RESULT_CANCELED))
                )
                dialog!!.cancel()
            }
            else -> {
                // Every action other than 0, 1 and 2 lands here, and the cast throws if the
                // fragment is not a ConfirmDialogFragment.
                val confirmDialog = fragment as ConfirmDialogFragment
                dialog?.dismiss()
                // An activity implementing ConfirmDialogListener gets the callback directly, and no
                // fragment result is sent.
                if (confirmDialog.activity is ConfirmDialogListener) {
                    val listener = confirmDialog.activity as ConfirmDialogListener
                    // requireArguments() fails fast when the dialog was shown without arguments
                    confirmDialog.requireArguments().getInt("DialogID")
                    confirmDialog.requireArguments()
                    listener.onNegativeButtonClick()
                } else {
                    // The result is a copy of all the dialog's arguments, so values such as Index
                    // reach the listener together with RESULT_CANCELED.
                    val result = Bundle(confirmDialog.arguments)
                    result.putInt("ResultCode", Activity.RESULT_CANCELED)
                    // QuestionKey names the result key, as FieldMenuListener does with DeleteType.
                    val key: String = confirmDialog.requireArguments().getString("QuestionKey", "QuestionKey")
                    confirmDialog.setFragmentResult(key, result)
                }
            }
        }
    }
}
