package com.lorvolia.thelastinvader.f;

import android.util.Log;

class LeaderboardErrorHandler implements b.a.a.a.e.b_2 {

    final PlayServicesWrapper wrapper;

    LeaderboardErrorHandler(PlayServicesWrapper wrapper)
    {
        this.wrapper = wrapper;
    }

    @Override
    public void a(Exception e) {
        // The request has failed, so the next show request may start.
        Log.e("CpPlayServicesWrapper: ", e.toString());
        wrapper.pendingAction = PendingAction.NONE;
    }

}
