// Stand-in for React Native's ReactApplication: React Native's runtime is native Android code that
// cannot load on a desktop JVM. Only the members that this project calls.
package com.facebook.react

/** An application that owns the React host its activities start. */
interface ReactApplication {
  val reactHost: ReactHost
}
