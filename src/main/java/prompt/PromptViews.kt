/*
 * Gives AlertDialogBuilder a checkBox property that reaches the prompt checkbox in its buttons
 * layout.
 */
package prompt

import android.widget.CheckBox
import dialog.AlertDialogBuilder

val AlertDialogBuilder.checkBox: CheckBox get() = dialogLayout().buttonsLayout.checkBoxPrompt
