package com.rendarix.mone.entity

/**
 * Posted by sign/SignActivity when a signature or stamp ([type] "sign" / "stamp") comes back with flag 2. Nothing
 * subscribes: the library screens that list those records are closed by then, and save new entries themselves.
 */
class SignLibEvent(val type: String?)
