package com.elvavel.easycrypt

/**
 * One vault entry as kept under users/<uid>/entries; password holds the encrypted text.
 * The no-arg constructor and settable properties let the database map it back.
 */
data class Entry(
    var id: String? = null,
    var entryName: String? = null,
    var userName: String? = null,
    var password: String? = null,
    var info: String? = null
)
