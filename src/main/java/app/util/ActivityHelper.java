/*
 * Its only method, prepare, has an empty body, so calling it changes nothing.
 */
package app.util;

import android.app.Activity;

public class ActivityHelper {

    public static void prepare(Activity activity) {
    }

}
