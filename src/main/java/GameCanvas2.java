/*
 * Runs the play screen of a tile-map side-scroller on MIDP. Each tick, tick counts down time,
 * resolves player–enemy contact and melee hits, and moves the player, projectiles, camera and
 * enemies. It then checks whether the level is cleared. paintScene queues the HUD, effects, map,
 * enemies, projectiles and level props into ImageRenderer. Most of the state is static and shared
 * by every method: the Player2, the Enemy array built from /initenemy.dat, the int-array lists of
 * projectiles and effects, coins and timeLeft. Levels load through loadLevelStep in the step order
 * 1, 3, 6, 11. The save keeps only the level index in record store "DLM".
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Per-instance fields hold the shop cursor and mode; enemies, projectiles, effects, coins,
 * timeLeft and level are static, so they persist across instances and are what every static helper
 * reads.
 */
public final class GameCanvas2 {
	GameCanvas canvas;
	TileMap map;
	/**
	 * Static and null until the first GameCanvas2 is constructed; every static collision and
	 * drawing helper dereferences it without a check.
	 */
	static Player2 player;
	boolean isPaused= false;
	boolean isMuted= false;
	boolean isDebug= false;
	int maxFrameSkip= 10;

	int hitCounter= 0;
	byte lastInput= 0;

	static short spawnX, spawnY;
	static short spawnWidth;
	static byte comboCount;
	static byte saveSlot;

	static Enemy[] enemies; //enemies of the current level
	/**
	 * Assigned only inside loadEnemies and set back to null before that method returns, so it is
	 * null between level loads.
	 */
	static short[][] levelData; //enemy spawn data read from /initenemy.dat
	/**
	 * Each element is an int[12] in the appendProjectile layout. updateProjectiles and
	 * paintProjectiles walk it from the end, so removing the current index never shifts an entry
	 * they have yet to visit.
	 */
	static Vector projectiles= new Vector(); //active projectile list
	int damageTaken;
	int killCount;
	int cameraX, cameraY;
	int lastStageClear;
	int bonusTimer;
	int ammo, reloadTimer;
	int maxLives= 3;
	int pendingAction;
	int playerX;
	byte playerState= 0;
	/**
	 * Compound additions such as coins += randomBonus narrow back to short, so a total pushed past
	 * 32767 wraps negative; drawNumber then shows 0.
	 */
	static short coins= 0;    //coins collected this session
	/**
	 * The HUD shows timeLeft / 10, so a pickup adding 100 raises the shown figure by 10.
	 */
	static int timeLeft= 0;      //time left, counted down each tick
	int lastScore= 0;

	static byte level;        //current level index
	static Random random= new Random();
	public static int frameCount= 0; //game ticks elapsed

	static int lastEnemyIndex= 0;
	static byte npcIndex= 0;
	static int randomBonus= 0;   //random coin bonus of the last coin pickup
	byte cursorRow= 0;  //shop cursor row
	byte cursorCol= 0;  //shop cursor column
	boolean confirmYes= false; //purchase confirmation choice
	/**
	 * processKey acts only on MODE_BROWSE and MODE_CONFIRM; every other value makes it ignore
	 * input.
	 */
	byte mode= MODE_BROWSE;
	boolean levelCleared= false; //set when level 3 is cleared
	/**
	 * updateShake counts this down one per tick and nudges the vertical scroll by 2 px on each
	 * step.
	 */
	static byte shakeTimer= 0; //screen shake countdown timer

	int lives= 15;
	int pendingHits;

	byte menuState= 0;
	public static final byte MODE_BROWSE= 0;
	public static final byte MODE_CONFIRM= 1;
	public static final byte MODE_PAUSE= 2;
	public static final byte MODE_OPTIONS= 3;
	public static final byte MODE_SHOP= 4;
	public static final byte MODE_LEVEL_SELECT= 5;
	public static final byte MODE_RESULT= 6;
	public static final byte MODE_HELP= 7;
	public static final byte MODE_SCORES= 8;
	public static final byte MODE_LOAD= 9;
	public static final byte MODE_OVER= 12;
	public static final byte MODE_BONUS= 13;
	public static final byte MODE_EXTRA= 14;
	/**
	 * offsetsX, offsetsY, stepsX and frameRects are scratch tables that paintEffects and
	 * paintProjectiles replace for each entry they draw. Their contents hold only for the entry
	 * just selected, and stepsX and offsetsX are assigned the same array.
	 */
	public static byte[] offsetsX= null;
	public static byte[] offsetsY= null;
	public static byte[] stepsX= null;
	public static Vector effects= new Vector();
	static byte[][] frameRects= null;
	static final byte TYPE_NONE= 0;
	short elapsedTime;
	RecordStore recordStore;
	/**
	 * player is static, so each new instance replaces the Player2 that every static method here
	 * uses.
	 */
	public GameCanvas2() {
		canvas= GameCanvas.instance;
		
		// Sizes the map with the same 240 px width that updateProjectiles uses as the screen-width
		// bound for on-screen projectiles.
		map= new TileMap(240, 320);
		player= new Player2(this);

	}

	/**
	 * Forwards key release to the player so held-key flags clear; no shop or menu state changes
	 * here.
	 */
	public void onKeyReleased() {
		player.resetFlags();


	}

	// entry layout: x, y, kind, direction, dx, dy, width, height, extra, frame, limitX, limitY
	public static final Vector appendProjectile(int x, int y, byte kind, boolean flipped, int dx, int dy, int width, int height, int extra, Vector list, byte frame, int limitX, int limitY) {
		// Twelve slots, matching the layout comment; paintProjectiles also advances index 9 as a
		// frame counter, and updateProjectiles reads it as a vertical-motion selector for kind 43.
		int[] entry= new int[12];
		entry[0]= x;
		entry[1]= y;
		entry[2]= kind;
		// Stored as -1 or 1. updateProjectiles subtracts dx when it is -1 and adds it otherwise,
		// and painting mirrors the sprite whenever it is not 1.
		entry[3]= flipped ? -1 : 1;
		entry[4]= dx;
		entry[5]= dy;
		entry[6]= width;
		entry[7]= height;
		entry[8]= extra;
		entry[9]= frame;
		// Only kind 24 uses these bounds: it is removed once x runs 80 px past limitX in its
		// travel direction or y runs 100 px past limitY.
		entry[10]= limitX;
		entry[11]= limitY;
		list.addElement(entry);
		// Returns the list it was given, so callers can chain on the same Vector.
		return list;
	}

	public void onKey(int keyCode) {
		// Gameplay key presses go straight to the player; shop keys arrive through processKey
		// instead.
		player.handleInput(keyCode);
	}
	/**
	 * Restarts the shop description text: scroll position back to 0, blink off and the shop tick
	 * counter cleared.
	 */
	public static void resetDescriptionScroll() {
		GameCanvas.scrollPos= 0;
		GameCanvas.blinkOn= false;
		GameCanvas.shopTicks= 0;
	}

