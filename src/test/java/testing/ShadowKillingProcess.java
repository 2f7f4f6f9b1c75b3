package testing;

import android.os.Process;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/** On a device Process.killProcess(myPid()) ends the process, so nothing after it runs (StepsApp.handleCrash
 *  calls System.exit only if the kill did not end it). Robolectric's kill ends nothing; here the kill ends the
 *  calling thread instead, so a crash on a background thread does not reach System.exit and end the test JVM. */
@Implements(Process.class)
public class ShadowKillingProcess extends ShadowProcess {
    @Implementation
    protected static void killProcess(int pid) {
        throw new IllegalStateException("process killed");
    }
}
