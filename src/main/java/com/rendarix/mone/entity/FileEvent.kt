package com.rendarix.mone.entity

/** Posted on EventBus when cloud files of [types] (comma list) changed; the file lists reload. */
class FileEvent(val types: String, val status: String = "")
