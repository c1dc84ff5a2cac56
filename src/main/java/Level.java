import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Level {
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
	
	public static Image midMenuImage,gameOverImage;//中间的菜单图像
	private Image hudImage;
	public static Image yesNoImage;
	public Player2 hero;
	public Monster[] enemies;
	public Mover exitFlag;
	/** 可移动物体 */
	public Mover[] movers;
	
	public static int lives=2;
	public static int score=0;

	public int idCounter;
	/** 默认值为-1,在加载关卡时初始化 */
	public int goldTotal;
	/** 背景滚动偏移量 */
	private static int bgOffsetA = 352, bgOffsetB = 176;
	/** 计时器 */
	private int tick;

	public Level() {
		Font.getFont(0, 0, 8);
		Font.getFont(0, 0, 0);
		Font.getFont(0, 0, 16);
		Font.getFont(0, 1, 8);
		Font.getFont(0, 1, 0);
		Font.getFont(0, 1, 16);
		viewWidth = (short) ((GameCanvas) GameCanvas.getGame()).width;
		viewHeight = (short) ((GameCanvas) GameCanvas.getGame()).height;
		goldTotal = -1;
		tick = 0;
	}

	static void releaseSprites() {
		Assets.images[14] = (Image) (null);
		Assets.images[17] = (Image) (null);
		Assets.images[18] = (Image) (null);
		Assets.images[19] = (Image) (null);
		Assets.images[20] = (Image) (null);
		Assets.images[21] = (Image) (null);
		Assets.unloadAssets(0);
	}

	/** 加载关卡数据 */
	final boolean loadLevel() {
		final short[][] enemyArray2, allTileArray;
		try {
			// Reset before any Mover is built, so mover ids restart at 0 on each load.
			idCounter = 0;
			// spriteDefs must load before buildLookup, which reads it.
			Assets.spriteDefs = Assets.loadDrawPos("/data/nDrawPos.bin");
			Assets.npcData = Assets.loadNpcs("/data/npc.bin");
			Assets.initTables();
			Assets.spriteFrames = Assets.loadFrames();
			Assets.tileFlags = Assets.buildLookup(Assets.spriteDefs);
			// 装载地图
			final short[][][] levelMapData = Assets.loadMap("/data/" + (currentLevel+"") + ".map");
			// Map part 0 is tiles[row][col]; part 2 holds object records laid out as {kind, x, y,
			// ...}.
			tiles = levelMapData[0];
			
			mapData = levelMapData[2];
			Assets.filterByType(mapData, new int[0]);
			GameMIDlet.gameScreen.musicPlayer = null;
			Assets.loadSprites();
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
			Level self = this;
			short pX6 = (short) self.hero.posX;
			short pY6 = (short) self.hero.posY;
			boolean dir6 = self.hero.facingLeft;
			// px holds the hero's Y and py its X.
			short px = pY6;
			short py = pX6;
			Level self2 = this;
			int clampXHalf = (int) (self2.viewWidth >> 1);
			if (!dir6) {
				self2.cameraX = (short) (py - clampXHalf);
			} else {
				self2.cameraX = (short) (py - self2.viewWidth + clampXHalf);
			}
			// Puts the hero 30 px below the view centre, since screen Y = heroY - cameraY =
			// viewHeight/2 + 30.
			self2.cameraY = (short) (px - (self2.viewHeight >>> 1) - 30);
			self2.cameraX = (short) Math.max(0, self2.cameraX);
			// Tiles are 16 px, so mapCols << 4 is the map width and the view's right edge stops
			// there. With 40 columns and a 176 px view, cameraX tops out at 464.
			self2.cameraX = (short) (Math.min(self2.mapCols << 4, self2.cameraX + self2.viewWidth) - self2.viewWidth);
			self2.cameraY = (short) Math.max(0, self2.cameraY);
			self2.cameraY = (short) Math.min(self2.cameraY, (self2.mapRows << 4) - self2.viewHeight);
			// 根据关卡数据文件加载敌人
			enemyArray2 = Assets.filterByType(this.mapData, new int[] { 0, 2,
					3, 31, 32, 33, 34, 35, 36, 37, 41, 42
			});
			this.enemies = new Monster[enemyArray2.length];
			System.out.println();
			for (int i = 0; i < enemyArray2.length; ++i) {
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
			this.movers = new Mover[allTileArray.length];
			for (int i = 0; i < this.movers.length; ++i) {
				switch (allTileArray[i][0]) {
				case 1:
					this.movers[i] = new Mover(allTileArray[i][0],
							allTileArray[i][1], allTileArray[i][2], 0, true);
					// With several kind 1 objects, the last one becomes exitFlag.
					this.exitFlag = this.movers[i];
					break;
				case 6:
					this.movers[i] = new Mover(allTileArray[i][0],
							allTileArray[i][1], allTileArray[i][2], 0, true);
					break;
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
			// Counted before any mover slot is cleared to null.
			this.goldTotal = countGold(this.movers, 11);
			System.out.println("Total gold : " + this.goldTotal);
			// Score restarts on each load; lives carry over.
			score=0;
			// 装载图像
			String backStr = "/back176.png";
			String pngStr = "/br176.png";
			backImage = Assets.loadImage(backStr);
			midMenuImage = Assets.loadImage("/Midmenu.png");
			yesNoImage = Assets.loadImage("/YesNo.png");
			hudImage = Assets.loadImage(pngStr);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/** 渲染游戏世界 */
	final void paintWorld(final Graphics graphics) {
		graphics.setClip(0, 0, ((GameCanvas) GameCanvas.getGame()).width,
				((GameCanvas) GameCanvas.getGame()).height);
		Graphics g6 = graphics;
		Level self = this;
		if (currentLevel <= 3) {
			g6.setColor(963060);
			g6.fillRect(0, 0, ((GameCanvas) GameCanvas.getGame()).width,
					((GameCanvas) GameCanvas.getGame()).height);
			// 绘制背景图片
			g6.drawImage(self.backImage, self.viewWidth >> 1, self.viewHeight,33);
			// Both offsets step down 1 per frame and wrap to 176 once below -176.
			--bgOffsetB;
			if (--bgOffsetA < -176) {
				bgOffsetA = 176;
			}
			if (bgOffsetB < -176) {
				bgOffsetB = 176;
			}
		} else {
			g6.setColor(0);
			g6.setClip(0, 0, ((GameCanvas) GameCanvas.getGame()).width,
					((GameCanvas) GameCanvas.getGame()).height);
		}
		// 绘制瓦片
		Graphics g9 = graphics;
		Level Self = this;
		/*
		 * 摄像机坐标除以瓦片大小，得到起始的数组索引
		 */
		int mapCellBaseX = Self.cameraY / 16;
		int mapCellBaseY = Self.cameraX / 16;
		/*
		 * 视口所覆盖的瓦片行数和列数
		 */
		int mapViewHeight = ((GameCanvas) GameCanvas.getGame()).height / 16 + 1;
		int mapViewWidth = ((GameCanvas) GameCanvas.getGame()).width / 16 + 1;

		// The loops are inclusive, so the count is cut to end on the last index. With 30 rows,
		// base 25 and count 21, the count becomes 4 and rows 25 to 29 are drawn.
		if (mapCellBaseX + mapViewHeight >= Self.tiles.length) {
			mapViewHeight = Self.tiles.length - 1 - mapCellBaseX;
		}
		if (mapCellBaseY + mapViewWidth >= Self.tiles[0].length) {
			mapViewWidth = Self.tiles[0].length - 1 - mapCellBaseY;
		}

		for (int i14 = mapCellBaseX; i14 <= mapCellBaseX + mapViewHeight; ++i14) {
			for (int i15 = mapCellBaseY; i15 <= mapCellBaseY + mapViewWidth; ++i15) {
				// A failure on one tile only skips that tile; negative values are empty cells.
				try {
					if (Self.tiles[i14][i15] >= 0) {
						final short tileId = Self.tiles[i14][i15];
						short n17 = 0;
						// The sixth field is optional and defaults to 0.
						if (Assets.spriteDefs[tileId].length >= 6) {
							n17 = Assets.spriteDefs[tileId][5];
						}
						SpriteRenderer.drawClippedImage(g9,
								Assets.images[Assets.spriteDefs[tileId][0]],
								Assets.spriteDefs[tileId][1],
								Assets.spriteDefs[tileId][2],
								Assets.spriteDefs[tileId][3],
								Assets.spriteDefs[tileId][4], (i15 << 4)
										- Self.cameraX, (i14 << 4)
										- Self.cameraY, n17);
					}
				} catch (Exception ex23) {
					System.out.println();
				}
			}
		}

		Graphics g10 = graphics;
		Level s30 = this;
		// 绘制可移动物体
		for (int i32 = 0; i32 < s30.movers.length; ++i32) {
			if (s30.movers[i32] != null) {
				s30.movers[i32].render(g10);
			}
		}
		// 绘制敌人们
		Graphics g11 = graphics;
		Level s31 = this;
		int len = s30.enemies.length;
		for (int j1 = 0; j1 < len; ++j1) {
			if (s31.enemies[j1] != null) {
				s31.enemies[j1].render(g11);
			}
		}
		this.hero.render(graphics);
		graphics.setClip(0, 0, ((GameCanvas) GameCanvas.getGame()).width, ((GameCanvas) GameCanvas.getGame()).height);
		EffectPool.drawAll(graphics);
		// Drawn last so it covers the whole frame.
		if (Player2.loading) {
			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setColor(16777215);
			graphics.drawString("载入中...",
					((GameCanvas) GameCanvas.getGame()).width / 2,
					((GameCanvas) GameCanvas.getGame()).height / 2, 17);
		}
	}

	/** 更新关卡 */
	final void updateWorld() {
		if (Assets.isLoading()) {
			return;
		}
		// The hero moves first so the camera follows its new position.
		this.hero.update();
		short pX3 = (short) this.hero.posX;
		short pY3 = (short) this.hero.posY;
		boolean dir3 = this.hero.facingLeft;
		short px2 = pY3;
		short py2 = pX3;

		Level s14 = this;
		int n7 = (int) (s14.viewWidth >> 1);
		// Eases toward the same targets as loadLevel, at most 10 px across and 30 px vertically
		// per update, snapping once within that band. With view 176, hero X 300 and camera 180:
		// 180 + 88 - 300 = -32, so the camera becomes 190.
		if (!dir3) {
			if (s14.cameraX + n7 - py2 > 10) {
				s14.cameraX -= 10;
			} else if (s14.cameraX + n7 - py2 < -10) {
				s14.cameraX += 10;
			} else {
				s14.cameraX = (short) (py2 - n7);
			}

		} else if (s14.cameraX + s14.viewWidth - n7 - py2 > 10) {
			s14.cameraX -= 10;
		} else if (s14.cameraX + s14.viewWidth - n7 - py2 < -10) {
			s14.cameraX += 10;
		} else {
			cameraX = (short) (py2 - viewWidth + n7);
		}
		if (s14.cameraY + (s14.viewHeight >>> 1) + 30 - px2 > 30) {
			s14.cameraY -= 30;
		} else if (s14.cameraY + (s14.viewHeight >>> 1) + 30 - px2 < -30) {
			s14.cameraY += 30;
		} else {
			s14.cameraY = (short) (px2 - (s14.viewHeight >>> 1) - 30);
		}
		// 检查边界
		s14.cameraX = (short) Math.max(0, s14.cameraX);
		s14.cameraX = (short) (Math.min(s14.mapCols << 4, s14.cameraX
				+ s14.viewWidth) - s14.viewWidth);
		s14.cameraY = (short) Math.max(0, s14.cameraY);
		s14.cameraY = (short) Math.min(s14.cameraY,
				(s14.mapRows << 4) - s14.viewHeight);

		Level s15 = this;
		int length = s15.enemies.length;
		for (int n8 = 0; n8 < length; ++n8) {
			if (s15.enemies[n8] != null) {
				// A removed enemy is cleared here without another update, while a mover is cleared
				// in the same update that flagged it.
				if (s15.enemies[n8].removed) {
					s15.enemies[n8] = null;
				} else {
					s15.enemies[n8].update();
				}
			}
		}
		Level s16 = this;
		for (int n9 = 0; n9 < s16.movers.length; ++n9) {
			if (s16.movers[n9] != null) {
				s16.movers[n9].update();
				if (s16.movers[n9].removed) {
					s16.movers[n9] = null;
				}
			}
		}
		// Hits are re-armed every 14 updates.
		if (++Actor.hitTicks % 14 == 0) {
			Actor.canHit = true;
		}
		if(this.hero.removed){
			GameCanvas.getGame().switchScreen(16);
		}
		// Ends the loading overlay drawn by paintWorld.
		if(++Actor.counter %4==0){
			Player2.loading=false;
		}
		EffectPool.updateAll();
	}

	final void updatePlayer() {
		this.hero.handleInput();
	}


	protected final void paintHud(final Graphics g, final int n) {
		g.setClip(0, 0, ((GameCanvas) GameCanvas.getGame()).width, 32);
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
		final byte[][] array3 = { { 1, 33, 23, 42, 10 },
				{ 0, 40, 5, 66, 10 } };
		g.setColor(16711680);
		// Width scales n from 0-100 to 42 px, so n = 50 gives 21 px; height is 5 px.
		g.fillRect(array3[0][1], array3[0][2], n * array3[0][3] / 100,
				array3[0][4] / 2);

	}

	private static int countGold(final Mover[] array, final int n) {
		int n2 = 0;
		for (int i = array.length - 1; i >= 0; --i) {
				if (array[i].kind == 11) {
				++n2;
			}
		}
		return n2;
	}
}
