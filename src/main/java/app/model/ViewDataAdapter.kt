package app.model

import android.widget.BaseExpandableListAdapter

/**
 * Child and group ids are each object's randomId, and hasStableIds returns true, so one
 * object must keep its id while it stays in the store.
 */
abstract class ViewDataAdapter<G : Group, I : Item>(
    val viewData : GroupedItemStore<G, I>
) : BaseExpandableListAdapter() {
    final override fun getChildId(groupPosition: Int, childPosition: Int): Long =
        (getChild(groupPosition, childPosition) as Item).randomId

    final override fun getChildrenCount(groupPosition: Int): Int {
        val group = getGroup(groupPosition) as Group
        // Throws if the group at this position has no entry in itemsByGroup.
        return viewData.itemsByGroup[group]!!.size
    }

    final override fun getGroupCount(): Int {
        return viewData.groups.size
    }

    /**
     * Throws when the store has no item at these positions.
     */
    final override fun getChild(groupPosition: Int, childPosition: Int): Any = viewData.getItem(groupPosition, childPosition)!!

    final override fun getGroup(groupPosition: Int) : Any = viewData.getGroup(groupPosition)

    final override fun getGroupId(groupPosition: Int): Long =
        (getGroup(groupPosition) as Group).randomId

    /**
     * Indicates whether the child and group IDs are stable across changes to the
     * underlying data.
     * @return whether or not the same ID always refers to the same object
     * if the items in the list have stable IDs
     */
    final override fun hasStableIds(): Boolean = true

    final override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true
}
