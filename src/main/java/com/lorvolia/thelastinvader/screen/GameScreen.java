/*
 * Drives the game's 2D layer: it draws and takes touches for the main menu, the save-slot pages,
 * the difficulty and pause pages, the in-mission HUD and the full-screen overlays, choosing what
 * to do from GameManager.state and, outside state 1, from the MenuPage in screenState. setup must
 * run first, because it builds every sprite and fills frontButtons, pauseButtons, backgroundMap,
 * labelMap, powerUpSlots and slotSprites; loadTextures then gathers them into sprites, binds the
 * shader and uploads the vertex buffer, and update draws one frame. A touch passes through
 * onTouchDown, which highlights or captures a target, and then onTouchUp, which acts on it. Menu
 * choices go through setScreenState, which arms transitionTimer so that updateFade animates before
 * acting, while level starts from the pause page wait for a confirmation dialog that answers
 * through onResult.
 */
package com.lorvolia.thelastinvader.screen;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.util.SparseArray;

import com.lorvolia.thelastinvader.AlertDialogHelper;
import com.lorvolia.thelastinvader.Difficulty;
import com.lorvolia.thelastinvader.DeviceHelper;
import com.lorvolia.thelastinvader.GameManager;
import com.lorvolia.thelastinvader.MainRenderer;
import com.lorvolia.thelastinvader.R;
import com.lorvolia.thelastinvader.ResultCallback;
import com.lorvolia.thelastinvader.RenderMode;
import com.lorvolia.thelastinvader.StartMode;
import com.lorvolia.thelastinvader.Texture;
import com.lorvolia.thelastinvader.TextObject;
import com.lorvolia.thelastinvader.Button;
import com.lorvolia.thelastinvader.f.SignInListener;
import com.lorvolia.thelastinvader.enemy.PlayerShip;
import com.lorvolia.thelastinvader.enemy.Upgrade;
import com.lorvolia.thelastinvader.mapload.ResultListener;
import com.lorvolia.thelastinvader.shader.ShaderException;
import com.lorvolia.thelastinvader.shader.ShaderProgram;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class GameScreen extends VertexBufferHolder implements SignInListener, ResultCallback{
	/**
	 * Texts for the confirmation dialog, picked by showConfirmDialog: index 0 for
	 * BACK_TO_MAIN_MENU, 1 for RESTART_LEVEL and 2 for LOAD_LAST_CHECKPOINT.
	 */
	final private String[] menuItems = new String[] {
    		"Return to main menu (unsaved progress will be lost)",
    		"Restart Level (unsaved progress will be lost)",
    		"Load Last Checkpoint"
    	};
	PanelBase loadingScreen;
	AlertDialogHelper dialogHandler;
	/**
	 * Keyed by MainMenuOption. The TOGGLE_VIBRATE, TOGGLE_SOUND and TOGGLE_RESOLUTION values are
	 * the same Button objects stored in pauseButtons, so a change made from either page shows on
	 * both.
	 */
	HashMap frontButtons = new HashMap();
	/**
	 * Keyed by GameState. It holds the overlay panels, the full-screen LoadScreen and BACKGROUND
	 * panels, and the save and difficulty panels; onEventCode points loadingScreen at one of
	 * these.
	 */
	HashMap backgroundMap = new HashMap();
	/**
	 * Keyed by strings: "<slot>date", "<slot>level" and "<slot>world" for slots 0 to 4, plus the
	 * continue-button labels and the two page titles.
	 */
	HashMap labelMap = new HashMap();	
	private HashMap pauseButtons = new HashMap();
	public ShopScreen shop = new ShopScreen();
	StartMode startAction;
	public boolean showDebug = false;
	/**
	 * The page that event code 7 restores. markPendingState (event 2) sets it, and resetState and
	 * event 0 set it back to FRONT_PAGE.
	 */
	private MenuPage savedState = MenuPage.FRONT_PAGE;
	/**
	 * Chooses the branch of onTouchDown, onTouchUp and updateFade that runs whenever
	 * GameManager.state is not 1.
	 */
	MenuPage screenState = MenuPage.FRONT_PAGE;
	public  SaveContinuePanel saveContinuePanel;
	public DifficultyPanel difficultyPanel;
	/**
	 * Runs from 0 to 1 in steps of 0.02 per updateFade call, so it reaches full size after 50
	 * frames. It is used as the scale of the menu buttons, slots and labels.
	 */
	float fadeProgress = 0f;
	/**
	 * Set to 30 by setScreenState and reduced by one on each updateFade call. Delayed actions fire
	 * once it is below 0, which happens on the 31st call.
	 */
	int transitionTimer = 0;
	public static float ASPECT_RATIO = 1.6f; 
	
	/**
	 * setup fills these bounds. leftX is -1, rightX is 1 and width is 2. bottomY is -screenScale,
	 * topY is screenScale - 0.2, and height is 2 * screenScale. For example, an aspect ratio of
	 * 1.6 gives bottomY -1.6, topY 1.4 and height 3.2.
	 */
	float screenScale = 1.0f;
	float topY=0f;
	float bottomY=0f;
	public float leftX=0f;
	float rightX=0f;
	public float width = 0f;
	float height=0f;
	float scrollOffset = 0f;
	GameManager gameState;
	
	/**
	 * drawHud draws messageText through messageLabel, translated by (x, y), on every HUD frame
	 * while the text is not null. Passing null hides it.
	 */
	public void setMessage(String message, float x, float y) {
		messageText = message;
		messageX = x;
		messageY = y;		
	}	

	
	//*********************************************************************************
	//input event related
	//*********************************************************************************		

	@Override
	public void onSignInChanged(boolean signedIn){
		// Passes the state to setSignedIn, which shows either the GOOGLEPLUS button or the
		// achievements and leaderboard buttons.
		setSignedIn(signedIn);
	}

	@Override
	public void onScoreChanged(long value) {
	}

	/**
	 * Cleared by showConfirmDialog while the dialog is open and set again by onResult. While it is
	 * false, requestLevel drops new requests, so the stored world, stage and mode cannot change
	 * under the open dialog.
	 */
	boolean inputEnabled = true;
	/**
	 * In state 1, the first down lands on the pause button, on a power-up slot or on empty space.
	 * A down on empty space sets touchReleased, which makes update shrink the slots to 20% and
	 * hide the pause button until onTouchUp. On the menu pages, each button is zoomed when under
	 * the finger and unzoomed otherwise; nothing is activated until the touch lifts.
	 */
	public boolean onTouchDown(float x, float y, int viewWidth, int viewHeight)
	{
		// state 1: in-mission HUD
		if (gameState.state == 1){
			if (!touchReleased){
				// pauseTouched makes onTouchUp open the pause menu only if the finger also lifts
				// on the button.
				if (pauseButton.hitTest(x, y, viewWidth, viewHeight)){
					pauseTouched = true;
					return true;
				}
				int size = GameManager.ship.weapons.size();				
				for (int i=0;i<size;i++){
					Upgrade w = (Upgrade) GameManager.ship.weapons.valueAt(i);
					if (((ButtonIconPair) powerUpSlots.get(w.typeId)).button.hitTest(x, y, viewWidth, viewHeight)){
						// touchedSlot is the index into ship.weapons, not the typeId; onTouchUp
						// reads the weapon back with valueAt(touchedSlot).
						touchedSlot = i;
						return true;
					}
				}				
				// The touch missed every HUD control, so the controls are dimmed until the finger
				// lifts.
				touchReleased = true;
				return true;
			}
			// Reached when touchReleased is still set from an earlier down with no up in between.
			// Any pending slot or pause press is dropped and false is returned.
			touchedSlot = -1;
			pauseTouched = false;
			return false;
		}
		else if (screenState == MenuPage.FRONT_PAGE){
			Iterator<Button> iter = frontButtons.values().iterator();
			while(iter.hasNext()){
				Button button= iter.next();
				if (isTouching(button, x, y, gameState.viewWidth, gameState.viewHeight)){
					button.setZoomStep(true);
				}
				else{
					button.setZoomStep(false);
				}
			}			
		}
		else if (screenState == MenuPage.USER_PAUSE_PAGE){
			Iterator<Button> iter = pauseButtons.values().iterator();
			while(iter.hasNext()){
				Button button= iter.next();
				if (isTouching(button, x, y, gameState.viewWidth, gameState.viewHeight)){
					button.setZoomStep(true);
				}
				else{
					button.setZoomStep(false);
				}
			}			
		}
		else if (screenState == MenuPage.LOAD_GAME){
			// Only slots whose save has level progress above 0 respond; empty slots are neither
			// zoomed nor unzoomed.
			for(int i=0;i<5;i++){				
				if(gameState.settings.getLevelProgress(i) > 0){				
					Button button = (Button) slotSprites.get(i);
					if (button.hitTest(x, y, gameState.viewWidth, gameState.viewHeight)){
						button.setZoomStep(true);
					}
					else{
						button.setZoomStep(false);
					}
				}
			}			
		}
		else if (screenState == MenuPage.NEW_GAME){
			for(int i=0;i<5;i++){
				Button button = (Button) slotSprites.get(i);
				if (button.hitTest(x, y, gameState.viewWidth, gameState.viewHeight)){
					button.setZoomStep(true);
				}
				else{
					button.setZoomStep(false);
				}							
			}
		}
		else if (screenState == MenuPage.SELECT_DIFFICULTY){
			// The difficulty panel does its own hit testing and highlighting.
			difficultyPanel.onHover(x, y, gameState.viewWidth, gameState.viewHeight);
		}
		
		return true;
	}
	
    boolean touchReleased = false;
    boolean pauseTouched = false;
    
    /**
     * Tests the front-page Button for the option. The pause branch of onTouchUp also uses it for
     * the shared toggle buttons.
     */
    public boolean isButtonTouched(MainMenuOption option, float x, float y, int viewWidth, int viewHeight){
    	return  isTouching(((Button)frontButtons.get(option)),  x, y, viewWidth, viewHeight);
    }
    
    
    public ResultListener getLoadingBackground()
    {
    	// The LOADING entry is the LoadScreen put there in setup. The cast throws
    	// ClassCastException if the stored object does not implement ResultListener.
    	return  (ResultListener)(backgroundMap.get(GameState.LOADING));
    }
	/**
	 * Starts a level with no confirmation dialog. The menu pages are reset to FRONT_PAGE first, so
	 * the front page shows when play returns to the menus. updateFade uses it for saves that need
	 * loading.
	 */
	private void startLevel(int levelGroup, int levelCode, StartMode action)
	{
		resetState();
		gameState.startLevel(levelGroup, levelCode, action);
	}
	
	/**
	 * Only records the request and opens the confirmation dialog. The level starts in onResult,
	 * and only if the user confirms.
	 */
	private void requestLevel(int levelGroup, int levelCode, StartMode action, PauseMenuOption pauseSelection)
	{
		if (!inputEnabled) return;
		startAction = action;
		startWorld = levelGroup;
		startStage = levelCode;
		showConfirmDialog(pauseSelection);
	}
	
	/**
	 * In state 1, Back opens the pause menu; in state 15 it does nothing. In other states it steps
	 * back one menu page. Pages not listed in the inner switch, such as FRONT_PAGE, are left
	 * unchanged.
	 */
	public void onBackKey(int state) {
		switch(state){
		case 1:
			requestPause();
			break;
		case 15:
			break;
		default:
			switch(screenState){
			case LOAD_GAME:
			case NEW_GAME:
				//return to front menu
				setScreenState(MenuPage.FRONT_PAGE);
				break;
			case SELECT_DIFFICULTY:
				//return to new game selection
				screenState = MenuPage.NEW_GAME;
				// Assigning screenState directly skips setScreenState, so the slot textures are
				// not refreshed and transitionTimer and powerFade are not re-armed.
				break;				
			}
				
			break;	
		}
	}
	
	/**
	 * touchReleased is cleared first, so update shows the HUD controls at full size again. In
	 * state 1, the pause button and the weapon slots act only if the finger lifts on the same
	 * control that the down captured. On the other pages, the hit button is pressed and the page
	 * changes.
	 */
	public boolean onTouchUp(float x, float y, int viewWidth, int viewHeight)
	{
		touchReleased = false;
		// state 1: in-mission HUD
		if (gameState.state == 1){
			if (pauseTouched && pauseButton.hitTest(x, y, viewWidth, viewHeight)){
				requestPause();
				return true;
			}
			// The weapon switch is queued, not applied here; the slot is cleared whether or not
			// the finger is still on it.
			if (touchedSlot!=-1){
				Upgrade w = (Upgrade) GameManager.ship.weapons.valueAt(touchedSlot);
				if (((ButtonIconPair) powerUpSlots.get(w.typeId)).button.hitTest(x, y, gameState.viewWidth, gameState.viewHeight)){
					GameManager.ship.queueWeaponSwitch(touchedSlot);				
				}
				touchedSlot = -1;
				return true;
			}
			touchReleased = false;
			return false;
		}
        
		
		switch(screenState){
		case FRONT_PAGE:
			// The front-page tests run in order and the first hit returns, so overlapping buttons
			// go to the earlier test. LEADER_BOARD and GOOGLEPLUS share one position, and
			// setSignedIn keeps only one of them visible.
			Button continueButton = (Button) frontButtons.get(MainMenuOption.CONTINUE_GAME);				
    		if (isTouching(continueButton, x, y, gameState.viewWidth, gameState.viewHeight)){
    			// selectedButton makes drawScoreLabel shrink every other front button while the
    			// 30-frame transition runs.
    			selectedButton = MainMenuOption.CONTINUE_GAME;
     			((Button)frontButtons.get(MainMenuOption.CONTINUE_GAME)).press();				
				setScreenState(MenuPage.CONTINUE_GAME);
				return true;
			}
			if (isButtonTouched(MainMenuOption.START_NEW_GAME, x, y, gameState.viewWidth, gameState.viewHeight)){
	    		selectedButton = MainMenuOption.START_NEW_GAME;
	 			((Button)frontButtons.get(MainMenuOption.START_NEW_GAME)).press();				
				setScreenState(MenuPage.NEW_GAME);
				return true;				
			}
			if (isButtonTouched(MainMenuOption.LOAD_GAME, x, y, gameState.viewWidth, gameState.viewHeight)){
	    		selectedButton = MainMenuOption.LOAD_GAME;
	 			((Button)frontButtons.get(MainMenuOption.LOAD_GAME)).press();				
				setScreenState(MenuPage.LOAD_GAME);
				return true;
			}			
			
			if (isButtonTouched(MainMenuOption.TOGGLE_RESOLUTION, x, y, gameState.viewWidth, gameState.viewHeight)){
				gameState.cycleResolutionMode();
				Button button = ((Button)frontButtons.get(MainMenuOption.TOGGLE_RESOLUTION));			
				button.selectTexture(gameState.getResolutionMode());
				button.press();
				return true;
			}
			if (isButtonTouched(MainMenuOption.LEADER_BOARD, x, y, gameState.viewWidth, gameState.viewHeight)){
				((Button)frontButtons.get(MainMenuOption.LEADER_BOARD)).press();				
				gameState.getPlayServices().showLeaderBoard();
				return true;				
			}
			if (isButtonTouched(MainMenuOption.LEADER_BOARD, x, y, gameState.viewWidth, gameState.viewHeight)){
				((Button)frontButtons.get(MainMenuOption.LEADER_BOARD)).press();				
				gameState.getPlayServices().showLeaderBoard();
				return true;				
			}			
			if (isButtonTouched(MainMenuOption.ACHIEVEMENTS, x, y, gameState.viewWidth, gameState.viewHeight)){
				((Button)frontButtons.get(MainMenuOption.ACHIEVEMENTS)).press();				
				gameState.getPlayServices().showAchievements();
				return true;
			}
			if (isButtonTouched(MainMenuOption.GOOGLEPLUS, x, y, gameState.viewWidth, gameState.viewHeight)){
				((Button)frontButtons.get(MainMenuOption.GOOGLEPLUS)).press();				
				gameState.getPlayServices().connect();
				return true;
			}			
			if (isButtonTouched(MainMenuOption.TOGGLE_VIBRATE, x, y, gameState.viewWidth, gameState.viewHeight)){
				Button button = ((Button)frontButtons.get(MainMenuOption.TOGGLE_VIBRATE));
				button.press();
				button.resetProgress();
				DeviceHelper.toggleVibration();
				return true;
			}
			if (isButtonTouched(MainMenuOption.LOAD_WEBSITE, x, y, gameState.viewWidth, gameState.viewHeight)){
				((Button)frontButtons.get(MainMenuOption.LOAD_WEBSITE)).press();
				DeviceHelper.openUrl("http://www.studio.example");
				return true;
			}
			if (isButtonTouched(MainMenuOption.TOGGLE_SOUND, x, y, gameState.viewWidth, gameState.viewHeight)){
				Button button = ((Button)frontButtons.get(MainMenuOption.TOGGLE_SOUND));
				button.press();
				button.resetProgress();
				gameState.toggleSound();
				return true;				
			}
			break;
		case NEW_GAME:
			// The loop does not stop on a hit. The tapped slot index becomes the selected save,
			// and the difficulty page follows.
			for(int i=0;i<5;i++){
				Button button = (Button) slotSprites.get(i);
				if (button.hitTest(x, y, gameState.viewWidth, gameState.viewHeight)){
					button.press();
					gameState.settings.setSelectedSave(i);				
					setScreenState(MenuPage.SELECT_DIFFICULTY);
				}
			}
			break;
		case USER_PAUSE_PAGE:
			Button backButton = ((Button)pauseButtons.get(PauseMenuOption.BACK_TO_MAIN_MENU));
			Button resumeButton = ((Button)pauseButtons.get(PauseMenuOption.RESUME_GAME));
			Button restartButton = ((Button)pauseButtons.get(PauseMenuOption.RESTART_LEVEL));
			Button lastCheckpointButton = ((Button)pauseButtons.get(PauseMenuOption.LOAD_LAST_CHECKPOINT));

			if (isTouching(backButton, x, y, gameState.viewWidth, gameState.viewHeight)){	
				backButton.press();
				// After confirmation, onResult passes the selected level, stage code 7 and
				// LOAD_GAME to GameManager.startLevel.
				requestLevel(gameState.settings.getSelectedLevel(), 
						7, StartMode.LOAD_GAME, PauseMenuOption.BACK_TO_MAIN_MENU);
				return true;
			}	
			
			if (isTouching(resumeButton, x, y, gameState.viewWidth, gameState.viewHeight)){
				resumeButton.press();
				// Resume takes effect at once, with no confirmation: the menu pages are reset and
				// the state becomes 14.
				requestTransition(14);
				
				return true;
			}	
			if (isTouching(restartButton, x, y, gameState.viewWidth, gameState.viewHeight)){
				restartButton.press();
				int codeCheckPoint = 15;
				int currentWorldIndex = gameState.getCurrentStageIndex();
				// The stage index picks the start code: 5 for index 0, 1 for the last entry of
				// Difficulty.stageLevels, and 15 otherwise. If there is only one level, index 0 takes
				// the first branch.
				if (currentWorldIndex == 0){
					codeCheckPoint = 5;	
				}
				else
				if (currentWorldIndex == Difficulty.stageLevels.length - 1){
					codeCheckPoint = 1;	
				}				
				requestLevel (currentWorldIndex, codeCheckPoint, StartMode.RESTART_LEVEL, PauseMenuOption.RESTART_LEVEL);
				return true;
			}
			
			if (isTouching(lastCheckpointButton, x, y, gameState.viewWidth, gameState.viewHeight)){
				lastCheckpointButton.press();				
				// Stage code 22 with RESTART_LAST_CHECKPOINT, in the current stage. setScreenState
				// hides this button when GameManager has no checkpoint.
				requestLevel (gameState.getCurrentStageIndex(), 22, 
						StartMode.RESTART_LAST_CHECKPOINT, PauseMenuOption.LOAD_LAST_CHECKPOINT);				
				return true;
			}
			
			// The pause page also takes the shared resolution, vibrate and sound toggles. They are
			// hit-tested through frontButtons, and because the Button objects are the same,
			// pressing the pauseButtons entry updates both pages.
			if (isButtonTouched(MainMenuOption.TOGGLE_RESOLUTION, x, y, gameState.viewWidth, gameState.viewHeight)){
   				gameState.cycleResolutionMode();
				Button button = ((Button)frontButtons.get(MainMenuOption.TOGGLE_RESOLUTION));			
				button.selectTexture(gameState.getResolutionMode());
				button.press();
				return true;
			}
			
			if (isButtonTouched(MainMenuOption.TOGGLE_VIBRATE, x, y, gameState.viewWidth, gameState.viewHeight)){
				Button toggleVibrateButton = (Button)pauseButtons.get(PauseMenuOption.TOGGLE_VIBRATE);
				toggleVibrateButton.press();
				toggleVibrateButton.resetProgress();
				DeviceHelper.toggleVibration();				
				return true;				
			}
			if (isButtonTouched(MainMenuOption.TOGGLE_SOUND, x, y, gameState.viewWidth, gameState.viewHeight)){
				Button toggleSoundButton = (Button)pauseButtons.get(PauseMenuOption.TOGGLE_SOUND);
				toggleSoundButton.press();
				toggleSoundButton.resetProgress();
				gameState.toggleSound();
				return true;				
			}
			break;
		case LOAD_GAME:
			// isStateChanged picks between two paths. CHOSEN_SLOT_LOAD_REQUIRED defers everything
			// to startLevel in updateFade. CHOSEN_SLOT loads the save now and later only changes
			// the state.
			for(int i=0;i<5;i++){
				if(gameState.settings.getLevelProgress(i) > 0){				
					Button button = (Button) slotSprites.get(i);				
					if (button.hitTest(x, y, gameState.viewWidth, gameState.viewHeight)){
						button.press();
						gameState.settings.setSelectedSave(i);
						if (gameState.isStateChanged(gameState.settings.getSelectedLevel())){							
							setScreenState(MenuPage.CHOSEN_SLOT_LOAD_REQUIRED);
						}
						else{
							gameState.settings.loadSelectedSave();
							setScreenState(MenuPage.CHOSEN_SLOT);
						}
					}
				}
			}
			break;
		case SELECT_DIFFICULTY:
			// The difficulty panel acts on the click itself.
			difficultyPanel.onClick(x, y, gameState.viewWidth, gameState.viewHeight);
			break;
		}
		return true;
	}
	
	private boolean isTouching(Button button, float x, float y, int viewWidth,
			int viewHeight) {
		if (button.hitTest(x, y, viewWidth, viewHeight)){
			return true;
		}
		return false;
	}

	private void requestPause() {
		// Only asks GameManager for state 13; the pause page is opened in onEventCode case 13.
		gameState.requestState(13);		
	}	
	
	//*****************************************************************
	//rendering button screens
	//*****************************************************************
	private void addOverlay(GameState id, int imageResource){
		// A centred banner spanning x from -0.8 to 0.8 and y from -0.2 to 0.2. Putting it again
		// under the same id replaces the earlier panel.
		PanelBase background = new PanelBase(context, gameState, id, imageResource, -0.8f, -0.19999999f,  1.6f, 0.4f);		
		backgroundMap.put(id, background);
	}
	/**
	 * Every branch resets powerFade, and every path sets transitionTimer to 30. For the slot
	 * pages, it refreshes each slot's textures and then stays on FRONT_PAGE_OPTION_SELECTED, so
	 * the front buttons can shrink away; updateFade moves to pendingState once the timer runs out.
	 * FRONT_PAGE restarts fadeProgress and sets which buttons are visible.
	 */
	private void setScreenState(MenuPage screenState)
	{
		powerFade = 0;
		switch(screenState){
		case CONTINUE_GAME:
		case LOAD_GAME:
		case NEW_GAME:
			for(int i=0;i<5;i++){				
				TextObject button = (TextObject) slotSprites.get(i);
				button.setZoomStep(false);
				// A completed save shows texture 1 (the level and world label) and hides texture 2
				// (the empty-slot image); any other save shows the reverse.
				if (gameState.settings.hasCompleted(i)){
					button.setTextureVisible(2, false);
					button.setTextureVisible(1, true);				
				}
				else{
					button.setTextureVisible(2, true);
					button.setTextureVisible(1, false);
				}
			}
			pendingState = screenState;
			this.screenState = MenuPage.FRONT_PAGE_OPTION_SELECTED;
			break;
		case FRONT_PAGE:
			fadeProgress = 0f;
			selectedButton = null;
			// Load is offered only if a save exists, and Continue only if the selected level is
			// above 0.
			if (gameState.settings.hasAnySave()){
				((Button)frontButtons.get(MainMenuOption.LOAD_GAME)).setVisible(true);
			}
			else{				
				((Button)frontButtons.get(MainMenuOption.LOAD_GAME)).setVisible(false);				
			}
			if (gameState.settings.getSelectedLevel() > 0){
				((Button)frontButtons.get(MainMenuOption.CONTINUE_GAME)).setVisible(true);
				this.screenState = screenState;
			}
			else{
				((Button)frontButtons.get(MainMenuOption.CONTINUE_GAME)).setVisible(false);
				this.screenState = screenState;
			}
			break;
		case USER_PAUSE_PAGE:
			this.screenState = screenState;
			pendingState = MenuPage.NONE;
			
			Button checkpointButton = ((Button)pauseButtons.get(PauseMenuOption.LOAD_LAST_CHECKPOINT));
			// With no checkpoint, the button is hidden and set to its disabled image; otherwise it
			// is shown with the normal image.
			if (gameState.checkpoint == null){
				checkpointButton.setVisible(false);
				checkpointButton.selectTexture(1);				
			}
			else{
				checkpointButton.setVisible(true);
				checkpointButton.selectTexture(0);				
			}			
			break;
		default:
			this.screenState = screenState;
			pendingState = MenuPage.NONE;
			break;
		}
		transitionTimer = 30;
	}
	
	/**
	 * Unlike startLevel, this loads no level. It resets the menu pages and hands the new state
	 * code to GameManager.changeState.
	 */
	void requestTransition(int state)
	{
		resetState();		
		gameState.changeState(state);
	}
	private void showConfirmDialog(PauseMenuOption pauseSelection) {
		// Touch-driven level requests stay blocked until onResult runs. A selection outside the
		// three cases leaves the description empty.
		inputEnabled = false;
		String title = "Are you sure?";
		String description = "";
		switch(pauseSelection){
		case BACK_TO_MAIN_MENU:
			description = menuItems[0];
			break;
		case RESTART_LEVEL:
			description = menuItems[1];
			break;
		case LOAD_LAST_CHECKPOINT:
			description = menuItems[2];
			break;			
		}
		// This object is the callback, so the dialog's answer comes back through onResult.
		dialogHandler.show(this, description, title);
	}
	/**
	 * Both the current page and the saved page go back to FRONT_PAGE. This does not pass through
	 * setScreenState, so button visibility, fadeProgress and transitionTimer keep their old
	 * values.
	 */
	void resetState() {
		this.screenState = this.savedState = MenuPage.FRONT_PAGE;
		selectedButton = null;
	}
	
	/**
	 * The level request held by requestLevel while the confirmation dialog is open.
	 */
	int startWorld = 0;
	int startStage = 0;
	
    /**
     * Option 0 counts as confirmation: the stored request starts, then the menus are reset. Any
     * other option only re-enables input.
     */
    @Override
	public void onResult(int option) {
		if (option == 0){
			gameState.startLevel(startWorld, startStage, startAction);
			resetState();
		}
		inputEnabled = true;
	}
    String messageText = null;
    float messageX = 0f;
    float messageY = 0f;
	/**
	 * Call it after setup, which fills every map read here. sprites is filled only while empty, so
	 * a later call, for example after the GL context is recreated, only binds the shader again and
	 * uploads the buffer again. Each power-up slot adds its button followed by its stock digits.
	 */
	public void loadTextures(ShaderProgram shader) throws ShaderException {
    	renderer = shader;
    	shop.load(renderer);
		if (sprites.size() == 0){
			for(int i=0;i<powerUpSlots.size();i++){
				ButtonIconPair slot = (ButtonIconPair) powerUpSlots.valueAt(i);
				sprites.add(slot.button);
				sprites.add(slot.stockDigits);
			}
			sprites.add(scoreDigits);
			sprites.add(crystalDigits);
			sprites.add(crystalIcon);
			sprites.add(pauseButton);
			sprites.add(coinIcon);
			sprites.add(coinDigits);		
			sprites.add(lightningEffect);		
			sprites.add(levelLabel);
			sprites.add(worldLabel);
			sprites.add(levelDigits);
			sprites.add(cursor);
			sprites.add(messageLabel);		
			sprites.add(shieldBar);
			sprites.add(shieldBarOverlay);
			sprites.add(lettersLabel);
			sprites.add(scoreDigitsLabel);
			
            for(Iterator <Button> iterator =  frontButtons.values().iterator(); iterator.hasNext();) {
            	Button button = iterator.next();
            	sprites.add(button);
            }
            
			for (Iterator iterator = backgroundMap.values().iterator(); iterator.hasNext();) {
				PanelBase v = (PanelBase) iterator.next();
				sprites.addAll(v.sprites);				
			}
			for(int i=0;i<slotSprites.size();i++){
				sprites.add(slotSprites.get(i));			
            }
            
            for(Iterator <TextObject> iterator =  labelMap.values().iterator(); iterator.hasNext();) {
            	sprites.add(iterator.next());
            }
            
            for(Iterator <TextObject> iterator =  pauseButtons.values().iterator(); iterator.hasNext();) {
            	sprites.add(iterator.next());
            }
			
            sprites.add(titleImage);
            sprites.add(titleLabel);
		}

		// Binding runs on every call, including reloads, because the shader program can be new
		// even when sprites already exists.
		for (int i = 0; i < sprites.size(); ++i) {
			((TextObject) sprites.get(i)).bindShader(shader);
		}
        
		uploadBuffer(true);	
	}

	public GameScreen() 
	{
	}
	Context context = null;
	Button pauseButton;
	TextObject scoreDigits;
	SparseArray powerUpSlots;
	SparseArray slotSprites;
	
    /**
     * Builds the HUD counters and bars along the bottom edge. It reads bottomY, leftX, width and
     * height, so it must run after setup has set them; setup calls it near its end. coinDigits
     * starts right after the coin icon: -0.3 + 0.165 = -0.135.
     */
    public void createSprites(Context context){
    	
    	TextObject sprite = null;
    	
		sprite = scoreDigits = new TextObject(0.89f, bottomY + 0.03f, 0.11f, 0.11f,1f/16f);	
		sprite.addTexture(ImageCache.getImage(this.context, R.drawable.numbers));

		sprite = crystalDigits = new TextObject(-0.8f, bottomY + 0.03f, 0.11f, 0.11f,1f/16f);	
		sprite.addTexture(ImageCache.getImage(this.context, R.drawable.numbers));
			
		sprite = crystalIcon = new TextObject(-1.0f, bottomY,0.22f, 0.187f);
		sprite.addTexture(ImageCache.getImage(context, R.drawable.crystalicon));

		sprite = coinIcon = new TextObject(-0.3f, bottomY,0.16499999f, 0.16499999f);
		sprite.addTexture(ImageCache.getImage(this.context, R.drawable.coinicon));

		sprite = coinDigits = new TextObject(coinIcon.minCorner.x  + coinIcon.width, bottomY + 0.03f, 0.11f, 0.11f,1f/16f);	
		sprite.addTexture(ImageCache.getImage(this.context, R.drawable.numbers));		
		
		// The shield bar sits 0.06 above the crystal icon's lower edge, and its overlay shares the
		// same lower edge.
		sprite = shieldBar = new TextObject(-1f, crystalIcon.minCorner.y + 0.060000002f, 0.7f, 0.05f, 0.5f);
		sprite.addTexture(ImageCache.getImage(this.context, R.drawable.shielddamage));

		sprite = shieldBarOverlay = new TextObject(-1f, shieldBar.minCorner.y, 0.7f, 0.05f);
		sprite.addTexture(ImageCache.getImage(this.context, R.drawable.shielddamageoverlay));
		
		// The lightning effect covers the whole screen; drawHud draws it only when showDebug is
		// set.
		sprite = lightningEffect = new TextObject(leftX, bottomY, width, height);
		sprite.addTexture(ImageCache.getImage(context, R.drawable.lightning));
    }
    /**
     * Order matters here. The bounds come first because every position depends on them. Then the
     * power-up column, overlays, panels, save slots, front-page and toggle buttons, pause buttons
     * and text labels are built. createSprites runs after that, and loadingScreen is set last,
     * once backgroundMap holds LOADING.
     */
    public void setup(Context context, GameManager globalState) {    	
    	gameState = globalState;
    	screenScale = MainRenderer.getAspectRatio();
    	leftX =  - 1.0f;
    	rightX =  - leftX;
    	bottomY = -screenScale;
    	topY = -bottomY;
    	topY -=0.2f;
    	
    	width = rightX - leftX;
    	height = width * screenScale; 
    	
    	this.context = context;
    	
    	shop.init(context, globalState, leftX, rightX, bottomY, topY);
    	
		matrix = new float[16];
		
		Button sprite = null;
		TextObject digits = null;
		
		// Six square slots of 0.27 are stacked downward from powerUpStartY at x = -1. Their
		// lower-left y values are 0.2, -0.07, -0.34, -0.61, -0.88 and -1.15. Each stock counter
		// sits at x = -1 + 0.27 - 0.054 = -0.784.
		float size = 0.27f;
		float y = powerUpStartY;

		Texture texture = null;
		float digitsOffset = 0.054f;
		
		sprite = new Button(leftX, y, size, size);
		texture = ImageCache.getImage(context, R.drawable.powerup_slomo);
		sprite.addTexture(texture);
		digits = ScreenCoords.createNumberSprite(leftX + size - digitsOffset, y, digitsOffset, digitsOffset,this.context);
		
		// Keyed by the values that onTouchDown, onTouchUp and update look up through
		// Upgrade.typeId.
		powerUpSlots = new SparseArray();
		powerUpSlots.put(1002, new ButtonIconPair(sprite, digits));
		
    	y -=size;

    	sprite = new Button(leftX, y, size, size);
		texture = ImageCache.getImage(context, R.drawable.powerup_nuke);
		sprite.addTexture(texture);
		digits = ScreenCoords.createNumberSprite(leftX + size - digitsOffset, y, digitsOffset, digitsOffset,this.context);			
		powerUpSlots.put(1004, new ButtonIconPair(sprite, digits));

		y -=size;

    	sprite = new Button(leftX, y, size, size);
		texture = ImageCache.getImage(context, R.drawable.powerup_overshield);
		sprite.addTexture(texture);
		digits = ScreenCoords.createNumberSprite(leftX + size - digitsOffset, y, digitsOffset, digitsOffset,this.context);			
		powerUpSlots.put(1008, new ButtonIconPair(sprite, digits));

		y -=size;
		sprite = new Button(leftX, y, size, size);			
		sprite.addTexture(ImageCache.getImage(context, R.drawable.powerup_lightning));
		
		digits = ScreenCoords.createNumberSprite(leftX + size - digitsOffset, y, digitsOffset, digitsOffset,this.context);			
		powerUpSlots.put(1012, new ButtonIconPair(sprite, digits));
		
		y -=size;
		sprite = new Button(leftX, y, size, size);			
		sprite.addTexture(ImageCache.getImage(context, R.drawable.powerup_freeze));
		
		digits = ScreenCoords.createNumberSprite(leftX + size - digitsOffset, y, digitsOffset, digitsOffset,this.context);			
		powerUpSlots.put(1013, new ButtonIconPair(sprite, digits));
		
		y -=size;
		sprite = new Button(leftX, y, size, size);			
		sprite.addTexture(ImageCache.getImage(context, R.drawable.powerup_extrabulletdeferred));
		
		digits = ScreenCoords.createNumberSprite(leftX + size - digitsOffset, y, digitsOffset, digitsOffset,this.context);			
		powerUpSlots.put(1016, new ButtonIconPair(sprite, digits));
		
		// Every slot is force-drawn and set to flash.
		for(int i=0;i<powerUpSlots.size();i++){
			((ButtonIconPair) powerUpSlots.valueAt(i)).button.setForceDraw(true);
			((ButtonIconPair) powerUpSlots.valueAt(i)).button.setFlashing(true);
		}
    	
    	Texture pauseTexture = ImageCache.getImage(context, R.drawable.pausebutton);		
		pauseButton = new Button(-0.25f,  0.5f,  0.5f,  0.5f);
		pauseButton.addTexture(pauseTexture);	
		
		addOverlay(GameState.LEVEL_COMPLETE, R.drawable.levelcomplete);
		addOverlay(GameState.LEVEL_COMPLETE, R.drawable.levelcomplete);
		
		// The LOADING screen fills the whole view and is the first panel that loadingScreen points
		// at.
		LoadScreen loadScreen = new LoadScreen(this.context, gameState, GameState.LOADING, R.drawable.background,leftX, bottomY, width, height);
		backgroundMap.put(GameState.LOADING, loadScreen);
		
		addOverlay(GameState.GAME_OVER,  R.drawable.gameover);
		addOverlay(GameState.MISSION_FAILED,  R.drawable.missionfailed);

        PanelBase background = new PanelBase(this.context, gameState, 
        		GameState.BACKGROUND, R.drawable.background,leftX, bottomY, 
        		width, height);		
		backgroundMap.put(GameState.BACKGROUND, background);
		
		// Both panels get the screen bounds and are stored in backgroundMap, so loadTextures
		// collects their sprites too.
		saveContinuePanel = new SaveContinuePanel(context, gameState, leftX, rightX, 
				bottomY, topY);		
		difficultyPanel = new DifficultyPanel(context, gameState, leftX, rightX, bottomY, topY);			
		
		backgroundMap.put(GameState.SAVE_AND_CONTINUE,  saveContinuePanel);
		backgroundMap.put(GameState.SELECT_DIFFICULTY,  difficultyPanel);
		
    	sprite = null;
		slotSprites = new SparseArray();

		// With height 3.2, each slot gets a sixth of the height (0.533). Padding is a sixth of
		// that (0.089), slots are 1.5 wide and 0.444 tall, and slotLeftX is -0.75.
		float scrollHeight=  height;
		float slotDistance=  scrollHeight/6.0f;
		float slotPadding = (slotDistance/6.0f);
		float slotWidth=  width*0.75f;
		float slotHeight= slotDistance - slotPadding;
		float slotLeftX = leftX + (width - slotWidth)*0.5f;
		
		// With bottomY -1.6, the first slot starts at -1.333 and the lowest front-page button at
		// -1.422.
		float topMainGroup = bottomY + slotPadding*3.0f;
		float bottomMainGroup = bottomY + slotPadding*2.0f;
		
		Texture slotTexture = ImageCache.getImage(context, R.drawable.slot);
		Texture labelTexture = ImageCache.getImage(context, R.drawable.levelworld);
		Texture emptyTexture = ImageCache.getImage(context, R.drawable.emptyslot);

    	// Slot i sits at -1.333 + 0.533 * i, giving -1.333, -0.8, -0.267, 0.267 and 0.8; the top
    	// one ends at 1.244, below topY 1.4. Its three textures are the frame, the level and world
    	// label, and the empty image, and setScreenState toggles the last two.
    	for(int i=0;i<5;i++){
			sprite = new Button(slotLeftX, 
					topMainGroup + slotDistance*i, 
					slotWidth, slotHeight);			
			sprite.addTexture(slotTexture);
			sprite.addTexture(labelTexture);
			sprite.addTexture(emptyTexture);
			
			sprite.selectTexture(0);
			sprite.setRenderMode(RenderMode.RENDER_ALL);

			slotSprites.append(i, sprite);			
    	}
    	
    	float levelLabelHeightScale = 0.5126f;
    	//level description labels
		for(int i=0;i<5;i++){
			float slotY = topMainGroup + slotDistance*i;
			// The level and world numbers sit 0.533 * 0.5126, about 0.273, above the slot's lower
			// edge.
			float levelDescY = slotY + slotDistance*levelLabelHeightScale;
			
			//date
			TextObject slotLabel = ScreenCoords.createNumberSprite(slotLeftX + 0.05f, 
					slotY + 0.049f, 0.08f, 0.08f,this.context);
			// Keys join the slot index and a suffix, for example "0date", "0level" and "0world";
			// drawSaveSlots reads them the same way.
			labelMap.put(i + "date", slotLabel);					
			
			//level and world
			slotLabel = ScreenCoords.createNumberSprite(0.49f + slotLeftX, levelDescY, 0.1f, 0.11f,this.context);
			labelMap.put(i + "level", slotLabel);

			slotLabel = ScreenCoords.createNumberSprite(slotWidth * 0.52f + slotLeftX + 0.45f, levelDescY, 0.1f, 0.11f,this.context);
			labelMap.put(i + "world", slotLabel);
		}	
    	
		Texture continueTexture = ImageCache.getImage(context, R.drawable.continue2);				
		Texture newGameTexture = ImageCache.getImage(context, R.drawable.newgame);		
		Texture loadGameTexture = ImageCache.getImage(context, R.drawable.loadgame);
		
    	// mainMenuWidth is 1.2, a button is 0.3 tall, and the spacing is 3.2 / 55 + 0.3, about
    	// 0.358. Load sits at -1.422, New Game at -1.064 and Continue at -0.706, all starting at x
    	// = -0.6.
    	float mainMenuWidth = slotWidth*0.8f;
    	float sliceHeight = mainMenuWidth/4f;
    	float buttonSpacing = height/55f + sliceHeight;
    	float buttonLeftX = -mainMenuWidth/2f;
    	    	
		float continueY = bottomMainGroup + buttonSpacing*2f;
		float continueLabelY = continueY + 0.041f;
		TextObject continueLabel = ScreenCoords.createNumberSprite(buttonLeftX + 0.42f, continueLabelY, 0.09f, 0.08f,this.context);
		labelMap.put("continuegamelevel", continueLabel);			

		continueLabel = ScreenCoords.createNumberSprite(buttonLeftX + mainMenuWidth*0.5f + 0.402f, continueLabelY, 
				0.09f, 0.08f,this.context);
		labelMap.put("continueGameWorldLabel", continueLabel);
		
		// The page titles sit 0.73 of a slot height below topY: 1.4 - 0.324 = 1.076.
		float screenLabelY = this.topY - (slotHeight*(0.73f));

		TextObject slotDescLabel = new TextObject(slotLeftX , screenLabelY, slotWidth, slotHeight);
		slotDescLabel.addTexture(newGameTexture);			
		labelMap.put("newGameScreenLabel", slotDescLabel);		

    	
		slotDescLabel = new TextObject(slotLeftX , screenLabelY, slotWidth, slotHeight);
		slotDescLabel.addTexture(loadGameTexture);			
		labelMap.put("loadGameScreenLabel", slotDescLabel);    			
		
    	sprite = new Button(buttonLeftX, continueY,  mainMenuWidth,  sliceHeight);
    	sprite.setRenderMode(RenderMode.RENDER_ALL);    	
		sprite.addTexture(slotTexture);
		sprite.addTexture(continueTexture);
		frontButtons.put(MainMenuOption.CONTINUE_GAME, sprite);    	
		
    	sprite = new Button(buttonLeftX, bottomMainGroup + buttonSpacing,  mainMenuWidth,  sliceHeight);
    	sprite.setRenderMode(RenderMode.RENDER_ALL);
		sprite.addTexture(slotTexture);
		sprite.addTexture(newGameTexture);
		frontButtons.put(MainMenuOption.START_NEW_GAME, sprite);    	

    	sprite = new Button(buttonLeftX, bottomMainGroup,  mainMenuWidth,  sliceHeight);
    	sprite.setRenderMode(RenderMode.RENDER_ALL);
		sprite.addTexture(slotTexture);
		sprite.addTexture(loadGameTexture);
		frontButtons.put(MainMenuOption.LOAD_GAME, sprite);    	
		
		// The title image is 1.8 by 0.9, centred on x = 0, with its lower edge at 1.4 - 3.6 *
		// 0.358, about 0.11.
		float titleImageWidth = slotWidth*1.2f;
		titleImage = new TextObject( -titleImageWidth*0.5f , 
				this.topY - buttonSpacing*3.6f, titleImageWidth, titleImageWidth*0.5f);
		titleImage.addTexture(ImageCache.getImage(context, R.drawable.titlepage));
		
    	new Button(buttonLeftX, this.topY - buttonSpacing*3.8f,  mainMenuWidth,  sliceHeight).setVisible(false);

    	// The small option buttons are 0.6 by 0.15. The right column starts at x = 0.4 and the
    	// left at x = -1, in rows at topY minus 0.15, 0.3225 and 0.495.
    	float resolutionButtonTextureHeight = sliceHeight*0.5f; 
		sprite = new Button(rightX - resolutionButtonTextureHeight*4f, this.topY - resolutionButtonTextureHeight, 
				resolutionButtonTextureHeight*4f, resolutionButtonTextureHeight);
		
		Texture lowResolution = ImageCache.getImage(context, R.drawable.lowresolution);
		sprite.addTexture(lowResolution, false);			
		Texture mediumResolution = ImageCache.getImage(context, R.drawable.normalresolution);		
		sprite.addTexture(mediumResolution, false);			
		Texture highResolution = ImageCache.getImage(context, R.drawable.maximumresolution);			
		sprite.addTexture(highResolution);
		
		frontButtons.put(MainMenuOption.TOGGLE_RESOLUTION, sprite);
		// There are three quality textures, at indexes 0 to 2. cycleResolutionMode followed by
		// selectTexture keeps the image in step with the setting.
		sprite.selectTexture(gameState.getResolutionMode());
		
		sprite = new Button(rightX - resolutionButtonTextureHeight*4f, topY - resolutionButtonTextureHeight*2.15f, 
				resolutionButtonTextureHeight*4f, resolutionButtonTextureHeight);

		Texture vibrateOn = ImageCache.getImage(context, R.drawable.vibrateon);
		sprite.addTexture(vibrateOn, true);			
		Texture vibrateOff = ImageCache.getImage(context, R.drawable.vibrateoff);
		sprite.addTexture(vibrateOff, false);
		
		frontButtons.put(MainMenuOption.TOGGLE_VIBRATE, sprite);	
		pauseButtons.put(PauseMenuOption.TOGGLE_VIBRATE, sprite);
		// The vibrate button is put in its off look when vibration starts disabled, and hidden on
		// devices with no vibrator.
		if (!DeviceHelper.vibrationEnabled){
			sprite.resetProgress();
		}
		
		if (!DeviceHelper.isVibratorAvailable()){
			sprite.setVisible(false);
		}
		
		sprite = new Button(rightX - resolutionButtonTextureHeight*4f, topY - resolutionButtonTextureHeight*3.3f, 
				resolutionButtonTextureHeight*4f, resolutionButtonTextureHeight);
		Texture enableSound = ImageCache.getImage(context, R.drawable.soundenabled);			
		sprite.addTexture(enableSound, true);			
		Texture disableSound = ImageCache.getImage(context, R.drawable.sounddisabled);
		sprite.addTexture(disableSound, false);

		frontButtons.put(MainMenuOption.TOGGLE_SOUND, sprite);
		pauseButtons.put(PauseMenuOption.TOGGLE_SOUND, sprite);		
		// The sound button starts on texture 0 when the sound engine is on and on texture 1 when
		// it is off.
		if (GameManager.soundEngine.isEnabled()){		
			sprite.selectTexture(0);
		}
		else{
			sprite.selectTexture(1);			
		}		
		sprite = new Button(leftX, topY - resolutionButtonTextureHeight, 
				resolutionButtonTextureHeight*4f, resolutionButtonTextureHeight);
		mediumResolution = ImageCache.getImage(context, R.drawable.website);			
		sprite.addTexture(mediumResolution);
		frontButtons.put(MainMenuOption.LOAD_WEBSITE, sprite);

		sprite = new Button(leftX, topY - resolutionButtonTextureHeight*2.15f, 
				resolutionButtonTextureHeight*4f, resolutionButtonTextureHeight);
		mediumResolution = ImageCache.getImage(context, R.drawable.leaderboards);			
		sprite.addTexture(mediumResolution);
		frontButtons.put(MainMenuOption.LEADER_BOARD, sprite);

		sprite = new Button(leftX, topY - resolutionButtonTextureHeight*3.3f, 
				resolutionButtonTextureHeight*4f, resolutionButtonTextureHeight);
		mediumResolution = ImageCache.getImage(context, R.drawable.achievements);			
		sprite.addTexture(mediumResolution);
		frontButtons.put(MainMenuOption.ACHIEVEMENTS, sprite);
		
		// Same spot as LEADER_BOARD; setSignedIn shows only one of the two.
		sprite = new Button(leftX, topY - resolutionButtonTextureHeight*2.15f, 
				resolutionButtonTextureHeight*4f, resolutionButtonTextureHeight);
		mediumResolution = ImageCache.getImage(context, R.drawable.googlesignin);
		sprite.addTexture(mediumResolution);
		frontButtons.put(MainMenuOption.GOOGLEPLUS, sprite);		
		
		// The screen starts signed out, with the sign-in button showing and the achievements and
		// leaderboard buttons hidden.
		onSignInChanged(false);
		
		// Ten cells of 0.068 give 0.68 of width, so starting at -0.34 centres a ten-letter label
		// such as "HIGH SCORE" on x = 0.
		lettersLabel = new TextObject(0 - 0.068f*10*0.5f, topY - 0.22440001f - 0.03f, 0.068f, 0.07480001f,1f/32f);	
		lettersLabel.addTexture(ImageCache.getImage(this.context, R.drawable.letters));
		
		scoreDigitsLabel = ScreenCoords.createNumberSprite(0, topY - 0.29920003f - 0.06f, 0.068f, 0.07480001f,this.context);			

    	// The pause column starts at half a padding above 0. With aspect 1.6, Resume is at about
    	// 0.578, Checkpoint at 0.044, Restart at -0.489 and Menu at -1.022.
    	y = slotPadding*0.5f;
    	sprite = new Button(slotLeftX,  y + slotDistance, slotWidth, slotHeight);			
		sprite.addTexture(ImageCache.getImage(context, R.drawable.resumegamebutton));
		sprite.setRenderMode(RenderMode.RENDER_ALL);		
		pauseButtons.put(PauseMenuOption.RESUME_GAME, sprite);    	
    	
    	sprite = new Button(slotLeftX,  y,  slotWidth, slotHeight);			
		Texture checkpointTexture = ImageCache.getImage(context, R.drawable.button_loadlastcheckpoint);
		// Texture 1 is the disabled checkpoint image. setScreenState selects it and hides the
		// button when there is no checkpoint (GameManager.checkpoint).
		Texture disabledCheckpointTexture = ImageCache.getImage(context, R.drawable.button_loadlastcheckpointdisabled);
		sprite.addTexture(checkpointTexture);
		sprite.addTexture(disabledCheckpointTexture);
		sprite.setRenderMode(RenderMode.RENDER_CURRENT_ONLY);		
		sprite.selectTexture(0);
		pauseButtons.put(PauseMenuOption.LOAD_LAST_CHECKPOINT, sprite);	
		sprite.setForceDraw(true);
		
    	sprite = new Button(slotLeftX,  y - slotDistance,  slotWidth, slotHeight);			
		sprite.addTexture(ImageCache.getImage(context, R.drawable.button_restartlevel));
		pauseButtons.put(PauseMenuOption.RESTART_LEVEL, sprite);
		
		sprite = new Button(slotLeftX,  y - 2*slotDistance,  slotWidth, slotHeight);			
		sprite.addTexture(ImageCache.getImage(context, R.drawable.menubutton));
		sprite.setRenderMode(RenderMode.RENDER_ALL);		
		pauseButtons.put(PauseMenuOption.BACK_TO_MAIN_MENU, sprite);    	
    	
		// The pause page shows the same resolution Button as the front page.
		pauseButtons.put(PauseMenuOption.TOGGLE_RESOLUTION,  frontButtons.get(MainMenuOption.TOGGLE_RESOLUTION));	

		// The level-intro title, world and level lines sit 0.24, 0.36 and 0.48 below topY, in 0.12
		// cells. levelDigits starts six cells to the right of worldLabel.
		float fontSize = 0.12f;
		float fontOffset = 1f/32f;		
		titleLabel = new TextObject(leftX, this.topY - 0.24f, fontSize, fontSize, fontOffset);
		titleLabel.addTexture(ImageCache.getImage(this.context, R.drawable.letters));
		
		levelLabel = new TextObject(leftX, this.topY - 0.48f, fontSize, fontSize, fontOffset);
		levelLabel.addTexture(ImageCache.getImage(this.context, R.drawable.letters));
		
		worldLabel = new TextObject(leftX, this.topY - 0.35999998f, fontSize, fontSize, fontOffset);
		worldLabel.addTexture(ImageCache.getImage(this.context, R.drawable.letters));
		levelDigits = ScreenCoords.createNumberSprite(worldLabel.minCorner.x + worldLabel.width*6, this.topY - 0.35999998f, fontSize, fontSize, this.context);
		
		cursor = new TextObject(leftX, levelLabel.minCorner.y, fontSize, fontSize);
		cursor.addTexture(ImageCache.getImage(this.context, R.drawable.cursor));		
		
		// drawHud positions this through matrix[12] and matrix[13] set from messageX and messageY.
		messageLabel = new TextObject(rightX, -0.075f, 0.15f, 0.15f, fontOffset);
		messageLabel.addTexture(ImageCache.getImage(this.context, R.drawable.letters));	
		
		createSprites(this.context);
		
		this.dialogHandler = new AlertDialogHelper(context);
		
		loadingScreen = (PanelBase)backgroundMap.get(GameState.LOADING);
	}
    
    /**
     * The y of the top power-up slot; the other slots step down by the slot size.
     */
    float powerUpStartY =  0.2f;
	/**
	 * How many characters of the stage name the level intro shows. Event 5 resets it to 1, and
	 * update raises it every 10 frames.
	 */
	int labelIndex = 1;
	TextObject titleLabel;
	private TextObject lettersLabel;
	private TextObject scoreDigitsLabel;
	TextObject levelLabel;
	TextObject cursor;
	TextObject titleImage;
	TextObject worldLabel;
	TextObject levelDigits;
	TextObject lightningEffect;
	TextObject messageLabel;
	
	TextObject shieldBar;
	TextObject shieldBarOverlay;
	PanelBase fadeScreen;
	
	TextObject crystalIcon;
	TextObject crystalDigits;
	
	TextObject coinIcon;
	TextObject coinDigits;

	/**
	 * A model matrix shared by every draw. update rebuilds it each frame, and draw code writes
	 * translations into elements 12 and 13.
	 */
	float[] matrix;

	ShaderProgram renderer;
	
	/**
	 * The HUD icons grow from 0 to 1 in steps of 0.02 per frame; setScreenState resets it.
	 */
	float powerFade = 0;
	long frameCounter = 0;

	/**
	 * While set, drawScoreLabel keeps this front button at fadeProgress and shrinks the others.
	 */
	MainMenuOption selectedButton = null;
	/**
	 * The page that updateFade moves to once the front-page transition ends; it is NONE otherwise.
	 */
	MenuPage pendingState = MenuPage.NONE;
	/**
	 * Signed in shows achievements and leaderboard; signed out shows only the sign-in button.
	 */
	private void setSignedIn(boolean state){
		((Button)frontButtons.get(MainMenuOption.GOOGLEPLUS)).setVisible(!state);
		((Button)frontButtons.get(MainMenuOption.ACHIEVEMENTS)).setVisible(state);
		((Button)frontButtons.get(MainMenuOption.LEADER_BOARD)).setVisible(state);		
	}	
	
	/**
	 * Draws one frame for the current GameManager.state. TextObject.lastTexture is static and
	 * shared by every sprite, so it is reset before any draw.
	 */
	public void update() {
		TextObject.lastTexture = -1;
		Matrix.setIdentityM(matrix, 0);
		// Dividing y by the aspect ratio maps the world's vertical range to the view. With 1.6, y
		// = -1.6 (bottomY, when setup read the same ratio) lands on -1.
		Matrix.scaleM(matrix, 0, 1f,1f/MainRenderer.aspectRatio,1f);

		frameCounter++;
		
		renderer.bind();
		
		// A flat overlay: no culling or depth test, with standard alpha blending.
		GLES20.glDisable (GLES20.GL_CULL_FACE);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);	

        // Binds the vertex buffer that loadTextures uploaded.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
        
		switch (gameState.state){		
		case 0:
		case 4:
		case 9:
		case 11:
		case 17:
			// scrolling background with the current overlay
			loadingScreen.scrollY += 0.02f;
			// The scroll rises 0.02 per frame and stops at 1, which takes 50 frames.
			if (loadingScreen.scrollY > 1.0){
				loadingScreen.scrollY = 1.0f;
			}
			updateBackground();
			if (fadeScreen!=null){			
				// The fade panel loses 1/30 per frame and is drawn only while still positive, so
				// from 1 it lasts 30 frames.
				fadeScreen.scrollY -= 1f/30f;
				if (fadeScreen.scrollY > 0.0f){
					fadeScreen.draw(matrix);
				}
			}
			loadingScreen.draw(matrix);
			break;
		case 1:
			// in-mission HUD
			powerFade += 0.02f;
			// The HUD icons grow in over 50 frames.
			if (powerFade > 1.0f){
				powerFade=1.0f;
			}

			PlayerShip ship = GameManager.ship;			
			Upgrade w = ship.activeWeapon;

			int size = ship.weapons.size();

			for(int i=0;i<size;i++){	
				Upgrade wp = (Upgrade) ship.weapons.valueAt(i);

				ButtonIconPair pair = (ButtonIconPair) powerUpSlots.get(wp.typeId);
				TextObject s = pair.button;
				TextObject digits = pair.stockDigits;
				
				// While a touch is on empty space, the slots drop to 20% of powerFade and their
				// stock counts are hidden.
				if (touchReleased){
					s.scale = 0.2f*powerFade;	
				}
				else{
					s.scale = powerFade;							
					// A stock of 1 shows no number; only counts above 1 are drawn.
					if (wp.stock > 1){
						digits.drawNumber(matrix, wp.stock);				
					}
				}						
				s.draw(matrix);
			}
			if (!touchReleased){			
				pauseButton.draw(matrix);
			}
			drawHud();
			break;
		case 5:
			// level intro text
			if (gameState.cameraPhase >= 0){
				
				// The world label and level number are drawn each frame of the intro, even after
				// they have shrunk to scale 0 or below.
				worldLabel.drawText(matrix, "LEVEL: ");	
				levelDigits.drawNumber(matrix, gameState.getLevelNumber());
				
				// One more character of stage.name is revealed every 10 frames. Once the whole
				// text is shown, the labels shrink: levelLabel by 0.005 per frame (200 frames) and
				// the others by 0.01 per frame (100 frames), while levelLabel blinks every 6
				// frames.
				if (labelIndex != gameState.stage.name.length()){
					if (frameCounter % 10 == 0){
						labelIndex++;						
					}
				}
				else{
					levelLabel.scale -= 0.005f;
					worldLabel.scale -= 0.01f;
					levelDigits.scale -= 0.01f;
					cursor.scale -= 0.01f;
					if (frameCounter % 6 == 0){
						levelLabel.setVisible(!levelLabel.visible);
					}
				}
				// levelLabel reaches scale 0 after 200 shrinking frames and is then skipped.
				if (levelLabel.scale > 0){
					levelLabel.drawText(matrix, gameState.stage.name, labelIndex);
				}
				// Moves the cursor to just after the last revealed character; for example, width
				// 0.12 and labelIndex 3 give 0.36. setIdentityM clears this on the next frame.
				matrix[12]= levelLabel.width * labelIndex;				
				// The cursor blinks every 4 frames.
				if (frameCounter % 4 == 0){
					cursor.setVisible(!cursor.visible);
				}
				if (cursor.scale > 0){
					cursor.draw(matrix);
				}				
			}
			break;
		case 7:
			updateFade();
			break;
		// The pause menu is drawn through updateFade, then the HUD on top.
		case 13:
			updateFade();
			drawHud();
			break;
		case 15:
			shop.draw(matrix);
			break;
		case 18:
			updateBackground();
			saveContinuePanel.draw(matrix);
			break;
		}
	}

	/**
	 * Resets the fields tied to a state code. Codes 4, 9, 11 and 17 choose which overlay
	 * loadingScreen shows and restart its scroll; 5 restarts the level intro; 2 and 7 save and
	 * restore the menu page; 13 opens the pause page.
	 */
	public void onEventCode(int code) {
		switch (code){
		case 0:
			loadingScreen = (PanelBase)backgroundMap.get(GameState.LOADING);
			loadingScreen.scrollY = 0.0f;
			savedState = MenuPage.FRONT_PAGE;
			break;
		case 1:
			resetState();
			touchReleased = false;
			break;
		// Stores the current page so that code 7 can return to it.
		case 2:
			markPendingState();
			break;
		case 4:
		case 9:
			fadeScreen = null;
			// The level-complete banner replaces the loading screen, and any fade panel is
			// dropped.
			loadingScreen = (PanelBase)backgroundMap.get(GameState.LEVEL_COMPLETE);
			loadingScreen.scrollY = 0.0f;
			break;
		case 5:
			labelIndex = 1;
			frameCounter = 0;
			levelLabel.scale = 1.0f;
			cursor.scale = 1.0f;
			worldLabel.scale = 1.0f;
			levelDigits.scale = 1.0f;
			levelLabel.setVisible(true);
			break;
		case 7:
			// Goes through setScreenState, so the restored page gets fresh button visibility and a
			// new 30-frame transition.
			setScreenState(savedState);
			break;
		case 11:
			loadingScreen = (PanelBase)backgroundMap.get(GameState.GAME_OVER);
			loadingScreen.scrollY = 0.0f;
			resetState();
			break;
		case 13:
			// Zoom left on any pause button from an earlier visit is cleared before the page
			// opens.
			for (Iterator<Button> iterator = pauseButtons.values().iterator(); iterator.hasNext();) {
				Button button = iterator.next();
				button.setZoomStep(false);
			}			
			setScreenState(MenuPage.USER_PAUSE_PAGE);
			break;
		case 15:
			shop.resetState();
			break;
		case 17:
			loadingScreen = (PanelBase)backgroundMap.get(GameState.MISSION_FAILED);
			loadingScreen.scrollY = 0.0f;
			resetState();
			break;
		}
	}
	
	/**
	 * Only the pause button's visibility changes; touch handling itself does not check this flag.
	 */
	public void setTouchEnabled(boolean touchEnabled){
		pauseButton.visible = touchEnabled;
	}	
	
	/**
	 * The background scrolls in step with whichever overlay loadingScreen currently points at.
	 */
	private void updateBackground(){
		PanelBase pb = (PanelBase)backgroundMap.get(GameState.BACKGROUND);
		pb.scrollY = loadingScreen.scrollY;
		pb.draw(matrix);		
	}

	/**
	 * Draws the coin icon, the score from ship.crystalProgress, and either the shield bar or the
	 * crystal lives counter, then the coin count and any message.
	 */
	public void drawHud(){

		coinIcon.draw(matrix);

		// Sets additive blending and turns off depth writes, so the rest of this HUD pass also
		// draws additively; update sets alpha blending again at the start of the next frame.
		if (showDebug){		
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
			GLES20.glDepthMask(false);			
			lightningEffect.draw(matrix);
		}
		
		scoreDigits.drawNumber(matrix, GameManager.ship.crystalProgress);
		
		PlayerShip ship = GameManager.ship;
		float shieldEnergy = ship.shieldEnergy;
		// Below half energy, the shield bar replaces the lives display, offset by 0.5 - energy;
		// for example, energy 0.2 gives an offset of 0.3.
		if (shieldEnergy < 0.5f){
			matrix[12] = 0f;
			shieldBar.drawWithOffset(matrix, 0.5f - shieldEnergy);
			shieldBarOverlay.draw(matrix);
		}
		else{
			// While hitFlashTimer runs, the lives digits are drawn only on every 10th frame, so
			// they flash.
			if (ship.hitFlashTimer > 0){
				crystalIcon.draw(matrix);				
				
				if (frameCounter % 10 == 0){
					crystalDigits.drawNumber(matrix, GameManager.ship.lives);
				}
			}
			else{					
				crystalIcon.draw(matrix);
				crystalDigits.drawNumber(matrix, GameManager.ship.lives);
			}
		}		
		// The translation is zeroed so offsets from earlier draws do not shift the cash
		// digits.
		matrix[12] = 0f;
		coinDigits.drawCount(matrix, GameManager.ship.bonusThreshold);
		
		if (messageText!=null){
			// The translation stays set after this draw; the next update's setIdentityM clears it.
			matrix[12] = messageX;
			matrix[13] = messageY;			
			messageLabel.drawText(matrix, messageText);
		}
	}
	
	/**
	 * Draws the current menu page and advances fadeProgress and transitionTimer. The chosen-slot
	 * pages and the front-page transition act only after the timer drops below 0.
	 */
	void updateFade() {
		
		fadeProgress += 0.02f;
		if (fadeProgress > 1f) {
			fadeProgress = 1f;
		}
		transitionTimer--;
		
		switch(screenState){		
		case CHOSEN_SLOT_LOAD_REQUIRED:
			drawSaveSlots();					
			// Selected level 0 starts with stage code 5 and any other level with 15, both in
			// LOAD_GAME mode.
			if (transitionTimer < 0){
				Log.i("CpHUD", "CurrentLevel=" + gameState.settings.getSelectedLevel());						
				if (gameState.settings.getSelectedLevel() == 0){
					startLevel(gameState.settings.getSelectedLevel(), 5, StartMode.LOAD_GAME);							
				}
				else{
					startLevel(gameState.settings.getSelectedLevel(), 15, StartMode.LOAD_GAME);							
				}
			}					
			break;			
		case CHOSEN_SLOT:
			drawSaveSlots();					
			// The save is already loaded, so only the state changes: 5 for level 0, otherwise 15.
			if (transitionTimer < 0){
				Log.i("CpHUD", "CurrentLevel=" + gameState.settings.getSelectedLevel());						
				if (gameState.settings.getSelectedLevel() == 0){
					requestTransition(5);		
				}
				else{
					requestTransition(15);										
				}
			}					
			break;
		case LOAD_GAME:
			TextObject label = (TextObject) labelMap.get("loadGameScreenLabel");
			label.draw(matrix);			
			drawSaveSlots();
			break;		
		case NEW_GAME:
			label = (TextObject) labelMap.get("newGameScreenLabel");
			label.draw(matrix);			
			drawSaveSlots();
			break;
		case FRONT_PAGE_OPTION_SELECTED:
			drawScoreLabel();
			if (transitionTimer < 0){	
				// Continue goes straight to state 15; any other pending page becomes the current
				// page without resetting the timer.
				switch(pendingState){
					case CONTINUE_GAME:
						requestTransition(15);
						break;
					default:
						screenState = pendingState;
						break;
				}
			}
			break;
		case FRONT_PAGE:			
			drawScoreLabel();			
			break;				
		case USER_PAUSE_PAGE:
		{
			// The pause buttons are drawn at full size every frame, so zoom from the front page
			// does not carry over.
			for (Iterator<Button> iterator = pauseButtons.values().iterator(); iterator.hasNext();) {
				Button button = iterator.next();
				button.scale = 1.0f;
				button.draw(matrix);
			}
			break;
		}
		case SELECT_DIFFICULTY:
			difficultyPanel.draw(matrix);
			break;		
		}
	}
	
	/**
	 * On the chosen-slot pages, the selected slot grows with fadeProgress while every other slot
	 * shrinks by 1/30 per frame, down to 0, and shows only its frame. Otherwise every slot follows
	 * fadeProgress, and slots with progress also draw their level, world and date labels.
	 */
	void drawSaveSlots()
	{
		for(int i=0;i<5;i++){				
			TextObject scaledObject = (TextObject) slotSprites.get(i);

			if ((screenState == MenuPage.CHOSEN_SLOT) || (screenState == MenuPage.CHOSEN_SLOT_LOAD_REQUIRED)){
				if (i == gameState.settings.getSelectedSave()){
					scaledObject.scale = fadeProgress;							
				}
				else{
					scaledObject.scale -= 1f/30f;
					if (scaledObject.scale < 0){
						scaledObject.scale = 0;
					}
					scaledObject.draw(matrix);		
					continue;				
				}
			}
			else{
				scaledObject.scale = fadeProgress;						
			}
			long currentLevel = gameState.settings.getNextLevelFor(i);

			long levelCode = gameState.settings.getLevelProgress(i);
			if (levelCode > 0){										
				scaledObject.draw(matrix);
				TextObject levelObject = (TextObject) labelMap.get(i + "level");
				levelObject.scale = fadeProgress;						
				// The slot's stored stage counted from 1, as the continue button shows it.
				levelObject.drawNumber(matrix, (int)(currentLevel));				
				matrix[12] = 0;
				levelObject = (TextObject) labelMap.get(i + "world");
				levelObject.scale = fadeProgress;						
				levelObject.drawNumber(matrix, gameState.settings.getWorldNumber(i));
				
				levelObject = (TextObject) labelMap.get(i + "date");
				levelObject.scale = fadeProgress;						
				levelObject.drawDate(matrix, gameState.settings.getSaveDate(i));
				
			}
			else{												
				// On the load page, empty slots stay at most 0.2 in scale, since they cannot be
				// chosen there.
				if (screenState == MenuPage.LOAD_GAME){
					scaledObject.scale = Math.min(scaledObject.scale, 0.2f);	
				}
				scaledObject.draw(matrix);
			}
		}
	}
	
	/**
	 * Records the page now showing, for event code 7 to return to.
	 */
	void markPendingState() {
		savedState = screenState;
	}
	/**
	 * Frame counter for drawScoreLabel; it wraps at 220.
	 */
	int levelAnimFrame = 0;
	/**
	 * An index into ship.weapons for the slot pressed on the last down, or -1 if none was.
	 */
	int touchedSlot = -1;
	
	/**
	 * Draws the title, the alternating score line and the front-page buttons, and the Continue
	 * labels when that button is enabled.
	 */
	private void drawScoreLabel() {
	
		titleImage.draw(matrix);
		
		int score= 0;
		// levelAnimFrame cycles from 0 to 219. Frames 0 to 99 show gameState.score, and frames 100
		// to 219 show gameState.lastScore.
		if(levelAnimFrame < 100){
			score = gameState.score;			
			lettersLabel.drawText(matrix, "HIGH SCORE");
		}
		else{				
			score= gameState.lastScore;
			lettersLabel.drawText(matrix, "LAST SCORE");
		}
		// Shifts the digits right by half a digit for each digit beyond the second. For 12345,
		// log10 gives 4, so the shift is 1.5 widths (0.102). A score of 0 shifts left by one
		// width.
		if (score > 0){
			int digits = (int)Math.log10(score);
			matrix[12] = (digits-1)*scoreDigitsLabel.width*0.5f;			
		}else{
			matrix[12] = - scoreDigitsLabel.width;						
		}
		scoreDigitsLabel.drawNumber(matrix, score);
		matrix[12] = 0f;
		levelAnimFrame++;
		if (levelAnimFrame == 220){
			levelAnimFrame = 0;
		}
		
		// While a choice is pending, the other buttons lose 1/30 of scale per frame; otherwise
		// every button tracks fadeProgress.
		Set<MainMenuOption> keySet = frontButtons.keySet();
		for(Iterator<MainMenuOption> iterator = keySet.iterator(); iterator.hasNext();) {
			MainMenuOption type = iterator.next();
			
			if (selectedButton != null && selectedButton!= type){
				((Button)frontButtons.get(type)).scale -= 1f/30f;
			}
			else{
				((Button)frontButtons.get(type)).scale = fadeProgress;
			}			
			((Button)frontButtons.get(type)).draw(matrix);
		}
		
		
		// The Continue level and world labels follow the same grow and shrink rule as the buttons
		// and show the selected save's next level and its world.
		if (((Button)frontButtons.get(MainMenuOption.CONTINUE_GAME)).isEnabled()){
			TextObject continueGameLevelLabel = (TextObject) labelMap.get("continuegamelevel");
			TextObject continueGameWorldLabel= (TextObject) labelMap.get("continueGameWorldLabel");
			if (selectedButton != null && selectedButton!= MainMenuOption.CONTINUE_GAME){
				continueGameLevelLabel.scale -= 1f/30f;
				continueGameWorldLabel.scale -= 1f/30f;			
			}
			else{
				continueGameWorldLabel.scale = continueGameLevelLabel.scale = fadeProgress;
			}
			continueGameLevelLabel.drawNumber(matrix, gameState.settings.getNextLevel());
			continueGameWorldLabel.drawNumber(matrix, gameState.settings.getWorldNumber());
		}	
		
	}

}
