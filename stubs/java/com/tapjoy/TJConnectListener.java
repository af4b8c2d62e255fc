// Stand-in for the Tapjoy SDK's TJConnectListener: the answer to Tapjoy.connect, on the main looper.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
