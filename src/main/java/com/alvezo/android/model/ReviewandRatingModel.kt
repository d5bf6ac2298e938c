/*
 * Holds one review's author, rating, text and age, each as a nullable string that defaults to
 * empty.
 */
package com.alvezo.android.model

data class ReviewandRatingModel(
    var name: String? = "",
    var profile_image: String? = "",
    var rating: String? = "",
    var review: String? = "",
    var day_ago: String? = "",
    var added_on: String? = "",
    var image: String? = "",
    var description: String? = ""
)