	/**
	 * Shop input. MODE_BROWSE moves the cursor and opens a confirmation for the selected item.
	 * MODE_CONFIRM holds that confirmation: left chooses yes, right chooses no, and fire acts on the
	 * choice. Other modes ignore keys here.
	 */
	public void processKey(int keyCode) {
		switch (mode) {
			case MODE_BROWSE :
				// Runs on every browse-mode key, including ones that move nothing, so the item
				// description restarts whenever the player touches the list.
				resetDescriptionScroll();
				switch (keyCode) {
					case GameCanvas.keyFire :
					case Canvas.KEY_NUM5 :
						// item already owned: stay on the list
						if (canvas.weaponTier >= canvas.selectedItem && canvas.selectedItem > 1 && canvas.selectedItem < 6 || canvas.armorTier >= canvas.selectedItem && canvas.selectedItem > 5) {
							mode= MODE_BROWSE;
							return;
						}
						mode= MODE_CONFIRM;
						break;
					case GameCanvas.keyRight :
					case Canvas.KEY_NUM6 :
						// Row 0 has two columns, so right moves only from column 0 to 1 there;
						// rows 1 and 2 allow columns 0 to 3.
						if (cursorCol < 3 && cursorRow > 0 || cursorCol == 0 && cursorRow == 0) {
							cursorCol++;
						}
						break;
					case GameCanvas.keyLeft :
					case Canvas.KEY_NUM4 :
						if (cursorCol > 0) {
							cursorCol--;
						}
						break;
					case GameCanvas.keyDown :
					case Canvas.KEY_NUM8 :
						if (cursorRow < 2) {
							// Going down from the right-hand slot of row 0 lands on column 3 of
							// row 1; from column 0 the column is kept.
							if (cursorRow == 0 && cursorCol == 1) {
								cursorCol= 3;
							}
							cursorRow++;
						}
						break;
					case GameCanvas.keyUp :
					case Canvas.KEY_NUM2 :
						if (cursorRow > 0) {
							cursorRow--;
						}
						break;
				}
				break;
			case MODE_CONFIRM :
				switch (keyCode) {
					case GameCanvas.keyFire :
					case Canvas.KEY_NUM5 :
						// Each priced branch subtracts only when coins cover the price and records
						// the outcome in purchaseOk, which the next scene reads.
						switch (canvas.selectedItem) {
							case 0 :
								if (confirmYes) {
									// Item 0 costs 20 coins; like the other prices, an exact
									// balance buys it.
									if (coins >= 20) {
										coins-= 20;
										// These are the two flags resolveCollisions sets on
										// contact with a type-7 enemy (poisoned) or a type-2 enemy
										// (reversed), so buying item 0 cures both.
										player.poisoned= false;
										player.reversed= false;
										canvas.purchaseOk= true;
									} else {
										canvas.purchaseOk= false;
									}
									resetDescriptionScroll();
									// Scene 20 follows whether or not the coins sufficed; only
									// purchaseOk differs between the two outcomes.
									GameCanvas.setScene((byte) 20);
								} else {
									mode= MODE_BROWSE;
									return;
								}
								break;
							case 1 :
								// Item 1 takes no coins: confirming it changes scene, opens dialog
								// 3, releases four images and sets the frame delay to 100. It then
								// resets mode and confirmYes so the shop reopens in browse with
								// "no" preselected.
								if (confirmYes) {
									GameCanvas.setScene ((byte) 7);
									openDialog(3);
									ImageRenderer .releaseImages(71);
									ImageRenderer .releaseImages(44);
									ImageRenderer .releaseImages(98);
									ImageRenderer .releaseImages(69);
									GameMIDlet.frameDelay= 100;
									mode= MODE_BROWSE;
									confirmYes= false;
								} else {
									mode= MODE_BROWSE;
									confirmYes= false;
									return;
								}
								break;
							case 2 :
							case 3 :
							case 4 :
							case 5 :
								if (confirmYes) {
									switch (canvas.selectedItem) {
										case 2 :
											// An exact balance empties the purse: 350 coins buy
											// item 2 and leave 0, while 349 sets purchaseOk false
											// and keeps all 349.
											if (coins >= 350) {
												coins-= 350;
												canvas.purchaseOk= true;
											} else {
												canvas.purchaseOk= false;
											}
											break;
										case 3 :
											if (coins >= 800) {
												coins-= 800;
												canvas.purchaseOk= true;
											} else {
												canvas.purchaseOk= false;
											}
											break;
										case 4 :
											if (coins >= 2000) {
												coins-= 2000;
												canvas.purchaseOk= true;
											} else {
												canvas.purchaseOk= false;
											}
											break;
										case 5 :
											if (coins >= 5000) {
												coins-= 5000;
												canvas.purchaseOk= true;
											} else {
												canvas.purchaseOk= false;
											}
											break;
									}
									// Unlike item 1, these branches leave mode at MODE_CONFIRM and
									// confirmYes true after the attempt.
									GameCanvas.setScene((byte) 20);
									if (canvas.purchaseOk) {
										// weaponKind becomes item - 1, and hitTarget removes
										// weaponKind + 1 health per hit, so item 2 deals 2 and
										// item 5 deals 5 per strike.
										canvas.weaponTier= canvas.selectedItem;
										player.weaponKind= (byte) (canvas.selectedItem - 1);
									}
								} else {
									mode= MODE_BROWSE;
									return;
								}
								break;
							case 6 :
							case 7 :
							case 8 :
							case 9 :
								if (confirmYes) {
									switch (canvas.selectedItem) {
										case 6 :
											if (coins >= 150) {
												coins-= 150;
												canvas.purchaseOk= true;
											} else {
												canvas.purchaseOk= false;
											}
											break;
										case 7 :
											if (coins >= 400) {
												coins-= 400;
												canvas.purchaseOk= true;
											} else {
												canvas.purchaseOk= false;
											}
											break;
										case 8 :
											if (coins >= 800) {
												coins-= 800;
												canvas.purchaseOk= true;
											} else {
												canvas.purchaseOk= false;
											}
											break;
										case 9 :
											if (coins >= 1500) {
												coins-= 1500;
												canvas.purchaseOk= true;
											} else {
												canvas.purchaseOk= false;
											}
											break;
									}
									// Armor prices run 150, 400, 800 and 1500 for items 6 to 9;
									// the scene change happens even when the purchase fails.
									GameCanvas.setScene((byte) 20);
									if (canvas.purchaseOk) {
										// A purchase sets armorLevel to item - 5 and health to the item
										// number, e.g. item 7 gives health 7.
										canvas.armorTier= canvas.selectedItem;
										player.armorLevel=(byte) (canvas.selectedItem - 5);
										player.health=(short)(byte) (5 + (canvas.selectedItem - 5));
									}
								} else {
									mode= MODE_BROWSE;
									return;
								}
								break;
						}
						break;
					case GameCanvas.keyRight :
					case Canvas.KEY_NUM6 :
						confirmYes= false;
						break;
					case GameCanvas.keyLeft :
					case Canvas.KEY_NUM4 :
						confirmYes= true;
						break;
				}
				break;
		}
	}

	 public void updateEnemies() {
		// Every slot must be non-null; loadEnemies fills each index it allocates, and clearLevel
		// sets the whole array to null rather than emptying slots.
		if (GameCanvas2.enemies != null) {
			for (int i= 0; i < GameCanvas2.enemies.length; i++ ){
				GameCanvas2.enemies [i].update();
			}
		}
	}

	 public void paintEnemies(Graphics g) {
		// Draws in array order; each Enemy queues its own sprites through draw, which receives no
		// Graphics.
		if (GameCanvas2.enemies != null) {
			for (int i= 0; i < GameCanvas2.enemies.length; i++ ){
				GameCanvas2.enemies [i].draw();
			}
		}
	}

	/**
	 * loadSpawns(level) runs on every paint. Level 1 to 3 sprites hide once player.bonusEntered is set.
	 */
	public void paintScene(Graphics g) {
		player.draw();
		// Queues the HUD after the player; the depth values passed to ImageRenderer, not the order
		// of these calls, decide what ends up on top.
		paintHud(g, map.scrollX, map.scrollY + 320);
		paintEffects(g);
		map.paint(g);
		paintEnemies(g);
		paintProjectiles();

		// Re-run on every paint for the current level index, after the enemies and projectiles
		// have been queued.
		map.loadSpawns(level);

		// Level 0 shows one prop only while bonusStage is set and the other always, unlike levels
		// 1 to 3, which hide both once bonusEntered is set.
		if (level == 0) {
			if (player.bonusStage)
				ImageRenderer.addImageSprite(37, 3335, 504, ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 11);

			ImageRenderer.addImageSprite(87, 45, 912, ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 1);

		}
		if (level == 1) {
			if (!player.bonusEntered) {
				ImageRenderer.addImageSprite(77, 874, 216, ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 11);

				ImageRenderer.addImageSprite(92, 1392, 240, ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 1, 1);

			}

		}
		if (level == 2) {
			if (!player.bonusEntered) {
				ImageRenderer.addImageSprite(78, 1369, 650, ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 11);

				ImageRenderer.addImageSprite(93, 1895, 407, ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 1);

			}

		}
		if (level == 3) {
			if (!player.bonusEntered) {
				ImageRenderer.addImageSprite(78, 1289, 1104, ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 11);

				ImageRenderer.addImageSprite(93, 143, 480, ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, 1);

			}

		}
	}

	public static final int randomInt(int bound) {
		// The product may overflow int and wrap, but the remainder lies between -bound and bound,
		// so abs gives 0 to bound inclusive. For a product of -1234567, -1234567 % 301 = -166 and
		// randomInt(300) returns 166. A bound of -1 divides by zero.
		return Math.abs(random.nextInt() * 10000 % (bound + 1));
	}


	/**
	 * On levels 0 to 3, clearTicks counts ticks while the first 2, 4, 1 or 3 enemies are inactive.
	 * At 10 the scene switches to 15 and the count resets. Level 3 also sets levelCleared.
	 */
	public void checkStageClear() {
		// Levels 0 to 3 index fixed slots of enemies, so the array must be loaded and hold at
		// least 2, 4, 1 or 3 entries. tick calls this without a null check, and level 4 has no
		// case.
		switch (GameCanvas2.level) {
			case 0 :
				if (!GameCanvas2.enemies [0].active)
					if (!GameCanvas2.enemies [1].active) {
						// clearTicks is never reset when a watched enemy turns active again, so
						// the 10 ticks need not be consecutive.
						GameCanvas.clearTicks++;
						if (GameCanvas.clearTicks == 10) {
							player.bonusStage= false;
							GameCanvas.setScene((byte) 15);
							GameCanvas.clearTicks= 0;
							player.poisoned= false;
							player.reversed= false;
							// The flags reset differ slightly per level: level 0 leaves
							// doorUnlocked alone, level 2 leaves bonusStage, and level 3 leaves
							// keyCount but sets levelCleared.
							player.checkpointSet= false;
							player.respawning= false;
							player.bonusStage= false;
							player.bonusEntered= false;
							player.keyCount= 0;
						}
					}
				break;
			case 1 :
				if (!GameCanvas2.enemies [0].active)
					if (!GameCanvas2.enemies [1].active)
						if (!GameCanvas2.enemies [2].active)
							if (!GameCanvas2.enemies [3].active) {
								GameCanvas.clearTicks++;
								if (GameCanvas.clearTicks == 10) {
									player.bonusStage= false;
									GameCanvas.setScene((byte) 15);
									GameCanvas.clearTicks= 0;
									player.poisoned= false;
									player.reversed= false;
									player.checkpointSet= false;
									player.doorUnlocked= false;
									player.respawning= false;
									player.bonusStage= false;
									player.bonusEntered= false;
									player.keyCount= 0;
								}
							}
				break;
			case 2 :
				if (!GameCanvas2.enemies [0].active) {
					GameCanvas.clearTicks++;
					if (GameCanvas.clearTicks == 10) {
						player.bonusStage= false;
						GameCanvas.setScene((byte) 15);
						GameCanvas.clearTicks= 0;
						player.poisoned= false;
						player.reversed= false;
						player.checkpointSet= false;
						player.respawning= false;
						player.keyCount= 0;
						player.doorUnlocked= false;
						player.bonusEntered= false;
					}
				}
				break;
			case 3 :
				if (GameCanvas2.enemies [0].active)
					return;
				if (GameCanvas2.enemies [1].active)
					return;
				if (GameCanvas2.enemies [2].active)
					return;
				GameCanvas.clearTicks++;
				if (GameCanvas.clearTicks == 10) {
					player.bonusStage= false;
					GameCanvas.setScene((byte) 15);
					GameCanvas.clearTicks= 0;
					player.poisoned= false;
					player.reversed= false;
					player.checkpointSet= false;
					player.respawning= false;
					player.doorUnlocked= false;
					player.bonusEntered= false;
					levelCleared= true;
				}
				break;
			case 5 :
			case 6 :
			case 7 :
				// Levels 5 to 7 end on position rather than enemies: at mapSize[0] = 100 the exit
				// fires once player.x reaches 100 * 24 - 30 = 2370. No 10-tick wait applies.
				if (player.x >= map.mapSize[0] * 24 - 30) {
					GameCanvas.setScene((byte) 15);
					if (GameCanvas2.level == 7) {
						player.doorUnlocked= false;
					}
					// Subtracting 4 maps level 5, 6 and 7 back to 1, 2 and 3, so from the next
					// tick the enemy-based cases above apply.
					GameCanvas2.level -= 4;
				}
				break;
		}
	}

