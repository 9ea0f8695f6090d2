package com.rendarix.mone.entity

/** Posted on EventBus when a signature or stamp ([type] "sign" / "stamp") came from the cloud library screens. */
class SignLibEvent(val type: String?)
