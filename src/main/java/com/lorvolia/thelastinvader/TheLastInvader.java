package com.lorvolia.thelastinvader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorvolia.thelastinvader.f.PlayServicesWrapper;

/**
 * The activity the launcher starts. It builds the game, its renderer, its GL view and its logic
 * thread, and passes on what only the activity receives: touches (through the view), the back key,
 * pause and resume, activity results and system UI changes.
 */
public class TheLastInvader extends Activity {
    // Created by GameLogic on the logic thread.
    volatile PlayServicesWrapper googlePlayServicesWrapper;

    GameManager game;
    MainRenderer renderer;
    GameSurfaceView surfaceView;
    GameLogic gameLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialogHelper.setActivity(this);

        game = new GameManager(this, this);
        renderer = new MainRenderer(game);
        // The logic thread reads the renderer through getRenderer as soon as it starts.
        game.setRenderer(renderer);

        surfaceView = new GameSurfaceView(this, renderer);
        setContentView(surfaceView);

        gameLogic = new GameLogic(this, renderer, game, surfaceView, this);
        // Every state change resets the input through the view's input handler.
        surfaceView.inputHandler = gameLogic;

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(this));
        updateSystemUi(false);

        new Thread(gameLogic).start();
    }

    /**
     * Shows or hides the status and navigation bars. Hidden is full screen, immersive.
     */
    void updateSystemUi(boolean visible) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (!visible) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    @Override
    public void onBackPressed() {
        gameLogic.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        surfaceView.onPause();
        gameLogic.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        surfaceView.onResume();
        gameLogic.resume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (googlePlayServicesWrapper != null) {
            googlePlayServicesWrapper.onActivityResult(requestCode, resultCode, data);
        }
    }
}
