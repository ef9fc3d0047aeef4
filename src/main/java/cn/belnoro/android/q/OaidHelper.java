/*
 * Blocks the caller for up to five seconds while a provider object from m.a(context) reports an
 * identifier string or an exception through a callback, then returns the string or throws.
 */
package cn.belnoro.android.q;

import android.content.Context;

import cn.belnoro.android.q.g.m;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class OaidHelper {

    public static String getOaid(Context context) throws Exception {
        // Single-element arrays let the anonymous callback write results that this method reads,
        // because captured locals must be effectively final. The latch's countDown/await pair
        // makes those writes visible to the waiting thread.
        final String[] oaid = new String[1];
        final Exception[] exception = new Exception[1];
        final CountDownLatch latch = new CountDownLatch(1);
        c oaidProvider = m.a(context);
        e.a("OAID implements class: " + oaidProvider.getClass().getName());
        oaidProvider.a(new b() {
            @Override
            public void a(String id) {
                oaid[0] = id;
                latch.countDown();
            }

            @Override
            public void a(Exception e) {
                exception[0] = e;
                latch.countDown();
            }
        });
        // await returns false when five seconds pass with no callback. If both callbacks fire, the
        // exception takes precedence over the string.
        if (latch.await(5L, TimeUnit.SECONDS)) {
            if (exception[0] != null) {
                throw exception[0];
            }
            if (oaid[0] != null) {
                return oaid[0];
            }
            // Reached when the success callback delivered a null id.
            throw new Exception("Failed to retrieve OAID: result is null");
        }
        throw new Exception("OAID retrieval timed out after 5 seconds");
    }
}
