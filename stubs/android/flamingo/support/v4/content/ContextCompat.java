// Stand-in for the flamingo repackaging of the Android support library's ContextCompat (not
// served by any registry): checkSelfPermission asks the context for this process.
package android.flamingo.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
