/*
 * Each result goes to every registered manager, so an implementation must ignore request codes it
 * did not start.
 */
package com.q1.sdk.abroad.manager;

import android.content.Intent;

/**
 * A manager that takes the host activity's results; Q1Sdk.onActivityResult forwards them to every registered one.
 */
public interface Resultable {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
