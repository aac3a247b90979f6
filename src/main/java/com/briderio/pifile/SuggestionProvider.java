/*
 * Provides the recent-query store for search suggestions, under the authority and query-only mode
 * that the settings screen clears.
 */
package com.briderio.pifile;

import android.content.SearchRecentSuggestionsProvider;

public final class SuggestionProvider extends SearchRecentSuggestionsProvider {
  public SuggestionProvider() {
    setupSuggestions("com.briderio.pifile.SuggestionProvider",
            SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
  }
}
