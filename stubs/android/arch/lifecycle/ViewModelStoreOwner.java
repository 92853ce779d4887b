// Replacement for the android.arch.lifecycle:viewmodel interface, which the registry does not serve:
// the Support Library's activities and fragments implement it.
package android.arch.lifecycle;

public interface ViewModelStoreOwner {
    ViewModelStore getViewModelStore();
}
