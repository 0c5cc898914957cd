package game;

import unnamed.GameWorld;
import unnamed.Levels;
import unnamed.PluginBridge;
import unnamed.SavedState;
import unnamed.Screen;

/**
 * Background loader. HG shows its progress (state 5) and, once the thread has ended, runs the
 * follow-up command left in command/arg.
 * Stages: 2 boot; 3 start the level given in `command`; 4 continue the saved game in record
 * `command` (2 or 3); 0 and 6 leave to the title (stage 0).
 */
class LoadingThread extends Thread {

	public int stage;
	public int command;
	public int arg;
	/** Percent done, 0..100. */
	public int progress;

	LoadingThread(int stage, int command, int arg) {
		this.stage = stage;
		this.command = command;
		this.arg = arg;
	}

	public void run() {
		// Keeps the caller's value before it is cleared below: stage 3 reads it as the level,
		// stage 4 as the saved record.
		int param = command;
		// nothing runs afterwards unless the load below completes; a save that fails leaves to the title
		command = -1;
		arg = 0;
		HG.setLoadProgress(0);

		switch (stage) {
		case 2:
			// texts are placeholders and sprites blank, so only the fonts are made here
			Screen.font(1);
			Screen.font(2);
			HG.setLoadProgress(30);
			HG.getOption(0);
			HG.setLoadProgress(50);
			SavedState.load();
			HG.setLoadProgress(70);
			PluginBridge.loadPlugin();
			HG.setLoadProgress(100);
			HG.ready = true;
			break;
		case 3:
		case 4:
			GameWorld.startNewGame();
			HG.setLoadProgress(20);
			if (stage == 3) {
				GameWorld.level = param;
				Levels.load(param);
			} else {
				// Set before the saved game is read, so if loadState or loadLevel throws, HG still
				// gets the title command when the thread ends.
				command = 12288;
				GameWorld.loadState(param);
			}
			HG.setLoadProgress(60);
			GameWorld.setCurrentPlayer(GameWorld.getPlayer(0));
			GameWorld.loadLevel();
			HG.setLoadProgress(100);
			// Reached only once every load above has returned, so the follow-up runs only on a
			// complete load.
			command = 12289;
			break;
		default:
			// 0 (leave) and 6: back to the title, where the main menu opens
			HG.setLoadProgress(100);
			command = 12288;
			break;
		}
	}
}
