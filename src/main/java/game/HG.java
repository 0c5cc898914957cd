/*
 * Runs the MIDlet lifecycle and a game loop that reschedules itself, choosing a numeric state each
 * frame and then updating and painting for that state. The static fields hold all the shared
 * state, and run, paint and the key handlers all read it. Commands carry a group in bits 12–15 and
 * an id in bits 0–11, and are routed to stage changes, background loading, panel pushes, a plugin
 * bridge or per-command game actions. Panels sit on a stack that grows on demand. Option bytes are
 * loaded lazily from record 0 and saved with a length prefix. startApp must run first, because it
 * resets the fields, creates the canvas and mainScreen, and starts the first frame.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

import unnamed.Background;
import unnamed.CheatCodes;
import unnamed.Cleanup;
import unnamed.Dialogs;
import unnamed.Effects;
import unnamed.Cell;
import unnamed.Flags;
import unnamed.GameState;
import unnamed.GameWorld;
import unnamed.Hud;
import unnamed.LevelMenu;
import unnamed.Map;
import unnamed.MathUtil;
import unnamed.MenuManager;
import unnamed.Notice;
import unnamed.Panel;
import unnamed.Path;
import unnamed.PluginBridge;
import unnamed.Renderer;
import unnamed.Resources;
import unnamed.Scheduler;
import unnamed.Screen;
import unnamed.SliderGauge;
import unnamed.TextResources;
import unnamed.Transition;
import unnamed.Tutorial;
import unnamed.TutorialManager;
import unnamed.Unit;
import unnamed.Unlocks;
import unnamed.Widget;

/**
 * Main MIDlet: owns the game loop, the panel stack and the command dispatch.
 */
public final class HG extends MIDlet implements Runnable {

	/** The logo / exit screen shown at startup and on exit. */
	private static GameState mainScreen = null;

	/** Singleton instance. */
	public static HG instance = null;
	/** Accumulated game tick time in ms. */
	public static int frameCounter = 0;
	/** The MIDP canvas that owns the drawing loop. */
	private static Canvas canvas;
	/** Background loading thread, or null when idle. */
	private static LoadingThread loadingThread;
	/** True when the MIDlet has been started and not yet destroyed. */
	private static boolean started;
	/** True while the game is paused. */
	private static boolean paused;
	/** Current application state. */
	private static int state;
	/** Current game stage. */
	private static int stage;
	/** Splash image shown during startup (null when none is left). */
	private static Image splashImage;
	/** Splash display time in ms, also used as delay for the pending command. */
	private static int splashTimer;
	/** Command dispatched when the delay timer elapses. */
	private static int pendingCommand;
	/** Transition animation direction: 0 none, -1 backwards, 1 forwards. */
	private static byte transitionStep = 0;
	/** Command dispatched when the transition animation finishes. */
	private static int pendingCode = -1;
	private static int pendingAux = 0;
	/** Current tick within the transition animation. */
	private static int timer = 0;
	/** Duration (ticks) of the transition animation. */
	private static int timerLimit = 0;
	/** Stack of panels drawn above the world map. */
	private static Panel[] screenStack = new Panel[2];
	/** Bottom-most visible panel index in the stack. */
	private static byte visibleBottom = -1;
	/** Index of the top panel in the stack. */
	private static byte stackIndex = -1;
	/**
	 * setPaused does nothing while this is false. startApp clears it.
	 */
	public static boolean ready;
	/** Digits typed while paused, 4 bits per digit. */
	private static long keySequence;
	private static String[] labels = null;
	/**
	 * While this is not -1, run forces state 9, which paints a plain black screen.
	 */
	private static int errorCode = -1;
	private static boolean isDemo = false;
	private static boolean isTrial = false;
	/** Persisted option bytes. */
	private static byte[] options = null;
	/** Backup copy of the options. */
	private static byte[] optionsBackup = null;
	/** Background music player. */
	private static Player music;
	/**
	 * Compared against frameTime in run to hold each frame to at least 30 ms.
	 */
	private long lastFrameTime = System.currentTimeMillis();
	private long frameTime = System.currentTimeMillis();

	/**
	 * Lazily load the option bytes from the record store (falling back to defaults).
	 */
	public static byte getOption(int index) {
		if (options == null) {
			// Options are read from record 0 only when that record exists. Otherwise the defaults
			// below are used.
			if (MathUtil.exists(0)) {
				try {
					DataInputStream in = MathUtil.openInput(0);
					// The stored length byte comes first. The array is at least 15 bytes so that
					// saveOptions can always write 15. For example, a stored length of 10 gives a
					// 15-byte array whose last 5 bytes stay zero.
					byte len = in.readByte();
					options = new byte[len < 15 ? 15 : len];
					in.read(options, 0, len);
				} catch (Throwable t) {
					// Any failure while reading discards the partial array, so the defaults are
					// used instead.
					options = null;
				}
			}

			if (options == null) {
				// first run: use the default options
				options = Renderer.defaultOptions();
			}
		}

		// The index is not range-checked, so an index past the array length throws.
		return options[index];
	}

	/**
	 * Set one option byte, loading the options first if needed.
	 */
	public static void setOption(int index, int value) {
		if (options == null) {
			// Loading first means a later lazy load cannot overwrite this write.
			getOption(index);
		}
		options[index] = (byte) value;
	}

