package io.zaltalia.rdr2map.utils

/**
 * Receives the search box's queries. Both callbacks do nothing unless overridden.
 */
abstract class SearchListener {

    /**
     * The search action was sent from the keyboard with a non-blank query.
     */
    open fun onSearch(query: String) {}

    /**
     * The query field was emptied. It may be called again while already empty.
     */
    open fun onSearchCleared() {}
}
