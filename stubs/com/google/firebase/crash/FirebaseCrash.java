// Stand-in for Firebase Crash reporting: f is counted down once its crash API has loaded. The
// stand-in loads nothing and sends nothing.
package com.google.firebase.crash;

import java.util.concurrent.CountDownLatch;

public final class FirebaseCrash {
    public final CountDownLatch f = new CountDownLatch(1);
}
