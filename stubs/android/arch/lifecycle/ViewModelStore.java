// Replacement for the android.arch.lifecycle:viewmodel class, which the registry does not serve:
// keeps view models by key and clears them, as the Support Library's activities and fragments call
// it.
package android.arch.lifecycle;

import java.util.HashMap;

public class ViewModelStore {
    private final HashMap<String, ViewModel> viewModels = new HashMap<>();

    ViewModel get(String key) {
        return viewModels.get(key);
    }

    void put(String key, ViewModel viewModel) {
        ViewModel previous = viewModels.put(key, viewModel);
        if (previous != null) {
            previous.onCleared();
        }
    }

    public final void clear() {
        for (ViewModel viewModel : viewModels.values()) {
            viewModel.onCleared();
        }
        viewModels.clear();
    }
}
