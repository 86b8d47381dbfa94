// Stand-in for CleverTap's CleverTapMetaDataNotFoundException
// (com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException), declared by c.a(Context).
package com.clevertap.android.sdk.a;

public class c extends Exception {
}
