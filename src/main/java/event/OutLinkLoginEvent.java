/*
 * Immutable message whose loggedIn flag is fixed when it is created.
 */
package event;

/**
 * Posted on the greenrobot EventBus when a login was made for a page opened from an outside link.
 */
public class OutLinkLoginEvent {

    private final boolean loggedIn;

    public OutLinkLoginEvent(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
