// Stand-in for the GravityEngine client SDK's OAID provider: it answers its callback, off the
// calling thread.
package cn.belnoro.android.q;

public interface c {
    void a(b callback);
}
