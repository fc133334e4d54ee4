/*
 * PresenterSelector whose behavior depends on kind. Kinds 0 to 3 always return the stored
 * presenter field, which stays null unless assigned from outside. Kind 4, from the MainFragmentTV
 * constructor, returns a new IconHeaderPresenter on each getPresenter call and the superclass list
 * from getPresenters.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import de.zenrotec.dreamepg.MainFragmentTV;

public final class MultiPresenterSelector extends PresenterSelector {
    /**
     * Holds a Presenter for kinds 0 to 3; the MainFragmentTV stored for kind 4 is never read by
     * the methods here.
     */
    public Object presenter;
    public final int kind;

    public MultiPresenterSelector(MainFragmentTV mainFragmentTV) {
        kind = 4;
        presenter = mainFragmentTV;
    }
    
    public MultiPresenterSelector(int kind) {
        this.kind = kind;
    }

    @Override
    public final Presenter getPresenter(Object object) {
        switch(kind) {
        case 0:
            return (Presenter)presenter;
        case 1:
            return (Presenter)presenter;
        case 2:
            return (Presenter)presenter;
        case 3:
            return (Presenter)presenter;
        }
        // Reached by any kind other than 0 to 3, creating a new presenter per call.
        return (Presenter)new IconHeaderPresenter();
    }

    @Override
    public final Presenter[] getPresenters() {
        switch(kind) {
        case 0:
            return new Presenter[] {(Presenter)presenter};
        case 1:
            return new Presenter[] { (Presenter)presenter };
        case 2:
            return new Presenter[] { (Presenter)presenter };
        case 3:
            return new Presenter[] { (Presenter)presenter };
        }
        return super.getPresenters();
    }
}