	/**
	 * Write the options back to the record store.
	 */
	public static void saveOptions() {
		try {
			// The record format is one length byte (15) followed by 15 option bytes. Any
			// exception, including one caused by options still being null, is swallowed and
			// nothing is reported.
			DataOutputStream out = MathUtil.openOutput(0);
			out.write(15);
			out.write(options, 0, 15);
			MathUtil.closeOutput();
		} catch (Throwable t) {
		}
	}

	/**
	 * Snapshot the current options.
	 */
	public static void backupOptions() {
		if (optionsBackup == null) {
			optionsBackup = new byte[15];
		}

		// Options must already be loaded, because this reads options.length.
		System.arraycopy(options, 0, optionsBackup, 0, options.length);
	}

	public HG() {
		// Static code such as handleCommand reaches the MIDlet through this field, for destroyApp
		// and platformRequest.
		instance = this;
	}

	/**
	 * MIDlet entry point: create the canvas, read the screen size and start the game.
	 */
	protected final void startApp() {
		// A second startApp, for example after pauseApp, does not reinitialise a running game.
		if (!started) {
			started = true;

			// Every static is reset here so that each start begins from the same values, whatever
			// an earlier run left in them.
			ready = false;
			frameCounter = 0;
			canvas = null;
			loadingThread = null;
			paused = false;
			state = -1;
			stage = -1;
			splashImage = null;
			splashTimer = 0;
			pendingCommand = -1;
			transitionStep = 0;
			pendingCode = -1;
			pendingAux = 0;
			timer = 0;
			timerLimit = 0;
			screenStack = new Panel[2];
			visibleBottom = -1;
			stackIndex = -1;
			keySequence = 0L;

			try {
				// The canvas class is loaded by name. Any failure here destroys the app.
				canvas = (Canvas) Class.forName("ak").newInstance();
				Display.getDisplay(this).setCurrent(canvas);
				Screen.width = canvas.getWidth();
				Screen.height = canvas.getHeight();
			} catch (Exception e) {
				destroyApp(true);
			}

			// State 8 is the logo screen, which mainScreen paints.
			state = 8;

			mainScreen = new GameState(Screen.width, Screen.height, this);
			// The first frame runs directly. Later frames are queued with callSerially at the end
			// of run.
			run();
		}
	}

	protected final void destroyApp(final boolean unconditional) {
		// Clearing started stops run from scheduling further frames.
		started = false;
		notifyDestroyed();
	}

	public final void pauseApp() {
		setPaused(true);
	}

	/**
	 * Pause or resume the game (also pauses the sound effects).
	 */
	public static void setPaused(boolean value) {
		if (!ready) {
			return;
		}

		// A repeated call is ignored, so effects are not paused twice and the typed digits are not
		// cleared again.
		if (paused == value) {
			return;
		}

		paused = value;

		if (value) {
			state = 2;
			Effects.pause();
			// The cheat digit buffer starts empty on each pause.
			keySequence = 0L;
		} else {
			Effects.resume();
		}
	}

	/**
	 * Switch to a new game stage and clear the panel stack.
	 */
	public static void changeStage(int newStage) {
		final int oldStage = stage;
		stage = newStage;
		// clean up the old stage
		switch (oldStage) {
		case 3:
			LevelMenu.reset();
			break;
		case 7:
			Tutorial.stop();
			break;
		}

		Map.setStage(newStage);

		// init the new stage
		switch (newStage) {
		case 1:
			Cleanup.cleanup();
			break;
		case 7:
			Tutorial.start();
			break;
		case 9:
			LevelMenu.initLevels();
			break;
		case 11:
			LevelMenu.syncSlider();
			break;
		}

		// Every panel slot is cleared, but the array keeps its grown size.
		int z = screenStack.length;

		while (--z >= 0) {
			screenStack[z] = null;
		}

		visibleBottom = -1;
		stackIndex = -1;
		// State -1 makes run choose a state again without waiting for a repaint.
		state = -1;
	}

	public static int getStage() {
		return stage;
	}

	/**
	 * Send a command to the top panel, or open a panel for it.
	 */
	public static final void sendCommand(int command) {
		dispatchCommand(command, -1, true);
	}

	public static final void dispatchToggle(int command, boolean flag) {
		dispatchCommand(command, -1, flag);
	}

	private static void dispatchCommand(int cmd, int param, boolean activate) {
		// The command goes to the top panel when there is one. Otherwise a new panel is built from
		// the command and pushed.
		if (stackIndex != -1) {
			screenStack[stackIndex].onCommand(cmd, param, activate);
			Hud.refresh();
		} else {
			pushScreen(new Panel(cmd));
		}
	}

	/**
	 * Push a new panel onto the stack.
	 */
	public static final void pushScreen(Panel screen) {
		Panel[] oldStack;

		// The stack grows by one slot only when it is full.
		if (stackIndex + 1 == screenStack.length) {
			oldStack = screenStack;
			screenStack = new Panel[screenStack.length + 1];
			System.arraycopy(oldStack, 0, screenStack, 0, oldStack.length);
		}

		screenStack[++stackIndex] = screen;
		visibleBottom = stackIndex;

		// visibleBottom walks down to the nearest opaque panel, or to 0. For example, with an
		// opaque A, then a translucent B, then a translucent C, it stops at A's index 0, so paint
		// draws from A up to C.
		while (!screenStack[visibleBottom].opaque && visibleBottom > 0) {
			--visibleBottom;
		}

		// enter is called only after the panel is the top of the stack, so its code sees itself as
		// current.
		screen.enter();
		Hud.refresh();
		state = -1;
	}

