// Stand-in for Google Play services (tasks): a plain replacement of the real class, same package and members.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
