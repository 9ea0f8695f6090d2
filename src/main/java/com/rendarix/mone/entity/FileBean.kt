/*
 * Size and dir start empty and are filled in later.
 */
package com.rendarix.mone.entity

/** A local file found on the device: its path, type icon, size text and folder. */
class FileBean(var path: String, var icon: Int) {
    var size: String = ""
    var dir: String = ""
}
