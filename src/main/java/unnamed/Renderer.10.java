package unnamed;

final class Renderer {

	private static void stopState(int state) {
		// Read before lesson is overwritten below. A value of -1 means no lesson was running, and
		// only then does the game state and screen change at the end.
		boolean bl = Renderer.lesson == -1;
		GameState.controls[0].target = null;
		GameState.controls[0].reset();
		GameState.actionCount = 0;
		GameState.holdTicks = 0;
		GameState.pressTicks = 0;
		NetLink.clear();
		NetLink.lineCount = 0;
		// Everyone is first set to 2 in slot 52, and each lesson below sets only its own
		// participants back to 0.
		for (int i2 = 0; i2 < 2; ++i2) {
			for (int i3 = 0; i3 < 18; ++i3) {
				Pitch.players[i2][i3][52] = 2;
				Pitch.players[i2][i3][28] = 0;
			}
		}
		Renderer.clearFlags();
		if (BallControl.isActive()) {
			BallControl.sync(Pitch.ball, 0);
		}
		Pitch.resetBall(Pitch.ball);
		Pitch.ball[6] = 0;
		switch (state) {
			case 0: {
				for (int i4 = 0; i4 < 18; ++i4) {
					Pitch.setAnimation(Pitch.players[0][i4], 0, 0, 0);
					Pitch.players[0][i4][52] = 0;
				}
				break;
			}
			case 1: {
				Pitch.players[0][2][52] = 0;
				Pitch.players[0][3][52] = 0;
				Pitch.players[1][9][52] = 0;
				break;
			}
			case 2: {
				Pitch.players[0][9][52] = 0;
				break;
			}
			case 3: {
				for (int i5 = 0; i5 < 11; ++i5) {
					Pitch.setAnimation(Pitch.players[0][i5 + 1], 0, 0, 0);
					Pitch.players[0][i5 + 1][52] = 0;
				}
				break;
			}
			case 4: {
				for (int i6 = 0; i6 < 18; ++i6) {
					Pitch.setAnimation(Pitch.players[0][i6], 0, 0, 0);
					Pitch.players[0][i6][52] = 0;
				}
				break;
			}
			case 5: {
				for (int i7 = 0; i7 < 11; ++i7) {
					Pitch.players[0][i7][52] = 0;
					Pitch.setAnimation(Pitch.players[0][i7], 0, 0, 0);
				}
				Pitch.players[1][0][52] = 0;
				Pitch.setAnimation(Pitch.players[1][0], 0, 0, 0);
				break;
			}
			case 6: {
				for (int i8 = 0; i8 < 18; ++i8) {
					Pitch.setAnimation(Pitch.players[0][i8], 0, 0, 0);
					Pitch.players[0][i8][52] = 0;
				}
				Pitch.players[1][0][52] = 0;
				break;
			}
		}
		Renderer.lesson = state;
		// After cancelAction (phase 5) the step is kept, so a retry restarts the same step.
		// Otherwise the lesson starts again from step 0.
		if (Renderer.phase != 5) {
			Renderer.step = 0;
		}
		Renderer.phase = 0;
		Renderer.timer = GameMain.frameRate * 20;
		GameState.setState(2, -1, -1, -1);
		// Must run after lesson is assigned, because setupStage switches on it.
		Renderer.setupStage();
		NetLink.show(true);
		if (bl) {
			GameMain.setState(6);
			Renderer.enterScreen(17);
		}
	}

