/*
 * Models one moving figure in a tile level: either the key-driven figure (state 1) or an enemy
 * whose state has the 0x80 bit set, with positions in 8-bit fixed point. The owner calls create,
 * then load to fetch sprites, then each tick calls update with the level and the opposing actor,
 * and render with a Graphics. clearSprites makes both calls do nothing until load runs again.
 * update saves the previous position, then reads keys (handleInput) or runs enemy logic (updateAi
 * for walking and ladders, updateWander for circular flight), with tile collision and gravity
 * handled in settleOnTile and applyGravity. Active enemies then test hit boxes against the other
 * actor and report overlaps to LevelScreen.onCollision; the action value chosen through setAction
 * decides which sprite and frame render draws.
 */
import javax.microedition.lcdui.Graphics;

public final class Actor {
	/**
	 * Name prefixes that loadActorSprites joins with "Blue", "Move", "Red" and "Spawn" plus
	 * ".kspr"; indexed by state & 0x7f in step with spriteGroups.
	 */
	private static final String[] actorNames = {
			"ActorMummy", "ActorGhost", "ActorSpider", "ActorFireMonster",
			"ActorCroc", "ActorBat", "ActorSkeleton", "ActorStoneMonster",
			"ActorScientist", "ActorDroid", "ActorRobot", "ActorSculla"
	};
	/**
	 * setState maps a flagged type through this table, so the stored state is only ever 128, 129
	 * or 132. For example, type 0x82 becomes 132, index 4, so the other tables are then read at
	 * index 0, 1 or 4.
	 */
	private static final int[] flipStates = {
			128, 129, 132, 132, 132, 129, 132, 132, 132, 132, 132, 129
	};

	/**
	 * Copied into moveMode by setState: 128 makes update run updateAi, 129 makes it run
	 * updateWander.
	 */
	private static final int[] stateDelays = {
			128, 129, 128, 128, 128, 129, 128, 128, 128, 128, 128, 129
	};

	// per actor type: [0] == -1 means the actor never uses ladders, [6] is its speed
	private static final int[][] stateTable = {{-1, 0, -1, 0, 0, 0, 2}, {-1, 0, -1, 0, 0, 0, 2}, {0, 0, 0, 0, 0, 0, 2}, {6, 0, -1, 0, 0, 0, 2}, {6, 0, -1, 0, 0, 0, 2}, {-1, 0, -1, 0, 0, 0, 2}, {6, 0, -1, 0, 0, 0, 2}, {6, 0, -1, 0, 0, 0, 2}, {6, 0, -1, 0, 0, 0, 2}, {-1, 0, -1, 0, 0, 0, 2}, {10, 0, -1, 0, 0, 0, 2}, {-1, 0, -1, 0, 0, 0, 2}};

	/**
	 * Group id passed to SpriteLoader.loadGroupSprites before the named sprites are read;
	 * loadActorSprites bounds-checks only this array, so actorNames must be at least as long.
	 */
	public static final int[] spriteGroups = {
			14, 13, 19, 12, 10, 9, 18, 20, 16, 11, 15, 17
	};

	// sine over 128 steps, scaled to 255
	public static final int[] sineTable = new int[128];

	/**
	 * Centre of the circle updateWander moves on; every position setter copies position here so a
	 * new circle starts where the actor stands.
	 */
	private int[] orbitCenter;

	/**
	 * Written only by setPixelPosition and restored by reset.
	 */
	private int[] spawnPos;
	/**
	 * Position at the start of the tick; applyGravity compares its row with the current row to
	 * detect crossing a platform.
	 */
	private int[] prevPos;
	// positions are fixed point with 8 fractional bits
	public int[] position;
	/**
	 * Scratch array for render: pixel position minus the level camera.
	 */
	private int[] screenPos;
	/**
	 * Tile column and row filled by LevelScreen.computeRow; every ladder and ground probe reads
	 * it, so it must be refreshed after position moves.
	 */
	private int[] tilePos;
	/**
	 * Per-tick step in fixed point; y gains 256 (one pixel) per tick whenever gravity runs.
	 */
	private int[] velocity;
	/**
	 * Multiplier over 256 applied to horizontal velocity on each landing during actions 32 and 64.
	 */
	private int friction;
	/**
	 * Animation counter that most setAction changes reset to 0; it also times action 16 and the
	 * spawn animation.
	 */
	private int frameTick;

	private boolean clockwise;
	/**
	 * 1 left, 2 right, 3 up, 4 down, 0 after reset.
	 */
	public int direction;
	/**
	 * onLadder as it stood at the end of the previous updateAi tick.
	 */
	private boolean wasOnLadder;
	private boolean blocked;

	private boolean airborne;
	private boolean moved;
	/**
	 * Enemy intent: 0 undecided, 1 walk left, 2 walk right, 3 climb up, 4 climb down.
	 */
	private int aiAction;
	private int moveMode;

	public int dropsLeft;

	private int frame;

	/**
	 * Index into sineTable, wrapped with & 0x7f; 32 steps make a quarter turn.
	 */
	private int angle;
	private int speed;
	public boolean active;
	private boolean onLadder;
	/**
	 * ladderUp/ladderDown and the two X fields are pixel columns written by checkLadders and read
	 * by the climbing code on the next tick.
	 */
	private boolean ladderUp;
	private boolean ladderDown;
	private int upperLadderX;
	private int lowerLadderX;

	public boolean whipped;
	/**
	 * Makes each move step a quarter longer and switches enemies to the red sprite.
	 */
	public boolean fast;

	public boolean whipLanded;
	public int action;
	/**
	 * 1 for the key-driven figure; values with bit 0x80 are enemy types with the table index in
	 * the low seven bits.
	 */
	private int state;
	private int timer;
	/**
	 * update and render return at once while false.
	 */
	private boolean loaded;

	/**
	 * Drops every sprite reference; until load runs again, update and render skip this actor.
	 */
	public void clearSprites() {
		loaded = false;
		walkSprite = null;
		climbSprite = null;
		redSprite = null;
		blueSprite = null;
		deadSprite = null;
		fallSprite = null;
		whipSprite = null;
		spawnSprite = null;
	}

	/**
	 * A flagged type is first mapped through flipStates, and the flag test is then repeated on the
	 * result. For example, setState(0x80) stores 128, so aiAction = 0, moveMode = stateDelays[0] =
	 * 128, speed = stateTable[0][6] = 2. An unflagged value such as 1 is stored as is and keeps
	 * the default speed of 3.
	 */
	private void setState(int newState) {
		if ((newState & 0x80) == 128) {
			newState = flipStates[newState & 0x7f];
		}
		state = newState;
		if ((state & 0x80) == 128) {
			aiAction = 0;
			moveMode = stateDelays[state & 0x7f];
			speed = stateTable[state & 0x7f][6];
			angle = 0;
		}
	}

