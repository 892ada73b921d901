/*
 * Empty options type; f casts its options argument to it.
 */
package com.google.android.gms.auth.a;

public final class e implements com.google.android.gms.common.api.h {}
