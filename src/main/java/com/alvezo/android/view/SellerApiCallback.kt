package com.alvezo.android.view

/**
 * What the product detail's action listeners need from their owner: the screen they act on.
 */
interface SellerApiCallback {
    /**
     * The listeners act on this screen through it.
     */
    val activity: ProductDetailActivity
}

// The product detail's click listeners under the names its screen uses
typealias OverflowClickListener = OverflowToggleListener
/**
 * Each alias only renames a listener; what it does is unchanged.
 */
typealias EditClickListener = SellProductClickListener
typealias DeleteClickListener = ShowAlertDialogListener
typealias FlagClickListener = ShowReportSheetListener
typealias BoostItemClickListener = SendQuoteBoostListener
typealias AlertDialogNeutralListener = CancelDialogListener
