/*
 * A final class that declares no members.
 */
package com.widget.mViewPager.Tricks;

public final class ViewPagerUtils {
}
