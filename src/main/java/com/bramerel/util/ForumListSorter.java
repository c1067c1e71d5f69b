/*
 * Sorts forum lists in place by display order with a recursive quick sort in the Hoare style, and
 * checks a set of strings for blanks.
 */
package com.bramerel.util;

import android.text.TextUtils;

import com.wj.bean.ForumList;

import java.util.List;

/**
 * Orders forum lists by display order, and checks form fields for blanks.
 */
public class ForumListSorter {

	private ForumListSorter() {
	}

	/**
	 * Quick sort of list[low..high] (both inclusive) by display order, smallest first.
	 */
	public static void sort(List<ForumList> list, int low, int high) {
		if (low >= high) {
			return;
		}
		// The middle element's order is the pivot. The >>> shift keeps the midpoint correct even
		// if low + high overflows int.
		int pivot = list.get((low + high) >>> 1).getDisplayorder();
		int i = low;
		int j = high;
		while (i <= j) {
			while (list.get(i).getDisplayorder() < pivot) {
				i++;
			}
			while (list.get(j).getDisplayorder() > pivot) {
				j--;
			}
			if (i <= j) {
				ForumList tmp = list.get(i);
				list.set(i, list.get(j));
				list.set(j, tmp);
				i++;
				j--;
			}
		}
		// After the loop j < i, so the two calls cover separate ranges. Forums with equal orders
		// may end up in either order.
		sort(list, low, j);
		sort(list, i, high);
	}

	/**
	 * True when any value is null or "".
	 */
	public static boolean hasEmpty(String... values) {
		for (String value : values) {
			if (TextUtils.isEmpty(value)) {
				return true;
			}
		}
		return false;
	}

	public static boolean anyEmpty(String[] values) {
		return hasEmpty(values);
	}
}
