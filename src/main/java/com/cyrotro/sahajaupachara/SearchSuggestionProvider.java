package com.cyrotro.sahajaupachara;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
    //Name of the authority, better if it matches your complete package name
    public final static String AUTHORITY = "com.cyrotro.sahajaupachara.SearchSuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SearchSuggestionProvider() {
        super();
        setupSuggestions(AUTHORITY, MODE);
    }
}
