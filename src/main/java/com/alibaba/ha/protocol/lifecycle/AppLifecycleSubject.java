/*
 * Process-wide singleton that sends lifecycle events to registered LifecycleObserver instances in
 * the order they were added. AppLifecycle feeds it every activity callback plus the derived
 * onForeground and onBackground. Each dispatch method first asserts it is on the main thread and
 * then loops over the observer list. The list itself is changed only on the main thread:
 * addObserver and removeObserver run at once when called there and otherwise post to the main
 * looper, so a registration from a worker thread takes effect later. It also tracks how many
 * activities are currently started and how many starts have happened in total.
 */
package com.alibaba.ha.protocol.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class AppLifecycleSubject {

  /**
   * Adding does not check for duplicates, so an observer added twice is called twice, and each
   * remove call drops only its first occurrence. An observer must not add or remove observers
   * synchronously from inside a callback. On the main thread that change runs immediately while
   * this list is being iterated, which throws ConcurrentModificationException.
   */
  private ArrayList<LifecycleObserver> mObservers = new ArrayList<LifecycleObserver>();
  /**
   * Starts minus stops. It is updated before observers are notified, so an observer calling
   * getActiveActivityCount inside onActivityStarted or onActivityStopped already sees the new
   * value.
   */
  private int activeActivityCount = 0;
  /**
   * Only ever incremented, so restarts count again. Example: A started, stopped and started again
   * gives 2 here while the active count is 1.
   */
  private int totalActivityCount= 0;

  /**
   * Returns the one instance held by SingleTon, created when that holder class is first loaded.
   */
  public static AppLifecycleSubject getInstance() {
    return SingleTon.INSTANCE;
  }

  private AppLifecycleSubject(){}

  public void onBackground(Activity activity) {
    // Throws IllegalStateException off the main thread before any observer is called or any
    // counter changes.
    checkThread();
    for (LifecycleObserver observer : mObservers) {
      observer.onBackground(activity);
    }
  }

  public void onForeground(Activity activity) {
    checkThread();
    for (LifecycleObserver observer : mObservers) {
      observer.onForeground(activity);
    }
  }

  public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
    checkThread();
    for (LifecycleObserver observer : mObservers) {
      observer.onActivityPreCreated(activity, savedInstanceState);
    }
  }

  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    checkThread();
    for (LifecycleObserver observer : mObservers) {
      observer.onActivityCreated(activity, savedInstanceState);
    }
  }

  public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
    checkThread();
    for (LifecycleObserver observer : mObservers) {
      observer.onActivityPostCreated(activity, savedInstanceState);
    }
  }

  public void onActivityPreStarted(Activity activity) {
    checkThread();
    for (LifecycleObserver observer : mObservers) {
      observer.onActivityPreStarted(activity);
    }
  }

  /**
   * Called from AppLifecycle before its own count check, so both counters are already updated when
   * onForeground is dispatched.
   */
  public void onActivityStarted(Activity activity) {
    checkThread();
    activeActivityCount++;
    totalActivityCount++;
    for (LifecycleObserver observer : mObservers) {
      observer.onActivityStarted(activity);
    }
  }

  public void onActivityPostStarted(Activity activity) {
    checkThread();
    for (LifecycleObserver observer : mObservers) {
      observer.onActivityPostStarted(activity);
    }
  }

  public void onActivityPreResumed(Activity activity) {
    checkThread();
    for (LifecycleObserver observer : mObservers) {
      observer.onActivityPreResumed(activity);
    }
  }

  public void onActivityResumed(Activity activity) {
    checkThread();
    for (LifecycleObserver observer : mObservers) {
      observer.onActivityResumed(activity);
    }
  }

  public void onActivityPostResumed(Activity activity) {
    checkThread();
    for (LifecycleObserver observer : mObservers) {
      observer.onActivityPostResumed(activity);
    }
  }

  public void onActivityPrePaused(Activity activity) {
    checkThread();
    for (LifecycleObserver observer : mObservers) {
      observer.onActivityPrePaused(activity);
    }
  }

  public void onActivityPaused(Activity activity) {
    checkThread();
    for (LifecycleObserver observer : mObservers) {
      observer.onActivityPaused(activity);
    }
  }

  public void onActivityPostPaused(Activity activity) {
    checkThread();
    for (LifecycleObserver observer : mObservers) {
      observer.onActivityPostPaused(activity);
    }
  }

  public void onActivityPreStopped(Activity activity) {
    checkThread();
    for (LifecycleObserver observer : mObservers) {
      observer.onActivityPreStopped(activity);
    }
  }

  public void onActivityStopped(Activity activity) {
    checkThread();
    // Symmetric with the increment in onActivityStarted. A stop with no matching start would drive
    // this below zero.
    activeActivityCount--;
    for (LifecycleObserver observer : mObservers) {
      observer.onActivityStopped(activity);
    }
  }

  public void onActivityPostStopped(Activity activity) {
    checkThread();
    for (LifecycleObserver observer : mObservers) {
      observer.onActivityPostStopped(activity);
    }
  }

  public void onActivityPreSaveInstanceState(Activity activity, Bundle outState) {
    checkThread();
    for (LifecycleObserver observer : mObservers) {
      observer.onActivityPreSaveInstanceState(activity, outState);
    }
  }

  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    checkThread();
    for (LifecycleObserver observer : mObservers) {
      observer.onActivitySaveInstanceState(activity, outState);
    }
  }

  public void onActivityPostSaveInstanceState(Activity activity, Bundle outState) {
    checkThread();
    for (LifecycleObserver observer : mObservers) {
      observer.onActivityPostSaveInstanceState(activity, outState);
    }
  }

  public void onActivityPreDestroyed(Activity activity) {
    checkThread();
    for (LifecycleObserver observer : mObservers) {
      observer.onActivityPreDestroyed(activity);
    }
  }

  public void onActivityDestroyed(Activity activity) {
    checkThread();
    for (LifecycleObserver observer : mObservers) {
      observer.onActivityDestroyed(activity);
    }
  }

  public void onActivityPostDestroyed(Activity activity) {
    checkThread();
    for (LifecycleObserver observer : mObservers) {
      observer.onActivityPostDestroyed(activity);
    }
  }

  /**
   * Callable from any thread. From a background thread the observer may miss events that are
   * dispatched before the posted runnable runs.
   */
  public void addObserver(final LifecycleObserver observer) {
    runOnMain(new Runnable() {
      @Override
      public void run() {
        mObservers.add(observer);
      }
    });
  }

  public void removeObserver(final LifecycleObserver observer) {
    runOnMain(new Runnable() {
      @Override
      public void run() {
        mObservers.remove(observer);
      }
    });
  }

  /**
   * Neither getter checks the thread.
   */
  public int getActiveActivityCount(){
    return activeActivityCount;
  }

  public int getTotalActivityCount(){
    return totalActivityCount;
  }

  private void checkThread() {
    // Compares thread identity with the main looper's thread. The exception carries no message.
    if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
      throw new IllegalStateException();
    }
  }

  private boolean isMainThread() {
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }

  /**
   * Runs inline on the main thread. Otherwise it posts through a new Handler, and the runnable
   * runs after work already queued on the main looper.
   */
  private void runOnMain(Runnable runnable) {
    if (isMainThread()) {
      runnable.run();
    } else {
      new Handler(Looper.getMainLooper()).post(runnable);
    }
  }

  /**
   * Holder class: loading it lazily on first getInstance relies on JVM class initialisation to
   * create INSTANCE exactly once.
   */
  private static class SingleTon {

    private static AppLifecycleSubject INSTANCE = new AppLifecycleSubject();
  }
}
