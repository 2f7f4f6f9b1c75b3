package dialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The share screen's alert: a title, a message and a positive button, shown as a material-dialogs
 * MaterialDialog.
 */
public class AlertDialogBuilder {
    private final MaterialDialog dialog;

    public AlertDialogBuilder(Context context) {
        dialog = new MaterialDialog(context, MaterialDialog.getDEFAULT_BEHAVIOR());
    }

    public AlertDialogBuilder setTitle(Integer titleRes, String title) {
        dialog.title(titleRes, title);
        return this;
    }

    /** html renders the message as HTML; lineHeightMultiplier spaces its lines. */
    public AlertDialogBuilder setMessage(Integer messageRes, CharSequence message, boolean html,
                                         float lineHeightMultiplier) {
        dialog.message(messageRes, message, settings -> {
            settings.lineSpacing(lineHeightMultiplier);
            if (html) {
                settings.html(null);
            }
            return Unit.INSTANCE;
        });
        return this;
    }

    public AlertDialogBuilder setPositiveButton(Integer textRes, CharSequence text,
                                                Function1<? super MaterialDialog, Unit> click) {
        dialog.positiveButton(textRes, text, click);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
