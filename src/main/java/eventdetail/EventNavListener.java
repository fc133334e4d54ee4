package eventdetail;

import android.view.View;

import app.model2.BaseService;

/**
 * Previous/next event of the same service: codes 2, 3, 6 and 7 go back, 0, 1, 4 and 5 forward
 * (the arrow and the title of each side). The page then shows that event.
 */
public final class EventNavListener implements View.OnClickListener {
    public final EventDetailFragment fragment;
    public final BaseService event;
    public final int code;

    public EventNavListener(final EventDetailFragment fragment, final BaseService event, final int code) {
        this.fragment = fragment;
        this.event = event;
        this.code = code;
    }

    @Override
    public void onClick(final View view) {
        boolean forward = this.code == 0 || this.code == 1 || this.code == 4 || this.code == 5;
        BaseService target = EventDetailTask.findNeighbour(this.event, forward);
        if (target != null) {
            this.fragment.setEvent(target);
            this.fragment.updateView();
        }
    }
}
