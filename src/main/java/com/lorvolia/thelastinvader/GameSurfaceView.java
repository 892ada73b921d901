package com.lorvolia.thelastinvader;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The OpenGL ES 2 view the game draws on. Touches go to the game logic (inputHandler), which
 * picks them up on its own thread.
 */
public class GameSurfaceView extends GLSurfaceView {
    GameLogic inputHandler;
    private final GestureDetector gestureDetector;

    public GameSurfaceView(Context context, MainRenderer renderer) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        // The logic thread asks for each frame (requestRender) and waits for it to be drawn.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The shop list scrolls vertically.
                return inputHandler.onFling(velocityY);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            inputHandler.onTouchDown(event.getX(), event.getY());
            break;
        case MotionEvent.ACTION_MOVE:
            inputHandler.queueTouch(event.getX(), event.getY());
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            inputHandler.onTouchUp(event.getX(), event.getY());
            break;
        }
        return true;
    }
}
