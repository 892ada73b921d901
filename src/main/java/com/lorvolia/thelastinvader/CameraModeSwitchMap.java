/*
 * Builds a lookup once, when the class is initialized, from each CameraMode ordinal to a fixed
 * case number from 1 to 12. A switch over camera modes can then branch on these fixed numbers
 * rather than on raw ordinals.
 */
package com.lorvolia.thelastinvader;

// Maps camera modes to the case indices used when switching on them
class CameraModeSwitchMap {

	/**
	 * Sized to the number of CameraMode constants at run time. A slot that no block below fills
	 * keeps the default 0, which matches no case. Example: if CAMERA_MODE_MENU has ordinal 0, slot
	 * 0 holds 4.
	 */
	static final int[] $SwitchMap$com$lorvolia$thelastinvader$CameraMode = new int[CameraMode.values().length];

	static {
		// Each assignment is guarded on its own. If a constant cannot be resolved, the
		// NoSuchFieldError is swallowed and leaves only that slot at 0, while the rest are still
		// filled.
		try {
			$SwitchMap$com$lorvolia$thelastinvader$CameraMode[CameraMode.CAMERA_MODE_ALONG_X_AXIS.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$lorvolia$thelastinvader$CameraMode[CameraMode.CAMERA_MODE_NORMAL.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$lorvolia$thelastinvader$CameraMode[CameraMode.CAMERA_MODE_FROM_ABOVE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$lorvolia$thelastinvader$CameraMode[CameraMode.CAMERA_MODE_MENU.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$lorvolia$thelastinvader$CameraMode[CameraMode.CAMERA_MODE_SETTLE_DEFAULT_HEIGHT.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$lorvolia$thelastinvader$CameraMode[CameraMode.CAMERA_MODE_DEATH.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$lorvolia$thelastinvader$CameraMode[CameraMode.CAMERA_MODE_TRACK_UPWARDS.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$lorvolia$thelastinvader$CameraMode[CameraMode.CAMERA_MODE_WAIT_FOR_SHIP_TO_SETTLE.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$lorvolia$thelastinvader$CameraMode[CameraMode.CAMERA_MODE_CENTRE_ON_SHIP.ordinal()] = 9;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$lorvolia$thelastinvader$CameraMode[CameraMode.CAMERA_MODE_HIGH_ALTITUDE_CAMERA.ordinal()] = 10;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$lorvolia$thelastinvader$CameraMode[CameraMode.CAMERA_MODE_CUSTOM_ALTITUDE.ordinal()] = 11;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$lorvolia$thelastinvader$CameraMode[CameraMode.CAMERA_MODE_RETURN_TO_NORMAL_AFTER_HIGH_ALTITUDE.ordinal()] = 12;
		} catch (NoSuchFieldError e) {}
	}
}
