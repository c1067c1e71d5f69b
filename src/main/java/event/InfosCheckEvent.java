/*
 * Immutable message whose check flag is fixed at construction and read through shouldCheck.
 */
package event;

/**
 * Posted when notices were read, so the message tab recounts its unread badge when check is set.
 */
public class InfosCheckEvent {

    private final boolean check;

    public InfosCheckEvent(boolean check) {
        this.check = check;
    }

    public boolean shouldCheck() {
        return check;
    }
}
