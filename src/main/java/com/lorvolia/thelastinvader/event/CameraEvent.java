/*
 * Event that switches the camera controller's mode. Type 3 moves to high altitude, using the
 * custom height if one was given and the default high mode otherwise, and any other type returns
 * to normal. getAltitude reports the matching height without touching the camera.
 */
package com.lorvolia.thelastinvader.event;

import com.lorvolia.thelastinvader.CameraMode;
import com.lorvolia.thelastinvader.GameManager;

public class CameraEvent extends Event {
    /**
     * -1 means no custom height, so a custom value of exactly -1 also counts as unset.
     */
    private float altitude = -1.0f;

    public CameraEvent(int eventType, float z) {
        super(eventType, z);
    }

    public CameraEvent(int eventType, float f, float altitude) {
        super(eventType, f);
        this.altitude = altitude;
    }

    @Override
    public void run(GameManager game) {
        if (this.type == 3) {
            if (this.altitude != -1.0f) {
                game.getCameraController()
                        .setCameraModeAtAltitude(CameraMode.CAMERA_MODE_CUSTOM_ALTITUDE, this.altitude);
            } else {
                game.getCameraController().setCameraMode(CameraMode.CAMERA_MODE_HIGH_ALTITUDE_CAMERA);
            }
        } else {
            game.getCameraController().setCameraMode(CameraMode.CAMERA_MODE_RETURN_TO_NORMAL_AFTER_HIGH_ALTITUDE);
        }
        this.done = true;
    }

    public float getAltitude() {
        if (this.type == 3) {
            // Type 3 reports the custom height, or 700 if none was set; other types report 500.
            return this.altitude == -1.0f ? 700.0f : this.altitude;
        }
        return 500.0f;
    }
}
