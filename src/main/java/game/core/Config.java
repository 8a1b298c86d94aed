package game.core;

public final class Config {
    /**
     * These are static, so every reader shares one camera position.
     */
    public static int cameraX;
    public static int cameraY;
}
