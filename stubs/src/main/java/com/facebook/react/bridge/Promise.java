// Stand-in for React Native's Promise: React Native's runtime is native Android code that cannot
// load on a desktop JVM. Only the members that this project calls.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(String code, String message);

  void reject(String code, String message, Throwable throwable);
}
