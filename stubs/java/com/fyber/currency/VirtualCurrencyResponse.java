// Stand-in for the Fyber SDK's VirtualCurrencyResponse: the success answer of a currency request;
// nothing in the project reads it.
package com.fyber.currency;

public final class VirtualCurrencyResponse {
}
