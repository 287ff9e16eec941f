package com.facebook;

import android.content.Intent;

/** Stand-in for the Facebook SDK callback manager; the stand-in login answers without an activity result. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
