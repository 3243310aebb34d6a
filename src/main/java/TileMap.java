/*
 * Keeps the current level's tile grid and camera position in static state, so that collision
 * queries, the camera and drawing can all reach it without an instance. loadMap reads a map
 * resource into tileData, tileFlags and mapSize, and hands the tile names to ImageRenderer. It
 * then places the camera for the level, unless the player is respawning. Each frame, followTarget
 * moves scrollX/scrollY toward the player. paint then queues backdrop, decoration and visible-tile
 * sprites on ImageRenderer rather than drawing directly. loadSpawns feeds hard-coded per-map
 * object tables through spawnObject into the same sprite queue.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Most fields are static and shared by every instance. The constructor overwrites the screen size
 * and scroll for all of them, and game must be assigned before loadMap, followTarget or
 * drawBackdrop run.
 */
public final class TileMap {
	static byte spawnType=0;
	/**
	 * Index 0 is the number of tile columns and index 1 the number of tiles per column; both are
	 * read as unsigned bytes, so each is 0–255.
	 */
	static int[] mapSize=new int [2];
	static short spawnLayer;
	/**
	 * One flag word per tile ID, in the same order as tileNames; a tile's ID indexes it directly.
	 */
	static short[] tileFlags;
	/**
	 * Read as signed bytes and used as divisors in tileAt, drawTiles and followTarget, so a map
	 * file must give nonzero sizes.
	 */
	static byte tileWidth, tileHeight;
	String[] tileNames; 
	static int screenWidth,screenHeight;
	/**
	 * Scratch pixel position of the tile being queued in drawTiles.
	 */
	int drawX,drawY;
	/**
	 * World x of the screen's left edge. followTarget stores it through a short cast and clamps it
	 * to the map.
	 */
	static int scrollX;
	static int scrollY;
	/**
	 * Used to read player state, shake timer and level; nothing here assigns it.
	 */
	static GameCanvas2 game;
	/**
	 * Vertical step per followTarget call when the camera is more than 8 pixels from its aim.
	 */
	static short scrollSpeed;
	/**
	 * Scratch sprite ID set by spawnObject; a type with no case keeps the previous value.
	 */
	static byte spriteId;
	byte mapIndex;
	
	/**
	 * One byte per cell, column by column; -1 means empty, the low 6 bits are the tile ID and the
	 * top 2 bits the flip.
	 */
	static byte[] tileData;
	
