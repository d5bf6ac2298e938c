/*
 * Holds one category name; it is nullable and empty by default.
 */
package com.alvezo.android.model

data class Categories (
    var category_name : String? =""
)