	/**
	 * Check if there is a panel on the stack.
	 */
	public static final boolean hasScreen() {
		if (stackIndex > -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get the panel on the top of the stack.
	 */
	public static final Panel currentScreen() {
		if (stackIndex > -1) {
			return screenStack[stackIndex];
		} else {
			return null;
		}
	}

	/**
	 * Pops a panel off the stack.
	 */
	public static final void popScreen() {
		if (stackIndex > -1) {
			screenStack[stackIndex] = null;
			--stackIndex;
		}

		// When the stack empties, visibleBottom becomes -1. The loop checks visibleBottom > 0
		// before reading the slot, so index -1 is never read.
		visibleBottom = stackIndex;

		while (visibleBottom > 0 && !screenStack[visibleBottom].opaque) {
			--visibleBottom;
		}

		if (stackIndex > -1) {
			// The newly exposed top panel is told it is active again. reenter is called on the panel
			// underneath, not on the one removed.
			screenStack[stackIndex].reenter();
		}

		Hud.refresh();
		state = -1;
	}

	/**
	 * Start the background loading thread.
	 */
	public static void startLoading(int stage, int command, int arg) {
		// Loading stage 2 shows the /s2.png splash for 3000 ms. If the image cannot be loaded,
		// loading goes ahead without it.
		if (stage == 2) {
			try {
				splashImage = Image.createImage("/s2.png");
				HG.stage = 2;
				splashTimer = 0xBB8;
			} catch (Exception e) {
			}
		}

		Effects.reset();
		// While this thread exists, run selects state 5. When the thread finishes, run calls
		// handleCommand with the thread's command and arg.
		loadingThread = new LoadingThread(stage, command, arg);
		loadingThread.start();
		state = -1;
	}

	/**
	 * Set the loading progress in percent.
	 */
	public static void setLoadProgress(int progress) {
		if (loadingThread != null) {
			// paint treats progress as a percent of the bar width. Yielding gives the display
			// thread a chance to paint the new value.
			loadingThread.progress = progress;
			Thread.yield();
		}
	}

	/**
	 * Handle a command; the high 4 bits of the id select the command group.
	 */
	public static void handleCommand(int cmd, int arg) {
		// -1 is the "no command" value used for pendingCode and pendingCommand.
		if (cmd == -1) {
			return;
		}
		// For example, 8195 (0x2003) gives group 8192 and id 3, which calls startLoading(3, arg,
		// -1).
		int group = cmd & 0xf000;
		int id = cmd & 0xfff;
		try {
		switch (group) {
		case 4096:
			// Group 4096 switches on the full value. 6145 and 6147 also fall in this group, since
			// 6145 & 0xf000 is 4096.
			switch (cmd) {
			case 4098: {
				// With an empty stack this throws, and the outer catch ends the command.
				Panel screen = currentScreen();
				screen.select(screen.selectedIndex);
				return;
			}
			case 4099:
				// Confirming options drops the backup, reloads resources, saves, and then leaves
				// the options panel.
				optionsBackup = null;
				Effects.clear();
				Resources.reload();
				saveOptions();
				currentScreen().goBack();
				return;
			case 4100:
				// Without the exit flag, the game switches to exit screen 11. There, key 7 opens
				// GameState.url and exits, and key 8 only exits. The stack index is reset, but the
				// slots are not cleared.
				if (!GameState.exitFlag) {
					state = 11;
					stackIndex = -1;
					Screen.reset();
					GameState.enter(3);
					return;
				}

				instance.destroyApp(false);
				return;
			case 4101:
				if (stackIndex != -1) {
					screenStack[stackIndex].goBack();
				}

				// The scheduler is flushed even when no panel took the back command.
				Scheduler.flush();
				return;
			case 6145:
				dispatchCommand(24, -1, true);
				return;
			case 6147:
				// Shows the /s0.png splash for 3000 ms, with the stage set to 0.
				try {
					splashImage = Image.createImage("/s0.png");
					splashTimer = 0xBB8;
					stage = 0;
				} catch (Exception e) {
				}

				return;
			}

			// Other ids in this group are ignored.
			return;
		case 8192:
			startLoading(id, arg, -1);
			return;
		case 12288:
			changeStage(id);
			return;
		case 16384:
			dispatchCommand(id, arg, true);
			return;
		case 20480: {
			// Group 5 pushes a panel built from the id and arg.
			Panel screen = new Panel();
			screen.init(id, arg);
			pushScreen(screen);
			return;
		}
		case 24576:
			PluginBridge.dispatchKey(id, arg);
			return;
		// Covers group 0 and any group not listed above. A type-3 top panel is popped first, so
		// the renderer receives the panel beneath it, which is null if the stack is now empty.
		default: {
			if (hasScreen()) {
				if (currentScreen().type == 3) {
					popScreen();
				}

				Renderer.dispatch(currentScreen(), cmd, arg);
			}
			int lParam = arg;
			if (Dialogs.current() != null) {
				Dialogs.current().onCommand(cmd);
			}

			// The tutorial sees every default-group command before the specific cases below.
			switch (stage) {
			case 7:
				Tutorial.handleCommand(cmd);
				break;
			}

			switch (cmd) {
			case 1:
				LevelMenu.buildMenu(lParam);
				return;
			case 2:
				LevelMenu.goBack();
				return;
			case 3: {
				Path path = Path.create(GameWorld.getCurrentPlayer(), lParam, 0, (byte) 0);
				Map.setListener(path);
				if (lParam == 1) {
					Unlocks.showHint(1);
				}
				return;
			}
			case 4:
				Map.clear();
				return;
			case 5:
				// lParam packs two 16-bit coordinates: the high half is the first argument and the
				// low half the second. For example, 0x00050003 gives tileAt(5, 3). changeStage(1)
				// then clears the panel stack.
				GameWorld.getCurrentPlayer().tileAt(lParam >> 16 & 0xffff, lParam & 0xffff).finishMove();
				changeStage(1);
				return;
			case 6:
				GameWorld.getCurrentPlayer().tileAt(lParam >> 16 & 0xffff, lParam & 0xffff).activate();
				changeStage(1);
				return;
			case 7:
				GameWorld.getCurrentPlayer().tileAt(lParam >> 16 & 0xffff, lParam & 0xffff).setFrozen(true);
				changeStage(1);
				return;
			case 8:
				GameWorld.getCurrentPlayer().tileAt(lParam >> 16 & 0xffff, lParam & 0xffff).setFrozen(false);
				changeStage(1);
				return;
			case 9:
				// The stage is changed before the unit is made, so the stage-1 cleanup runs first.
				changeStage(1);
				GameWorld.getCurrentPlayer().makeUnit((byte) lParam, (byte) 0);
				return;
			case 10: {
				// The halves are cast to short here, so the low half is sign-extended. For
				// example, 0x0002FFFF gives (2, -1), unlike the masked form used in cases 5 to 8.
				Unit unit = GameWorld.getCurrentPlayer().unitOnTile((short) (lParam >> 16), (short) lParam);
				if (unit != null) {
					unit.finishMove();
				}

				changeStage(1);
				return;
			}
			case 11:
				changeStage(1);
				TutorialManager.sendState();
				return;
			case 12: {
				Panel panel = new Panel();
				// Scans down from the last flag index to find the highest one for which any player
				// has a nonzero class stat. For example, with 5 flags it checks 4, 3, 2 and 1, and
				// if none match the loop ends at 0, so one gauge is still built.
				int z = Flags.count();

				// find the highest flag index that any player has set
				while (--z != 0) {
					int found = 0;
					int players = GameWorld.getPlayerCount();
					while (--players >= 0) {
						found = found | (GameWorld.getPlayer(players).classStats[z][0] != 0 ? 1 : 0)
								| (GameWorld.getPlayer(players).classStats[z][1] != 0 ? 1 : 0);
					}
					if (found != 0) {
						break;
					}
				}

				// OK runs command 13 below. Back runs 12289 (group 12288, id 1), which is
				// changeStage(1).
				panel.okCommand = 13;
				panel.columns = 1;
				panel.backCommand = 12289;
				panel.selectedIndex = 0;
				panel.type = 7;

				for (int dx = 0; dx <= z; ++dx) {
					// The gauge kind stores the target index as -dx - 1. For example, dx 2 becomes
					// kind -3, which case 13 decodes back as -(-3) - 1 = 2.
					SliderGauge gauge = new SliderGauge((byte) (-dx - 1), 50, 200, 10, 0, -1, -1);
					gauge.setEditable((byte) 2);
					gauge.setValue(GameWorld.targets[dx]);
					panel.add(gauge);
				}

				pushScreen(panel);
				return;
			}
			case 13: {
				Panel panel = currentScreen();

				// Only SliderGauge items are written back. Other widgets on the panel are skipped.
				for (int z = 0; z < panel.getItemCount(); ++z) {
					Widget item = panel.getItem(z);
					if (item instanceof SliderGauge) {
						SliderGauge gauge = (SliderGauge) item;
						int dx = -gauge.getKind() - 1;
						GameWorld.targets[dx] = gauge.getValue();
					}
				}

				// The panel is popped before changeStage, and the stats are recalculated after the
				// new targets are stored.
				popScreen();
				changeStage(1);
				GameWorld.recalcStats();
				Unlocks.showHint(2);
				return;
			}
			case 15: {
				Notice notice;
				// The notice is found from the packed coordinates, as in case 5. If none is found,
				// the game only returns to stage 1.
				if ((notice = GameWorld.getCurrentPlayer().noticeAt(lParam >> 16 & 0xffff, lParam & 0xffff)) != null) {
					notice.unload(notice.getValue(0), 0);
				}

				changeStage(1);
				return;
			}
			case 21:
				// Loads stage 3 and, once loading ends, runs command lParam.
				startLoading(3, lParam, -1);
				return;
			case 23:
				GameWorld.leave(false);
				return;
			case 24:
				GameWorld.leave(true);
				return;
			case 30: {
				Unit entity = Map.selectedUnit();
				Cell player = GameWorld.getPlayer(lParam);
				// When these conditions hold, a confirmation panel is shown instead: text 155, OK
				// command 31, back command 4101. Its id keeps the player index. Otherwise the
				// command drops through to the move below.
				if (entity != null && entity.kind == 1 && player.owner == 2 && entity.getCount(0) == 0) {
					Panel diag = Panel.create(TextResources.get(155), 31, 4101, -1);
					diag.id = lParam;
					return;
				}
				break;
			}
			case 31:
				// Command 31 always drops through to the move below the switch.
				break;
			case 41:
				// Option 4 is raised to 100 only when options 4 and 5 are both zero. Panel 13 is
				// then shown, reusing the top panel when there is one.
				setOption(0, 0);
				if (getOption(4) == 0 && getOption(5) == 0) {
					setOption(4, 100);
				}

				if (currentScreen() == null) {
					pushScreen(new Panel(13));
				} else {
					currentScreen().open(13, false);
				}

				Effects.play(0);
				return;
			case 42:
				// Zeroes options 4 and 5 and reopens panel 13 in the current top panel.
				setOption(4, 0);
				setOption(5, 0);
				currentScreen().open(13, false);
				return;
			default:
				return;
			}

			// commands 30 and 31 move the selected unit to the given player
			Unit entity = Map.selectedUnit();
			if (entity != null) {
				entity.moveTo(GameWorld.getPlayer(lParam));
				changeStage(1);
				return;
			}
			break;
		}
		}
		} catch (Throwable e) {
		}

	}

	/**
	 * Handle key presses.
	 */
	public static boolean handleKeyPress(int keyCode, boolean isRepeat, boolean bMidpCode) {
		boolean handled = false;

		try {
			// The state was chosen by run. Key handling follows whatever screen is currently
			// painted.
			switch (state) {
			case 0: {
				// Key 1 pauses the game from map states, and in state 2 it resumes.
				if (keyCode == 1) {
					setPaused(true);
					return true;
				}

				boolean result;
				// An open dialog takes every key before the stage logic does.
				if (Dialogs.current() != null) {
					result = Dialogs.current().handleKey(keyCode);
				} else {
					switch (stage) {
					case 3:
					case 9:
					case 10:
					case 11:
						// Level-menu stages give the key to LevelMenu first. An unclaimed key 8
						// returns to stage 1.
						if (!(result = LevelMenu.handleKey(keyCode, isRepeat))) {
							switch (keyCode) {
							case 8:
								result = true;
								changeStage(1);
								Scheduler.flush();
								break;
							}
						}
						break;
					case 7:
						result = Tutorial.keyPressed(keyCode);
						break;
					default:
						// The map gets the key first. Keys 7, 8, 19 and 20 act only when the map
						// does not claim them.
						if (!(result = Map.handleKey(keyCode))) {
							switch (keyCode) {
							case 7:
								if (stage == 1) {
									MenuManager.show();
									result = true;
								}
								break;
							case 8:
								result = true;
								// With no panel on the stack, this pushes a panel for 23. With
								// one, 23 is forwarded to that panel.
								dispatchCommand(23, -1, true);
								break;
							case 19:
								LevelMenu.buildMenu(0);
								result = true;
								break;
							case 20: {
								Cell current = GameWorld.getCurrentPlayer();
								scroll: {
									// first scroll back to the current player's focus if the view is away from it
									if (GameWorld.getCurrentPlayer().focus != null) {
										Transition transition = new Transition(16);
										transition.setTarget(current.focus);
										transition.duration = 200;
										// The scroll happens only when the target is more than 10
										// pixels away on either axis. Otherwise the key moves on
										// to switching players.
										if (Math.abs(transition.x - current.viewX) > 10
												|| Math.abs(transition.y - current.viewY) > 10) {
											Dialogs.show(transition);
											break scroll;
										}
									}
									// otherwise switch to the next revealed player
									if (stage == 1) {
										int currentIndex = GameWorld.indexOf(GameWorld.getCurrentPlayer());
										int count = GameWorld.getPlayerCount();
										// Tries the other players in ring order, starting after
										// the current one. For example, with 4 players and current
										// index 2, it tries 3, 0, 1 and picks the first revealed
										// one.
										for (int z = 1; z < count; z++) {
											Cell next;
											if ((next = GameWorld.getPlayer((z + currentIndex) % count)).revealed) {
												GameWorld.setCurrentPlayer(next);
												if (next.focus != null) {
													Map.focusOn(next.focus);
												}
												Map.clearSelection();
												Map.resetCursor();
												Map.updateView();
												Cleanup.showPlayer(next.id);
												break;
											}
										}
									}
								}
								result = true;
								break;
							}
							}
						}
						break;
					}
				}

				return result;
			}
			case 1:
				if (keyCode == 1) {
					setPaused(true);
					return true;
				}

				// Panel states pass every key except 1 to the top panel.
				return screenStack[stackIndex].handleKey(keyCode, isRepeat, bMidpCode);
			case 2:
				if (keyCode == 1) {
					setPaused(false);
					Map.clearSelection();
					return true;
				}

				// digits typed while paused act as cheat codes
				if (keyCode >= 9 && keyCode <= 18) {
					// Key codes 9 to 18 are digits 0 to 9, and each is appended as 4 bits. For
					// example, codes 10 then 12 give (1 << 4) | 3 = 19. A long holds 16 digits,
					// and older ones shift out.
					keySequence = keySequence << 4 | (keyCode - 9);

					if (keySequence == 493093L) {
						CheatCodes.showMenu();
						setPaused(false);
					} else if (keySequence == 468807L) {
						Unlocks.setHintsEnabled(false);
						setPaused(false);
					} else if (keySequence == 22886L) {
						Unlocks.setHintsEnabled(true);
						setPaused(false);
					} else if (keySequence == 15121803379L) {
						// reach every target of the current player
						Cell player = GameWorld.getCurrentPlayer();

						// Copies slot 1 into slot 0 for every flag index.
						for (int z = Flags.count(); --z >= 0;) {
							player.classStats[z][0] = player.classStats[z][1];
						}

						setPaused(false);
					} else if (keySequence == 354438L) {
						CheatCodes.add(10000);
						setPaused(false);
					} else if (keySequence == 9725495L) {
						setPaused(false);
						GameWorld.goToLevel(true);
					} else if (keySequence == 354103L) {
						setPaused(false);
						GameWorld.goToLevel(false);
					} else if (keySequence == 1182954598L) {
						Unlocks.placeFree(GameWorld.getCurrentPlayer(), 2, 2, 8);
						setPaused(false);
					} else if (keySequence == 8002198774889L) {
						Unit unit = new Unit((byte) 1, (byte) 2);
						unit.setTile(4, 2);
						unit.moveTo(GameWorld.getCurrentPlayer());
						setPaused(false);
					} else if (keySequence == 138646101L) {
						for (int y = GameWorld.getPlayerCount(); --y >= 0;) {
							GameWorld.getPlayer(y).revealed = true;
						}

						setPaused(false);
					}
				}

				// Paused keys other than 1 report unhandled, even when a sequence matched.
				return handled;
			case 3:
				// A skip key (0, not a MIDP code) ends the transition at once. If it is still in
				// the forward phase, the pending command runs first.
				if (keyCode == 0 && !bMidpCode) {
					if (transitionStep == 1) {
						handleCommand(pendingCode, 0);
					}

					transitionStep = 0;
					handled = true;
				}

				return handled;
			case 8:
				if (keyCode == 0) {
					// A negative splashTimer expires at the next countdown in run, which moves on
					// to the next splash.
					splashTimer = -1;
				}

				// Until a music choice is pending, every key on the logo screen is consumed.
				if (!GameState.musicPending) {
					return true;
				}

				// Key 8 chooses looping music. run later sets options 4 and 5 to 50. The player is
				// created from an MP3 resource and set to level 60 on VolumeControl's 0–100 scale.
				if (keyCode == 8) {
					GameState.logoShowing = true;
					GameState.musicPending = false;
					GameState.loopMusic = true;
					GameState.musicVolume = 1;
					System.out.println("kkkkkkkkkkkkkkkkkkkkkkkkkk1111111111111111");
					try {
						music = Manager.createPlayer(instance.getClass().getResourceAsStream("/logo/sound1.mp3"), "audio/mpeg");
						music.realize();

						// 设置音量
						VolumeControl vc = (VolumeControl) music.getControl("VolumeControl");
						System.out.println("初始化音乐");
						if (vc != null) {
							vc.setLevel(60);
						}
					} catch (Exception e) {
						System.out.println("初始化音乐失败");
					}

					try {
						System.out.println("有1");
						// A failed setup leaves music null, so start is skipped.
						if (music != null) {
							music.start();
						}
					} catch (Exception e) {
					}

					return handled;
				}

				// Key 7 chooses no loop music. run later zeroes options 1, 2, 4 and 5 and sets
				// option 0 to 1.
				if (keyCode == 7) {
					System.out.println("kkkkkkkkkkkkkkkkkkkkkkkkkk");
					GameState.logoShowing = true;
					GameState.musicPending = false;
					GameState.loopMusic = false;
					GameState.musicVolume = 1;
				}

				return handled;
			case 10:
				return PluginBridge.handleKeyEvent(keyCode, bMidpCode);
			case 11:
				if (keyCode == 7) {
					instance.platformRequest(GameState.url);
					instance.destroyApp(false);
					return handled;
				}

				if (keyCode == 8) {
					instance.destroyApp(false);
				}

				return handled;
			default:
				return handled;
			}
		} catch (Throwable e) {
			return handled;
		}
	}

	/**
	 * Handle key releases.
	 */
	public static boolean handleKeyRelease(int keyCode) {
		boolean isProcessed = false;

		try {
			switch (state) {
			case 0: {
				// With a dialog open, releases are consumed. Otherwise the map gets them, but the
				// release is still reported unhandled.
				if (Dialogs.current() != null) {
					isProcessed = true;
				} else {
					Map.releaseKey(keyCode);
					isProcessed = false;
				}

				break;
			}
			case 10:
				isProcessed = PluginBridge.isKeyHandled(keyCode);
				break;
			}
		} catch (Throwable e) {
		}

		return isProcessed;
	}

	/**
	 * Sets the width and height of the canvas.
	 *
	 * @param screenWidth  width of the canvas
	 * @param screenHeight height of the canvas
	 */
	public static void setScreenSize(int screenWidth, int screenHeight) {
		Screen.width = screenWidth;
		Screen.height = screenHeight;
	}

	/**
	 * Causes the calling thread to sleep.
	 *
	 * @param milliseconds for how long the thread should sleep.
	 */
	public static void sleepMs(long milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (Exception e) {
		}
	}

	/**
	 * One frame of the game loop; reschedules itself while the MIDlet runs.
	 */
	public final void run() {
		try {
			// keep at least 30 ms per frame
			frameTime = System.currentTimeMillis();
			// Example: if only 12 ms passed since the last frame's sleep ended, this sleeps
			// another 18 ms.
			long elapsed = frameTime - lastFrameTime;

			if (elapsed < 30L) {
				sleepMs(30L - elapsed);
			}

			lastFrameTime = System.currentTimeMillis();

			// An error takes priority over a pause, and a pause over everything else.
			if (errorCode != -1) {
				state = 9;
			} else if (paused) {
				state = 2;
			} else {
				// Game time advances a fixed 30 ms per frame, whatever the real elapsed time.
				frameCounter += 30;

				// States 11, 0, 6 and 7 persist until something sets state to -1 (changeStage,
				// pushScreen or popScreen). All other states are chosen again every frame.
				if (state != 11 && state != 0 && state != 6 && state != 7) {
					if (loadingThread != null) {
						state = 5;
					} else if (splashImage == null && state != 8) {
						if (paused) {
							state = 2;
						} else if (transitionStep != 0) {
							state = 3;
						} else if (PluginBridge.isKeyConsumed()) {
							state = 10;
						} else if (stackIndex != -1) {
							state = 1;
						} else {
							state = 0;
						}
					} else if (stage < 2) {
						mainScreen.update();

						if (!GameState.logoShowing) {
							mainScreen.prepare();
							stage = 2;
							startLoading(2, 0, 37);
							state = 8;
							splashTimer = 0;
						}
					} else if ((splashTimer -= 30) <= 0) {
						splashTimer = 0xBB8;

						do {
							try {
								splashImage = Image.createImage("/s" + ++stage + ".png");
							} catch (Exception e) {
								splashImage = null;
							}
						} while (splashImage == null && stage < 2);

						if (splashImage == null) {
							// no more splash images left, continue to the game
							state = -1;
							stage = -1;

							// The music choice made on the logo screen sets the option bytes
							// before the first menu opens.
							if (!GameState.loopMusic) {
								setOption(4, 0);
								setOption(5, 0);
								if (options == null) {
									options = Renderer.defaultOptions();
								}
								options[1] = 0;
								options[2] = 0;
								options[0] = 1;
							} else {
								setOption(4, 50);
								setOption(5, 50);
							}

							// The stack is empty here, so this pushes panel 13.
							dispatchCommand(13, -1, true);
						} else {
							state = 8;
						}
					} else {
						state = 8;
					}
				}
			}

			Hud.update();

			switch (state) {
			case 0:
				// In map state, splashTimer doubles as a delay. When nonzero, it counts down by 30
				// and then runs pendingCommand once.
				if (splashTimer != 0 && (splashTimer -= 30) <= 0) {
					splashTimer = 0;
					handleCommand(pendingCommand, 0);
				}

				Background.update();
				break;
			case 1:
				if (hasScreen() && stackIndex != -1 && stackIndex < screenStack.length) {
					Renderer.update(screenStack[stackIndex]);
				}

				break;
			case 3:
				// transitionStep is the step, +1 or -1, so timer runs up to timerLimit and then back
				// down below 0.
				timer += transitionStep;
				if (transitionStep == 1) {
					if (timer > timerLimit) {
						// forward animation finished: run the command and play it backwards
						handleCommand(pendingCode, 0);

						pendingCode = -1;
						transitionStep = -1;
						int kind = 0;
						int targetTimer = 0;

						// kind is always 0 here, so the reverse phase always starts at 6. The
						// animation ends when timer drops below 0, seven frames later.
						switch (kind) {
						case 0:
							targetTimer = 6;
							break;
						}

						timerLimit = targetTimer;
						timer = targetTimer;
					}
					break;
				}

				if (timer < 0) {
					transitionStep = 0;
				}

				break;
			case 5:
				if (loadingThread != null && !loadingThread.isAlive()) {
					// The finished load's command runs before the thread is dropped. Next frame,
					// run chooses a new state because loadingThread is null.
					handleCommand(loadingThread.command, loadingThread.arg);
					setPaused(false);
					Map.clearSelection();
					loadingThread = null;
				}
				break;
			case 10:
				PluginBridge.hidePlugin();
				break;
			}

			Thread.yield();
		} catch (Throwable e) {
		}

		if (started) {
			// A nonzero state queues the next frame after the repaint. State -1 reruns run at
			// once, so a frame that ends with the panel stack changed picks a new state without
			// drawing a stale one.
			if (state != -1) {
				Display.getDisplay(this).callSerially(this);
				canvas.repaint();
			} else {
				run();
			}
		}
	}

	/**
	 * Paint the screen for the current state.
	 */
	public static void paint(Graphics g) {
		try {
			switch (state) {
			case 0:
			case 1:
			case 3:
			case 7: {
				if (stackIndex != -1) {
					// An opaque bottom panel paints the backdrop. Otherwise the world background
					// is drawn.
					if (screenStack[visibleBottom].opaque) {
						Renderer.paintPanel(g, screenStack[visibleBottom]);
					} else {
						Background.paint(g);
					}

					// Every panel from visibleBottom to the top is overlaid in stack order. Only
					// the top panel gets paintTop.
					for (int fills = visibleBottom; fills <= stackIndex; ++fills) {
						Renderer.paintOverlay(g, screenStack[fills]);
					}

					Renderer.paintTop(g, screenStack[stackIndex]);
				} else {
					Background.paint(g);
				}

				if (transitionStep != 0) {
					int tick = timer;
					int ticks = timerLimit;
					byte animationType = transitionStep;
					int kind = 0;

					switch (kind) {
					case 0:
						GameWorld.paint(g);
						switch (animationType) {
						case -1:
							LevelMenu.paintMenu(g, tick, ticks);
							break;
						case 1: {
							int halfWidth = Screen.width / 2;
							int halfHeight = Screen.height / 2;
							// The sprite moves from the cursor (tick 0) to the screen centre (tick
							// = ticks). For example, with half width 120, cursorX 200, ticks 10
							// and tick 5, x = 120 + 80 * 5 / 10 = 160.
							Screen.drawSprite(g, halfWidth + (Map.cursorX - halfWidth) * (ticks - tick) / ticks,
									halfHeight + (Map.cursorY - halfHeight) * (ticks - tick) / ticks, 95, 16405);
							break;
						}
						}
						break;
					}
				}

				return;
			}
			case 2: {
				int bottomBarHeight = Screen.imageHeight(9);
				int topBarHeight = Screen.imageHeight(10);
				int areaHeight = Screen.height - bottomBarHeight - topBarHeight;

				Renderer.paintFrame(g, false);
				int xPadding = Screen.imageWidth(13);
				int titleSpacing = Screen.imageHeight(13);
				int y = 0;
				if (GameWorld.getCurrentPlayer() != null) {
					// The level number is shown 1-based. Level -1 uses text 262 instead.
					String title = GameWorld.level == -1 ? TextResources.get(262) : TextResources.get(65558) + ' ' + (GameWorld.level + 1);
					int textWidth = Screen.textWidth(title, Screen.font(2));
					y = areaHeight / 3;
					Screen.drawBox(g, (Screen.width - textWidth) / 2 - xPadding, y - titleSpacing / 2, textWidth + xPadding * 2, 13);
					Screen.drawText(g, Screen.width / 2, y, title, 1, 3, 1, Screen.color(22), Screen.color(19));
				}

				int cover = Screen.imageWidth(8) + 5;
				// The text wraps to the screen width minus a margin of image 8's width plus 5 on
				// each side.
				int maxStringWidth = Screen.width - (cover << 1);
				String text = TextResources.get(261) + '\n' + (TextResources.get(263) + ' ' + Hud.formatStat(4, -1));
				String[] lines = TextResources.wrap(text.trim(), Screen.font(1), maxStringWidth);
				int maxLineWidth = 0;
				int z = lines.length;

				while (--z >= 0) {
					maxLineWidth = Math.max(maxLineWidth, Screen.textWidth(lines[z], Screen.font(1)));
				}

				int top = y;
				int boxHeight = Screen.height - top;
				int unitSpacing = Screen.fontHeight(1);
				int lineHeight = Screen.fontHeight(1);
				// Centres the lines in the area below the title. For example, with boxHeight 200,
				// 3 lines and spacing 14, lineY = top + (200 - 28) / 2 = top + 86.
				int lineY = top + (boxHeight - (lines.length - 1) * unitSpacing) / 2;
				Screen.drawPanel(g, (Screen.width - maxLineWidth) / 2, lineY, maxLineWidth, lines.length * lineHeight, 8, 60, 15919578);

				for (int i = 0; i < lines.length; ++i) {
					Screen.drawText(g, Screen.width / 2, lineY, lines[i], 1, 17, 1, 16777215, 0);
					lineY += lineHeight;
				}

				return;
			}
			case 4:
				return;
			case 5:
				if (loadingThread != null) {
					int loadStage = loadingThread.stage;
					int progress = loadingThread.progress;

					// The bar is 2/3 of the screen wide and centred. For example, width 240 gives
					// maxWidth 160 at x 40, and progress 50 fills 80.
					int maxWidth = (Screen.width << 1) / 3;
					int newX = (Screen.width - maxWidth) / 2;
					int barWidth = maxWidth * progress / 100;

					switch (loadStage) {
					case 2: {
						// Loading stage 2 draws the splash image set in startLoading, with the bar
						// 10 pixels below its bottom edge.
						Image globeImage = splashImage;
						Screen.fillBackground(g, 16777215);
						g.drawImage(globeImage, Screen.width / 2, Screen.height / 2, 3);
						int barY = (Screen.height + globeImage.getHeight()) / 2 + 10;

						g.setColor(6916527);
						g.drawRect(newX - 2, barY - 2, maxWidth + 3, 8);
						g.fillRect(newX, barY, barWidth, 5);

						try {
							String loading = TextResources.get(256);
							Screen.drawText(g, Screen.width / 2, barY + 5 + 5, loading, 1, 17, 0, 6916527, 6916527);
						} catch (Exception e) {
						}
						break;
					}
					case 4:
						Screen.fillBackground(g, 0);
						g.setColor(-1);
						Screen.drawText(g, Screen.width / 2, Screen.height / 2, TextResources.get(256), 2, 3, 0, -1, -1);
						break;
					default: {
						int bottomBarHeight = Screen.imageHeight(9);
						int topBarHeight = Screen.imageHeight(10);
						int areaHeight = Screen.height - bottomBarHeight - topBarHeight;

						Renderer.paintFrame(g, false);
						Screen.drawBar(g, Screen.width * progress / 100, areaHeight, 12);
						String loading = TextResources.get(256);
						int textWidth = Screen.textWidth(loading, Screen.font(2));
						int xPadding = Screen.imageWidth(13);
						int titleSpacing = Screen.imageHeight(13);
						int y = areaHeight / 3;
						Screen.drawBox(g, (Screen.width - textWidth) / 2 - xPadding, y - titleSpacing / 2, textWidth + xPadding * 2, 13);
						Screen.drawText(g, Screen.width / 2, y, loading, 1, 3, 1, Screen.color(22), Screen.color(19));
						return;
					}
					}
				}

				return;
			case 6:
				return;
			case 8:
				g.setColor(0);
				// The logo screen clears to black, then mainScreen paints over it.
				g.fillRect(0, 0, Screen.width, Screen.height);
				mainScreen.paint(g);
				return;
			case 9:
				Screen.fillBackground(g, 0);
				return;
			case 10:
				PluginBridge.paintPlugin(g);
				return;
			case 11:
				// The exit screen resets the clip to the full screen and fills white before
				// mainScreen paints.
				g.setClip(0, 0, Screen.width, Screen.height);
				g.setColor(-1);
				g.fillRect(0, 0, Screen.width, Screen.height);
				mainScreen.paint(g);
				return;
			default:
				return;
			}
		} catch (Throwable e) {
		}

	}
}
