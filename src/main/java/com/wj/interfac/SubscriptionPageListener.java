/*
 * Delivers a page of SubscriptionBean items together with a countNow value.
 */
package com.wj.interfac;

import com.wj.bean.SubscriptionBean;

import java.util.List;

public interface SubscriptionPageListener {
	void onSubscriptionsPage(List<SubscriptionBean> list, int countNow);
}
