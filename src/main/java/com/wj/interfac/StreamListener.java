/*
 * Callback handing over an InputStream through a single onStream method.
 */
package com.wj.interfac;

import java.io.InputStream;

public interface StreamListener {
	void onStream(InputStream is);
}
