// Stand-in for Google Play services (not the real library): the settings an API client is built
// with. The code here reads none of them.
package com.google.android.gms.common.internal;

public class s {
}
