// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
package dji.v5.common.callback;

import dji.v5.common.error.IDJIError;

public class CommonCallbacks {
    public interface CompletionCallback {
        void onSuccess();
        void onFailure(IDJIError error);
    }

    public interface CompletionCallbackWithParam<T> {
        void onSuccess(T t);
        void onFailure(IDJIError error);
    }

    public interface KeyListener<T> {
        void onValueChange(T oldValue, T newValue);
    }
}
