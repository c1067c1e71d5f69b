/*
 * Callback that delivers a single loaded WeatherBean to its receiver.
 */
package com.wj.interfac;

import com.wj.bean.WeatherBean;

public interface WeatherListener {
	void onWeatherLoaded(WeatherBean weatherBean);
}
