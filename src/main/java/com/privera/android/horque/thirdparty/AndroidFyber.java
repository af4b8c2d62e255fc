/*
 * Declares a subclass that adds no members, so all its behaviour comes from AndroidFairbidImpl.
 */
package com.privera.android.horque.thirdparty;

public class AndroidFyber extends AndroidFairbidImpl {
  }
