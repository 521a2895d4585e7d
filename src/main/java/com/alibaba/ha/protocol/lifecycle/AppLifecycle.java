/*
 * Passes every Android activity lifecycle callback unchanged to the shared AppLifecycleSubject
 * singleton, and works out app-level foreground and background changes from them. It counts
 * activities that are started but not yet stopped. When that count rises from zero it raises a
 * foreground event, and when it falls back to zero it raises a background event. The platform
 * delivers these callbacks on the main thread, which the subject checks for on every call.
 */
package com.alibaba.ha.protocol.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class AppLifecycle implements Application.ActivityLifecycleCallbacks {

  /**
   * Number of activities between onActivityStarted and onActivityStopped. It is only read and
   * written from these callbacks, with no locking, so it relies on the platform calling them in
   * order on one thread.
   */
  private int count = 0;

  /**
   * The platform calls the Pre and Post variants only on API level 29 and later, so on older
   * devices observers receive only the plain callbacks.
   */
  @Override
  public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
    AppLifecycleSubject.getInstance().onActivityPreCreated(activity, savedInstanceState);
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    AppLifecycleSubject.getInstance().onActivityCreated(activity, savedInstanceState);
  }

  @Override
  public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
    AppLifecycleSubject.getInstance().onActivityPostCreated(activity, savedInstanceState);
  }

  @Override
  public void onActivityPreStarted(Activity activity) {
    AppLifecycleSubject.getInstance().onActivityPreStarted(activity);
  }

  @Override
  public void onActivityStarted(Activity activity) {
    // The subject hears about the start before any foreground event, so observers see
    // onActivityStarted and then onForeground.
    AppLifecycleSubject.getInstance().onActivityStarted(activity);
    // Example: launching from the home screen starts A with count 0, so onForeground fires and
    // count becomes 1. Opening B starts B (count 2) before A stops (count 1), so moving between
    // activities never reports a background/foreground pair.
    if (count == 0) {
      AppLifecycleSubject.getInstance().onForeground(activity);
    }
    count++;
  }

  @Override
  public void onActivityPostStarted(Activity activity) {
    AppLifecycleSubject.getInstance().onActivityPostStarted(activity);
  }

  @Override
  public void onActivityPreResumed(Activity activity) {
    AppLifecycleSubject.getInstance().onActivityPreResumed(activity);
  }

  @Override
  public void onActivityResumed(Activity activity) {
    AppLifecycleSubject.getInstance().onActivityResumed(activity);
  }

  @Override
  public void onActivityPostResumed(Activity activity) {
    AppLifecycleSubject.getInstance().onActivityPostResumed(activity);
  }

  @Override
  public void onActivityPrePaused(Activity activity) {
    AppLifecycleSubject.getInstance().onActivityPrePaused(activity);
  }

  @Override
  public void onActivityPaused(Activity activity) {
    AppLifecycleSubject.getInstance().onActivityPaused(activity);
  }

  @Override
  public void onActivityPostPaused(Activity activity) {
    AppLifecycleSubject.getInstance().onActivityPostPaused(activity);
  }

  @Override
  public void onActivityPreStopped(Activity activity) {
    AppLifecycleSubject.getInstance().onActivityPreStopped(activity);
  }

  @Override
  public void onActivityStopped(Activity activity) {
    AppLifecycleSubject.getInstance().onActivityStopped(activity);
    // Decrementing before the check means the last started activity takes the count from 1 to 0
    // and fires onBackground. That happens after observers have already received
    // onActivityStopped.
    count--;
    if (count == 0) {
      AppLifecycleSubject.getInstance().onBackground(activity);
    }
  }

  @Override
  public void onActivityPostStopped(Activity activity) {
    AppLifecycleSubject.getInstance().onActivityPostStopped(activity);
  }

  @Override
  public void onActivityPreSaveInstanceState(Activity activity, Bundle outState) {
    AppLifecycleSubject.getInstance().onActivityPreSaveInstanceState(activity,outState);
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    AppLifecycleSubject.getInstance().onActivitySaveInstanceState(activity, outState);
  }

  @Override
  public void onActivityPostSaveInstanceState(Activity activity, Bundle outState) {
    AppLifecycleSubject.getInstance().onActivityPostSaveInstanceState(activity, outState);
  }

  @Override
  public void onActivityPreDestroyed(Activity activity) {
    AppLifecycleSubject.getInstance().onActivityPreDestroyed(activity);
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    // Destroying an activity leaves count unchanged; only start and stop move it.
    AppLifecycleSubject.getInstance().onActivityDestroyed(activity);
  }

  @Override
  public void onActivityPostDestroyed(Activity activity) {
    AppLifecycleSubject.getInstance().onActivityPostDestroyed(activity);
  }



}
