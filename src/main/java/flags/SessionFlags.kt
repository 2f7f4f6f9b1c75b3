/*
 * Holds a private initialized flag that initialize sets to true.
 */
package flags

object SessionFlags {

    private val TAG: String? = SessionFlags::class.java.canonicalName

    @JvmStatic
    private var initialized = false

    @JvmStatic
    fun initialize() {
        initialized = true
    }
}
