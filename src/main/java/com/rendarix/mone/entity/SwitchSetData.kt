/*
 * payReferer is nullable and stays null until assigned.
 */
package com.rendarix.mone.entity

class SwitchSetData {
    var payReferer: String? = null
}
