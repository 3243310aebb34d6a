/**
 * Player state machine. state is the running state, pendingState the one queued by setState,
 * and count the frame within the state. Most per-tick fields are static and shared by every
 * instance.
 */
public final class Player2 extends TokenKind {
    /**
     * Shared per-tick horizontal step. A walk (21) moves this much, as do a dashing fall (15) and
     * a dashing descent (6). The rising jump (5) moves 8 * 3 / 2 = 12, and the air attack (38)
     * moves 12 early on or 16 once attackStep reaches 3.
     */
    public static short moveSpeed = 8;
    public static final byte maxJumps = 2;
    /**
     * Static and overwritten by every constructor call, so all instances see the canvas passed to
     * the most recent one.
     */
    public static GameCanvas2 game;
    /**
     * Written by moveAndCollide. It is true only when an unobstructed horizontal step also shifted
     * TileMap.scrollX. It is false after the head-height snaps and after an unobstructed step in
     * states 10 or 13. The snaps at 5 above y leave it as it was.
     */
    public static boolean moved = false;
    /**
     * Written only by setState, which stores the state running when a new one is queued.
     * takeDamage and the direct assignments in update bypass it.
     */
    public static byte previousState;
    /**
     * Static, so all instances share one queue. setState writes it, and update copies it into
     * state at its next run unless state is 7. takeDamage and the end of the death animation write
     * it together with state.
     */
    public static byte pendingState;

    /**
     * Horizontal step chosen by states 5, 6, 15 and 38 before they call moveAndCollide. setState,
     * endAction and a landing snap reset it to 0. It is a byte, and the largest value used, 2 *
     * moveSpeed = 16, fits.
     */
    static byte moveX = 0;
    /**
     * Set by handleInput when a press starts horizontal travel. setState clears it except for
     * states 38, 6 and 52, so the drift of a jump carries into its descent and into the air
     * attack. moveAndCollide reads it to choose between the dash wall test and the plain one.
     */
    static boolean dashing = false;
    /**
     * Ticks left before takeDamage accepts another hit. It is set to 20 on a hit and lowered once
     * per update.
     */
    static byte cooldown;
    /**
     * attackFrame and attackStep are written together by the jump states: state 5 leaves them at 1
     * to 4 and state 6 at 4 to 7. The air attack (38) indexes jumpArc with attackFrame and picks
     * its drift from attackStep. Example: fire after the second rising tick leaves attackFrame 2,
     * so 38 starts with jumpArc[2] = -26 and then continues along the arc.
     */
    static int attackFrame = 0;
    static int attackStep = 0;
    static boolean paused = false;
    static boolean jumping = false;
    static boolean landed = false;
    static boolean attackLanded = false;
    /**
     * When true, update and handleInput return at once, so nothing moves, animates or reacts to
     * keys. resetPosition clears it.
     */
    static boolean frozen = false;
    /**
     * Lives for the current level. resetPosition sets 3 on a fresh start of levels 0..3 and on
     * levels 5..7, and a respawn keeps it. loseLife lowers it and switches to scene 15 once it
     * reaches 0.
     */
    static byte livesLeft;
    public static int score;
    public static int lives;
    // Player sprite sheet regions, each {x, y, w, h}
    static short[][] spriteRects;

    /**
     * Chooses bodyImageId in update: 0 gives image 60, 1 gives 81, 2 gives 82, 3 gives 83 and any
     * other value 84. takeDamage sets it from the remaining health, and loseLife resets it to 0.
     */
    byte armorLevel = 0;
    /**
     * Selects the weapon drawn by draw and by the attack states in update. Only 0 to 4 have cases;
     * 0 and 2 share drawing code and differ only in the rect chosen.
     */
    byte weaponKind = 0;
    /**
     * queuedLeft and queuedRight remember the facing of a walk that ran off an edge into a fall,
     * so state 77 can resume walking that way after landing. resetFlags clears both on any key
     * release.
     */
    boolean queuedLeft = false;
    boolean queuedRight = false;
    byte pauseTicks = 0;
    /**
     * Makes each level trigger in update fire once. resetPosition clears it, which re-arms the
     * triggers for the next start or respawn.
     */
    boolean deathTriggered = false;

    /**
     * Per-frame vertical steps of the jump. State 5 fills it with the rising steps and state 6
     * with the falling ones, and each frame's value is also copied to TileMap.scrollSpeed.
     */
    byte[] frameOffsets = null;
    byte keyCount = 0;
    /**
     * Set by loseLife when lives remain. resetPosition for levels 0..3 then restores the
     * checkpoint and returns before livesLeft is touched.
     */
    boolean respawning = false;
    boolean pushedLeft = false;
    boolean pushedRight = false;
    /**
     * While poisoned, the attack states spawn no projectiles at count 2. poisoned and reversed
     * both make draw show the flap overlay, and both are cleared at the end of the death animation
     * and when state 89 starts.
     */
    boolean poisoned = false;
    /**
     * While reversed, every facing set by handleInput is inverted: the right key faces left and
     * the left key faces right.
     */
    boolean reversed = false;
    boolean invulnerable = false;
    /**
     * Length selector for the attack animations of states 10, 35, 37 and 38: 1 gives three frames,
     * 2 four and 3 five. Idle and the ends of 35 and 37 set it back to 3.
     */
    byte comboLevel = 3;
    /**
     * Direction of a climb (32). A down press from state 19 sets it true and an up press sets it
     * false. It picks the sign of climbStep and which climb exit moveAndCollide tests.
     */
    boolean climbingDown = false;
    byte climbStep = 0;
    /**
     * Rebuilt on every update and read by draw.
     */
    int screenX;
    int screenY;
    /**
     * Enables the door areas of levels 1 to 3 in moveAndCollide and keeps the door marker drawn
     * inside a bonus part. The end of the death animation clears it, and so does state 89 on level
     * 0.
     */
    boolean doorUnlocked = false;
    /**
     * True inside the bonus part of a level. It selects the bonus start in resetPosition, disables
     * the ladder entrance test, and hides the door marker unless doorUnlocked is set. loseLife
     * sets it when dying on levels 4..7 before lowering the level number by 4.
     */
    boolean bonusStage = false;
    boolean ducking = false;
    boolean bonusEntered = false;
    /**
     * Image id recomputed from armorLevel on each update and passed to drawFrame by draw.
     */
    byte bodyImageId = 0;
    /**
     * Step 0..3 of the flap overlay drawn in draw.
     */
    byte hintFrame = 0;

    /**
     * Saved by loseLife: deathX holds x and deathY holds y.
     */
    int deathX = 0;
    int deathY = 0;
    /**
     * When set, restoreCheckpoint uses the bonus start point instead of the distance bands.
     * Entering a bonus part sets it. The end of the death animation clears it, but only on levels
     * 0..3.
     */
    boolean checkpointSet = false;
    /**
     * 0 leaves the camera alone, 1 makes update call scrollCameraDown each tick, and 2 makes it
     * call scrollCameraUp. A down press in state 4 sets 1, resetFlags turns 1 into 2, and
     * scrollCameraUp sets 0 when it reaches its target.
     */
    byte scrollMode = 0;
    short maxHealth = 5;
    boolean wasHit = false;
    boolean grounded = false;

    /**
     * Only stores the canvas in the static game field. drawFrame reads spriteRects, which is null
     * until resetPosition first runs.
     */
    public Player2(GameCanvas2 game) {
        Player2.game = game;
    }

    /**
     * Prepares a fresh start or a respawn. It rebuilds spriteRects, which drawFrame reads. It
     * clears the cooldown, the checkpoint trigger, count, pauseTicks and frozen, and faces right.
     * level selects the start point, and values outside 0..7 change only those fields.
     */
    public void resetPosition(int level) {
        // A new table of 51 regions is built on every call. drawFrame looks up the first byte of
        // each pose part here, so every such byte in poseTables must stay below 51.
        spriteRects = new short[][]{
                {0, 0, 26, 18}, {26, 0, 28, 18}, {54, 0, 26, 18}, {80, 0, 25, 17}, {105, 0, 26, 16}, {0, 18, 19, 28}, {19, 20, 20, 25}, {38, 18, 23, 26}, {61, 20, 19, 25}, {81, 18, 21, 27},
                {102, 30, 28, 13}, {102, 25, 16, 5}, {101, 17, 20, 7}, {122, 16, 7, 6}, {0, 46, 21, 26}, {20, 45, 31, 17}, {21, 62, 25, 12}, {51, 45, 32, 21}, {84, 45, 27, 17}, {111, 44, 19, 14}, {46, 66, 21, 8}, {0, 73, 20, 16}, {22, 75, 34, 22}, {57, 75, 14, 11}, {78, 66, 31, 13},
                {81, 79, 23, 11}, {109, 62, 22, 13}, {104, 79, 23, 16}, {0, 89, 22, 15}, {0, 104, 19, 5}, {111, 96, 18, 15}, {45, 97, 16, 17}, {62, 90, 24, 22}, {72, 112, 14, 4}, {75, 116, 20, 10}, {86, 95, 24, 21}, {22, 132, 18, 3}, {3, 129, 16, 6}, {73, 127, 9, 8}, {85, 127, 9, 7},
                {19, 120, 21, 11}, {106, 122, 25, 12},
                {109, 116, 22, 6}, {126, 113, 5, 3}, {122, 112, 3, 3}, {95, 116, 13, 7}, {95, 123, 11, 7}, {40, 114, 33, 21}, {19, 97, 25, 23}, {11, 109, 8, 20}, {0, 109, 10, 19},
        };
        // state ends as 1, a value update has no case for. The first update replaces it
        // with pendingState unless the two are equal.
        state = 9;
        // Clearing deathTriggered re-arms the one-time triggers in update for this start.
        deathTriggered = false;
        // With cooldown 0, the next takeDamage call lands at once.
        cooldown = 0;
        state = 1;
        // count is cleared directly rather than through setState, so pendingState, dashing and
        // moveX keep their values.
        count = 0;
        pauseTicks = 0;
        frozen = false;
        facingLeft = false;
        // Levels 0..3 share one layout. A respawn restores the checkpoint; otherwise bonusStage
        // chooses the main start at x -20 or the bonus start, and livesLeft becomes 3.
        switch (level) {
            case 0:
                // On a respawn the saved checkpoint replaces the start point and health
                // is set back to 5. Returning early keeps livesLeft as loseLife left
                // it.
                if (respawning) {
                    restoreCheckpoint();
                    maxHealth = 5;
                    health = 5;
                    return;
                }
                // Only the main start resets health. The bonus branch keeps health, and on level 0
                // also maxHealth, as they were.
                if (!bonusStage) {
                    x = -20;
                    y = 912;
                    maxHealth = 5;
                    health = 5;
                } else {
                    x = 3308;
                    y = 504;
                }
                livesLeft = 3;
                break;
            // Unlike level 0, maxHealth is set to 5 before the respawn test. The bonus start 900,
            // 216 is also the checkpointSet point in restoreCheckpoint.
            case 1:
                maxHealth = 5;
                if (respawning) {
                    restoreCheckpoint();
                    maxHealth = 5;
                    health = 5;
                    return;
                }
                if (!bonusStage) {
                    x = -20;
                    y = 648;
                    maxHealth = 5;
                    health = 5;
                } else {
                    x = 900;
                    y = 216;
                }
                livesLeft = 3;
                break;
            case 2:
                maxHealth = 5;
                if (respawning) {
                    restoreCheckpoint();
                    maxHealth = 5;
                    health = 5;
                    return;
                }
                if (!bonusStage) {
                    x = -20;
                    y = 648;
                    maxHealth = 5;
                    health = 5;
                } else {
                    x = 1400;
                    y = 650;
                }
                livesLeft = 3;
                break;
            // The bonus start 1221, 1104 of level 3 has no matching checkpointSet case in
            // restoreCheckpoint, so a respawn there with checkpointSet keeps the current x and y.
            case 3:
                maxHealth = 5;
                if (respawning) {
                    restoreCheckpoint();
                    maxHealth = 5;
                    health = 5;
                    return;
                }
                if (!bonusStage) {
                    x = -20;
                    y = 1128;
                    maxHealth = 5;
                    health = 5;
                } else {
                    x = 1221;
                    y = 1104;
                }
                livesLeft = 3;
                break;
            // Level 4 sets only the position, so health, maxHealth and livesLeft stay as they were.
            case 4:
                x = -20;
                y = 312;
                break;
            // Levels 5..7 always use a main start and reset health and lives, whatever respawning
            // and bonusStage hold.
            case 5:
                x = -20;
                y = 648;
                maxHealth = 5;
                health = 5;
                livesLeft = 3;
                break;
            case 6:
                x = -20;
                y = 768;
                maxHealth = 5;
                health = 5;
                livesLeft = 3;
                break;
            case 7:
                x = -20;
                y = 648;
                maxHealth = 5;
                health = 5;
                livesLeft = 3;
                break;
            default:
                break;
        }
    }

