/*
 * Top-level game screen that owns the puzzle field, its dialogs and the five on-screen buttons,
 * and routes key and touch input to them. Input handlers post a GameAction through setAction under
 * the sync lock, and step() on the render loop consumes it. The first pending action only brings
 * up the wait screen; a later step runs LoadLevel or CloseLevel, or drops the action if Game.Ready
 * is false. surfaceChanged builds the buttons before any level exists and shows a start or
 * continue prompt whose press posts LoadLevel. step also slides the Next button in and out and,
 * when Settings.HIDE_BUTTONS is on, tucks the corner buttons away by animating bshift.
 */
package com.obnevo.worldpuzzle;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.angle.AngleActivity;
import com.angle.AngleObject;
import com.angle.AngleSurfaceView;
import com.angle.AngleUI;
import com.zaldaren.mind_games_free.R;

import javax.microedition.khronos.opengles.GL10;

public class PuzzleUI extends AngleUI implements IPressButton {

	/**
	 * Deferred requests passed from input handlers to step(); each value carries an integer id.
	 */
	public static enum GameAction {
		None(0), LoadLevel(1), CloseLevel(2);

		public int id = 0;

		GameAction(int id) {
			this.id = id;
		}
	};

	/**
	 * Countdown in seconds, lowered in step(); once it drops below -120 it is reset to 10 and a
	 * redraw is requested, so it cycles every 130 seconds.
	 */
	private float showAdText = -1;
	/**
	 * Texture rectangles in the same four-value form as SButton's, whose last two values give
	 * width and a negated height.
	 */
	int[] addTextRu = { 0, 162, 320, -30 };
	int[] addTextEn = { 0, 228, 320, -30 };
	int[] addTroll = { 0, 576, 208, -48 };

	FieldLayout mField = null;
	Dialog mDialog = null;
	About mAboutDialog = null;
	Catalog mCatalog = null;
	SButton btnExit, btnReset, btnHelp, btnNext, btnMenu;
	/**
	 * Direction of the Next button slide: true slides it into view, false slides it out.
	 */
	boolean nb_show_hide;
	/**
	 * Slide progress, counting down from 1 to 0 over one second of step() time.
	 */
	float nb_pos;
	public int mNextLoadLevel;
	public boolean showWait = true;
	/**
	 * Offset applied to the four corner buttons: 0 means fully shown, buttonsMaxShift (negative)
	 * means pushed partly off the screen edges.
	 */
	private float bshift;
	private boolean btnShow;
	/**
	 * Hide or show animation progress, running from 1 down to 0; btnShow picks the direction.
	 */
	private float buttonShow;
	private float buttonsMaxShift;
	AngleSurfaceView mGLSurfaceView;
	private AudioManager audio;
	/**
	 * Time of the last button press; after 30 idle seconds step() starts hiding the corner
	 * buttons.
	 */
	private long lastButtonClick;
	/**
	 * Together with count, tracks reset presses that follow each other within 500 ms.
	 */
	long lastClick;
	int count;
	private SButton sWeb;
	private float trollY;
	float trollShow, trollShowHide;

	public static int[] mAvailableScans;

	private GameAction mSingleAction = GameAction.None;

	/**
	 * Guards mSingleAction, which setAction writes from input handling and step() reads and
	 * clears.
	 */
	public final Object sync = new Object();

	public PuzzleUI(AngleSurfaceView view, AngleActivity activity) {
		super(activity);
		mGLSurfaceView = view;
		// ToolWait must be set up here because hasDraw() and draw() call ToolWait.mInstance on
		// every frame.
		ToolWait.init(mGLSurfaceView, activity, this);
		doDraw = false;
		audio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
		mField = new FieldLayout();
		mDialog = new Dialog(mGLSurfaceView, mActivity, this);
		mAboutDialog = new About(mGLSurfaceView, mActivity);
		mCatalog = new Catalog(mGLSurfaceView, mActivity);
		Game.Instance.setRequestedOrientation(0);

		lastButtonClick = System.currentTimeMillis();
		// The field is added first, so the last-to-first touch loop offers touches to later
		// buttons and dialogs before it.
		addObject(mField);
	}

