package app.dialog

import android.content.DialogInterface
import android.os.Bundle
import m3.AppUtils

/**
 * kind 0 is the positive button and reports a confirm; any other value is the neutral button.
 */
class ConfirmButtonListener(val fragment: ConfirmDialogFragment, val kind: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> {
                // Without a listening activity, the answer is delivered as a fragment result.
                if (fragment.activity !is ConfirmDialogListener) {
                    val result  = Bundle(fragment.arguments)
                    // -1 (RESULT_OK) marks a confirm; the neutral branch stores 1 under the same key.
                    result.putInt("ResultCode", -1)
                    // Falls back to "QuestionKey" when the arguments hold no key, so the result
                    // listener must register under the same default.
                    val key     = fragment.requireArguments().getString("QuestionKey", "QuestionKey")
                    AppUtils.setFragmentResult(fragment, key, result)
                } else {
                    val buttonListener  = fragment.activity as ConfirmDialogListener
                    fragment.requireArguments().getInt("DialogID")
                    fragment.requireArguments()
                    buttonListener.onConfirmed()
                }
                dialog?.dismiss()
            }
            else -> {
                // Unlike the positive branch, this dismisses before delivering the answer.
                dialog?.dismiss()
                if (fragment.activity !is ConfirmDialogListener) {
                    val result  = Bundle(fragment.arguments)
                    result.putInt("ResultCode", 1)
                    val key     = fragment.requireArguments().getString("QuestionKey", "QuestionKey")
                    AppUtils.setFragmentResult(fragment, key, result)
                } else {
                    val buttonListener  = fragment.activity as ConfirmDialogListener
                    fragment.requireArguments().getInt("DialogID")
                    fragment.requireArguments()
                    buttonListener.onConfirmed()
                }
            }
        }
    }
}
