/*
 * Callback that takes an integer option code, as MusicEvent receives from the sound engine.
 */
package com.lorvolia.thelastinvader.event;

public interface OptionListener {
    void onOption(int i);
}
