package de.zenrotec.dreamepg.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical list layout of the selection sheets and the timer-conflict list; it keeps its scroll
 * position across adapter changes through LinearLayoutManager's saved state.
 */
public class StatefulLayoutManager extends LinearLayoutManager {
    public StatefulLayoutManager(Context context) {
        super(context);
    }
}