	/**
	 * Takes fixed-point values and leaves spawnPos alone, so reset still returns to the spawn
	 * point.
	 */
	public void setPosition(int x, int y) {
		position[0] = x;
		position[1] = y;
		orbitCenter[0] = x;
		orbitCenter[1] = y;
	}

	/**
	 * Takes pixels and shifts them into fixed point (x = 10 gives 2560). It also sets the spawn
	 * point, and faces left when x exceeds 228, otherwise right.
	 */
	private void setPixelPosition(int x, int y) {
		position[0] = x << 8;
		position[1] = y << 8;
		spawnPos[0] = position[0];
		spawnPos[1] = position[1];
		orbitCenter[0] = position[0];
		orbitCenter[1] = position[1];
		if (x > 228) {
			direction = 1;
		} else {
			direction = 2;
		}
	}

	/**
	 * The value is used only while update runs the action 32/64 motion, where it is added to x
	 * each tick.
	 */
	public void setHorizontalVelocity(int newVelocity) {
		velocity[0] = newVelocity;
	}

	/**
	 * Assigns action directly, bypassing setAction, so it also leaves action 1024 and the
	 * on-ladder check; velocity and timer keep their values.
	 */
	public void reset() {
		position[0] = spawnPos[0];
		position[1] = spawnPos[1];
		orbitCenter[0] = position[0];
		orbitCenter[1] = position[1];
		onLadder = false;
		wasOnLadder = false;
		blocked = false;
		active = true;
		action = 32768;
		direction = 0;
		aiAction = 0;
		fast = false;
		angle = 0;
	}

	/**
	 * Returns a point ahead of the actor: 3840 is 15 pixels horizontally and 5120 is 20 pixels
	 * vertically in fixed point; with direction 0 the position is returned unchanged.
	 */
	public void getAdjustedPosition(int[] out) {
		getPosition(out);
		switch (direction) {
			case 1:
				out[0] -= 3840;
				return;
			case 2:
				out[0] += 3840;
				break;
			case 3:
				out[1] -= 5120;
				return;
			case 4:
				out[1] += 5120;
				return;
			default:
				break;
		}
	}

	/**
	 * Copies only when out has exactly two entries; otherwise out is left untouched.
	 */
	public void getPosition(int[] out) {
		if (out.length == 2) {
			out[0] = position[0];
			out[1] = position[1];
		}
	}

	/**
	 * Fills pos with a pixel anchor and size with half extents. For an unflagged state in action
	 * 16, the box takes half the whip sprite width and is shifted by half the walk width and half
	 * the whip width, with the sign set by direction; whipSprite must be loaded for this path.
	 * Null arrays leave everything unchanged.
	 */
	private void computeHitBox(int[] pos, int[] size) {
		if (pos != null && size != null) {
			if ((state & 0x80) != 128 && action == 16) {
				size[0] = whipSprite.width >> 1;
				size[1] = (currentSprite != null ? currentSprite.height : 28) >> 1;
				pos[1] = (position[1] >> 8) - size[1];
				if (direction == 1) {
					pos[0] = (position[0] >> 8) + walkOffset[0] - size[0];
				} else {
					pos[0] = (position[0] >> 8) - walkOffset[0] + size[0];
				}
			} else {
				computeBaseBox(pos, size);
			}
		}
	}

	/**
	 * Two thirds of the half-size of the last drawn sprite, or of 15x28 before the first render.
	 * For example, a 30x42 sprite gives halves 15 and 21, then 10 and 14, with the anchor 14
	 * pixels above the feet.
	 */
	private void computeBaseBox(int[] out, int[] size) {
		size[0] = ((currentSprite != null ? currentSprite.width : 15) >> 1) * 2 / 3;
		size[1] = ((currentSprite != null ? currentSprite.height : 28) >> 1) * 2 / 3;
		out[0] = position[0] >> 8;
		out[1] = (position[1] >> 8) - size[1];
	}

	/**
	 * Returns false for any state that is neither flagged nor 1, and when the sprite group fails
	 * to load.
	 */
	public boolean load() {
		if ((state & 0x80) == 128) {
			return loadActorSprites(state & 0x7f);
		}
		if (state == 1) {
			loadHugoSprites();
			return true;
		}
		return false;
	}

	/**
	 * Each offset anchors a sprite at bottom centre: x is half the width, y is the full height.
	 * loaded is set only when the group load succeeds.
	 */
	private boolean loadActorSprites(int index) {
		if (index < spriteGroups.length && SpriteLoader.loadGroupSprites(spriteGroups[index])) {
			blueSprite = SpriteLoader.loadSprite(actorNames[index] + "Blue.kspr");
			blueOffset[0] = blueSprite.width >> 1;
			blueOffset[1] = blueSprite.height;
			walkSprite = SpriteLoader.loadSprite(actorNames[index] + "Move.kspr");
			walkOffset[0] = walkSprite.width >> 1;
			walkOffset[1] = walkSprite.height;
			redSprite = SpriteLoader.loadSprite(actorNames[index] + "Red.kspr");
			redOffset[0] = redSprite.width >> 1;
			redOffset[1] = redSprite.height;
			spawnSprite = SpriteLoader.loadSprite(actorNames[index] + "Spawn.kspr");
			spawnOffset[0] = spawnSprite.width >> 1;
			spawnOffset[1] = spawnSprite.height;
			loaded = true;
			return true;
		}
		return false;
	}

	/**
	 * Loads only the five sprites renderHugo uses; unlike the enemy path, there is no group load
	 * and no failure result.
	 */
	private void loadHugoSprites() {
		walkSprite = SpriteLoader.loadSprite("HugoWalk.kspr");
		walkOffset[0] = walkSprite.width >> 1;
		walkOffset[1] = walkSprite.height;
		climbSprite = SpriteLoader.loadSprite("HugoClimb.kspr");
		climbOffset[0] = climbSprite.width >> 1;
		climbOffset[1] = climbSprite.height;
		deadSprite = SpriteLoader.loadSprite("HugoDead.kspr");
		deadOffset[0] = deadSprite.width >> 1;
		deadOffset[1] = deadSprite.height;
		fallSprite = SpriteLoader.loadSprite("HugoFall.kspr");
		fallOffset[0] = fallSprite.width >> 1;
		fallOffset[1] = fallSprite.height;
		whipSprite = SpriteLoader.loadSprite("HugoWhip.kspr");
		whipOffset[0] = whipSprite.width >> 1;
		whipOffset[1] = whipSprite.height;
		loaded = true;
	}

