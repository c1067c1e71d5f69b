/*
 * Immutable message whose loggedIn flag is fixed when it is created.
 */
package event;

/**
 * Posted on the greenrobot EventBus when the login state changed (login finished, phone bound).
 */
public class LoginStateEvent {

    private final boolean loggedIn;

    public LoginStateEvent(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
