package com.lorvolia.thelastinvader;

/**
 * Runnable that GameLogic.waitForRender queues on the GL thread. It runs the general GL set-up,
 * which sets glReady for the waiting logic thread.
 */
class GlInitTask implements Runnable {
    final GameLogic logic;

    GlInitTask(GameLogic logic) {
        this.logic = logic;
    }

    @Override
    public void run() {
        logic.game.initGlItems();
    }
}
