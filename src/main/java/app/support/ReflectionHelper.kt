package app.support

import android.content.Context
import fensatix.FensaTix
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Utility class to handle Java Reflection operations
 */
object ReflectionHelper {

    @JvmStatic
    fun findClass(className: String): Class<*>? {
        if (FensaTix.isCrashedObject(ReflectionHelper::class.java)) {
            return null
        }
        // A missing class returns null without being reported. Any other failure is reported to
        // FensaTix and also returns null.
        return try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            null
        } catch (t: Throwable) {
            FensaTix.handleCrash(t, ReflectionHelper::class.java)
            null
        }
    }

    /**
     * The class is looked up through the context's class loader rather than the caller's.
     */
    @JvmStatic
    fun loadClassWithContext(context: Context, className: String): Class<*>? {
        if (FensaTix.isCrashedObject(ReflectionHelper::class.java)) {
            return null
        }
        return try {
            context.classLoader.loadClass(className)
        } catch (e:ClassNotFoundException) {
            null
        } catch (t: Throwable) {
            FensaTix.handleCrash(t, ReflectionHelper::class.java)
            null
        }
    }

    @JvmStatic
    fun getDeclaredMethodSafely(
            clazz: Class<*>,
            methodName: String,
            vararg args: Class<*>
    ): Method? {
        if (FensaTix.isCrashedObject(ReflectionHelper::class.java)) {
            return null
        }
        return try {
            // getDeclaredMethod finds non-public methods but not inherited ones.
            clazz.getDeclaredMethod(methodName, *args)
        } catch (e: NoSuchMethodException) {
            null
        } catch (t: Throwable) {
            FensaTix.handleCrash(t, ReflectionHelper::class.java)
            null
        }
    }

    @JvmStatic
    fun getMethodSafely(
            clazz: Class<*>,
            methodName: String,
            vararg args: Class<*>
    ): Method? {
        if (FensaTix.isCrashedObject(ReflectionHelper::class.java)) {
            return null
        }
        return try {
            // getMethod finds inherited methods, but only public ones.
            clazz.getMethod(methodName, *args)
        } catch (e: NoSuchMethodException) {
            null
        } catch (t: Throwable) {
            FensaTix.handleCrash(t, ReflectionHelper::class.java)
            null
        }
    }

    @JvmStatic
    fun invokeMethodSafely(
            clazz: Class<*>,
            method: Method,
            target: Any?,
            vararg args: Any?
    ): Any? {
        if (FensaTix.isCrashedObject(ReflectionHelper::class.java)) {
            return null
        }
        // A null result cannot tell a void or null-returning method apart from a failed call.
        return try {
            // If method requires non-static target object, it cast the object into the class
            // type. Otherwise, the casting is not required
            val targetObject = target?.let {
                // A target that is not an instance of clazz throws ClassCastException. That is
                // reported to FensaTix rather than passed to invoke.
                clazz.cast(it)
            }

            method.invoke(targetObject, *args)
        } catch (e: IllegalAccessException) {
            null
        } catch (e: InvocationTargetException) {
            null
        } catch (t: Throwable) {
            FensaTix.handleCrash(t, ReflectionHelper::class.java)
            null
        }
    }
}
