package com.alvezo.android.model

import java.io.Serializable

/**
 * One cell of a product's photo list: the image path or URL, and whether it is the cover (star).
 */
class DataModel(@get:JvmName("isStarSet") var starSet: Boolean, var image: String) : Serializable
