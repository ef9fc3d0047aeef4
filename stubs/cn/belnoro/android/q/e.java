// Stand-in for the GravityEngine client SDK's OAID log.
package cn.belnoro.android.q;

import android.util.Log;

public final class e {
    public static void a(String msg) {
        Log.d("GravityEngine-OAID", msg);
    }
}
