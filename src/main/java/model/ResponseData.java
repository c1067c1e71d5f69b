package model;

/**
 * The reply handed to a sign-up screen's setGetData; the screen reads nothing from it.
 */
public class ResponseData {
}
