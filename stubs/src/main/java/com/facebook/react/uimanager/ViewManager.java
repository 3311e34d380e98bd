// Stand-in for React Native's ViewManager: React Native's runtime is native Android code that
// cannot load on a desktop JVM. This project supplies no view managers.
package com.facebook.react.uimanager;

/**
 * Has no members, unlike React Native's.
 */
public abstract class ViewManager<T, C> {}
