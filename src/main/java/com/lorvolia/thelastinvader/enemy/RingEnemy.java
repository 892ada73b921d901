/*
 * Keeps a ring of ShotEmitter children at radius r around itself and holds itself in a z band
 * around the camera. onTick runs a state machine: 0 waits and may start a lift, 1 turns every idle
 * emitter toward a goal angle, 2 fires sweeps of shots at the ship, and 3 lets the last emitter
 * aim at the player. Emitters report through onChildFinished, which lowers count and can change
 * the state.
 */
package com.lorvolia.thelastinvader.enemy;

import com.lorvolia.thelastinvader.GameCamera;
import com.lorvolia.thelastinvader.GameManager;

import java.util.ArrayList;

public class RingEnemy extends CpEnemy {

	ShotEmitter anchor;
	/**
	 * This field hides the inherited state; the ring's state machine uses only this one, while
	 * code holding a CpEnemy reference reads the inherited one.
	 */
	int state=0;

	private float rStart, rEnd, rCurrent;
	private float zMax, zMin;
	float r = 65;

	float goal;
	private float travelled;
	private boolean firing = false;
	private double sweepChance = 0.1f;
	private int mode = 0;

	private float timer = -1;
	float scaler = 1;

	/**
	 * Array of ring enemies
	 */
	ArrayList emitters = new ArrayList();
	int count = 0;

	public RingEnemy(int typeId, String label) {
		super(typeId, label);
		acceleration = 0.01f;
		fireInterval = 10.0f;
		setStill(true);
	}

	private void decideState() {
		state = 1;
		for (int i = 0; i < emitters.size(); i++) {
			ShotEmitter s = (ShotEmitter) emitters.get(i);
			if (s.state != 0)
				continue;
			anchor = s;
			// goal is the turn that brings the anchor to 90 degrees, so an anchor at 30 gives 60.
			goal = 90 - anchor.pos[1];
			goal = normalizeAngle(goal);
			travelled = 0;
			scaler = 2;
			break;
		}
	}

	@Override
	public void attachChild(MovingMapObject slave) {
		super.attachChild(slave);
		if (slave.typeId == 245) {
			ShotEmitter s = (ShotEmitter) slave;
			emitters.add(s);
			s.setListener(this);
			count++;
		}
	}

	public void onChildFinished(ShotEmitter child) {
		count--;
		if (state == 0) {
			// Only an emitter that finishes within 10 degrees of 90 makes the ring pick a new
			// anchor and turn.
			if (Math.abs(child.pos[1] - 90) < 10) {
				decideState();
			}
		} else if (state == 3 && count == 0) {
			state = 2;
		}
	}

