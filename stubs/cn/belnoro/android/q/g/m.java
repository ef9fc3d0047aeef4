// Stand-in for the GravityEngine client SDK's choice of OAID provider. Its one provider reads the
// OAID from the system setting Settings.Global "oaid", and answers an Exception when it is unset.
package cn.belnoro.android.q.g;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import cn.belnoro.android.q.b;
import cn.belnoro.android.q.c;

public final class m {
    public static c a(Context context) {
        final ContentResolver resolver = context.getContentResolver();
        return new c() {
            @Override
            public void a(final b callback) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String oaid = Settings.Global.getString(resolver, "oaid");
                        if (oaid == null) {
                            callback.a(new Exception("the device has no OAID"));
                        } else {
                            callback.a(oaid);
                        }
                    }
                }).start();
            }
        };
    }
}
