/*
 * getlistmodel wraps each path with isedit false, and getliststr takes the paths back in the same
 * order, each into a new ArrayList.
 */
package com.rendarix.mone.entity

/** A picture of the adjust screen: its file now, and whether it has been enhanced already. */
class imagemodel(var imagepath: String, var isedit: Boolean = false) {
    companion object {
        fun getlistmodel(paths: List<String>): List<imagemodel> = paths.mapTo(ArrayList()) { imagemodel(it) }

        fun getliststr(models: List<imagemodel>): List<String> = models.mapTo(ArrayList()) { it.imagepath }
    }
}