    /**
     * Ends an action by queuing idle (9), unless state is 10, 21, 4, 35, 7 or 17; those leave
     * through their own frame counts, key presses or the death sequence. moveX and dashing are
     * cleared in every case, so a landing carries no horizontal step into the next state.
     */
    private void endAction() {
        if (state != 10 && state != 21 && state != 4 && state != 35 && state != 7 && state != 17) {
            setState((byte) 9);
        }
        moveX = 0;
        dashing = false;
    }

    /**
     * Applies one tick's step of dx and dy against the tile map in a fixed order: door marker,
     * entrance and water tests, hazards, the vertical step, wall and climb tests, the horizontal
     * step, then the scene 7 clamp. Water and hazards return early and cancel the move. Reaching
     * an entrance skips the normal return and runs the bonus entry at the end.
     */
    public void moveAndCollide(int dx, int dy) {
        // Box size and draw offsets are reloaded from pose first, so every probe below uses
        // the extents of the frame being shown. Each state therefore sets pose before
        // calling this method.
        loadDimensions(pose);
        // Levels without a case leave the marker at 0, 0, and it is still queued.
        int markerX = 0;
        int markerY = 0;
        if (!bonusStage || doorUnlocked) {
            // blinking door marker of the current level
            switch (GameCanvas2.level) {
                case 0:
                    markerX = 3353;
                    markerY = 452;
                    break;
                case 1:
                    markerX = 908;
                    markerY = 169;
                    break;
                case 2:
                    markerX = 1410;
                    markerY = 602;
                    break;
                case 3:
                    markerX = 1330;
                    markerY = 1058;
                    break;
                default:
                    break;
            }
            // The marker alternates between two regions: an even GameCanvas.frameCount picks the
            // first and an odd one the second.
            byte[][] markerRects = {new byte[]{0, 0, 13, 18}, new byte[]{13, 0, 13, 18}};
            // The marker is queued here rather than in draw, so it appears only on ticks when
            // update's state case calls moveAndCollide. States 78 and 89 do not call it, so the
            // marker is not drawn then.
            ImageRenderer.addImageBytes(99, markerX, markerY, markerRects[GameCanvas.frameCount % 2 == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 100);
        }
        // Breaking out of this block means an entrance was reached, and the code after the block
        // enters the bonus part of the level. An ordinary move ends at the return at the bottom of
        // the block. Outside a bonus part TileMap.isLadder at the probe breaks out. With
        // doorUnlocked set, standing inside the door area of levels 1 to 3 breaks out.
        blocked: {
            // The ladder probe sits 15 left of x + dx and half of boxHeight above y + dy. Example
            // with boxHeight 40 and y + dy 300: it tests height 280.
            if (!bonusStage && TileMap.isLadder(x + dx - 15, y + dy - boxHeight / 2)) break blocked;
            // Each door area lies just below that level's blinking marker drawn above. For level 1
            // the marker at 908, 169 stands on 902..931 by 170..220. Levels 1 and 2 test the centre
            // (x + boxWidth / 2), while level 3 tests x itself. Level 0 has no door
            // area.
            if (doorUnlocked && GameCanvas2.level == 1 && x + boxWidth / 2 >= 902 && x + boxWidth / 2 <= 931 && y >= 170 && y <= 220) break blocked;
            if (doorUnlocked && GameCanvas2.level == 2 && x + boxWidth / 2 >= 1401 && x + boxWidth / 2 <= 1434 && y >= 603 && y <= 650) break blocked;
            if (doorUnlocked && GameCanvas2.level == 3 && x >= 1321 && x <= 1354 && y >= 1059 && y <= 1106) break blocked;
            // The water probe sits 10 left of x + dx at the same height as the ladder probe. A hit
            // sets scene 15, lowers GameCanvas2.level by 4 (the opposite of the bonus entry below)
            // and skips the rest of the move.
            if (TileMap.isWater(x + dx - 10, y + dy - boxHeight / 2)) {
                GameCanvas.setScene((byte) 15);
                GameCanvas2.level -= 4;
                return;
            }
            // Hazards are probed at the horizontal centre, at y + dy and at boxHeight above
            // it. Either one starts dying and cancels the move. A dying player (state 7) is not
            // probed, so its animation is not restarted while it still touches the hazard.
            if (state != 7 && (TileMap.isHazard(x + dx + boxWidth / 2, y + dy) || TileMap.isHazard(x + dx + boxWidth / 2, y + dy - boxHeight))) {
                setState((byte) 7);
                return;
            }
            if (dy > 0) {
                // Landing probes both lower corners, the left edge first and then the left edge
                // plus boxWidth. A hit snaps y to the tile row plus 2. Example with
                // tileHeight 24: y + dy = 100 gives 4 * 24 + 2 = 98. Only in scene 7
                // does a hit on this first corner also change the state.
                if (!TileMap.isClearAbove(x + dx, y + dy)) {
                    y = (short) ((y + dy) / TileMap.tileHeight * TileMap.tileHeight + 2);
                    moveX = 0;
                    if (GameCanvas.currentScene == 7) {
                        // A landing that ends the jump's descent (6) or a fall (15) goes to state
                        // 77. Any other state goes through endAction.
                        if (state == 6 || state == 15) {
                            setState((byte) 77);
                        } else {
                            endAction();
                        }
                    }
                } else if (!TileMap.isClearAbove(x + (dx + boxWidth), y + dy)) {
                    y = (short) ((y + dy) / TileMap.tileHeight * TileMap.tileHeight + 2);
                    moveX = 0;
                    if (state == 6 || state == 15) {
                        setState((byte) 77);
                    } else {
                        endAction();
                    }
                } else {
                    y += dy;
                    // With nothing below, the player moves down and starts falling (state 15)
                    // unless already in one of the listed states. A walk (21) first records the
                    // facing: queuedLeft when facingLeft is true, queuedRight otherwise. State 77
                    // restores that same facingLeft value on landing.
                    if (state != 15 && state != 10 && state != 7 && state != 50 && state != 51 && state != 32 && state != 6 && state != 52 && state != 77 && state != 38) {
                        if (state == 21) {
                            if (facingLeft) queuedLeft = true;
                            else queuedRight = true;
                        }
                        setState((byte) 15);
                    }
                }
            } else if (dy < 0) {
                // Upward steps are all or nothing. The step is applied only if the head probe at
                // y + dy - boxHeight is walkable, or when climbing up (state 32 with
                // climbingDown false) against a solid tile at head height. Otherwise the vertical part
                // of this move is dropped.
                if (TileMap.isWalkable(x + boxWidth / 2, y + dy - boxHeight) || state == 32 && !climbingDown && TileMap.isSolid(x + dx + boxWidth / 2, y - boxHeight)) {
                    y += dy;
                }
            }
            // A dash into a wall probes the leading edge just below mid-height: the left edge when
            // facingLeft, the left edge plus boxWidth otherwise. It snaps the player beside the wall
            // and enters state 19. Example with tileWidth 24, facingLeft false and not in state 6:
            // x + dx + boxWidth = 130 gives 120 - 12 + 2 = 110. States 89, 7, 19, 32 and 37
            // are excluded, so they are neither re-entered nor interrupted here.
            if (state != 89 && state != 7 && state != 19 && state != 32 && state != 37 && TileMap.isSolid(x + dx + (facingLeft ? 0 : boxWidth), y - boxHeight / 2 + 3) && dashing) {
                x = (x + dx + (facingLeft ? 0 : boxWidth)) / TileMap.tileWidth * TileMap.tileWidth + (!facingLeft ? -12 : 18) + (state == 6 ? (!facingLeft ? 6 : -7) : (!facingLeft ? 2 : -2));
                setState((byte) 19);
            } else if (state != 89 && state != 7 && state != 19 && state != 32 && state != 37 && (TileMap.isSolid(x + dx + boxWidth, y - boxHeight / 2) || TileMap.isSolid(x + dx, y - boxHeight / 2))) {
                if (!dashing) {
                    if (TileMap.isSolid(x + dx + boxWidth, y - boxHeight / 2)) {
                        if (!facingLeft)
                            x = (x + dx + boxWidth) / TileMap.tileWidth * TileMap.tileWidth + 2;
                        else
                            x = (x + dx + boxWidth) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth - 21;
                    } else {
                        if (!facingLeft) {
                            x = (x + dx + boxWidth) / TileMap.tileWidth * TileMap.tileWidth - TileMap.tileWidth + 2;
                        } else {
                            x = (x + dx + boxWidth) / TileMap.tileWidth * TileMap.tileWidth - 21;
                        }
                    }
                    setState((byte) 19);
                }
            } else if (state == 32 && climbingDown && !TileMap.isSolid(x + dx + boxWidth / 2, y - boxHeight / 2)) {
                setState((byte) 15);
            } else if (state == 32 && !climbingDown && !TileMap.isSolid(x + dx + boxWidth / 2, y - boxHeight)) {
                y = (y - boxHeight) / TileMap.tileHeight * TileMap.tileHeight + boxHeight + 15;
                setState((byte) 5);
            }
            // The horizontal move probes 5 above y and then at head height (boxHeight
            // above). A hit snaps x to the tile edge instead of adding dx. Example with
            // tileWidth 24, facingLeft true and x + dx = 100: 4 * 24 + 24 = 120.
            if (state != 17 && !TileMap.isClearBelow(x + dx + (facingLeft ? 0 : boxWidth), y - 5)) {
                if (facingLeft)
                    x = (short) ((x + dx) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth);
                else
                    x = (short) ((x + dx + boxWidth) / TileMap.tileWidth * TileMap.tileWidth - boxWidth + 3);
            } else if (state != 17 && !TileMap.isClearBelow(x + dx + (facingLeft ? 0 : boxWidth), y - boxHeight)) {
                moved = false;
                if (facingLeft)
                    x = (short) ((x + dx) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth);
                else
                    x = (short) ((x + dx + boxWidth) / TileMap.tileWidth * TileMap.tileWidth - boxWidth);
            } else if (state == 17 && !TileMap.isClearBelow(x + dx + (facingLeft ? 0 : boxWidth * 2), y - 5)) {
                if (!facingLeft)
                    x = (short) ((x + dx) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth);
                else
                    x = (short) ((x + dx + boxWidth) / TileMap.tileWidth * TileMap.tileWidth - TileMap.tileWidth);
            } else if (state == 17 && !TileMap.isClearBelow(x + dx + (facingLeft ? 0 : boxWidth), y - boxHeight)) {
                moved = false;
                if (!facingLeft)
                    x = (short) ((x + dx) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth);
                else
                    x = (short) ((x + dx + boxWidth) / TileMap.tileWidth * TileMap.tileWidth);
            } else {
                x += dx;
                moved = false;
                // the camera follows except during these two states
                if (state != 10 && state != 13) {
                    TileMap.scrollX += dx;
                    moved = true;
                }
            }
            // In scene 7, x is clamped to 0 .. mapSize[0] * 24 - 24, using 24 rather than
            // tileWidth. Example: 100 columns give a limit of 2376.
            if (GameCanvas.currentScene == 7) {
                x = (short) Math.max(0, x);
                x = (short) Math.min(x, TileMap.mapSize[0] * 24 - 24);
            }
            // This return keeps an ordinary move from reaching the bonus entry code after the
            // block.
            return;
        }
        // entering the bonus part of the level
        GameCanvas.setScene((byte) 15);
        GameCanvas2.level += 4;
        bonusStage = true;
        checkpointSet = true;
        bonusEntered = true;
    }

    /**
     * Draws the body, the flap overlay and the held weapon at the screenX and screenY computed by
     * update.
     */
    public void draw() {
        // Outside state 7 the body is drawn on every call. In state 7 it is drawn at counts 0 and
        // 1 and then only on even counts, so it blinks while dying; count is read as update left
        // it.
        if (state != 7 || state == 7 && count <= 1 || state == 7 && count > 1 && count % 2 == 0) {
            // Poses 17, 19 and 21 are drawn one unit higher.
            drawFrame(bodyImageId, screenX, pose != 17 && pose != 19 && pose != 21 ? screenY : screenY - 1, pose, facingLeft, 30);
        }
        // The overlay cycles hintFrame through strips 0, 1, 2, 1, shifted right by 0, 3, 6, 3. It
        // is drawn at the horizontal centre, boxHeight + 5 above screenY.
        if (poisoned || reversed) {
            byte[] flapFrames = {0, 1, 2, 1};
            byte[] flapOffsets = {0, 3, 6, 3};
            byte[][] flapRects = {new byte[]{0, 0, 15, 16}, new byte[]{16, 0, 9, 16}, new byte[]{26, 0, 3, 15}};
            ImageRenderer.addImageBytes(57, screenX + boxWidth / 2 + flapOffsets[hintFrame], screenY - boxHeight - 5, flapRects[flapFrames[hintFrame]], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 30);
            // hintFrame advances once per draw call and wraps after the fourth step.
            if (++hintFrame >= flapFrames.length) {
                hintFrame = 0;
            }
        }
        // update builds the same ten regions in the same order. The rect numbers in both methods
        // refer to these positions, so an edit here needs the same edit there.
        byte[][] weaponRects = {new byte[]{37, 14, 12, 9}, new byte[]{24, 0, 12, 9}, new byte[]{0, 0, 13, 12}, new byte[]{0, 12, 12, 13}, new byte[]{36, 0, 13, 14}, new byte[]{22, 10, 14, 12}, new byte[]{13, 0, 11, 9}, new byte[]{13, 9, 10, 11}, new byte[]{13, 24, 19, 1}, new byte[]{49, 1, 14, 14}};
        // The weapon is drawn for the current pose. Kinds without a case get none here, and
        // the attack states in update draw their own. weaponKind 0 and 2 use rect 0 or 1 and 1
        // uses rect 6. 3 uses rect 4, and 4 uses rect 2 or 3 depending on the pose. Values above 4
        // draw nothing.
        switch (pose) {
            // Pose 0 is shown by the first two death frames and by knockback (17). In this pose
            // kinds 0 and 2 are never mirrored, while 1, 3 and 4 are mirrored when facingLeft.
            case 0:
                switch (weaponKind) {
                    case 0:
                    case 2:
                        ImageRenderer.addImageBytes(76, screenX + (facingLeft ? 4 : 18), screenY - 1, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 31);
                        break;
                    case 1:
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? 17 : 6), screenY - 1, weaponRects[6], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 31);
                        break;
                    case 3:
                        ImageRenderer.addImageBytes(76, screenX + 11, screenY + 2, weaponRects[4], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 31);
                        break;
                    case 4:
                        ImageRenderer.addImageBytes(76, screenX + 11, screenY, weaponRects[2], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 31);
                        break;
                }
                break;
            case 1:
                // In this class pose 1 appears only in the death animation, so its weapon blinks
                // on the same even counts as the body.
                if (count > 1 && count % 2 == 0) {
                    switch (weaponKind) {
                        case 0:
                        case 2:
                            ImageRenderer.addImageBytes(76, screenX + 14, screenY - 3, weaponRects[weaponKind], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 31);
                            break;
                        case 1:
                            ImageRenderer.addImageBytes(76, screenX + 14, screenY - 2, weaponRects[6], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 31);
                            break;
                        case 3:
                            ImageRenderer.addImageBytes(76, screenX + 15, screenY + 2, weaponRects[4], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 31);
                            break;
                        case 4:
                            ImageRenderer.addImageBytes(76, screenX + 14, screenY, weaponRects[2], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 31);
                            break;
                    }
                }
                break;
            // Pose 4 is the wall pose of state 19.
            case 4:
                switch (weaponKind) {
                    case 0:
                    case 2:
                        ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -6 : 27), screenY - 13, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 31);
                        break;
                    case 1:
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? 27 : -5), screenY - 14, weaponRects[6], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 31);
                        break;
                    case 3:
                        ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -5 : 27), screenY - 9, weaponRects[4], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 31);
                        break;
                    case 4:
                        ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -6 : 22), screenY - 11, weaponRects[2], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 31);
                        break;
                }
                break;
            // Pose 5 is idle (9), and the weapon sits on the side opposite the facing.
            case 5:
                switch (weaponKind) {
                    case 0:
                    case 2:
                        ImageRenderer.addImageBytes(76, screenX + (facingLeft ? 24 : -7), screenY - 1, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 31);
                        break;
                    case 1:
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? -5 : 23), screenY - 2, weaponRects[6], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 31);
                        break;
                    case 3:
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? -5 : 23), screenY + 3, weaponRects[4], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 31);
                        break;
                    case 4:
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? -6 : 22), screenY, weaponRects[2], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 31);
                        break;
                }
                break;
            // Pose 7 is the rising jump (5), and pose 6 covers the descent (6) and falls (15);
            // both share one placement.
            case 6:
            case 7:
                switch (weaponKind) {
                    case 0:
                    case 2:
                        ImageRenderer.addImageBytes(76, screenX + (facingLeft ? 32 : -6), screenY - 1, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 31);
                        break;
                    case 1:
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? -5 : 32), screenY - 1, weaponRects[6], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 31);
                        break;
                    case 3:
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? -5 : 32), screenY + 3, weaponRects[4], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 31);
                        break;
                    case 4:
                        ImageRenderer.addImageBytes(76, screenX + (facingLeft ? 31 : -7), screenY + 2, weaponRects[2], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 31);
                        break;
                }
                break;
            // Poses 8 and 11 open the air attack (38) and the ground attack (10). Those states
            // draw their own weapon only from count 1, so these cases supply it on the first
            // frame, with a trail segment (rect 8) at layer 29, a lower number than the body's 30.
            case 8:
            case 11:
                switch (weaponKind) {
                    case 0:
                    case 2:
                        ImageRenderer.addImageBytes(76, screenX + (facingLeft ? 45 : -21), screenY - 27, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                        ImageRenderer.addImageBytes(76, screenX + (facingLeft ? 26 : -9), screenY - 30, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                        break;
                    case 1:
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? -29 : 46), screenY - 24, weaponRects[7], ImageRenderer.ANCHOR_BOTTOM_LEFT, !facingLeft ? (byte) 1 : (byte) 0, 31);
                        ImageRenderer.addImageBytes(76, screenX + (facingLeft ? 27 : -19), screenY - 29, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                        break;
                    case 3:
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? -33 : 46), screenY - 22, weaponRects[5], ImageRenderer.ANCHOR_BOTTOM_LEFT, !facingLeft ? (byte) 1 : (byte) 0, 31);
                        ImageRenderer.addImageBytes(76, screenX + (facingLeft ? 27 : -19), screenY - 29, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                        break;
                    case 4:
                        ImageRenderer.addImageBytes(76, screenX + (facingLeft ? 46 : -31), screenY - 23, weaponRects[3], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                        ImageRenderer.addImageBytes(76, screenX + (facingLeft ? 27 : -19), screenY - 29, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                        break;
                }
                break;
            // Pose 14 opens state 35. As with poses 8 and 11, this case covers the first frame
            // before that state draws its own weapon.
            case 14:
                switch (weaponKind) {
                    case 0:
                    case 2:
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? -27 : 48), screenY - 23, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? -19 : 26), screenY - 26, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                        break;
                    case 1:
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? -29 : 46), screenY - 19, weaponRects[7], ImageRenderer.ANCHOR_BOTTOM_LEFT, !facingLeft ? (byte) 1 : (byte) 0, 31);
                        ImageRenderer.addImageBytes(76, screenX + (facingLeft ? 26 : -19), screenY - 24, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                        break;
                    case 3:
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? -33 : 45), screenY - 17, weaponRects[5], ImageRenderer.ANCHOR_BOTTOM_LEFT, !facingLeft ? (byte) 1 : (byte) 0, 31);
                        ImageRenderer.addImageBytes(76, screenX + (facingLeft ? 26 : -19), screenY - 24, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                        break;
                    case 4:
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? -31 : 45), screenY - 18, weaponRects[3], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? -19 : 26), screenY - 24, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                        break;
                }
                break;
            // Pose 15 is used by state 4 and the landing state 77.
            case 15:
                switch (weaponKind) {
                    case 0:
                    case 2:
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? -6 : 26), screenY, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                        break;
                    case 1:
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? 2 : 20), screenY + 3, weaponRects[6], ImageRenderer.ANCHOR_BOTTOM_LEFT, !facingLeft ? (byte) 1 : (byte) 0, 31);
                        break;
                    case 3:
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? 1 : 20), screenY + 8, weaponRects[4], ImageRenderer.ANCHOR_BOTTOM_LEFT, !facingLeft ? (byte) 1 : (byte) 0, 31);
                        break;
                    case 4:
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? -2 : 19), screenY + 5, weaponRects[2], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                        break;
                }
                break;
            // Poses 16 to 19 and 21 form the walk cycle of state 21. Poses with no case here,
            // including the climbing poses 12 and 13, get no weapon from this method.
            case 16:
                switch (weaponKind) {
                    case 0:
                    case 2:
                        ImageRenderer.addImageBytes(76, screenX + (facingLeft ? 2 : 15), screenY - 6, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                        break;
                    case 1:
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? 12 : 5), screenY - 6, weaponRects[6], ImageRenderer.ANCHOR_BOTTOM_LEFT, !facingLeft ? (byte) 1 : (byte) 0, 31);
                        break;
                    case 3:
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? 17 : 8), screenY + 1, weaponRects[4], ImageRenderer.ANCHOR_BOTTOM_LEFT, !facingLeft ? (byte) 1 : (byte) 0, 31);
                        break;
                    case 4:
                        ImageRenderer.addImageBytes(76, screenX + (facingLeft ? 5 : 8), screenY - 6, weaponRects[3], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                        break;
                }
                break;
            case 17:
                switch (weaponKind) {
                    case 0:
                    case 2:
                        ImageRenderer.addImageBytes(76, screenX + (facingLeft ? 4 : 12), screenY - 4, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                        break;
                    case 1:
                        ImageRenderer.addImageBytes(76, screenX + 7, screenY - 5, weaponRects[6], ImageRenderer.ANCHOR_BOTTOM_LEFT, !facingLeft ? (byte) 1 : (byte) 0, 31);
                        break;
                    case 3:
                        ImageRenderer.addImageBytes(76, screenX + 12, screenY, weaponRects[4], ImageRenderer.ANCHOR_BOTTOM_LEFT, !facingLeft ? (byte) 1 : (byte) 0, 31);
                        break;
                    case 4:
                        ImageRenderer.addImageBytes(76, screenX + 8, screenY - 4, weaponRects[2], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                        break;
                }
                break;
            case 18:
                switch (weaponKind) {
                    case 0:
                    case 2:
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? 2 : 12), screenY, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                        break;
                    case 1:
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? 2 : 15), screenY - 1, weaponRects[6], ImageRenderer.ANCHOR_BOTTOM_LEFT, !facingLeft ? (byte) 1 : (byte) 0, 31);
                        break;
                    case 3:
                        ImageRenderer.addImageBytes(76, screenX + (facingLeft ? 15 : 2), screenY + 4, weaponRects[4], ImageRenderer.ANCHOR_BOTTOM_LEFT, !facingLeft ? (byte) 1 : (byte) 0, 31);
                        break;
                    case 4:
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? 0 : 14), screenY + 2, weaponRects[2], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                        break;
                }
                break;
            case 19:
                switch (weaponKind) {
                    case 0:
                    case 2:
                        ImageRenderer.addImageBytes(76, screenX + (facingLeft ? 12 : 3), screenY - 2, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                        break;
                    case 1:
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? 6 : 11), screenY - 2, weaponRects[6], ImageRenderer.ANCHOR_BOTTOM_LEFT, !facingLeft ? (byte) 1 : (byte) 0, 31);
                        break;
                    case 3:
                        ImageRenderer.addImageBytes(76, screenX + (facingLeft ? 9 : 5), screenY + 2, weaponRects[4], ImageRenderer.ANCHOR_BOTTOM_LEFT, !facingLeft ? (byte) 1 : (byte) 0, 31);
                        break;
                    case 4:
                        ImageRenderer.addImageBytes(76, screenX + (facingLeft ? 10 : 4), screenY, weaponRects[2], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                        break;
                }
                break;
            case 20:
                switch (weaponKind) {
                    case 0:
                    case 2:
                        ImageRenderer.addImageBytes(76, screenX + (facingLeft ? 12 : 4), screenY - 2, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                        break;
                    case 1:
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? 5 : 12), screenY - 1, weaponRects[6], ImageRenderer.ANCHOR_BOTTOM_LEFT, !facingLeft ? (byte) 1 : (byte) 0, 31);
                        break;
                    case 3:
                        ImageRenderer.addImageBytes(76, screenX + 6, screenY + 3, weaponRects[4], ImageRenderer.ANCHOR_BOTTOM_LEFT, !facingLeft ? (byte) 1 : (byte) 0, 31);
                        break;
                    case 4:
                        ImageRenderer.addImageBytes(76, screenX + (facingLeft ? 11 : 4), screenY + 2, weaponRects[2], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                        break;
                }
                break;
            case 21:
                switch (weaponKind) {
                    case 0:
                    case 2:
                        ImageRenderer.addImageBytes(76, screenX + (facingLeft ? 6 : 10), screenY - 6, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                        break;
                    case 1:
                        ImageRenderer.addImageBytes(76, screenX + (!facingLeft ? 9 : 7), screenY - 1, weaponRects[6], ImageRenderer.ANCHOR_BOTTOM_LEFT, !facingLeft ? (byte) 1 : (byte) 0, 31);
                        break;
                    case 3:
                        ImageRenderer.addImageBytes(76, screenX + 6, screenY + 3, weaponRects[4], ImageRenderer.ANCHOR_BOTTOM_LEFT, !facingLeft ? (byte) 1 : (byte) 0, 31);
                        break;
                    case 4:
                        ImageRenderer.addImageBytes(76, screenX + 8, screenY + 2, weaponRects[2], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                        break;
                }
                break;
        }
    }

    /**
     * Saves x and y, spends a life and switches scene. It picks scene 15 when no lives remain,
     * otherwise scene 21 with respawning set, so that resetPosition restores a checkpoint. It does
     * not change state or pendingState itself.
     */
    public void loseLife() {
        // deathX takes x, which restoreCheckpoint compares against its thresholds. The
        // position is saved before the level number is changed below.
        deathX = x;
        deathY = y;

        // Example: from 3 lives, the first two calls respawn and the third, reaching 0, goes to
        // scene 15. The <= test also covers a count below 0.
        livesLeft--;
        health = 0;
        // armorLevel 0 brings back body image 60.
        armorLevel = 0;
        if (livesLeft <= 0) {
            GameCanvas.setScene((byte) 15);
        } else {
            respawning = true;
            GameCanvas.setScene((byte) 21);
        }
        // levels 4..7 are the bonus parts of levels 0..3
        if (GameCanvas2.level == 6 || GameCanvas2.level == 4 || GameCanvas2.level == 5 || GameCanvas2.level == 7) {
            // bonusStage set here makes resetPosition use the bonus part's start. checkpointSet,
            // which the death animation leaves set on levels 4..7, makes restoreCheckpoint use
            // that start too.
            bonusStage = true;
            GameCanvas2.level -= 4;
        }
    }

    /**
     * Puts the player at the last checkpoint at or before the position saved by loseLife. Example
     * on level 0: deathX 1000 falls in the band 683..1106 and restarts at 682, 865. With
     * checkpointSet the bonus start of levels 0..2 is used instead, and any other level keeps the
     * current position. The camera is placed 55 left of and 160 above the player, the same
     * vertical offset that scrollCameraUp returns to (scrollX 627 and scrollY 705 in the example).
     */
    public void restoreCheckpoint() {
        // Without checkpointSet, the restart point comes from bands of deathX tested in ascending
        // order, so the first band whose upper bound is not below deathX wins.
        if (!checkpointSet) {
            switch (GameCanvas2.level) {
                case 0:
                    if (deathX <= 682) {
                        x = 190;
                        y = 914;
                    } else if (deathX <= 1106) {
                        x = 682;
                        y = 865;
                    } else if (deathX <= 1536) {
                        x = 1104;
                        y = 816;
                    } else if (deathX <= 1986) {
                        x = 1536;
                        y = 696;
                    } else if (deathX <= 2608) {
                        x = 1986;
                        y = 600;
                    } else if (deathX <= 2805) {
                        x = 2610;
                        y = 696;
                    } else if (deathX > 2805) {
                        x = 3072;
                        y = 360;
                    }
                    break;
                case 1:
                    // This first test is strict, so deathX 518 restarts at 687, 552 instead of 92,
                    // 648.
                    if (deathX < 518) {
                        x = 92;
                        y = 648;
                    } else if (deathX <= 1072) {
                        x = 687;
                        y = 552;
                    } else if (deathX <= 1492) {
                        x = 1074;
                        y = 480;
                    } else if (deathX <= 2466) {
                        x = 1492;
                        y = 240;
                    } else if (deathX > 2466) {
                        x = 2530;
                        y = 385;
                    }
                    break;
                case 2:
                    // Example on level 2: deathX 1300 falls in 1177..1548 and restarts at 1447,
                    // 648.
                    if (deathX <= 274) {
                        x = 100;
                        y = 648;
                    } else if (deathX <= 670) {
                        x = 526;
                        y = 648;
                    } else if (deathX <= 1176) {
                        x = 805;
                        y = 648;
                    } else if (deathX <= 1548) {
                        x = 1447;
                        y = 648;
                    } else if (deathX <= 1992) {
                        x = 1804;
                        y = 648;
                    } else if (deathX > 1992) {
                        x = 2038;
                        y = 408;
                    }
                    break;
                case 3:
                    // Example on level 3: deathX 1000 falls in 817..1188 and restarts at 983, 840.
                    if (deathX <= 189) {
                        x = 90;
                        y = 1128;
                    } else if (deathX <= 816) {
                        x = 704;
                        y = 1128;
                    } else if (deathX <= 1188) {
                        x = 983;
                        y = 840;
                    } else if (deathX <= 1896) {
                        x = 1224;
                        y = 168;
                    } else if (deathX > 1896) {
                        x = 2130;
                        y = 192;
                    }
                    break;
                default:
                    break;
            }
        } else {
            // These points equal resetPosition's bonus starts for levels 0..2.
            switch (GameCanvas2.level) {
                case 0:
                    x = 3308;
                    y = 504;
                    break;
                case 1:
                    x = 900;
                    y = 216;
                    break;
                case 2:
                    x = 1400;
                    y = 650;
                    break;
                default:
                    break;
            }
        }
        TileMap.scrollX = x - 55;
        TileMap.scrollY = y - 160;
    }

    /**
     * Runs one tick in a fixed order: camera scroll, air drift, level triggers, body image, queued
     * state, projectiles, cooldown and death check. Then the case for state moves through
     * moveAndCollide, adds x and y into screenX and screenY, and advances count. The pad shift at
     * the end completes screenX for draw.
     */
    public void update() {
        byte[][] weaponRects = {new byte[]{37, 14, 12, 9}, new byte[]{24, 0, 12, 9}, new byte[]{0, 0, 13, 12}, new byte[]{0, 12, 12, 13}, new byte[]{36, 0, 13, 14}, new byte[]{22, 10, 14, 12}, new byte[]{13, 0, 11, 9}, new byte[]{13, 9, 10, 11}, new byte[]{13, 24, 19, 1}, new byte[]{49, 1, 14, 14}};
        // frozen skips the whole tick, including cooldown, scrolling and the death check.
        if (frozen) return;
        // Camera scrolling from a down press runs before anything moves this tick.
        if (scrollMode == 1) {
            scrollCameraDown();
        } else if (scrollMode == 2) {
            scrollCameraUp();
        }
        // Air drift of 5 per tick is set by left or right in states 5, 6 and 15 and applied
        // straight to x without tile checks. Key release, idle (9) and state 19 clear it.
        if (pushedLeft) {
            x = (x - 5);
        }
        if (pushedRight) {
            x += 5;
        }
        // Each trigger fires only once, until resetPosition clears deathTriggered. Because the
        // queued state is applied a few lines below, state 89 already runs on this tick.
        if (GameCanvas2.level == 0 && !deathTriggered && x >= 1200 && y >= 825) {
            deathTriggered = true;
            setState((byte) 89);
        }
        // Level 1's trigger tests y alone, whatever x is.
        if (GameCanvas2.level == 1 && !deathTriggered && y >= 683) {
            deathTriggered = true;
            setState((byte) 89);
        }
        // sprite set depends on armorLevel
        bodyImageId = armorLevel == 0 ? (byte) 60 : armorLevel == 1 ? (byte) 81 : armorLevel == 2 ? (byte) 82 : armorLevel == 3 ? (byte) 83 : (byte) 84;
        // The state queued by setState takes effect here, before the switch below, so a setState
        // made earlier in this method (such as the checkpoint triggers above) already runs on this
        // tick. While state is 7 no queued state is applied; state 7 leaves only by assigning
        // state itself.
        if (pendingState != state && state != 7) {
            count = 0;
            state = pendingState;
        }
        // The three projectiles are spawned from screenX and screenY before these are cleared
        // below, so they use the position drawn on the previous tick. They share one origin and
        // differ only in the byte 0, 1 or 2. The origin is 5 beyond the left edge when facingLeft,
        // or 5 beyond the left edge plus boxWidth otherwise, and half of boxHeight above screenY. They
        // fire on count 2 of states 10, 35, 37 and 38, and not while poisoned.
        if (!poisoned && (state == 10 || state == 38 || state == 35 || state == 37) && count == 2) {
            GameCanvas2.appendProjectile(facingLeft ? screenX - 5 : screenX + boxWidth + 5, screenY - boxHeight / 2, (byte) 43, facingLeft, 15, 3, 15, 7, 0, GameCanvas2.projectiles, (byte) 0, facingLeft ? screenX - 5 : screenX + boxWidth + 5, screenY - boxHeight / 2);
            GameCanvas2.appendProjectile(facingLeft ? screenX - 5 : screenX + boxWidth + 5, screenY - boxHeight / 2, (byte) 43, facingLeft, 15, 3, 15, 7, 0, GameCanvas2.projectiles, (byte) 1, facingLeft ? screenX - 5 : screenX + boxWidth + 5, screenY - boxHeight / 2);
            GameCanvas2.appendProjectile(facingLeft ? screenX - 5 : screenX + boxWidth + 5, screenY - boxHeight / 2, (byte) 43, facingLeft, 15, 3, 15, 7, 0, GameCanvas2.projectiles, (byte) 2, facingLeft ? screenX - 5 : screenX + boxWidth + 5, screenY - boxHeight / 2);
        }
        // screenX and screenY are cleared here and rebuilt by the state case below. States 78 and
        // 89 add nothing, so during them screenY stays 0 and screenX holds only the pad shift.
        screenX = 0;
        screenY = 0;
        // Example: a hit sets 20, so takeDamage accepts a hit again 20 updates later.
        if (cooldown > 0) {
            cooldown--;
        }
        // The death check runs every tick before the switch. Any one of these forces state 7:
        // health at 0 or below, y at or past mapSize[1] * 24 + 24, or
        // GameCanvas2.timeLeft reaching 0. Example: with mapSize[1] at 30 the limit is 744. States
        // 7, 31 and 78 are excluded so the death sequence does not restart. Unlike setState, this
        // leaves count as it was.
        if (state != 7 && state != 31 && state != 78) {
            if (health > 0 && y < TileMap.mapSize[1] * 24 + 24) {
                if (GameCanvas2.timeLeft == 0) {
                    state = 7;
                }
            } else {
                state = 7;
            }
        }
        switch (state) {
            // State 4 holds pose 15 with a step of 1 in dy, which runs moveAndCollide's landing
            // branch every tick: ground below snaps y to the row, and no ground starts a fall
            // (15). Fire leads to 35, up to 9, a press toward the facing to a walk, and down
            // scrolls the camera.
            case 4:
                pose = 15;
                moveAndCollide(0, 1);
                attackLanded = false;
                screenX += x;
                screenY += y;
                break;
            // Rising jump: four frames move up 24, 24, 18 and 18, 84 in all, with 12 per tick of
            // drift when dashing. After the fourth frame it queues the descent (6), leaving
            // attackFrame at 4.
            case 5:
                TokenKind.animation = new byte[]{7, 7, 7, 7};
                pose = TokenKind.animation[count];
                if (dashing) {
                    moveX = (byte) (facingLeft ? -moveSpeed * 3 / 2 : moveSpeed * 3 / 2);
                } else {
                    moveX = 0;
                }
                frameOffsets = new byte[]{24, 24, 18, 18};
                TileMap.scrollSpeed = frameOffsets[count];
                moveAndCollide(moveX, -frameOffsets[count]);
                screenX += x;
                screenY += y;
                if (++count >= TokenKind.animation.length) {
                    attackStep = attackFrame = count;
                    setState((byte) 6);
                    break;
                }
                attackStep = attackFrame = count;
                break;
            // Descent: four frames move down 18, 18, 24 and 24, mirroring the rise, and then a
            // fall (15) is queued. attackFrame and attackStep run 4 to 7, so an air attack started
            // here uses the later, downward part of jumpArc.
            case 6:
                TokenKind.animation = new byte[]{6, 6, 6, 6};
                pose = TokenKind.animation[count];
                if (dashing) {
                    moveX = (byte) (facingLeft ? -moveSpeed : moveSpeed);
                } else {
                    moveX = 0;
                }
                frameOffsets = new byte[]{18, 18, 24, 24};
                TileMap.scrollSpeed = frameOffsets[count];
                moveAndCollide(moveX, frameOffsets[count]);
                screenX += x;
                screenY += y;
                if (++count >= TokenKind.animation.length) {
                    attackStep = attackFrame = count + 3;
                    setState((byte) 15);
                    break;
                }
                attackStep = attackFrame = count + 3;
                break;
            case 7: {
                // dying
                TokenKind.animation = new byte[]{0, 0, 1, 1, 1, 1, 1, 1, 1, 1};
                pose = TokenKind.animation[count];
                byte[] deathDx = {2, 2, 0, 0, 0, 0, 0, 0, 0, 0};
                byte[] deathDy = {0, 0, -1, -2, -3, -4, -5, -6, -7, -8};
                // The body moves 2 per frame on the first two frames, positive when facingLeft,
                // which is opposite to walking in state 21. It then rises 1 to 8 per frame, 36 in
                // all, where the upward probe in moveAndCollide allows.
                moveAndCollide(facingLeft ? deathDx[count] : -deathDx[count], deathDy[count]);
                screenX += x;
                screenY += y;
                // This is the end of the 10-frame death animation. state and pendingState are
                // both set to 78 because the queued-state step skips state 7, so setState alone
                // would never take effect. checkpointSet is cleared only on levels 0..3, so a
                // death on levels 4..7 keeps the bonus restart point.
                if (++count >= TokenKind.animation.length) {
                    GameCanvas2.addEffect(x, y, 1, 0);
                    pendingState = 78;
                    state = 78;
                    doorUnlocked = false;
                    reversed = false;
                    poisoned = false;
                    if (GameCanvas2.level == 0 || GameCanvas2.level == 1 || GameCanvas2.level == 2 || GameCanvas2.level == 3) {
                        checkpointSet = false;
                    }
                    count = 0;
                }
                break;
            }
            // Idle: the drift flags are cleared and comboLevel goes back to 3. The step of 1 in dy
            // probes the ground as in state 4.
            case 9:
                pose = 5;
                comboLevel = 3;
                pushedLeft = false;
                pushedRight = false;
                attackLanded = false;
                moveAndCollide(0, 1);
                screenX += x;
                screenY += y;
                break;
            // Ground attack: comboLevel picks 3, 4 or 5 frames. Projectiles fire at count 2
            // through the check before the switch, and idle (9) is queued after the last frame.
            case 10:
                switch (comboLevel) {
                    case 1:
                        TokenKind.animation = new byte[]{11, 22, 22};
                        break;
                    case 2:
                        TokenKind.animation = new byte[]{11, 22, 22, 22};
                        break;
                    case 3:
                        TokenKind.animation = new byte[]{11, 22, 22, 22, 22};
                        break;
                    default:
                        break;
                }
                pose = TokenKind.animation[count];
                moveAndCollide(0, 1);
                screenX += x;
                screenY += y;
                // Reach grows by 19 per frame, and the trail (weaponRects[8]) gains a segment behind
                // the head. Example with weaponKind 0, facingLeft false and count 4: the head is
                // at screenX + 101 and the trail at +44, +63 and +82. Drawings for count 4 appear
                // only with the five-frame combo (comboLevel 3).
                switch (weaponKind) {
                    case 0:
                    case 2:
                        if (count == 1) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -28 : 38), screenY - 32, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            // On count 1, rect 9 is drawn at the weapon's base, mirrored when
                            // facingLeft. From count 2, trail segments of rect 8 take its place.
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -36 : 44), screenY - 22, weaponRects[9], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 29);
                        }
                        if (count == 2) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -53 : 63), screenY - 19, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -41 : 44), screenY - 22, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                        }
                        if (count == 3) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -72 : 82), screenY - 19, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            for (int i = 0; i < 2; i++) {
                                ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -41 - 19 * i : 44 + 19 * i), screenY - 22, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                            }
                        }
                        if (count == 4) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -91 : 101), screenY - 19, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            for (int i = 0; i < 3; i++) {
                                ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -41 - 19 * i : 44 + 19 * i), screenY - 22, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                            }
                        }
                        break;
                    case 1:
                        // For weapon kinds 1, 3 and 4 the offsets include the padLeft or
                        // padRight shift, because screenX receives it only at the end of the
                        // method.
                        if (count == 1) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -6 : 40), screenY - 29, weaponRects[7], ImageRenderer.ANCHOR_BOTTOM_LEFT, !facingLeft ? (byte) 1 : (byte) 0, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -14 : 44), screenY - 21, weaponRects[9], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 29);
                        }
                        if (count == 2) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -31 : 63), screenY - 16, weaponRects[7], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -19 : 44), screenY - 21, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                        }
                        if (count == 3) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -50 : 82), screenY - 16, weaponRects[7], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 32);
                            for (int i = 0; i < 2; i++) {
                                ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -19 - 19 * i : 44 + 19 * i), screenY - 21, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                            }
                        }
                        if (count == 4) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -69 : 101), screenY - 16, weaponRects[7], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 32);
                            for (int i = 0; i < 3; i++) {
                                ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -19 - 19 * i : 44 + 19 * i), screenY - 21, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                            }
                        }
                        break;
                    case 3:
                    case 4:
                        if (count == 1) {
                            // Kind 3 uses rect 5 (3 + 2) and kind 4 uses rect 3, both unmirrored.
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -6 : 38), screenY - 28, weaponRects[weaponKind == 4 ? 3 : weaponKind + 2], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -14 : 44), screenY - 21, weaponRects[9], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 29);
                        }
                        if (count == 2) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -31 : 63), screenY - 15, weaponRects[weaponKind == 4 ? 3 : weaponKind + 2], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -19 : 44), screenY - 21, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                        }
                        if (count == 3) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -50 : 82), screenY - 15, weaponRects[weaponKind == 4 ? 3 : weaponKind + 2], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            for (int i = 0; i < 2; i++) {
                                ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -19 - 19 * i : 44 + 19 * i), screenY - 21, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                            }
                        }
                        if (count == 4) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -69 : 101), screenY - 15, weaponRects[weaponKind == 4 ? 3 : weaponKind + 2], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            for (int i = 0; i < 3; i++) {
                                ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -19 - 19 * i : 44 + 19 * i), screenY - 21, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // With comboLevel 3 this ends after 5 ticks, and with comboLevel 1 after 3.
                if (++count >= TokenKind.animation.length) {
                    setState((byte) 9);
                }
                break;
            // Fall: 20 down per tick, with moveSpeed of drift when dashing, and
            // TileMap.scrollSpeed set to 20. It ends when moveAndCollide finds ground and queues
            // 77 or goes through endAction.
            case 15:
                pose = 6;
                if (dashing) {
                    moveX = (byte) (facingLeft ? -moveSpeed : moveSpeed);
                } else {
                    moveX = 0;
                }
                TileMap.scrollSpeed = 20;
                moveAndCollide(moveX, 20);
                screenX += x;
                screenY += y;
                if (++count >= TokenKind.animation.length) {
                    count = 0;
                }
                break;
            // Knockback: takeDamage sets state directly, so this case starts on the next update at
            // count 0. Two frames each step 5 against the facing (positive when facingLeft), and
            // then idle (9) is queued.
            case 17:
                TokenKind.animation = new byte[]{0, 0};
                pose = TokenKind.animation[count];
                moveAndCollide(facingLeft ? 5 : -5, 1);
                screenX += x;
                screenY += y;
                if (++count >= TokenKind.animation.length) {
                    setState((byte) 9);
                }
                break;
            // Wall hold: moveAndCollide(0, 0) runs neither vertical branch, so no fall starts
            // here. Fire leads to 37, up or down to a climb (32), a press toward the facing to a
            // rising jump, and key1 or key3 to a dashing jump.
            case 19:
                pose = 4;
                moveAndCollide(0, 0);
                attackLanded = false;
                pushedLeft = false;
                pushedRight = false;
                screenX += x;
                screenY += y;
                break;
            case 21:
                // Walks moveSpeed per tick toward the facing side (negative when facingLeft). It
                // loops until the key release in resetFlags returns to idle.
                TokenKind.animation = new byte[]{21, 18, 19, 17, 16};
                pose = TokenKind.animation[count];
                moveAndCollide(facingLeft ? -moveSpeed : moveSpeed, 1);
                screenX += x;
                screenY += y;
                if (++count >= TokenKind.animation.length) {
                    count = 0;
                }
                break;
            // Climbing ends in moveAndCollide, with a fall when climbing down off the tiles or a
            // rising jump over the top, or by a key release in resetFlags, which returns to 19.
            case 32:
                TokenKind.animation = new byte[]{12, 12, 13, 13};
                pose = TokenKind.animation[count];
                // Even frames move 8, down when climbingDown is set and up otherwise, and odd frames hold.
                // One four-frame cycle therefore covers 16.
                if (count % 2 == 0) {
                    if (!climbingDown) {
                        climbStep = -8;
                    } else {
                        climbStep = 8;
                    }
                } else {
                    climbStep = 0;
                }
                moveAndCollide(0, climbStep);
                screenX += x;
                screenY += y;
                if (++count >= TokenKind.animation.length) {
                    count = 0;
                }
                break;
            // Attack from state 4: comboLevel sets the frame count as in state 10. After the last
            // frame comboLevel returns to 3 and state 4 is queued again.
            case 35:
                switch (comboLevel) {
                    case 1:
                        TokenKind.animation = new byte[]{14, 10, 10};
                        break;
                    case 2:
                        TokenKind.animation = new byte[]{14, 10, 10, 10};
                        break;
                    case 3:
                        TokenKind.animation = new byte[]{14, 10, 10, 10, 10};
                        break;
                    default:
                        break;
                }
                pose = TokenKind.animation[count];
                moveAndCollide(0, 1);
                screenX += x;
                screenY += y;
                switch (weaponKind) {
                    case 0:
                    case 2:
                        if (count == 1) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -15 : 30), screenY - 24, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -23 : 36), screenY - 15, weaponRects[9], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 29);
                        }
                        if (count == 2) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -31 : 51), screenY - 12, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -28 : 36), screenY - 16, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                        }
                        if (count == 3) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -50 : 70), screenY - 12, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            for (int i = 0; i < 2; i++) {
                                ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -28 - 19 * i : 36 + 19 * i), screenY - 16, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                            }
                        }
                        if (count == 4) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -69 : 89), screenY - 12, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            for (int i = 0; i < 3; i++) {
                                ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -28 - 19 * i : 36 + 19 * i), screenY - 16, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                            }
                        }
                        break;
                    case 1:
                        if (count == 1) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -6 : 32), screenY - 23, weaponRects[7], ImageRenderer.ANCHOR_BOTTOM_LEFT, !facingLeft ? (byte) 1 : (byte) 0, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -14 : 36), screenY - 15, weaponRects[9], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 29);
                        }
                        if (count == 2) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -20 : 55), screenY - 10, weaponRects[7], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -19 : 36), screenY - 16, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                        }
                        if (count == 3) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -39 : 74), screenY - 10, weaponRects[7], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 32);
                            for (int i = 0; i < 2; i++) {
                                ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -19 - 19 * i : 36 + 19 * i), screenY - 16, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                            }
                        }
                        if (count == 4) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -58 : 93), screenY - 10, weaponRects[7], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 32);
                            for (int i = 0; i < 3; i++) {
                                ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -19 - 19 * i : 36 + 19 * i), screenY - 16, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                            }
                        }
                        break;
                    case 3:
                    case 4:
                        if (count == 1) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -15 : 30), screenY - 23, weaponRects[weaponKind == 4 ? 3 : weaponKind + 2], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -23 : 36), screenY - 15, weaponRects[9], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 29);
                        }
                        if (count == 2) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -31 : 51), screenY - 11, weaponRects[weaponKind == 4 ? 3 : weaponKind + 2], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -28 : 36), screenY - 16, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                        }
                        if (count == 3) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -50 : 70), screenY - 11, weaponRects[weaponKind == 4 ? 3 : weaponKind + 2], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            for (int i = 0; i < 2; i++) {
                                ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -28 - 19 * i : 36 + 19 * i), screenY - 16, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                            }
                        }
                        if (count == 4) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -69 : 89), screenY - 11, weaponRects[weaponKind == 4 ? 3 : weaponKind + 2], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            for (int i = 0; i < 3; i++) {
                                ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -28 - 19 * i : 36 + 19 * i), screenY - 16, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                            }
                        }
                        break;
                    default:
                        break;
                }
                if (++count >= TokenKind.animation.length) {
                    comboLevel = 3;
                    setState((byte) 4);
                }
                break;
            // Attack from the wall (19). It starts on pose 3, which has no weapon case in draw, so
            // this case draws the weapon from count 0. moveAndCollide(0, 0) keeps the player in
            // place, and 19 is queued at the end.
            case 37:
                switch (comboLevel) {
                    case 1:
                        TokenKind.animation = new byte[]{3, 2, 2};
                        break;
                    case 2:
                        TokenKind.animation = new byte[]{3, 2, 2, 2};
                        break;
                    case 3:
                        TokenKind.animation = new byte[]{3, 2, 2, 2, 2};
                        break;
                    default:
                        break;
                }
                pose = TokenKind.animation[count];
                moveAndCollide(0, 0);
                screenX += x;
                screenY += y;
                switch (weaponKind) {
                    case 0:
                    case 2:
                        if (count == 0) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? 40 : -35), screenY - 27, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? 24 : -34), screenY - 30, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                        }
                        if (count == 1) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -6 : 29), screenY - 30, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -14 : 25), screenY - 21, weaponRects[9], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 29);
                        }
                        if (count == 2) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -31 : 43), screenY - 16, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -19 : 25), screenY - 19, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                        }
                        if (count == 3) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -50 : 62), screenY - 16, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            for (int i = 0; i < 2; i++) {
                                ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -19 - 19 * i : 25 + 19 * i), screenY - 19, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                            }
                        }
                        if (count == 4) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -69 : 81), screenY - 16, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            for (int i = 0; i < 3; i++) {
                                ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -19 - 19 * i : 25 + 19 * i), screenY - 19, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                            }
                        }
                        break;
                    case 1:
                        if (count == 0) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? 44 : -34), screenY - 26, weaponRects[7], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 0 : (byte) 1, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? 24 : -24), screenY - 31, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                        }
                        if (count == 1) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -6 : 31), screenY - 28, weaponRects[7], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 0 : (byte) 1, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -14 : 35), screenY - 21, weaponRects[9], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 29);
                        }
                        if (count == 2) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -29 : 54), screenY - 15, weaponRects[7], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -18 : 35), screenY - 21, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                        }
                        if (count == 3) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -48 : 73), screenY - 16, weaponRects[7], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 32);
                            for (int i = 0; i < 2; i++) {
                                ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -18 - 19 * i : 35 + 19 * i), screenY - 21, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                            }
                        }
                        if (count == 4) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -67 : 92), screenY - 16, weaponRects[7], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 32);
                            for (int i = 0; i < 3; i++) {
                                ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -18 - 19 * i : 35 + 19 * i), screenY - 21, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                            }
                        }
                        break;
                    case 3:
                    case 4:
                        if (count == 0) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? 44 : -36), screenY - 25, weaponRects[weaponKind == 4 ? 3 : weaponKind + 2], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 0 : (byte) 1, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? 24 : -24), screenY - 31, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                        }
                        if (count == 1) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -6 : 29), screenY - 27, weaponRects[weaponKind == 4 ? 3 : weaponKind + 2], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 0 : (byte) 1, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -14 : 35), screenY - 21, weaponRects[9], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 29);
                        }
                        if (count == 2) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -30 : 54), screenY - 15, weaponRects[weaponKind == 4 ? 3 : weaponKind + 2], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -18 : 35), screenY - 21, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                        }
                        if (count == 3) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -49 : 73), screenY - 16, weaponRects[weaponKind == 4 ? 3 : weaponKind + 2], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 32);
                            for (int i = 0; i < 2; i++) {
                                ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -18 - 19 * i : 35 + 19 * i), screenY - 21, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                            }
                        }
                        if (count == 4) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -68 : 92), screenY - 16, weaponRects[weaponKind == 4 ? 3 : weaponKind + 2], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 32);
                            for (int i = 0; i < 3; i++) {
                                ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -18 - 19 * i : 35 + 19 * i), screenY - 21, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                            }
                        }
                        break;
                    default:
                        break;
                }
                if (++count >= TokenKind.animation.length) {
                    comboLevel = 3;
                    setState((byte) 19);
                }
                break;
            // Air attack: comboLevel sets the frames as in state 10, while vertical motion follows
            // jumpArc from the attackFrame left by the jump. An attack started while rising
            // therefore keeps rising before it falls.
            case 38: {
                switch (comboLevel) {
                    case 1:
                        TokenKind.animation = new byte[]{8, 9, 9};
                        break;
                    case 2:
                        TokenKind.animation = new byte[]{8, 9, 9, 9};
                        break;
                    case 3:
                        TokenKind.animation = new byte[]{8, 9, 9, 9, 9};
                        break;
                    default:
                        break;
                }
                pose = TokenKind.animation[count];
                // vertical movement per frame of the jump arc
                byte[] jumpArc = {-30, -28, -26, 18, 18, 19, 20, 21, 22, 23, 24, 24};
                // Example with dashing and facing right: attackStep 5 from the descent gives 2 * 8
                // = 16 per tick, and attackStep 2 from the rise gives 12.
                if (dashing) {
                    moveX = (byte) (attackStep >= 3 ? facingLeft ? -2 * moveSpeed : 2 * moveSpeed : facingLeft ? -moveSpeed * 3 / 2 : moveSpeed * 3 / 2);
                } else {
                    moveX = 0;
                }
                moveAndCollide(moveX, jumpArc[attackFrame]);
                screenX += x;
                screenY += y;
                switch (weaponKind) {
                    case 0:
                    case 2:
                        if (count == 1) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -23 : 31), screenY - 29, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -31 : 37), screenY - 19, weaponRects[9], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 29);
                        }
                        if (count == 2) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -48 : 43), screenY - 16, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -36 : 25), screenY - 19, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                        }
                        if (count == 3) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -67 : 62), screenY - 16, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            for (int i = 0; i < 2; i++) {
                                ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -36 - 19 * i : 25 + 19 * i), screenY - 19, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                            }
                        }
                        if (count == 4) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -86 : 81), screenY - 16, weaponRects[weaponKind == 0 ? 0 : 1], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            for (int i = 0; i < 3; i++) {
                                ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -36 - 19 * i : 25 + 19 * i), screenY - 19, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                            }
                        }
                        break;
                    case 1:
                        if (count == 1) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -6 : 33), screenY - 27, weaponRects[7], ImageRenderer.ANCHOR_BOTTOM_LEFT, !facingLeft ? (byte) 1 : (byte) 0, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -14 : 37), screenY - 19, weaponRects[9], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 29);
                        }
                        if (count == 2) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -29 : 56), screenY - 14, weaponRects[7], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -19 : 37), screenY - 19, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                        }
                        if (count == 3) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -48 : 75), screenY - 13, weaponRects[7], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 32);
                            for (int i = 0; i < 2; i++) {
                                ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -19 - 19 * i : 37 + 19 * i), screenY - 19, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                            }
                        }
                        if (count == 4) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -67 : 94), screenY - 13, weaponRects[7], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 32);
                            for (int i = 0; i < 3; i++) {
                                ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -19 - 19 * i : 37 + 19 * i), screenY - 19, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                            }
                        }
                        break;
                    case 3:
                    case 4:
                        if (count == 1) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -6 : 31), screenY - 25, weaponRects[weaponKind == 4 ? 3 : weaponKind + 2], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -14 : 37), screenY - 19, weaponRects[9], ImageRenderer.ANCHOR_BOTTOM_LEFT, facingLeft ? (byte) 1 : (byte) 0, 29);
                        }
                        if (count == 2) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -31 : 56), screenY - 13, weaponRects[weaponKind == 4 ? 3 : weaponKind + 2], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -19 : 37), screenY - 19, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                        }
                        if (count == 3) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -50 : 75), screenY - 13, weaponRects[weaponKind == 4 ? 3 : weaponKind + 2], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            for (int i = 0; i < 2; i++) {
                                ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -19 - 19 * i : 37 + 19 * i), screenY - 19, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                            }
                        }
                        if (count == 4) {
                            ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -69 : 94), screenY - 13, weaponRects[weaponKind == 4 ? 3 : weaponKind + 2], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 32);
                            for (int i = 0; i < 3; i++) {
                                ImageRenderer.addImageBytes(76, screenX + (facingLeft ? -padRight : -padLeft) + (facingLeft ? -19 - 19 * i : 37 + 19 * i), screenY - 19, weaponRects[8], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 29);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // attackFrame is capped at jumpArc.length after each step.
                if (++attackFrame >= jumpArc.length) {
                    attackFrame = jumpArc.length;
                }
                // After the last frame the fall (15) takes over and both counters go back to 0, so
                // the next jump starts them fresh.
                if (++count >= TokenKind.animation.length) {
                    setState((byte) 15);
                    attackFrame = 0;
                    attackStep = 0;
                }
                break;
            }
            // Landing: pose 15 with the ground probe. When count reaches the length of
            // TokenKind.animation, a walk resumes in the queued direction; with no queued
            // direction, idle is queued.
            case 77:
                pose = 15;
                moveAndCollide(0, 1);
                screenX += x;
                screenY += y;
                if (++count >= TokenKind.animation.length) {
                    if (queuedLeft) {
                        facingLeft = true;
                        setState((byte) 21);
                        break;
                    }
                    if (queuedRight) {
                        facingLeft = false;
                        setState((byte) 21);
                        break;
                    }
                    setState((byte) 9);
                }
                break;
            // Pause after the death animation: count is 0 when state 7 ends, so loseLife first
            // runs on the tenth tick.
            case 78:
                if (++count >= 10) {
                    loseLife();
                }
                break;
            case 89:
                // On its first tick state 89 jumps count to 4 and then counts on to 24. loseLife
                // therefore runs on the twentieth tick (count 5, 6 ... 24). On level 0 effect 3 is
                // added and doorUnlocked cleared before that.
                if (count == 0) {
                    if (GameCanvas2.level == 0) {
                        GameCanvas2.addEffect(x, y, 3, 0);
                        doorUnlocked = false;
                    }
                    count = 4;
                    poisoned = false;
                    reversed = false;
                }
                if (++count >= 24) {
                    loseLife();
                }
                break;
            default:
                break;
        }
        // The draw offset from loadDimensions is applied last: padRight is subtracted when
        // facingLeft and padLeft otherwise. The weapon drawings in the switch above run before
        // this line, which is why the cases for weapon kinds 1, 3 and 4 subtract the offset
        // themselves.
        screenX += facingLeft ? -padRight : -padLeft;
    }

    /**
     * Maps one key code to a queued state or a flag change, depending on the current state. States
     * not listed ignore the key. Because setState only queues, the new state runs on the next
     * update.
     */
    public void handleInput(int code) {
        if (frozen) return;
        switch (code) {
            case GameCanvas.keyFire:
            case GameCanvas.key5:
                // Fire turns state 4 into 35, either jump state into the air attack 38, idle into
                // the ground attack 10, and the wall hold 19 into 37.
                switch (state) {
                    case 4:
                        setState((byte) 35);
                        break;
                    case 5:
                        setState((byte) 38);
                        break;
                    case 6:
                        setState((byte) 38);
                        break;
                    case 9:
                        setState((byte) 10);
                        break;
                    case 19:
                        setState((byte) 37);
                        break;
                }
                break;
            case GameCanvas.keyRight:
            case GameCanvas.key6:
                switch (state) {
                    case 4:
                    case 19:
                        // Without reversed, a press toward the other side only turns the player.
                        // Movement starts only when already facing right (facingLeft false): state
                        // 4 walks (21) and state 19 jumps off (5).
                        if (!facingLeft) {
                            if (!reversed) {
                                facingLeft = false; // face right
                            } else {
                                facingLeft = true;
                            }
                            // setState runs before dashing is set because setState clears dashing
                            // for states 21 and 5. Swapping the two lines would lose it.
                            setState(state == 4 ? (byte) 21 : (byte) 5);
                            dashing = true;
                        } else {
                            if (!reversed) {
                                facingLeft = false; // face right
                            } else {
                                facingLeft = true;
                            }
                        }
                        break;
                    case 5:
                    case 6:
                    case 15:
                        // update applies this drift of 5 per tick until the key is released.
                        pushedRight = true;
                        // Both branches leave facingLeft equal to reversed.
                        if (!facingLeft) {
                            if (!reversed) {
                                facingLeft = false; // face right
                            } else {
                                facingLeft = true;
                            }
                        } else {
                            if (!reversed) {
                                facingLeft = false; // face right
                            } else {
                                facingLeft = true;
                            }
                        }
                        break;
                    // From idle, a single press both turns and starts a walk, unlike states 4 and
                    // 19.
                    case 9:
                        if (!reversed) {
                            facingLeft = false; // face right
                        } else {
                            facingLeft = true;
                        }
                        setState((byte) 21); // move
                        break;
                }
                break;
            case GameCanvas.keyLeft:
            case GameCanvas.key4:
                switch (state) {
                    case 4:
                    case 19:
                        // Mirror of the right key: movement starts only when already facing left,
                        // and otherwise the press only turns.
                        if (facingLeft) {
                            if (!reversed) {
                                facingLeft = true; // face left
                            } else {
                                facingLeft = false;
                            }
                            setState(state == 4 ? (byte) 21 : (byte) 5);
                            dashing = true;
                        } else {
                            if (!reversed) {
                                facingLeft = true; // face left
                            } else {
                                facingLeft = false;
                            }
                        }
                        break;
                    case 5:
                    case 6:
                    case 15:
                        // update moves x left by 5 per tick while this is set.
                        pushedLeft = true;
                        if (!facingLeft) {
                            if (!reversed) {
                                facingLeft = true; // face left
                            } else {
                                facingLeft = false;
                            }
                        } else {
                            if (!reversed) {
                                facingLeft = true; // face left
                            } else {
                                facingLeft = false;
                            }
                        }
                        break;
                    case 9:
                        if (!reversed) {
                            facingLeft = true; // face left
                        } else {
                            facingLeft = false;
                        }
                        setState((byte) 21); // move
                        break;
                }
                break;
            case GameCanvas.keyDown:
            case GameCanvas.key8:
                switch (state) {
                    case 4:
                        // update scrolls each tick while this holds, and resetFlags switches to
                        // mode 2 on release to scroll back.
                        scrollMode = 1; // look down
                        break;
                    // Down from idle enters state 4.
                    case 9:
                        setState((byte) 4);
                        break;
                    // climbingDown picks the down direction for the climb queued next.
                    case 19:
                        climbingDown = true;
                        setState((byte) 32);
                        break;
                }
                break;
            case GameCanvas.keyUp:
            case GameCanvas.key2:
                switch (state) {
                    case 4:
                        setState((byte) 9);
                        break;
                    // Up from idle queues the rising jump with dashing cleared, so the jump goes
                    // straight up.
                    case 9:
                        setState((byte) 5);
                        break;
                    case 19:
                        climbingDown = false;
                        setState((byte) 32);
                        break;
                }
                break;
            // key1 jumps up and to the left (to the right when reversed) from states 4, 9 and 19,
            // with dashing set after setState so the drift survives.
            case GameCanvas.key1:
                switch (state) {
                    case 4:
                    case 9:
                    case 19:
                        if (!reversed) {
                            facingLeft = true; // face left
                        } else {
                            facingLeft = false;
                        }
                        setState((byte) 5);
                        dashing = true;
                        break;
                }
                break;
            // key3 mirrors key1 and jumps to the right unless reversed.
            case GameCanvas.key3:
                switch (state) {
                    case 4:
                    case 9:
                    case 19:
                        if (!reversed) {
                            facingLeft = false; // face right
                        } else {
                            facingLeft = true;
                        }
                        setState((byte) 5);
                        dashing = true;
                        break;
                }
                break;
        }
    }

    /**
     * Lowers the camera 10 per tick until its bottom edge reaches 200 below y. Example:
     * with screenHeight 320 and y 500 it stops once scrollY is at least 380. Past the
     * map bottom (mapSize[1] * tileHeight) the camera is pinned there. A step can pass that bottom
     * by up to 10 before the next call pins it.
     */
    public void scrollCameraDown() {
        // scrollY + screenHeight is the camera's bottom edge, and this test asks whether it is
        // still within mapSize[1] * tileHeight.
        if (TileMap.scrollY + TileMap.screenHeight <= TileMap.mapSize[1] * TileMap.tileHeight) {
            if (TileMap.scrollY + TileMap.screenHeight >= y + 200) {
                return;
            } else if (TileMap.scrollY + TileMap.screenHeight <= y + 200) {
                TileMap.scrollY += 10;
            } else {
                TileMap.scrollY = y + 200 - TileMap.screenHeight;
            }
        } else {
            // Example with 30 rows of 24 and screenHeight 320: scrollY is pinned at 720 - 320 =
            // 400.
            TileMap.scrollY = TileMap.mapSize[1] * TileMap.tileHeight - TileMap.screenHeight;
        }
    }

    /**
     * Raises the camera 10 per tick, then snaps to y - 160 and ends scroll mode.
     * Example: with y 500 the target is 340, and scrollY goes 365, 355, 345, 335 before
     * it is set to 340. Above the map top scrollY is held at 0.
     */
    public void scrollCameraUp() {
        if (TileMap.scrollY <= 0) {
            TileMap.scrollY = 0;
        } else if (TileMap.scrollY <= y - 160) {
            TileMap.scrollY = y - 160;
            scrollMode = 0;
            return;
        } else {
            TileMap.scrollY -= 10;
        }
    }

    // Called when a key is released
    public void resetFlags() {
        // pendingState is checked too, so a walk queued by a press and released before the next
        // update is cancelled.
        if (state == 21 || pendingState == 21) {
            setState((byte) 9);
        } else if (state == 32) {
            setState((byte) 19);
        }
        // Every release clears all direction memory and drift, whichever key was released.
        queuedRight = queuedLeft = jumping = landed = pushedLeft = pushedRight = false;
        // A release while looking down starts scrolling back up.
        if (scrollMode == 1) scrollMode = 2;
    }

    /**
     * This sets the collision box, boxWidth 19 and boxHeight 40, plus the offsets of one
     * pose. frame indexes the table and must be 0..22. Column 0 goes to padLeft, column 1 to
     * padRight and column 2 to drawOffsetY.
     */
    public void loadDimensions(byte frame) {
        boxWidth = 19;
        boxHeight = 40;
        padLeft = 0;
        padRight = 0;
        // The table has 23 rows, one per pose in drawFrame's poseTables, and the fourth column is
        // not read. Example: frame 9 gives padLeft 3, padRight 15 and drawOffsetY -1.
        byte[][] table = {{11, 4, 2, 0}, {17, 4, 0, 0}, {12, 4, 3, 0}, {12, -2, 3, 0}, {12, 2, 3, 0}, {5, 5, 3, 0}, {10, 9, 0, 0}, {10, 9, 0, 0}, {8, 9, 0, 0}, {3, 15, -1, 0}, {1, 16, -5, 0}, {2, 15, 0, 0}, {3, 2, -4, 0}, {3, 2, -4, 0}, {4, 12, -5, 0}, {4, 9, -6, 0}, {4, 5, 1, 0}, {4, 5, 1, 0}, {4, 5, 1, 0}, {4, 5, 1, 0}, {4, 5, 0, 0}, {4, 5, 1, 0}, {0, 25, 0, 0}};
        padLeft = table[frame][0];
        padRight = table[frame][1];
        drawOffsetY = table[frame][2];
    }

    /**
     * Draws one pose as several sprite regions, all at the given layer. Example: the first part of
     * pose 0, {41, 9, -10, 0, 0}, lands at offsetX + 9 and offsetY - 10 unmirrored, or at offsetX
     * + 0 and mirrored when flipped.
     */
    public void drawFrame(byte imageId, int offsetX, int offsetY, int pose, boolean flipped, int layer) {
        // each pose is a list of parts: {sprite index, x when not flipped, y, x when flipped, flip}
        byte[][] poseTables = {
                new byte[]{41, 9, -10, 0, 0, 47, 0, -21, 1, 0, 34, 11, 0, 3, 0}, new byte[]{48, 0, -17, 15, 0, 40, 12, -17, 7, 0, 42, 13, -11, 5, 0, 23, 26, 0, 0, 0}, new byte[]{2, 0, -25, 9, 0, 21, 8, -10, 7, 0, 19, 10, 0, 6, 0, 13, 28, -18, 0, 0}, new byte[]{33, 8, -13, 7, 0, 19, 10, 0, 0, 0, 2, 0, -25, 3, 0, 31, 5, -17, 8, 0, 43, 0, -30, 24, 0}, new byte[]{26, 8, -14, 3, 0, 2, 0, -25, 7, 0, 19, 10, 0, 4, 0, 44, 30, -23, 0, 0}, new byte[]{0, 1, -25, 5, 0, 27, 3, -11, 6, 0, 25, 5, 0, 4, 0, 49, 24, -7, 0, 0, 44, 0, -11, 29, 1}, new byte[]{4, 6, -23, 6, 0, 15, 0, -6, 7, 0, 50, 28, -10, 0, 0, 16, 6, 0, 7, 0}, new byte[]{15, 0, -6, 7, 0, 50, 28, -10, 0, 0, 16, 6, 0, 7, 0, 3, 7, -23, 6, 0}, new byte[]{0, 5, -22, 5, 0, 24, 5, -20, 0, 0, 43, 0, -28, 31, 0, 20, 14, -12, 1, 0, 16, 4, 0, 7, 0}
                , new byte[]{12, 6, -17, 11, 0, 1, 1, -21, 8, 0, 36, 3, -8, 16, 0, 37, 7, -11, 14, 0, 38, 0, 0, 28, 0, 39, 12, -1, 16, 0, 13, 26, -17, 4, 0, 43, 32, -18, 0, 1},
                new byte[]{29, 5, 0, 12, 0, 28, 3, -5, 11, 0, 1, 0, -17, 8, 0, 13, 25, -13, 4, 0, 43, 31, -14, 0, 1},
                new byte[]{0, 5, -22, 5, 0, 24, 5, -20, 0, 0, 43, 0, -28, 31, 0, 22, 2, 0, 0, 0},
                new byte[]{32, 0, -14, 0, 0, 30, 3, 0, 3, 1},
                new byte[]{30, 3, 0, 3, 0, 35, 0, -15, 0, 0},
                new byte[]{0, 4, -17, 5, 0, 24, 4, -15, 0, 0, 18, 8, 0, 0, 0, 43, 0, -23, 30, 0},
                new byte[]{0, 1, -16, 5, 0, 17, 0, 0, 0, 0},
                new byte[]{49, 20, -6, 0, 0, 0, 0, -23, 2, 0, 14, 2, 0, 5, 0}, new byte[]{9, 2, 0, 5, 0, 0, 0, -23, 2, 0, 49, 20, -6, 0, 0}, new byte[]{0, 0, -23, 2, 0, 7, 0, 0, 5, 0, 49, 20, -6, 0, 0}, new byte[]{8, 2, 0, 7, 0, 0, 0, -23, 2, 0, 49, 20, -6, 0, 0}
                , new byte[]{0, 0, -22, 2, 0, 6, 2, 0, 6, 0, 49, 20, -5, 0, 0}, new byte[]{5, 2, 0, 7, 0, 0, 0, -23, 2, 0, 49, 20, -6, 0, 0}, new byte[]{1, 7, -22, 9, 0, 12, 12, -18, 12, 0, 11, 14, -13, 14, 0, 10, 0, 0, 16, 0, 13, 32, -18, 5, 0, 43, 39, -20, 0, 1}
        };
        // pose must be 0..22, the rows of poseTables.
        byte[] poseData = poseTables[pose];
        for (int i = 0; i < poseData.length; i += 5) {
            // flipped inverts each part's own flag, so a part stored mirrored is drawn unmirrored
            // in a flipped pose.
            ImageRenderer.addImageRegion(imageId, offsetX + poseData[i + ((!flipped) ? 1 : 3)], offsetY + poseData[i + 2], spriteRects[poseData[i]][0], spriteRects[poseData[i]][1], spriteRects[poseData[i]][2], spriteRects[poseData[i]][3], ImageRenderer.ANCHOR_BOTTOM_LEFT, (!flipped) ? poseData[i + 4] == 0 ? (byte) 0 : (byte) 1 : poseData[i + 4] == 0 ? (byte) 1 : (byte) 0, layer);
        }
    }

    /**
     * Queues a state for the next update rather than switching at once. Only takeDamage and a few
     * lines of update assign state directly.
     */
    public void setState(byte value) {
        // count is cleared here as well as in update. Queuing the state that is already running
        // therefore restarts it from frame 0, even though update skips its own reset when the two
        // match.
        count = 0;
        // dashing survives only into 38, 6 and 52, so horizontal drift carries through a jump's
        // descent and an air attack but stops for any other state.
        if (value != 38 && value != 6 && value != 52) {
            dashing = false;
        }
        previousState = state;
        // the new state takes effect on the next update
        pendingState = value;
        jumping = false;
        landed = false;
        // moveX is zeroed so the new state starts without the previous step.
        moveX = 0;
    }

    /**
     * Damage is taken only when cooldown is 0, and each hit restarts a 20-tick cooldown.
     * state and pendingState are set together, so the knockback (17) replaces both the
     * current and any queued state at once. Health may drop to 0 or below; the death check in
     * update acts on it at its next run.
     */
    public void takeDamage(int damage) {
        if (cooldown == 0) {
            cooldown = 20;
            // takeDamage skips setState, so previousState and dashing are left untouched.
            state = pendingState = 17;
            count = 0;
            // The effect uses screenX and screenY from the last update: the left edge when
            // facingLeft, boxWidth beyond it otherwise, and 20 above screenY.
            GameCanvas2.addEffect(screenX + (facingLeft ? 0 : boxWidth), screenY - 20, 0, 0);
            health -= damage;
            attackLanded = false;
            // armorLevel follows the remaining health: below 6 gives 0, 6 gives 1, 7 gives 2, 8 gives 3
            // and 9 gives 4. At 10 or more armorLevel is left unchanged. From the starting health of 5,
            // every hit keeps armorLevel 0.
            if (health < 6) armorLevel = 0;
            else if (health < 7) armorLevel = 1;
            else if (health < 8) armorLevel = 2;
            else if (health < 9) armorLevel = 3;
            else if (health < 10) armorLevel = 4;
        }
    }

}
