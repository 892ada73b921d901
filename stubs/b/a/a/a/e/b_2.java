// Stand-in for Google Play services (not the real library): the listener a task calls with its
// exception when it fails.
package b.a.a.a.e;

public interface b_2 {
    void a(Exception e);
}
