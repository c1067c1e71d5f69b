/*
 * Immutable message whose one flag is fixed when it is created.
 */
package event;

/**
 * Posted on the greenrobot EventBus when the user's credits changed (an exchange went through).
 */
public class CreditsChangedEvent {

    private final boolean changed;

    public CreditsChangedEvent(boolean changed) {
        this.changed = changed;
    }
}
