package com.google.android.gms.b;

/**
 * Stand-in for a Play-services internal marker interface that no served jar holds; it has no members.
 */
public interface fd {
}
