// Replacement for the android.arch.lifecycle:viewmodel class, which the registry does not serve:
// gives the view model of a class from a store, made by the factory the first time.
package android.arch.lifecycle;

public class ViewModelProvider {
    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    private final ViewModelStore store;
    private final Factory factory;

    public ViewModelProvider(ViewModelStore store, Factory factory) {
        this.store = store;
        this.factory = factory;
    }

    public <T extends ViewModel> T get(Class<T> modelClass) {
        // Local and anonymous classes pass here. The library throws for them.
        String key = modelClass.getName();
        ViewModel kept = store.get(key);
        if (modelClass.isInstance(kept)) {
            return modelClass.cast(kept);
        }
        T created = factory.create(modelClass);
        store.put(key, created);
        return created;
    }
}
