/* Stand-in for the billing library's helper that reads a purchase answer's code and message, and logs. */
package b.b.a.a.a.a;

import android.os.Bundle;
import android.util.Log;

public final class a_2 {

    public static int a(Bundle bundle, String tag) {
        if (bundle == null) {
            return 6;
        }
        Object code = bundle.get("code");
        if (code == null) {
            return 0;
        }
        return code instanceof Integer ? (Integer) code : 6;
    }

    public static String d(Bundle bundle, String tag) {
        return bundle == null ? "" : bundle.getString("message", "");
    }

    public static void e(String tag, String message) {
        Log.v(tag, message);
    }

    public static void f(String tag, String message) {
        Log.w(tag, message);
    }
}
