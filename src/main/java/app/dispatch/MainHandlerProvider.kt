package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@JvmField
internal val dispatcher: HandlerDispatcher? = runCatching {
  HandlerContext(createHandler(Looper.getMainLooper(), true))
}.getOrNull()

@Volatile
private var choreographer: Choreographer? = null

fun createHandler(looper: Looper, reallyAsync: Boolean): Handler {
  // Async handlers are only requested from API 16 on.
  if (!reallyAsync || Build.VERSION.SDK_INT < 16) {
    return Handler(looper)
  }

  // API 28+ offers a factory for async handlers; below that the hidden async constructor is used.
  if (Build.VERSION.SDK_INT >= 28) {
    val factoryMethod = Handler::class.java.getDeclaredMethod(
      "createAsync",
      Looper::class.java
    )

    return factoryMethod.invoke(null, looper) as Handler
  }

  val constructor = try {
    Handler::class.java.getDeclaredConstructor(
      Looper::class.java, Handler.Callback::class.java,
      Boolean::class.javaPrimitiveType
    )
  } catch (e: NoSuchMethodException) {
    // Hidden constructor absent. Fall back to non-async Handler.
    return Handler(looper)
  }

  // Null callback; true makes messages asynchronous, so sync barriers do not hold them back.
  return constructor.newInstance(looper, null, true)
}
