// Stand-in for Facebook's FacebookCallback (com.facebook.FacebookCallback<RESULT>):
// a(RESULT) = onSuccess, a() = onCancel, a(h) = onError.
package com.facebook;

public interface f<T> {

    void a(T result);

    void a();

    void a(h error);
}