	public void tick() {
		frameCount++;
		// Starting from the 2000 set in loadLevelStep, the HUD figure timeLeft / 10 begins at 200 and
		// drops 1 every 10 unfrozen ticks.
		if (!Player2.frozen) timeLeft--;
		// Contact is resolved before player.update, so hits use positions from the end of the
		// previous tick.
		checkHits();
		player.update();
		updateProjectiles();

		if (player.scrollMode == 0)
			map.followTarget(player.x + player.boxWidth / 2, player.y, player.facingLeft);

		checkStageClear();
		// While a dialog is open, enemies freeze but the player, projectiles and stage-clear check
		// still run.
		if (GameCanvas2.enemies != null && !GameCanvas.dialogOpen) {
			updateEnemies();
		}
		// Runs last so its shake offset and vertical clamp apply to whatever scrollY followTarget
		// just set.
		updateShake();

	}


	// reads a table of short arrays: count, then per line a count of rows, each row length-prefixed
	public static final short[][][] loadLevelData(String resourcePath) {
		// The path is resolved from the classpath root. Every level's table is read in full even
		// though loadEnemies keeps only one line.
		DataInputStream in = new DataInputStream(
				"".getClass().getResourceAsStream(resourcePath)
		);

		short[][][] levels = null;

		try {
			// The first short is the number of lines. loadEnemies indexes the result by level, so
			// a file with 4 lines supports levels 0 to 3 only.
			short numLines = in.readShort();

			levels = new short[numLines][][];

			for (int line = 0; line < numLines; line++) {

				short numCols = in.readShort();

				levels[line] = new short[numCols][];

				for (int col = 0; col < numCols; col++) {

					// Each row carries its own length, so rows within one line may differ in size;
					// for example 3, then 5 shorts, forms one row [a, b, c] and the next row
					// starts.
					short dataLen = in.readShort();

					levels[line][col] = new short[dataLen];

					for (int i = 0; i < dataLen; i++) {
						levels[line][col][i] = in.readShort();
					}
				}
			}

			in.close();
		} catch (IOException e) {
			// An IOException mid-file returns what was built so far: null if the first count
			// failed, otherwise an array whose unread lines or rows are still null.
			e.printStackTrace();
		}

		return levels;
	}


	public void updateShake() {
		if (shakeTimer > 0) {
			shakeTimer--;

			// Directions alternate as the timer falls. From 4 the steps are -2 at 3, +2 at 2, -2
			// at 1 and +2 at 0, so an even start returns scrollY to where it began.
			map.scrollY= (shakeTimer % 2 == 0) ? (short) (map.scrollY + 2) : (short) (map.scrollY - 2);

		}

		// keep the vertical scroll within the map
		map.scrollY = (short) Math.max(map.scrollY, 0);
		// min is applied after max, so on a map shorter than the screen the result is that
		// negative difference rather than 0.
		map.scrollY = (short) Math.min(map.scrollY, map.mapSize[1] * map.tileHeight - map.screenHeight);
	}
	public void checkHits() {
		if (GameCanvas2.enemies != null) {
			// resolveCollisions itself iterates enemies without a null check, so this guard is
			// what keeps ticks between levels from failing.
			resolveCollisions();
		}
	}

	public static final void resolveCollisions() {
		int playerCenterX= player.x + player.boxWidth / 2;
		int playerCenterY= player.y + player.boxHeight / 2;
		for (int i= 0; i < GameCanvas2.enemies.length; i++ ){
			int enemyCenterX= GameCanvas2.enemies [i].x + GameCanvas2.enemies [i].boxWidth / 2;
			int enemyCenterY= GameCanvas2.enemies [i].y + GameCanvas2.enemies [i].boxHeight / 2;
			// No contact is processed while the player has no health or is in state 7, 78 or 89,
			// or for an inactive enemy in state 7, 90, 82, 109 or 17.
			if (GameCanvas2.enemies [i].active && player.health > 0 && player.state != 7 && player.state != 89
					&& GameCanvas2.enemies [i].state != 7 && GameCanvas2.enemies [i].state != 90
					&& GameCanvas2.enemies [i].state != 82 && GameCanvas2.enemies [i].state != 109
					&& player.state != 89 && player.state != 78 && GameCanvas2.enemies [i].state != 17) {
				// Contact handling runs unless the player is in an attack state (10, 35, 37, 38)
				// and vertically aligned with the enemy. Aligned means one of the points 10 px
				// above and below y - boxHeight / 2 falls inside
				// y - boxHeight..y. Types 9 to 14 always take the contact path;
				// aligned attacks go to autoAttack instead.
				if (player.state != 10 && player.state != 38 && player.state != 35 && player.state != 37
						|| (player.y - player.boxHeight / 2 + 10 > GameCanvas2.enemies [i].y || player.y - player.boxHeight / 2 + 10 < GameCanvas2.enemies [i].y - GameCanvas2.enemies [i].boxHeight)
						&& (player.y - player.boxHeight / 2 - 10 > GameCanvas2.enemies [i].y || player.y - player.boxHeight / 2 - 10 < GameCanvas2.enemies [i].y - GameCanvas2.enemies [i].boxHeight)
						|| GameCanvas2.enemies [i].kind == 11 || GameCanvas2.enemies [i].kind == 12 || GameCanvas2.enemies [i].kind == 13 || GameCanvas2.enemies [i].kind == 10 || GameCanvas2.enemies [i].kind == 14 || GameCanvas2.enemies [i].kind == 9) {
					// The enemy box starts at its anchor and widens by padLeft + padRight and
					// lengthens by padBottom; the player box is unpadded.
					if (ImageRenderer.rectsOverlap(GameCanvas2.enemies [i].anchorX, GameCanvas2.enemies [i].anchorY, GameCanvas2.enemies [i].boxWidth + GameCanvas2.enemies [i].padRight + GameCanvas2.enemies [i].padLeft, GameCanvas2.enemies [i].boxHeight + GameCanvas2.enemies [i].padBottom, player.x, player.y, player.boxWidth, player.boxHeight) && GameCanvas2.enemies [i].state != 17) {
						// Once the player is frozen, no enemy's contact effect runs this tick or
						// later until something clears the flag.
						if (!Player2.frozen && GameCanvas2.enemies [i].state != 78 && GameCanvas2.enemies [i].kind != 28 && GameCanvas2.enemies [i].kind != 29 && GameCanvas2.enemies [i].kind != 30) {
							// A type-6 contact deals no damage here; it pins the player to the
							// enemy's x + 5, sets both to state 9 and starts a 40-tick cooldown.
							// Because frozen is now set, every later enemy in this pass skips
							// contact effects.
							if (GameCanvas2.enemies [i].kind == 6) {
								GameCanvas2.enemies [i].setState((byte) 9);
								player.screenX= GameCanvas2.enemies [i].x + 5;
								player.screenY= GameCanvas2.enemies [i].y;
								player.setState((byte) 9);
								Player2.cooldown= 40;
								Player2.frozen= true;
							}
							else {
								// These kinds switch to state 7 on touch, which the outer state
								// check then excludes, so each of these pickups pays out once.
								if (GameCanvas2.enemies [i].kind == 7 || GameCanvas2.enemies [i].kind == 10 || GameCanvas2.enemies [i].kind == 11 || GameCanvas2.enemies [i].kind == 12 || GameCanvas2.enemies [i].kind == 22) {
									GameCanvas2.enemies [i].setState((byte) 7);
									if (GameCanvas2.enemies [i].kind == 7) {
										// The entry after a type-7 enemy receives its type as
										// hitPoints, so a type-7 entry may not be last in the
										// array.
										GameCanvas2.enemies [i].spawnIndex= i;
										if (GameCanvas2.enemies [i].kind < 8)
											GameCanvas2.enemies [i + 1].hitPoints= (short) GameCanvas2.enemies [i].kind;

									}
								}
								// A type-9 enemy in state 9 spends one key (keyCount, the count
								// raised by type-10 pickups and shown in the HUD) and moves to
								// state 90.
								if (GameCanvas2.enemies [i].kind == 9 && player.keyCount > 0 && GameCanvas2.enemies [i].state == 9) {
									player.keyCount--;
									lastEnemyIndex= i;
									GameCanvas2.enemies [i].setState((byte) 90);
								}

								// Every kind not listed, such as 1 to 5, 7, 13 or 17 to 20, deals
								// 1 damage, but only while Player2.cooldown is 0.
								if (GameCanvas2.enemies [i].kind != 8 && GameCanvas2.enemies [i].kind != 9 && GameCanvas2.enemies [i].kind != 10 && GameCanvas2.enemies [i].kind != 11 && GameCanvas2.enemies [i].kind != 12 && GameCanvas2.enemies [i].kind != 14 && GameCanvas2.enemies [i].kind != 15 && GameCanvas2.enemies [i].kind != 16 && GameCanvas2.enemies [i].kind != 21 && GameCanvas2.enemies [i].kind != 22 && GameCanvas2.enemies [i].kind != 23 && GameCanvas2.enemies [i].kind != 25 && GameCanvas2.enemies [i].kind != 26 && GameCanvas2.enemies [i].kind != 27 && GameCanvas2.enemies [i].kind != 28 && GameCanvas2.enemies [i].kind != 29 && GameCanvas2.enemies [i].kind != 30 && GameCanvas2.enemies [i].kind != 31 && GameCanvas2.enemies [i].kind != 32) {
									if (Player2.cooldown == 0) {
										// Kind 6 never reaches this branch because it is handled
										// above, so in practice only kind 7 sets poisoned here.
										if (GameCanvas2.enemies [i].kind == 6 | GameCanvas2.enemies [i].kind == 7)
											player.poisoned= true;
										if (GameCanvas2.enemies [i].kind == 2)
											player.reversed= true;
										player.takeDamage(1);
									}
								}
								// Unlike the general test, the type-23 box leaves out padLeft and
								// padRight.
								if (GameCanvas2.enemies [i].kind == 23 && ImageRenderer.rectsOverlap(GameCanvas2.enemies [i].anchorX, GameCanvas2.enemies [i].anchorY, GameCanvas2.enemies [i].boxWidth, GameCanvas2.enemies [i].boxHeight + GameCanvas2.enemies [i].padBottom, player.x, player.y, player.boxWidth, player.boxHeight)) {
									// Type 23 hurts only in state 21 with count at least 3;
									// continue moves straight to the next enemy.
									if (Player2.cooldown == 0 && GameCanvas2.enemies [i].state == 21 && GameCanvas2.enemies [i].count >= 3) {
										player.takeDamage(1);
										continue;
									}
								}
								if (GameCanvas2.enemies[i].kind == 10) {
									player.keyCount++;
									addEffect(GameCanvas2.enemies [i].x, GameCanvas2.enemies [i].y, 9, 0);
								}
								else if (GameCanvas2.enemies [i].kind == 11) {
									// The popup effect 8 drawn in paintEffects reads randomBonus,
									// so a second coin pickup before it finishes changes the
									// figure it shows.
									randomBonus= randomInt(300);
									coins+= randomBonus;
									addEffect(GameCanvas2.enemies [i].anchorX, GameCanvas2.enemies [i].anchorY, 8, 0);
									addEffect(GameCanvas2.enemies [i].x, GameCanvas2.enemies [i].y, 9, 0);
								}
								else if (GameCanvas2.enemies [i].kind == 12) {
									// Adds 10 to the HUD figure, e.g. from 45 to 55.
									timeLeft+= 100;
									addEffect(GameCanvas2.enemies [i].x, GameCanvas2.enemies [i].y, 9, 0);
								}
								else if (GameCanvas2.enemies [i].kind == 14 || GameCanvas2.enemies [i].kind == 15 || GameCanvas2.enemies [i].kind == 16) {
									// The return ends resolveCollisions for this tick, so enemies
									// later in the array are not checked until the next tick.
									if (Math.abs( GameCanvas2.enemies [i].y - player.y) > 10) {
										return;
									}
									if (GameCanvas2.enemies [i].kind == 14) {
										coins+= 200;
										openDialog(0);
										// Indices above 127 wrap when stored in the byte
										// npcIndex.
										npcIndex=(byte) i;
									}
									else if (GameCanvas2.enemies [i].kind == 15) {
										timeLeft+= 300;
										openDialog(1);
										npcIndex=(byte) i;
									}
									else if (GameCanvas2.enemies [i].kind == 16) {
										openDialog(2);
										npcIndex=(byte) i;
									}
									// State 79 keeps this NPC from opening its dialog again, since
									// updateProjectiles' bolt test also ignores enemies in that
									// state.
									GameCanvas2.enemies [i].setState((byte) 79);
									// A frozen player stops the time countdown in tick, and the
									// open dialog stops enemy updates.
									Player2.frozen= true;
								}
							}
						}
					}
				}
				else {
					// Reached once for each enemy that fails the contact test; after one hit sets
					// attackLanded, the later calls in the same pass find nothing more to do.
					autoAttack();
				}
			}
		}

	}

