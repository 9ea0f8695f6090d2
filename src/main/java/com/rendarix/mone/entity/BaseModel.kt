/*
 * Holds only the reply code; callers compare it with 200.
 */
package com.rendarix.mone.entity

/** A server reply read only for its code (200 = done). */
class BaseModel {
    var code: Int = 0
}