	int tileIndex; // lower 6 bits: tile ID
	/**
	 * Drops only the grid; tileFlags, tileNames and mapSize stay until loadMapFile replaces them.
	 */
	public void clearMap()
	{
		tileData=null;
	}
	/**
	 * Rows are {x, y, type, layer}; the table exists only while loadSpawns runs.
	 */
	static short[][] spawnTable;
	/**
	 * Builds the table for mapId 0–7 and sends each row to spawnObject in order; any other ID
	 * leaves the table null and spawns nothing.
	 */
	public static final void loadSpawns(int mapId)
	{
		spawnTable = null;
		switch(mapId)
		{
			case 0:
				// Rows are grouped by type; the type 11 rows all use layer 21, the rest layer 20.
				spawnTable =new short[][]{
						{493,889,0,20},
						{992,817,0,20},
						{1938,600,0,20},
						{1678,648,0,20},
						{1559,697,0,20},
						{1287,480,0,20},
						{2379,432,0,20},
						{3591,360,0,20},
						
						{715,864,1,20},
						{826,841,1,20},
						{849,840,1,20},
						{1910,600,1,20},
						{1260,480,1,20},
						{2181,648,1,20},
						{2634,697,1,20},
						{2482,432,1,20},
						{2312,384,1,20},
						{3155,360,1,20},
						{3283,360,1,20},
						{2783,145,1,20},
						
						{274,912,2,20},
						{518,888,2,20},
						{881,841,2,20},
						{1023,816,2,20},
						
						{778,840,2,20},
						{1709,649,2,20},
						{1570,697,2,20},
						{1814,648,2,20},
						{1765,648,2,20},
						{1476,697,2,20},
						{1963,600,2,20},
						{2046,600,2,20},
						{1085,481,2,20},
						{1024,480,2,20},
						{2214,647,2,20},
						{2432,696,2,20},
						{2697,648,2,20},
						{2776,649,2,20},
						{3064,552,2,20},
						{2894,600,2,20},
						{2405,432,2,20},
						{2245,384,2,20},
						{2138,337,2,20},
						{2890,360,2,20},
						{3072,360,2,20},
						{3183,361,2,20},
						{3352,361,2,20},
						{3462,361,2,20},
						{1838,169,2,20},
						{2173,216,2,20},
						{2111,217,2,20},
						{2391,193,2,20},
						{2457,192,2,20},
						
						{211,912,3,20},
						{1081,817,3,20},
						{601,869,3,20},
						{1983,599,3,20},
						{1182,481,3,20},
						{2733,648,3,20},
						{2964,601,3,20},
						{2101,336,3,20},
						{2945,360,3,20},
						{3119,361,3,20},
						{3310,361,3,20},
						
						{385,888,4,20},
						{872,841,4,20},
						{1512,697,4,20},
						{1792,648,4,20},
						{1673,649,4,20},
						{1739,648,4,20},
						{2344,695,4,20},
						{2911,600,4,20},
						{2374,431,4,20},
						{2992,361,4,20},
						{3499,361,4,20},
						
						{2622,696,5,20},
						
						{376,889,6,20},
						{669,865,6,20},
						{1740,648,6,20},
						{2432,697,6,20},
						{2063,649,6,20},
						{3113,552,6,20},
						{3247,361,6,20},
						{2771,145,6,20},
						
						{2181,215,6,20},
						{1812,168,6,20},
						
						{906,467,11,21},
						{796,500,11,21},
						{1244,330,11,21},
						{984,616,11,21},
						{859,681,11,21},
						{421,775,11,21},
						{625,746,11,21},
						{1249,619,11,21},
						{1536,488,11,21},
						{1477,535,11,21},
						{1941,373,11,21},
						{2042,454,11,21},
						{1917,271,11,21},
						{1661,168,11,21},
						{1912,80,11,21},
						{1764,323,11,21},
						{1884,479,11,21},
						{1977,532,11,21},
						{2588,319,11,21},
						{2445,338,11,21},
						{2935,218,11,21},
						{3061,233,11,21},
						{2576,542,11,21},
				};
			break;
				case 1:
					spawnTable=new short[][]{
						{101,649,7,20},
						{345,601,7,20},
						{48,648,7,20},
						{871,553,7,20},
						{1517,408,7,20},
						{1816,289,7,20},
						{2151,335,7,20},
						{1444,241,7,20},
						{1339,241,7,20},
						{994,216,7,20},
						
						{293,601,8,20},
						{911,552,8,20},
						{1869,288,8,20},
						{1952,289,8,20},
						{2200,336,8,20},
						{2378,384,8,20},
						{2501,384,8,20},
						{1360,241,8,20},
						{1289,240,8,20},
						{1584,241,8,20},
						{1493,240,8,20},
						{803,313,8,20},
						{885,217,8,20},
						
						{1087,504,9,21},
						
						{32,649,10,21},
						{387,600,10,21},
						{1921,288,10,21},
						{2563,384,10,21},
						{1543,240,10,21},
						{929,216,10,21},
					};
					break;
				case 2:
					spawnTable=new short[][]{
						{158,649,5,21},
						{376,527,5,21},
						{379,408,5,21},
						{278,649,6,21},
						
						{1130,601,6,21},
						
						{1488,385,6,21},
						{1709,400,6,21},
						{1031,288,6,21},
					};
				break;
				case 3:
					spawnTable=new short [][]{
						{79,841,5,21},
						{663,1129,5,21},
						{987,841,5,21},
						{1452,1105,5,21},
						{1589,720,5,21},
						{1025,457,5,21},
						{320,481,5,21},
						
						{203,1129,6,21},
						{498,1129,6,21},
						{743,1129,6,21},
						{798,841,6,21},
						{1116,1130,6,21},
						{164,145,6,21},
						{750,73,6,21},
						{427,73,6,21},
						
						{1221,168,6,21},
						{1796,120,6,21},
					};
				break;
				case 4:
				spawnTable=new short [][]{
					{22,312,0,20},
					
					{42,312,1,20},
					{1255,168,1,20},
					{1404,216,1,20},
					
					{86,312,2,20},
					{351,264,2,20},
					{277,264,2,20},
					{497,216,2,20},
					{742,168,2,20},
					{927,120,2,20},
					{1004,120,2,20},
					{1156,168,2,20},
					{1295,216,2,20},
					{1459,264,2,20},
					
					{163,312,3,20},
					{568,216,3,20},
					{779,168,3,20},
					{1131,168,3,20},
					{1463,264,3,20},
					
					{269,264,4,20},
					{53,312,4,20},
					{533,216,4,20},
					{658,168,4,20},
					{901,120,4,20},
					{1335,216,4,20},
					
					{404,264,6,21},
					{716,168,6,21},
					{1025,120,6,21},
					{1239,168,6,21},
				};
				break;
				case 5:
					spawnTable=new short[][]{
						{28,648,7,20},
						{580,600,7,20},
						{860,505,7,20},
						{1264,433,7,20},
						{1412,433,7,20},
						{1890,432,7,20},
						{1314,290,7,20},
						{1066,240,7,20},
						{258,145,7,20},
						{81,193,7,20},
						{617,96,7,20},
						{722,97,7,20},
						{623,241,7,20},
						{522,240,7,20},
						{1982,145,7,20},
						{1305,96,7,20},
						{984,97,7,20},
						
						{75,648,8,20},
						{426,649,8,20},
						{1043,456,8,20},
						{1339,432,8,20},
						{1505,432,8,20},
						{1838,432,8,20},
						{1922,336,8,20},
						{1734,288,8,20},
						{1362,288,8,20},
						{980,240,8,20},
						{575,241,8,20},
						{311,144,8,20},
						{506,96,8,20},
						{670,97,8,20},
						{1769,144,8,20},
						{1457,96,8,20},
						{1099,96,8,20},
						
						{1957,433,9,21},
						
						{127,648,10,21},
						{624,600,10,21},
						{811,504,10,21},
						{1317,432,10,21},
						{1293,288,10,21},
						{1035,241,10,21},
						{1394,96,10,21},
						{812,96,10,21},
						{606,240,10,21},
						{235,145,10,21},
					};
				break;
				case 6:
					spawnTable=new short[][]{
						{377,385,5,21},
						{125,265,5,21},
						{160,768,6,21},
						{433,768,6,21},
						{620,768,6,21},
						{1075,768,6,21},
						{963,626,6,21},
						{582,528,6,21},
						{386,120,6,21},
						{728,192,6,21},
						{1307,288,6,21},
						{1556,480,6,21},
					};
				break;
				case 7:
					spawnTable=new short[][]{
						{225,616,5,21},
						{614,601,5,21},
						{222,553,5,21},
						
						{55,648,6,21},
						{226,652,6,21},
						{381,241,6,21},
					};
				break;
		}
		// Guards against IDs with no case.
		if(spawnTable!=null)
		{
			for(int i=0; i<spawnTable.length;i++)
			{
				spawnObject(spawnTable[i]);
			}
		}
		// Releases the table so the rows are not kept after spawning.
		spawnTable=null;
	}
		