	/**
	 * Returns the index of the closest enemy ahead of the player that is within the view
	 * vertically and vertically aligned. Its horizontal distance must be at least minRange and
	 * below 1440. Returns -1 when none qualifies. The listed states and types never count, and
	 * ties keep the lower index.
	 */
	public static final int findNearestEnemy(int minRange) {
		int bestIndex= -1;
		int bestDist= 1440;
		for (int i= 0; i < GameCanvas2.enemies.length; i++ ){
			if (GameCanvas2.enemies [i].active) {
				// The player check sits inside the loop, so a dead or excluded player makes every
				// index fail and -1 is returned.
				if (player.health <= 0 || player.state == 7 || player.state == 89) {
					continue;
				}
				if (GameCanvas2.enemies [i].state == 7 || GameCanvas2.enemies [i].state == 90 || GameCanvas2.enemies [i].state == 82 || GameCanvas2.enemies [i].state == 109 || GameCanvas2.enemies [i].state == 17 || GameCanvas2.enemies [i].state == 78) {
					continue;
				}
				if (GameCanvas2.enemies [i].kind == 11 || GameCanvas2.enemies [i].kind == 12 || GameCanvas2.enemies [i].kind == 13 || GameCanvas2.enemies [i].kind == 10 || GameCanvas2.enemies [i].kind == 14 || GameCanvas2.enemies [i].kind == 15 || GameCanvas2.enemies [i].kind == 16 || GameCanvas2.enemies [i].kind == 22 || GameCanvas2.enemies [i].kind == 23 || GameCanvas2.enemies [i].kind == 24 || GameCanvas2.enemies [i].kind == 25 || GameCanvas2.enemies [i].kind == 9 || GameCanvas2.enemies [i].kind == 30) {
					continue;
				}
				// Only enemies whose y lies within the visible band from scrollY to scrollY +
				// screenHeight, inclusive, are candidates.
				if (GameCanvas2.enemies [i].y < TileMap.scrollY || GameCanvas2.enemies [i].y > TileMap.scrollY + TileMap.screenHeight) {
					continue;
				}
				if (!(player.y - player.boxHeight / 2 + 10 <= GameCanvas2.enemies [i].y && player.y - player.boxHeight / 2 + 10 >= GameCanvas2.enemies [i].y - GameCanvas2.enemies [i].boxHeight || player.y - player.boxHeight / 2 - 10 <= GameCanvas2.enemies [i].y && player.y - player.boxHeight / 2 - 10 >= GameCanvas2.enemies [i].y - GameCanvas2.enemies [i].boxHeight )){
					continue;
				}
				// Facing left, the enemy's right edge must be left of x; facing right,
				// its x must be at or right of x.
				if (!(player.facingLeft && GameCanvas2.enemies [i].x + GameCanvas2.enemies [i].boxWidth < player.x || !player.facingLeft && GameCanvas2.enemies [i].x >= player.x)) {
					continue;
				}
				// Types 3 and 4 within 5 px of the player's y are passed over unless the player is
				// in state 35.
				if ((GameCanvas2.enemies [i].kind == 3 || GameCanvas2.enemies [i].kind == 4) && Math.abs( GameCanvas2.enemies [i].y - player.y) <= 5 && player.state != 35) {
					continue;
				}
				int dist= Math.abs( GameCanvas2.enemies [i].x - player.x);
				if (dist < minRange)
					continue;
				// With minRange 0 and two enemies both 30 px away, the first keeps bestDist 30 and
				// the second fails this test, so the lower index wins.
				if (dist >= bestDist)
					continue;
				bestDist= dist;
				bestIndex= i;
			}

		}

		return bestIndex;
	}

