/*
 * code starts at 0 and data at null, so read data's fields null-safely.
 */
package com.rendarix.mone.entity

/** Reply of api/switch/getSwitchValueByParam. */
class SwitchSetModel {
    var code: Int = 0
    var data: SwitchSetData? = null
}
