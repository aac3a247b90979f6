/*
 * Handles text submitted from the main fragment's SearchView. It records the query as a recent
 * suggestion. On the UI thread it then dismisses the previous search group and either loads
 * favourites into the list through the view model or opens a results dialog. Finally it collapses
 * the search view.
 */
package com.briderio.pifile

import android.content.SearchRecentSuggestionsProvider
import android.provider.SearchRecentSuggestions
import android.view.MenuItem
import android.widget.ExpandableListView
import androidx.appcompat.widget.SearchView
import app.ui.CategoryRecord as GroupRecord
import app.ui.FindResultsFragment
import androidx.core.os.bundleOf

/**
 * Every non-null query is saved to recent suggestions; the mode value must match the one the
 * provider uses. "::FavouriteRating::" lists favourites with defaultImageId 3. Any other text gets a titled
 * results dialog (FindResultsFragment).
 */
internal class SearchQueryListener(private val item: MenuItem, private val fragment: MainFragment): SearchView.OnQueryTextListener {
	override fun onQueryTextSubmit(query: String?): Boolean {
		// A null query returns false, so SearchView falls back to its default handling.
		if(query == null) return false
		var suggestions: SearchRecentSuggestions
		with(fragment) {
			suggestions = SearchRecentSuggestions(activity, "com.briderio.pifile.SuggestionProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES)
			suggestions.saveRecentQuery(query, null)

			activity?.runOnUiThread {
				// Removes the group of any earlier search before the new results are built.
				viewModel.dismiss(GroupRecord.GROUP_SEARCH)
				val group = GroupRecord()
				var showFavourites = false
				if(query == "::FavouriteRating::") {
					showFavourites = true
					group.title = getString(R.string.favs)
					group.defaultImageId = 3
				} else {
					group.title = getString(R.string.results) + " \"" + query + "\"..."
				}

				val itemList = requireView().findViewById<ExpandableListView>(R.id.itemlist)
				// Clears list selection mode while results are shown.
				itemList.choiceMode = ExpandableListView.CHOICE_MODE_NONE

				if(showFavourites) viewModel.loadResults(group, query, true) else FindResultsFragment().apply { arguments = bundleOf("FindText" to query) }.show(parentFragmentManager, "find")
				val searchView = item.actionView as SearchView
				searchView.onActionViewCollapsed()
			}
			// runOnUiThread runs the block at once when called on the UI thread, where submit
			// callbacks arrive. Returning true tells SearchView the submit was handled, so it does
			// not start its own search intent.
			return true
		}
	}

	/**
	 * Returning false leaves suggestion updates to SearchView's default behaviour.
	 */
	override fun onQueryTextChange(newText: String?): Boolean {
		return false
	}
}