	/**
	 * Maps the type column to a sprite ID and queues it bottom-left anchored at (x, y) with the
	 * row's layer; for example {493,889,0,20} queues sprite 62 at (493,889) on layer 20.
	 */
	public static final void spawnObject(short[] table)
	{
		// The short type is narrowed to a byte; every table value is 0–11, so nothing is lost.
		spawnType=(byte)table[2];
		spawnLayer=table[3];
		switch(spawnType)
		{
			case 0:
				spriteId=62;
				break;
			case 1:
				spriteId=63;
				break;
			case 2:
				spriteId=64;
				break;
			case 3:
				spriteId=65;
				break;
			case 4:
				spriteId=66;
				break;
			case 5:
				spriteId=50;
				break;
			case 6:
				spriteId=51;
				break;
			case 7:
				spriteId=67;
				break;
			case 8:
				spriteId=68;
				break;
			case 9:
				spriteId=4;
				break;
			case 10:
				spriteId=5;
				break;
			case 11:
				spriteId=86;
				break;
		}
		ImageRenderer.addImageSprite(spriteId,table[0], table[1],ImageRenderer.ANCHOR_BOTTOM_LEFT,(byte)0,spawnLayer);
	}
	/**
	 * Creates a new tile map for a screen of the specified width and height.
	 */
	public TileMap(int width, int height) {
		// Sets the static screen size shared by all instances and resets the camera to the map's
		// top-left corner.
		screenWidth=width;
		screenHeight=height;
		setScroll(0,0);
	}
	
	
	public static final void setScroll(int x, int y) {
		scrollX=x;
		scrollY=y;
	}
	
