package unnamed;

final class Renderer 
{
	public static void setScreen(int tac, int screen, int data) 
	{
		try 
		{
			switch (screen) 
			{
			case 0:
				cachedStyle = -1;
				cachedMode = -1;
				mode = tac;
				break;
			case 1:
			{
				// Stop every menu track, then start the one that belongs to the current mode
				int previousScreen = mode;
				// Stop all three menu tracks first, so at most one plays after the switch.
				if (ImageLoader.isSoundPlaying(4)) 
				{
					ImageLoader.stopSound(4);
				}
				if (ImageLoader.isSoundPlaying(3)) 
				{
					ImageLoader.stopSound(3);
				}
				if (ImageLoader.isSoundPlaying(2)) 
				{
					ImageLoader.stopSound(2);
				}
				// Mode 1 plays track 2, mode 2 plays track 3 and mode 3 plays track 4. Any other
				// mode leaves the music silent.
				if (previousScreen == 1) 
				{
					ImageLoader.playSound(2);
				} 
				else if (previousScreen == 2) 
				{
					ImageLoader.playSound(3);
				}
				if (previousScreen == 3) 
				{
					ImageLoader.playSound(4);
				}
				break;
			}
			case 2:
			{
				stateFlags = new byte[128];
				lineBreaks = new short[150];
				params = new int[256];
				counterLimits = new byte[256];
				textBuffer.setLength(0);
				// Characters 5 and 6 are the two digits of "/menu00.bin", so mode 7 loads
				// "/menu07.bin". Only modes 0 to 99 give a valid two-digit name.
				textBuffer.insert(0, "/menu00.bin");
				textBuffer.setCharAt(5, (char) (48 + mode / 10));
				textBuffer.setCharAt(6, (char) (48 + mode % 10));
				screenData = ResourceLoader.readBytes(textBuffer.toString());
				// The reading cursor starts at the little-endian 16-bit offset stored in header
				// bytes 12 and 13.
				dataPos = screenData[12] & 0xff | (screenData[13] & 0xff) << 8;
				int spriteCount;
				sprites = new Sprite[spriteCount = readByte()];
				for (int i = 0; i < spriteCount; i++) 
				{
					readString(textBuffer);
					readString(nameBuffer);
					// An empty first name leaves this sprite slot null, which is why release
					// checks each slot before disposing it.
					if (textBuffer.length() > 0) 
					{
						if (nameBuffer.length() > 0) 
						{
							byte[] palette = ResourceLoader.readBytes(nameBuffer.toString());
							// The palette file gives its block size in bytes 4 and 5 after an
							// 8-byte header. A 93-byte block holds 31 RGB colours, so a 194-byte
							// file holds (194 - 8) / 93 = 2 palettes.
							int paletteSize = palette[4] & 0xff | (palette[5] & 0xff) << 8;
							int paletteCount = (palette.length - 8) / paletteSize;
							sprites[i] = Sprite.loadWithBuffer(textBuffer.toString(), palette, 8, paletteSize / 3, paletteCount, true);
						} 
						else 
						{
							sprites[i] = Sprite.load(textBuffer.toString());
						}
					}
					// The third string of each entry is read only to keep dataPos aligned with the
					// next entry.
					readString(textBuffer);
				}
				return;
			}
			case 3:
				if (mode == 1) 
				{
					break;
				}
				return;
			case 4:
				frameTopPixels = Sprite.loadImagePixels("/highlight_top.png", false);
				frameSidePixels = Sprite.loadImagePixels("/highlight_side.png", false);
				frameBottomPixels = Sprite.loadImagePixels("/highlight_bottom.png", false);
				colorTable = Sprite.loadImagePixels("/flag_overlay.png", false);
				if (tac == 1) 
				{
					teamData = ResourceLoader.readBytes("/tdata.bin");
					titleText = extractLine(titleText, 333, 0);
					playerRecords = new int[9][137];
					gameState = new int[33];
					if (!loadSeason()) 
					{
						for (int i = 0; i < 9; i++) 
						{
							for (int j = 0; j < 137; j++) 
							{
								playerRecords[i][j] = 0;
							}
						}
						for (int i = 0; i < 33; i++) 
						{
							gameState[i] = 0;
						}
					}
					realImageCache = ResourceLoader.readBytes("/ad36.bin");
					// No saved record yet: store the defaults
					if ((highScoreData = ImageLoader.load(20)) == null) 
					{
						highScoreData = new byte[200];
						for (int i = 0; i < 200; i++) 
						{
							highScoreData[i] = realImageCache[i];
						}
						ResourceLoader.save(20, highScoreData, 200);
					}
					boardCells = new int[2][6];
					rangeLabels = new TextBuffer[8];
					sortedIndices = new int[104];
					PlayerMenu.init();
					Kit.init();
					playerSprites = new Sprite[5];
					int[] colors = new int[9];
					colors[7] = 0;
					colors[0] = 14428714;
					colors[1] = 14428714;
					colors[2] = 2631720;
					colors[3] = 14428714;
					colors[4] = 15856373;
					String spriteName = "/menuplayer";
					// 372 bytes is room for four 93-byte palettes of 31 colours each. The buffer
					// is reused for every player sprite, so the count passed to Sprite.create
					// decides how many slots are read.
					byte[] palettes = new byte[372];
					byte[] basePalette;
					System.arraycopy(basePalette = Kit.buildPalette(colors), 0, palettes, 0, 93);
					playerSprites[0] = Sprite.loadWithBuffer(new StringBuffer().append(spriteName).append("_pg00.spr").toString(), palettes, 0, 31, 2,
							false);
					// colors is never reset, so each later palette keeps the last value written to
					// slots 5, 6 and 8.
					colors[5] = kitColorChoices[0];
					byte[] firstPalette = Kit.buildPalette(colors);
					colors[5] = kitColorChoices[1];
					byte[] secondPalette = Kit.buildPalette(colors);
					colors[5] = kitColorChoices[2];
					byte[] thirdPalette;
					System.arraycopy(thirdPalette = Kit.buildPalette(colors), 0, palettes, 186, 93);
					System.arraycopy(firstPalette, 0, palettes, 0, 93);
					System.arraycopy(secondPalette, 0, palettes, 93, 93);
					playerSprites[1] = Sprite.loadWithBuffer(new StringBuffer().append(spriteName).append("_pg01.spr").toString(), palettes, 0, 31, 3,
							false);
					colors[6] = kitColorChoices[0];
					firstPalette = Kit.buildPalette(colors);
					colors[6] = kitColorChoices[1];
					secondPalette = Kit.buildPalette(colors);
					colors[6] = kitColorChoices[2];
					thirdPalette = Kit.buildPalette(colors);
					System.arraycopy(firstPalette, 0, palettes, 0, 93);
					System.arraycopy(secondPalette, 0, palettes, 93, 93);
					System.arraycopy(thirdPalette, 0, palettes, 186, 93);
					playerSprites[2] = Sprite.loadWithBuffer(new StringBuffer().append(spriteName).append("_pg02.spr").toString(), palettes, 0, 31, 3,
							false);
					colors[8] = skinColorChoices[0];
					firstPalette = Kit.buildPalette(colors);
					colors[8] = skinColorChoices[1];
					secondPalette = Kit.buildPalette(colors);
					colors[8] = skinColorChoices[2];
					thirdPalette = Kit.buildPalette(colors);
					colors[8] = skinColorChoices[3];
					byte[] fourthPalette = Kit.buildPalette(colors);
					System.arraycopy(firstPalette, 0, palettes, 0, 93);
					System.arraycopy(secondPalette, 0, palettes, 93, 93);
					System.arraycopy(thirdPalette, 0, palettes, 186, 93);
					System.arraycopy(fourthPalette, 0, palettes, 279, 93);
					playerSprites[3] = Sprite.loadWithBuffer(new StringBuffer().append(spriteName).append("_pg03.spr").toString(), palettes, 0, 31, 4,
							false);
					playerSpriteWidth = playerSprites[0].getFrameWidth(0);
					colors[7] = 0;
					firstPalette = Kit.buildPalette(colors);
					colors[7] = 1;
					secondPalette = Kit.buildPalette(colors);
					colors[7] = 2;
					thirdPalette = Kit.buildPalette(colors);
					colors[7] = 3;
					fourthPalette = Kit.buildPalette(colors);
					System.arraycopy(firstPalette, 0, palettes, 0, 93);
					System.arraycopy(secondPalette, 0, palettes, 93, 93);
					System.arraycopy(thirdPalette, 0, palettes, 186, 93);
					System.arraycopy(fourthPalette, 0, palettes, 279, 93);
					playerSprites[4] = Sprite.loadWithBuffer(new StringBuffer().append(spriteName).append("_pg04.spr").toString(), palettes, 0, 31, animFrameCount,
							false);
					buildTable(false);
					entryCache = new TextBuffer[16];
					for (int i = 0; i < 16; i++) 
					{
						entryCache[i] = new TextBuffer();
					}
				}
				if (tac != 1 && tac != 2) 
				{
					return;
				}
				// 76800 = 240 * 320, one ARGB value per screen pixel for the fade overlay.
				screenPixels = new int[76800];
				overlayState = 0;
				break;
			case 5:
			{
				// The command table length is the difference between the offsets stored in header
				// bytes 8-9 and 6-7.
				int commandSize = (screenData[8] & 0xff | (screenData[9] & 0xff) << 8)
						- (screenData[6] & 0xff | (screenData[7] & 0xff) << 8);
				commandData = new byte[commandSize];
				int stageNum;
				if ((stageNum = initSettings(mode, data)) < 0) 
				{
					stageNum = screenData[16] & 0xff;
				}
				// A stored selectedItem overrides the start page once and is then cleared to -1.
				if (selectedItem >= 0) 
				{
					stageNum = selectedItem;
					selectedItem = -1;
				}
				enterScreen(stageNum);
				repaintCount = 10;
				if (tac == 3) 
				{
					initScorerLists();
					break;
				}
				return;
			}
			case 6:
			{
				if (mode == 1) 
				{
					iconSprite = Sprite.load("/icons.spr");
					if (language == 1) 
					{
						titleSprite = Sprite.load("/wc_2010_title_fr.png");
					} 
					else 
					{
						titleSprite = Sprite.load("/wc_2010_title.png");
					}
					iconAlphaLeft = Sprite.loadImagePixels("/icons_alpha_l.png", false);
					iconAlphaRight = Sprite.loadImagePixels("/icons_alpha_r.png", false);
					carouselSize = 6;
					resetSequence();
				}
				if (mode != 1 && mode != 2) 
				{
					return;
				}
				screenImage = ImageLoader.createImage(240, 320);
				screenGraphics = screenImage.getGraphics();
				return;
			}
			default:
				return;
			}
		} 
		catch (Exception e) 
		{
			// Any failure while loading is reported through GameMain.stateFlag rather than thrown.
			GameMain.stateFlag = 1;
		}
	}

