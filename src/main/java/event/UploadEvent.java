/*
 * Immutable message whose uploaded flag is fixed when it is created.
 */
package event;

/**
 * Posted on the greenrobot EventBus when a picture (avatar or photo) was uploaded.
 */
public class UploadEvent {

    private final boolean uploaded;

    public UploadEvent(boolean uploaded) {
        this.uploaded = uploaded;
    }
}
