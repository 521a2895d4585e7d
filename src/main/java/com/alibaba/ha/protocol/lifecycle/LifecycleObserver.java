/*
 * Callback interface shaped like Android's Application.ActivityLifecycleCallbacks, with the pre
 * and post variants included, plus onForeground and onBackground. Every method gets the Activity
 * concerned, and the create and save-state methods also get the Bundle.
 */
package com.alibaba.ha.protocol.lifecycle;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receives what AppLifecycleSubject fans out: every activity lifecycle event, and the app going to
 * the foreground or the background. Register with AppLifecycleSubject.addObserver.
 */
public interface LifecycleObserver {

  /**
   * There are no default methods, so an implementer must supply all 23.
   */
  void onForeground(Activity activity);

  void onBackground(Activity activity);

  void onActivityPreCreated(Activity activity, Bundle savedInstanceState);

  void onActivityCreated(Activity activity, Bundle savedInstanceState);

  void onActivityPostCreated(Activity activity, Bundle savedInstanceState);

  void onActivityPreStarted(Activity activity);

  void onActivityStarted(Activity activity);

  void onActivityPostStarted(Activity activity);

  void onActivityPreResumed(Activity activity);

  void onActivityResumed(Activity activity);

  void onActivityPostResumed(Activity activity);

  void onActivityPrePaused(Activity activity);

  void onActivityPaused(Activity activity);

  void onActivityPostPaused(Activity activity);

  void onActivityPreStopped(Activity activity);

  void onActivityStopped(Activity activity);

  void onActivityPostStopped(Activity activity);

  /**
   * outState is the Bundle the activity's state is saved into, the one later passed back as
   * savedInstanceState.
   */
  void onActivityPreSaveInstanceState(Activity activity, Bundle outState);

  void onActivitySaveInstanceState(Activity activity, Bundle outState);

  void onActivityPostSaveInstanceState(Activity activity, Bundle outState);

  void onActivityPreDestroyed(Activity activity);

  void onActivityDestroyed(Activity activity);

  void onActivityPostDestroyed(Activity activity);
}
