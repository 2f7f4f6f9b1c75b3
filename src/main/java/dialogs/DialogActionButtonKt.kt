/*
 * Returns a dialog's action button by indexing its buttons layout with the DialogButton's index.
 */
package dialogs

import dialog.AlertDialogBuilder
import dialog.DialogButton
import com.afollestad.materialdialogs.internal.button.DialogActionButton

fun AlertDialogBuilder.getActionButton(which: DialogButton): DialogActionButton =
  view.buttonsLayout.actionButtons[which.index]
