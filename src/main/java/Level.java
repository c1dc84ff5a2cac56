/*
 * Holds one level's tile grid, camera, hero, enemies and movers, and draws and steps them each
 * frame. loadLevel fills shared Assets tables and reads the map for currentLevel. It then places
 * the hero, clamps the camera and builds Monster and Mover arrays from filtered map entries. It
 * must succeed before paintWorld, updateWorld or paintHud run, because they read these fields
 * without checks. updateWorld moves the hero, eases the camera toward it and steps every actor,
 * nulling slots flagged removed; paintWorld draws back to front. lives and score are static, so
 * they outlive a Level instance.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Level {
	/**
	 * Picks the map file "/data/<n>.map" and, in loadLevel, the hero spawn point; only values 0 to
	 * 5 have a spawn point there.
	 */
	static byte currentLevel = 0;
	/** 瓦片的宽度和高度，以像素为单位 */
	static final int TW = 16, TH = 16;

	/** 摄像机坐标偏移量，以像素为单位 */
	short cameraX, cameraY;
	/** 地图的列数 */
	private short mapCols;
	/** 地图的行数 */
	short mapRows;
	/** [地图的行数][列数] */
	short[][] tiles;
	/** 地图的对象数据 */
	private short[][] mapData;

	/** 视口宽度 */
	final short viewWidth;
	/** 视口高度 */
	private short viewHeight;

	/** 背景图像 */
	private Image backImage;
	
	/**
	 * Static, so screens can reach these without a Level; midMenuImage and yesNoImage are reloaded
	 * by every loadLevel.
	 */
	public static Image midMenuImage,gameOverImage;//中间的菜单图像
	private Image hudImage;
	public static Image yesNoImage;
	/**
	 * Built in loadLevel; once it is flagged removed, updateWorld switches to screen 16.
	 */
	public Player2 hero;
	/**
	 * Slots line up with the filtered map entries; a slot is null when the entry's kind has no
	 * case in loadLevel or after the enemy was removed.
	 */
	public Monster[] enemies;
	/**
	 * Set to the last kind-1 mover loaded; touching a kind-6 mover puts it in state 1.
	 */
	public Mover exitFlag;
	/** 可移动物体 */
	public Mover[] movers;
	
	/**
	 * Not reset by loadLevel, unlike score, so the count carries across levels.
	 */
	public static int lives=2;
	public static int score=0;

	/**
	 * Each Mover constructor takes this as its id and increments it; loadLevel zeroes it first, so
	 * ids restart at 0 for each level.
	 */
	public int idCounter;
	/** 默认值为-1,在加载关卡时初始化 */
	public int goldTotal;
	/** 背景滚动偏移量 */
	private static int bgOffsetA = 352, bgOffsetB = 176;
	/** 计时器 */
	private int tick;

	/**
	 * The view size is read from the current GameCanvas, so the canvas must exist first; the
	 * Font.getFont results are not kept.
	 */
	public Level() {
		Font.getFont(0, 0, 8);
		Font.getFont(0, 0, 0);
		Font.getFont(0, 0, 16);
		Font.getFont(0, 1, 8);
		Font.getFont(0, 1, 0);
		Font.getFont(0, 1, 16);
		viewWidth = (short) GameCanvas.getGame().width;
		viewHeight = (short) GameCanvas.getGame().height;
		goldTotal = -1;
		tick = 0;
	}

	/**
	 * Drops the image references at indexes 14 and 17 to 21 before calling Assets.unloadAssets(0).
	 */
	static void releaseSprites() {
		Assets.images[14] = null;
		Assets.images[17] = null;
		Assets.images[18] = null;
		Assets.images[19] = null;
		Assets.images[20] = null;
		Assets.images[21] = null;
		Assets.unloadAssets(0);
	}

	/** 加载关卡数据 */
	final boolean loadLevel() {
		final short[][] enemyArray2, allTileArray;
		try {
			// Must be zeroed before any Mover below is constructed, because those constructors
			// read and increment it.
			idCounter = 0;
			// The order matters: buildLookup takes the spriteDefs just loaded, and paintWorld
			// later indexes spriteDefs by tile id.
			Assets.spriteDefs = Assets.loadDrawPos("/data/nDrawPos.bin");
			Assets.npcData = Assets.loadNpcs("/data/npc.bin");
			Assets.initTables();
			Assets.spriteFrames = Assets.loadFrames();
			Assets.tileFlags = Assets.buildLookup(Assets.spriteDefs);
			// 装载地图
			final short[][][] levelMapData = Assets.loadMap("/data/" + (currentLevel+"") + ".map");
			// Entry 0 of the map is the tile grid [row][col]; entry 2 holds object records whose
			// [0], [1] and [2] are used below as kind, x and y.
			tiles = levelMapData[0];
			
			mapData = levelMapData[2];
			Assets.filterByType(mapData, new int[0]);
			GameMIDlet.gameScreen.musicPlayer = null;
			Assets.loadSprites();
			// A map with no rows makes tiles[0] throw; the catch below then makes loadLevel return
			// false.
			this.mapRows = (short) tiles.length;
			this.mapCols = (short) tiles[0].length;
			// 按关卡设置玩家出生点
			if (currentLevel == 0) {
				hero = new Player2(4, 400);
			} else if (currentLevel == 1) {
				hero = new Player2(24, 50);
			}else if (currentLevel == 2) {
				hero = new Player2(24, 300);
			}else if (currentLevel == 3) {
				hero = new Player2(24, 80);
			}else if (currentLevel == 4) {
				hero=new Player2(176,432);
			}else if (currentLevel == 5) {
				hero=new Player2(24,30);
			}
			// 以玩家位置初始化摄像机
			short heroX = (short) this.hero.posX;
			short heroY = (short) this.hero.posY;
			// For an even view width both branches give heroX - halfView: width 176, hero at 200
			// gives cameraX 112. Odd widths differ by one pixel. Vertically the hero sits 30 px
			// below the centre.
			int halfView = this.viewWidth >> 1;
			if (!this.hero.facingLeft) {
				this.cameraX = (short) (heroX - halfView);
			} else {
				this.cameraX = (short) (heroX - this.viewWidth + halfView);
			}
			this.cameraY = (short) (heroY - (this.viewHeight >>> 1) - 30);
			// Clamps to the map in pixels (tiles times 16). The second step keeps the right edge
			// inside: 40 columns (640 px), width 176, cameraX 500 gives min(640, 676) - 176 = 464.
			// It runs after the max, so a map narrower than the view ends with a negative camera.
			this.cameraX = (short) Math.max(0, this.cameraX);
			this.cameraX = (short) (Math.min(this.mapCols << 4, this.cameraX + this.viewWidth) - this.viewWidth);
			this.cameraY = (short) Math.max(0, this.cameraY);
			this.cameraY = (short) Math.min(this.cameraY, (this.mapRows << 4) - this.viewHeight);
			// 根据关卡数据文件加载敌人
			enemyArray2 = Assets.filterByType(this.mapData, new int[] { 0, 2,
					3, 31, 32, 33, 34, 35, 36, 37, 41, 42
			});
			this.enemies = new Monster[enemyArray2.length];
			System.out.println();
			for (int i = 0; i < enemyArray2.length; ++i) {
				// The last three constructor values are shared by kind group; kind 0 passes the
				// filter but has no case, so its slot stays null.
				switch (enemyArray2[i][0]) {
				case 2:
				case 3:
				case 32:
				case 36:
				case 41:
				case 42:
					this.enemies[i] = new Monster(enemyArray2[i][0],
							enemyArray2[i][1], enemyArray2[i][2], 50, 50, 5);
					break;
				case 31:
					this.enemies[i] = new Monster(enemyArray2[i][0],
							enemyArray2[i][1], enemyArray2[i][2], 80, 100, 0);

					break;
				case 33:
				case 34:
					this.enemies[i] = new Monster(enemyArray2[i][0],
							enemyArray2[i][1], enemyArray2[i][2], 50, 100, 0);

					break;
				case 35:
				case 37: {
					this.enemies[i] = new Monster(enemyArray2[i][0],
							enemyArray2[i][1], enemyArray2[i][2], 180, 170, 0);

					break;
				}
				}
				if (this.enemies[i] != null) {
					System.out.print("," + this.enemies[i].kind);
				}
			}
			System.out.println();
			// 读取并生成可动物体
			allTileArray = Assets.filterByType(
					this.mapData,
					new int[] { 1, 4, 6, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17,
							18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 29, 38, 40,
							43, 44, 45, 46 });
			// Every filtered entry gets a Mover through the default case, so movers has no null
			// slots right after loading.
			this.movers = new Mover[allTileArray.length];
			for (int i = 0; i < this.movers.length; ++i) {
				switch (allTileArray[i][0]) {
				// If the map holds several kind-1 entries, the last one becomes exitFlag.
				case 1:
					this.movers[i] = new Mover(allTileArray[i][0],
							allTileArray[i][1], allTileArray[i][2], 0, true);
					this.exitFlag = this.movers[i];
					break;
				case 6:
					this.movers[i] = new Mover(allTileArray[i][0],
							allTileArray[i][1], allTileArray[i][2], 0, true);
					break;
				// Kind 24 falls by its speed each update once triggered, so 8 here is its fall
				// rate in pixels; kinds 1 and 6 get speed 0.
				case 24:
					this.movers[i] = new Mover(allTileArray[i][0],
							allTileArray[i][1], allTileArray[i][2], 8, true);
					break;
				default:
					this.movers[i] = new Mover(allTileArray[i][0],
							allTileArray[i][1], allTileArray[i][2], 5, true);
					break;
				}
			}
			// Must run here, before updateWorld nulls any slot, since countGold reads every
			// element.
			this.goldTotal = countGold(this.movers, 11);
			System.out.println("Total gold : " + this.goldTotal);
			score=0;
			// 装载图像
			backImage = Assets.loadImage("/back176.png");
			midMenuImage = Assets.loadImage("/Midmenu.png");
			yesNoImage = Assets.loadImage("/YesNo.png");
			hudImage = Assets.loadImage("/br176.png");
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/** 渲染游戏世界 */
	final void paintWorld(final Graphics graphics) {
		graphics.setClip(0, 0, GameCanvas.getGame().width,
				GameCanvas.getGame().height);
		// Levels 0 to 3 fill the view with a solid colour and draw the backdrop anchored at bottom
		// centre (HCENTER | BOTTOM = 33). Later levels only set black and clear the clip.
		if (currentLevel <= 3) {
			graphics.setColor(963060);
			graphics.fillRect(0, 0, GameCanvas.getGame().width,
					GameCanvas.getGame().height);
			// 绘制背景图片
			graphics.drawImage(this.backImage, this.viewWidth >> 1, this.viewHeight,33);
			// Both offsets fall by one per frame, and a value below -176 wraps to 176; they
			// advance only on levels 0 to 3.
			--bgOffsetB;
			if (--bgOffsetA < -176) {
				bgOffsetA = 176;
			}
			if (bgOffsetB < -176) {
				bgOffsetB = 176;
			}
		} else {
			graphics.setColor(0);
			graphics.setClip(0, 0, GameCanvas.getGame().width,
					GameCanvas.getGame().height);
		}
		// 绘制瓦片
		/*
		 * 摄像机坐标除以瓦片大小，得到起始的数组索引
		 */
		int firstRow = this.cameraY / TH;
		// The camera is at least 0 after clamping, so integer division gives the first visible
		// tile.
		int firstCol = this.cameraX / TW;
		/*
		 * 视口所覆盖的瓦片行数和列数
		 */
		int mapViewHeight = GameCanvas.getGame().height / TH + 1;
		// The +1 covers a partly visible tile when the camera is not on a tile boundary; the
		// inclusive loops below draw one tile more than this.
		int mapViewWidth = GameCanvas.getGame().width / TW + 1;

		// Keeps the last drawn index at the grid end: 30 rows, firstRow 20 and 14 visible give 9,
		// so rows 20 to 29 are drawn.
		if (firstRow + mapViewHeight >= this.tiles.length) {
			mapViewHeight = this.tiles.length - 1 - firstRow;
		}
		if (firstCol + mapViewWidth >= this.tiles[0].length) {
			mapViewWidth = this.tiles[0].length - 1 - firstCol;
		}

		for (int row = firstRow; row <= firstRow + mapViewHeight; ++row) {
			for (int col = firstCol; col <= firstCol + mapViewWidth; ++col) {
				try {
					// A negative id marks an empty cell. spriteDefs[id][0] selects the image, [1]
					// to [4] go to drawClippedImage as given, and an optional [5] is the
					// transform, 0 if absent.
					if (this.tiles[row][col] >= 0) {
						final short tileId = this.tiles[row][col];
						short transform = 0;
						if (Assets.spriteDefs[tileId].length >= 6) {
							transform = Assets.spriteDefs[tileId][5];
						}
						SpriteRenderer.drawClippedImage(graphics,
								Assets.images[Assets.spriteDefs[tileId][0]],
								Assets.spriteDefs[tileId][1],
								Assets.spriteDefs[tileId][2],
								Assets.spriteDefs[tileId][3],
								Assets.spriteDefs[tileId][4], (col << 4)
										- this.cameraX, (row << 4)
										- this.cameraY, transform);
					}
				} catch (Exception ex) {
					// Any error is caught per tile, so one bad id skips only that tile.
					System.out.println();
				}
			}
		}

		// 绘制可移动物体
		for (int i = 0; i < this.movers.length; ++i) {
			if (this.movers[i] != null) {
				this.movers[i].render(graphics);
			}
		}
		// 绘制敌人们
		for (int i = 0; i < this.enemies.length; ++i) {
			if (this.enemies[i] != null) {
				this.enemies[i].render(graphics);
			}
		}
		this.hero.render(graphics);
		// Actor rendering may have narrowed the clip, so it is reset to the full view before
		// effects are drawn.
		graphics.setClip(0, 0, GameCanvas.getGame().width, GameCanvas.getGame().height);
		EffectPool.drawAll(graphics);
		// The overlay covers a fixed 240x320 area, with text centred on the canvas (HCENTER | TOP
		// = 17). updateWorld clears the flag within 4 updates.
		if (Player2.loading) {
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setColor(16777215);
			graphics.drawString("载入中...",
					GameCanvas.getGame().width / 2,
					GameCanvas.getGame().height / 2, 17);
		}
	}

	/** 更新关卡 */
	final void updateWorld() {
		// While assets load, nothing moves: no hero, camera, actor or effect update.
		if (Assets.isLoading()) {
			return;
		}
		// The hero is updated before the camera follows, so the camera tracks this update's
		// position.
		this.hero.update();
		short heroX = (short) this.hero.posX;
		short heroY = (short) this.hero.posY;
		int halfView = this.viewWidth >> 1;
		// The camera moves 10 px per update toward its target and snaps when within 10. With
		// halfView 88, cameraX 100 and heroX 150, 100 + 88 - 150 = 38 is over 10, so cameraX
		// becomes 90.
		if (!this.hero.facingLeft) {
			if (this.cameraX + halfView - heroX > 10) {
				this.cameraX -= 10;
			} else if (this.cameraX + halfView - heroX < -10) {
				this.cameraX += 10;
			} else {
				this.cameraX = (short) (heroX - halfView);
			}

		} else if (this.cameraX + this.viewWidth - halfView - heroX > 10) {
			this.cameraX -= 10;
		} else if (this.cameraX + this.viewWidth - halfView - heroX < -10) {
			this.cameraX += 10;
		} else {
			cameraX = (short) (heroX - viewWidth + halfView);
		}
		// Same scheme vertically: the target is heroY - viewHeight/2 - 30, reached in steps of 30
		// px.
		if (this.cameraY + (this.viewHeight >>> 1) + 30 - heroY > 30) {
			this.cameraY -= 30;
		} else if (this.cameraY + (this.viewHeight >>> 1) + 30 - heroY < -30) {
			this.cameraY += 30;
		} else {
			this.cameraY = (short) (heroY - (this.viewHeight >>> 1) - 30);
		}
		// 检查边界
		this.cameraX = (short) Math.max(0, this.cameraX);
		this.cameraX = (short) (Math.min(this.mapCols << 4, this.cameraX
				+ this.viewWidth) - this.viewWidth);
		this.cameraY = (short) Math.max(0, this.cameraY);
		this.cameraY = (short) Math.min(this.cameraY,
				(this.mapRows << 4) - this.viewHeight);

		for (int i = 0; i < this.enemies.length; ++i) {
			if (this.enemies[i] != null) {
				// A removed enemy is cleared here without another update, while a mover is cleared
				// in the same update that flagged it.
				if (this.enemies[i].removed) {
					this.enemies[i] = null;
				} else {
					this.enemies[i].update();
				}
			}
		}
		for (int i = 0; i < this.movers.length; ++i) {
			if (this.movers[i] != null) {
				this.movers[i].update();
				if (this.movers[i].removed) {
					this.movers[i] = null;
				}
			}
		}
		// Hits are re-armed every 14 updates.
		if (++Actor.hitTicks % 14 == 0) {
			Actor.canHit = true;
		}
		// The switch happens while the rest of this update, such as effects, still runs.
		if(this.hero.removed){
			GameCanvas.getGame().switchScreen(16);
		}
		// Actor.counter rises once per update, so the loading overlay is cleared on the next
		// multiple of 4.
		if(++Actor.counter %4==0){
			Player2.loading=false;
		}
		EffectPool.updateAll();
	}

	/**
	 * Input is handled here, apart from updateWorld, so callers choose when input is read relative
	 * to stepping.
	 */
	final void updatePlayer() {
		this.hero.handleInput();
	}


	/**
	 * Draws into the top 32 px strip only; health is expected as 0 to 100.
	 */
	protected final void paintHud(final Graphics g, final int health) {
		g.setClip(0, 0, GameCanvas.getGame().width, 32);
		g.drawImage(hudImage, 0, 0, 0);
		g.setColor(16777215);
		g.setFont(Font.getFont(0, 0, 8));
		//剩余命数
		g.drawString(
				"×"+lives, 36,2,
						0);
		//分数
		g.drawString((score)+"",100,2,0);
		//绘制动画图标
		++tick;
		// tick rises once per HUD paint, so the icon cycles frames 0, 1, 2, 3 of sprite 11, placed
		// at camera plus (90, 20).
		switch (tick % 4) {
        case 0: {
            SpriteRenderer.drawSprite(g, 11, 1, 0, TriEyeGame.getLevel().cameraX + 90,
                    TriEyeGame.getLevel().cameraY + 20, true);
            break;
        }
        case 1: {
            SpriteRenderer.drawSprite(g, 11, 1, 1, TriEyeGame.getLevel().cameraX + 90,
                    TriEyeGame.getLevel().cameraY + 20, true);
            break;
        }
        case 2: {
            SpriteRenderer.drawSprite(g, 11, 1, 2, TriEyeGame.getLevel().cameraX + 90,
                    TriEyeGame.getLevel().cameraY + 20, true);
            break;
        }
        case 3: {
            SpriteRenderer.drawSprite(g, 11, 1, 3, TriEyeGame.getLevel().cameraX + 90,
                    TriEyeGame.getLevel().cameraY + 20, true);
            break;
        }
    }

		// 生命值条
		final byte[][] bars = { { 1, 33, 23, 42, 10 },
				{ 0, 40, 5, 66, 10 } };
		g.setColor(16711680);
		// Width scales health from 0-100 to 42 px, so 50 gives 21 px; height is 5 px.
		g.fillRect(bars[0][1], bars[0][2], health * bars[0][3] / 100,
				bars[0][4] / 2);

	}

	/**
	 * Reads kind from every slot without a null check, so it only works while the array has no
	 * nulls, as right after loadLevel fills it.
	 */
	private static int countGold(final Mover[] array, final int kind) {
		int count = 0;
		for (int i = array.length - 1; i >= 0; --i) {
				if (array[i].kind == kind) {
				++count;
			}
		}
		return count;
	}
}
