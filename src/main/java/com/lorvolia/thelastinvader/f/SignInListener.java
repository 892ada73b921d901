package com.lorvolia.thelastinvader.f;

public interface SignInListener {
    /**
     * Receives true from onSignedIn and from refreshState while connected; every other path passes
     * false.
     */
    void onSignInChanged(boolean event);
    void onScoreChanged(long score);
}
