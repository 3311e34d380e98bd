package com.quanevex.storage

import com.facebook.react.bridge.WritableMap

/**
 * Private top-level class, so it is visible only inside this file.
 */
private class Row(val map: WritableMap, val bytes: Long)
