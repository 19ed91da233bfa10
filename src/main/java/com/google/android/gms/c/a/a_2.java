/*
 * Declares a class that implements fd but adds no members of its own.
 */
package com.google.android.gms.c.a;

import com.google.android.gms.b.fd;

public class a_2 implements fd {
}
