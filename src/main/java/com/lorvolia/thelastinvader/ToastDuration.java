package com.lorvolia.thelastinvader;

import android.widget.Toast;

/**
 * How long a ToastHelper message stays on screen.
 */
public enum ToastDuration {
    SHORT(Toast.LENGTH_SHORT),
    LONG(Toast.LENGTH_LONG);

    final int length;

    ToastDuration(int length) {
        this.length = length;
    }
}
