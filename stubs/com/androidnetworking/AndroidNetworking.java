// Stand-in for the Fast Android Networking library, which no reachable registry serves: the app
// sends no request through it, so there is nothing to set up.
package com.androidnetworking;

import android.content.Context;

public class AndroidNetworking {
    public static void initialize(Context context) {
    }
}
