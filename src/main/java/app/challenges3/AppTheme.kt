/*
 * Enumerates the selectable app themes, one of them an explicit NONE value.
 */
package app.challenges3

enum class AppTheme {
    NONE,
    DARK,
    LIGHT
}
