package com.evnorix.android.prsi;

import android.os.Looper;

/**
 * Thread guards that fail fast with IllegalStateException instead of letting work continue on the
 * wrong thread.
 */
public class CommonTools
{
  public static void ensureMainThread()
  {
    Thread currentThread = Thread.currentThread();
    Looper mainLooper = Looper.getMainLooper();
    // The current thread is compared by identity with the main looper's thread.
    if (currentThread != mainLooper.getThread())
      throw new IllegalStateException("must be on main thread");
  }

  public static void ensureNotMainThread()
  {
    Thread currentThread = Thread.currentThread();
    Looper mainLooper = Looper.getMainLooper();
    if (currentThread == mainLooper.getThread())
      throw new IllegalStateException("must not be on main thread");
  }
}
