// Stand-in for Google Play services (not the real library): the listener a task calls with its
// result when it succeeds.
package b.a.a.a.e;

public interface c<T> {
    void a(T result);
}
