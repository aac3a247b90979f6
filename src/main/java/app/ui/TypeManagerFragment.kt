/*
 * A dialog that lists item types from the repository and lets the user open one for editing, add
 * one, or delete one that no item uses. Each change arrives as a fragment result under its own
 * request key and is handled by rebuilding the whole adapter from the database rather than
 * patching single rows. selectedPosition remembers the last clicked row and survives recreation
 * through saved state, so the list can scroll back to it after an edit. The repository is opened
 * in onViewCreated before the first adapter is built, because the adapter reads types and usage
 * counts straight from the database.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.DataListAdapter
import app.dialog.ListItemViewHolder
import com.briderio.pifile.R
import java.io.UnsupportedEncodingException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException

class TypeManagerFragment: BaseResultDialog()
{
    /**
     * Scoped to the activity, so this fragment shares the view model, and its repository, with
     * other fragments of the same activity.
     */
    private val viewModelLazy by lazy { ViewModelProvider(requireActivity())[DataViewModel::class.java] }
    val viewModel get() = viewModelLazy
    /**
     * These getters look the view up on every access, so they work only while the fragment has a
     * view; requireView throws otherwise.
     */
    private val toolbar get() = requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
    private val fab get() = requireView().findViewById<View>(R.id.fab)
    private val itemlist get() = requireView().findViewById<RecyclerView>(R.id.itemlist)
    fun findCachedView(id: Int): View? = view?.findViewById(id)
    /**
     * Stays at NO_SELECTION (-1) until a row is clicked.
     */
    private var selectedPosition = NO_SELECTION

    companion object {
        private const val NO_SELECTION = -1
    }

    override fun getResultKey() = "KeyName"

    override fun getLayoutId() = R.layout.types

    override fun onSaveInstanceState(outState: Bundle)
    {
        super.onSaveInstanceState(outState)
        // Saved so a recreated fragment can still scroll back to the row being edited.
        outState.putInt("Position", selectedPosition)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        toolbar.setTitle(R.string.typemgr)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        toolbar.setNavigationOnClickListener(ToolbarClickListener(this, 0))
        toolbar.setOnMenuItemClickListener { false }
        // Must come before setupAdapter, which queries the database.
        viewModel.repository.open(requireContext())
        fab.setOnClickListener (ToolbarClickListener(this, 1))

        savedInstanceState?.let {
            selectedPosition = it.getInt("Position")
        }
        itemlist.setHasFixedSize(true)
        itemlist.layoutManager =  LinearLayoutManager(requireContext())
        setupAdapter()

        listenForResult(this, "ManageDeleteType")
        { _, data -> // a confirmed deletion: remove the type from the database
            if (data.getInt("ResultCode") != AppCompatActivity.RESULT_CANCELED) {
                // A missing TypeID falls back to -1, which is what the delete is then bound to.
                viewModel.repository.db.database!!.delete("Types", "TypeID = ?", arrayOf(data.getLong("TypeID", -1).toString()))
                setupAdapter() // SInce it was deleted from the database,reload it
                itemlist.scrollToPosition(data.getInt("Position",0))// make it visible
            }
        }

        listenForResult(this, "AddType")
        { _, data -> //its a request to add a new type
            val newdata= ItemType()
            // A missing or blank name is ignored; nothing is inserted.
            data.getString("LineText")?.let { if (! it.isBlank())
            {
                newdata.name = it
                try {
                    viewModel.repository.insertType(newdata)
                    setupAdapter() // the new type is listed even if its editor closes unchanged
                    openEditDialog(newdata)
                }
                catch (exc : Exception) {
                    // Only encoding and cipher failures are shown to the user; any other exception
                    // is rethrown.
                    when (exc) {
                        is UnsupportedEncodingException,
                        is IllegalBlockSizeException,
                        is BadPaddingException -> exc.showError(context, 0)
                        else -> throw exc
                    }
                }
            }
            }
        }
        listenForResult(this, "ManageEditType")
        { _, data ->
            //Its an update and there may be changes that need updating in the UI. We just reload the list
            if (data.getInt("ResultCode") != AppCompatActivity.RESULT_CANCELED)
            {
                setupAdapter()
                // Scrolls back only if a row was clicked earlier in this fragment or before
                // recreation.
                if (selectedPosition != NO_SELECTION) itemlist.scrollToPosition(selectedPosition)
            }
        }
    }

    fun openEditDialog(data: ItemType)
    {
        val dialog = TypeEditFragment()
        val newBundle = Bundle()
        // The edit dialog is told to reply under "ManageEditType", which is the key the listener
        // in onViewCreated waits on.
        newBundle.putString("KeyName", "ManageEditType")
        newBundle.putLong("TypeID", data.typeId)
        dialog.arguments = newBundle
        dialog.show(parentFragmentManager, "edittype")
    }

    fun setupAdapter()
    {
        // Builds a new adapter over a fresh decoded list each time; a row click records its
        // position before opening the editor for that type.
        adapter = TypeAdapter(requireContext(),
            viewModel.repository.db.getAllTypes(viewModel.repository.textCodec),
            {_, pos -> selectedPosition = pos
                openEditDialog(adapter.getItem(pos))
            }) { a, pos ->
            with (PopupMenu(requireContext(), a)) {
                inflate(R.menu.typepopup)
                var categoryrecord = adapter.getItem(pos)
                val count = viewModel.repository.db.countItemsOfType(categoryrecord.typeId)
                // Delete is enabled only when no item uses the type, so a type still in use cannot
                // be removed from this menu.
                menu.findItem(R.id.delete).isEnabled = count == 0L
                setOnMenuItemClickListener(TypeMenuClickListener(this@TypeManagerFragment,categoryrecord, pos))
                show()
            }
        }
        itemlist.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    /**
     * Every long click is refused, because this always returns false.
     */
    object NeverSelectedCallback : (View, Int) -> Boolean { override fun invoke(p1: View, p2: Int) = false }

    /**
     * Holds the row's views. menuCallback is kept as a property, while the click and long-click
     * listeners go to the base holder.
     */
    inner class TypeViewHolder(view: View,clickListener: (View, Int) -> Unit,
                               longClickListener: (View, Int) -> Boolean,
                               val menuCallback: (View, Int) -> Unit)
        : ListItemViewHolder<CategoryRecord>(view, clickListener, longClickListener)
    {
        val nameView: TextView = view.findViewById(R.id.nameview)
        val detailView: TextView = view.findViewById(R.id.line2)
        val popupButton: ImageView = view.findViewById(R.id.popupbtn)
    }

    private lateinit var adapter: TypeAdapter

    inner class TypeAdapter(context: Context,
                               list:ArrayList<ItemType>,
                               private val onItemClick: (View, Int) -> Unit,
                               private val onMenuClick: (View, Int) -> Unit) : DataListAdapter<RecyclerView.ViewHolder, ItemType>(list)
    {
        private val onItemLongClick = NeverSelectedCallback //No long click at the moment
        private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
        {
            // The cast holds because onCreateViewHolder only ever creates TypeViewHolder.
            val vh = holder as TypeViewHolder
            val item = items[position]
            updateChecked(position)
            // adapterPosition can differ from position while layout changes are pending, and the
            // tag takes the adapter's value.
            val boundPosition = vh.adapterPosition
            // the popup button carries the bound position in its tag
            with (vh.popupButton) {
                tag = boundPosition
                setOnClickListener(ClickHandler(vh))
            }
            vh.nameView.text = item.name
            // Each bind runs a count query, so the usage text is always read from the database.
            vh.detailView.text = vh.detailView.resources.getString(R.string.usedcount,viewModel.repository.db.countItemsOfType(item.typeId))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
        {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            val v = inflater.inflate(R.layout.typerow, parent, false)
            return TypeViewHolder(v,onItemClick,onItemLongClick,onMenuClick)
        }
    }
}

/** Passes each result under requestKey to listener. */
private fun listenForResult(fragment: Fragment, requestKey: String, listener: (String, Bundle) -> Unit) =
    fragment.setFragmentResultListener(requestKey, listener)
