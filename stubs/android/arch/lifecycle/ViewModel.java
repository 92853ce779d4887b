// Replacement for the android.arch.lifecycle:viewmodel class, which the registry does not serve,
// with the members the Support Library calls: a view model is told onCleared when its store lets it
// go.
package android.arch.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }
}
