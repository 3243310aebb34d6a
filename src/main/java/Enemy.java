/**
 * Entity whose behaviour is chosen by its kind and its state. update
 * runs one frame of logic and draw queues its drawing with ImageRenderer. count is the frame index into
 * the current state's animation, so it must stay below that table's length.
 */
public final class Enemy extends TokenKind {

    /**
     * Shared by every instance. The constructor stores only the first owner it is given, and later
     * GameCanvas2 arguments are ignored while this is set. walkAndTurn is static but still reads
     * game.map, so at least one Enemy must have been constructed before it is called. update and
     * draw reach the player, the enemies array, coins, effects and projectiles through this field.
     */
    static GameCanvas2 game;

    /**
     * Chooses the step tables for the jump state 5 of kinds 18 and 19. True gives 15 pixels across
     * per frame with a shallower rise, and false gives 5 across with a higher one. It is rerolled
     * from game.randomInt when those kinds enter the windup state 82 or leave the rest state 79,
     * and configure clears it.
     */
    boolean fastMode;

    /**
     * targetX and targetY hold an aim point: the player's screen position plus a random offset.
     * Kinds 7, 20 and 34 derive speedX from it as a tenth of the gap, and kind 7 also derives
     * speedY. The aim point is read only in the frame in which it is chosen.
     */
    int targetX;
    int targetY;
    /**
     * anchorX and anchorY are the origin for drawing and for effects. configure seeds them with
     * the spawn point, so until the first update they carry no pad offset. The end of update
     * rebuilds them from x, y and the pose's padLeft or padRight. Effects and shots spawned inside
     * update read the previous frame's anchor, because the anchor is recomputed only after the
     * kind's logic.
     */
    int anchorX;
    int anchorY;
    /** Extra height of the contact box, from the third column of the pose's offsets row. */
    byte padBottom;
    int originY;
    /**
     * configure sets this to 1 for kinds 0, 33, 1, 2, 3, 4 and 6 and leaves it untouched for the
     * other kinds. A reconfigured instance therefore keeps the value from its previous kind.
     */
    byte stateFlag;

    /**
     * Filled lazily per kind and shared by all instances. Each row holds four values, which
     * drawFrames passes in order to ImageRenderer.addImageRegion. For kinds 21, 28, 29, 31 and 32 the
     * third and fourth values also become boxWidth and boxHeight. The array is indexed by kind, so
     * kinds must stay below 40. Slots for kinds without a case in configure stay null.
     */
    static byte[][][] frameTable = new byte[40][][];

    /**
     * Base index of the slot revealed on death. Kinds 0 to 7, 33, 21, 31 and 32 activate
     * game.enemies[spawnIndex + 1] when they die, and most of them also place it. With the default
     * of 0 the reveal targets enemies[1], so spawnIndex must be set before a death plays, and
     * spawnIndex + 1 must be a valid index into that array.
     */
    int spawnIndex = 0;

    /**
     * While false, both update and draw return at once.
     */
    boolean active = true;

    /**
     * Only the first call wires the shared game reference. Each instance starts active with
     * spawnIndex 0, and its kind and state stay as TokenKind initialises them until configure
     * runs.
     */
    public Enemy(GameCanvas2 owner) {
        if (game == null) {
            game = owner;
        }
    }

    /**
     * Layout of data: [0] x, [1] y, [2] kind, [3] 0 for facingLeft true and anything else for
     * false, [4] patrol range measured from the start x, [5] copied into both hitPoints and
     * health. At least six entries are needed. Every kind starts in state 78, which most kinds
     * leave only once the player comes near; a few cases below replace it with 9.
     */
    public void configure(short[] data) {
        // The spawn point is written to both position and anchor in one chain. data holds shorts,
        // so positions start within the short range even though the fields are int.
        anchorX = x = data[0];
        anchorY = y = data[1];
        // Only kinds with a case below get a frameTable slot, a state, health or a speed. Any
        // other value falls to the default branch in configure, update and draw, and nothing
        // happens for it.
        kind = (byte) data[2];
        // startX and startY keep the spawn position. Patrol range checks measure from
        // startX, and kind 30 returns to startY.
        startX = x;
        originY = startY = y;
        if (data[3] == 0) {
            facingLeft = true;
        } else {
            facingLeft = false;
        }
        // Maximum distance from startX for the patrolling kinds. updateChase and updateWatch
        // compare abs(x - startX) against it. A value of 0 makes every range check succeed, so the
        // entity turns on each check.
        patrolRange = data[4];
        // hitPoints has more than one use below. It is the full health of kinds 18 and 19, the
        // payout band of kind 22, and the launch period of kind 30.
        hitPoints = data[5];
        state = 78;
        fastMode = false;
        // Each case builds its kind's region table only once, because frameTable is static: the
        // first instance of a kind fills the slot and later instances reuse it. Kinds that share a
        // case, such as 0 and 33 or 3 and 4, get separate slots holding the same rows.
        switch (kind) {
            case 0:
            case 33:
                if (frameTable[kind] == null) {
                    frameTable[kind] = new byte[][]{{16, 0, 33, 22}, {8, 0, 8, 29}, {2, 29, 14, 17}, {17, 22, 32, 23},
                            {50, 0, 34, 31}, {84, 1, 33, 22}, {117, 0, 30, 18}, {122, 18, 39, 17}, {85, 23, 37, 26},
                            {122, 35, 41, 14}, {121, 49, 44, 13}, {104, 62, 44, 17}, {12, 45, 48, 31}, {0, 52, 12, 24},
                            {59, 31, 18, 23}, {63, 54, 37, 26}, {0, 76, 24, 14}, {24, 77, 16, 10}};
                }
                // health starts equal to hitPoints. Kinds 18 and 19 switch to their second frame
                // set once health falls to three quarters of hitPoints or less.
                health = hitPoints;
                // speedX is the walking step in pixels per frame for kinds that call
                // walkAndTurn.
                speedX = 2;
                stateFlag = 1;
                // Kinds 0 and 33 begin idle in state 9 rather than 78. update keeps them on pose 7
                // until the player's x is within 240 pixels, and only then starts the patrol state
                // 21.
                state = 9;
                break;
            case 1:
                if (frameTable[kind] == null) {
                    frameTable[kind] = new byte[][]{{0, 1, 25, 5}, {0, 6, 27, 9}, {0, 15, 37, 13}, {1, 28, 31, 39},
                            {37, 27, 22, 11}, {32, 38, 34, 27}, {66, 36, 34, 29}, {68, 1, 32, 35}};
                }
                health = hitPoints;
                // Kind 1 patrols with this step inside updateWatch, which passes it to walkAndTurn
                // on each frame of state 21.
                speedX = 4;
                stateFlag = 1;
                break;
            case 2:
                if (frameTable[kind] == null) {
                    frameTable[kind] = new byte[][]{{0, 0, 24, 19}, {24, 0, 36, 22}, {28, 22, 32, 19}, {62, 0, 18, 13},
                            {60, 13, 35, 28}, {80, 6, 10, 7}, {4, 19, 14, 7}};
                }
                // Kind 2 does not change x anywhere in update, so no speedX is set for it here.
                health = hitPoints;
                stateFlag = 1;
                break;
            case 3:
            case 4:
                if (frameTable[kind] == null) {
                    frameTable[kind] = new byte[][]{{26, 9, 30, 15}, {0, 4, 26, 20}, {56, 0, 18, 26}};
                }
                health = hitPoints;
                // Kinds 3 and 4 walk 5 pixels per frame in state 21. update sets the same value
                // again when kind 8 turns into kind 3, because configure does not run for that
                // change.
                speedX = 5;
                stateFlag = 1;
                break;
            case 5:
                if (frameTable[kind] == null) {
                    frameTable[kind] = new byte[][]{{12, 0, 32, 20}, {15, 20, 23, 5}, {18, 24, 15, 2}, {19, 26, 7, 2},
                            {0, 0, 55, 39}, {11, 39, 31, 20}, {55, 0, 47, 32}, {53, 32, 38, 32}};
                }
                health = hitPoints;
                break;
            case 6:
                if (frameTable[kind] == null) {
                    frameTable[kind] = new byte[][]{{94, 1, 23, 15}, {54, 37, 33, 22}, {54, 1, 40, 33}, {94, 29, 43, 30},
                            {0, 28, 53, 31}, {0, 0, 53, 28}};
                }
                health = hitPoints;
                stateFlag = 1;
                break;
            case 7:
                if (frameTable[kind] == null) {
                    frameTable[kind] = new byte[][]{{38, 0, 26, 23}, {0, 0, 38, 17}, {0, 17, 21, 25}};
                }
                health = hitPoints;
                break;
            case 8:
                if (frameTable[kind] == null) {
                    frameTable[kind] = new byte[][]{{24, 25, 19, 19}, {24, 4, 19, 19}, {0, 15, 24, 21}, {0, 0, 18, 14},
                            {0, 36, 16, 8}};
                }
                // Kind 8 starts in 9 and holds pose 0. update has no transition out of state 9 for
                // this kind; the opening frames play only in state 90.
                state = 9;
                health = hitPoints;
                break;
            case 9:
                if (frameTable[kind] == null) {
                    frameTable[kind] = new byte[][]{{21, 3, 21, 18}, {0, 0, 21, 21}, {42, 1, 21, 20}};
                }
                // Kind 9 also rests in 9 until it is put in state 90. The ten frames of state 90
                // end in state 79 and activate one of three slots after game.lastEnemyIndex.
                state = 9;
                health = hitPoints;
                break;
            case 10:
                if (frameTable[kind] == null) {
                    frameTable[kind] = new byte[][]{{0, 0, 17, 16}};
                }
                health = hitPoints;
                break;
            case 11:
            case 22:
                if (frameTable[kind] == null) {
                    frameTable[kind] = new byte[][]{{41, 0, 5, 16}, {0, 0, 12, 16}, {13, 0, 14, 16}, {28, 0, 12, 16}};
                }
                health = hitPoints;
                break;
            case 12:
                if (frameTable[kind] == null) {
                    frameTable[kind] = new byte[][]{{0, 2, 10, 14}, {10, 0, 12, 16}};
                }
                health = hitPoints;
                break;
            case 13:
                if (frameTable[kind] == null) {
                    frameTable[kind] = new byte[][]{{24, 71, 28, 21}, {24, 36, 25, 34}, {0, 38, 24, 54}, {54, 25, 16, 67},
                            {24, 0, 10, 35}};
                }
                health = hitPoints;
                break;
            case 14:
            case 15:
            case 16:
                if (frameTable[kind] == null) {
                    frameTable[kind] = new byte[][]{{30, 0, 30, 41}, {0, 0, 30, 41}};
                }
                health = hitPoints;
                // boxWidth and boxHeight act as the size: centres are computed as the position plus half
                // of each.
                boxWidth = 30;
                boxHeight = 41;
                state = 9;
                break;
            case 18:
            case 19:
                if (frameTable[kind] == null) {
                    frameTable[kind] = new byte[][]{{33, 0, 33, 22}, {33, 22, 33, 22}, {66, 0, 39, 24}, {0, 46, 48, 28},
                            {0, 0, 33, 22}, {0, 22, 33, 22}, {66, 24, 39, 24}, {49, 48, 48, 29}, {0, 44, 6, 2},
                            {6, 44, 6, 2}};
                }
                health = hitPoints;
                // Kinds 18 and 19 start in the waiting stance 9. health has just been set equal to
                // hitPoints, so they begin with their first frame set and switch sets only after
                // taking damage.
                state = 9;
                break;
            case 20:
            case 34:
                if (frameTable[kind] == null) {
                    frameTable[kind] = new byte[][]{{0, 0, 17, 24}, {18, 0, 48, 30}, {66, 0, 40, 43}, {106, 0, 19, 26},
                            {0, 30, 35, 25}, {36, 30, 14, 24}, {36, 54, 3, 2}, {0, 56, 18, 26}, {18, 56, 29, 25},
                            {50, 43, 38, 12}, {47, 55, 37, 20}, {88, 48, 28, 24}, {116, 48, 10, 24}, {1, 82, 23, 19},
                            {24, 81, 40, 16}, {64, 75, 16, 9}, {65, 87, 14, 14}, {80, 72, 18, 24}, {98, 72, 16, 26},
                            {114, 87, 11, 14}};
                }
                health = hitPoints;
                // Kinds 20 and 34 start in their idle loop 9. That loop turns into the attack
                // state 10 once the player's x is within 60 pixels.
                state = 9;
                break;
            case 21:
            case 31:
            case 32:
                if (frameTable[kind] == null) {
                    frameTable[kind] = new byte[][]{{0, 0, 24, 24}};
                }
                health = hitPoints;
                // Kinds 21, 31 and 32 are static blocks drawn in state 9. draw resets boxWidth and
                // boxHeight from this single row on every frame, so these kinds have no pose
                // method.
                state = 9;
                break;
            case 23:
                if (frameTable[kind] == null) {
                    frameTable[kind] = new byte[][]{{6, 19, 21, 7}, {2, 27, 27, 31}, {30, 7, 16, 51}, {47, 11, 17, 47},
                            {0, 0, 31, 17}};
                }
                health = hitPoints;
                break;
            case 25:
                if (frameTable[kind] == null) {
                    frameTable[kind] = new byte[][]{{0, 1, 40, 39}, {40, 1, 11, 14}, {42, 15, 10, 13}, {41, 28, 10, 12}};
                }
                health = hitPoints;
                break;
            case 28:
            case 29:
                if (frameTable[kind] == null) {
                    frameTable[kind] = new byte[][]{{3, 48, 48, 48}, {51, 0, 48, 48}, {51, 48, 47, 52}, {0, 5, 51, 39}};
                }
                // Kinds 28 and 29 also start visible in state 9. Their box is 48 by 48 from row 0,
                // which draw copies into boxWidth and boxHeight.
                state = 9;
                health = hitPoints;
                break;
            case 30:
                if (frameTable[kind] == null) {
                    frameTable[kind] = new byte[][]{{0, 1, 9, 18}, {11, 1, 9, 18}, {21, 1, 14, 15}, {35, 1, 13, 12},
                            {49, 1, 13, 13}, {63, 0, 12, 19}};
                }
                // Kind 30 starts waiting in state 9 for GameCanvas.frameCount to reach a multiple
                // of hitPoints, so hitPoints acts as its launch period in frames.
                state = 9;
                health = hitPoints;
                break;
            // Kinds without a case keep state 78 and get no frameTable slot, health or speed here.
            // update and draw have no case for them either.
            default:
                break;
        }
    }

