/*
 * Checked exception without a message, thrown when BackgroundMusic.stop cannot prepare its player
 * again.
 */
package app.sound;

public final class PlayerException extends Exception {

}
