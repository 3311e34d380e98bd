package com.quanevex.storage

import com.facebook.react.bridge.WritableMap

/**
 * One row of a folder breakdown, with its byte count kept for sorting.
 */
internal class Row(val map: WritableMap, val bytes: Long)
