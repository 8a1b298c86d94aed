package game.core;

/** A part a UiSprite may hold; no member of it is used. */
public final class UiChild {
}
