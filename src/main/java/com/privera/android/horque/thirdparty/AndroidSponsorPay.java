package com.privera.android.horque.thirdparty;

/**
 * SponsorPay under its new name, Fyber: all behaviour is inherited from AndroidFyberImpl.
 */
public class AndroidSponsorPay extends AndroidFyberImpl {
}
