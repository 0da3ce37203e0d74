/* Stand-in for the ShenHun channel SDK (com.android.game.sdk): the signed-in account. */
package com.android.game.sdk.entity;

public class User {
    public String uid;
    public String token;
}
