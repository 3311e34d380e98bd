package com.quanevex.storage

/** A group of files by size or age: [key] is sent to JS, [label] is shown. */
class Bucket(val key: String, val label: String)