	/**
	 * Reached from resolveCollisions for an aligned attack. The first qualifying enemy starts a
	 * search for the nearest target and a range check. When count is at most 1, a hit sets
	 * comboLevel 1, 2 or 3 by distance band; otherwise it advances the attack state. Then
	 * hitTarget is applied. There is at most one hit per call.
	 */
	public static final void autoAttack() {
		boolean hitFound= false;
		int playerCenterX= player.x + player.boxWidth / 2;
		int playerCenterY= player.y + player.boxHeight / 2;
		for (int i= 0; i < GameCanvas2.enemies.length; i++ ){
			if (hitFound) {
				break;
			}
			if (GameCanvas2.enemies [i].active && player.health > 0
					&& GameCanvas2.enemies [i].state != 7 && GameCanvas2.enemies [i].state != 90 && GameCanvas2.enemies [i].state != 82
					&& (player.state == 10 || player.state == 38 || player.state == 35 || player.state == 37)
					&& (player.y - player.boxHeight / 2 + 10 <= GameCanvas2.enemies [i].y && player.y - player.boxHeight / 2 + 10 >= GameCanvas2.enemies [i].y - GameCanvas2.enemies [i].boxHeight || player.y - player.boxHeight / 2 - 10 <= GameCanvas2.enemies [i].y && player.y - player.boxHeight / 2 - 10 >= GameCanvas2.enemies [i].y - GameCanvas2.enemies [i].boxHeight)
					&& GameCanvas2.enemies [i].kind != 11 && GameCanvas2.enemies [i].kind != 12 && GameCanvas2.enemies [i].kind != 13 && GameCanvas2.enemies [i].kind != 10 && GameCanvas2.enemies [i].kind != 14 && GameCanvas2.enemies [i].kind != 15 && GameCanvas2.enemies [i].kind != 16 && GameCanvas2.enemies [i].kind != 22 && GameCanvas2.enemies [i].kind != 23 && GameCanvas2.enemies [i].kind != 24 && GameCanvas2.enemies [i].kind != 25 && GameCanvas2.enemies [i].kind != 9 && GameCanvas2.enemies [i].kind != 30) {
				// The enemy at index i only gates the search; the hit goes to the nearest target,
				// which may be another enemy.
				int targetIndex= findNearestEnemy(0);
				if (targetIndex == -1) {
					return;
				}
				// findNearestEnemy already enforces the facing direction, so exactly one of the
				// two side branches applies.
				if (!player.facingLeft && GameCanvas2.enemies [targetIndex].x >= player.x) {
					// Facing right, the bands reach 19, 38 and 77 px beyond screenX + boxWidth, less
					// padLeft.
					if (GameCanvas2.enemies [targetIndex].x <= player.screenX + player.boxWidth + 19 + (player.facingLeft ? -player.padRight : -player.padLeft)) {
						if (!Player2.attackLanded) {
							if (player.count <= 1) {
								player.comboLevel= 1;
								hitFound= true;
							}
							else {
								playAttack();
								hitFound= true;
							}
						}
					}
					else if (GameCanvas2.enemies [targetIndex].x <= player.screenX + player.boxWidth + 38 + (player.facingLeft ? -player.padRight : -player.padLeft)) {
						if (!Player2.attackLanded) {
							if (player.count <= 1) {
								player.comboLevel= 2;
								hitFound= true;
							}
							else {
								playAttack();
								hitFound= true;
							}
						}
					}
					else if (GameCanvas2.enemies [targetIndex].x <= player.screenX + player.boxWidth + 77 + (player.facingLeft ? -player.padRight : -player.padLeft)) {
						if (!Player2.attackLanded) {
							if (player.count <= 1) {
								player.comboLevel= 3;
								hitFound= true;
							}
							else {
								playAttack();
								hitFound= true;
							}
						}
					}
				}
				else if (player.facingLeft && GameCanvas2.enemies [targetIndex].x + GameCanvas2.enemies [targetIndex].boxWidth < player.x) {
					// Facing left, the limits are screenX - 33, - 52 and - 71. With screenX 100
					// they are 67, 48 and 29, and the third band accepts a target once either edge
					// reaches 29.
					if (GameCanvas2.enemies [targetIndex].x >= player.screenX - 19 - 14 && GameCanvas2.enemies [targetIndex].x + GameCanvas2.enemies [targetIndex].boxWidth >= player.screenX - 19 - 14) {
						if (!Player2.attackLanded) {
							if (player.count <= 1) {
								player.comboLevel= 1;
								hitFound= true;
							}
							else {
								playAttack();
								hitFound= true;
							}
						}
					}
					else if (GameCanvas2.enemies [targetIndex].x + GameCanvas2.enemies [targetIndex].boxWidth >= player.screenX - 38 - 14 && GameCanvas2.enemies [targetIndex].x >= player.screenX - 38 - 14) {
						if (!Player2.attackLanded) {
							if (player.count <= 1) {
								player.comboLevel= 2;
								hitFound= true;
							}
							else {
								playAttack();
								hitFound= true;
							}
						}
					}
					else if (GameCanvas2.enemies [targetIndex].x + GameCanvas2.enemies [targetIndex].boxWidth >= player.screenX - 57 - 14 || GameCanvas2.enemies [targetIndex].x >= player.screenX - 57 - 14) {
						if (!Player2.attackLanded) {
							if (player.count <= 1) {
								player.comboLevel= 3;
								hitFound= true;
							}
							else {
								playAttack();
								hitFound= true;
							}
						}
					}
				}
				// A target beyond every band leaves hitFound false, so the loop moves to the next
				// i and repeats the same search.
				if (hitFound) {
					GameCanvas2.enemies [targetIndex].spawnIndex= targetIndex;
					// Same tagging as in resolveCollisions: a kind below 8 writes into the next
					// array slot, so such a target must not be the last entry.
					if (GameCanvas2.enemies [targetIndex].kind < 8)
						GameCanvas2.enemies [targetIndex + 1].hitPoints= (short) GameCanvas2.enemies [targetIndex].kind;
					hitTarget(GameCanvas2.enemies [targetIndex]);
				}
			}

		}

	}

	public static final void playAttack() {
		// None of the result states 9, 15, 4 or 19 is itself a later source state, so at most one
		// change happens per call.
		if (player.state == 10)
			player.setState((byte) 9);
		if (player.state == 38)
			player.setState((byte) 15);
		if (player.state == 35)
			player.setState((byte) 4);
		if (player.state == 37)
			player.setState((byte) 19);
	}

	/**
	 * Applies one hit to target. health always drops by weaponKind + 1, e.g. by 3 with weaponKind
	 * 2, even when state is already 17. Everything else runs only when it is not 17.
	 */
	public static final void hitTarget(TokenKind target) {
		// attackLanded blocks further autoAttack hits; within this file only resetPlayer clears it
		// again.
		Player2.attackLanded= true;
		// kind outside 8, 9, 28, 29 and 33 gives state 17. 33 gives 108 with speedX 6
		// while level exceeds weaponKind, else 17. 8 and 9 give 90, and 28 and 29 give 7.
		if (target.state != 17) {
			if (target.kind != 8 && target.kind != 9 && target.kind != 33 && target.kind != 28 && target.kind != 29) {
				// After this flip, facingLeft is true when x is right of player.x and
				// false when it is left of it. An equal position keeps the current value.
				if (target.x > player.x && !target.facingLeft || target.x < player.x && target.facingLeft) {
					target.facingLeft= !target.facingLeft;
				}
				target.state= 17;
			} else if (target.kind != 28 && target.kind != 29)
				if (target.kind == 33) {
					if (target.x > player.x && !target.facingLeft || target.x < player.x && target.facingLeft) {
						target.facingLeft= !target.facingLeft;
					}
					if (level > player.weaponKind) {
						target.state= 108;
						target.speedX= 6;
					}
					else {
						target.state= 17;
					}
				}
				else {
					target.state= 90;
				}
			else {
				target.state= 7;
			}
			// count restarts at 0 for the new state, which is the same counter resolveCollisions
			// checks for type 23.
			target.count= 0;
			// The hit spark goes on the enemy's near edge: x when the player faces right, x +
			// boxWidth when facing left. Its y is 5 px below the enemy's middle, e.g. y 200 with
			// boxHeight 40 gives 185.
			addEffect(target.x + ( !player.facingLeft ? 0 : target.boxWidth), target.y - target.boxHeight / 2 + 5, 0, 0);
		}
		target.health-= player.weaponKind + 1;
	}

	final void paintHud(Graphics g, int hudX, int hudY) {
		// Every HUD element is positioned from map.scrollX and map.scrollY, so the panel follows
		// the camera in map coordinates.
		ImageRenderer.addImageRegion(40, map.scrollX, map.scrollY, 0, 14, 92, 28,  ImageRenderer.ANCHOR_TOP_LEFT, (byte) 0, 100);
		// Bar width is 49 * health / maxHealth in integer maths: health 3 of 6 gives 24 px and
		// health 0 gives an empty bar.
		ImageRenderer.addImageRegion(40, map.scrollX + 3, map.scrollY + 3, 0, 9, 49 * player.health/player.maxHealth, 5, ImageRenderer.ANCHOR_TOP_LEFT, (byte) 0, 101);

		// At most three life icons are drawn, 8 px apart, so any livesLeft above 3 still shows
		// three.
		if (Player2.livesLeft >= 1) {
			ImageRenderer.addImageRegion(40, map.scrollX + 62, map.scrollY + 3, 61, 0, 7, 10, ImageRenderer.ANCHOR_TOP_LEFT, (byte) 0, 101);
		}
		if (Player2.livesLeft >= 2) {
			ImageRenderer.addImageRegion(40, map.scrollX + 62 + 8, map.scrollY + 3, 61, 0, 7, 10, ImageRenderer.ANCHOR_TOP_LEFT, (byte) 0, 101);
		}
		if (Player2.livesLeft >= 3) {
			ImageRenderer.addImageRegion(40, map.scrollX + 62 + 16, map.scrollY + 3, 61, 0, 7, 10, ImageRenderer.ANCHOR_TOP_LEFT, (byte) 0, 101);
		}


		byte[][] digits;
		// Ten source rectangles indexed by digit value, as drawNumber requires.
		digits= new byte[][] { new byte[] { 53, 0, 6, 8}, new byte[] { 0, 0, 5, 8}, new byte[] { 5, 0, 6, 8}, new byte[] { 11, 0, 6, 8}, new byte[] { 17, 0, 6, 8}, new byte[] { 23, 0, 6, 8}, new byte[] { 29, 0, 6, 8}, new byte[] { 35, 0, 6, 8}, new byte[] { 41, 0, 6, 8}, new byte[] { 47, 0, 6, 8}};

		// Coins are right-aligned with the ones digit at scrollX + 64, growing leftwards 6 px per
		// digit.
		drawNumber(coins , map.scrollX + 64, map.scrollY + 21, 40, 6, digits, 100);
		ImageRenderer.addImageRegion(61, map.scrollX + 101 +64, map.scrollY + 3, 0, 2, 10, 14, Graphics.TOP | Graphics.LEFT, (byte) 0, 1002);

	// The sandglass overlay appears on even frames only, so it blinks.
	if(GameCanvas.frameCount%2==0)	ImageRenderer.addImageRegion(61, map.scrollX + 100 + 64, map.scrollY + 2, 10, 0, 12, 16, Graphics.TOP | Graphics.LEFT, (byte) 0, 1002);


		digits= new byte[][] { new byte[] { 80, 0, 8, 11}, new byte[] { 0, 0, 7, 11}, new byte[] { 8, 0, 8, 11}, new byte[] { 17, 0, 8, 11}, new byte[] { 26, 0, 9, 11}, new byte[] { 36, 0, 8, 11}, new byte[] { 45, 0, 8, 11}, new byte[] { 53, 0, 8, 11}, new byte[] { 62, 0, 8, 11}, new byte[] { 71, 0, 8, 11}};

		// At the starting timeLeft of 2000 this reads 200; a negative timeLeft shows 0 because
		// drawNumber clamps it.
		drawNumber(timeLeft / 10, map.scrollX + 118 + 12 + 64, map.scrollY + 15, 56, 9, digits, 100);

		// At 10 or less, the time figure is drawn a second time in large digits.
		if(timeLeft/10<=10){

		byte[][] bigDigits= new byte[][] { new byte[] { 106, 0, 11, 12}, new byte[] { 0, 0, 9, 12}, new byte[] { 10, 0, 12, 12}, new byte[] { 22, 0, 11, 12}, new byte[] { 34, 0, 11, 12}, new byte[] { 46, 0, 12, 12}, new byte[] { 58, 0, 11, 12}, new byte[] { 70, 0, 11, 12}, new byte[] { 81, 0, 11, 12}, new byte[] { 93, 0, 11, 12}};
		drawNumber(timeLeft/10 , 86 + 2 + 64 + map.scrollX, 110 + map.scrollY, 85, 9, bigDigits, 100);

		}

		ImageRenderer.addImageSprite(42, map.scrollX + 132 + 12 + 64, map.scrollY + 3, ImageRenderer.ANCHOR_TOP_LEFT, (byte) 0, 1002);

		// Shows keyCount, raised by type-10 pickups.
		drawNumber(player.keyCount, map.scrollX + 154 + 12 + 64, map.scrollY + 15, 56, 9, digits, 100);
	}

