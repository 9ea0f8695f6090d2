/*
 * All three are non-null Kotlin strings that start empty.
 */
package com.rendarix.mone.entity

/** A named signature file and the day it was made. */
class SignnameModel {
    var date: String = ""
    var filePath: String = ""
    var name: String = ""
}
