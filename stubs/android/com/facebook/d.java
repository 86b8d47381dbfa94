// Stand-in for Facebook's CallbackManager (com.facebook.CallbackManager): a(int, int, Intent) =
// onActivityResult; d.a = CallbackManager.Factory with a() = create. The local login finishes
// without an activity result, so no result is ever Facebook's.
package com.facebook;

import android.content.Intent;

public class d {

    public static class a {
        public static d a() {
            return new d();
        }
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