	private static void setupStage() {
		GameState.controls[0].target = null;
		GameState.controls[0].reset();
		Pitch.passTarget = null;
		for (int i2 = 0; i2 < 11; ++i2) {
			Pitch.place(Pitch.players[0][i2], Pitch.players[0][i2][25], Pitch.players[0][i2][26], 0);
			Pitch.players[0][i2][28] = 0;
		}
		Pitch.resetBall(Pitch.ball);
		Pitch.ball[6] = 0;
		Pitch.ball[2] = 0;
		switch (Renderer.lesson) {
			case 0: {
				Tables.clearMarks();
				Pitch.attachBall(Pitch.players[0][7], 0);
				Renderer.flagBase = 0;
				break;
			}
			case 1: {
				Pitch.place(Pitch.players[0][3], 14359, 8003, 0);
				Pitch.place(Pitch.players[0][2], 14359, 16007, 0);
				Pitch.setAnimation(Pitch.players[0][2], 0, 0, 13);
				Pitch.place(Pitch.players[1][9], 12311, 21127, 0);
				Pitch.attachBall(Pitch.players[1][9], 1);
				Pitch.setAnimation(Pitch.players[1][9], 0, 0, 9);
				Renderer.flagBase = 2;
				Renderer.phase = 0;
				NetLink.clear();
				break;
			}
			case 2: {
				GameState.setState(2, -1, -1, -1);
				Pitch.place(Pitch.players[0][9], 12311, 27126, 0);
				Pitch.ball[11] = 0;
				Pitch.players[0][9][22] = 0;
				Pitch.setAnimation(Pitch.players[0][9], 0, 0, 13);
				Pitch.attachBall(Pitch.players[0][9], 0);
				Pitch.players[0][9][22] = 0;
				Pitch.place(Pitch.players[1][0], 12311, 31247, 0);
				Pitch.players[0][9][32] = -1;
				Pitch.players[0][9][33] = -1;
				Renderer.flagBase = 4;
				break;
			}
			case 3: {
				Tables.resetLines();
				Tables.clearMarks();
				GameState.setState(2, -1, -1, -1);
				Pitch.place(Pitch.players[0][2], 12311, 7193, 0);
				Pitch.ball[11] = 0;
				Pitch.setAnimation(Pitch.players[0][2], 0, 0, 13);
				Pitch.attachBall(Pitch.players[0][2], 0);
				Pitch.players[0][2][22] = 0;
				Renderer.flagBase = 7;
				break;
			}
			case 4: {
				Pitch.place(Pitch.players[0][7], 6155, 24012, 0);
				Pitch.setAnimation(Pitch.players[0][7], 0, 0, 13);
				Pitch.attachBall(Pitch.players[0][7], 0);
				Renderer.flagBase = 9;
				break;
			}
			case 5: {
				Renderer.flagBase = 11;
				Pitch.place(Pitch.players[1][0], 12311, 32015, 0);
				Pitch.setAnimation(Pitch.players[1][0], 0, 0, 0);
				GameState.actionCount = 0;
				Pitch.teamState[1] = 5;
				GameState.focusPlayer = Pitch.players[0][5];
				GameState.passStep = 0;
				GameState.activePlayer = Pitch.players[0][5];
				GameState.opponentPlayer = Pitch.players[1][5];
				// stepCounts[5] is 2, so only steps 0 and 1 exist. The ball position and the
				// GameState target are always set to the same point.
				switch (Renderer.step) {
					case 0: {
						Pitch.place(Pitch.players[0][5], 12311, 6723, 0);
						Pitch.ball[0] = 12311;
						GameState.targetX = 12311;
						Pitch.ball[1] = 8003;
						GameState.targetY = 8003;
						break;
					}
					case 1: {
						Pitch.place(Pitch.players[0][5], 12311, 22732, 0);
						Pitch.ball[0] = 12311;
						GameState.targetX = 12311;
						Pitch.ball[1] = 24012;
						GameState.targetY = 24012;
						for (int i3 = 2; i3 < 4; ++i3) {
							Pitch.players[0][i3 + 5][52] = 2;
						}
						break;
					}
				}
				GameState.setState(9, 25, -1, -1);
				break;
			}
			case 6: {
				Pitch.place(Pitch.players[0][9], 14359, 16007, 0);
				Pitch.attachBall(Pitch.players[0][9], 0);
				break;
			}
		}
	}

	public static void cancelAction() {
		Renderer.timer = 0;
		// Phase 5 is what updateStage and stopState treat as "cancelled, waiting for an answer".
		Renderer.phase = 5;
		NetLink.state = 3;
		NetLink.show(false);
	}

	public static void clearTimer() {
		Renderer.timer = 0;
		// Only state 2 is moved to 3; every other NetLink state is left alone.
		if (NetLink.state == 2) {
			NetLink.state = 3;
		}
	}

