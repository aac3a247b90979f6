/*
 * Shows the collection list and routes each action through a child dialog that answers with a
 * fragment result. The add button and row clicks open CollectionEditFragment, and the delete
 * button opens a confirm dialog. Each result listener checks for RESULT_OK, updates the view model
 * or database, then calls loadCollections to rebuild the adapter from the database. Each bound row
 * counts the collections, so the last remaining one cannot be deleted. That keeps a collection
 * available for the delete listener to switch to when the stored one is removed.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.database.sqlite.SQLiteDoneException
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import m3.AppUtils
import app.dialog.ConfirmDialogFragment
import app.dialog.DataListAdapter
import app.dialog.ListItemViewHolder
import com.briderio.pifile.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.UnsupportedEncodingException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException

/**
 * Lists every collection with edit and delete actions. Adding and editing go to
 * CollectionEditFragment, deleting goes through a confirm dialog. Each reports back as a fragment
 * result whose key must match a listener registered in onViewCreated.
 */
class ManageCollectionsFragment : BaseResultDialog(){
    /**
     * It is scoped to the activity, so this screen shares one instance with the other fragments
     * that ask requireActivity() for it. Being lazy, it must not be read before the fragment is
     * attached.
     */
    private val viewModel: DataViewModel by lazy {ViewModelProvider(requireActivity()).get(DataViewModel::class.java)}
    /**
     * Each loadCollections call replaces it. The click lambdas read this property when clicked, so
     * they resolve positions against the adapter currently shown.
     */
    private lateinit var collectionAdapter: CollectionAdapter

    override fun getLayoutId(): Int {
      return R.layout.editcolls
    }

    override fun getResultKey(): String {
     return "KeyName"
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.managecols)
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener { dismiss() }

        // The repository is opened before loadCollections, which reads the collections through
        // getDb().
        viewModel.repository.open(requireContext())
            requireView().findViewById<RecyclerView>(R.id.colllist).setHasFixedSize(true)
            requireView().findViewById<RecyclerView>(R.id.colllist).setLayoutManager(
                LinearLayoutManager(requireContext())
            )
            loadCollections()
            requireView().findViewById<FloatingActionButton>(R.id.fab)
                .setOnClickListener {
                    // The "KeyName" argument carries the result key the add listener below waits
                    // for, "ManageAddCollection".
                    CollectionEditFragment().apply {
                        arguments = bundleOf("KeyName" to "ManageAddCollection")
                        show(this@ManageCollectionsFragment.parentFragmentManager, "addcoll")
                    }
                }