	/**
	 * Acts only while the field is attached: volume keys change the music stream on release, Back
	 * closes the banner, About, Catalog or level in that order and also toggles the corner
	 * buttons, and Menu opens SettingsActivity. Every other event goes to the first ScreenObject
	 * child in insertion order, and that child's answer is returned without asking the others.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mField.getParent() != null) {
			boolean keycodeVolumeUp = event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP;
			boolean keycodeVolumeDown = event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN;
			if (keycodeVolumeUp) {
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				return true;
			} else if (keycodeVolumeDown) {
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				return true;
			} else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Log.w(Game.TAG, "Got back key");
		        if (Game.banner != null && Game.banner.dispatchKeyEvent(event)) {
		        	// we need to close banner
		        	Log.w(Game.TAG, "We need to close banner on back key!");
		        } else if (mAboutDialog.getParent() != null) {
					removeObject(mAboutDialog);
				} else if (mCatalog.getParent() != null) {
					removeObject(mCatalog);
				} else if (mField != null && mField.mActualLevel != null) {
					mField.mActualLevel.back();
				}
				// Hidden and idle buttons start showing; fully shown idle buttons start hiding;
				// nothing changes while an animation is running.
				if (Settings.HIDE_BUTTONS) {
					if (bshift < 0 && buttonShow <= 0) {
						buttonShow = 1;
						btnShow = true;
						lastButtonClick = System.currentTimeMillis();
					} else if (bshift == 0 && buttonShow <= 0) {
						buttonShow = 1;
						btnShow = false;
					}
				}
			}
			// Key-down events, including Back and Menu, fall through to the child loop below; only
			// the release of Back or Menu is consumed here.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
			} else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// Controlled by above
				return true;
			} else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				Intent intent = new Intent(Game.Instance, SettingsActivity.class);
				Game.Instance.startActivity(intent);
				return true;
			}
		}
		for (AngleObject iobj : mChilds) {
			if (iobj instanceof ScreenObject) {
				return ((ScreenObject) iobj).keyPressed(event);
			}
		}
		return false;
	}

	@Override
	public boolean hasDraw() {
		return doDraw || ToolWait.mInstance.hasDraw() || super.hasDraw();
	}

	boolean loadFonts = false;

	@Override
	public void draw(GL10 gl) {
		// On the first frame, blocks until the main font texture has a GL id. It then marks low
		// resolution when GL_MAX_TEXTURE_SIZE is at most 1024, or when the known screen width is
		// at most 480; a width of 0 is ignored.
		doDraw = false;
		if (!loadFonts) {
			long time = SystemClock.uptimeMillis();
			while (Game.mainFont.mTexture.mHWTextureID < 0) {
				Game.mainFont.mTexture.linkToGL(gl);
			}
			Log.d(Game.TAG, "Load Fonts : " + (SystemClock.uptimeMillis() - time));
			loadFonts = true;
			int[] gltemp = new int[1];
			gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, gltemp, 0);
			Game.hasLowres = (gltemp[0] <= 1024) || (AngleSurfaceView.roWidth <= 480 && AngleSurfaceView.roWidth > 0);
		}
		super.draw(gl);
		ToolWait.mInstance.draw(gl);
	}

	@Override
	public AngleObject addObject(AngleObject obj) {
		// Marks each newly added object to draw on the next frame.
		obj.doDraw = true;
		return super.addObject(obj);
	}

	@Override
	public void surfaceChanged() {
        // Buttons are built only while no level is loaded, so a surface change during play keeps
        // the existing ones.
        if (mField != null && mField.mActualLevel == null) {

			btnReset = new SButton(SButton.RESET, 1, this);
			// The hidden offset is two thirds of a button width; a 127-wide reset button at scale
			// 1 gives about -84.7.
			buttonsMaxShift = -btnReset.getWidth() / 1.5f;
			btnExit = new SButton(SButton.EXIT, 2, this);
			btnHelp = new SButton(SButton.HELP, 3, this);
			btnMenu = new SButton(SButton.MENU, 4, this);

			btnNext = new SButton(Game.isRu() ? SButton.NEXT_RU : SButton.NEXT, 5, this);
			// The Next button starts centred and two heights above the top edge, out of view.
			btnNext.setPosition(AngleSurfaceView.roWidth / 2.0f - btnNext.getWidth() / 2, -btnNext.getHeight() * 2);

			setButtonsPosition();

			addObject(btnReset);
			addObject(btnExit);
			addObject(btnHelp);
			addObject(btnNext);
			if (Game.hasKeyAd)
				addObject(btnMenu);

			// A saved level of 0 shows the start text; any other value shows the continue text.
			int lvl = Game.Instance.getPreferences(Context.MODE_PRIVATE).getInt("current_level", 0);
			ToolWait.show(lvl == 0 ? Game.r.getString(R.string.start_game): Game.r.getString(R.string.continue_game), null, 10, new IPressButton() {
				@Override
				public void itemPressed(int id, SButton button) {
					setAction(GameAction.LoadLevel);
				}
			});
		}
		super.surfaceChanged();
	}

	/**
	 * Insets each corner button by bshift, so a negative value pushes it past the screen edge. The
	 * null check skips calls made before surfaceChanged has built the buttons.
	 */
	private void setButtonsPosition() {
		if (btnReset != null) {
			btnReset.setPosition(bshift, bshift);
			btnExit.setPosition(bshift, AngleSurfaceView.roHeight - btnExit.getHeight() - bshift);
			btnHelp.setPosition(AngleSurfaceView.roWidth - btnHelp.getWidth() - bshift, bshift);
			btnMenu.setPosition(AngleSurfaceView.roWidth - btnHelp.getWidth() - bshift, AngleSurfaceView.roHeight - btnMenu.getHeight() - bshift);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean er = true;
		// A modal that consumes the event returns true at once with er still set.
		if (modal == null || !((ScreenObject) modal).onTouchEvent(event)) {
			if (event.getPointerCount() >= 3) {
				if (event.getAction() == MotionEvent.ACTION_POINTER_2_UP) {
					// A three-finger gesture works only when Game.DeviceID() equals this fixed
					// value. The right half loads the next level; the left half searches forward
					// for the next level whose level_info[1] matches the current one.
					if ("-7908438223652350823".equals(Game.DeviceID())) {
						if (event.getX() > AngleSurfaceView.roWidth / 2) {
							mField.loadNextLevelGo();
						} else {
							int[] lincur = mField.level_info[mField.mCurrentLevelId];
							for (int i = mField.mCurrentLevelId + 1; i < mField.level_info.length; i++) {
								int[] inf = mField.level_info[i];
								if (lincur[1] == inf[1]) {
									mField.loadLevel(i);
									break;
								}
							}
						}
					}
				}
			}

			// Children are tried from the last added to the first, and the first one that returns
			// true ends the search.
			for (int i = mChilds.length - 1; i >= 0; --i) {
				if (mChilds[i] != null && mChilds[i] instanceof ScreenObject) {
					er = ((ScreenObject) mChilds[i]).onTouchEvent(event);
					if (er)
						return er;
				}
			}
			er = false;
		}
		return er;
	}

	public GameAction getAction() {
		return mSingleAction;
	}

	public void setAction(GameAction a) {
		synchronized (sync) {
			mSingleAction = a;
		}
	}
	
	/**
	 * Starts a 5-second troll display from the bottom edge when more than 60 s have passed since
	 * the stored last_troll_show time. It does not update that time, and a missing preference
	 * reads as 0, so the first call always shows it.
	 */
	public boolean showTroll() {
		boolean show = false;
		long last_troll_show = Game.Instance.getPreferences(Context.MODE_PRIVATE).getLong("last_troll_show", 0);
		if (System.currentTimeMillis() - last_troll_show > 60000) {
			trollShow = 5;
			trollY = AngleSurfaceView.roHeight;
			show = true;
		}
		return show;
	}

	public void showButtons() {
		if (Settings.HIDE_BUTTONS) {
			if (bshift < 0 && buttonShow <= 0) {
				buttonShow = 1;
				btnShow = true;
				lastButtonClick = System.currentTimeMillis();
			}
		}
	}

	public void showNextButton(boolean show) {
		nb_show_hide = show;
		nb_pos = 1;
	}

	@Override
	public void step(float sec) {
		// Showing moves y from -h (nb_pos 1) to 0; hiding moves it from 0 to -h. For a height of
		// 95 and nb_pos 0.5, y is -47.5.
		if (nb_pos > 0) {
			nb_pos -= sec;
			if (nb_pos < 0)
				nb_pos = 0;
			if (nb_show_hide)
				btnNext.y = (1 - nb_pos) * btnNext.getHeight() - btnNext.getHeight();
			else
				btnNext.y = nb_pos * btnNext.getHeight() - btnNext.getHeight();

			doDraw = true;
		}

		if (Settings.HIDE_BUTTONS) {
			if (bshift == 0 && buttonShow <= 0 && System.currentTimeMillis() - lastButtonClick > 30000) {
				btnShow = false;
				buttonShow = 1;
			}
			if (buttonShow > 0) {
				// Progress falls by 2 per second, so a hide or show takes half a second, and
				// bshift is clamped to its end value when progress reaches 0.
				buttonShow -= sec * 2;
				if (btnShow) {
					bshift = buttonsMaxShift * buttonShow;
				} else {
					bshift = buttonsMaxShift * (1 - buttonShow);
				}
				if (buttonShow <= 0) {
					if (btnShow) {
						bshift = 0;
					} else {
						bshift = buttonsMaxShift;
					}
				}
				setButtonsPosition();
			}
		}

		synchronized (sync) {
			showAdText -= sec;
			if (showAdText < -120) {
				showAdText = 10;
				doDraw = true;
			}
			if (mSingleAction == GameAction.None) {
				mSingleAction = GameAction.None;
				super.step(sec);
				return;
			}
			// The first pending action is kept and only opens the wait screen; it runs on a later
			// step.
			if (showWait) {
				showWait = false;
				ToolWait.show();
				super.step(sec);
				return;
			} else {
				// When the game is not ready, the pending action is discarded rather than retried.
				if (!Game.Ready) {
					mSingleAction = GameAction.None;
					super.step(sec);
					return;
				}
			}

			switch (mSingleAction) {
			case LoadLevel:
				loadState();
				// Loads the saved current_level, which is 0 when nothing is saved.
				mField.loadLevel(Game.Instance.getPreferences(Context.MODE_PRIVATE).getInt("current_level", 0));
				ToolWait.hide();
				break;
			case CloseLevel:
				saveState();
				mField.clean();
				mField.loadLevel(0);
				ToolWait.hide();
			default:
				break;
			}
			mSingleAction = GameAction.None;
		}
		super.step(sec);
	}

	public void showDialog(boolean show, String text, String subtext, String oktext, String canceltext, DialogInterface.OnClickListener listenerOk, DialogInterface.OnClickListener listenerCancel) {
		if (show) {
			// Removing first means a dialog that is already showing is replaced with the new data
			// instead of being added a second time.
			removeObject(mDialog);
			mDialog.setData(text, subtext, oktext, canceltext, listenerOk, listenerCancel);
			addObject(mDialog);
		} else {
			removeObject(mDialog);
		}
	}

	@Override
	public void itemPressed(int id, SButton button) {
		lastButtonClick = System.currentTimeMillis();
		// When the corner buttons (ids 1 to 4) are tucked away and idle, the first press only
		// reveals them.
		if (id < 5 && bshift < 0 && buttonShow <= 0) {
			buttonShow = 1;
			btnShow = true;
		} else {
			switch (id) {
			case 1:
				mField.resetLevel();
				// Presses less than 500 ms apart raise count, and any slower press resets it to 0,
				// so the 101st rapid press in a row loads the next level.
				if (System.currentTimeMillis() - lastClick < 500) {
					count++;
				} else {
					count = 0;
				}
				lastClick = System.currentTimeMillis();
				if (count >= 100) {
					count = 0;
					mField.loadNextLevelGo();
				}
				break;
			case 2:
				addObject(mAboutDialog);
				break;
			case 3:
				// Help !
				if (mField.mActualLevel != null) {
					mField.mActualLevel.showHelp();
				}
				break;
			case 4:
				addObject(mCatalog);
				break;
			case 5:
				hideNextButton();
				mField.loadNextLevelGo();
				break;
			default:
				break;
			}
		}
	}

	public void hideNextButton() {
		nb_pos = 0;
		// Stops any slide and parks the button two heights above the screen.
		btnNext.y = -btnNext.getHeight() * 2;
	}

	public void destroy() {
		mField.destroy();
	}

	public void loadState() {
		SystemClock.uptimeMillis();
		mField.load();
	}

	public void saveState() {
		mField.save();
	}
}
