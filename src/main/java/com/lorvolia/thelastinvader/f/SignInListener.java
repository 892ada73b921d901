package com.lorvolia.thelastinvader.f;

public interface SignInListener {
    /**
     * Receives true from onSignedIn and from refreshState while connected; every other path passes
     * false.
     */
    void onSignInChanged(boolean signedIn);
    void onScoreChanged(long score);
}
