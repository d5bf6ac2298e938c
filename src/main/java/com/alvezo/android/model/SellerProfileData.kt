/*
 * Bundles one seller profile, its grid items, a list of profiles and two verification flags held
 * as strings.
 */
package com.alvezo.android.model

/**
 * The profile, items and result fields have no defaults, so every construction must supply them.
 */
data class SellerProfileData (
    var email_verified:String? = "",
    var mobile_verified:String? = "",
    var profile: SellerProfile,
    var items: List<SellerProfileGrid>,
    var result: List<SellerProfile>
)