	/**
	 * Loads the map file and its tile images for the level, then places the camera; a level
	 * outside 0–7 loads nothing and keeps the old index's scroll.
	 */
	public void loadMap(int level)
	{
		mapIndex=(byte)level;
		clearMap();
		switch(mapIndex)
		{
			case 0:
				
				loadMapFile("map0.dat");//load in the map files
				ImageRenderer.loadMapTiles(tileNames,1);
				// On maps 0–3 a respawn returns here, keeping the current scroll. This also skips
				// the clearing of respawning and checkpointSet below, so both keep their values.
				if(game.player.respawning)
					return;
				// The bonus stage starts the camera at a different point of the same map.
				if(!game.player.bonusStage)
				{
					scrollX=0;
					scrollY=628;
				}
				else
				{
					scrollX=3253;
					scrollY=232;
				}
			break;
			case 1: 
				loadMapFile("map1.dat");//load in the map files
				ImageRenderer.loadMapTiles(tileNames,1);
				if(game.player.respawning)
					return;
				if(!game.player.bonusStage)
				{
					scrollX = 0;
					scrollY = 376;
				}
				else
				{
					scrollX=900;
					scrollY=-56;
				}
			break;
			case 2: 
				loadMapFile("map2.dat");//load in the map files
				ImageRenderer.loadMapTiles(tileNames,1);
				if(game.player.respawning)
					return;
				scrollX = 0;
				scrollY = 340;
				break;
			case 3: 
				loadMapFile("map3.dat");//load in the map files	
				ImageRenderer.loadMapTiles(tileNames,1);
				if(game.player.respawning)
					return;
				scrollX = 0;
				scrollY = 856;
				break;
			case 4: 
				// Maps 4–7 set the camera before loading and have no respawn exit, so the start
				// position always applies.
				scrollX = 0;
				scrollY = 28;
				loadMapFile("map4.dat");//load in the map files	
				ImageRenderer.loadMapTiles(tileNames,1);
				break;
			case 5: 
				scrollX=0;
				scrollY=376;
				loadMapFile("map5.dat");//load in the map files	
				ImageRenderer.loadMapTiles(tileNames,1);
				break;
			case 6: 
				scrollX=0;
				scrollY=460;
				loadMapFile("map6.dat");//load in the map files	
				ImageRenderer.loadMapTiles(tileNames,1);
				break;
			case 7: 
				scrollX=0;
				scrollY=376;
				loadMapFile("map7.dat");//load in the map files	
				ImageRenderer.loadMapTiles(tileNames,1);
				break;
		}
		// Reached only when no early return happened, so a later load is treated as a fresh start.
		game.player.respawning=false;
		// Maps 3, 4 and 5 keep an earlier checkpoint; every other map that reaches this line drops
		// it.
		if(mapIndex!=3 && mapIndex!=4 && mapIndex!=5)
			game.player.checkpointSet=false;
	}
	
