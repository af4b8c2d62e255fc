// Stand-in for the Tapjoy SDK's TJVideoListener: video start, complete and error.
package com.tapjoy;

public interface TJVideoListener {
    void onVideoStart();

    void onVideoError(int statusCode);

    void onVideoComplete();
}
