/*
 * Binds search results of type SortableItem into findrow rows for a RecyclerView, reading them
 * from the items list kept by DataListAdapter. Each row shows an icon picked by the result's image
 * index, its name, a favourite marker and a category line. The click callbacks passed to the
 * constructor are handed to each FindResultViewHolder. No long-click callback is set, so every
 * holder receives null for it.
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.briderio.pifile.R
import app.dialog.DataListAdapter
import java.util.ArrayList

class FindResultsAdapter(
    context: Context,
    list: ArrayList<SortableItem>,
    _onItemClick: (view: View, tag: Int) -> Unit,
    _onItemButtonClick: (view: View, tag: Int) -> Unit
) : DataListAdapter<RecyclerView.ViewHolder, SortableItem>(list) {

    private val onItemClick: ((view: View, tag: Int) -> Unit)? = _onItemClick
    private val onItemLongClick: ((view: View, tag: Int) -> Boolean)? = null
    private val onItemButtonClick: ((view: View, tag: Int) -> Unit)? = _onItemButtonClick
    private val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as FindResultViewHolder
        val item = items[position]
        // This shadows the position parameter, so the tag holds the holder's adapterPosition,
        // while the item above is read with the bound position.
        val position = viewHolder.adapterPosition
        // The popup button carries the row's position as its tag for the click handler.
        viewHolder.popupView.tag = position
        viewHolder.popupView.setOnClickListener (ClickDispatcher(1, viewHolder))
        // imageId is used directly as an index into AppUtils.iconIds, so it must lie within that
        // array.
        viewHolder.imageView.setImageDrawable(
            viewHolder.imageView.resources.getDrawable(
                m3.AppUtils.iconIds[item.itemType]
            )
        )
        viewHolder.nameView.text = item.name
        // favoriteId is -1 for every non-favourite, so the marker shows only for favourites whose
        // itemId is not -1.
        if (item.favoriteId != -1L) {
            viewHolder.favoriteView.visibility = View.VISIBLE
        } else {
            viewHolder.favoriteView.visibility = View.GONE
        }
        // The line is cleared when there is no category, because a recycled row could otherwise
        // keep an earlier result's text.
        if (item.category != null)
            viewHolder.line2View.text = viewHolder.line2View.resources.getString(R.string.itemcate, item.category)
        else
            viewHolder.line2View.text = ""
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself, and parent still
        // supplies the layout params.
        val itemView = inflater.inflate(R.layout.findrow, parent, false)
        return FindResultViewHolder(
            itemView,
            onItemClick,
            onItemLongClick,
            onItemButtonClick
        )
    }

}

// The names this adapter reads a result's fields by: the icon index, the id of a favourite item
// (-1 for any other result) and the category name.
private val SortableItem.itemType get() = imageId
private val SortableItem.favoriteId get() = if (favourite) itemId else -1L
private val SortableItem.category get() = categoryName