	/**
	 * Queues each map's background: a half-speed backdrop plus decorations. Maps 0 and 4 share one
	 * look, 1 and 5 another, and 2, 3, 6 and 7 use a black fill under backdrop 2.
	 */
	public void paintLayers(Graphics g) {
			// draw background graphics
		switch (mapIndex) 
		{
			case 0:
			case 4:
			{
				// Backdrop 0 at the camera's top, moving at 50 percent of the horizontal scroll,
				// on layer 1.
				drawBackdrop(0,scrollY,50,1);
				// frameCount % screenWidth is evaluated before the *4, so the sprite slides left 4
				// pixels a frame and jumps back every screenWidth frames. With screenWidth 240 at
				// frame 10 it sits at scrollX+200.
				ImageRenderer.addImageSprite(86,scrollX+screenWidth-GameCanvas.frameCount%screenWidth*4,scrollY+50,ImageRenderer.ANCHOR_BOTTOM_LEFT,(byte)0,2);
				ImageRenderer.addImageSprite(86,scrollX+140+64-GameCanvas.frameCount%screenWidth*2,scrollY+20,ImageRenderer.ANCHOR_BOTTOM_LEFT,(byte)0,21);
				// Past x 988 on map 0 only, two rows of three sprite-74 copies, 76 pixels apart,
				// drift left one pixel a frame at y 845. The second row trails the first by
				// screenWidth-1, and a colored rectangle is queued below them.
				if (mapIndex == 0 && scrollX >= 988)
				{
					for(int i=0; i<3; i++) {
						ImageRenderer.addImageSprite(74,scrollX + screenWidth - 1 - (GameCanvas.frameCount % screenWidth)+ i*76,845,ImageRenderer.ANCHOR_BOTTOM_LEFT,(byte)0,1);
						ImageRenderer.addImageSprite(74,scrollX - (GameCanvas.frameCount % screenWidth) + i*76,845,ImageRenderer.ANCHOR_BOTTOM_LEFT,(byte)0,1);
					}
					ImageRenderer.addFilledSprite((byte)1,scrollX,845,250,180,true,ImageRenderer.ANCHOR_TOP_LEFT,0x4868B8,1);
				}
			}	
			break;
			case 1:
			case 5:
			{
				drawBackdrop(1,scrollY,50,1);
				if(mapIndex==1){
					for(int i=0; i<3; i++) {
						// Same pattern as map 0 but with a fixed 176-frame period at y 683.
						ImageRenderer.addImageSprite(79,scrollX + 175 - (GameCanvas.frameCount % 176)+ i*76,683,ImageRenderer.ANCHOR_BOTTOM_LEFT,(byte)0,1);
						ImageRenderer.addImageSprite(79,scrollX - (GameCanvas.frameCount % 176) + i*76,683,ImageRenderer.ANCHOR_BOTTOM_LEFT,(byte)0,1);	
					}
					ImageRenderer.addFilledSprite((byte)1,scrollX,683,228,110,true,ImageRenderer.ANCHOR_TOP_LEFT,0xE02018,1);
				}
			}	
				break;
			case 2:
			case 3:
			case 6:
			case 7:
				// Covers the whole screen at the camera position with black on layer 0 before the
				// backdrop is queued.
				ImageRenderer.addFilledSprite((byte)1,scrollX,scrollY,screenWidth,screenHeight,true,ImageRenderer.ANCHOR_TOP_LEFT,0x0,0);
				drawBackdrop(2,scrollY,50,1);
				break;	
		}
	}
	
	/**
	 * Queues every non-empty tile in the visible window. startpos is the cell at the camera's
	 * top-left, and two extra columns and rows cover partly visible tiles at both edges. With
	 * 16-pixel tiles, scroll (40,20) and 40 rows per column, startpos is 2*40+1 = 81.
	 */
	public void drawTiles()
	{
		//Loop through map to draw tiles that are on screen
		int startpos = (scrollX/tileWidth)*mapSize[1] + (scrollY/tileHeight);
		int scrX= (screenWidth/tileWidth+2);
		int scrY = (screenHeight/tileHeight+2);
		for(int column=0; column<scrX; column++)
		{
			// Each column's run starts mapSize[1] cells after the previous one, because the grid
			// is stored column by column.
			for(int index=startpos+column*mapSize[1]; index<startpos+column*mapSize[1]+scrY; index++)
			{
				// Cells outside the array are skipped instead of wrapping or throwing.
				if(index>=tileData.length || index <0)
					continue;
				if(tileData[index]!=-1){
					tileIndex = tileIdOf(tileData[index]);
					// drawX comes from the cell's column (index / mapSize[1]) and drawY from its
					// row (index % mapSize[1]).
					drawX=(index/mapSize[1]) * tileHeight;
					drawY=(index%mapSize[1]) * tileWidth;
					byte flip=0;
					// Copies the 0–3 flip value into the byte ImageRenderer expects.
					switch(tileFlipOf(tileData[index]))
					{
						case 0:
							flip=0;
							break;
						case 1:
							flip=1;
							break;
						case 2:
							flip=2;
							break;
						case 3:
							flip=3;
					}
					// Tile images sit after the first MAP_ROW_SIZE image slots, so tile ID n uses
					// image MAP_ROW_SIZE+n; tiles go on layer 10.
					ImageRenderer.addImageRegion(ImageRenderer.MAP_ROW_SIZE+tileIndex,drawX,drawY,0,0,tileWidth,tileHeight,ImageRenderer.ANCHOR_TOP_LEFT,flip,10);//Add this tile to the draw queue
				}
			}
		}
	}
	