        // Results with any ResultCode other than RESULT_OK are ignored. On success the view
        // model's items are refreshed and the list is rebuilt.
        setFragmentResultListener("ManageAddCollection") { _: String, result: Bundle ->
            if (result.getInt("ResultCode") == Activity.RESULT_OK) {
                viewModel.refreshItems()
                loadCollections()
            }
        }
        setFragmentResultListener("DeleteCollection") { _: String, res: Bundle ->
            if (res.getInt("ResultCode") == Activity.RESULT_OK) {
               // A missing CollectionID reads as -1. The delete then matches a row only if one has
               // that ID.
               val id: Long= res.getLong("CollectionID",-1)
                val repository = viewModel.repository
                repository.getDb().database!!.delete("Collections", "CollectionID = ?", arrayOf(id.toString()))
                repository.counter--
                val collections = viewModel.collectionsLive
                // removeAll changes the list in place, so observers of collectionsLive are not
                // notified until the value is reassigned below.
                collections.value!!.removeAll { item -> item.collectionId == id }
                // the current collection was deleted: switch to the first remaining one
                if (repository.getStoredOptionValue() == id) {
                    // At least one collection must remain here, which the disabled delete button
                    // on a sole collection ensures. Example: with collections 3 and 5 and stored
                    // option 3, deleting 3 sets the option to 5.
                    repository.setOption(collections.value!![0].collectionId)
                    viewModel.onCollectionChanged()
                }
                // Assigning the same list back is what makes collectionsLive notify its observers
                // of the removal.
                collections.value = collections.value
                loadCollections()
            }
        }
        setFragmentResultListener("EditCollection") { _: String, result: Bundle ->
            if (result.getInt("ResultCode") == Activity.RESULT_OK) {
                viewModel.refreshItems()
                loadCollections()
            }
        }
    }

    /**
     * Builds a new adapter from a fresh database read instead of updating the current one. Row
     * clicks open the editor, and the delete button opens the confirm dialog.
     */
    fun loadCollections(){
        collectionAdapter = CollectionAdapter(requireContext(),
            viewModel.repository.getDb().getCollections(), { _, position ->
                CollectionEditFragment().apply {
                    arguments = bundleOf("KeyName" to "EditCollection",
                        "CollectionID" to collectionAdapter.getItem(position).collectionId)
                    show(this@ManageCollectionsFragment.parentFragmentManager,"editcoll")
                }
            }, { _, position ->
                try {
                    // "QuestionKey" equals the delete listener's key. "CollectionID" uses the same
                    // key that listener reads back.
                    val bundle = Bundle().apply {
                        putString("QuestionKey", "DeleteCollection")
                        putString("Message", getString(R.string.askdelcol,
                            viewModel.repository.decodeText(collectionAdapter.getItem(position).name)))
                        putString("PosBtnText", getString(R.string.del))
                        putString("NegBtnText", getString(android.R.string.cancel))
                        putLong("CollectionID", collectionAdapter.getItem(position).collectionId)
                        putInt("Position", position)
                    }
                    ConfirmDialogFragment.ConfirmDialogFactory.show(parentFragmentManager, bundle)
                }catch (e: Exception){
                    // only decoding failures are reported, anything else is rethrown
                    when (e) {
                        is UnsupportedEncodingException, is IllegalBlockSizeException, is BadPaddingException ->
                            e.showError(context, 0)
                        else -> throw e
                    }
                }
            })

        requireView().findViewById<RecyclerView>(R.id.colllist).setAdapter(collectionAdapter)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The holder keeps the delete callback itself because ListItemViewHolder is given only the
     * click and long-click handlers.
     */
    inner class CollectionViewHolder(
        view: View,
        onItemClick: ((View, Int) -> Unit)?,
        onItemLongClick: ((View, Int) -> Boolean)?,
        deleteCallback: ((View, Int) -> Unit)
    ) :
        ListItemViewHolder<CollectionRecord>(view, onItemClick, onItemLongClick) {
        val onDeleteClick = deleteCallback
        val image: ImageView = view.findViewById(R.id.image)
        val nameView: TextView = view.findViewById(R.id.nameview)
        val deleteButton: ImageView = view.findViewById(R.id.delete)
    }

     inner class CollectionAdapter(
        context: Context,
        list: ArrayList<CollectionRecord>,
        private val onItemClick: ((View, Int) -> Unit)? = null,
        private val onDeleteButtonClick: (View, Int) -> Unit
    ): DataListAdapter<RecyclerView.ViewHolder, CollectionRecord>(list) {
        /**
         * This is always null, so no row gets a long-click handler.
         */
        private val onItemLongClick: ((View, Int) -> Boolean)? = null
        private val inflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as CollectionViewHolder
            val item = items[position]
            updateChecked(position)
            holder.image.setImageResource(AppUtils.iconIds[item.imageId])
            // The position is stored in the button's tag at bind time, and the click listener
            // passes that tag to the delete callback.
            val pos = holder.adapterPosition
            val deleteButton = holder.deleteButton
            deleteButton.tag = pos

            val db = viewModel.repository.getDb().database!!
            // Counts collections in the database, not in this adapter's list, once for every row
            // bound.
            val statement = db.compileStatement("SELECT Count(*) FROM Collections")
            var count = 0L
            try {
                // Count(*) returns one row, so SQLiteDoneException is not expected. If it occurs,
                // count stays 0 and the button is disabled.
                count = statement.simpleQueryForLong()
            } catch (e: SQLiteDoneException) {
                // no result row: count stays 0
            }
            statement.close()
            // the last remaining collection cannot be deleted
            if (count > 1) {
                deleteButton.isEnabled = true
                 deleteButton.setImageResource(R.drawable.ic_delete_black_24dp)
            } else {
                // A disabled view does not deliver clicks, so the listener set below never fires
                // for the last collection.
                deleteButton.isEnabled = false
                val del = deleteButton.context.getDrawableCompat(R.drawable.ic_delete_black_24dp)
                // The grey tint makes the disabled state visible, because the enabled branch uses
                // the same icon untinted.
                deleteButton.setImageDrawable( del.tint(Color.GRAY))
            }
            deleteButton.setOnClickListener { holder.onDeleteClick(it, it.tag as Int) }
            try {
                // Only decoding exceptions are shown as an error; any other exception is rethrown.
                holder.nameView.text = viewModel.repository.decodeText(item.name)
            } catch (e: Exception) {
                when (e) {
                    is UnsupportedEncodingException, is IllegalBlockSizeException, is BadPaddingException ->
                        e.showError(holder.image.context, 0)
                    else -> throw e
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, pos: Int ): RecyclerView.ViewHolder {
            val view: View = inflater.inflate(R.layout.collrow, parent, false)

            return CollectionViewHolder(view, onItemClick, onItemLongClick, onDeleteButtonClick)
        }
    }
}

// The icon helpers this screen uses.
private fun Context.getDrawableCompat(id: Int) = AppUtils.getDrawableCompat(this, id)

/**
 * Used for the grey delete icon shown on the last remaining collection.
 */
private fun Drawable.tint(color: Int) = AppUtils.tintDrawable(this, color)
