/* Stand-in for Play In-App Review's service binding (the sound amplifier's older review library): no Play Store here. */
package b.b.a.c.a.e;

import android.content.Context;

public class j {
    final String packageName;

    public j(Context context) {
        packageName = context.getPackageName();
    }
}
