package com.lorvolia.thelastinvader.screen;

import com.lorvolia.thelastinvader.Button;
import com.lorvolia.thelastinvader.TextObject;

/**
 * Pairs a power-up button with the digits that show its stock; both are stored as given.
 */
public class ButtonIconPair {
    Button button;
    TextObject stockDigits;

    public ButtonIconPair(Button button, TextObject stockDigits) {
        this.button = button;
        this.stockDigits = stockDigits;
    }
}