	@Override
	public void onTick(GameCamera cam, float elapsed) {
		float aw = GameManager.ship.getSpeedScale();
		if (mode == 0) {
			// timer starts at -1, so the first tick rolls zMin and zMax, each between 50 and 70;
			// they are rolled again every 200 units of elapsed.
			timer -= elapsed;
			if (timer < 0) {
				zMin = (float) (50 + Math.random() * 20);
				zMax = (float) (50 + Math.random() * 20);
				timer = 200;
			}
			if (posZ < cam.eyePosition[2] - zMin) {
				velocity[2] += acceleration;
				// The speed limits are offset by the ship's speed scale: at most 1-aw forward and
				// -1-aw back. Inside the band, velocity is left unchanged.
				if (velocity[2] > 1 - aw) {
					velocity[2] = 1 - aw;
				}
			} else if (posZ > cam.eyePosition[2] + zMax) {
				velocity[2] -= acceleration;
				if (velocity[2] < -1 - aw) {
					velocity[2] = -1 - aw;
				}
			}
		} else if (mode == 1) {
			// Chase player
			if (posZ < cam.eyePosition[2] - activationRange) {
				velocity[2] += acceleration;
				if (velocity[2] > 1 - aw) {
					velocity[2] = 1 - aw;
				}
			} else if (posZ > cam.eyePosition[2] + activationRange) {
				velocity[2] -= acceleration;
				if (velocity[2] < -1 - aw) {
					velocity[2] = -1 - aw;
				}
			}
		}

		// start lift
		if (state == 0) {
			if (count > 0) {
				if (anchor != null && anchor.state != 0) {
					decideState();
					return;
				}
				if (count == 1) {
					for (int j = 0; j < emitters.size(); j++) {
						ShotEmitter s = (ShotEmitter) emitters.get(j);
						if (s.state != 0)
							continue;
						anchor = s;
						state = 3;
						scaler = 5;
						break;
					}
					return;
				}
				// Random trigger
				float v = (float) Math.random();
				// This is about a 0.3% chance per tick. Because v*10 stays under 0.03, the int
				// cast gives 0, so goal is 720 plus the anchor's turn to 90; an anchor at 30 gives
				// 780.
				if (v < 0.003f) {
					goal = (int) (v * 10 * (Math.random() < 0.5 ? -1 : 1))
							+ 720;
					goal += 90 - anchor.pos[1];
					travelled = 0;
					state = 1;
					scaler = 5;
				}
			}else{
				state=2;
			}
		}
		// Lifting
		else if (state == 1) {
			float delta = elapsed * scaler;
			if (goal > 0) {
				// The step is clamped so travelled never passes goal; reaching it gives delta 0
				// and returns to state 0. For example, goal 60 at scaler 2 and elapsed 1 takes 30
				// ticks.
				delta = Math.min(delta, goal - travelled);
			} else {
				delta = Math.max(-delta, goal - travelled);
			}

			if (delta == 0) {
				state = 0;
				return;
			}
			travelled += delta;
			for (int i = 0; i < emitters.size(); i++) {
				ShotEmitter s = (ShotEmitter) emitters.get(i);
				if (s.state != 0)
					continue;
				s.lift(delta);
				// The offset follows the new angle on radius r, so 90 degrees gives (0, 65).
				s.setOffset(
						(float) Math.cos(Math.toRadians(s.pos[1])) * r,
						(float) Math.sin(Math.toRadians(s.pos[1])) * r);
			}
		}

		// Fire a sweep towards the ship
		else if (state == 2) {

			if (!this.firing) {
				if (Math.random() < sweepChance) {

					MapObject ship = GameManager.ship;
					float angle = (float) Math.toDegrees(Math.atan2((ship.posZ
							- this.posZ), (float) (ship.posX - posX)));
					float from = angle - 20;
					// angle+20-from is always 40, so the sweep runs from angle-20 up by
					// normalizeAngle(40). Each shot steps it by rStart*elapsed*0.1 at half the
					// fire interval, and the interval is doubled back at the end.
					rStart = normalizeAngle(angle + 20 - from);
					rEnd = rStart + from;
					rCurrent = from;
					firing = true;
					fireInterval *= 0.5f;
					shotTimer = fireInterval;
				}
			} else {
				shotTimer -= elapsed;
				if (shotTimer < 0) {
					shotTimer = fireInterval;
					rCurrent += rStart * elapsed * 0.1f;
					acquireFromPool(rCurrent, velocity[2], fireMode, posY + depthOffset);
					if (rCurrent >= rEnd) {
						firing = false;
						fireInterval *= 2f;
					}
				}
			}
		}

		else if (state == 3) {
			if (count >= 1) {
				anchor.aimAtPlayer(elapsed, scaler);
			} else {
				state = 2;
			}
		}
	
	}

	@Override
	public boolean isVisibleTo(GameCamera cam) {
		if (visible) {
			return true;
		}
		return super.isVisibleTo(cam);
	}

	@Override
	public void onPositionChanged(float[] newPos, float[] oldPos) {
		super.onPositionChanged(newPos, oldPos);
		// Update spawnpoints of enemies
		for (int j = 0; j < emitters.size(); j++) {
			ShotEmitter s = (ShotEmitter) emitters.get(j);
			s.setOffset((float) Math.cos(Math.toRadians(s.pos[1])) * r, (float) Math.sin(Math.toRadians(s.pos[1])) * r);
			// Each emitter's offset is refreshed from its angle. An emitter sitting exactly at 90
			// becomes the anchor; if several do, the last one wins.
			if (s.pos[1] == 90) {
				anchor = s;
			}
		}
	}

}
