/*
 * Immutable message with one flag fixed at construction; isRefresh and shouldRefresh return that
 * same value.
 */
package event;

/**
 * Posted on the greenrobot EventBus when the signed-in account changes (login, logout, switch,
 * password change, purchase). refresh tells subscribers to reload the user's data.
 */
public class AccountChangeEvent {

    private final boolean refresh;

    public AccountChangeEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public boolean shouldRefresh() {
        return refresh;
    }
}
