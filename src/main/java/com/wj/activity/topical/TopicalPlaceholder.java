/*
 * An empty final class with no fields, methods or behavior.
 */
package com.wj.activity.topical;

public final class TopicalPlaceholder
{

}
