/*
 * Runnable that calls clearScene on the held GameManager when run.
 */
package com.lorvolia.thelastinvader;

class GameUpdateTask implements Runnable {
    final GameManager game;

    GameUpdateTask(GameManager g) {
        this.game = g;
    }

    @Override
    public void run() {
        game.clearScene();
    }
}