	public static void release() 
	{
		try 
		{
			GameMain.ready = false;
			if (screenData != null) 
			{
				switch (mode) 
				{
				case 1:
					if (config != null) 
					{
						// In mode 1, a config[0] of 0 turns sound on. A config[1] of 0 turns
						// vibration on and 1 turns it off; other values keep the previous marker.
						GameMain.setAudioMuted(config[0] == 0);
						soundMode = config[0];
						if (config[1] == 0) 
						{
							marker = 1;
						} 
						else if (config[1] == 1) 
						{
							marker = 0;
						}
						GameMain.setSoundEnabled(marker == 1);
					}
					// The config is not saved while GameMain.state is 3.
					if (config != null && GameMain.state != 3) 
					{
						saveRegisters(1);
					}
					for (int i = 0; i < 16; i++) 
					{
						entryCache[i] = null;
					}
					entryCache = null;
					teamData = null;
					playerRecords = null;
					gameState = null;
					realImageCache = null;
					highScoreData = null;
					boardCells = null;
					sortedIndices = null;
					for (int i = 0; i < 8; i++) 
					{
						rangeLabels[i] = null;
					}
					rangeLabels = null;
					if (colorPalette != null) 
					{
						colorPalette[0] = null;
						colorPalette[1] = null;
					}
					colorPalette = null;
					shirtBytes = null;
					animData = null;
					animTable = null;
					PlayerMenu.release();
					break;
				case 3:
					if (config != null) 
					{
						saveRegisters(3);
						GameMain.setAudioMuted(config[0] == 1);
						GameMain.setSoundEnabled((marker = (byte) config[16]) == 1);
					}
					break;
				default:
					break;
				}
			}
			if (sprites != null) 
			{
				for (int i = 0; i < sprites.length; i++) 
				{
					if (sprites[i] != null) 
					{
						sprites[i].release();
						sprites[i] = null;
					}
				}
			}
			sprites = null;
			screenData = null;
			commandData = null;
			stateFlags = null;
			lineBreaks = null;
			params = null;
			counterLimits = null;
			workLength = 0;
			frameTopPixels = null;
			frameSidePixels = null;
			frameBottomPixels = null;
			colorTable = null;
			// The offscreen image exists only in modes 1 and 2, because setScreen creates it only
			// there.
			if (mode == 1 || mode == 2) 
			{
				screenImage = null;
			}
			// Match frame data survives a mode-3 release when an exit has been requested.
			if (mode == 3 && !matchInProgress) 
			{
				if (scorerLists != null) 
				{
					for (int i = 0; i < 2; i++) 
					{
						scorerLists[i] = null;
					}
					scorerLists = null;
				}
				teamEventTable = null;
				scorersVisible = null;
				if (lastScorerTexts != null) 
				{
					for (int i = 0; i < 2; i++) 
					{
						lastScorerTexts[i] = null;
					}
					lastScorerTexts = null;
				}
			}
			if (playerSprites != null) 
			{
				for (int i = 0; i < 5; i++) 
				{
					playerSprites[i] = null;
				}
				playerSprites = null;
			}
			if (mode == 1) 
			{
				iconSprite = null;
				titleSprite = null;
				iconAlphaLeft = null;
				iconAlphaRight = null;
				mainMenuItems = null;
			}
			screenPixels = null;
			overlayState = 0;
			Kit.release();
			return;
		} 
		catch (Exception ex) 
		{
			GameMain.stateFlag = 1;
			return;
		}
	}

