// Stand-in for CleverTap's CleverTapPermissionsNotSatisfied
// (com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied), declared by c.a(Context).
package com.clevertap.android.sdk.a;

public class b extends Exception {
}
