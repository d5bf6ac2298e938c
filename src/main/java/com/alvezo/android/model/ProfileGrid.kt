/*
 * Bundles a ProfileData with two lists and three flag strings that the code keeps apart from the
 * profile's own same-named fields.
 */
package com.alvezo.android.model

/**
 * Only the three flags have defaults.
 */
data class ProfileGrid(var is_product_added: String? = "",
                       var email_verified: String? = "",
                       var mobile_verified: String? = "",
                       var items: List<ProfileGridList>,
                       var result: List<ProductListSeeAll_Model>,
                       var profile: ProfileData)
