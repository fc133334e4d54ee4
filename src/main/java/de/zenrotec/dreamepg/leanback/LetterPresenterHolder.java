package de.zenrotec.dreamepg.leanback;

public final class LetterPresenterHolder extends FragmentCallback {
    public final int index;
    public final BasePlaybackFragment owner;
    /**
     * Holds the owning fragment and an index, and adds nothing else.
     */
    public LetterPresenterHolder(BasePlaybackFragment owner, int index) {
        this.index = index;
        this.owner = owner;
    }

}
