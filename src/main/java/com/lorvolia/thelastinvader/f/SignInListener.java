package com.lorvolia.thelastinvader.f;

public interface SignInListener {
    /**
     * Receives true only from onSignedIn; every other path passes false.
     */
    void onSignInChanged(boolean event);
    void onScoreChanged(long score);
}
