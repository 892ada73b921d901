package com.lorvolia.thelastinvader.mapload;

/**
 * Receives a result code with its data.
 */
public interface ResultListener {

    /**
     * @param resultCode
     * @param data
     */
    void onResult(int resultCode, String data);

}
