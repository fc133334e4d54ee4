package com.google.android.material.datepicker;

import android.app.DialogFragment;
import android.view.View;

/**
 * The app's own click listener (a code shrinker put it under this library package name): kind 1, a
 * tap on the event popup's toolbar closes the popup.
 */
public final class e_2 implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public e_2(final Object owner, final int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onClick(final View view) {
        ((DialogFragment) this.owner).dismiss();
    }
}
