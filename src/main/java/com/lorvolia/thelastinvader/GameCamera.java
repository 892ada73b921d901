/*
 * Keeps the camera's view, projection and combined view-projection matrices and moves the eye each
 * frame according to a CameraMode. setCameraMode does one-off setup for a mode. update(delta) then
 * moves eye and target, either by panning with panCamera or by rebuilding the view with lookAt,
 * and ends by multiplying projection by view. setZoom fills the projection. Most modes follow
 * GameManager.ship, and the static shakeTicks makes panCamera shake the view sideways while it
 * counts down.
 */
package com.lorvolia.thelastinvader;

import android.opengl.Matrix;

import com.lorvolia.thelastinvader.enemy.MapObject;

public class GameCamera
{
	GameManager game;
	public float[] eyePosition = new float[3];
	public float[] rightVector = new float[3];
	public float[] cameraUp = new float[3];
	public float[] forwardVector = new float[3];
	public float[] projectionMatrix = new float[16];
	public float[] viewMatrix = new float[16];
	public float[] worldUp = new float[3];
	public float[] lookAtPoint = new float[3];
	public float cameraDistance = 230;
	public float fieldOfView;
	public float zoom;
	/**
	 * Eye distance from the target in the menu orbit, and the eye's x offset behind the ship when
	 * the along-x-axis mode starts.
	 */
	float orbitRadius = 0;
	/**
	 * Units the eye drops per update in the settle mode; settleStep raises it to about 2.9 or
	 * brakes it to no less than 1.
	 */
	float settleSpeed = 2.9f;
	float settleStep = 0.1f;

	float nearPlane = 15;

	public float fovRadians;
	public float halfFovRadians;
	public float tanHalfFov;
	boolean projectionReady = false;

	float shakePhase = 0;
	public static int shakeTicks = 0;

	boolean viewReady = false;
	CameraMode cameraMode = CameraMode.CAMERA_MODE_NORMAL;

	public CameraMode getCameraMode()
	{
		return cameraMode;
	}

	public GameCamera(GameManager game)
	{
		this.game = game;
	}

	private void applyFieldOfView(float fieldOfView)
	{
		this.fieldOfView = fieldOfView;

		fovRadians = fieldOfView * TO_RADIANS;
		halfFovRadians = fovRadians * 0.5f;
		tanHalfFov = (float)Math.tan(halfFovRadians);
		// zoom goes where perspective takes an aspect ratio, so x is scaled by 1/zoom, which is
		// newZoom.
		perspective(projectionMatrix, 0, fieldOfView, zoom, nearPlane, 1100);
		projectionReady = true;
	}

	public void panCamera(float dx, float dy, float dz)
	{
		eyePosition[1] += dy;
		eyePosition[2] += dz;
		lookAtPoint[1] += dy;
		lookAtPoint[2] += dz;

		// While shakeTicks counts down, eye and target x both jump to sin(phase)*7, a shake of up
		// to 7 units either side; on the last tick x returns to 0.
		if (shakeTicks > 0) 
		{
			eyePosition[0] = (float)(Math.sin(shakePhase) * 7.0);
			lookAtPoint[0] = (float)(Math.sin(shakePhase) * 7.0);
			shakePhase += Math.random() * 3.0;
			shakeTicks--;
			if (shakeTicks == 0)
			{
				eyePosition[0] = 0;
				lookAtPoint[0] = 0;
			}
		}

		Matrix.setLookAtM(viewMatrix, 0,
			eyePosition[0], eyePosition[1], eyePosition[2],
			lookAtPoint[0], lookAtPoint[1], lookAtPoint[2],
			worldUp[0], worldUp[1], worldUp[2]);
	
	}

	public void setZoom(float eyeX, float eyeY, float eyeZ, float newZoom)
	{
		zoom = 1.0f / newZoom;
		// E.g. newZoom 2 gives zoom 0.5 and an 80 degree field of view.
		applyFieldOfView(newZoom * 40);
	}

	public void lookAt(float eyeX, float eyeY, float eyeZ,
			float centerX, float centerY, float centerZ,
			float upX, float upY, float upZ)
		{
		eyePosition[0] = eyeX;
		eyePosition[1] = eyeY;
		eyePosition[2] = eyeZ;
		lookAtPoint[0] = centerX;
		lookAtPoint[1] = centerY;
		lookAtPoint[2] = centerZ;
		worldUp[0] = upX;
		worldUp[1] = upY;
		worldUp[2] = upZ;
		Matrix.setLookAtM(viewMatrix, 0, eyePosition[0], eyePosition[1], eyePosition[2], lookAtPoint[0], lookAtPoint[1], lookAtPoint[2], worldUp[0], worldUp[1], worldUp[2]);
		Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrix, 0, viewMatrix, 0);

