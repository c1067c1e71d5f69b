/*
 * Holds a constant computed once, when the class loads, from the external storage path; the
 * private constructor prevents instances.
 */
package config;

import android.os.Environment;

/**
 * Network-side settings.
 */
public class NetConfig {

	/** Folder of the downloaded video files. */
	public static final String CACHE_DIR = Environment.getExternalStorageDirectory().getPath() + "/dorvalio/videocache";

	private NetConfig() {
	}
}
