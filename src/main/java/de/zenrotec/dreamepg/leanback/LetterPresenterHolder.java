/*
 * Holds the owning fragment and an index for the LayerTypeAnimatorListener it extends, adding no
 * behaviour of its own.
 */
package de.zenrotec.dreamepg.leanback;

public final class LetterPresenterHolder extends LayerTypeAnimatorListener {
    public final int index;
    public final BaseBrowseFragment owner;
    public LetterPresenterHolder(BaseBrowseFragment owner, int index) {
        this.index = index;
        this.owner = owner;
    }

}
