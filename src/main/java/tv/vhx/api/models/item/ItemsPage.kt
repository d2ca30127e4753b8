package tv.vhx.api.models.item

/**
 * One page of a collection's or a purchase's items; total counts the items of all pages.
 */
class ItemsPage<T : Item>(val items: List<T>, val total: Int)