	/**
	 * Looks for 'H' tiles in the current column or one to the left, in the current row (way up)
	 * and the row below (way down); the current column wins. X values are stored in pixels.
	 * tilePos must be current before the call, and the result is true when either way exists.
	 */
	private boolean checkLadders(LevelScreen level) {
		ladderUp = false;
		char c1 = level.tileAt(tilePos[0], tilePos[1]);
		char c2 = level.tileAt(tilePos[0] - 1, tilePos[1]);
		if (c1 == 'H') {
			upperLadderX = LevelScreen.tileToPixel(tilePos[0] + 1);
			ladderUp = true;
		} else if (c2 == 'H') {
			upperLadderX = LevelScreen.tileToPixel(tilePos[0]);
			ladderUp = true;
		}
		ladderDown = false;
		char c3 = level.tileAt(tilePos[0], tilePos[1] + 1);
		char c4 = level.tileAt(tilePos[0] - 1, tilePos[1] + 1);
		if (c3 == 'H') {
			lowerLadderX = LevelScreen.tileToPixel(tilePos[0] + 1);
			ladderDown = true;
		} else if (c4 == 'H') {
			lowerLadderX = LevelScreen.tileToPixel(tilePos[0]);
			ladderDown = true;
		}
		if (!ladderDown && !ladderUp) {
			return false;
		}
		return true;
	}

	/**
	 * Has two landing tests and returns whether either one fired. Actions 32 and 64 are never
	 * replaced here, so their timer keeps running through bounces.
	 */
	private boolean applyGravity(LevelScreen level) {
		boolean landed = false;
		int platformRow;
		// The first test fires only when the fixed-point row changed this tick and a platform lies
		// below, and it lands only if the previous y was at or above the platform top.
		if (LevelScreen.rowOf(prevPos) != LevelScreen.rowOf(position) && (platformRow = level.findPlatformBelow(position[0], prevPos[1])) != -1) {
			int groundY = platformRow << 8;
			if (prevPos[1] <= groundY) {
				if (airborne) {
					if (action != 32 && action != 64) {
						setAction(256);
					}
					airborne = false;
				}
				velocity[1] = 0;
				position[1] = groundY;
				landed = true;
			}
		}
		// The second test defers to LevelScreen.moveAlongPlatform while the actor still moves
		// vertically.
		if (velocity[1] != 0 && level.moveAlongPlatform(position, prevPos, 15)) {
			if (airborne) {
				if (action != 32 && action != 64) {
					setAction(256);
				}
				airborne = false;
			}
			velocity[1] = 0;
			landed = true;
		}
		// Any remaining vertical speed counts as falling and selects action 512.
		if (velocity[1] != 0) {
			airborne = true;
			if (action != 32 && action != 64) {
				setAction(512);
			}
		}
		return landed;
	}

	/**
	 * Used while on a ladder when a sideways move is asked for: it keeps climbing in the current
	 * vertical direction and steps off onto an '=' platform once that platform is reached.
	 */
	private void snapToLadder(LevelScreen level) {
		if (direction == 3) {
			LevelScreen.computeRow(position, tilePos);
			char tile = level.tileAt(tilePos[0], tilePos[1]);
			moveVertical(-(speed << 8));
			int platformY;
			// Going up, it stops on the platform when the platform's pixel y is at or below the
			// new position, and copies y into prevPos so applyGravity sees no row change.
			if (tile == '=' && (platformY = level.findPlatformY(tilePos[0], tilePos[1])) >= position[1] >> 8) {
				position[1] = platformY << 8;
				prevPos[1] = position[1];
				onLadder = false;
				velocity[1] = 0;
			}
		}
		if (direction == 4) {
			LevelScreen.computeRow(position, tilePos);
			int platformY = level.findPlatformY(tilePos[0], tilePos[1] + 1);
			moveVertical(speed << 8);
			// Going down, the platform is in the next row, and it snaps once the position has
			// passed that platform's top.
			if (level.tileAt(tilePos[0], tilePos[1] + 1) == '=' && platformY << 8 < position[1]) {
				position[1] = platformY << 8;
				prevPos[1] = position[1];
				onLadder = false;
				velocity[1] = 0;
			}
		}
	}

	/**
	 * Checks the tile diagonally below on the given side; only 'H' and '=' count as ground.
	 */
	private boolean hasGroundAt(LevelScreen level, boolean left) {
		char tile;
		if (left) {
			tile = level.tileAt(tilePos[0] - 1, tilePos[1] + 1);
		} else {
			tile = level.tileAt(tilePos[0] + 1, tilePos[1] + 1);
		}
		if (tile != 'H' && tile != '=') {
			return false;
		}
		return true;
	}

	/**
	 * Returns true when any of the four tiles one column to either side, in this row or the next,
	 * is '='.
	 */
	private boolean isNearLadder(LevelScreen level) {
		char bottomLeft = level.tileAt(tilePos[0] - 1, tilePos[1] + 1);
		char bottomRight = level.tileAt(tilePos[0] + 1, tilePos[1] + 1);
		char midLeft = level.tileAt(tilePos[0] - 1, tilePos[1]);
		char midRight = level.tileAt(tilePos[0] + 1, tilePos[1]);
		if (bottomLeft != '=' && bottomRight != '=' && midLeft != '=' && midRight != '=') {
			return false;
		}
		return true;
	}

	/**
	 * Gets the wanted offsets from the other actor, or from random values when there is none.
	 * nextInt() may be negative, so nextInt() % 3 - 1 lies in -3..1.
	 */
	private void chooseDirection(LevelScreen level, Actor other) {
		int dy;
		int dx;
		boolean sameRow = false;
		if (other != null) {
			int[] otherPos = other.position;
			dx = otherPos[0] - position[0] >> 8;
			dy = otherPos[1] - position[1] >> 8;
			if (LevelScreen.rowOf(otherPos) == LevelScreen.rowOf(position)) {
				sameRow = true;
			}
		} else {
			dx = (Main.random.nextInt() % 3) - 1;
			dy = (Main.random.nextInt() % 3) - 1;
		}
		// Ladder choice applies only when standing on ground, not already on a ladder, a ladder is
		// reachable and not blocked, and the type allows ladders (column 0 not -1). If dy points
		// the other way, aiAction stays unchanged.
		if (!airborne && !onLadder && checkLadders(level) && !blocked && stateTable[state & 0x7f][0] != -1) {
			if (ladderUp && dy < 0) {
				if (isNearLadder(level)) {
					aiAction = 3;
				}
			} else if (ladderDown && dy > 0) {
				if (isNearLadder(level)) {
					aiAction = 4;
				}
			}
		} else if (airborne || stateTable[state & 0x7f][0] == -1 || sameRow || !onLadder && (aiAction != 1 || aiAction != 2)) {
			// It heads toward dx but turns back at an edge. With dx < 0 and no ground to the lower
			// left it picks 2 (right); with dx >= 0 and no ground to the lower right it falls
			// through to 1 (left).
			if (dx < 0) {
				if (!hasGroundAt(level, true)) {
					aiAction = 2;
					return;
				}
			} else if (hasGroundAt(level, false)) {
				aiAction = 2;
				return;
			}
			aiAction = 1;
		}
	}

