/* Stand-in for Play Core tasks (com.google.android.play.core.tasks). */
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
