/*
 * Inserts either a reorder barrier or an in-order barrier into a Canvas. On API 29 and above this
 * goes through CanvasBarrierDelegate. Below that, Canvas's insertReorderBarrier and
 * insertInorderBarrier are called through reflection. The Method objects are looked up once and
 * cached in this object. Lookup and invocation errors are swallowed, which turns the call into a
 * no-op.
 */
package obfuscated

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.os.Build

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object CanvasBarrierHelper {
    private var reorderBarrierMethod: Method? = null
    private var inorderBarrierMethod: Method? = null
    /**
     * This flag is set after the first attempt even if the lookup failed, so a missing method is
     * never searched for again.
     */
    private var barrierLookupDone = false

    @SuppressLint("SoonBlockedPrivateApi")
    @JvmStatic
    fun setReorderBarrier(rt: Canvas, isReorderBarrier: Boolean) {
        if (Build.VERSION.SDK_INT >= 29) {
            CanvasBarrierDelegate.setReorderBarrier(rt, isReorderBarrier)
        } else {
            if (!barrierLookupDone) {
                try {
                    // On API 28, getDeclaredMethod is itself fetched and invoked reflectively on
                    // Class, instead of being called directly on Canvas's class.
                    if (Build.VERSION.SDK_INT == 28) {
                        val getDeclaredMethod = Class::class.java.getDeclaredMethod(
                            "getDeclaredMethod", String::class.java,
                            arrayOf<Class<*>>()::class.java
                        )
                        reorderBarrierMethod = getDeclaredMethod.invoke(
                            Canvas::class.java, "insertReorderBarrier", arrayOf<Class<*>>()
                        ) as Method?
                        inorderBarrierMethod =
                            getDeclaredMethod.invoke(
                                Canvas::class.java, "insertInorderBarrier", arrayOf<Class<*>>()
                            ) as Method?
                    } else {
                        reorderBarrierMethod = Canvas::class.java.getDeclaredMethod("insertReorderBarrier")
                        inorderBarrierMethod = Canvas::class.java.getDeclaredMethod("insertInorderBarrier")
                    }

                    // setAccessible allows invoking the methods even though they are not public.
                    reorderBarrierMethod?.setAccessible(true)
                    inorderBarrierMethod?.setAccessible(true)
                } catch (ignored: NoSuchMethodException) {
                } catch (ignored: InvocationTargetException) {
                } catch (ignored: IllegalAccessException) {
                }

                barrierLookupDone = true
            }

            // If a lookup failed, the method is null and ?.invoke skips it. The boolean selects
            // which single barrier is inserted.
            try {
                if (isReorderBarrier) {
                    reorderBarrierMethod?.invoke(rt)
                }
                if (!isReorderBarrier) {
                    inorderBarrierMethod?.invoke(rt)
                }
            } catch (ignored: InvocationTargetException) {
            } catch (ignored: IllegalAccessException) {
            }
        }
    }
}
