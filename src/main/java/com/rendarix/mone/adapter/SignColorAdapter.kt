package com.rendarix.mone.adapter

/** The signing screens' colour swatches are the stamp colour list: one adapter under both names. */
typealias SignColorAdapter = StampColorAdapter
