// Stand-in for the Tapjoy SDK's TJActionRequest: the request handed to purchase and reward
// callbacks; nothing in the project reads it.
package com.tapjoy;

public interface TJActionRequest {
}
