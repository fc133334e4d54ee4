package com.google.android.material.snackbar;

import android.view.View;

import app.epg.ui2.PlayerActivity;
import app.model2.BaseService;

/**
 * The app's own click listener (a code shrinker put it under this library package name): kind 2, a
 * tap on a movie group's icon opens the group in the list.
 */
public final class a_2 implements View.OnClickListener {
    public final Object owner;
    public final Object item;
    public final int kind;

    public a_2(final Object owner, final Object item, final int kind) {
        this.owner = owner;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public final void onClick(final View view) {
        ((PlayerActivity) this.owner).applyGroupFilter((BaseService) this.item);
    }
}
