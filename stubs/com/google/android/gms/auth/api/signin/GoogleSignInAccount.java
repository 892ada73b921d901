// Stand-in for Google Play services (not the real library): a signed-in player. The games clients
// are made for one; the code here reads nothing from it.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
