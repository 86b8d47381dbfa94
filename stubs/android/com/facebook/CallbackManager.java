// Stand-in for Facebook's CallbackManager: onActivityResult, and Factory.create. The local login finishes
// without an activity result, so no result is ever Facebook's.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
