// Stand-in for React Native's JavaOnlyMap: React Native's runtime is native Android code that
// cannot load on a desktop JVM. Only the members that this project calls.
package com.facebook.react.bridge;

import org.json.JSONException;
import org.json.JSONObject;

/** A map backed by a JSON object; toString() gives the JSON that JavaScript would receive. */
public class JavaOnlyMap implements WritableMap {
  final JSONObject json;

  public JavaOnlyMap() {
    this(new JSONObject());
  }

  public JavaOnlyMap(JSONObject json) {
    this.json = json;
  }

  @Override public boolean hasKey(String name) { return json.has(name); }
  @Override public boolean isNull(String name) { return json.isNull(name); }
  // A value of another type throws, as React Native does.
  @Override public String getString(String name) { return (String) json.opt(name); }
  @Override public int getInt(String name) { return ((Number) json.opt(name)).intValue(); }
  @Override public boolean getBoolean(String name) { return (Boolean) json.opt(name); }

  @Override public void putBoolean(String key, boolean value) { put(key, value); }
  @Override public void putDouble(String key, double value) { put(key, value); }
  @Override public void putInt(String key, int value) { put(key, value); }
  @Override public void putString(String key, String value) { put(key, value); }
  @Override
  public void putArray(String key, ReadableArray value) {
    // Other ReadableArray types throw here; React Native's JavaOnlyMap takes any.
    put(key, ((JavaOnlyArray) value).json);
  }

  private void put(String key, Object value) {
    try {
      // A NaN or infinite double throws here, as JSON forbids it; React Native's JavaOnlyMap
      // stores any double.
      json.put(key, value == null ? JSONObject.NULL : value);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  @Override
  public String toString() {
    return json.toString();
  }
}
