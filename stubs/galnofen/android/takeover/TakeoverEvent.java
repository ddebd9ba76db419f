// Stand-in for the Galnofen SDK (ad, store and messaging service): one takeover for an event: its activity, errors and completion.
package galnofen.android.takeover;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.GalnofenException;

public class TakeoverEvent {
    private final String event;
    private final List<GalnofenException> exceptions = new ArrayList<GalnofenException>();
    private Activity activity;
    private boolean completed;

    public TakeoverEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void addException(GalnofenException e) {
        exceptions.add(e);
    }

    public List<GalnofenException> getExceptions() {
        return exceptions;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
