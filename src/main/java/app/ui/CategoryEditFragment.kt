/*
 * Edits a category's name and its two icon indexes in a dialog that reports under the key passed
 * as "KeyName". On first creation onViewCreated either loads an existing category from the shared
 * repository or builds a new one from the arguments. On recreation it takes only the two icon
 * indexes back from the saved state. Views are reached through findCachedView, whose cache
 * onDestroyView empties, and icon picks come back through the "PickIcon" and "PickDefIcon" result
 * listeners.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import ui.input.ClickListenerAdapter as MenuItemClickHandler
import m3.AppUtils
import app.ui.PickIconResultCallback as PickDefIconResultCallback
import com.briderio.pifile.R
import com.google.android.material.textfield.TextInputEditText
import java.io.UnsupportedEncodingException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException

class CategoryEditFragment : BaseResultDialog() {
    private val viewCache = mutableMapOf<Int, View>()

    @JvmField
    var imageId = 1
    @JvmField
    var defImageId = 7
    // The name the icon picker's caller reads imageId by.
    val selectedIcon get() = imageId
    /**
     * Falls back to the literal "KeyName" when the argument is absent; ClickDispatcher passes
     * "AddCategory" when it opens this dialog for a new category.
     */
    override fun getResultKey() = run { requireArguments().getString(
        "KeyName",
        "KeyName"
    )!! }
    override fun getLayoutId() = R.layout.cateedit
    /**
     * Scoped to the activity, so the same DataViewModel and repository are shared with that
     * activity's other fragments; NONE skips locking, so the first read must not race across
     * threads.
     */
    val viewModel: DataViewModel by lazy(LazyThreadSafetyMode.NONE) { ViewModelProvider(requireActivity()).get(DataViewModel::class.java) }

    /**
     * These keys must match the ones read back in onViewCreated, or a recreated dialog would get 0
     * for both icons.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("ImageID",imageId)
        outState.putInt("DefImageID",defImageId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        findCachedView<Toolbar>(R.id.toolbar)!!.apply {
            setTitle(R.string.app_name)
            setNavigationIcon(R.drawable.ic_close_black_24dp)
            setNavigationOnClickListener(CategoryEditClickListener(this@CategoryEditFragment, 0))

            inflateMenu(R.menu.ok)
            setOnMenuItemClickListener(MenuItemClickHandler(1, this@CategoryEditFragment))
        }
        // The repository is opened before getCategory, encodeText and decodeText are called on it
        // below.
        viewModel.repository.open(requireContext())
        if (savedInstanceState == null) {
            var category = CategoryRecord()
            // A CategoryID of -1, the default when absent, means a fresh CategoryRecord; an ID the
            // repository can't find throws on the !!.
            val categoryId = requireArguments().getLong("CategoryID", -1)
            if (categoryId != -1L) {
                category = viewModel.repository.getCategory(categoryId)!!
            }
            // Example: arguments {Category: "Work", Image: 3} without CategoryID store
            // encodeText("Work") as the name, set imageId to 3 and keep the fresh record's default
            // icon; the name is stored encoded because it is decoded again before display.
            if (categoryId == -1L && requireArguments().containsKey("Category")) {
                try {
                    category.name = viewModel.repository.encodeText(requireArguments().getString("Category", ""))
                } catch (e: Exception) {
                    when (e) {
                        is UnsupportedEncodingException, is IllegalBlockSizeException, is BadPaddingException -> showError(
                            e,
                            context,
                            0
                        )
                        else -> throw e
                    }
                }
                imageId = requireArguments().getInt("Image", category.image)
                defImageId = requireArguments().getInt("DefaultIcon", category.defaultIcon)
            } else {
                imageId = category.image
                defImageId = category.defaultIcon
            }
            try {
                findCachedView<TextInputEditText>(R.id.nameedit)!!.text = SpannableStringBuilder(viewModel.repository.decodeText(category.name))
            } catch (e: Exception) {
                when (e) {
                    is UnsupportedEncodingException, is IllegalBlockSizeException, is BadPaddingException -> showError(
                        e,
                        context,
                        0
                    )
                    else -> throw e
                }
            }
        } else {
            imageId = savedInstanceState.getInt("ImageID")
            defImageId = savedInstanceState.getInt("DefImageID")
        }
        val inputManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard request is posted 500 ms later because showSoftInput has no effect until
        // the field is attached and focused.
        findCachedView<TextInputEditText>(R.id.nameedit)!!.postDelayed({inputManager.showSoftInput(findCachedView<TextInputEditText>(R.id.nameedit), 0)}, 500)
        // imageId and defImageId index into AppUtils.iconIds, so an index outside that array
        // throws here.
        AppUtils.iconIds.let {
            findCachedView<ImageButton>(R.id.imgbtn)!!.apply {
                setImageResource(it[imageId])
                setOnClickListener(ClickHandler(1, this@CategoryEditFragment))
            }
            findCachedView<ImageButton>(R.id.defimgbtn)!!.apply {
                setImageResource(it[defImageId])
                setOnClickListener(CategoryEditClickListener(this@CategoryEditFragment, 1))
            }
        }
        // These keys must equal the "KeyName" the picker dialogs are started with, since a picker
        // reports its choice under that key.
        AppUtils.setFragmentResultListener(this, "PickIcon", ImageSelectionHandler(this))
        AppUtils.setFragmentResultListener(this, "PickDefIcon", PickDefIconResultCallback(this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the hierarchy just destroyed, and keeping them would hand
        // stale views to the next onViewCreated.
        clearCache()
    }

    override fun clearCache() {
        viewCache.clear()
    }

    // Looks a view up in the fragment's view and keeps it once found
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T? {
        var cached = viewCache[id]
        if (cached == null) {
            // Nothing is cached when the fragment has no view or the id is not found, so a later
            // call retries the lookup; the cast is unchecked, so asking for the wrong T fails with
            // ClassCastException at the caller.
            cached = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached as T
    }

    companion object {
        const val NO_ARG = 0
    }
}

// A CategoryRecord holds its ImageID in imageId and its DefaultImageID in defaultImageId.
private val CategoryRecord.image get() = imageId
private val CategoryRecord.defaultIcon get() = defaultImageId
