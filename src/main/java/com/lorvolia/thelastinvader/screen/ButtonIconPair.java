package com.lorvolia.thelastinvader.screen;

import com.lorvolia.thelastinvader.Button;
import com.lorvolia.thelastinvader.TextObject;

/**
 * Pairs a button with its icon; both are stored as given.
 */
public class ButtonIconPair {
    Button button;
    TextObject icon;

    public ButtonIconPair(Button button, TextObject icon) {
        this.button = button;
        this.icon = icon;
    }
}