	/**
	 * Opens dialog dialogIndex with its paging and reveal counters reset. tick stops updating
	 * enemies while it is open.
	 */
	public static final void openDialog(int dialogIndex) {
		// Paging and reveal counters restart so every dialog opens on its first page with no text
		// revealed yet.
		GameCanvas.linePage= 0;
		GameCanvas.dialogEntry= 0;
		GameCanvas.revealTick= 0;
		GameCanvas.revealCount= 0;
		GameCanvas.dialogIndex=(byte) dialogIndex;
		GameCanvas.dialogOpen= true;
		GameCanvas.unusedByte= 0;
	}

	public void clearLevel() {
		// With enemies null, the null guards in tick, paint and updateProjectiles skip all enemy
		// work until loadEnemies runs.
		enemies= null;
		// Images are dropped here and loadLevelStep(1) re-caches the ones it needs right after
		// this call.
		ImageRenderer.resetAllImages();
		projectiles.removeAllElements();
		effects.removeAllElements();
	}

	public void resetPlayer() {
		// Resets equipment to base: weaponKind 0 means each melee hit removes 1 health. Shop
		// tiers, coins and level are left unchanged.
		player.armorLevel= 0;
		player.weaponKind= 0;
		player.bonusStage= false;
		player.wasHit= false;
		player.doorUnlocked= false;
		player.climbingDown= false;
		Player2.attackLanded= false;
		player.keyCount= 0;
		player.checkpointSet= false;
		Player2.jumping= false;
		Player2.landed= false;
		player.queuedLeft= false;
		player.queuedRight= false;
		player.grounded= false;
		Player2.paused= false;
		player.respawning= false;
		player.pushedLeft= false;
		player.pushedRight= false;
		player.poisoned= false;
		Player2.dashing= false;
	}

	 /**
	  * Only steps 1, 3, 6 and 11 do work. Step 1 clears the level, restarts timeLeft at 2000 and
	  * caches the common images, then the images for the current level.
	  */
	 public void loadLevelStep(int step) {
		switch( step) {
			case 1 :
				// Step 1 is the only one that clears state, so it must run before steps 3, 6 and
				// 11 or the previous level's enemies and images remain.
				clearLevel();
				timeLeft= 2000;
				ImageRenderer.getCachedImage(60);
				ImageRenderer.getCachedImage(81);
				ImageRenderer.getCachedImage(82);
				ImageRenderer.getCachedImage(83);
				ImageRenderer.getCachedImage(84);
				ImageRenderer.getCachedImage(76);
				ImageRenderer.getCachedImage(40);
				ImageRenderer.getCachedImage(32);
				ImageRenderer.getCachedImage(38);
				ImageRenderer.getCachedImage(18);
				ImageRenderer.getCachedImage(43);
				ImageRenderer.getCachedImage(42);
				ImageRenderer.getCachedImage(61);
				ImageRenderer.getCachedImage(56);
				ImageRenderer.getCachedImage(85);
				ImageRenderer.getCachedImage(12);
				ImageRenderer.getCachedImage(57);
				// Levels 4 to 7 cache only subsets of the level 0 and 1 lists; their props rely on
				// images cached here.
				switch (level) {
					case 0 :
						ImageRenderer.getCachedImage(74);
						ImageRenderer.getCachedImage(73);
						ImageRenderer.getCachedImage(6);
						ImageRenderer.getCachedImage(72);
						ImageRenderer.getCachedImage(86);
						ImageRenderer.getCachedImage(62);
						ImageRenderer.getCachedImage(63);
						ImageRenderer.getCachedImage(64);
						ImageRenderer.getCachedImage(65);
						ImageRenderer.getCachedImage(66);
						ImageRenderer.getCachedImage(50);
						ImageRenderer.getCachedImage(51);
						ImageRenderer.getCachedImage(88);
						ImageRenderer.getCachedImage(89);
						ImageRenderer.getCachedImage(87);
						break;

					case 1 :
						ImageRenderer.getCachedImage(74);
						ImageRenderer.getCachedImage(6);
						ImageRenderer.getCachedImage(58);
						ImageRenderer.getCachedImage(77);
						ImageRenderer.getCachedImage(94);
						ImageRenderer.getCachedImage(67);
						ImageRenderer.getCachedImage(68);
						ImageRenderer.getCachedImage(4);
						ImageRenderer.getCachedImage(5);
						ImageRenderer.getCachedImage(92);
						break;

					case 2 :
						ImageRenderer.getCachedImage(17);
						ImageRenderer.getCachedImage(8);
						ImageRenderer.getCachedImage(7);
						ImageRenderer.getCachedImage(78);
						ImageRenderer.getCachedImage(95);
						ImageRenderer.getCachedImage(93);
						break;

					case 3 :
						ImageRenderer.getCachedImage(100);
						ImageRenderer.getCachedImage(8);
						ImageRenderer.getCachedImage(7);
						ImageRenderer.getCachedImage(78);
						ImageRenderer.getCachedImage(95);
						ImageRenderer.getCachedImage(93);
						break;

					case 4 :
						ImageRenderer.getCachedImage(62);
						ImageRenderer.getCachedImage(63);
						ImageRenderer.getCachedImage(64);
						ImageRenderer.getCachedImage(65);
						ImageRenderer.getCachedImage(66);
						ImageRenderer.getCachedImage(50);
						ImageRenderer.getCachedImage(51);
						break;

					case 5 :
						ImageRenderer.getCachedImage(67);
						ImageRenderer.getCachedImage(68);
						ImageRenderer.getCachedImage(4);
						ImageRenderer.getCachedImage(5);
						break;

					case 6 :
						ImageRenderer.getCachedImage(50);
						ImageRenderer.getCachedImage(51);
						break;

					case 7 :
						ImageRenderer.getCachedImage(50);
						ImageRenderer.getCachedImage(51);

						break;
				}
				break;
			
			case 3 :
				ImageRenderer.getCachedImage(19);
				ImageRenderer.getCachedImage(20);
				ImageRenderer.getCachedImage(21);
				ImageRenderer.getCachedImage(22);
				ImageRenderer.getCachedImage(23);
				ImageRenderer.getCachedImage(99);
				ImageRenderer.getCachedImage(25);
				ImageRenderer.getCachedImage(26);
				ImageRenderer.getCachedImage(10);
				ImageRenderer.getCachedImage(39);
				ImageRenderer.getCachedImage(9);
				ImageRenderer.getCachedImage(24);
				ImageRenderer.getCachedImage(35);
				ImageRenderer.getCachedImage(34);
				ImageRenderer.getCachedImage(41);
				ImageRenderer.getCachedImage(13);
				ImageRenderer.getCachedImage(27);
				ImageRenderer.getCachedImage(33);
				// Positions the player for the current level after the sprite images are cached.
				player.resetPosition(level);

				break;
				case 6 :
				// Builds the enemy array from the file for the current level index; the map
				// follows in step 11.
				loadEnemies(level);
				break;
				
			case 11 :
				map.loadMap((int) level);

				break;
		}
	}

