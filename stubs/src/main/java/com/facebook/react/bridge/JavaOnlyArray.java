// Stand-in for React Native's JavaOnlyArray: React Native's runtime is native Android code that
// cannot load on a desktop JVM. Only the members that this project calls.
package com.facebook.react.bridge;

import org.json.JSONArray;

/** An array backed by a JSON array; toString() gives the JSON that JavaScript would receive. */
public class JavaOnlyArray implements WritableArray {
  final JSONArray json;

  public JavaOnlyArray() {
    this(new JSONArray());
  }

  public JavaOnlyArray(JSONArray json) {
    this.json = json;
  }

  @Override public int size() { return json.length(); }
  @Override
  public String getString(int index) {
    // An index past the end gives null here; React Native's JavaOnlyArray throws for it.
    return json.isNull(index) ? null : (String) json.opt(index);
  }
  @Override public void pushMap(ReadableMap map) { json.put(((JavaOnlyMap) map).json); }

  @Override
  public String toString() {
    return json.toString();
  }
}
