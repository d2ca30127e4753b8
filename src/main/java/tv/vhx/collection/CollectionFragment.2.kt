package tv.vhx.collection

/**
 * Grid column counts for the collection list, picked by device type and orientation.
 */
private const val PHONE_COLUMNS = 1
private const val PORTRAIT_TABLET_COLUMNS = 3
private const val LANDSCAPE_TABLET_COLUMNS = 4
