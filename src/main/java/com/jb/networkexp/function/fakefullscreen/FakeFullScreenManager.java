package com.jb.networkexp.function.fakefullscreen;

/**
 * Keeps the fake full-screen state and the mode it was set with.
 */
public class FakeFullScreenManager {
    private static final FakeFullScreenManager instance = new FakeFullScreenManager();
    private boolean state;
    private int mode;

    public static FakeFullScreenManager getInstance() {
        return instance;
    }

    public void setState(boolean state, int mode) {
        this.state = state;
        this.mode = mode;
    }
}
