// Stand-in for Google Play services (not the real library): the connection callbacks handed to an
// API client. Nothing connects here, so it declares no calls.
package com.google.android.gms.common.api;

public interface x {
}
