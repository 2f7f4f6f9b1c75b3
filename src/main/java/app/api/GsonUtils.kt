/*
 * Returns a value's JSON without surrounding quotes, e.g. abc instead of "abc".
 */
package app.api

import com.google.gson.Gson

fun <T> Gson.toJsonUnquoted(value: T): String = toJson(value).removeSurrounding("\"")
