/* Stand-in for the simplesdk channel SDK (com.simplesdk): the ways to sign in. */
package com.simplesdk.base.userpayment;

public enum LOGIN_TYPE {
    DEVICE, GOOGLE_PLAY, FACEBOOK
}
