// Stand-in for the vendor's streaming SDK (not served); written from the app's calls only.
package com.taltavik.rvs.internal;

import android.util.Log;

public class RvsLog {
    public static void i(Class<?> cls, String method, String msg) {
        Log.i(cls.getSimpleName(), method + " " + msg);
    }
}