		forwardVector[0] = centerX - eyeX;//target  - camera 
		forwardVector[1] = centerY - eyeY;
		forwardVector[2] = centerZ - eyeZ;
		GlUtil.normalize(forwardVector);
		// Right is forward × worldUp and camera up is right × forward, an orthogonal basis as long
		// as forward is not parallel to worldUp.
		GlUtil.crossProduct(rightVector, forwardVector, worldUp);
		GlUtil.normalize(rightVector);
		GlUtil.crossProduct(cameraUp, rightVector, forwardVector);
		viewReady = true;
	}


	float lastShipHeight = -1000;
	public void setCameraMode(CameraMode newCameraMode)
	{
		switch (newCameraMode)
		{
			case CAMERA_MODE_NORMAL:
				// Eye 500 above the ship's z, looking straight down with -z as screen up.
				lookAt(0, 500, GameManager.ship.posZ,
						0, 0, GameManager.ship.posZ,
						0, 0, -1);
				break;
			case CAMERA_MODE_ALONG_X_AXIS:
				lastShipHeight = -1000;
				// Coming from the menu, the orbiting eye stays where it is and update only eases
				// the target onto the ship.
				if (cameraMode != CameraMode.CAMERA_MODE_MENU)
				{
					lookAt(GameManager.ship.posX - orbitRadius, 20, GameManager.ship.posZ,
							GameManager.ship.posX, GameManager.ship.posY, GameManager.ship.posZ,
							0, 1, 0);
				}
				break;
			case CAMERA_MODE_SETTLE_DEFAULT_HEIGHT:
				settleSpeed = 0;
				break;
			case CAMERA_MODE_MENU:
				menuTarget[0] = GameManager.ship.posX;
				menuTarget[1] = GameManager.ship.posY + 5;
				menuTarget[2] = GameManager.ship.posZ;
				// Target sits 5 above the ship; the orbit radius is picked at random from the two
				// values.
				orbitRadius = Math.random() < 0.5 ? 110 : 70;
				break;
			case CAMERA_MODE_DEATH:
				break;
			case CAMERA_MODE_FROM_ABOVE:
				MapObject.meshTest = false;
				break;
		}

		// Assigned after the switch so the ALONG_X_AXIS case still sees the previous mode.
		cameraMode = newCameraMode;
	}

	public void setCameraModeAtAltitude(CameraMode newCameraMode, float altitude)
	{
		setCameraMode(newCameraMode);
		// Read by the CUSTOM_ALTITUDE case of update as the height the eye eases toward.
		customAltitude = altitude;
	}

	private float customAltitude;
	public static final float TO_RADIANS = 0.017453292f;

	public void perspective(float[] matrix, int matrixOffset, float fovy, float aspect, float zNear, float zFar)
	{
		// 0.0087266 is pi/360, so f is 1/tan(fovy/2) with fovy in degrees; at 40 degrees f is
		// about 2.747.
		float f = 1.0f / (float) Math.tan(fovy * 0.008726646259971648);
		float rangeReciprocal = 1.0f / (zNear - zFar);

		matrix[matrixOffset++] = f / aspect;
		matrix[matrixOffset++] = 0.0f;
		matrix[matrixOffset++] = 0.0f;
		matrix[matrixOffset++] = 0.0f;

		matrix[matrixOffset++] = 0.0f;
		matrix[matrixOffset++] = f;
		matrix[matrixOffset++] = 0.0f;
		matrix[matrixOffset++] = 0.0f;

		matrix[matrixOffset++] = 0.0f;
		matrix[matrixOffset++] = 0.0f;
		// Column-major, as OpenGL expects. With near 15 and far 1100, this element is 1115/-1085 ≈
		// -1.028 and element 14 is 33000/-1085 ≈ -30.41.
		matrix[matrixOffset++] = (zFar + zNear) * rangeReciprocal;
		matrix[matrixOffset++] = -1.0f;

		matrix[matrixOffset++] = 0.0f;
		matrix[matrixOffset++] = 0.0f;
		matrix[matrixOffset++] = zFar * 2.0f * zNear * rangeReciprocal;
		matrix[matrixOffset++] = 0.0f;
	}

	public float[] viewProjectionMatrix = new float[16];

	float orbitAngle = 0;
	float[] menuTarget = new float[3];

	/**
	 * Returns a fresh view from eyeY above the origin looking down, leaving the camera's own state
	 * unchanged.
	 */
	float[] lookDownMatrix(float eyeY)
	{
		float[] viewMatrix = new float[16];
		Matrix.setLookAtM(viewMatrix, 0,
			0, eyeY, 0,
			0, 0, 0,
			0, 0, -1
		);
		return viewMatrix;
	}

	public void update(float delta)
	{
		float newX;
		float newY;
		float newZ;	
	
		switch (cameraMode)
		{
			case CAMERA_MODE_NORMAL:
				panCamera(0, 0, delta);
				break;
			case CAMERA_MODE_FROM_ABOVE:
				newX = GameManager.ship.posX;
				newY = 100 + GameManager.ship.posY;
				newZ = GameManager.ship.posZ;
				lookAt(newX, newY, newZ,
					GameManager.ship.posX, GameManager.ship.posY, GameManager.ship.posZ,
					0, 0, -1);
				break;
			case CAMERA_MODE_MENU:

				// Dividing by speedScale keeps the orbit speed independent of the game's time
				// scale.
				orbitAngle += -((delta / GameManager.ship.speedScale)) * 0.01f;
				if (orbitAngle > Math.PI * 2) orbitAngle = 0;
				// Circles menuTarget at orbitRadius in the x-z plane, level with the target.
				newX = (float)(menuTarget[0] + Math.cos(orbitAngle) * orbitRadius);
				newZ = (float)(menuTarget[2] + Math.sin(orbitAngle) * orbitRadius);
				newY = menuTarget[1]; 
				lookAt(newX, newY, newZ,
					menuTarget[0], menuTarget[1], menuTarget[2],
					0, 1, 0);

				break;
			case CAMERA_MODE_TRACK_UPWARDS:
				newX = GameManager.ship.posX - 40;
				newY = GameManager.ship.posY + 35;
				newZ = GameManager.ship.posZ - 12;
				lookAt(newX, newY, newZ,
					GameManager.ship.posX, GameManager.ship.posY, GameManager.ship.posZ,
					0, 1, 0);
				break;

			case CAMERA_MODE_SETTLE_DEFAULT_HEIGHT:
				eyePosition[1] -= settleSpeed;
				// distance needed to brake down from the top settle speed of 2.9
				float stoppingDistance = 2.9f * 2.9f / (2 * settleStep); 
				// With settleStep 0.1 the stopping distance is 42.05, so the eye speeds up above
				// 542.05, brakes between 500 and 542.05, and snaps to 500 at or below it.
				if (eyePosition[1] <= 500) //target
				{
					eyePosition[1] = 500;
					// The mode ends only once the ship is at or below 150; until then the eye is
					// held at 500 each update.
					if (GameManager.ship.posY <= 150)
					{
						cameraMode = CameraMode.CAMERA_MODE_FINISHED_MOVING;
					}

				}
				else if (eyePosition[1] < 500 + stoppingDistance)
				{
					settleSpeed -= settleStep;

					if (settleSpeed < 1)
						settleSpeed = 1;
				}
				else
				{
					if (settleSpeed < 2.9f)
					{
						settleSpeed += settleStep;
					}
				}

				lookAt(GameManager.ship.posX, eyePosition[1], GameManager.ship.posZ,
						GameManager.ship.posX, GameManager.ship.posY, GameManager.ship.posZ,
						0, 0, -1);
				break;

			case CAMERA_MODE_WAIT_FOR_SHIP_TO_SETTLE:
				lookAt(GameManager.ship.posX, eyePosition[1], GameManager.ship.posZ,
						GameManager.ship.posX, GameManager.ship.posY, GameManager.ship.posZ,
						0, 0, -1);
				lastShipHeight = GameManager.ship.posY;
				break;

			case CAMERA_MODE_HIGH_ALTITUDE_CAMERA:
				// Each update closes 1% of the gap: at height 500 the eye rises 2, at 600 it rises
				// 1, while z still scrolls by delta.
				panCamera(0, (700 - eyePosition[1]) / 100, delta);
				break;
			case CAMERA_MODE_CUSTOM_ALTITUDE:
				panCamera(0, (customAltitude - eyePosition[1]) / 100, delta);
				break;
			case CAMERA_MODE_RETURN_TO_NORMAL_AFTER_HIGH_ALTITUDE:
				// The gap is taken before the pan; the mode hands back to NORMAL once the eye is
				// below 503.
				float gap = 500 - eyePosition[1];
				panCamera(0, ((500 - eyePosition[1]) / 100), delta);
				if (gap > -3)
					cameraMode = CameraMode.CAMERA_MODE_NORMAL;
				break;
			case CAMERA_MODE_CENTRE_ON_SHIP:
				// No movement; this only reapplies any shake and rebuilds the view.
				panCamera(0, 0, 0);
				break;
			case CAMERA_MODE_ALONG_X_AXIS:
				// The target covers 1/50 of its distance to the ship each update while the eye
				// stays put.
				lookAtPoint[0] += (GameManager.ship.posX - lookAtPoint[0]) / 50;
				lookAtPoint[1] += (GameManager.ship.posY - lookAtPoint[1]) / 50;
				lookAtPoint[2] += (GameManager.ship.posZ - lookAtPoint[2]) / 50;
				lookAt(eyePosition[0], eyePosition[1], eyePosition[2],
						lookAtPoint[0], lookAtPoint[1], lookAtPoint[2],
						0, 1, 0);
				break;
			case CAMERA_MODE_DEATH:
				panCamera(0, 0, delta);
				break;
			default:
			break;

		}
				// Needed after panCamera, which updates only viewMatrix.
				Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
	}
}
