package listing

/**
 * A row of the category list.
 */
interface CategoryListItem {
    val isVisible: Boolean
}
