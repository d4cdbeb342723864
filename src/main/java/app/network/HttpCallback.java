/*
 * Base class of request callbacks. The constructor records the subclass's type argument in
 * dataType, and the empty hooks let each caller override only the outcomes it handles.
 */
package app.network;

import android.content.Context;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Callback of one request. RequestTasks converts the response data to dataType, the type argument
 * of the caller's subclass, e.g. LoginUserBean or List<PayMethodResponse>.
 */
public abstract class HttpCallback<T> {
    public Type dataType;

    /**
     * Callers write new ApiCallback<X>() {} with braces, which makes an anonymous subclass whose
     * generic superclass carries X. Without the braces, the argument read here is the type
     * variable T.
     */
    public HttpCallback() {
        Type superType = getClass().getGenericSuperclass();
        dataType = superType instanceof ParameterizedType
                ? ((ParameterizedType) superType).getActualTypeArguments()[0] : Object.class;
    }

    public void onSuccess(Context context, T data) {
    }

    public void onFailure(Context context, String code, String msg) {
    }

    /**
     * Called after onSuccess or onFailure.
     */
    public void onFinish(Context context) {
    }
}
