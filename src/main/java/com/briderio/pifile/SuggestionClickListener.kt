package com.briderio.pifile

import android.view.MenuItem
import androidx.appcompat.widget.SearchView

/**
 * Selecting or clicking a suggestion submits column index 2 of its cursor row as the query, then
 * collapses the search item.
 */
internal class SuggestionClickListener(private val item: MenuItem, private val fragment: MainFragment): SearchView.OnSuggestionListener {
	override fun onSuggestionSelect(position: Int): Boolean {
		val cursor = fragment.searchView.suggestionsAdapter.cursor
		if(cursor.moveToPosition(position)) {
			val query = cursor.getString(2)
			fragment.searchView.setQuery(query, true)
		}

		item.collapseActionView()
		return true
	}

	override fun onSuggestionClick(position: Int): Boolean {
		return onSuggestionSelect(position)
	}
}
