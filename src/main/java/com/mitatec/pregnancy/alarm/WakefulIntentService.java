/*
 * One static, reference-counted partial wake lock per process is shared between sendWakefulWork,
 * which acquires it before starting the service, and onHandleIntent, which releases it after the
 * subclass's doWakefulWork. Each start is paired with one release.
 */
package com.mitatec.pregnancy.alarm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService whose work runs while the device is kept awake: sendWakefulWork takes a wake
 * lock before the service starts, and it is released once doWakefulWork returns.
 */
public abstract class WakefulIntentService extends IntentService {

  private static final String LOCK_NAME = "com.mitatec.pregnancy:WakefulIntentService";
  private static PowerManager.WakeLock sLock;

  public WakefulIntentService(String name) {
    super(name);
  }

  /**
   * Runs on the IntentService worker thread while the lock is held.
   */
  protected abstract void doWakefulWork(Intent intent);

  /**
   * Synchronized so that concurrent first calls create only one lock; reference counting means
   * each acquire needs its own release.
   */
  private static synchronized PowerManager.WakeLock getLock(Context context) {
    if (sLock == null) {
      PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      sLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
      sLock.setReferenceCounted(true);
    }
    return sLock;
  }

  public static void sendWakefulWork(Context context, Class<? extends WakefulIntentService> service) {
    // The application context keeps the static lock from holding on to the caller's context.
    getLock(context.getApplicationContext()).acquire();
    context.startService(new Intent(context, service));
  }

  @Override
  protected final void onHandleIntent(Intent intent) {
    try {
      doWakefulWork(intent);
    } finally {
      PowerManager.WakeLock lock = getLock(getApplicationContext());
      // Releasing a reference-counted lock that is not held throws, so a start that did not come
      // through sendWakefulWork skips the release.
      if (lock.isHeld()) {
        lock.release();
      }
    }
  }
}
