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
        // Only logs; nothing here resets the wrapper's pendingAction.
        Log.e("CpPlayServicesWrapper: ", e.toString());
    }

}
