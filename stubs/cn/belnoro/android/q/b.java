// Stand-in for the GravityEngine client SDK's OAID callback.
package cn.belnoro.android.q;

public interface b {
    void a(String id);

    void a(Exception e);
}
