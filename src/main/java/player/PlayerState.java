package player;

/**
 * Position of the shown event among the other broadcasts in the detail page's pager: -1 until
 * EventDetailTask has found it.
 */
public final class PlayerState {
    public static int currentIndex = -1;

    private PlayerState() {
    }
}