	/**
	 * Background first, then tiles, and tiles only once a map is loaded, since drawTiles reads
	 * tileData unconditionally.
	 */
	public void paint(Graphics g) 
	{
		paintLayers(g);
		// draw tiles
		if(tileData!=null)
			drawTiles();
	}
	
	//sets the offsets for the tile map
	public static final void followTarget(int targetX, int targetY,boolean facingLeft)
	{
		// While the screen shakes the camera stays put.
		if(game.shakeTimer>0)
			return;
			
		// set scroll bounds
		int marginX = 55;
		// Vertical aim: the camera tries to sit 160 pixels above the target.
		int marginY = 160;
		// Horizontal tracking only runs on frames the player moved. Facing left keeps the target
		// marginX from the right edge, facing right marginX from the left. Within one moveSpeed of
		// that spot the camera snaps; otherwise it steps moveSpeed toward it. Example: screenWidth
		// 240, moveSpeed 4, facing right, targetX 300, scrollX 200 gives 100 > 55, so scrollX
		// becomes 204.
		if(Player2.moved)
		{
			if(facingLeft)
			{
				if(Math.abs(targetX-(scrollX+screenWidth-marginX))<=Player2.moveSpeed)
					scrollX=targetX-(screenWidth-marginX);
				else
				{
					
					if (targetX-scrollX < screenWidth-marginX)
						scrollX-=Player2.moveSpeed;
					if (targetX-scrollX > screenWidth-marginX)
						scrollX+=Player2.moveSpeed;
				}
			}
			else
			{
				if(Math.abs(targetX-(scrollX+marginX))<=Player2.moveSpeed)
					scrollX=targetX-(marginX);
				else
				{
					if (targetX-scrollX > marginX)
						scrollX+=Player2.moveSpeed;
					if (targetX-scrollX < marginX)	
						scrollX-=Player2.moveSpeed;
				}
			}
			// keep scrolling inside map
			scrollX=(short)(Math.max(scrollX, 0));
			// Right bound is the map's pixel width minus the screen width.
			scrollX=(short)(Math.min(scrollX, (mapSize[0]*tileWidth) - (screenWidth)));
		}	
		
		// The aim is scrollY = targetY - 160. A gap above 160 steps down by scrollSpeed, a gap
		// below 160 steps up, and exactly 160 leaves it. Either branch snaps to the aim when
		// within 8 pixels: targetY 500 and scrollY 330 steps, while scrollY 335 snaps to 340.
		if(Math.abs(scrollY-targetY)>marginY)
		{
			if(Math.abs(scrollY-targetY+marginY)>=8)
				scrollY+=scrollSpeed;
			else
				scrollY=(short)(targetY-marginY);
		}
		if (Math.abs(scrollY-targetY)<marginY)
		{
			if(Math.abs(scrollY-targetY+marginY)>=8)	
				scrollY-=scrollSpeed;
			else
				scrollY=(short)(targetY-marginY);
		}
		// keep scrolling inside map
		scrollY=(short)(Math.max(scrollY, 0));
		// Bottom bound is the map's pixel height minus the screen height.
		scrollY=(short)(Math.min(scrollY, (mapSize[1]*tileHeight) - (screenHeight)));
				
	}