	public static void handleInput(int value) 
	{
		// Key 0x200 is mapped to the back or select action of the current screen
		if ((value & 0x200) != 0 && !TextInput.isActive()) 
		{
			if (mode == 1) 
			{
				if (currentScreen != 1 && currentScreen != 2 && currentScreen != 3) 
				{
					value |= 0x20;
				} 
				else 
				{
					enterScreen(21);
				}
			} 
			else if (mode == 3) 
			{
				if (GameMain.state == 6) 
				{
					if (currentScreen != 4) 
					{
						value |= 0x40;
					} 
					else 
					{
						value |= 0x20;
					}
				} 
				else if (GameMain.state == 7) 
				{
					if (currentScreen == 0 || currentScreen == 6 || currentScreen == 2 || currentScreen == 1 || currentScreen == 7) 
					{
						handleAction(3, 0);
					} 
					else 
					{
						value |= 0x20;
					}
				}
			}
		}
		// Key 0x10 also raises 0x40, unless text input is active.
		if ((value & 0x10) != 0 && !TextInput.isActive()) 
		{
			value |= 0x40;
		}
		int action = currentScreen;
		switch (mode) 
		{
		case 1:
			switch (action) 
			{
			case 1:
			case 2:
			case 3:
			{
				// Scroll the icon wheel by one icon
				if (!backPressed && !forwardPressed) 
				{
					break;
				}
				// Each call scrolls 8 pixels, so a full 104-pixel step takes 13 calls.
				// carouselIndex then moves one place and wraps: with 6 icons, -1 becomes 5 and 6
				// becomes 0. Only a single step past either end is corrected.
				int pressTime = 8;
				if (backPressed) 
				{
					pressTime = -8;
				}
				if (MathUtil.abs(carouselOffset += pressTime) >= 104) 
				{
					if ((carouselIndex = backPressed ? carouselIndex + 1 : carouselIndex - 1) < 0) 
					{
						carouselIndex = carouselSize + carouselIndex;
					}
					if (carouselIndex > carouselSize - 1) 
					{
						carouselIndex -= carouselSize;
					}
					backPressed = false;
					forwardPressed = false;
					carouselOffset = 0;
				}
				repaintCount = 1;
				break;
			}
			case 35:
				// Hand out one pending point per call
				if (pointsLeft > 0) 
				{
					for (int i = 0; i < 6; i++) 
					{
						if (pendingPoints[i] != 0) 
						{
							pointsLeft--;
							pointProgress[i]++;
							pendingPoints[i]--;
							int carried = config[i + 39];
							if (config[i + 33] != 100) 
							{
								// Ten points gain a level, counting the carried points in config[i
								// + 39]. For example, with 3 carried, the seventh point raises the
								// level and clears both counts. Levels stop at 100, and progress
								// is then pinned at 10.
								if (pointProgress[i] + carried >= 10) 
								{
									config[i + 33] = MathUtil.min(config[i + 33] + 1, 100);
									pointProgress[i] = 0;
									if (config[i + 33] == 100) 
									{
										pointProgress[i] = 10;
									}
									config[i + 39] = 0;
									gainedLevels[i]++;
									labels[1][i] = textFromString(labels[1][i],
											new StringBuffer().append("+").append(gainedLevels[i]).toString());
								}
							} 
							else 
							{
								config[i + 33] = 100;
								pointProgress[i] = 10;
							}
							repaintCount = 1;
							break;
						}
					}
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		TextInput.pollTimeout();
		if (TextInput.isActive()) 
		{
			int editAction = currentScreen;
			switch (mode) 
			{
			case 1:
				switch (editAction) 
				{
				case 30:
					TextInput.copyTo(editText, 0);
					labels[0][0] = decodeString(editText, 0, 6).copy();
					labels[0][15] = decodeString(editText, 0, 6).copy();
					repaintCount = 1;
					break;
				case 42:
					TextInput.copyTo(editText, 0);
					labels[0][saveSlotIndex] = decodeString(editText, 0, 16).copy();
					labels[0][15] = decodeString(editText, 0, 16).copy();
					repaintCount = 1;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
		// Menu input is processed only while no overlay is showing. State 2 advances the fade on
		// every call instead.
		if (overlayState == 0) 
		{
			processInput(value);
		}
		if (overlayState == 2) 
		{
			fadePixels();
			repaintCount = 1;
		}
		if (value != 0) 
		{
			repaintCount = 1;
			if (mode == 1 && currentScreen == 0) 
			{
				updateStatuses();
			}
		}
	}

	public static void paint(GraphicsWrapper target) 
	{
		layerIndex = 0;
		if (mode != 1 && mode != 2) 
		{
			graphics = target;
		} 
		else 
		{
			graphics = screenGraphics;
		}
		Resources.setGraphics(graphics);
		// Mode 3 repaints on every frame. Other modes repaint only while repaintCount is positive.
		// Mode 3 also waits on action 17 until GameState.stateId reaches 13, and state 6 waits until
		// Kit.stage reaches 5.
		if ((repaintCount > 0 || mode == 3) && (mode != 3 || currentScreen != 17 || GameState.stateId == 13) && (Kit.stage == 5 || GameMain.state != 6)) 
		{
			repaintCount--;
			if (pageStart >= 0) 
			{
				// Page header: soft key labels, layout and the sizes of the blocks to skip
				dataPos = pageStart;
				int leftLabel = readByte();
				int rightLabel = readByte();
				readByte();
				readByte();
				readByte();
				readByte();
				int barCommand = readByte();
				int barLayout = readByte();
				readByte();
				int firstBlock = readByte();
				// Two extra bytes follow the first block and are skipped with it. After the three
				// blocks, dataPos points at the page body read by drawScreen.
				dataPos = dataPos + firstBlock + 2;
				int secondBlock = readByte();
				dataPos += secondBlock;
				int thirdBlock = readByte();
				dataPos += thirdBlock;
				copyStream();
				if (mode == 3 && currentScreen == 0 && GameMain.state != 7) 
				{
					return;
				}
				renderNode(0, 0, 0, 0);
				if (mode != 3) 
				{
					drawCursor(leftLabel, rightLabel, barCommand, barLayout);
				}
			}
		}
		if (mode == 3) 
		{
			drawCursor(0, 1, 255, 2);
		}
		if (mode == 1 || mode == 2) 
		{
			// Modes 1 and 2 draw into screenImage and copy it to the target in one call.
			target.drawImage(screenImage, 0, 0, Sprite.identity(20));
		}
		if (screenPixels != null && overlayState != 0) 
		{
			target.drawRGB(screenPixels, 0, 240, 0, 0, 240, 320, true);
		}
	}

	private static void drawCursor(int idx, int user, int x, int y) 
	{
		// Both label ids being 0 means the page has no soft keys.
		if (cursorPos[0] == 0 && cursorPos[1] == 0) 
		{
			return;
		}
		if (GameMain.state != 3 && GameMain.state != 5) 
		{
			if (cursorPos[0] != 9 || cursorPos[1] != 9 || !GameMain.tutorialShown && GameMain.state != 6 || GameMain.state == 6 && GameState.stateId == 1 && (GameState.subState == 11 || GameState.subState == 1)) 
			{
				graphics.setClip(0, 0, 240, 320);
				// A command index of 255 means no command box, so a plain strip is filled behind
				// the labels. Other indices pick a little-endian 16-bit box id from commandData.
				if (x != 255) 
				{
					copyStream();
					int boxId;
					int height = measureHeight(boxId = commandData[x << 1] & 0xff | (commandData[(x << 1) + 1] & 0xff) << 8);
					drawElement(boxId, true, 0, 320 - height, 240, height, 0);
					GraphicsWrapper g = graphics;
					if (mode == 1) 
					{
						if (params[253] == 1) 
						{
							sprites[14].draw(g, 100, 310, 2, 0, 3, 0);
						}
						if (params[254] == 1 && currentScreen != 37) 
						{
							sprites[14].draw(g, 140, 310, 3, 0, 3, 0);
						}
					}
				} 
				else 
				{
					graphics.setColor(12662042);
					graphics.fillRect(0, 299, 240, 320);
				}
				// While points are still being handed out on page 35 in state 4, the soft key
				// labels are not drawn.
				if (GameMain.state == 4 && currentScreen == 35 && !pointsDone) 
				{
					return;
				}
				graphics.setClip(0, 0, 240, 320);
				int leftWidth = drawTextAt(currentText, cursorPos[0], 0);
				if (Sprite.mirrorFlag != 0) 
				{
					renderPanel(56, 0, idx, currentText, 0, leftWidth, user, 17);
				} 
				else 
				{
					// y packs a horizontal margin in its low nibble and a vertical offset in its
					// high nibble. With y = 2, the left label sits at x 2 and y 318.
					renderPanel(y & 0xf, 320 - (y >> 4) - 2, idx, currentText, 0, leftWidth, user, 36);
				}
				int rightWidth = drawTextAt(currentText, cursorPos[1], 0);
				if (Sprite.mirrorFlag != 0) 
				{
					renderPanel(56, 217, idx, currentText, 0, rightWidth, user, 17);
					return;
				}
				renderPanel(240 - (y & 0xf), 320 - (y >> 4) - 2, idx, currentText, 0, rightWidth, user, 40);
			}
		} 
		else if (GameMain.tutorialShown) 
		{
			return;
		}
	}

	/**
	 * This reads a zero-terminated string from screenData at dataPos. Inserting at the running
	 * index is the same as appending.
	 */
	private static String readString(StringBuffer buffer) 
	{
		buffer.setLength(0);
		int index = 0;
		char ch;
		while ((ch = (char) readByte()) != '\0') 
		{
			buffer.insert(index, ch);
			index++;
		}
		return buffer.toString();
	}

	/**
	 * This uses its own cursor, stepCount, so it never moves dataPos.
	 */
	private static int readAltByte() 
	{
		int value = screenData[stepCount] & 0xff;
		stepCount++;
		return value;
	}

	private static int readByte() 
	{
		int value = screenData[dataPos] & 0xff;
		dataPos++;
		return value;
	}

	/**
	 * The string id is x + y. The returned length is what renderPanel uses as the width.
	 */
	public static int drawTextAt(TextBuffer buf, int x, int y) 
	{
		int textId = x + y;
		ImageLoader.loadText(textId, buf);
		return buf.length();
	}
}
