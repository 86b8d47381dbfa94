// Stand-in for CleverTap's CleverTapMetaDataNotFoundException, declared by CleverTapAPI.getInstance.
package com.clevertap.android.sdk.exceptions;

public class CleverTapMetaDataNotFoundException extends Exception {
}