	/**
	 * Returns true if this image is inside a tile that's empty.
	 */
	public static final boolean isEmpty(int x, int y) {
		// Positions outside the map count as empty, because tileAt gives -1 there.
		return tileAt(x, y) == -1;
	}
	/**
	 * Returns true if this image is inside a tile that's walkable.
	 */
	public static final boolean isWalkable(int x, int y) {
		// The flag bits used in tileFlags are: 0 solid, 1 hazard, 7 water, 8 ladder, 10 walkable, 11
		// clear above, 12 clear below.
		return tileAt(x, y) == -1 || ImageRenderer.testBit(tileFlags[tileIdOf(tileAt(x, y))],(byte)10);
	} 
	/**
	 * Returns true if this image is inside a solid (non-empty) tile.
	 */
	public static final boolean isSolid(int x, int y) {
		// With no map loaded nothing blocks.
		if(tileData != null)
			return tileAt(x, y) != -1 && ImageRenderer.testBit(tileFlags[tileIdOf(tileAt(x, y))],(byte)0);
		else
			return false;
	}
	/**
	 * Returns true if nonsolid space is clear above
	 */
	public static final boolean isClearAbove(int x, int y) {
		// With no map loaded every space counts as clear.
		if(tileData == null)
			return true;
		else
			return tileAt(x, y) == -1 || ImageRenderer.testBit(tileFlags[tileIdOf(tileAt(x, y))],(byte)11);
	}
	/**
	 * Returns true if nonsolid space is clear below
	 */
	public static final boolean isClearBelow(int x, int y) {
		if(tileData == null)
			return true;
		else
			return tileAt(x, y) == -1 || ImageRenderer.testBit(tileFlags[tileIdOf(tileAt(x, y))],(byte)12);
	}
	/**
	 * Returns true if this image is inside a hazard tile.
	 */
	public static final boolean isHazard(int x, int y) {
		// Empty or out-of-map cells and an unloaded map are never hazards.
		if(tileData!=null)
			return tileAt(x, y) != -1 && ImageRenderer.testBit(tileFlags[tileIdOf(tileAt(x, y))],(byte)1);
		else
			return false;
	}
	/**
	 * Gets the tile at the specified position. If the position is
	 * out of bounds, this function returns -1.
	 */
	public static final byte tileAt(int x, int y) {
		// Tiles are stored column by column: index = column * mapSize[1] + row. With 16-pixel
		// tiles, a column height of 40, x=35 and y=20, that is 2*40+1 = 81. tileData must already
		// be loaded. A y above or below the map gives -1 rather than a tile of the next column.
		int result=(x/tileWidth)*mapSize[1]+(y/tileHeight);
		return (y>=0 && y/tileHeight<mapSize[1] && result>=0 && result<tileData.length) ? tileData[result] : -1;
	}
	/**
	 * Gets the flip (bits 6-7) of the given tile
	 */
	public static final int tileFlipOf(int tile)
	{
		// The top two bits (6–7) give the flip 0–3, so a tile byte of 0xC5 is flip 3 with ID
		// 5.
		return ((tile>> 6) & 3);
	}
	
	/**
	 * Returns bit 6 of the given tile.
	 */
	public static final int tileFlagBit(int tile)
	{
		// Shifting left one then right seven brings bit 6 down to bit 0; for 0x40 this gives 0x80
		// >> 7 = 1.
		return ((tile<<1) >> 7) & 1;
	}
	/**
	 * Check if the image is on a ladder
	 */
	public static final boolean isLadder(int x, int y){
		// The isEmpty check comes first because tileIdOf(-1) is 63, which would otherwise read
		// tile 63's flags.
		if(tileData != null && !isEmpty(x,y))
			return ImageRenderer.testBit(tileFlags[tileIdOf(tileAt(x, y))],(byte)8);
		else
			return false;
	}
	/**
	 * Same guard as isLadder, testing flag bit 7.
	 */
	public static final boolean isWater(int x, int y){
		if(tileData != null && !isEmpty(x,y))
			return ImageRenderer.testBit(tileFlags[tileIdOf(tileAt(x, y))],(byte)7);
		else
			return false;
	}
	public static int tileIdOf(int tile)
	{
		// The low 6 bits give the tile ID (0–63), which indexes tileFlags. The byte -1 (0xFF) is
		// reserved for "empty", so ID 63 with type 3 cannot be stored as a tile.
		return tile & 0x3F;
	}
	/**
	 * Adds 256 to negative bytes, so -1 becomes 255; used for the map dimensions.
	 */
	static final int toUnsigned(byte in)
	{
		int out=in;
		if(in<0)
			out += 256;
		return out;
	}
	