    /**
     * Zeroing count restarts the new state's animation at its first entry. Without it, count could
     * index past the end of a shorter animation.
     */
    public void setState(byte state) {
        count = 0;
        this.state = state;
    }

    /**
     * Moves entity by dx on every call, and flips facingLeft when the tile probe ahead says to;
     * callers step by a negative amount while facingLeft is true. The probe x is the leading edge:
     * the left edge when facingLeft, the right edge (x plus boxWidth) otherwise. It turns when
     * TileMap.isClearAbove reports clear at dy below the feet. It also turns when that reports not
     * clear and game.map.isClearBelow fails 5 pixels above. The step still uses the dx passed
     * in, so a turn only shows on the next call. count is zeroed on a turn so the walk animation
     * restarts.
     */
    public static void walkAndTurn(TokenKind entity, int dx, int dy) {
        // The first probe sits dx ahead of the leading edge and dy below the current y. With
        // facingLeft false, x 100, boxWidth 30 and dx 5, it tests x 135 at y + dy.
        if (!TileMap.isClearAbove(entity.x + dx + (entity.facingLeft ? 0 : entity.boxWidth), entity.y + dy)) {
            // This runs only when the first probe is not clear. The second probe keeps the same x
            // but looks 5 pixels above y, and a false result from isClearBelow there also turns
            // the entity.
            if (!game.map.isClearBelow(entity.x + dx + (entity.facingLeft ? 0 : entity.boxWidth), entity.y - 5)) {
                entity.facingLeft = !entity.facingLeft;
                entity.count = 0;
            }
        } else {
            entity.facingLeft = !entity.facingLeft;
            entity.count = 0;
        }
        entity.x += dx;
    }

