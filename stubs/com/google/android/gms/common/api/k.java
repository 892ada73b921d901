// Stand-in for Google Play services (not the real library): an API client. It connects nowhere.
package com.google.android.gms.common.api;

public class k {
}