	public static void handleInput(int zone, int event, Actor actor) {
		switch (zone) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7: {
				if (event == 2 && actor.target != null && !actor.isLoose && (!actor.player.isControlled() || actor.player.kind != 0)) {
					Renderer.visibleFlags[0] = true;
				}
			}
			// falls through: zones 0-7 also get the zone 8 checks
			case 8: {
				switch (event) {
					case 3: {
						if (actor.isPass && actor.arrived) {
							if (actor.player.kind == 2) {
								if (GameState.stateId == 9) {
									if (actor.player.area() == 2) {
										Renderer.visibleFlags[11] = true;
									} else {
										Renderer.cancelAction();
									}
								}
								Renderer.visibleFlags[8] = true;
								break;
							}
						} else if (actor.isShot && actor.arrived) {
							if (Renderer.lesson == 4) {
								if (actor.player.area() == 2 || actor.player.area() == 3) {
									Renderer.visibleFlags[9] = true;
								} else {
									Renderer.cancelAction();
								}
							}
							break;
						}
						if (actor.isPass && !actor.arrived) {
							if (GameState.gameType == 2) {
								Renderer.visibleFlags[7] = true;
							}
							if (GameState.stateId == 9 && GameState.subState == 28 && GameState.isInBox(GameState.ballOwner())) {
								Renderer.visibleFlags[11] = true;
								break;
							}
							break;
						}
						break;
					}
				}
				break;
			}
			case 9: {
				switch (event) {
					case 3: {
						if (actor.isDone) {
							if (Pitch.shotResult == 0 || Pitch.shotResult == 3) {
								if (actor.player.area() == 2) {
									Renderer.visibleFlags[12] = true;
									Renderer.visibleFlags[4] = true;
								}
							} else if (Pitch.shotResult == 2) {
								Renderer.visibleFlags[5] = true;
							} else if (Pitch.shotResult == 1) {
								Renderer.visibleFlags[6] = true;
							}
							if (Pitch.checkScored()) {
								Renderer.visibleFlags[10] = true;
								Renderer.timer = 4 * GameMain.frameRate;
							}
						}
						break;
					}
				}
				break;
			}
		}
	}

	public static void retryStage() {
		// Lesson 6 is never cancelled.
		if (Renderer.lesson != 6) {
			Renderer.cancelAction();
		}
	}

	public static void checkAdvance() {
		// In game type 2, lesson 1 is cancelled if it ends without its step flag set.
		if (GameState.gameType == 2 && Renderer.lesson == 1 && !Renderer.isFlagSet()) {
			Renderer.cancelAction();
		}
	}

	public static boolean isFlagSet() {
		return Renderer.visibleFlags[Renderer.flagBase + Renderer.step];
	}

	public static int updateStage() {
		// Lesson 6 has no flagBase or step count, so it never runs the step logic.
		if (Renderer.lesson == 6) {
			return -1;
		}
		--Renderer.timer;
		// Success is only recognised while a step is running. It is not taken in phase 0 (not yet
		// opened), phase 2 (already showing success) or phase 5 (cancelled).
		if (Renderer.isFlagSet() && Renderer.phase != 2 && Renderer.phase != 5 && Renderer.phase != 0 && NetLink.state == 5) {
			Renderer.phase = 2;
			// Success is shown for 3 seconds' worth of calls. When that runs out, the step
			// advances.
			Renderer.timer = 3 * GameMain.frameRate;
			// The flag index is returned only on the call that enters phase 1 or 2; every other
			// call returns -1.
			return Renderer.flagBase + Renderer.step;
		}
		if (Renderer.phase == 0 && NetLink.state == 5) {
			NetLink.open();
			Renderer.phase = 1;
			return Renderer.flagBase + Renderer.step;
		}
		if (Renderer.timer <= 0) {
			if (Renderer.phase == 2 && NetLink.state == 5) {
				Renderer.clearFlags();
				// flagBase plus step indexes flags, so each lesson's flagBase must equal the sum
				// of stepCounts before it (0, 2, 4, 7, 9, 11), and the total of 13 must match the
				// length of flags.
				if (++Renderer.step >= Renderer.stepCounts[Renderer.lesson]) {
					Renderer.lesson = -1;
					GameMain.setState(7);
				} else if (Renderer.lesson != 3 && Renderer.lesson != 0) {
					Renderer.clearTimer();
					Renderer.phase = 4;
					NetLink.show(false);
				} else {
					Renderer.phase = 0;
					Renderer.timer = GameMain.frameRate * 20;
				}
			} else if (Renderer.phase != 4 && Renderer.phase != 5 && NetLink.state == 5) {
				// When a step times out, lesson 5 asks via the prompt; the other lessons simply
				// restart the step with a fresh 20-second timer.
				if (Renderer.lesson == 5) {
					Renderer.phase = 4;
					NetLink.show(false);
				} else {
					Renderer.phase = 0;
					Renderer.timer = GameMain.frameRate * 20;
				}
			} else if (Renderer.phase == 4) {
				if (NetLink.answer == 1) {
					// Answer 1 rebuilds the current step in place and leaves phase at 4.
					Renderer.setupStage();
					NetLink.show(true);
				}
				if (NetLink.answer == 2) {
					Renderer.phase = 0;
					Renderer.timer = GameMain.frameRate * 20;
				}
			} else if (Renderer.phase == 5) {
				if (NetLink.answer == 1) {
					// Answer 1 after a cancel does the full reset. Since phase is still 5 here,
					// stopState keeps the current step.
					Renderer.stopState(Renderer.lesson);
					NetLink.show(true);
				}
				if (NetLink.answer == 2) {
					Renderer.phase = 0;
					Renderer.timer = GameMain.frameRate * 20;
				}
			}
		}
		return -1;
	}

	private static void clearFlags() {
		for (int i2 = 0; i2 < 13; ++i2) {
			Renderer.visibleFlags[i2] = false;
		}
	}

	private static int[] stats(int index) {
		int offset = Renderer.readOffset(index);
		int formation = Renderer.teamData[offset + 27] >> 4 & 0xF;
		offset += 30;
		int[] values = new int[12];
		int[] sums = new int[6];
		int[] counts = new int[6];
		// Entry 0 is skipped; only entries 1 to 10 feed the averages.
		for (int player = 1; player < 11; ++player) {
			// skip the entries of the players before this one
			int pos = offset;
			// Entries have variable length, so every pass rescans from the first entry. Each entry
			// is one length byte, the name, then 6 more bytes, and a zero length nibble means 16.
			for (int skipped = 0; skipped < player; ++skipped) {
				int length = Renderer.teamData[pos] & 0xF;
				if (length == 0) {
					length = 16;
				}
				pos += length + 1 + 6;
			}
			int nameLength = Renderer.teamData[pos] & 0xF;
			if (nameLength == 0) {
				nameLength = 16;
			}
			int statsPos = pos + (nameLength + 1);
			int packed = Renderer.readInt(statsPos);
			int shift = 0;
			// ten 3-bit attributes, scaled to 10..100
			for (int attr = 0; attr < 10; ++attr) {
				values[attr] = packed >> shift & 0x7;
				// For a 3-bit raw value v, (7v+4)/7 is v, so the result is (v+3)*10: raw 0 gives
				// 30 and raw 7 gives 100. The clamp below never changes these.
				values[attr] = (values[attr] * 7 + 4) / 7 + 3;
				values[attr] *= 10;
				values[attr] = MathUtil.max(values[attr], 10);
				values[attr] = MathUtil.min(values[attr], 100);
				if (attr == 5) {
					// Attribute 5 is stretched to 63..210 and attribute 6 shrunk to 12..40.
					// Attribute 5's average is halved at the end, so raw 7 ends up as 105.
					values[attr] = values[attr] * 210 / 100;
				} else if (attr == 6) {
					values[attr] = values[attr] * 40 / 100;
				}
				shift += 3;
			}
			if (Tables.isDefender(formation, player)) {
				sums[3] += values[8];
				++counts[3];
			} else if (Tables.isForward(formation, player)) {
				sums[1] += values[1];
				++counts[1];
			}
			sums[4] += values[7];
			++counts[4];
			sums[0] += values[5];
			++counts[0];
			sums[2] += values[9];
			++counts[2];
			sums[5] += values[2];
			++counts[5];
		}
		for (int i_27_ = 0; i_27_ < 6; ++i_27_) {
			// Counts 0, 2, 4 and 5 are always 10. Counts 1 and 3 are only non-zero if the
			// formation has a forward and a defender among entries 1-10, and a zero count makes
			// this division throw.
			sums[i_27_] /= counts[i_27_];
		}
		sums[0] >>= 1;
		return sums;
	}

	private static void inflate() {
		for (int i2 = 0; i2 < 39; ++i2) {
			Renderer.labels[0][i2] = null;
			Renderer.labels[0][i2] = new TextBuffer("");
		}
		Renderer.drawTextAt(Renderer.labels[0][24], 294, 0);
		Renderer.drawTextAt(Renderer.labels[0][25], 295, 0);
		Renderer.drawTextAt(Renderer.labels[0][26], 306, 0);
		// Labels 26 and 27 both get text 306.
		Renderer.drawTextAt(Renderer.labels[0][27], 306, 0);
		Renderer.drawTextAt(Renderer.labels[0][28], 307, 0);
		Renderer.drawTextAt(Renderer.labels[0][29], 296, 0);
		Renderer.drawTextAt(Renderer.labels[0][30], 297, 0);
		Renderer.drawTextAt(Renderer.labels[0][31], 298, 0);
		Renderer.drawTextAt(Renderer.labels[0][32], 299, 0);
		Renderer.drawTextAt(Renderer.labels[0][33], 300, 0);
		Renderer.drawTextAt(Renderer.labels[0][34], 301, 0);
		Renderer.drawTextAt(Renderer.labels[0][35], 302, 0);
		Renderer.drawTextAt(Renderer.labels[0][36], 303, 0);
		Renderer.drawTextAt(Renderer.labels[0][37], 304, 0);
		Renderer.drawTextAt(Renderer.labels[0][38], 305, 0);
	}

	private static void seed(int team) {
		// Any non-zero style becomes 0, so the style only ever toggles between 0 and 4.
		if (Renderer.sideCounters[team] != 0) {
			Renderer.sideCounters[team] = 0;
		} else {
			Renderer.sideCounters[team] = 4;
		}
		Renderer.loadColors(Renderer.params[1], Renderer.params[3], true, true, false);
		Renderer.sprites[0] = null;
		Renderer.sprites[0] = Sprite.loadWithBuffer("/mshirt.png", Renderer.shirtBytes[0], 0, 17, 1, false);
		Renderer.sprites[1] = null;
		Renderer.sprites[1] = Sprite.loadWithBuffer("/mshirt.png", Renderer.shirtBytes[1], 0, 17, 1, false);
	}

	public static void randomizeOffsets() {
		for (int i2 = 0; i2 < 18; ++i2) {
			int i3 = MathUtil.nextRandom() % 6;
			if ((MathUtil.nextRandom() & 1) == 0) {
				i3 = -i3;
			}
			if (Renderer.dirty) {
				// Example: a draw of 3 with a rating difference of +4 gives 7, which is clamped to
				// 5. Outside versus mode the value comes straight from the draw.
				i3 = i3 + (Pitch.teamStats[GameState.userSide()][6] - Pitch.teamStats[GameState.otherSide()][6]);
				i3 = MathUtil.min(i3, 5);
				i3 = MathUtil.max(i3, -5);
			}
			Renderer.cellScores[i2] = i3;
		}
	}

	private static int ratingFor(int player, int formation) {
		int i4 = 0;
		// When teamConfig[144] is 0 the role comes from the formation; otherwise it comes from the
		// per-player code at player+146. Each role also writes its own value to teamConfig[157].
		if (Renderer.params[144] == 0) {
			if (Tables.isForward(formation, player)) {
				i4 = (Renderer.params[player + 33] + Renderer.params[player + 44]) / 2;
				Renderer.params[157] = 15478582;
			} else if (Tables.isDefender(formation, player)) {
				i4 = (Renderer.params[player + 33] + Renderer.params[player + 66]) / 2;
				Renderer.params[157] = 1094478;
			} else if (Tables.isMidfielder(formation, player)) {
				i4 = (Renderer.params[player + 33] + Renderer.params[player + 55]) / 2;
				Renderer.params[157] = 2663930;
			} else {
				i4 = Renderer.params[player + 55];
				Renderer.params[157] = 12355349;
			}
		} else {
			// Role codes outside 0 to 17 return 0 and leave teamConfig[157] unchanged.
			switch (Renderer.params[player + 146]) {
				case 0: {
					i4 = Renderer.params[player + 55];
					Renderer.params[157] = 12355349;
					break;
				}
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 14: {
					i4 = (Renderer.params[player + 33] + Renderer.params[player + 55]) / 2;
					Renderer.params[157] = 2663930;
					break;
				}
				case 11:
				case 12:
				case 13:
				case 15:
				case 16:
				case 17: {
					i4 = (Renderer.params[player + 33] + Renderer.params[player + 44]) / 2;
					Renderer.params[157] = 15478582;
					break;
				}
				case 1:
				case 2:
				case 3:
				case 4:
				case 5: {
					i4 = (Renderer.params[player + 33] + Renderer.params[player + 66]) / 2;
					Renderer.params[157] = 1094478;
				}
			}
		}
		return i4;
	}

	private static void buildBadges(int first, int second) {
		// Both badges use the size of sprite 2; sprites 2 and 3 are tinted with teamConfig[5] and
		// teamConfig[6].
		int width = Renderer.sprites[2].getFrameWidth(0);
		int height = Renderer.sprites[2].getFrameHeight(0);
		for (int i6 = 0; i6 < 2; ++i6) {
			if (Renderer.badgeImages[i6] != null) {
				Renderer.badgeImages[i6] = null;
			}
			Renderer.badgeImages[i6] = ImageLoader.createImage(width, height);
			Renderer.badgeSurfaces[i6] = Renderer.badgeImages[i6].getGraphics();
			Renderer.loadFlagSprite(i6, i6 == 0 ? first : second);
			int color = Renderer.params[i6 + 5];
			Renderer.sprites[i6 + 2].draw(Renderer.badgeSurfaces[i6], 0, 0, color, 0, 20, 0);
		}
	}

	public static void copyStageCounts() {
		int team = GameState.userSide();
		for (int i3 = 0; i3 < 18; ++i3) {
			Renderer.squadValues[i3] = Pitch.players[team][i3][79];
		}
	}

	private static void fadePixels() {
		for (int i2 = 0; i2 < 76800; ++i2) {
			int blue = Renderer.screenPixels[i2] & 0xFF;
			int green = Renderer.screenPixels[i2] >> 8 & 0xFF;
			int red = Renderer.screenPixels[i2] >> 16 & 0xFF;
			// The alpha written is the value before the decrement. Starting from 255 the frames
			// use 255, 205, 155, 105, 55 and 5, and then the fade ends.
			Renderer.screenPixels[i2] = Renderer.fadeAlpha << 24 | red << 16 | green << 8 | blue;
		}
		Renderer.fadeAlpha -= 50;
		if (Renderer.fadeAlpha < 0) {
			Renderer.setFadeMode(0);
		}
	}

	private static void setFadeMode(int mode) {
		Renderer.overlayState = mode;
		// Modes other than 0, 1 and 2 set fadeMode but leave fadeAlpha as it was.
		switch (mode) {
			case 0: {
				Renderer.fadeAlpha = 0;
				break;
			}
			case 1:
			case 2: {
				Renderer.fadeAlpha = 255;
				break;
			}
		}
	}

	public static TextBuffer entryFor(int[] player) {
		return Renderer.playerNames[player[12]][player[11]];
	}

	private static TextBuffer entryBySlot(int slot, boolean own) {
		int[] is = null;
		int i3 = 0;
		// Own entries go through order row 0 and the other team's through row 1, whichever team
		// index each maps to.
		if (own) {
			is = Renderer.formationSlots[0];
			i3 = GameState.userSide();
		} else {
			is = Renderer.formationSlots[1];
			i3 = GameState.otherSide();
		}
		return Renderer.playerNames[i3][is[slot]];
	}

	public static TextBuffer entryAt(int index, boolean own) {
		int i3 = 0;
		if (own) {
			i3 = GameState.userSide();
		} else {
			i3 = GameState.otherSide();
		}
		return Renderer.playerNames[i3][index];
	}

	public static TextBuffer cellAt(int index) {
		int i3 = index + 27;
		return ImageLoader.loadText(i3, null);
	}

	private static void resetOrder() {
		for (int i3 = 0; i3 < 2; ++i3) {
			for (int i4 = 0; i4 < 18; ++i4) {
				// Identity order: slot i shows entry i.
				Renderer.formationSlots[i3][i4] = i4;
			}
		}
	}

	private static void startBattleMenu() {
		// This branch returns early, so none of the screen choices below apply when it is taken.
		if (Renderer.hasFocusPlayer() && (Pitch.ballHolder[6] & 0x700000) == 0) {
			Renderer.initRound(228, 0, 17, 9, 0, 0, -1, 0, 219);
			return;
		}
		Renderer.applyTable(true);
		if (Renderer.dirty) {
			switch (Renderer.difficulty) {
				case 1: {
					Renderer.gameState[5] = Renderer.params[1];
					Renderer.gameState[6] = Renderer.params[2];
					break;
				}
				case 3: {
					Renderer.byteBlock[1] = (byte) Renderer.params[1];
					Renderer.byteBlock[2] = (byte) Renderer.params[2];
					break;
				}
			}
			Pitch.teamStats[GameState.userSide()][4] = (short) Renderer.config[202];
			Renderer.handleAction(Renderer.mode, 2);
			return;
		}
		// The checks are in priority order: game type 5, then entry modes 2, 3 and 1, then the
		// saved return screen.
		if (GameState.gameType == 5) {
			Renderer.enterScreen(15);
			return;
		}
		if (Renderer.difficulty == 2) {
			Renderer.enterScreen(19);
			return;
		}
		if (Renderer.difficulty == 3) {
			Renderer.enterScreen(32);
			return;
		}
		if (Renderer.difficulty == 1) {
			Renderer.enterScreen(17);
			return;
		}
		Renderer.enterScreen(Renderer.returnScreen);
	}

	private static int statusIconFor(int player, int team) {
		int i4 = -1;
		int[] is = Pitch.players[team][player];
		// Flags are looked up through the first team's order whatever team is passed.
		int i6 = Renderer.playerFlags[0 + Renderer.formationSlots[0][player]] & 0x38;
		int i7 = Renderer.playerFlags[0 + Renderer.formationSlots[0][player]] & 0x1C0;
		// The checks are ordered by priority and the first match wins. The result is -1 when none
		// applies.
		if (Renderer.matchInProgress) {
			int i5 = is[6];
			int i8 = is[61];
			if ((i5 & 0x700000) != 0) {
				// Any of the 0x700000 bits gives icon 2 or 3, and 0x400000 takes precedence.
				if ((i5 & 0x400000) != 0) {
					i4 = 2;
				} else {
					i4 = 3;
				}
			} else if (player < 11) {
				if (Renderer.params[9] != 255 && Pitch.lastHolder != null && (Pitch.lastHolder[6] & 0x40000) != 0) {
					i4 = 7;
				} else if (Renderer.params[9] == 0 && player != 0 || player == 0 && Renderer.params[9] != 255 && Renderer.params[9] != player && Renderer.params[9] < 11) {
					i4 = 6;
				} else if (Renderer.substitutionsDone[team] >= 3 && Renderer.params[9] != 255 && Renderer.params[9] >= 11) {
					i4 = 4;
				} else if (i8 == 2) {
					i4 = 1;
				}
			} else if (i6 != 0) {
				i4 = 5;
			} else if (i7 != 0 || (i5 & 0x40000) != 0) {
				i4 = 0;
			} else if (Renderer.substitutionsDone[team] >= 3 && Renderer.params[9] != 255 && Renderer.params[9] < 11) {
				i4 = 4;
			}
		} else if (i7 != 0) {
			i4 = 0;
		} else if (i6 != 0) {
			i4 = 5;
		}
		return i4;
	}
}
