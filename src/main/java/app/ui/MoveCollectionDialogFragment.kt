/*
 * Offers every collection except the current one as a target for moving the selected group.
 * Picking a row calls the shared view model's moveSelectedGroup with that collection's ID, and the
 * dialog closes as list dialogs do on selection. Rows reuse the management screen's row layout
 * with its delete icon hidden.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import m3.AppUtils
import com.briderio.pifile.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class MoveCollectionDialogFragment : DialogFragment() {
    private val viewModel: DataViewModel by lazy {ViewModelProvider(requireActivity()).get(DataViewModel::class.java)}

    inner class CollectionArrayAdapter(context: Context, list: ArrayList<CollectionRecord>) : ArrayAdapter<CollectionRecord>(
        context,R.layout.collrow,list){
        private val layoutRes = R.layout.collrow
        private val inflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row view is reused when available; otherwise a new row is inflated.
            val view = convertView ?: inflater.inflate(layoutRes, parent, false)
            val dataItem = getItem(position)
            if (dataItem != null) {
                view.findViewById<ImageView>(R.id.image)
                    .setImageResource(AppUtils.iconIds[dataItem.imageId])
                view.findViewById<TextView>(R.id.nameview).text = viewModel.repository.decodeText(dataItem.name)
                // The row layout is shared with the management screen, so its delete icon is
                // hidden here.
                view.findViewById<View>(R.id.delete).visibility = View.GONE
            }
            return view
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return requireContext().let { it1 ->
            MaterialAlertDialogBuilder(it1).apply {
               setTitle(R.string.moveto)
               val collections = viewModel.repository.getDb().getCollections()
               val currentcollectionId = viewModel.repository.getStoredOptionValue()
               // every collection except the current one is a move target
               val filteredcollections = ArrayList<CollectionRecord>()
                // Example: collections 1, 2, 3 with current 2 give the list [1, 3].
                collections.forEach { if (it.collectionId!=currentcollectionId) filteredcollections.add(it) }
                // which indexes the filtered list, so picking the second row of [1, 3] moves to
                // collection 3.
                setAdapter(CollectionArrayAdapter(requireContext(),filteredcollections)) { _, which ->
                    viewModel.moveSelectedGroup(filteredcollections[which].collectionId)
                }
               // Cancel does nothing beyond closing the dialog.
               setNegativeButton(android.R.string.cancel) { _, _ ->
                  }
           }.create()
        }
    }

    companion object {
        const val defaultIndex = 0
    }
}