    /**
     * Three-state chase used by kinds 0 and 33: 10 holds, 21 patrols and 108 charges. Positions
     * are compared by centre: x plus half of boxWidth, y plus half of boxHeight. Callers pass this as
     * self, and walkAndTurn always moves this.
     */
    public void updateChase(TokenKind self, TokenKind target) {
        // Centres make the distance tests independent of each side's size. Self at x 100 with
        // boxWidth 39 has its centre at 119, and a target at x 110 with boxWidth 20 has its centre
        // at 120, so the gap is 1.
        int selfCenterX = self.x + self.boxWidth / 2;
        int targetCenterX = target.x + target.boxWidth / 2;
        int selfCenterY = self.y + self.boxHeight / 2;
        int targetCenterY = target.y + target.boxHeight / 2;
        switch (self.state) {
            // State 10 holds while the target's centre stays within 40 pixels and no more than 20
            // pixels behind the facing direction. For example, facing left with self centre 100
            // and target centre 115, it holds. A target centre of 125 is 25 pixels behind, so the
            // state switches to patrol 21.
            case 10:
                if (Math.abs(targetCenterX - selfCenterX) < 40 && (selfCenterX - targetCenterX <= 20 || self.facingLeft)
                        && (targetCenterX - selfCenterX <= 20 || !self.facingLeft)) {
                    break;
                }
                setState((byte) 21);
                break;
            case 21:
                self.speedX = 2;
                // The range check runs only when count is 0. The four-frame walk loop in update
                // reaches 0 once per cycle, which leaves frames to walk back inside the range
                // instead of flipping on every frame.
                if (count == 0 && Math.abs(self.x - self.startX) >= self.patrolRange) {
                    // Because of the else, a turn here skips the charge test for this frame, so a
                    // turn and a charge cannot start on the same frame.
                    self.facingLeft = !self.facingLeft;
                } else if ((selfCenterX > targetCenterX && selfCenterX <= targetCenterX + 100 && self.facingLeft
                        || !self.facingLeft && targetCenterX >= selfCenterX && targetCenterX <= selfCenterX + 100)
                        && Math.abs(targetCenterY - selfCenterY) < 10) {
                    // The charge starts only when the target's centre is ahead in the facing
                    // direction, within 100 pixels, and less than 10 pixels away vertically.
                    // setState zeroes count, so the shared four-frame walk cycle restarts with the
                    // charge.
                    setState((byte) 108);
                    self.speedX = 6;
                }
                // walkAndTurn moves this rather than self, with the probe 1 pixel below y. The
                // sign of the step comes from this entity's facingLeft, which the turn above may
                // have just flipped.
                walkAndTurn(this, facingLeft ? -self.speedX : self.speedX, 1);
                break;
            case 108:
                // The charge ends in the hold state 10 once the target's centre is within 30
                // pixels ahead. speedX stays at 6 until the patrol state sets it back to 2.
                if (selfCenterX > targetCenterX && selfCenterX <= targetCenterX + 30 && self.facingLeft
                        || !self.facingLeft && targetCenterX >= selfCenterX && targetCenterX <= selfCenterX + 30) {
                    setState((byte) 10);
                } else if (Math.abs(self.x - self.startX) >= self.patrolRange) {
                    if (self.x - self.startX >= self.patrolRange) {
                        self.x -= 10;
                    } else {
                        self.x += 10;
                    }
                    self.speedX = 2;
                    self.facingLeft = !self.facingLeft;
                }
                walkAndTurn(this, facingLeft ? -self.speedX : self.speedX, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Two-state watcher used by kind 1, whose update passes this as self; both the state switch
     * and walkAndTurn act on this. State 78 waits until the centres are less than 80 pixels apart
     * and then enters 90. The windup animation of state 90 in update leads on to the patrol state
     * 21. In state 21 the range test runs on every frame, with no count gate.
     */
    public void updateWatch(TokenKind self, TokenKind target) {
        int selfCenterX = self.x + self.boxWidth / 2;
        int targetCenterX = target.x + target.boxWidth / 2;
        switch (state) {
            case 21:
                if (Math.abs(self.x - self.startX) >= self.patrolRange) {
                    self.facingLeft = !self.facingLeft;
                }
                walkAndTurn(this, facingLeft ? -self.speedX : self.speedX, 1);
                break;
            case 78:
                // Only the horizontal centre gap matters here. The target's y is not compared, so
                // a player directly above or below within 80 pixels also wakes the entity.
                if (Math.abs(targetCenterX - selfCenterX) < 80) {
                    setState((byte) 90);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each pose method sets the size (boxWidth, boxHeight) and, from the row for frame, padLeft,
     * padRight and padBottom. The first two are the x offsets subtracted from the anchor when
     * facingLeft is true or false. frame must be a valid row index. This variant leaves
     * drawOffsetY as the last pose set it.
     */
    public void setPoseKind0(byte frame) {
        this.boxWidth = 39;
        this.boxHeight = 54;
        this.padLeft = 0;
        this.padRight = 0;
        // Rows are selected by pose, and kinds 0 and 33 use poses 0 to 7, one row each. For pose
        // 3, padLeft is -5, padRight 25 and padBottom 19. The anchor therefore moves 5 pixels
        // toward positive x when facing left, and 25 toward negative x otherwise.
        byte[][] offsets = {{20, 22, -11, 0}, {20, 22, -8, 0}, {20, 22, -11, 0}, {-5, 25, 19, 0}, {-11, 27, -6, 0},
                {0, 15, -1, 0}, {0, 15, -1, 0}, {0, 15, 0, 0}};
        this.padLeft = offsets[frame][0];
        this.padRight = offsets[frame][1];
        this.padBottom = offsets[frame][2];
    }

    /**
     * Pose setter for kind 1, whose animations use poses 0 to 6. Like setPoseKind0, it leaves
     * drawOffsetY untouched.
     */
    public void setPoseKind1(byte frame) {
        this.boxWidth = 34;
        this.boxHeight = 38;
        this.padLeft = 0;
        this.padRight = 0;
        byte[][] offsets = {{-7, -2, -33, 0}, {-6, -1, -29, 0}, {0, 3, -25, 0}, {-3, 0, 1, 0}, {0, 0, 0, 0},
                {1, -1, -2, 0}, {0, -2, -3, 0}};
        this.padLeft = offsets[frame][0];
        this.padRight = offsets[frame][1];
        this.padBottom = offsets[frame][2];
    }

    /**
     * Besides size and x offsets, this variant also sets drawOffsetY from the fourth column.
     * draw adds it to the y of the draw position.
     */
    public void setPoseKind2(byte frame) {
        this.boxWidth = 36;
        this.boxHeight = 54;
        this.padLeft = 0;
        this.padRight = 0;
        // For pose 1, padLeft is 16, padRight 0 and drawOffsetY 3. A left-facing sprite is
        // anchored 16 pixels toward negative x, and 3 is added to its draw y.
        byte[][] offsets = {{4, 0, 0, 6}, {16, 0, 0, 3}, {11, 0, 0, -2}};
        this.padLeft = offsets[frame][0];
        this.padRight = offsets[frame][1];
        this.padBottom = offsets[frame][2];
        this.drawOffsetY = offsets[frame][3];
    }

    /**
     * Pose setter for kinds 3 and 4, which cycle through poses 0 to 2 while walking. It sets no
     * drawOffsetY, and draw for these kinds does not add one.
     */
    public void setPoseKind3(byte frame) {
        this.boxWidth = 30;
        this.boxHeight = 18;
        this.padLeft = 0;
        this.padRight = 0;
        byte[][] offsets = {{-1, 1, -1, 0}, {-3, -1, 4, 0}, {-7, -5, 10, 0}};
        this.padLeft = offsets[frame][0];
        this.padRight = offsets[frame][1];
        this.padBottom = offsets[frame][2];
    }

    /**
     * Pose setter for kind 5, poses 0 to 2; padBottom is 0 in every row. drawOffsetY is not set
     * here, although draw for kind 5 adds it to the draw y.
     */
    public void setPoseKind5(byte frame) {
        this.boxWidth = 39;
        this.boxHeight = 59;
        this.padLeft = 0;
        this.padRight = 0;
        byte[][] offsets = {{3, 5, 0, 0}, {0, 0, 0, 0}, {5, 11, 0, 0}};
        this.padLeft = offsets[frame][0];
        this.padRight = offsets[frame][1];
        this.padBottom = offsets[frame][2];
    }

    /**
     * Pose setter for kind 6, poses 0 to 5, with a fixed 41 by 28 size. Pose 0 shifts the anchor 9
     * pixels toward positive x in either facing, and pose 5 shifts it 6 pixels toward negative x.
     */
    public void setPoseKind6(byte frame) {
        this.boxWidth = 41;
        this.boxHeight = 28;
        this.padLeft = 0;
        this.padRight = 0;
        byte[][] offsets = {{-9, -9, -13, 0}, {-5, -3, -6, 0}, {-1, 0, 5, 0}, {0, 2, 2, 0}, {6, 6, 3, 0}, {6, 6, 0, 0}};
        this.padLeft = offsets[frame][0];
        this.padRight = offsets[frame][1];
        this.padBottom = offsets[frame][2];
    }

    /**
     * Pose setter for kind 7, poses 0 to 2. Pose 2 adds 14 to the draw y through drawOffsetY, and
     * pose 0 resets that offset to 0.
     */
    public void setPoseKind7(byte frame) {
        this.boxWidth = 26;
        this.boxHeight = 23;
        this.padLeft = 0;
        this.padRight = 0;
        byte[][] offsets = {{0, 0, 0, 0}, {8, 4, -12, 6}, {-4, -1, -12, 14}};
        this.padLeft = offsets[frame][0];
        this.padRight = offsets[frame][1];
        this.padBottom = offsets[frame][2];
        this.drawOffsetY = offsets[frame][3];
    }

    /**
     * Pose setter for kinds 11 and 22 as they loop through poses 0 to 3. Every row sets
     * drawOffsetY to 1 and padBottom to -1.
     */
    public void setPoseKind11(byte frame) {
        this.boxWidth = 14;
        this.boxHeight = 16;
        this.padLeft = 0;
        this.padRight = 0;
        byte[][] offsets = {{-6, -3, -1, 1}, {-3, 1, -1, 1}, {-1, 1, -1, 1}, {-3, 1, -1, 1}};
        this.padLeft = offsets[frame][0];
        this.padRight = offsets[frame][1];
        this.padBottom = offsets[frame][2];
        this.drawOffsetY = offsets[frame][3];
    }

    /**
     * Pose setter for kind 13, poses 0 to 4. Only pose 4 moves the draw y, by -31; the other poses
     * set drawOffsetY back to 0.
     */
    public void setPoseKind13(byte frame) {
        this.boxWidth = 21;
        this.boxHeight = 54;
        this.padLeft = 0;
        this.padRight = 0;
        byte[][] offsets = {{4, 3, -33, 0}, {3, 1, -20, 0}, {3, 0, 0, 0}, {-3, -2, 13, 0}, {-5, -6, 12, -31}};
        this.padLeft = offsets[frame][0];
        this.padRight = offsets[frame][1];
        this.padBottom = offsets[frame][2];
        this.drawOffsetY = offsets[frame][3];
    }

    /**
     * Pose setter for kinds 18 and 19, and also for the death frames of kinds 20 and 34. Its
     * twelve rows cover poses 0 to 11, which spans both frame sets chosen by health.
     */
    public void setPoseKind18(byte frame) {
        this.boxWidth = 33;
        this.boxHeight = 22;
        this.padLeft = 0;
        this.padRight = 0;
        byte[][] offsets = {{0, 0, -1, 1}, {0, 0, -1, 1}, {0, 0, -1, 1}, {3, 3, 1, 1}, {7, 8, 5, 1}, {0, 0, -1, 1},
                {0, 0, -1, 1}, {0, 0, -1, 1}, {3, 3, 1, 1}, {7, 8, 6, 1}, {0, 0, 0, 0}, {0, 0, 0, 0}};
        this.padLeft = offsets[frame][0];
        this.padRight = offsets[frame][1];
        this.padBottom = offsets[frame][2];
        this.drawOffsetY = offsets[frame][3];
    }

    /**
     * Pose setter for kinds 20 and 34, poses 0 to 5. The clamps in states 79 and 111 use the 73 by
     * 55 size set here.
     */
    public void setPoseKind20(byte frame) {
        this.boxWidth = 73;
        this.boxHeight = 55;
        this.padLeft = 0;
        this.padRight = 0;
        byte[][] offsets = {{0, 0, 0, 1}, {0, -3, 16, 0}, {0, 4, 10, -2}, {0, 5, -12, 0}, {2, -4, 15, 1}, {0, -4, 15, 1}};
        this.padLeft = offsets[frame][0];
        this.padRight = offsets[frame][1];
        this.padBottom = offsets[frame][2];
        this.drawOffsetY = offsets[frame][3];
    }

    /**
     * Pose setter for kind 8, poses 0 to 4. draw later overwrites the size with 21 by 21 for kinds
     * 8 and 9.
     */
    public void setPoseKind8(byte frame) {
        this.boxWidth = 19;
        this.boxHeight = 19;
        this.padLeft = 0;
        this.padRight = 0;
        byte[][] offsets = {{0, 0, 0, 0}, {0, 0, 0, 0}, {2, 3, 2, 0}, {1, -2, -5, 0}, {0, -3, -11, 0}};
        this.padLeft = offsets[frame][0];
        this.padRight = offsets[frame][1];
        this.padBottom = offsets[frame][2];
        this.drawOffsetY = offsets[frame][3];
    }

    /**
     * Pose setter for kind 23, poses 0 to 4, with drawOffsetY 0 in every row.
     */
    public void setPoseKind23(byte frame) {
        this.boxWidth = 16;
        this.boxHeight = 51;
        this.padLeft = 0;
        this.padRight = 0;
        byte[][] offsets = {{1, 4, -44, 0}, {5, 6, -20, 0}, {-1, 1, 0, 0}, {-1, 2, -4, 0}, {6, 9, -34, 0}};
        this.padLeft = offsets[frame][0];
        this.padRight = offsets[frame][1];
        this.padBottom = offsets[frame][2];
        this.drawOffsetY = offsets[frame][3];
    }

    /**
     * Pose setter for kind 12, poses 0 and 1. Pose 1 adds 1 to the draw y.
     */
    public void setPoseKind12(byte frame) {
        this.boxWidth = 11;
        this.boxHeight = 15;
        this.padLeft = 0;
        this.padRight = 0;
        byte[][] offsets = {{0, -1, -1, 0}, {1, 0, 0, 1}};
        this.padLeft = offsets[frame][0];
        this.padRight = offsets[frame][1];
        this.padBottom = offsets[frame][2];
        this.drawOffsetY = offsets[frame][3];
    }

    /**
     * Pose setter for kind 30, poses 0 to 5. Its rise and fall states use the 9 by 19 box set
     * here.
     */
    public void setPoseKind30(byte frame) {
        this.boxWidth = 9;
        this.boxHeight = 19;
        this.padLeft = 0;
        this.padRight = 0;
        byte[][] offsets = {{-1, 1, -1, 0}, {-1, 1, -1, 0}, {-1, 6, -4, 0}, {1, 3, -7, 0}, {0, 4, -6, 0}, {3, 0, 0, 0}};
        this.padLeft = offsets[frame][0];
        this.padRight = offsets[frame][1];
        this.padBottom = offsets[frame][2];
        this.drawOffsetY = offsets[frame][3];
    }

    /**
     * Runs one logic frame. It picks the pose for count from the state's animation, advances
     * count, changes state when the table ends, moves the entity, and finally recomputes the
     * anchor.
     */
    public void update() {
        // Kinds 3 and 4 have y rounded down to a multiple of 24 at the start of every active
        // frame, so 50 becomes 48. Integer division rounds toward zero, so a negative y such as -5
        // becomes 0.
        if ((kind == 3 || kind == 4) && active) {
            y = y / 24 * 24;
        }
        // An inactive entity returns here before any logic runs. Its anchor and count stay
        // unchanged until it is activated again.
        if (!active) {
            return;
        }
        // Each kind's branch reads state, picks a pose from an animation table indexed by count,
        // calls the kind's pose method and advances count. When count reaches the end of the
        // table, the branch either wraps count to 0 or calls setState, which also zeroes it.
        switch (kind) {
            case 0:
            case 33:
                switch (state) {
                    // States 7 and 17 share a seven-frame table that holds a single pose. draw
                    // enters state 7 when health runs out. State 17 returns to patrol after its
                    // seven frames.
                    case 7:
                    case 17:
                        animation = new byte[]{7, 7, 7, 7, 7, 7, 7};
                        pose = animation[count];
                        setPoseKind0(pose);
                        // count 6 is the last index of the seven-frame table, so the effect and
                        // the reveal of enemies[spawnIndex + 1] happen once, on the final frame.
                        // The revealed slot is placed at this entity's horizontal centre and y, in
                        // state 9.
                        if (state == 7 && count == 6) {
                            game.addEffect(anchorX + 13, anchorY, 1, 0);
                            game.enemies[spawnIndex + 1].active = true;
                            game.enemies[spawnIndex + 1].x = x + boxWidth / 2;
                            game.enemies[spawnIndex + 1].y = y;
                            game.enemies[spawnIndex + 1].setState((byte) 9);
                        }
                        count++;
                        if (count >= animation.length) {
                            // After the last death frame the entity is deactivated, so update and
                            // draw skip it from then on. count is zeroed so that a reactivated
                            // instance starts any table at its first entry.
                            if (state == 7) {
                                active = false;
                                count = 0;
                            } else {
                                setState((byte) 21);
                            }
                        }
                        break;
                    case 9:
                        // State 9 has no animation table. It fixes pose 7 and does not advance
                        // count.
                        pose = 7;
                        setPoseKind0(pose);
                        // This test uses raw x values, not centres. A player 239 pixels away
                        // starts the patrol, while one 240 pixels away does not.
                        if (Math.abs(game.player.x - x) < 240) {
                            setState((byte) 21);
                        }
                        break;
                    case 10:
                        // Five poses of motion followed by ten frames of pose 7, fifteen frames in
                        // all. The loop repeats for as long as updateChase keeps the state at 10.
                        animation = new byte[]{4, 3, 1, 0, 2, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7};
                        pose = animation[count];
                        setPoseKind0(pose);
                        count++;
                        if (count >= animation.length) {
                            count = 0;
                        }
                        break;
                    case 21:
                    case 108:
                        // Patrol and charge share this four-frame table. After the increment and
                        // wrap, count is 0 on every fourth frame, and that is the frame on which
                        // updateChase's range check in state 21 can turn the entity.
                        animation = new byte[]{6, 6, 5, 5};
                        pose = animation[count];
                        setPoseKind0(pose);
                        count++;
                        if (count >= animation.length) {
                            count = 0;
                        }
                        break;
                    default:
                        break;
                }
                // Runs for every state of kinds 0 and 33, after count has been advanced. It acts
                // only on states 10, 21 and 108, so death, hurt and idle frames pass through it
                // unchanged.
                updateChase(this, game.player);
                break;
            case 1:
                switch (state) {
                    case 7:
                    case 17:
                        // Kind 1 holds pose 3 through its seven death and hurt frames.
                        animation = new byte[]{3, 3, 3, 3, 3, 3, 3};
                        pose = animation[count];
                        setPoseKind1(pose);
                        if (state == 7 && count == 6) {
                            game.addEffect(anchorX + 13, anchorY, 1, 0);
                            game.enemies[spawnIndex + 1].active = true;
                            // The revealed slot is placed 5 pixels from this entity's x, not at
                            // its centre.
                            game.enemies[spawnIndex + 1].x = x + 5;
                            game.enemies[spawnIndex + 1].y = y;
                            game.enemies[spawnIndex + 1].setState((byte) 9);
                        }
                        count++;
                        if (count >= animation.length) {
                            if (state == 7) {
                                active = false;
                                count = 0;
                            } else {
                                setState((byte) 21);
                            }
                        }
                        break;
                    case 21:
                        // Two-frame walk cycle for state 21. The step itself happens in
                        // updateWatch.
                        animation = new byte[]{6, 5};
                        pose = animation[count];
                        setPoseKind1(pose);
                        count++;
                        if (count >= animation.length) {
                            count = 0;
                        }
                        break;
                    case 90:
                        // Windup entered from updateWatch when the player comes near. It plays
                        // poses 0 to 4 once and then enters the patrol state 21.
                        animation = new byte[]{0, 1, 2, 3, 4};
                        pose = animation[count];
                        setPoseKind1(pose);
                        count++;
                        if (count >= animation.length) {
                            setState((byte) 21);
                        }
                        break;
                    default:
                        break;
                }
                // updateWatch sees the state as it stands after this frame's animation step. A
                // state 90 that has just ended is already 21 there, so the entity walks on that
                // same frame.
                updateWatch(this, game.player);
                break;
            case 2:
                switch (state) {
                    case 7:
                    case 17:
                        // Kind 2 holds pose 0 while dying. Its hurt state 17 returns to the idle
                        // state 9 instead of a patrol, since this kind does not walk.
                        animation = new byte[]{0, 0, 0, 0, 0, 0, 0};
                        pose = animation[count];
                        setPoseKind2(pose);
                        if (state == 7 && count == 6) {
                            game.addEffect(anchorX + 13, anchorY, 1, 0);
                            game.enemies[spawnIndex + 1].active = true;
                            // The revealed slot is placed 10 pixels short of this entity's
                            // horizontal centre.
                            game.enemies[spawnIndex + 1].x = x + boxWidth / 2 - 10;
                            game.enemies[spawnIndex + 1].y = y;
                            game.enemies[spawnIndex + 1].setState((byte) 9);
                        }
                        count++;
                        if (count >= animation.length) {
                            if (state == 7) {
                                active = false;
                                count = 0;
                            } else {
                                setState((byte) 9);
                            }
                        }
                        break;
                    case 9:
                        // Idle stance that holds pose 0 until the player's x is within 200 pixels,
                        // then enters the looping state 10.
                        pose = 0;
                        setPoseKind2(pose);
                        if (Math.abs(game.player.x - x) < 200) {
                            setState((byte) 10);
                        }
                        break;
                    case 10:
                        if (count == 0) {
                            // Faces the player once per loop, on the first frame. A player further
                            // toward negative x sets facingLeft.
                            facingLeft = x > game.player.x;
                        }
                        // Four moving frames followed by eleven frames of pose 0, fifteen in all.
                        // count wraps to 0, so the loop continues and the facing is rechecked
                        // every fifteen frames.
                        animation = new byte[]{2, 2, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                        pose = animation[count];
                        setPoseKind2(pose);
                        count++;
                        if (count >= animation.length) {
                            count = 0;
                        }
                        break;
                    case 78:
                        // Wakes into state 9 at the same 200-pixel distance. A player still that
                        // close moves it on to state 10 on the following frame.
                        if (Math.abs(game.player.x - x) < 200) {
                            setState((byte) 9);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 3:
            case 4:
                switch (state) {
                    case 7:
                    case 17:
                        // Kinds 3 and 4 hold pose 0 while dying, and their hurt state 17 returns
                        // them to walking.
                        animation = new byte[]{0, 0, 0, 0, 0, 0, 0};
                        pose = animation[count];
                        setPoseKind3(pose);
                        if (state == 7 && count == 6) {
                            game.addEffect(anchorX + 13, anchorY, 1, 0);
                            game.enemies[spawnIndex + 1].active = true;
                            game.enemies[spawnIndex + 1].x = x + boxWidth / 2;
                            game.enemies[spawnIndex + 1].y = y;
                            game.enemies[spawnIndex + 1].setState((byte) 9);
                        }
                        count++;
                        if (count >= animation.length) {
                            if (state == 7) {
                                active = false;
                                count = 0;
                            } else {
                                setState((byte) 21);
                            }
                        }
                        break;
                    case 21:
                        // Each pose is shown for two frames, but the step happens on every frame
                        // through walkAndTurn. The probe sits 1 pixel below y, which the row
                        // rounding at the start of update keeps on a multiple of 24.
                        animation = new byte[]{0, 0, 1, 1, 2, 2};
                        pose = animation[count];
                        setPoseKind3(pose);
                        walkAndTurn(this, facingLeft ? -speedX : speedX, 1);
                        count++;
                        if (count >= animation.length) {
                            count = 0;
                        }
                        break;
                    case 78:
                        // Kinds 3 and 4 start walking once the player's x is within 100 pixels.
                        if (Math.abs(game.player.x - x) < 100) {
                            setState((byte) 21);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch (state) {
                    case 7:
                    case 17:
                        // Kind 5 holds pose 1 while dying, and its hurt state 17 returns it to
                        // idle 9.
                        animation = new byte[]{1, 1, 1, 1, 1, 1, 1};
                        pose = animation[count];
                        setPoseKind5(pose);
                        if (state == 7 && count == 6) {
                            game.addEffect(anchorX + 13, anchorY, 1, 0);
                            game.enemies[spawnIndex + 1].active = true;
                            game.enemies[spawnIndex + 1].x = x + boxWidth / 2;
                            game.enemies[spawnIndex + 1].y = y;
                            game.enemies[spawnIndex + 1].setState((byte) 9);
                        }
                        count++;
                        if (count >= animation.length) {
                            if (state == 7) {
                                active = false;
                                count = 0;
                            } else {
                                setState((byte) 9);
                            }
                        }
                        break;
                    case 9:
                        pose = 1;
                        setPoseKind5(pose);
                        // The idle state wakes into the firing cycle when the player is within 240
                        // pixels, measured on x only.
                        if (Math.abs(game.player.x - x) < 240) {
                            setState((byte) 10);
                        }
                        break;
                    case 10:
                        if (count == 0) {
                            facingLeft = x > game.player.x;
                        }
                        // A 22-frame shooting cycle that fires on count 4, the fifth frame. At the
                        // end the state returns to 9, which restarts the cycle at once if the
                        // player is still within 240 pixels.
                        animation = new byte[]{1, 1, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
                        pose = animation[count];
                        setPoseKind5(pose);
                        if (count == 4) {
                            // Shot direction depends on where the player stands relative to this enemy.
                            if (game.player.x != x) {
                                // A 10-pixel band above and below this entity's y
                                // counts as level and sends 0. A player above the band sends 5,
                                // and one below it sends -5.
                                if (game.player.y < y - 10) {
                                    game.appendProjectile(anchorX + 15, anchorY - 30, (byte) 24, facingLeft, 5, 5, 16, 15, 0,
                                            game.projectiles, (byte) 0, anchorX + 15, anchorY - 30);
                                } else if (game.player.y > y + 10) {
                                    game.appendProjectile(anchorX + 15, anchorY - 30, (byte) 24, facingLeft, 5, -5, 16, 15, 0,
                                            game.projectiles, (byte) 0, anchorX + 15, anchorY - 30);
                                } else {
                                    game.appendProjectile(anchorX + 15, anchorY - 30, (byte) 24, facingLeft, 5, 0, 16, 15, 0,
                                            game.projectiles, (byte) 0, anchorX + 15, anchorY - 30);
                                }
                            } else if (game.player.y <= y) {
                                // When the player's x equals this entity's x, the first value
                                // passed is 0 instead of 5. The second value is 5 when the
                                // player's y is no greater than this y, and -5 otherwise.
                                game.appendProjectile(anchorX + 15, anchorY - 30, (byte) 24, facingLeft, 0, 5, 16, 15, 0,
                                        game.projectiles, (byte) 0, anchorX + 15, anchorY - 30);
                            } else {
                                game.appendProjectile(anchorX + 15, anchorY - 30, (byte) 24, facingLeft, 0, -5, 16, 15, 0,
                                        game.projectiles, (byte) 0, anchorX + 15, anchorY - 30);
                            }
                        }
                        count++;
                        if (count >= animation.length) {
                            setState((byte) 9);
                        }
                        break;
                    case 78:
                        // From the dormant state, kind 5 needs the player within 80 pixels on x
                        // before its idle state begins.
                        if (Math.abs(game.player.x - x) < 80) {
                            setState((byte) 9);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 6:
                switch (state) {
                    case 7:
                    case 17:
                        // Kind 6 holds pose 4 while dying. Its hurt state 17 leads into the
                        // closing animation 109 rather than straight back to waiting.
                        animation = new byte[]{4, 4, 4, 4, 4, 4, 4};
                        pose = animation[count];
                        setPoseKind6(pose);
                        if (state == 7 && count == 6) {
                            game.addEffect(anchorX + 13, anchorY, 1, 0);
                            game.enemies[spawnIndex + 1].active = true;
                            game.enemies[spawnIndex + 1].x = x + boxWidth / 2;
                            game.enemies[spawnIndex + 1].y = y;
                            game.enemies[spawnIndex + 1].setState((byte) 9);
                        }
                        count++;
                        if (count >= animation.length) {
                            if (state == 7) {
                                active = false;
                                count = 0;
                            } else {
                                setState((byte) 109);
                            }
                        }
                        break;
                    case 9:
                        // State 9 holds pose 5 for twenty frames while shaking. The shake table
                        // pairs -1 with 1, so both x and the player's screenX end the twenty
                        // frames where they started.
                        animation = new byte[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
                        pose = animation[count];
                        setPoseKind6(pose);
                        // Shakes both this enemy and the player horizontally.
                        x += (new byte[]{-1, 1, -1, 1, -1, 1, 0, 0, 0, 0, 0, 0, 0, 0, -1, 1, -1, 1, -1, 1})[count];
                        game.player.screenX += (new byte[]{-1, 1, -1, 1, -1, 1, 0, 0, 0, 0, 0, 0, 0, 0, -1, 1, -1, 1, -1, 1})[count];
                        count++;
                        if (count >= animation.length) {
                            // On release, frozen is cleared before setState(9). The player is
                            // then placed 10 pixels toward positive x of this entity, on its row.
                            game.player.poisoned = true;
                            setState((byte) 109);
                            game.player.frozen = false;
                            game.player.setState((byte) 9);
                            game.player.x = x + 10;
                            game.player.y = y;
                        }
                        break;
                    case 10:
                        // Open animation of thirteen frames. It rises through poses 0 to 5,
                        // alternates between 4 and 5, comes back down to 0, and then returns to
                        // the waiting state 78.
                        animation = new byte[]{0, 1, 2, 3, 4, 5, 4, 5, 4, 3, 2, 1, 0};
                        pose = animation[count];
                        setPoseKind6(pose);
                        count++;
                        if (count >= animation.length) {
                            setState((byte) 78);
                        }
                        break;
                    case 78:
                        // playerNear clears only beyond 80 pixels, so the open animation plays once
                        // per approach. At exactly 80 neither branch changes anything.
                        if (Math.abs(x - game.player.x) > 80) {
                            playerNear = false;
                            break;
                        }
                        if (!playerNear && Math.abs(x - game.player.x) < 80) {
                            playerNear = true;
                            setState((byte) 10);
                        }
                        break;
                    case 109:
                        // Closing animation through poses 5 down to 0, then back to 78. It follows
                        // a hurt and also follows the player's release.
                        animation = new byte[]{5, 4, 3, 2, 1, 0};
                        pose = animation[count];
                        setPoseKind6(pose);
                        count++;
                        if (count >= animation.length) {
                            setState((byte) 78);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch (state) {
                    case 7:
                    case 17:
                        // Kind 7's death runs on its first frame only. It deactivates at once,
                        // spawns the effect at the anchor and reveals enemies[spawnIndex + 1].
                        // draw lists no state 7 for kind 7, so no dying frames are shown.
                        if (count == 0) {
                            active = false;
                            game.addEffect(anchorX, anchorY, 1, 0);
                            game.enemies[spawnIndex + 1].active = true;
                            game.enemies[spawnIndex + 1].x = x + boxWidth / 2;
                            game.enemies[spawnIndex + 1].y = y;
                            game.enemies[spawnIndex + 1].setState((byte) 9);
                            // Setting count to 4 keeps this block from running a second time if
                            // the entity is reactivated while still in state 7.
                            count = 4;
                        }
                        break;
                    case 9:
                    case 45:
                        // States 9 and 45 share a seven-frame hover cycle. A new target is picked
                        // on the first frame of each cycle.
                        animation = new byte[]{0, 1, 2, 0, 1, 2, 0};
                        pose = animation[count];
                        setPoseKind7(pose);
                        if (count == 0) {
                            // The target is offset from the player's screenX and screenY by a
                            // random amount up to the player's boxWidth across and boxHeight upward.
                            byte offsetX = (byte) game.randomInt(game.player.boxWidth);
                            byte offsetY = (byte) game.randomInt(game.player.boxHeight);
                            targetX = game.player.screenX + offsetX;
                            targetY = game.player.screenY - offsetY;
                            // The step is a tenth of the gap, or the remainder when that tenth
                            // truncates to 0. A gap of 37 gives 3, a gap of 7 gives 7, and a gap
                            // of -7 gives -7.
                            speedX = (byte) ((targetX - x) / 10) != 0 ? (byte) ((targetX - x) / 10) : (byte) ((targetX - x) % 10);
                            speedY = (byte) ((targetY - y) / 10) != 0 ? (byte) ((targetY - y) / 10) : (byte) ((targetY - y) % 10);
                        }
                        count++;
                        if (count >= animation.length) {
                            // When the aim cycle ends, the entity faces the player by raw x, and a
                            // tie faces left. The flight state 21 then starts.
                            if (game.player.x > x) {
                                facingLeft = false;
                            } else {
                                facingLeft = true;
                            }
                            setState((byte) 21);
                        }
                        break;
                    case 21:
                        // Flight lasts ten frames at a fixed step, so the distance covered is ten
                        // steps. A gap of 37 with step 3 covers 30 pixels, and a gap of 7 with
                        // step 7 covers 70.
                        animation = new byte[]{0, 1, 2, 0, 1, 2, 0, 1, 2, 0};
                        pose = animation[count];
                        setPoseKind7(pose);
                        x += speedX;
                        y += speedY;
                        count++;
                        if (count >= animation.length) {
                            // After flying, the entity goes to state 45, which aims again with a
                            // new random offset. The hover, aim and fly sequence therefore
                            // repeats.
                            setState((byte) 45);
                        }
                        break;
                    case 78:
                        // Wakes when within 50 pixels horizontally and within four times the
                        // player's boxHeight vertically.
                        if (Math.abs(x - game.player.x) < 50
                                && Math.abs(game.player.y - y) < 4 * game.player.boxHeight) {
                            setState((byte) 9);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                switch (state) {
                    case 9:
                        // The closed item holds pose 0 until its state is set to 90.
                        pose = 0;
                        setPoseKind8(pose);
                        break;
                    case 90:
                        // Four opening frames using poses 1 to 4. After the last one, the item
                        // becomes another kind.
                        animation = new byte[]{1, 2, 3, 4};
                        pose = animation[count];
                        setPoseKind8(pose);
                        count++;
                        if (count >= animation.length) {
                            pose = 0;
                            // The opened item turns into a random kind.
                            byte roll = (byte) game.randomInt(20);
                            // Each branch swaps kind and rebuilds that kind's frameTable slot
                            // with the rows configure would build, since configure does not run
                            // for the new kind. The rolls split 0 to 7, 8 to 13, 14 to 17 and 18
                            // to 20. Each return skips the anchor update for this frame.
                            if (roll < 8) {
                                kind = 10;
                                frameTable[kind] = new byte[][]{{0, 0, 17, 16}};
                                setState((byte) 9);
                                return;
                            }
                            if (roll >= 8 && roll < 14) {
                                kind = 11;
                                frameTable[kind] = new byte[][]{{41, 0, 5, 16}, {0, 0, 12, 16}, {13, 0, 14, 16}, {28, 0, 12, 16}};
                                setState((byte) 9);
                                x -= 5;
                                return;
                            }
                            if (roll < 18 && roll >= 14) {
                                kind = 12;
                                frameTable[kind] = new byte[][]{{0, 2, 10, 14}, {10, 0, 12, 16}};
                                setState((byte) 9);
                                return;
                            }
                            if (roll >= 18 && roll <= 20) {
                                kind = 3;
                                frameTable[kind] = new byte[][]{{26, 9, 30, 15}, {0, 4, 26, 20}, {56, 0, 18, 26}};
                                setState((byte) 21);
                                // The new kind 3 walks in state 21 and needs speedX set here,
                                // since configure does not run. y moves 3 pixels, and the next
                                // update rounds y down to a multiple of 24, as it does for every
                                // kind 3.
                                x -= 10;
                                y += 3;
                                speedX = 5;
                                return;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                switch (state) {
                    case 9:
                        // States 9 and 79 set a fixed pose without calling a pose method, so size
                        // and offsets keep their last values. draw then forces the size to 21 by
                        // 21.
                        pose = 0;
                        break;
                    case 79:
                        pose = 2;
                        break;
                    case 90:
                        // Ten frames that open through poses 0 to 2 and then hold pose 2, before
                        // the spawn roll.
                        animation = new byte[]{0, 1, 2, 2, 2, 2, 2, 2, 2, 2};
                        pose = animation[count];
                        count++;
                        if (count >= animation.length) {
                            setState((byte) 79);
                            // The roll picks which slot after game.lastEnemyIndex becomes active.
                            // A roll below 6 picks the first slot, 6 to 11 the second, and 12 to
                            // 16 the fourth. Each chosen slot goes into state 9 just past this
                            // entity's x. The first and fourth slots are placed 13 pixels up in y,
                            // and the second at this y.
                            byte roll = (byte) game.randomInt(16);
                            if (roll < 6) {
                                game.enemies[game.lastEnemyIndex + 1].active = true;
                                game.enemies[game.lastEnemyIndex + 1].setState((byte) 9);
                                game.enemies[game.lastEnemyIndex + 1].x = x + 2;
                                game.enemies[game.lastEnemyIndex + 1].y = y - 13;
                            } else if (roll >= 6 && roll < 12) {
                                game.enemies[game.lastEnemyIndex + 2].active = true;
                                game.enemies[game.lastEnemyIndex + 2].setState((byte) 9);
                                game.enemies[game.lastEnemyIndex + 2].x = x + 2;
                                game.enemies[game.lastEnemyIndex + 2].count = 0;
                                game.enemies[game.lastEnemyIndex + 2].y = y;
                            } else if (roll <= 16 && roll >= 12) {
                                game.enemies[game.lastEnemyIndex + 4].active = true;
                                game.enemies[game.lastEnemyIndex + 4].setState((byte) 9);
                                game.enemies[game.lastEnemyIndex + 4].x = x + 5;
                                game.enemies[game.lastEnemyIndex + 4].y = y - 13;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                switch (state) {
                    case 9:
                        // Kind 10 has only a static pose, in state 9.
                        pose = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 11:
            case 22:
                switch (state) {
                    case 7:
                        // Kind 22 pays out once on entering state 7. Kind 11 does nothing here in
                        // state 7, and draw has no state 7 case for either kind, so both stop
                        // showing.
                        if (kind == 22 && count == 0) {
                            game.addEffect(anchorX, anchorY, 8, 0);
                            game.addEffect(anchorX, anchorY, 9, 0);
                            // hitPoints selects the payout band. In most bands a roll below a
                            // threshold is raised by that threshold. With randomInt(10), a roll of
                            // 3 becomes 8 and a roll of 7 stays 7.
                            switch (hitPoints) {
                                case 0:
                                case 1: {
                                    byte roll = (byte) game.randomInt(10);
                                    game.randomBonus = roll < 5 ? 5 + roll : roll;
                                    break;
                                }
                                case 2:
                                case 7: {
                                    byte roll = (byte) game.randomInt(5);
                                    // In this band a roll of 0 is raised to 1, and any other roll
                                    // is kept as it is.
                                    game.randomBonus = roll == 0 ? 1 : roll;
                                    break;
                                }
                                case 3:
                                case 4: {
                                    byte roll = (byte) game.randomInt(10);
                                    game.randomBonus = roll < 5 ? 5 + roll : roll;
                                    break;
                                }
                                case 5: {
                                    byte roll = (byte) game.randomInt(50);
                                    // With hitPoints 5, a roll of 4 becomes 14 and a roll of 30
                                    // stays 30.
                                    game.randomBonus = roll < 10 ? 10 + roll : roll;
                                    break;
                                }
                                case 6: {
                                    byte roll = (byte) game.randomInt(100);
                                    // With hitPoints 6, a roll of 20 becomes 70, and rolls of 50
                                    // and above stay as they are.
                                    game.randomBonus = roll < 50 ? 50 + roll : roll;
                                    break;
                                }
                                default:
                                    break;
                            }
                            // The sum is narrowed to short before it is stored in coins.
                            game.coins = (short) (game.coins + game.randomBonus);
                            // count 4 stops the payout from repeating on later frames, because the
                            // entity stays active in state 7.
                            count = 4;
                        }
                        break;
                    case 9:
                        // Kinds 11 and 22 loop through poses 0 to 3 while in state 9.
                        animation = new byte[]{0, 1, 2, 3};
                        pose = animation[count];
                        setPoseKind11(pose);
                        count++;
                        if (count >= animation.length) {
                            count = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 12:
                switch (state) {
                    case 9:
                        // Kind 12 alternates between poses 0 and 1 on every frame.
                        animation = new byte[]{0, 1};
                        pose = animation[count];
                        setPoseKind12(pose);
                        count++;
                        if (count >= animation.length) {
                            count = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 13:
                switch (state) {
                    case 9:
                        // Kind 13 plays poses 1 to 4, ends on pose 0, and then rests.
                        animation = new byte[]{1, 2, 3, 4, 0};
                        pose = animation[count];
                        setPoseKind13(pose);
                        count++;
                        if (count >= animation.length) {
                            setState((byte) 78);
                        }
                        break;
                    case 78:
                        // The rest counts 10 frames from the count that setState zeroed, then the
                        // animation replays. draw shows kind 13 only in states 9 and 79, so it is
                        // hidden while resting.
                        count++;
                        if (count >= 10) {
                            setState((byte) 9);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 14:
            case 15:
            case 16:
                switch (state) {
                    case 9:
                        // Kinds 14 to 16 use pose 0 in state 9 and pose 1 in state 79. Their size
                        // stays at the 30 by 41 set by configure.
                        pose = 0;
                        break;
                    case 79:
                        pose = 1;
                        break;
                    default:
                        break;
                }
                break;
            case 18:
            case 19:
                switch (state) {
                    case 5: {
                        // At the start of a jump the entity faces the player. It faces right only
                        // if the player's x is at or beyond this entity's right edge, x plus
                        // boxWidth.
                        if (count == 0) {
                            if (game.player.x >= x + boxWidth) {
                                facingLeft = false;
                            } else {
                                facingLeft = true;
                            }
                        }
                        // Picks the frame set by health: above three quarters of hitPoints uses
                        // the first set, otherwise the second. Every entry in each table holds the
                        // same pose.
                        switch (kind) {
                            case 18:
                                // Integer three quarters of hitPoints. With hitPoints 8 the limit is 6, so
                                // health 7 uses the first frame set and 6 uses the second.
                                if (health > hitPoints * 3 / 4) {
                                    animation = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
                                } else {
                                    animation = new byte[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
                                }
                                break;
                            case 19:
                                if (health > hitPoints * 3 / 4) {
                                    animation = new byte[]{6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6};
                                } else {
                                    animation = new byte[]{11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11};
                                }
                                break;
                            default:
                                break;
                        }
                        // count stays below 4 in this state, so only the first four entries of the
                        // step tables below are used.
                        pose = animation[count];
                        setPoseKind18(pose);
                        byte stepX;
                        byte stepY;
                        // Over the four jump frames, the normal tables rise 78 pixels and move 20
                        // across, while the fast tables rise 58 and move 60.
                        if (fastMode) {
                            stepX = (new byte[]{15, 15, 15, 15, 15})[count];
                            stepY = (new byte[]{-35, -13, -6, -4, -2})[count];
                        } else {
                            stepX = (new byte[]{5, 5, 5, 5, 5})[count];
                            stepY = (new byte[]{-45, -13, -11, -9, -7})[count];
                        }
                        // The step is applied before the wall tests, so a flip below changes the
                        // direction only from the next frame on.
                        x += facingLeft ? -stepX : stepX;
                        y += stepY;
                        // The first check flips once if either the point 10 pixels toward negative
                        // x or the point at the far edge is blocked. The check at x flips
                        // again, so a block there undoes the first flip.
                        if (game.map.isClearBelow(x - 10, y)) {
                            if (!game.map.isClearBelow(x + boxWidth, y)) {
                                facingLeft = !facingLeft;
                            }
                        } else {
                            facingLeft = !facingLeft;
                        }
                        if (!game.map.isClearBelow(x, y)) {
                            facingLeft = !facingLeft;
                        }
                        count++;
                        // After the fourth frame, the jump hands over to the fall state 6.
                        if (count >= 4) {
                            setState((byte) 6);
                        }
                        break;
                    }
                    case 6:
                    // States 6 and 29 both fall 10 pixels per frame, but only state 6 also moves
                    // 10 across. Both use the same health-based frame set as the jump.
                    case 29:
                        switch (kind) {
                            case 18:
                                if (health > hitPoints * 3 / 4) {
                                    animation = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
                                    pose = animation[count];
                                    break;
                                }
                                animation = new byte[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
                                pose = animation[count];
                                break;
                            case 19:
                                if (health > hitPoints * 3 / 4) {
                                    animation = new byte[]{6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6};
                                    pose = animation[count];
                                    break;
                                }
                                animation = new byte[]{11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11};
                                pose = animation[count];
                                break;
                            default:
                                break;
                        }
                        setPoseKind18(pose);
                        if (state == 6) {
                            x += facingLeft ? -10 : 10;
                        }
                        y += 10;
                        if (game.map.isClearBelow(x - 10, y)) {
                            if (!game.map.isClearBelow(x + boxWidth, y)) {
                                facingLeft = !facingLeft;
                            }
                        } else {
                            facingLeft = !facingLeft;
                        }
                        if (!game.map.isClearBelow(x, y)) {
                            facingLeft = !facingLeft;
                        }
                        // On landing, y is rounded down to a multiple of
                        // TileMap.tileHeight; with a height of 16, 53 becomes 48. State 6 lands
                        // into 45 (bounce) and state 29 into 79 (rest).
                        if (!TileMap.isClearAbove(x, y)) {
                            y = y / TileMap.tileHeight * TileMap.tileHeight;
                            setState(state == 6 ? (byte) 45 : (byte) 79);
                        }
                        break;
                    case 7:
                    case 17:
                        // State 17 holds one pose for four frames and then jumps again. State 7
                        // plays an eight-frame death through several poses.
                        switch (kind) {
                            case 18:
                                if (state == 17) {
                                    if (health > hitPoints * 3 / 4) {
                                        animation = new byte[]{1, 1, 1, 1};
                                    } else {
                                        animation = new byte[]{10, 10, 10, 10};
                                    }
                                } else {
                                    animation = new byte[]{0, 1, 0, 1, 2, 3, 4, 4};
                                }
                                break;
                            case 19:
                                if (state == 17) {
                                    if (health > hitPoints * 3 / 4) {
                                        animation = new byte[]{6, 6, 6, 6};
                                    } else {
                                        animation = new byte[]{11, 11, 11, 11};
                                    }
                                } else {
                                    animation = new byte[]{5, 6, 5, 6, 7, 8, 9, 9};
                                }
                                break;
                            default:
                                break;
                        }
                        pose = animation[count];
                        setPoseKind18(pose);
                        // The death effect fires on count 6 of the eight death frames.
                        if (state == 7 && count == 6) {
                            game.addEffect(anchorX + 13, anchorY, 1, 0);
                        }
                        count++;
                        if (count >= animation.length) {
                            if (state == 7) {
                                active = false;
                                // The death of kind 18 or 19 adds 300 coins, clamped at 9999.
                                // Coins of 9800 would become 10100 and are set back to 9999.
                                game.coins += 300;
                                if (game.coins >= 9999) {
                                    game.coins = 9999;
                                }
                                count = 0;
                            } else {
                                setState((byte) 5);
                            }
                        }
                        break;
                    case 9:
                    case 79:
                        // State 9 holds frame 0 without advancing count. It wakes within 100
                        // pixels across and three times the player's boxHeight vertically, going into
                        // the windup 82.
                        if (state == 9) {
                            switch (kind) {
                                case 18:
                                    animation = new byte[]{0};
                                    break;
                                case 19:
                                    animation = new byte[]{5};
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // State 79 is the rest after landing. It plays a health-based table of
                            // one repeated pose, and when that table runs out a new jump starts.
                            switch (kind) {
                                case 18:
                                    if (health > hitPoints * 3 / 4) {
                                        animation = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
                                    } else {
                                        animation = new byte[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
                                    }
                                    break;
                                case 19:
                                    if (health > hitPoints * 3 / 4) {
                                        animation = new byte[]{6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6};
                                    } else {
                                        animation = new byte[]{11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11};
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        pose = animation[count];
                        setPoseKind18(pose);
                        if (state == 9) {
                            if (Math.abs(x - game.player.x) < 100
                                    && Math.abs(y - game.player.y) < 3 * game.player.boxHeight) {
                                setState((byte) 82);
                                fastMode = (byte) game.randomInt(10) > 5;
                            }
                            break;
                        }
                        count++;
                        if (count >= animation.length) {
                            setState((byte) 5);
                            fastMode = (byte) game.randomInt(10) > 5;
                        }
                        break;
                    case 45:
                        switch (kind) {
                            case 18:
                                if (health > hitPoints * 3 / 4) {
                                    pose = 1;
                                } else {
                                    pose = 10;
                                }
                                break;
                            case 19:
                                if (health > hitPoints * 3 / 4) {
                                    pose = 6;
                                } else {
                                    pose = 11;
                                }
                                break;
                            default:
                                break;
                        }
                        // The bounce lasts one frame. It sets game.shakeTimer to 7, lifts the body
                        // 10 pixels, and then enters state 29 to fall again without sideways
                        // movement.
                        if (count == 0) {
                            game.shakeTimer = 7;
                        }
                        setPoseKind18(pose);
                        y -= 10;
                        // The entity turns when its body touches either edge of the 240-pixel view
                        // that starts at TileMap.scrollX.
                        if (x <= TileMap.scrollX || x + boxWidth >= TileMap.scrollX + 240) {
                            facingLeft = !facingLeft;
                        }
                        count++;
                        if (count >= 1) {
                            setState((byte) 29);
                        }
                        break;
                    case 82:
                        switch (kind) {
                            case 18:
                                if (health > hitPoints * 3 / 4) {
                                    animation = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
                                } else {
                                    animation = new byte[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
                                }
                                break;
                            case 19:
                                if (health > hitPoints * 3 / 4) {
                                    animation = new byte[]{6, 6, 6, 6, 6, 6, 6, 6, 6, 6};
                                } else {
                                    animation = new byte[]{11, 11, 11, 11, 11, 11, 11, 11, 11, 11};
                                }
                                break;
                            default:
                                break;
                        }
                        // Windup of a fixed run of the health-based pose, followed by the jump
                        // state 5.
                        pose = animation[count];
                        setPoseKind18(pose);
                        count++;
                        if (count >= animation.length) {
                            setState((byte) 5);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 20:
            case 34:
                switch (state) {
                    case 7:
                    case 17:
                        // Kinds 20 and 34 die through setPoseKind18 with pose 0, so boxWidth and
                        // boxHeight become 33 by 22 during these frames. Their hurt state 17 ends
                        // in the rise state 111.
                        animation = new byte[]{0, 0, 0, 0, 0, 0, 0};
                        pose = animation[count];
                        setPoseKind18(pose);
                        if (state == 7 && count == 6) {
                            game.addEffect(anchorX + 13, anchorY, 1, 0);
                        }
                        count++;
                        if (count >= animation.length) {
                            if (state == 7) {
                                active = false;
                                count = 0;
                            } else {
                                setState((byte) 111);
                            }
                        }
                        break;
                    case 9:
                        // Idle loop of poses 0 to 3. The attack starts as soon as the player's x
                        // is within 60 pixels, even in the middle of the loop.
                        animation = new byte[]{0, 1, 2, 3};
                        pose = animation[count];
                        setPoseKind20(pose);
                        count++;
                        if (count >= animation.length) {
                            count = 0;
                        }
                        if (Math.abs(x - game.player.x) < 60) {
                            setState((byte) 10);
                        }
                        break;
                    case 10:
                        // A 48-frame attack made of three 16-frame rounds. Each round aims on
                        // count 5, 21 or 37 and fires on the following frame. After the last round
                        // the body drops in state 112.
                        animation = new byte[]{0, 1, 2, 3, 0, 5, 4, 4, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 5, 4, 4, 0, 1,
                                2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 5, 4, 4, 0, 1, 2, 3, 0, 1, 2, 3};
                        pose = animation[count];
                        setPoseKind20(pose);
                        // Aiming takes a new horizontal step from the player's screenX plus a
                        // random offset, as kind 7 does, and turns to face the player by raw x.
                        if (count == 5 || count == 21 || count == 37) {
                            byte offsetX = (byte) game.randomInt(game.player.boxWidth);
                            targetX = game.player.screenX + offsetX;
                            speedX = (byte) ((targetX - x) / 10) != 0 ? (byte) ((targetX - x) / 10) : (byte) ((targetX - x) % 10);
                            if (x - game.player.x > 0) {
                                facingLeft = true;
                            } else {
                                facingLeft = false;
                            }
                        }
                        if (count == 6 || count == 22 || count == 38) {
                            // The shot starts 2 pixels from the anchor when facing left and 61
                            // when facing right, 15 pixels less in y. The step passed is negated
                            // when facing left.
                            game.appendProjectile(anchorX + (facingLeft ? 2 : 61), anchorY - 15, (byte) 7, facingLeft,
                                    facingLeft ? -speedX : speedX, -10, 15, 15, 0, game.projectiles, (byte) 0,
                                    anchorX + (facingLeft ? 2 : 61), anchorY - 15);
                        }
                        count++;
                        if (count >= animation.length) {
                            // A fresh step is drawn for the drop, so x moves by a tenth of the gap
                            // to the new targetX on each frame of state 112.
                            setState((byte) 112);
                            byte offsetX = (byte) game.randomInt(game.player.boxWidth);
                            targetX = game.player.screenX + offsetX;
                            speedX = (byte) ((targetX - x) / 10) != 0 ? (byte) ((targetX - x) / 10) : (byte) ((targetX - x) % 10);
                        }
                        break;
                    case 45:
                    case 79:
                        // States 45 and 79 share a 16-frame loop of poses 0 to 3. State 45 follows
                        // a landing and leads to the rise 111. State 79 follows the rise and leads
                        // back to the attack 10.
                        animation = new byte[]{0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3};
                        pose = animation[count];
                        setPoseKind20(pose);
                        if (state == 79) {
                            // Keeps the body inside the 240-pixel view; with scrollX 0 and boxWidth
                            // 73, x is at most 167.
                            if (x <= TileMap.scrollX) {
                                x = TileMap.scrollX;
                            } else if (x + boxWidth >= TileMap.scrollX + 240) {
                                x = TileMap.scrollX + 240 - boxWidth;
                            }
                        }
                        count++;
                        if (count >= animation.length) {
                            setState(state == 45 ? (byte) 111 : (byte) 10);
                        }
                        break;
                    case 78:
                        // Wakes into the idle loop when the player is within 150 pixels across and
                        // 208 vertically.
                        if (Math.abs(x - game.player.x) < 150
                                && Math.abs(y - game.player.y) < 208) {
                            setState((byte) 9);
                        }
                        break;
                    case 111:
                        animation = new byte[]{0, 1, 2, 3};
                        pose = animation[count];
                        setPoseKind20(pose);
                        // The entity turns to face the player on every rise frame.
                        if (x - game.player.x > 0) {
                            facingLeft = true;
                        } else {
                            facingLeft = false;
                        }
                        // Rises 20 per frame, clamped so it stops boxHeight below TileMap.scrollY;
                        // with scrollY 0 and boxHeight 55 it stops at 55.
                        y -= 20;
                        if (y <= TileMap.scrollY + boxHeight) {
                            y = TileMap.scrollY + boxHeight;
                            setState((byte) 79);
                        }
                        break;
                    case 112:
                        // The drop holds pose 2 and keeps the step chosen when the attack ended.
                        pose = 2;
                        setPoseKind20(pose);
                        // Falls 20 per frame while drifting by speedX, until the tile test
                        // reports ground and the row snap applies.
                        y += 20;
                        x += speedX;
                        if (!TileMap.isClearAbove(x, y)) {
                            y = y / TileMap.tileHeight * TileMap.tileHeight;
                            setState((byte) 45);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 21:
            case 28:
            case 29:
            case 31:
            case 32:
                switch (state) {
                    case 7:
                        if (count == 0) {
                            // Kinds 28 and 29 set the player's doorUnlocked instead of revealing a
                            // slot. Kinds 21, 31 and 32 reveal enemies[spawnIndex + 1]. Setting
                            // count to 4 keeps this block to a single run.
                            if (kind != 21 && kind != 31 && kind != 32) {
                                game.addEffect(x, y, kind == 28 ? 13 : 14, 0);
                                game.player.doorUnlocked = true;
                            } else {
                                if (kind == 21) {
                                    game.addEffect(x, y, 6, 0);
                                }
                                if (kind == 31) {
                                    game.addEffect(x, y, 13, 0);
                                }
                                if (kind == 32) {
                                    game.addEffect(x, y, 14, 0);
                                }
                                // The revealed slot is put in state 9 and activated, but it keeps
                                // its own position, unlike the slots revealed by dying enemies.
                                game.enemies[spawnIndex + 1].setState((byte) 9);
                                game.enemies[spawnIndex + 1].active = true;
                            }
                            count = 4;
                        }
                        break;
                    case 9:
                        // Static blocks show pose 0 while in state 9.
                        pose = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 23:
                switch (state) {
                    case 9:
                        // Kind 23 waits 11 frames before the next rise, counting up from the 0
                        // that setState left.
                        count++;
                        if (count > 10) {
                            setState((byte) 21);
                        }
                        break;
                    case 21:
                        // Nine frames through poses 0 to 4, then back to waiting. draw shows kind
                        // 23 only in this state.
                        animation = new byte[]{0, 1, 1, 2, 2, 3, 3, 4, 4};
                        pose = animation[count];
                        setPoseKind23(pose);
                        count++;
                        if (count >= animation.length) {
                            setState((byte) 9);
                        }
                        break;
                    case 78:
                        // Wakes when the player is within 100 pixels across and 320 vertically.
                        if (Math.abs(x - game.player.x) < 100
                                && Math.abs(y - game.player.y) < 320) {
                            setState((byte) 21);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 25:
                switch (state) {
                    case 9:
                        // Kind 25 loops through poses 0 to 2 without calling a pose method, so its
                        // box and offsets keep their earlier values.
                        animation = new byte[]{0, 1, 2};
                        pose = animation[count];
                        count++;
                        if (count >= animation.length) {
                            count = 0;
                        }
                        break;
                    case 78:
                        // Uses the same 100 and 320 wake distances as kind 23.
                        if (Math.abs(x - game.player.x) < 100
                                && Math.abs(y - game.player.y) < 320) {
                            setState((byte) 9);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 30:
                switch (state) {
                    case 9:
                        // Waits for the global frame counter to reach a multiple of hitPoints, so
                        // hitPoints 60 fires once per 60 frames. A hitPoints of 0 makes the modulo throw
                        // ArithmeticException.
                        if (GameCanvas.frameCount % hitPoints == 0) {
                            setState((byte) 111);
                        }
                        break;
                    case 15:
                        // Falling pose 5. draw shows kind 30 only in states 15, 21 and 111, so it
                        // is hidden once it lands back in 9.
                        pose = 5;
                        setPoseKind30(pose);
                        y += 10;
                        // Falls back 10 pixels per frame; from 40 above it reaches startY after
                        // four frames.
                        if (y >= startY) {
                            setState((byte) 9);
                            game.addEffect(x - 5, y, 12, 0);
                        }
                        break;
                    case 21:
                        // At the top of the rise, six frames through poses 0 to 5, then the fall
                        // state 15.
                        animation = new byte[]{0, 1, 2, 3, 4, 5};
                        pose = animation[count];
                        setPoseKind30(pose);
                        count++;
                        if (count >= animation.length) {
                            setState((byte) 15);
                        }
                        break;
                    case 111:
                        // The launch effect fires on the first rise frame, while count is still 0;
                        // count is advanced at the end of this case.
                        if (count == 0) {
                            game.addEffect(x - 5, y, 12, 0);
                        }
                        pose = 0;
                        setPoseKind30(pose);
                        y -= 10;
                        // Rises 10 pixels per frame until it is more than 30 above startY,
                        // which takes four frames and 40 pixels.
                        if (startY - y > 30) {
                            setState((byte) 21);
                        }
                        count++;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // The anchor is the draw origin: the position minus the current facing's offset. For
        // example, x 100, padLeft 20 and facingLeft true give 80. Branches of update
        // that return early skip this update for that frame.
        anchorX = x;
        anchorY = y;
        anchorX += facingLeft ? -padLeft : -padRight;
    }

    /**
     * Queues this entity's sprite with ImageRenderer for the current state and pose, and draws
     * nothing while inactive. This is also where running out of health starts the death state.
     */
    public void draw() {
        // An inactive entity returns here before the health test below, so it draws nothing and
        // cannot enter the death state.
        if (!active) {
            return;
        }
        // health works as remaining hits. At 0 or below this restarts count and enters death
        // state 7, which update then plays out. Because the test skips state 7, the death
        // animation is not restarted on later frames.
        if (health <= 0 && state != 7) {
            count = 0;
            state = 7;
        }
        // Each kind draws only in the states it lists, and other states draw nothing. Kinds built
        // from several parts pass a parts list to drawFrames. Single-region kinds pass the
        // frameTable row for pose to ImageRenderer.addImageBytes.
        switch (kind) {
            case 0:
            case 33:
                switch (state) {
                    case 7:
                    case 10:
                    case 17:
                    case 21:
                    case 108: {
                        // One of the cases below must set parts, since drawFrames reads its
                        // length. pose therefore has to match a listed case.
                        byte[] parts = null;
                        // While dying, the sprite is drawn only on every other frame.
                        if (state == 7 && count % 2 == 0 || state != 7) {
                            // Every list is a whole number of five-byte groups, as drawFrames
                            // requires. Pose 4 draws three parts, and poses 0, 1 and 3 draw five.
                            switch (pose) {
                                case 0:
                                    parts = new byte[]{6, 0, -16, 51, 0, 8, 30, -17, 14, 0, 7, 31, 0, 11, 0, 2, 67,
                                            -22, 0, 0, 17, 7, -33, 58, 0};
                                    break;
                                case 1:
                                    parts = new byte[]{6, 0, -16, 51, 0, 8, 30, -17, 14, 0, 7, 31, 0, 11, 0, 2, 67,
                                            -22, 0, 0, 16, 7, -32, 50, 0};
                                    break;
                                case 2:
                                    parts = new byte[]{6, 0, -16, 51, 0, 8, 30, -17, 14, 0, 7, 31, 0, 11, 0, 2, 67,
                                            -22, 0, 0};
                                    break;
                                case 3:
                                    parts = new byte[]{15, 4, -24, 18, 0, 14, 0, -50, 41, 0, 9, 7, -13, 11, 0, 2, 45,
                                            -24, 0, 0, 10, 6, 0, 9, 0};
                                    break;
                                case 4:
                                    parts = new byte[]{12, 20, -17, 0, 0, 13, 8, -17, 48, 0, 11, 0, 0, 24, 0};
                                    break;
                                case 5:
                                    parts = new byte[]{4, 6, -22, 14, 0, 5, 6, 0, 15, 0, 2, 40, -22, 0, 0, 1, 0, -5,
                                            46, 0};
                                    break;
                                case 6:
                                    parts = new byte[]{4, 6, -22, 14, 0, 0, 7, 0, 14, 0, 2, 40, -22, 0, 0, 1, 0, -5,
                                            46, 0};
                                    break;
                                case 7:
                                    parts = new byte[]{3, 7, 0, 15, 0, 4, 6, -23, 14, 0, 2, 40, -23, 0, 0, 1, 0, -6,
                                            46, 0};
                                    break;
                                default:
                                    break;
                            }
                            // Kinds 0 and 33 share image 23 at layer 25, with region rows taken
                            // from their own frameTable slot.
                            drawFrames((byte) 23, parts, anchorX, anchorY, pose, facingLeft, 25, frameTable[kind]);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 1:
                switch (state) {
                    case 7:
                    case 10:
                    case 17:
                    case 21:
                    case 90:
                    case 108: {
                        byte[] parts = null;
                        // Most of kind 1's lists draw a single region chosen by pose; poses 4 and
                        // 5 add a second part.
                        switch (pose) {
                            case 0:
                                parts = new byte[]{0, 0, 0, 0, 0};
                                break;
                            case 1:
                                parts = new byte[]{1, 0, 0, 0, 0};
                                break;
                            case 2:
                                parts = new byte[]{2, 0, 0, 0, 0};
                                break;
                            case 3:
                                parts = new byte[]{3, 0, 0, 0, 0};
                                break;
                            case 4:
                                parts = new byte[]{4, 5, -27, 7, 0, 5, 0, 0, 0, 0};
                                break;
                            case 5:
                                parts = new byte[]{6, 0, 0, 0, 0, 4, 6, -25, 6, 0};
                                break;
                            case 6:
                                parts = new byte[]{7, 0, 0, 0, 0};
                                break;
                            default:
                                break;
                        }
                        if (state == 7 && count % 2 == 0 || state != 7) {
                            // Kind 1 passes the inverse of facingLeft, so drawFrames reads the
                            // other x offset column and inverts the mirror flag. With a zero flag
                            // and facingLeft true, drawFrames receives false and passes 1.
                            drawFrames((byte) 22, parts, anchorX, anchorY, pose, !facingLeft, 25, frameTable[kind]);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 2:
                switch (state) {
                    case 7:
                    case 9:
                    case 10:
                    case 17: {
                        byte[] parts = null;
                        switch (pose) {
                            case 0:
                                parts = new byte[]{0, 0, 0, 16, 0, 6, 24, -9, 2, 0, 4, 5, -16, 0, 0, 5, 26, -44, 4, 0,
                                        3, 7, -47, 15, 0};
                                break;
                            case 1:
                                parts = new byte[]{4, 17, -13, 0, 0, 6, 36, -6, 2, 0, 5, 38, -41, 4, 0, 3, 19, -44, 15,
                                        0, 1, 0, 0, 16, 0};
                                break;
                            case 2:
                                parts = new byte[]{4, 12, -8, 0, 0, 6, 31, -1, 2, 0, 5, 33, -36, 4, 0, 3, 14, -39, 15,
                                        0, 2, 0, 0, 15, 0};
                                break;
                            default:
                                break;
                        }
                        if (state == 7 && count % 2 == 0 || state != 7) {
                            // Adds drawOffsetY, the y offset set by setPoseKind2.
                            drawFrames((byte) 21, parts, anchorX, anchorY + drawOffsetY, pose, facingLeft, 25, frameTable[kind]);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 3:
            case 4:
                switch (state) {
                    case 7:
                    case 17:
                    case 21:
                        if (state == 7 && count % 2 == 0 || state != 7) {
                            // Kinds 3 and 4 draw a single region straight from frameTable by
                            // pose, with no parts list.
                            ImageRenderer.addImageBytes(kind == 3 ? 25 : 26, anchorX, anchorY, frameTable[kind][pose], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 25);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch (state) {
                    case 7:
                    case 9:
                    case 10:
                    case 17: {
                        byte[] parts = null;
                        switch (pose) {
                            case 0:
                                parts = new byte[]{0, 10, -39, 5, 0, 1, 13, -34, 11, 0, 2, 16, -33, 16, 0, 3, 17, -31,
                                        23, 0, 6, 0, 0, 0, 0};
                                break;
                            case 1:
                                parts = new byte[]{0, 7, -39, 0, 0, 1, 10, -34, 6, 0, 2, 13, -33, 11, 0, 3, 14, -31,
                                        18, 0, 7, 0, 0, 1, 0};
                                break;
                            case 2:
                                parts = new byte[]{4, 0, -20, 0, 0, 5, 11, 0, 13, 0};
                                break;
                            default:
                                break;
                        }
                        if (state == 7 && count % 2 == 0 || state != 7) {
                            drawFrames((byte) 19, parts, anchorX, anchorY + drawOffsetY, pose, facingLeft, 25, frameTable[kind]);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 6:
                switch (state) {
                    case 7:
                    case 9:
                    case 10:
                    case 17:
                    case 109:
                        if (state == 7 && count % 2 == 0 || state != 7) {
                            // Kind 6 draws one region from image 10 at layer 100 with a fixed flag
                            // of 0, so it does not mirror with facingLeft.
                            ImageRenderer.addImageBytes(10, anchorX, anchorY, frameTable[kind][pose], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 100);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch (state) {
                    case 9:
                    case 21:
                    case 45:
                        if (state == 7 && count % 2 == 0 || state != 7) {
                            // Kind 7 draws from image 20, with flag 0 when facing left and 1
                            // otherwise, and adds the drawOffsetY set by setPoseKind7.
                            ImageRenderer.addImageBytes(20, anchorX, anchorY + drawOffsetY, frameTable[kind][pose], ImageRenderer.ANCHOR_BOTTOM_LEFT,
                                    facingLeft ? (byte) 0 : (byte) 1, 100);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 8:
            case 9:
                switch (state) {
                    case 9:
                    case 79:
                    case 90:
                        // Kinds 8 and 9 use images 41 and 9 and are drawn on every frame of their
                        // listed states, with no alternate-frame test.
                        ImageRenderer.addImageBytes(kind == 8 ? 41 : 9, anchorX, anchorY + drawOffsetY, frameTable[kind][pose], ImageRenderer.ANCHOR_BOTTOM_LEFT,
                                facingLeft ? (byte) 0 : (byte) 1, 24);
                        break;
                    default:
                        break;
                }
                // After drawing, the size is forced to 21 by 21 in every state, replacing the 19
                // by 19 set by setPoseKind8. Code that reads boxWidth before the next update sees
                // 21.
                boxWidth = 21;
                boxHeight = 21;
                break;
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 22:
                switch (state) {
                    case 9:
                    case 79:
                        // The image depends on kind: kind 10 gives 42, kinds 11 and 22 give 34,
                        // kind 13 gives 27, and kinds 14 to 16 give 39.
                        ImageRenderer.addImageBytes(kind == 10 ? 42 : kind != 11 && kind != 22 ? kind == 12 ? 61 : kind == 13 ? 27 : 39 : 34,
                                anchorX, anchorY + drawOffsetY, frameTable[kind][pose], ImageRenderer.ANCHOR_BOTTOM_LEFT,
                                facingLeft ? (byte) 0 : (byte) 1, 25);
                        break;
                    default:
                        break;
                }
                break;
            case 12:
                switch (state) {
                    case 9: {
                        byte[] parts = null;
                        switch (pose) {
                            case 0:
                                parts = new byte[]{0, 0, 0, 0, 0};
                                break;
                            case 1:
                                parts = new byte[]{1, 0, 0, 0, 0, 0, 1, -1, 1, 0};
                                break;
                            default:
                                break;
                        }
                        drawFrames((byte) 61, parts, anchorX, anchorY + drawOffsetY, pose, facingLeft, 25, frameTable[kind]);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 18:
            case 19:
                switch (state) {
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                    case 17:
                    case 29:
                    case 45:
                    case 79:
                    case 82: {
                        byte[] parts = null;
                        switch (pose) {
                            case 0:
                                parts = new byte[]{0, 0, 0, 0, 0};
                                break;
                            case 1:
                                parts = new byte[]{0, 0, 0, 0, 0, 9, 6, -14, 21, 0, 9, 21, -14, 6, 0};
                                break;
                            case 2:
                                parts = new byte[]{1, 0, 0, 0, 0};
                                break;
                            case 3:
                                parts = new byte[]{2, 0, 0, 0, 0};
                                break;
                            case 4:
                                parts = new byte[]{3, 0, 0, 0, 0};
                                break;
                            case 5:
                                parts = new byte[]{4, 0, 0, 0, 0};
                                break;
                            case 6:
                                parts = new byte[]{4, 0, 0, 0, 0, 8, 6, -15, 21, 0, 8, 21, -15, 6, 0};
                                break;
                            case 7:
                                parts = new byte[]{5, 0, 0, 0, 0};
                                break;
                            case 8:
                                parts = new byte[]{6, 0, 0, 0, 0};
                                break;
                            case 9:
                                parts = new byte[]{7, 0, 0, 0, 0};
                                break;
                            case 10:
                                parts = new byte[]{1, 0, 0, 0, 0, 9, 6, -14, 21, 0, 9, 21, -14, 6, 0};
                                break;
                            case 11:
                                parts = new byte[]{5, 0, 0, 0, 0, 8, 6, -15, 21, 0, 8, 21, -15, 6, 0};
                                break;
                            default:
                                break;
                        }
                        if (state == 7 && count % 2 == 0 || state != 7) {
                            // Kinds 18 and 19 share image 6, and one region table serves both
                            // frame sets.
                            drawFrames((byte) 6, parts, anchorX, anchorY + drawOffsetY, pose, facingLeft, 25, frameTable[kind]);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 20:
            case 34:
                switch (state) {
                    case 7:
                    case 9:
                    case 10:
                    case 17:
                    case 45:
                    case 79:
                    case 111:
                    case 112: {
                        byte[] parts = null;
                        switch (pose) {
                            case 0:
                                parts = new byte[]{0, 0, -14, 56, 0, 14, 23, -40, 10, 0, 3, 54, -4, 0, 0, 16, 39, 0,
                                        20, 0, 1, 17, -11, 8, 0};
                                break;
                            case 1:
                                parts = new byte[]{9, 26, -59, 6, 0, 10, 23, -39, 10, 0, 4, 17, -14, 18, 0, 0, 0, -13,
                                        53, 0, 12, 52, -9, 8, 0, 15, 54, 0, 0, 0, 16, 38, 0, 18, 0};
                                break;
                            case 2:
                                parts = new byte[]{8, 35, -14, 13, 0, 7, 17, -13, 42, 0, 11, 35, -39, 14, 0, 0, 0, -11,
                                        60, 0, 5, 63, -2, 0, 0, 6, 63, 0, 11, 0, 19, 41, -1, 25, 0};
                                break;
                            case 3:
                                parts = new byte[]{2, 17, 0, 23, 0, 0, 0, -13, 63, 0, 13, 57, -8, 0, 0};
                                break;
                            case 4:
                                parts = new byte[]{9, 27, -59, 6, 0, 10, 24, -39, 10, 0, 4, 18, -14, 18, 0, 12, 53, -9,
                                        8, 0, 15, 55, 0, 0, 0, 16, 39, 0, 18, 0, 17, 0, -14, 53, 0};
                                break;
                            case 5:
                                parts = new byte[]{9, 25, -59, 6, 0, 10, 22, -39, 10, 0, 4, 16, -14, 18, 0, 12, 51, -9,
                                        8, 0, 15, 53, 0, 0, 0, 16, 37, 0, 18, 0, 18, 0, -12, 53, 0};
                                break;
                            default:
                                break;
                        }
                        if (state == 7 && count % 2 == 0 || state != 7) {
                            // Kind 20 draws from image 17 and kind 34 from image 100, both with
                            // the same parts lists.
                            drawFrames(kind == 20 ? (byte) 17 : (byte) 100, parts, anchorX, anchorY + drawOffsetY, pose, facingLeft, 25, frameTable[kind]);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 21:
            case 28:
            case 29:
            case 31:
            case 32:
                switch (state) {
                    case 9:
                        // Each block kind stacks two 24-pixel tiles in each of two columns. The
                        // tiles sit at y offsets -24 and 0 and at anchorX and anchorX + 24,
                        // forming a 48 by 48 square.
                        if (kind == 21) {
                            // Kind 21 draws its right column from image 128 and its left column
                            // from image 112, both with flag 1.
                            for (int row = 0; row < 2; row++) {
                                ImageRenderer.addImageBytes(128, anchorX + 24, anchorY + drawOffsetY + row * 24 - 24, frameTable[kind][pose], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 1, 28);
                            }
                            for (int row = 0; row < 2; row++) {
                                ImageRenderer.addImageBytes(112, anchorX, anchorY + drawOffsetY + row * 24 - 24, frameTable[kind][pose], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 1, 28);
                            }
                        }
                        // Kind 31 draws its right column from image 117 and its left from image
                        // 116, both with flag 0.
                        if (kind == 31) {
                            for (int row = 0; row < 2; row++) {
                                ImageRenderer.addImageBytes(117, anchorX + 24, anchorY + drawOffsetY + row * 24 - 24, frameTable[kind][pose], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 28);
                            }
                            for (int row = 0; row < 2; row++) {
                                ImageRenderer.addImageBytes(116, anchorX, anchorY + drawOffsetY + row * 24 - 24, frameTable[kind][pose], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 28);
                            }
                        }
                        // Kind 32 draws its right column from image 113 with flag 0 and its left
                        // from image 117 with flag 1.
                        if (kind == 32) {
                            for (int row = 0; row < 2; row++) {
                                ImageRenderer.addImageBytes(113, anchorX + 24, anchorY + drawOffsetY + row * 24 - 24, frameTable[kind][pose], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 28);
                            }
                            for (int row = 0; row < 2; row++) {
                                ImageRenderer.addImageBytes(117, anchorX, anchorY + drawOffsetY + row * 24 - 24, frameTable[kind][pose], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 1, 28);
                            }
                        }
                        // Kinds 21, 31 and 32 stop here. Kinds 28 and 29 instead draw a single
                        // region from image 94 or 95 at layer 12.
                        if (kind != 28 && kind != 29) {
                            break;
                        }
                        ImageRenderer.addImageBytes(kind == 28 ? 94 : 95, anchorX, anchorY + drawOffsetY, frameTable[kind][pose], ImageRenderer.ANCHOR_BOTTOM_LEFT,
                                facingLeft ? (byte) 0 : (byte) 1, 12);
                        break;
                    default:
                        break;
                }
                // The box is taken from the current frameTable row in every state. The block kinds
                // report 24 by 24, and kinds 28 and 29 report 48 by 48 at pose 0.
                boxWidth = frameTable[kind][pose][2];
                boxHeight = frameTable[kind][pose][3];
                break;
            case 23:
                switch (state) {
                    case 21:
                        // Kind 23 is drawn only while rising, from image 58 at layer 12.
                        ImageRenderer.addImageBytes(58, anchorX, anchorY + drawOffsetY, frameTable[kind][pose], ImageRenderer.ANCHOR_BOTTOM_LEFT,
                                facingLeft ? (byte) 0 : (byte) 1, 12);
                        break;
                    default:
                        break;
                }
                break;
            case 25:
                switch (state) {
                    case 9: {
                        byte[] parts = null;
                        switch (pose) {
                            case 0:
                                parts = new byte[]{0, 0, 0, 0, 0};
                                break;
                            case 1:
                                parts = new byte[]{0, 0, 0, 0, 0, 1, 4, -6, 3, 0};
                                break;
                            case 2:
                                parts = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                                break;
                            case 3:
                                parts = new byte[]{0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                                break;
                            default:
                                break;
                        }
                        // Kind 25 draws from image 45 at layer 20.
                        drawFrames((byte) 45, parts, anchorX, anchorY + drawOffsetY, pose, facingLeft, 20, frameTable[kind]);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 30:
                switch (state) {
                    case 15:
                    case 21:
                    case 111:
                        // Kind 30 is drawn from image 88 at layer 12 in its three moving states.
                        ImageRenderer.addImageBytes(88, anchorX, anchorY + drawOffsetY, frameTable[kind][pose], ImageRenderer.ANCHOR_BOTTOM_LEFT,
                                facingLeft ? (byte) 0 : (byte) 1, 12);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    // Each part takes five bytes: region index, x offset when facing left, y offset, x offset when facing right, mirror flag.
    public static final void drawFrames(byte imageId, byte[] parts, int x, int y, int frame, boolean facingLeft, int layer, byte[][] regions) {
        // Steps five bytes per part, so parts.length must be a multiple of 5. For example {4, 5,
        // -27, 7, 0} draws region 4 at x + 5 when facing left, x + 7 otherwise, and y - 27.
        for (int i = 0; i < parts.length; i += 5) {
            // A zero mirror flag passes 0 (unmirrored) when facing left and 1 otherwise; a non-zero flag swaps the
            // two.
            ImageRenderer.addImageRegion(imageId, x + parts[i + (facingLeft ? 1 : 3)], y + parts[i + 2], regions[parts[i]][0], regions[parts[i]][1],
                    regions[parts[i]][2], regions[parts[i]][3], ImageRenderer.ANCHOR_BOTTOM_LEFT,
                    facingLeft ? parts[i + 4] == 0 ? (byte) 0 : (byte) 1 : parts[i + 4] == 0 ? (byte) 1 : (byte) 0, layer);
        }
    }
}
