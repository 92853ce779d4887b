// Replacement for the android.arch.lifecycle:livedata interface, which the registry does not serve:
// told each new value.
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
