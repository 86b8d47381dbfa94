// Stand-in for Facebook's FacebookCallback<RESULT>: onSuccess, onCancel and onError.
package com.facebook;

public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
