package com.fenvetra.ee.agent.util;

public abstract class StartableState implements Poolable {
    private static final int STATE_INITIAL = 1;
    private static final int STATE_RUNNING = 2;

    private int state = STATE_INITIAL;


    /**
     * Is the instance initial?
     * @return True if and only if the instance is in an initial state.
     */
    public boolean isInitial() {
        return state == STATE_INITIAL;
    }

    /**
     * Is the instance running?
     * @return True if and only if the instance is started, but not stopped.
     */
    public boolean isRunning() {
        return state == STATE_RUNNING;
    }

    /**
     * Starts the instance by calling the {@link #onStart()} method and setting its state to running.
     */
    public void start() {
        onStart();
        state = STATE_RUNNING;
    }

    public abstract void onStart();

    /**
     * Resets the state of this instance back to initial.
     */
    public void reset() {
        state = STATE_INITIAL;
    }

}
