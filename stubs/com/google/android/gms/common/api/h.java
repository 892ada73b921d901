// Stand-in for Google Play services (not the real library): marks the options an API takes.
package com.google.android.gms.common.api;

public interface h {
}