	public void loadEnemies(byte levelIndex) {
		// Both are nulled first, so the null test below always passes and the file is re-read on
		// every call.
		GameCanvas2.enemies= null;
		GameCanvas2.levelData= null;
		if (GameCanvas2.levelData == null) {
			GameCanvas2.levelData= loadLevelData("/initenemy.dat")[levelIndex];
		}
		if (GameCanvas2.levelData != null) {
			// One Enemy per row of the level's table, each configured from its own row of shorts.
			GameCanvas2.enemies= new Enemy[GameCanvas2.levelData.length];
			for (int i= 0; i < GameCanvas2.levelData.length; i++ ){
				GameCanvas2.enemies [i]= new Enemy(this);
				GameCanvas2.enemies [i].configure(GameCanvas2.levelData [i]);
			}

			for (int i= 0; i < GameCanvas2.enemies.length; i++ ){
				// A type-9 entry needs four entries after it and a type-8 entry one, or these
				// writes run past the array. Those followers start inactive.
				if (GameCanvas2.enemies [i].kind == 9) 
					{
					GameCanvas2.enemies [i + 1].active= false;
					GameCanvas2.enemies [i + 2].active= false;
					GameCanvas2.enemies [i + 3].active= false;
					GameCanvas2.enemies [i + 4].active= false;
				}
				if (GameCanvas2.enemies [i].kind == 8) {
					GameCanvas2.enemies [i + 1].active= false;
					}
				// While player.bonusEntered is set, the type-28 enemy on level 1 and the type-29 enemies
				// on levels 2 and 3 start inactive.
				if (levelIndex == 1)
					if (GameCanvas2.enemies [i].kind == 28) 
						if (player.bonusEntered) {
							GameCanvas2.enemies [i].active= false;
							
						}
				if (levelIndex == 2) 
					if (GameCanvas2.enemies [i].kind == 29) 
						if (player.bonusEntered) {
							GameCanvas2.enemies [i].active= false;
							
						}
				if (levelIndex == 3) 
					if (GameCanvas2.enemies [i].kind == 29) 
						if (player.bonusEntered ) {
							GameCanvas2.enemies [i].active= false;
							
						}


			}
		}

		// Only the built enemies remain; the raw table is dropped, so levelData is null again.
		GameCanvas2.levelData= null;
	}
	public static final void paintEffects(Graphics g) {
		// Each paint advances every effect by one frame, so effect speed follows the paint rate
		// rather than tick.
		for (int i= 0; i < GameCanvas2.effects.size(); i++ ){
			int[] effect= (int[]) GameCanvas2.effects.elementAt(i);
			int spriteId= -1;
			byte[] steps= null;
			switch (effect[3]) {
				case 0 :
					frameRects= new byte[][] { {0, 0, 35, 24}, {35, 0, 43, 33}, {0, 33, 45, 27} };
					steps= new byte[] { 0, 1, 2 };
					offsetsY= new byte[] { 0, 9, 9 };
					// Both names refer to one array here and in each case below, so the mirrored
					// and unmirrored paths read identical steps.
					stepsX= offsetsX= new byte[] { 0, -4, -5 };
					spriteId= 38;
					break;

				case 1 :
					frameRects= new byte[][] { {0, 0, 26, 12}, {0, 12, 37, 19}, {37, 0, 30, 28}, {0, 31, 29, 26},
							{29, 31, 28, 24}, {58, 31, 27, 25} };
					steps= new byte[] { 0, 1, 2, 3, 4, 5 };
					offsetsY= new byte[] { 0, 4, 1, 2, -1, 0 };
					stepsX= offsetsX= new byte[] { 0, -5, 4, 1, -1, 1 };
					spriteId= 12;
					break;

				case 2 :
					frameRects= new byte[][] { {36, 32, 33, 32}, {35, 0, 35, 32}, {0, 32, 36, 32}, {5, 1, 15, 14} };
					steps= new byte[] { 0, 1, 2, 3 };
					offsetsY= new byte[] { 0, 0, 0, 0 };
					stepsX= offsetsX= new byte[] { 0, 0, -1, 10 };
					spriteId= 24;
					break;

				case 3 :
					frameRects= new byte[][] { {37, 63, 21, 14}, {32, 0, 25, 62}, {0, 0, 31, 70}, {58, 0, 34, 50},
							{60, 50, 26, 27} };
					steps= new byte[] { 0, 1, 2, 3, 4 };
					offsetsY= new byte[] { 0, 0, 0, 0, 0 };
					stepsX= offsetsX= new byte[] { 0, -2, -3, -1, 5 };
					spriteId= 73;
					break;

				case 4 :
					frameRects= new byte[][] { {0, 13, 9, 8}, {0, 0, 15, 13}, {15, 0, 16, 11} };
					steps= new byte[] { 0, 1, 2 };
					offsetsY= new byte[] { 0, 2, 1 };
					stepsX= offsetsX= new byte[] { 0, -3, -6 };
					spriteId= 32;
					break;

				case 5 :
					frameRects= new byte[][] { {119, 0, 18, 27}, {61, 0, 25, 39}, {32, 0, 29, 49}, {87, 0, 32, 51},
							{0, 0, 32, 51} };
					steps= new byte[] { 0, 1, 2, 3, 4 };
					offsetsY= new byte[] { 0, 0, 0, 0, 0 };
					stepsX= offsetsX= new byte[] { 0, -3, -2, -2, 0 };
					spriteId= 8;
					break;

				case 6 :
				case 13 :
				case 14 :
					frameRects= new byte[][] { {3, 48, 48, 48}, {51, 0, 48, 48}, {51, 48, 47, 52}, {0, 5, 51, 39} };
					steps= new byte[] { 0, 1, 2, 3 };
					offsetsY= new byte[] { 0, -2, 0, 0 };
					stepsX= offsetsX= new byte[] { 0, 0, 1, -3 };
					if (effect[3] == 6)
						spriteId= 72;
					if (effect[3] == 13)
						spriteId= 94;
					if (effect[3] == 14) {
						spriteId= 95;
					}
					break;

				case 7 :
					frameRects= new byte[][] { {41, 0, 5, 16}, {0, 0, 12, 16}, {13, 0, 14, 16}, {28, 0, 12, 16} };
					steps= new byte[] { 0, 1, 2, 3 };
					offsetsY= new byte[] { 0, 0, 0, 0 };
					stepsX= offsetsX= new byte[] { 0, -1, 1, 4 };
					spriteId= 72;
					break;
				case 8 :
					frameRects= new byte[][] { {80, 0, 8, 11}, {0, 0, 7, 11}, {8, 0, 8, 11}, {17, 0, 8, 11}, {26, 0, 9, 11},
							{36, 0, 8, 11}, {45, 0, 8, 11}, {53, 0, 8, 11}, {62, 0, 8, 11}, {71, 0, 8, 11} };
					spriteId= 56;
					// Effect 8 rises 10 px per paint from 50 px above its origin: for y 300 it
					// draws at 250, 240 and 230, then is removed.
					drawNumber(randomBonus, effect[0], effect[1] - 50 - effect[2] * 10, spriteId, 9, frameRects, 100);
					if (++effect[2] >= 3) {
						effects.removeElementAt(i);
						i-- ;
					}
					break;

				case 9 :
					frameRects= new byte[][] { {32, 0, 20, 18}, {1, 30, 26, 24}, {0, 0, 32, 29} };
					steps= new byte[] { 0, 1, 2 };
					offsetsY= new byte[] { 0, 0, 0 };
					stepsX= offsetsX= new byte[] { 0, -3, -2 };
					spriteId= 18;
					break;
				case 12 :
					frameRects= new byte[][] { {0, 0, 20, 20}, {20, 3, 14, 17} };
					steps= new byte[] { 0, 1 };
					offsetsY= new byte[] { 0, 0 };
					stepsX= offsetsX= new byte[] { 0, 3 };
					spriteId= 89;
					break;

			}
			if (effect[3] != 8) {
				// The += writes the offset back into the effect, so offsets accumulate. Type 0
				// starting at x 100 draws at 100, 96 and 91 over three paints.
				ImageRenderer.addImageBytes(spriteId, effect[0] += effect[4] == 0 ? offsetsX[effect[2]] : stepsX[effect[2]], effect[1] += offsetsY[effect[2]], frameRects[steps[effect[2]]], ImageRenderer.ANCHOR_BOTTOM_LEFT, effect[4] == 0 ? (byte) 0: (byte) 1, 100);
				if (++effect[2] == steps.length) {
					// Type 7 loops instead of expiring; its x steps total 0 - 1 + 1 + 4 = 4, so it
					// drifts 4 px per cycle until the player touches it.
					if (effect[3] != 7) {
						effects.removeElementAt(i);
						i-- ;
					}
					else {
						effect[2]= 0;
					}
				}
			}
			if (effect[3] == 7)
				if (ImageRenderer.rectsOverlap(effect[0], effect[1], 14, 16, player.x, player.y, player.boxWidth, player.boxHeight)) {
					effects.removeElementAt(i);
					i-- ;

				}
		}
	}

	// effect entry layout: x, y, frame, type, flipped
	public static final void addEffect(int x, int y, int type, int mirrored) {
		// Every effect starts on frame 0; mirrored is stored as given and only zero versus
		// non-zero matters when drawing.
		effects.addElement(new int[] { x, y, 0, type, mirrored });
	}


	/**
	 * Entries use the appendProjectile layout. kind (index 2) doubles as the sprite id, and
	 * direction 1 draws unmirrored. Iteration runs from the end over the size taken before the
	 * loop.
	 */
	public void paintProjectiles() {
		byte[] frameRect= null;
		int size= projectiles.size();
		for (int i= size - 1; i >= 0; i--) {
			int[] projectile= (int[]) projectiles.elementAt(i);
			switch (projectile[2]) {
				case 7 :
					// The rectangle is picked before the counter advances but the offset after, so
					// frame 0 draws rect 0 at offset 1. Past 3 the counter holds at 3.
					frameRect= new byte[][] { {12, 0, 9, 9}, {0, 0, 12, 13}, {13, 10, 13, 13}, {0, 13, 13, 13} }[projectile[9]];
					if (++projectile[9] > 3) {
						projectile[9]= 3;
					}
					stepsX= offsetsX= new byte[] { 0, 1, 2, 3 };
					offsetsY= new byte[] { 0, 2, 0, 0 };
					// Kind 7 is drawn here with its own depth of 15; the shared draw call at the
					// end skips it.
					ImageRenderer.addImageBytes(projectile[2], projectile[0] + offsetsX[projectile[9]], projectile[1] + offsetsY[projectile[9]], frameRect, ImageRenderer.ANCHOR_BOTTOM_LEFT,  (projectile[3] == 1 ? (byte)0: (byte)1), 15);
					break;

				case 24 :
					frameRect= 
						new byte[][] {
							new byte[] { 21, 0, 14, 15 },
							new byte[] { 4, 18, 16, 14 },
							new byte[] { 20, 15, 14, 14 }
					}[projectile[9]];
					// Kind 24 cycles its three frames 0, 1, 2, 0 and does not move in this method.
					if (++projectile[9] >= 3) {
						projectile[9]= 0;
					}
					break;
				case 43 :
					frameRect= new byte[][] { {0, 14, 15, 5}, {0, 7, 15, 7}, {1, 0, 14, 7} }[projectile[9]];
					// The inner scan reuses the size taken before the outer loop, over the same
					// Vector the outer loop walks.
					for (int j= size - 1; j >= 0; j-- ) {
						int[] effect= (int[]) projectiles.elementAt(j);
						if (effect[2] != 43)
							if (ImageRenderer.rectsOverlap(effect[0], effect[1], effect[6], effect[7], projectile[0], projectile[1], projectile[6], projectile[7])) {
								addEffect(effect[0], effect[1], effect[2] == 7 ? 5 : 2, 0);
								addEffect(effect[0], effect[1], 4, 0);
								
								// Both entries are moved to x -100 rather than removed, so this
								// loop's indices stay valid. While map.scrollX is above -100,
								// updateProjectiles drops kinds 7 and 43 on the next tick.
								effect[0]= -100;
								projectile[0]= -100;

							}
					}
					break;
			}
			if (projectile[2] != 7)
				ImageRenderer.addImageBytes(projectile[2], projectile[0], projectile[1], frameRect, ImageRenderer.ANCHOR_BOTTOM_LEFT, projectile[3] == 1 ? (byte)0 :(byte) 1, 100);
		}
	}