	//Draws the backdrop images and allows them to scroll
	public static final void drawBackdrop(int imageNum,int backdropY,int scrollPercent,int layer)
	{
		// Tiles a cached image horizontally at the given y and scroll scale, and adds an animated
		// figure per copy on some levels.
		int imageWidth=ImageRenderer.getCachedImage(imageNum).getWidth();
		int imageHeight =ImageRenderer.getCachedImage(imageNum).getHeight();
		// add extra slides to make sure that there are enough slides that fill the screen
		int copyCount = (screenWidth / imageWidth)+100;
		// With a scale of 50, the backdrop moves at half the scroll speed. For example, scrollX
		// 400 gives backdropX 200.
		int backdropX=scrollX * scrollPercent * 10 / 1000;
		// Moves the first copy right in whole image widths until it starts at most one width left
		// of the screen edge. With width 176, scrollX 400 and backdropX 200, one step gives 376,
		// which covers 376–552 and so includes 400.
		while(scrollX-backdropX>=imageWidth) 
			backdropX+=imageWidth;
		// Each copy is placed one image width to the right of the last.
		for(int i=0; i<copyCount; i++)
		{
			ImageRenderer.addImageRegion(imageNum, backdropX+i*imageWidth , backdropY, 0, 0, imageWidth, imageHeight, ImageRenderer.ANCHOR_TOP_LEFT, (byte)0, layer);
			// The extra figure is drawn only when the level is 2, 3, 6 or 7; other levels get
			// plain backdrop copies.
			if (game.level != 2 && game.level != 6 && game.level != 3 && game.level != 7) continue;
			Object clip = null;
			byte[] parts = null;
			// A three-frame cycle picks which parts array is passed along with the same clip
			// table.
			switch (GameCanvas.frameCount % 3) {
				case 0:
					parts = new byte[] { 0, 0, 0, 0, 0, 2, 15, -14, 15, 0 };
					break;
				case 1:
					parts = new byte[] { 0, 0, 0, 0, 0, 3, 15, -14, 15, 0 };
					break;
				case 2:
					parts = new byte[] { 0, 0, 0, 0, 0, 1, 14, -14, 15, 0 };
			}
			clip = new byte[][] {
					{0,1,40,39},
					{40,1,11,14},
					{42,15,10,13},
					{41,28,10,12}
			};

			// The figure sits 20 pixels left of and 114 below each copy's corner and uses
			// animation frame frameCount % 3.
			Enemy.drawFrames((byte) 45, parts, backdropX+i*imageWidth-20, backdropY+114, GameCanvas.frameCount % 3, true, 9, (byte[][])clip);
			clip = null;
		}
	}

	/**
	 * Reads, in order: columns and rows as unsigned bytes, tile width and height as signed bytes,
	 * columns*rows tile bytes, a short name count, then for each name a length byte, its bytes and
	 * a short flag word. An IOException is printed and whatever was read so far stays in place.
	 */
	public void loadMapFile(String fileName)
	{
		// Both are nulled first so the null checks in the queries report no map until the new grid
		// exists.
		tileData=null;
		tileFlags = null;
		DataInputStream dis=new DataInputStream(getClass().getResourceAsStream(fileName));
		try {
			mapSize[0]=toUnsigned(dis.readByte());
			mapSize[1]=toUnsigned(dis.readByte());
			tileWidth=dis.readByte();
			tileHeight=dis.readByte();
			// Sized from the two header bytes, so the grid holds at most 255*255 cells.
			tileData=new byte[mapSize[0]*mapSize[1]];
			dis.readFully(tileData);
			int nameCount=dis.readShort();
			tileNames=new String[nameCount];
			tileFlags = new short[nameCount];
			for(int i=0; i<nameCount;i++){
				byte[] nameBytes=new byte[dis.readByte()];
				dis.readFully(nameBytes);
				// Decoded with the platform default character set.
				tileNames[i]=new String(nameBytes);
				tileFlags[i] = dis.readShort();
			}
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
