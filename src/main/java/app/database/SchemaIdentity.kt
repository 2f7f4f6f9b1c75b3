/*
 * An abstract type pairing an integer id with a string hash.
 */
package app.database

abstract class SchemaIdentity(
    val id: Int,
    val idHash: String
) {
    companion object
}
