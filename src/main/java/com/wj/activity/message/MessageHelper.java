/*
 * Declares an empty final class with no fields or methods.
 */
package com.wj.activity.message;

public final class MessageHelper
{
}
