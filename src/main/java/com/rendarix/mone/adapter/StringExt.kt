package com.rendarix.mone.adapter

/** Every match of [regex] in this string, in order. */
fun String.extractByRegex(regex: String): List<String> = Regex(regex).findAll(this).map { it.value }.toList()
