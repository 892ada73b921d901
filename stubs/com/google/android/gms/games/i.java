// Stand-in for Google Play services (not the real library): the players client. It takes the view
// that its popups would show over; it shows none.
package com.google.android.gms.games;

import android.view.View;

public class i {
    public void a(View view) {
    }
}
