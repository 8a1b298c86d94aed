package save;

/**
 * Progress of a run left to the menu. Progress itself lives in the playerInformation record,
 * which reset() keeps.
 */
public final class SaveData {
    public static void reset() {
    }
}
