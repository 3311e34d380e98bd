// Stand-in for React Native's ReactActivity: React Native's runtime is native Android code that
// cannot load on a desktop JVM. Only the members that this project calls.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

/**
 * Extends Activity here, where React Native's ReactActivity extends AppCompatActivity.
 */
public abstract class ReactActivity extends Activity {
  /** The JavaScript component to render. */
  protected String getMainComponentName() {
    return null;
  }

  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    createReactActivityDelegate().onCreate();
  }
}