	/**
	 * Allocates four arrays per call; returns true only after reporting an overlap to the level,
	 * and false when other is null.
	 */
	private boolean tryAttack(LevelScreen level, Actor other) {
		int[] hitPos = new int[2];
		int[] hitBox = new int[2];
		int[] ownPos = new int[2];
		int[] ownBox = new int[2];
		if (other != null) {
			other.computeHitBox(hitPos, hitBox);
			computeHitBox(ownPos, ownBox);
			if (LevelScreen.overlaps(hitPos, hitBox, ownPos, ownBox)) {
				level.onCollision(this, other);
				return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing until sprites are loaded. prevPos is taken before any movement so the landing
	 * tests can compare against it.
	 */
	public void update(LevelScreen level, Actor other) {
		if (!loaded) {
			return;
		}
		whipped = false;
		prevPos[0] = position[0];
		prevPos[1] = position[1];
		if (state == 1) {
			handleInput(level);
		} else if ((state & 0x80) == 128 && active) {
			// Actions 32 and 64 ignore AI and move ballistically: gravity adds 256 (one pixel) per
			// tick.
			if (action == 32 || action == 64) {
				frameTick++;
				velocity[1] += 256;
				position[0] += velocity[0];
				position[1] += velocity[1];
				if (applyGravity(level)) {
					// Friction applies only on landing. For example, 512 becomes 512 * 232 >> 8 =
					// 464, and any speed under 64 (a quarter pixel) stops.
					velocity[0] = (velocity[0] * friction) >> 8;
					if (Math.abs(velocity[0]) < 64) {
						velocity[0] = 0;
					}
				}
				// When 64 runs out it becomes 32 with fast set (timer 100); when 32 runs out the
				// actor returns to 32768 and must choose a new intent.
				timer--;
				if (timer < 0) {
					if (action == 64) {
						fast = true;
						setAction(32);
					} else {
						aiAction = 0;
						setAction(32768);
					}
				}
			} else {
				// The spawn animation shows each frame for two ticks and ends once all frames have
				// played.
				if (action == 2048) {
					frameTick++;
					if (frameTick >> 1 >= spawnSprite.frameCount) {
						setAction(32768);
					}
				} else {
					switch (moveMode) {
						case 128:
							updateAi(level, other);
							break;
						case 129:
							updateWander(level, other);
							break;
						default:
							break;
					}
				}
			}
			// Runs every tick for active enemies, including during actions 32, 64 and 2048.
			tryAttack(level, other);
		}
	}

	/**
	 * Runs only while the level is active. Under action 256 or 1024, input is ignored and 32768 is
	 * requested; setAction refuses that change from 1024, so 256 lasts one tick while 1024 stays.
	 */
	private void handleInput(LevelScreen level) {
		if (level.active) {
			if (action != 256 && action != 1024) {
				moved = false;
				// While key 4 is held, no movement key is read.
				if (!Main.isHeld(4)) {
					if (Main.isHeld(1)) {
						if (!onLadder) {
							moveHorizontal(speed << 8);
							direction = 2;
						} else if (!Main.isHeld(2) && !Main.isHeld(3)) {
							snapToLadder(level);
						}
					}
					if (Main.isHeld(0)) {
						if (!onLadder) {
							moveHorizontal(-(speed << 8));
							direction = 1;
						} else if (!Main.isHeld(2) && !Main.isHeld(3)) {
							snapToLadder(level);
						}
					}
					// Ladder keys are ignored while falling (action 512).
					if (action != 512) {
						if (Main.isHeld(2)) {
							if (onLadder) {
								// Climbing continues only when the pixel x equals the ladder
								// column exactly, which the alignment step below ensures.
								if (position[0] >> 8 == upperLadderX) {
									moveVertical(-(speed << 8));
									direction = 3;
									onLadder = true;
								}
							} else if (ladderUp) {
								// Steps toward the ladder and snaps once within one step. For
								// example, with speed 3, ladder at 100 and x at 98 pixels, |98 -
								// 100| = 2 <= 3, so x becomes 100.
								if (position[0] < upperLadderX << 8) {
									moveHorizontal(speed << 8);
								} else if (position[0] > upperLadderX << 8) {
									moveHorizontal(-(speed << 8));
								}
								if (Math.abs((position[0] >> 8) - upperLadderX) <= speed) {
									direction = 3;
									onLadder = true;
									position[0] = upperLadderX << 8;
									// Keeps the down key working on the same column after climbing
									// up.
									lowerLadderX = upperLadderX;
								}
							}
						}
						if (Main.isHeld(3)) {
							if (onLadder) {
								if (position[0] >> 8 == lowerLadderX) {
									moveVertical(speed << 8);
									direction = 4;
									onLadder = true;
								}
							} else if (ladderDown) {
								if (position[0] < lowerLadderX << 8) {
									moveHorizontal(speed << 8);
								} else if (position[0] > lowerLadderX << 8) {
									moveHorizontal(-(speed << 8));
								}
								if (Math.abs((position[0] >> 8) - lowerLadderX) <= speed) {
									direction = 4;
									onLadder = true;
									position[0] = lowerLadderX << 8;
								}
							}
						}
					}
				}
				// The whip (action 16) can start only off a ladder and not while falling.
				if (!onLadder && action != 512 && Main.isJustPressed(4)) {
					setAction(16);
				}
				// Standing still returns to idle, except a whip holds for 16 ticks (frameTick
				// 0..15) unless the actor moves.
				if (!moved) {
					if (action != 16) {
						setAction(32768);
					} else {
						frameTick++;
						if (frameTick > 15) {
							setAction(32768);
						}
					}
				}
			} else {
				setAction(32768);
			}
			// Gravity and ladder exits come first, then the ladder flags are refreshed for the
			// next tick's keys.
			settleOnTile(level);
			checkLadders(level);
		}
	}

	/**
	 * Ends ladder climbs at the ladder's end, applies gravity off ladders, and always refreshes
	 * tilePos afterwards.
	 */
	private void settleOnTile(LevelScreen level) {
		if (onLadder) {
			LevelScreen.computeRow(position, tilePos);
			// Climbing up ends when the tile to the left in the current row is no longer 'H'.
			if (direction == 3) {
				char tile = level.tileAt(tilePos[0] - 1, tilePos[1]);
				if (tile != 'H') {
					prevPos[1] = position[1];
					onLadder = false;
					velocity[1] = 0;
				}
			} else if (direction == 4) {
				char bottomLeft = level.tileAt(tilePos[0] - 1, tilePos[1] + 1);
				char midLeft = level.tileAt(tilePos[0] - 1, tilePos[1]);
				int platformY = level.findPlatformY(tilePos[0], tilePos[1]);
				// Climbing down onto ground: with no ladder below-left and the platform above the
				// position, y snaps to the platform.
				if (bottomLeft != 'H' && platformY << 8 < position[1]) {
					position[1] = platformY << 8;
					onLadder = false;
					velocity[1] = 0;
				} else if (midLeft != 'H' && platformY << 8 > position[1]) {
					onLadder = false;
					velocity[1] = 0;
				}
			}
		}
		if (!onLadder) {
			velocity[1] += 256;
			position[1] += velocity[1];
			applyGravity(level);
		}
		LevelScreen.computeRow(position, tilePos);
	}

	/**
	 * Marks the actor blocked when last tick's flags showed a ladder it was not on; checkLadders
	 * then recomputes them.
	 */
	private void updateAi(LevelScreen level, Actor other) {
		if (!ladderUp && !ladderDown || onLadder) {
			blocked = false;
		} else {
			blocked = true;
		}
		LevelScreen.computeRow(position, tilePos);
		boolean nearLadder = checkLadders(level);
		// Re-decides when there is no intent or while falling, and again near a ladder (unless
		// blocked and not just off one) or when walking toward a missing floor.
		if (aiAction == 0 || airborne) {
			chooseDirection(level, other);
		}
		if (nearLadder && (!blocked || wasOnLadder) && other != null) {
			chooseDirection(level, other);
		} else if (aiAction == 1 && !hasGroundAt(level, true)) {
			chooseDirection(level, other);
		} else if (aiAction == 2 && !hasGroundAt(level, false)) {
			chooseDirection(level, other);
		}
		// Kept for the next tick's blocked test above.
		wasOnLadder = onLadder;
		// Acts on aiAction in order; sideways intents continue a climb through snapToLadder when
		// on a ladder.
		if (aiAction == 2) {
			if (!onLadder) {
				moveHorizontal(speed << 8);
				direction = 2;
			} else {
				snapToLadder(level);
			}
		}
		if (aiAction == 1) {
			if (!onLadder) {
				moveHorizontal(-(speed << 8));
				direction = 1;
			} else {
				snapToLadder(level);
			}
		}
		// Same alignment and climbing logic as the keyed path in handleInput.
		if (aiAction == 3) {
			if (onLadder) {
				if (position[0] >> 8 == upperLadderX) {
					moveVertical(-(speed << 8));
					direction = 3;
					onLadder = true;
				}
			} else if (ladderUp) {
				if (position[0] < upperLadderX << 8) {
					moveHorizontal(speed << 8);
				} else if (position[0] > upperLadderX << 8) {
					moveHorizontal(-(speed << 8));
				}
				if (Math.abs((position[0] >> 8) - upperLadderX) <= speed) {
					direction = 3;
					onLadder = true;
					position[0] = upperLadderX << 8;
					lowerLadderX = upperLadderX;
				}
			}
		}
		if (aiAction == 4) {
			if (onLadder) {
				if (position[0] >> 8 == lowerLadderX) {
					moveVertical(speed << 8);
					direction = 4;
					onLadder = true;
				}
			} else if (ladderDown) {
				if (position[0] < lowerLadderX << 8) {
					moveHorizontal(speed << 8);
				} else if (position[0] > lowerLadderX << 8) {
					moveHorizontal(-(speed << 8));
				}
				if (Math.abs((position[0] >> 8) - lowerLadderX) <= speed) {
					direction = 4;
					onLadder = true;
					position[0] = lowerLadderX << 8;
				}
			}
		}
		// With no step this tick, the actor idles; setAction refuses this on a ladder.
		if (!moved) {
			setAction(32768);
		}
		settleOnTile(level);
	}

	/**
	 * roll is 0..255. Above 32, or when fast, turns at quarter points are allowed; above 128, or
	 * when fast, with another actor present, the actor steers toward it instead of random values.
	 */
	private void updateWander(LevelScreen level, Actor other) {
		int[] hitPos = new int[2];
		int[] hitBox = new int[2];
		int roll = Main.random.nextInt() & 0xff;
		boolean fastTurn = false;
		int dirX;
		int dirY;
		if (roll > 32 || this.fast) {
			fastTurn = true;
		}
		if (!(roll > 128 || this.fast) || other == null) {
			dirX = Main.random.nextInt();
			dirY = Main.random.nextInt();
		} else {
			dirX = other.position[0] - position[0];
			dirY = other.position[1] - position[1];
		}
		// From idle it starts a new circle, with bit 7 choosing a vertical or horizontal centre.
		// The centre sits 5760 (22.5 pixels) away so the first point lands near the actor: at
		// angle 0, y = centre + (45 * 255 >> 1) = centre + 5737, about 23 units from the old y.
		if (action == 32768) {
			if ((roll & 0x80) == 128) {
				orbitCenter[0] = position[0];
				if (dirY < 0) {
					orbitCenter[1] = position[1] - 5760;
					angle = 0;
				} else {
					orbitCenter[1] = position[1] + 5760;
					angle = 64;
				}
			} else {
				orbitCenter[1] = position[1];
				if (dirX < 0) {
					orbitCenter[0] = position[0] - 5760;
					angle = 32;
				} else {
					orbitCenter[0] = position[0] + 5760;
					angle = 96;
				}
			}
		} else if (fastTurn && (angle & 0x1f) == 0) {
			int quadrant = (angle & 0x7f) >> 5;
			switch (quadrant) {
				case 0:
					if (dirY > 0) {
						orbitCenter[0] = position[0];
						orbitCenter[1] = position[1] + 5760;
						angle = 64;
						if (clockwise) {
							clockwise = false;
						} else {
							clockwise = true;
						}
					}
					break;
				case 1:
					if (dirX > 0) {
						orbitCenter[0] = position[0] + 5760;
						orbitCenter[1] = position[1];
						angle = 96;
						if (clockwise) {
							clockwise = false;
						} else {
							clockwise = true;
						}
					}
					break;
				case 2:
					if (dirY < 0) {
						orbitCenter[0] = position[0];
						orbitCenter[1] = position[1] - 5760;
						angle = 0;
						if (clockwise) {
							clockwise = false;
						} else {
							clockwise = true;
						}
					}
					break;
				case 3:
					if (dirX < 0) {
						orbitCenter[0] = position[0] - 5760;
						orbitCenter[1] = position[1];
						angle = 32;
						if (clockwise) {
							clockwise = false;
						} else {
							clockwise = true;
						}
					}
					break;
				default:
					break;
			}
			if (!clockwise) {
				angle++;
			} else {
				angle--;
			}
		}
		prevPos[0] = position[0];
		prevPos[1] = position[1];
		// Radius is 45 * 255 / 2 = 5737, about 22.4 pixels; the +32 index gives the cosine.
		position[0] = (45 * sineTable[angle & 0x7f] >> 1) + orbitCenter[0];
		position[1] = (45 * sineTable[(angle + 32) & 0x7f] >> 1) + orbitCenter[1];
		computeHitBox(hitPos, hitBox);
		// The hit box is used to keep the position, and the circle centre, inside the level
		// bounds.
		LevelScreen.clampToBounds(hitPos, hitBox, position, orbitCenter);
		// Facing follows the horizontal pixel change; with no change, action and aiAction stay as
		// they were.
		if (prevPos[0] >> 8 < position[0] >> 8) {
			aiAction = 2;
			setAction(2);
		} else if (prevPos[0] >> 8 > position[0] >> 8) {
			aiAction = 1;
			setAction(1);
		}
		if (!clockwise) {
			angle++;
		} else {
			angle--;
		}
		frameTick++;
	}

	/**
	 * The step grows by a quarter when fast, or for state 1 under LevelScreen.speedUp: 768 (3
	 * pixels) becomes 960. velocity then holds the last step.
	 */
	private void moveHorizontal(int delta) {
		if (this.fast || (LevelScreen.speedUp && state == 1)) {
			delta += delta >> 2;
		}
		position[0] += delta;
		velocity[0] = delta;
		frameTick++;
		moved = true;
		if (delta > 0) {
			setAction(2);
		} else {
			setAction(1);
		}
	}

	/**
	 * Moving down counts frameTick backwards, so the climb animation plays in reverse.
	 */
	private void moveVertical(int delta) {
		if (this.fast || (LevelScreen.speedUp && state == 1)) {
			delta += delta >> 2;
		}
		position[1] += delta;
		velocity[1] = delta;
		moved = true;
		if (delta > 0) {
			frameTick--;
			setAction(8);
		} else {
			frameTick++;
			setAction(4);
		}
	}

	/**
	 * Repeating the current action does nothing, so frameTick keeps counting. Once action is 1024,
	 * setAction never changes it.
	 */
	public void setAction(int newAction) {
		if (action != newAction && action != 1024) {
			switch (newAction) {
				case 1:
					// Walking and whipping cannot start while airborne.
					if (!airborne) {
						action = newAction;
						frameTick = 0;
					}
					return;
				case 2:
					if (!airborne) {
						action = newAction;
						frameTick = 0;
					}
					return;
				case 4:
					action = newAction;
					frameTick = 0;
					return;
				case 8:
					action = newAction;
					frameTick = 0;
					return;
				case 16:
					if (!airborne) {
						whipLanded = false;
						action = newAction;
						frameTick = 0;
					}
					return;
				// 32 sets its timer to 100 without resetting frameTick; 64 sets 120. Both drop the
				// actor off any ladder.
				case 32:
					onLadder = false;
					wasOnLadder = false;
					action = newAction;
					timer = 100;
					return;
				case 64:
					onLadder = false;
					wasOnLadder = false;
					action = newAction;
					timer = 120;
					frameTick = 0;
					return;
				case 256:
					action = newAction;
					frameTick = 0;
					return;
				case 512:
					action = newAction;
					frameTick = 0;
					return;
				case 1024:
					action = newAction;
					frameTick = 0;
					onLadder = false;
					wasOnLadder = false;
					return;
				// 2048 takes effect only for an inactive actor and activates it; 4096 also
				// requires inactive but leaves it inactive.
				case 2048:
					if (!active) {
						active = true;
						this.action = newAction;
						frameTick = 0;
					}
					return;
				case 4096:
					if (!active) {
						aiAction = 0;
						action = newAction;
						frameTick = 0;
					}
					return;
				// Refused on a ladder, so a stopped climber keeps its climbing pose.
				case 32768:
					if (!onLadder) {
						action = newAction;
					}
					return;
				default:
					return;
			}
		}
	}

	/**
	 * Draws nothing during HugoGameCanvas.stateChanging or before load; the active flag gates only
	 * enemies.
	 */
	public void render(Graphics g, LevelScreen level) {
		if (!HugoGameCanvas.stateChanging && loaded) {
			if (state == 1) {
				renderHugo(g, level);
			} else if (active) {
				renderActor(g, level);
			}
		}
	}

	/**
	 * Sets currentSprite, which later sizes the hit box; action 16 keeps the previous one and
	 * action 256 draws nothing.
	 */
	private void renderHugo(Graphics g, LevelScreen level) {
		screenPos[0] = (position[0] >> 8) - level.cameraPos[0];
		screenPos[1] = (position[1] >> 8) - level.cameraPos[1];
		switch (action) {
			case 1: {
				currentSprite = walkSprite;
				// Frame 0 is the standing pose, so walking cycles frames 1..frameCount-1, four
				// ticks each; with 5 frames it shows 1, 2, 3, 4.
				frame = Sprite.positiveMod(frameTick >> 2, walkSprite.frameCount - 1) + 1;
				walkSprite.frame = frame;
				walkSprite.paintAnchored(g, screenPos, walkOffset, true);
				return;
			}
			case 2: {
				currentSprite = walkSprite;
				frame = Sprite.positiveMod(frameTick >> 2, walkSprite.frameCount - 1) + 1;
				walkSprite.frame = frame;
				walkSprite.paintAnchored(g, screenPos, walkOffset, false);
				return;
			}
			case 4: {
				currentSprite = climbSprite;
				// Ping-pong: with 4 frames, the values 0..7 map to 0, 1, 2, 3, 3, 2, 1, 0, two
				// ticks each.
				frame = Sprite.positiveMod(frameTick >> 1, climbSprite.frameCount * 2);
				if (frame >= climbSprite.frameCount) {
					frame = (climbSprite.frameCount * 2 - 1) - frame;
				}
				climbSprite.frame = frame;
				climbSprite.paintAnchored(g, screenPos, climbOffset, true);
				return;
			}
			case 8: {
				currentSprite = climbSprite;
				frame = Sprite.positiveMod(frameTick >> 1, climbSprite.frameCount * 2);
				if (frame >= climbSprite.frameCount) {
					frame = (climbSprite.frameCount * 2 - 1) - frame;
				}
				climbSprite.frame = frame;
				climbSprite.paintAnchored(g, screenPos, climbOffset, true);
				return;
			}
			case 16: {
				// Drawn 6 pixels higher and anchored with the walk offsets.
				screenPos[1] -= 6;
				whipSprite.frame = 0;
				if (direction == 1) {
					whipSprite.paintAnchored(g, screenPos, walkOffset, true);
				} else {
					whipSprite.paintAnchored(g, screenPos, walkOffset, false);
				}
				return;
			}
			case 256:
				return;
			case 512: {
				currentSprite = fallSprite;
					fallSprite.frame = 0;
					if (direction == 1) {
						fallSprite.paintAnchored(g, screenPos, fallOffset, true);
					} else {
						fallSprite.paintAnchored(g, screenPos, fallOffset, false);
					}
					return;
			}
			case 1024: {
				currentSprite = deadSprite;
					deadSprite.frame = 0;
					deadSprite.paintAnchored(g, screenPos, deadOffset, false);
					return;
			}
			case 32768: {
				currentSprite = walkSprite;
				frame = 0;
				walkSprite.frame = frame;
				if (direction == 1) {
					walkSprite.paintAnchored(g, screenPos, walkOffset, true);
				} else {
					walkSprite.paintAnchored(g, screenPos, walkOffset, false);
				}
				return;
			}
			default:
				break;
		}
	}

	/**
	 * For types that allow ladders, the second half of each sheet is used for walking; the others
	 * use the whole sheet.
	 */
	private int getFrameOffset(Sprite sprite) {
		if (stateTable[state & 0x7f][0] != -1) {
			return Math.max(sprite.frameCount / 2, 1);
		}
		return 0;
	}

	private int getFrameCount(Sprite sprite) {
		if (stateTable[state & 0x7f][0] != -1) {
			return Math.max(sprite.frameCount / 2, 1);
		}
		return sprite.frameCount;
	}

	/**
	 * Types that allow ladders split each sheet: vertical moves use the first half and walking
	 * uses the second.
	 */
	private void renderActor(Graphics g, LevelScreen level) {
		screenPos[0] = (position[0] >> 8) - level.cameraPos[0];
		screenPos[1] = (position[1] >> 8) - level.cameraPos[1];
		int stateIndex = state & 0x7f;
		switch (action) {
			case 1: {
				if (!this.fast) {
					currentSprite = walkSprite;
					// With 8 frames, a ladder type walks through 4..7 and any other type through
					// 0..7, two ticks per frame.
					frame = getFrameOffset(walkSprite) + Sprite.positiveMod(frameTick >> 1, getFrameCount(walkSprite));
					walkSprite.frame = frame;
					walkSprite.paintAnchored(g, screenPos, walkOffset, true);
				} else {
					currentSprite = redSprite;
					frame = getFrameOffset(redSprite) + Sprite.positiveMod(frameTick >> 1, getFrameCount(redSprite));
					redSprite.frame = frame;
					redSprite.paintAnchored(g, screenPos, redOffset, true);
				}
				return;
			}
			case 2: {
				if (!this.fast) {
					currentSprite = walkSprite;
					frame = getFrameOffset(walkSprite) + Sprite.positiveMod(frameTick >> 1, getFrameCount(walkSprite));
					walkSprite.frame = frame;
					walkSprite.paintAnchored(g, screenPos, walkOffset, false);
				} else {
					currentSprite = redSprite;
					frame = getFrameOffset(redSprite) + Sprite.positiveMod(frameTick >> 1, getFrameCount(redSprite));
					redSprite.frame = frame;
					redSprite.paintAnchored(g, screenPos, redOffset, false);
				}
				return;
			}
			case 4: {
				if (!this.fast) {
					currentSprite = walkSprite;
					// Ping-pong over the first half, one tick per frame.
					frame = Sprite.positiveMod(frameTick, getFrameCount(walkSprite) * 2);
					if (frame >= getFrameCount(walkSprite)) {
						frame = (getFrameCount(walkSprite) * 2 - 1) - frame;
					}
					walkSprite.frame = frame;
					walkSprite.paintAnchored(g, screenPos, walkOffset, true);
				} else {
					currentSprite = redSprite;
					frame = Sprite.positiveMod(frameTick, getFrameCount(redSprite) * 2);
					if (frame >= getFrameCount(redSprite)) {
						frame = (getFrameCount(redSprite) * 2 - 1) - frame;
					}
					redSprite.frame = frame;
					redSprite.paintAnchored(g, screenPos, redOffset, true);
				}
				return;
			}
			case 8: {
				if (stateTable[stateIndex][2] == -1) {
					if (!this.fast) {
						currentSprite = walkSprite;
						// The negated tick counts the other way, so frames run in reverse order.
						frame = Sprite.positiveMod(-frameTick, getFrameCount(walkSprite) * 2);
						if (frame >= getFrameCount(walkSprite)) {
							frame = (getFrameCount(walkSprite) * 2 - 1) - frame;
						}
						walkSprite.frame = frame;
						walkSprite.paintAnchored(g, screenPos, walkOffset, true);
					} else {
						currentSprite = redSprite;
						frame = Sprite.positiveMod(-frameTick, getFrameCount(redSprite) * 2);
						if (frame >= getFrameCount(redSprite)) {
							frame = (getFrameCount(redSprite) * 2 - 1) - frame;
						}
						redSprite.frame = frame;
						redSprite.paintAnchored(g, screenPos, redOffset, true);
					}
				} else if (!this.fast) {
					currentSprite = walkSprite;
					frame = Sprite.positiveMod(-frameTick, getFrameCount(walkSprite) * 2);
					if (frame >= getFrameCount(walkSprite)) {
						frame = (getFrameCount(walkSprite) * 2 - 1) - frame;
					}
					walkSprite.frame = frame;
					walkSprite.paintAnchored(g, screenPos, walkOffset, true);
				} else {
					currentSprite = redSprite;
					frame = Sprite.positiveMod(-frameTick, getFrameCount(redSprite) * 2);
					if (frame >= getFrameCount(redSprite)) {
						frame = (getFrameCount(redSprite) * 2 - 1) - frame;
					}
					redSprite.frame = frame;
					redSprite.paintAnchored(g, screenPos, redOffset, true);
				}
				return;
			}
			case 32: {
				// During the last 32 ticks the pose alternates every 4 ticks between the normal
				// first walking frame and the held blue frame.
				if (timer < 32 && (timer & 4) == 4) {
					if (!this.fast) {
						currentSprite = walkSprite;
						frame = getFrameOffset(walkSprite);
						walkSprite.frame = frame;
						if (direction == 1) {
							walkSprite.paintAnchored(g, screenPos, walkOffset, true);
						} else {
							walkSprite.paintAnchored(g, screenPos, walkOffset, false);
						}
					} else {
						currentSprite = redSprite;
						frame = getFrameOffset(walkSprite);
						redSprite.frame = frame;
						if (direction == 1) {
							redSprite.paintAnchored(g, screenPos, redOffset, true);
						} else {
							redSprite.paintAnchored(g, screenPos, redOffset, false);
						}
					}
				} else {
					currentSprite = blueSprite;
					// Holds the last blue frame, which action 64's cycle never shows.
					frame = blueSprite.frameCount - 1;
					blueSprite.frame = frame;
					if (direction == 1) {
						blueSprite.paintAnchored(g, screenPos, walkOffset, true);
					} else {
						blueSprite.paintAnchored(g, screenPos, walkOffset, false);
					}
				}
				return;
			}
			case 64: {
				currentSprite = blueSprite;
				// Cycles frames 0..frameCount-2; with 6 frames it shows 0..4, two ticks each.
				frame = Math.abs((frameTick >> 1) % (blueSprite.frameCount - 1));
				blueSprite.frame = frame;
				if (direction == 1) {
					blueSprite.paintAnchored(g, screenPos, blueOffset, true);
				} else {
					blueSprite.paintAnchored(g, screenPos, blueOffset, false);
				}
				return;
			}
			case 256:
			case 512:
			case 32768:	{
				if (!this.fast) {
					currentSprite = walkSprite;
					frame = getFrameOffset(walkSprite);
					walkSprite.frame = frame;
					if (direction == 1) {
						walkSprite.paintAnchored(g, screenPos, walkOffset, true);
					} else {
						walkSprite.paintAnchored(g, screenPos, walkOffset, false);
					}
				} else {
					currentSprite = redSprite;
					frame = getFrameOffset(redSprite);
					redSprite.frame = frame;
					if (direction == 1) {
						redSprite.paintAnchored(g, screenPos, redOffset, true);
					} else {
						redSprite.paintAnchored(g, screenPos, redOffset, false);
					}
				}
				return;
			}
			case 2048: {
				currentSprite = spawnSprite;
					frame = Sprite.positiveMod(frameTick >> 1, spawnSprite.frameCount);
					spawnSprite.frame = frame;
					spawnSprite.paintAnchored(g, screenPos, spawnOffset, false);
					return;
			}
			default:
				break;
		}
	}

	/**
	 * Coordinates are in pixels. Sprites are not loaded here, so load must follow before update or
	 * render do anything.
	 */
	public static Actor create(int type, int x, int y) {
		Actor actor = new Actor();
		actor.setState(type);
		actor.setPixelPosition(x, y);
		actor.active = true;
		actor.dropsLeft = 4;
		return actor;
	}

	private Sprite walkSprite;
	private Sprite climbSprite;
	private Sprite redSprite;
	private Sprite blueSprite;
	private Sprite deadSprite;
	private Sprite fallSprite;
	private Sprite whipSprite;
	private Sprite spawnSprite;
	/**
	 * Last sprite drawn; null until the first render, which makes computeBaseBox use fallback
	 * sizes.
	 */
	private Sprite currentSprite;

	/**
	 * Bottom-centre anchors filled when the matching sprite loads: x is half the width, y the full
	 * height.
	 */
	private int[] walkOffset;
	private int[] climbOffset;
	private int[] redOffset;
	private int[] blueOffset;
	private int[] deadOffset;
	private int[] fallOffset;
	private int[] whipOffset;
	private int[] spawnOffset;

	{
		onLadder = false;
		airborne = false;
		moved = false;
		speed = 3;
		friction = 232;
		orbitCenter = new int[2];
		spawnPos = new int[2];
		prevPos = new int[2];
		position = new int[2];
		screenPos = new int[2];
		tilePos = new int[2];
		velocity = new int[2];
		ladderUp = false;
		ladderDown = false;
		currentSprite = null;
		frame = 0;
		walkOffset = new int[2];
		climbOffset = new int[2];
		redOffset = new int[2];
		blueOffset = new int[2];
		deadOffset = new int[2];
		fallOffset = new int[2];
		whipOffset = new int[2];
		spawnOffset = new int[2];
	}

	{
		// Every actor starts in action 32768.
		action = 32768;
	}

	static {
		// Entries 0 and 64 keep the default 0; a quarter turn is 32 entries, which updateWander
		// relies on when it adds 32 to get the cosine.
		sineTable[1] = 12;
		sineTable[2] = 25;
		sineTable[3] = 37;
		sineTable[4] = 49;
		sineTable[5] = 62;
		sineTable[6] = 74;
		sineTable[7] = 86;
		sineTable[8] = 97;
		sineTable[9] = 109;
		sineTable[10] = 120;
		sineTable[11] = 131;
		sineTable[12] = 142;
		sineTable[13] = 152;
		sineTable[14] = 162;
		sineTable[15] = 171;
		sineTable[16] = 181;
		sineTable[17] = 189;
		sineTable[18] = 197;
		sineTable[19] = 205;
		sineTable[20] = 212;
		sineTable[21] = 219;
		sineTable[22] = 225;
		sineTable[23] = 231;
		sineTable[24] = 236;
		sineTable[25] = 241;
		sineTable[26] = 244;
		sineTable[27] = 248;
		sineTable[28] = 251;
		sineTable[29] = 253;
		sineTable[30] = 254;
		sineTable[31] = 255;
		sineTable[32] = 255;
		sineTable[33] = 255;
		sineTable[34] = 254;
		sineTable[35] = 253;
		sineTable[36] = 251;
		sineTable[37] = 248;
		sineTable[38] = 244;
		sineTable[39] = 241;
		sineTable[40] = 236;
		sineTable[41] = 231;
		sineTable[42] = 225;
		sineTable[43] = 219;
		sineTable[44] = 212;
		sineTable[45] = 205;
		sineTable[46] = 197;
		sineTable[47] = 189;
		sineTable[48] = 181;
		sineTable[49] = 171;
		sineTable[50] = 162;
		sineTable[51] = 152;
		sineTable[52] = 142;
		sineTable[53] = 131;
		sineTable[54] = 120;
		sineTable[55] = 109;
		sineTable[56] = 97;
		sineTable[57] = 86;
		sineTable[58] = 74;
		sineTable[59] = 62;
		sineTable[60] = 49;
		sineTable[61] = 37;
		sineTable[62] = 25;
		sineTable[63] = 12;
		sineTable[65] = -12;
		sineTable[66] = -25;
		sineTable[67] = -37;
		sineTable[68] = -49;
		sineTable[69] = -62;
		sineTable[70] = -74;
		sineTable[71] = -86;
		sineTable[72] = -97;
		sineTable[73] = -109;
		sineTable[74] = -120;
		sineTable[75] = -131;
		sineTable[76] = -142;
		sineTable[77] = -152;
		sineTable[78] = -162;
		sineTable[79] = -171;
		sineTable[80] = -181;
		sineTable[81] = -189;
		sineTable[82] = -197;
		sineTable[83] = -205;
		sineTable[84] = -212;
		sineTable[85] = -219;
		sineTable[86] = -225;
		sineTable[87] = -231;
		sineTable[88] = -236;
		sineTable[89] = -241;
		sineTable[90] = -244;
		sineTable[91] = -248;
		sineTable[92] = -251;
		sineTable[93] = -253;
		sineTable[94] = -254;
		sineTable[95] = -255;
		sineTable[96] = -255;
		sineTable[97] = -255;
		sineTable[98] = -254;
		sineTable[99] = -253;
		sineTable[100] = -251;
		sineTable[101] = -248;
		sineTable[102] = -244;
		sineTable[103] = -241;
		sineTable[104] = -236;
		sineTable[105] = -231;
		sineTable[106] = -225;
		sineTable[107] = -219;
		sineTable[108] = -212;
		sineTable[109] = -205;
		sineTable[110] = -197;
		sineTable[111] = -189;
		sineTable[112] = -181;
		sineTable[113] = -171;
		sineTable[114] = -162;
		sineTable[115] = -152;
		sineTable[116] = -142;
		sineTable[117] = -131;
		sineTable[118] = -120;
		sineTable[119] = -109;
		sineTable[120] = -97;
		sineTable[121] = -86;
		sineTable[122] = -74;
		sineTable[123] = -62;
		sineTable[124] = -49;
		sineTable[125] = -37;
		sineTable[126] = -25;
		sineTable[127] = -12;
	}
}
