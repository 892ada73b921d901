/*
 * Runnable that calls setupTextures(false) on the held GameManager when run.
 */
package com.lorvolia.thelastinvader;

class GameRenderTask implements Runnable {
    final GameManager game;

    GameRenderTask(GameManager g) {
        this.game = g;
    }

    @Override
    public void run() {
        game.setupTextures(false);
    }
}