	public void updateProjectiles() {
		for (int i= projectiles.size() - 1; i >= 0; i-- ) {
			int[] projectile= (int[]) projectiles.elementAt(i);
			switch (projectile[2]) {
				case 7 :
				case 24 :
					// y decreases by dy, so a positive dy moves up the screen.
					projectile[1]-= projectile[5];
					if (projectile[3] == -1) {
						projectile[0]-= projectile[4];
					}
					else {
						projectile[0]+= projectile[4];
					}
					if (projectile[2] == 7) {
						// Kind 7 lives only inside the 240 px view: below scrollX or beyond
						// scrollX + 240 it is removed without an effect.
						if (projectile[0] < map.scrollX) {
							projectiles.removeElementAt(i);
							// The break leaves the switch, not the loop, so the scan continues
							// with the next lower index.
							break;
						}
						if (projectile[0] > map.scrollX + 240) {
							projectiles.removeElementAt(i);
							break;
						}
					}
					// For kind 24 with limitX 500 moving right, removal happens once x exceeds
					// 580. When dy is positive, it happens once y drops below limitY - 100.
					if (projectile[2] != 7 && ((projectile[3] == -1 ? projectile[0] < projectile[10] - 80 : projectile[0] > projectile[10] + 80)
							|| (projectile[5] > 0 ? projectile[1] < projectile[11] - 100 : projectile[1] > projectile[11] + 100))) {
						addEffect(projectile[0], projectile[1], 2, 0);
						projectiles.removeElementAt(i);
						break;
					}
					// The removal box reaches drawOffsetY - 8 px lower than the damage box. A shot
					// touching only that margin vanishes without damage.
					if (player.health > 0 && player.state != 7 && player.state != 78)
						if (ImageRenderer.rectsOverlap(projectile[0], projectile[1], projectile[6], projectile[7], player.x, player.y, player.boxWidth, player.boxHeight + player.drawOffsetY - 8)) {
							projectiles.removeElementAt(i);
							if (player.health > 0 && player.state != 7 && player.state != 78)
								if (ImageRenderer.rectsOverlap(projectile[0], projectile[1], projectile[6], projectile[7], player.x, player.y, player.boxWidth, player.boxHeight))
									player.takeDamage(1);
							if (projectile[2] == 24) {
								addEffect(projectile[0], projectile[1], 2, 0);
								break;
							}
							addEffect(projectile[0], projectile[1], 5, 0);
							break;
						}
					if (projectile[2] == 7)
						if (!map.isClearAbove( projectile[0],  projectile[1])) {
							projectiles.removeElementAt(i);
							addEffect(projectile[0], projectile[1] - 10, 5, 0);


						}
					break;
				case 43 :
					// Index 9 selects vertical motion for kind 43: 1 rises by dy, 2 by dy + 3, and
					// other values keep the shot level.
					switch (projectile[9]) {
						case 1 :
							projectile[1]-= projectile[5];
							break;
						case 2 :
							projectile[1]-= projectile[5] + 3;
							break;
					}
					if (projectile[3] == -1) {
						projectile[0]-= projectile[4];
					}
					else {
						projectile[0]+= projectile[4];
					}
					if (projectile[0] < map.scrollX || projectile[0] > map.scrollX + 240) {
						projectiles.removeElementAt(i);
						break;
					}
					if (GameCanvas2.enemies != null)
						for (int j= 0; j < GameCanvas2.enemies.length; j++ ) {
							// Only kinds up to 8 and kinds 18 to 21 can stop this shot.
							if (GameCanvas2.enemies [j].kind <= 8 || GameCanvas2.enemies [j].kind == 18 || GameCanvas2.enemies [j].kind == 19 || GameCanvas2.enemies [j].kind == 20 || GameCanvas2.enemies [j].kind == 21) {
								if (!GameCanvas2.enemies [j].active || GameCanvas2.enemies [j].state == 79 || GameCanvas2.enemies [j].state == 7 || GameCanvas2.enemies [j].state == 78 || GameCanvas2.enemies [j].state == 82 || GameCanvas2.enemies [j].state == 90
										|| !ImageRenderer.rectsOverlap(projectile[0], projectile[1], projectile[6], projectile[7], GameCanvas2.enemies [j].x, GameCanvas2.enemies [j].y, GameCanvas2.enemies [j].boxWidth, GameCanvas2.enemies [j].boxHeight)) {
									// An enemy that is not a valid target is passed over only
									// while the map below the shot is clear. Otherwise the shot
									// ends against this entry as if it had hit.
									if (map.isClearBelow( projectile[0],  projectile[1]))
										continue;
								}
								// A shot at a type 3 or 4 enemy outside player state 35 is neither
								// removed nor applied, and the return below ends this update for
								// the tick.
								if (GameCanvas2.enemies [j].kind != 3 && GameCanvas2.enemies [j].kind != 4 || player.state == 35) {
									projectiles.removeElementAt(i);
									addEffect(projectile[0], projectile[1], 4, 0);
									if (ImageRenderer.rectsOverlap(projectile[0], projectile[1], projectile[6], projectile[7], GameCanvas2.enemies [j].x, GameCanvas2.enemies [j].y, GameCanvas2.enemies [j].boxWidth, GameCanvas2.enemies [j].boxHeight)) {
										if (GameCanvas2.enemies [j].kind != 3 && GameCanvas2.enemies [j].kind != 4) {
											addEffect(GameCanvas2.enemies [j].x + ( !player.facingLeft ? 0 : GameCanvas2.enemies [j].boxWidth), GameCanvas2.enemies [j].y - GameCanvas2.enemies [j].boxHeight / 2 + 5, 0, 0);
										}
										else {
											addEffect(GameCanvas2.enemies [j].x + GameCanvas2.enemies [j].boxWidth / 2, GameCanvas2.enemies [j].y - GameCanvas2.enemies [j].boxHeight / 2 + 5, 0, 0);
										}
										// Of the kinds that pass the filter, only 8 reaches this
										// branch, and it moves to state 90.
										if (GameCanvas2.enemies [j].kind == 8 || GameCanvas2.enemies [j].kind == 9 || GameCanvas2.enemies [j].kind == 28 || GameCanvas2.enemies [j].kind == 29) {
											if (GameCanvas2.enemies [j].kind == 28 || GameCanvas2.enemies [j].kind == 29) {
												GameCanvas2.enemies [j].setState((byte) 7);
											}
											else {
												GameCanvas2.enemies [j].setState((byte) 90);
											}
										}
										else {
											GameCanvas2.enemies [j].setState((byte) 17);
											// A shot always removes exactly 1 health, whatever
											// weaponKind is, and unlike hitTarget it does not turn
											// the enemy to face the player.
											GameCanvas2.enemies [j].health-- ;
										}
										GameCanvas2.enemies [j].spawnIndex= j;
										if (GameCanvas2.enemies [j].kind < 8)
											GameCanvas2.enemies [j + 1].hitPoints= (short) GameCanvas2.enemies [j].kind;
									}
									// The update stops after the first hit, so projectiles at
									// lower indices are not moved this tick.
									return;
								}
								return;
							}
						}
					break;
			}
		}
	}


	public static final void drawSprite(int spriteId, int x, int y, int rectIndex, byte[][] rects,int layer) {

		// Always unmirrored and anchored bottom-left; rectIndex must lie within rects.
		ImageRenderer.addImageBytes(spriteId, x, y, rects[rectIndex], ImageRenderer.ANCHOR_BOTTOM_LEFT, (byte) 0, layer);
	}

	/**
	 * Draws number right-aligned. The ones digit lands at x and each higher digit sits digitSpacing
	 * pixels further left. 305 with digitSpacing 9 puts 5 at x, 0 at x - 9 and 3 at x - 18; zero
	 * draws a single glyph. rects must hold ten entries indexed by digit value.
	 */
	public static final void drawNumber(int number, int x, int y, int spriteId, int digitSpacing, byte[][] rects, int layer) {
		if (number < 0) {
			// With the clamp, a negative timeLeft such as -15 gives -15 / 10 = -1 and shows 0.
			number= 0;
		}
		drawSprite(spriteId, x, y, number % 10, rects, layer);
		if (number / 10 > 0) {
			drawNumber(number / 10, x - digitSpacing, y, spriteId, digitSpacing, rects, layer);
		}
	}

	public void deleteSave() {
		try {

			// Any failure, including a store that does not exist yet, is printed and ignored so
			// saveGame can carry on.
			RecordStore.deleteRecordStore( "DLM");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openSave() {
		try {
			// Creates the store if it is missing. On failure, recordStore keeps whatever it held
			// before.
			recordStore= RecordStore.openRecordStore( "DLM",  true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveGame() throws Exception {
		// Deleting first means the new store holds exactly one record, and RMS gives the first
		// record in a fresh store ID 1, which loadGame reads.
		deleteSave();
		openSave();
		ByteArrayOutputStream bos= new ByteArrayOutputStream();
		DataOutputStream dos= new DataOutputStream(bos);
		// The save is one byte: the level index. Coins, tiers and player state are not stored.
		dos.writeByte(level);
		byte[] data= bos.toByteArray();
		bos.close();
		dos.close();
		// Any failure here propagates to the caller through the throws clause.
		recordStore.addRecord(data, 0, data.length);
		recordStore.closeRecordStore();
	}

	public boolean loadGame() {
		openSave();
		try {
			// Reads record 1 and takes its first byte as the level index.
			ByteArrayInputStream bis= new ByteArrayInputStream(recordStore.getRecord( 1));


			DataInputStream dis= new DataInputStream(bis);
			level= dis.readByte();
			bis.close();
			dis.close();
			recordStore.closeRecordStore();
			return true;
		} catch (Exception e) {
			// On any failure, level keeps its current value, the player's equipment and flags are
			// reset, and false tells the caller nothing was loaded.
			resetPlayer();
			try {
				recordStore.closeRecordStore();
			} catch (RecordStoreException ex) {
			}

			e.printStackTrace();
			return false;
		}
	}
}
