/*
 * Routes a View's click to one of several actions, chosen by the integer kind given at
 * construction, with target holding the object that action needs. onClick casts target to the
 * class that its kind expects, so a handler built with a mismatched pair throws ClassCastException
 * only when clicked. Most kinds dismiss a dialog, while others open a picker or popup menu, toggle
 * a favourite, or act on a list row whose position is read from the clicked view's tags. Kind 5
 * builds a random password from character sets chosen on a form.
 */
package app.ui

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.widget.PopupMenu
import androidx.core.os.bundleOf
import app.auth.BiometricLoginFragment
import app.auth.LoginDialogFragment
import com.briderio.pifile.MainFragment
import com.briderio.pifile.R
import java.security.SecureRandom
import java.util.HashSet

/**
 * The kind values 0 to 13 each have their own branch, and every other value treats target as a
 * LoginDialogFragment and verifies its password, throwing if target is null.
 */
class ClickHandler(val kind: Int, val target: Any?) :
    View.OnClickListener {
    /** Opens the popup menu of a type row. */
    constructor(holder: TypeManagerFragment.TypeViewHolder) : this(11, holder)

    override fun onClick(v: View) {
        when (kind) {
            2 -> (target as MigrateFragment).pickFileLauncher.launch(null)
            8 -> (target as ManageCollectionsFragment).dismiss()
            7 -> {
                // The clicked view must carry its group and child positions as Int tags under
                // R.id.grouppos and R.id.childpos, and a null item from getItem throws here.
                val tapCat = (target as MainFragment.CategoryAdapter).viewData.getItem(
                    v.getTag(R.id.grouppos) as Int,
                    v.getTag(R.id.childpos) as Int
                )!!
                target.toggleFavourite(v, tapCat)
            }
            10 -> {
                val frag = target as TypeEditFragment
                val menu = PopupMenu(frag.requireContext(), v)
                menu.inflate(R.menu.fieldpopup)
                // The view's plain tag is the field's index in fieldData, and the menu listener
                // gets that field and the anchor view.
                val field = frag.fieldData[v.tag as Int]
                // "New field" is only offered while there are fewer than 10 fields.
                menu.menu.findItem(R.id.newfield)?.isVisible = frag.fieldData.size < 10
                menu.setOnMenuItemClickListener(FieldMenuListener(frag, field, v))
                menu.show()
            }
            1 -> {
                val frag = target as CategoryEditFragment
                val picker = IconPickerDialog()
                picker.arguments = bundleOf("KeyName" to "PickIcon", "Selection" to frag.selectedIcon)
                picker.show(frag.parentFragmentManager, "pickimage")
            }
            0 ->
                (target as AboutFragment).dismiss()
            3 -> (target as FieldEditorFragment).dismiss()
            // Dismiss.
            4 ->
                //dismiss.
                (target as IconPickerDialog).dismiss()
            5 -> {
                // Here target is the form's root view. Each checked box adds its set to the pool
                // in this order: upper case, digits, lower case, then the user's own symbols text.
                val rv: View = target as View
                val allchars = StringBuilder()
                val na = rv.findViewById<CheckBox>(R.id.incA).isChecked
                val nb = rv.findViewById<CheckBox>(R.id.inca).isChecked
                val nn = rv.findViewById<CheckBox>(R.id.incNum).isChecked
                val sy = rv.findViewById<CheckBox>(R.id.incSym).isChecked
                if (na) {
                    allchars.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ")
                }
                if (nn) {
                    allchars.append("0123456789")
                }
                if (nb) {
                    allchars.append("abcdefghijklmnopqrstuvwxyz")
                }
                if (sy) {
                    allchars.append(rv.findViewById<EditText>(R.id.symbols).text.toString())
                }
                val rand = StringBuilder()

                // A length field that is empty or not a whole number falls back to 10.
                var len: Int
                try {
                    len = rv.findViewById<EditText>(R.id.pwdlen).text.toString().toInt()
                } catch (e: NumberFormatException) {
                    len = 10
                }

                val aclen = allchars.length
                val set = HashSet<Int>()
                var i = 0
                // Each character position is used at most once, so stop when all are used.
                while (i < len && i < aclen) {
                    // The loop draws a random index into the pool and retries if that index was
                    // drawn before. With upper case and digits checked, the pool has 36
                    // characters, so a length of 50 yields 36 characters. A length of zero or
                    // less, or an empty pool, yields an empty password. Repeated characters in the
                    // symbols text count as separate positions, and each can be drawn.
                    var j: Int = SecureRandom().nextInt(aclen)
                    if (set.contains(j)) continue
                    set.add(j)
                    rand.append(allchars[j])
                    i++
                }
                rv.findViewById<EditText>(R.id.pwd).setText(rand.toString())
            }
            //dismiss.
            6 -> (target as ItemEditFragment).dismiss()
            9 -> {
                val holder: ManageCollectionsFragment.CollectionViewHolder? = target as ManageCollectionsFragment.CollectionViewHolder
                // The view's tag is the row position passed to the holder's delete handler.
                holder!!.onDeleteClick(v, v.tag as Int)
            }
            11 -> {
                val holder: TypeManagerFragment.TypeViewHolder? = target as TypeManagerFragment.TypeViewHolder
                holder!!.menuCallback(v, v.tag as Int)
            }
            12 -> (target as ViewImageFragment).dismiss()
            13 -> {
                val fragment = target as BiometricLoginFragment
                // resultCode 2 closes the app, as the back key does (DialogKeyListener).
                fragment.resultCode = 2
                fragment.dismiss()
            }
            else ->
                (target as LoginDialogFragment?)!!.verifyPassword()
        }
    }

}

/**
 * This gives the launcher that MigrateFragment exposes as pickerLauncher the name used by kind 2.
 * It is visible only in this file.
 */
private val MigrateFragment.pickFileLauncher get() = pickerLauncher
