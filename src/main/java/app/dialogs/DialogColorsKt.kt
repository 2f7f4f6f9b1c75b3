/*
 * Lets a MaterialDialog resolve a color resource or theme attribute through DialogResolver, using
 * the dialog's own context.
 */
package app.dialogs

import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import com.afollestad.materialdialogs.MaterialDialog

internal fun MaterialDialog.resolveColor(@ColorRes md: Int? = null, @AttrRes attr: Int? = null) =
        DialogResolver.resolveColor(context, md, attr)
