/*
 * Keys for the shop screen's fixed elements in its elements map.
 */
package com.lorvolia.thelastinvader.screen;

enum ShopElement {
    CASH_DISPLAY,
    CONTINUE,
    EXIT,
    TEXT_TEST,
    UPPERBAR,
    EQUIPLABEL,
    COINLABEL
}
