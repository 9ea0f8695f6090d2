/*
 * Both strings start empty, so an unset model reads "" rather than null.
 */
package com.rendarix.mone.entity

/** A signature or seal picture of the library: its file and name. */
class SignModel {
    var imgPath: String = ""
    var name: String = ""
}
