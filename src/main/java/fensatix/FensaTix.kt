/*
 * Tracks objects that hit a crash once enable() has been called: handleCrash adds them to a weak
 * set that isCrashedObject queries, logs and reports the throwable only when a FacebookSdk check
 * passes, then passes it to rethrowOnMain, which posts nothing while isRethrowEnabled returns
 * false.
 */
package fensatix

import reporting.CrashLogger
import reporting.ErrorReporter
import android.os.Handler
import android.os.Looper
import com.facebook.FacebookSdk
import java.util.Collections
import java.util.WeakHashMap

object FensaTix {
  // Rethrowing crashes on the main thread is switched off.
  @JvmStatic
  fun isRethrowEnabled(): Boolean = false
  private var enabled = false
  /**
   * Weak keys let marked objects still be garbage-collected.
   */
  private val crashedObjects: MutableSet<Any> = Collections.newSetFromMap(WeakHashMap())

  @JvmStatic
  fun enable() {
    enabled = true
  }

  @JvmStatic
  fun handleCrash(t: Throwable?, o: Any) {
    if (!enabled) {
      return
    }
    crashedObjects.add(o)
    if (FacebookSdk.p()) {
      CrashLogger.log(t)
      ErrorReporter.Factory.create(t, ErrorReporter.Type.FensaTix).report()
    }

    rethrowOnMain(t)
  }


  @JvmStatic
  fun isCrashedObject(o: Any): Boolean {
    return crashedObjects.contains(o)
  }

  @JvmStatic
  fun rethrowOnMain(t: Throwable?) {
    if (isRethrowEnabled()) {
      Handler(Looper.getMainLooper())
        .post(Runnable { throw RuntimeException(t) })
    }
  }
}
