/*
 * Guards that throw IllegalStateException when the current thread is, or is not, the Android main
 * looper's thread.
 */
package com.evnorix.android.prsi;

import android.os.Looper;

public class CommonTools
{
  public static void ensureMainThread()
  {
    if (Thread.currentThread() != Looper.getMainLooper().getThread())
      throw new IllegalStateException("must be on main thread");
  }

  public static void ensureNotMainThread()
  {
    if (Thread.currentThread() == Looper.getMainLooper().getThread())
      throw new IllegalStateException("must not be on main thread");
  }
}
