// Stand-in for Google Play services (not the real library): builds sign-in options, starting from
// the given ones.
package com.google.android.gms.auth.api.signin;

import java.util.ArrayList;
import java.util.List;

public class f {
    private final List<String> scopes;

    public f(GoogleSignInOptions options) {
        this.scopes = new ArrayList<>(options.tb());
    }

    public GoogleSignInOptions a() {
        return new GoogleSignInOptions(scopes);
    }
}
