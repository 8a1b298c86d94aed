package game.core;

public final class Config {
    /**
     * These are static, so every reader shares one screen size.
     */
    public static int screenWidth;
    public static int screenHeight;
}
