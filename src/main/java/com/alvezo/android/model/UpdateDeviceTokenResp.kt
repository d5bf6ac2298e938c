/*
 * Wraps a single nullable user_id string that defaults to empty.
 */
package com.alvezo.android.model

data class UpdateDeviceTokenResp(
    var user_id :String?=""
)
