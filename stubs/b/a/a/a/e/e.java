// Stand-in for Google Play services (not the real library): a task that is already complete when
// it is made, holding either its result or the exception it failed with. Listeners run at once.
package b.a.a.a.e;

import android.app.Activity;

public class e<T> {
    private final T result;
    private final Exception failure;

    public e(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    /** The result; a failure of the given type is thrown as it is, any other as unchecked. */
    public <X extends Throwable> T a(Class<X> type) throws X {
        if (failure == null)
            return result;
        if (type.isInstance(failure))
            throw type.cast(failure);
        throw new IllegalStateException(failure);
    }

    public e<T> a(c<T> listener) {
        if (failure == null)
            listener.a(result);
        return this;
    }

    public e<T> a(Activity activity, c<T> listener) {
        return a(listener);
    }

    public e<T> a(b_2 listener) {
        if (failure != null)
            listener.a(failure);
        return this;
    }
}
