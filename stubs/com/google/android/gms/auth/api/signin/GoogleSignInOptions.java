// Stand-in for Google Play services (not the real library): what a sign-in asks for, as a list of
// scopes; g asks for the games scope.
package com.google.android.gms.auth.api.signin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions g = new GoogleSignInOptions(Collections.singletonList("games"));

    private final List<String> scopes;

    GoogleSignInOptions(List<String> scopes) {
        this.scopes = Collections.unmodifiableList(new ArrayList<>(scopes));
    }

    public List<String> tb() {
        return scopes;
    }
}
