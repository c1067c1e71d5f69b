/*
 * Installs itself as the process-wide uncaught-exception handler. On a crash it appends the stack
 * trace and a timestamp banner to errorlog.txt in external storage, then ends the process. There
 * is one instance, created lazily by the holder class, and nothing is installed until
 * setAsDefaultHandler is called.
 */
package com.bramerel.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/***
 * 
 * @ClassName CrashHandler
 * @Description 写入崩溃日志
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static class SingletonHolder {
		static CrashHandler INSTANCE = new CrashHandler();
	}

	/**
	 * The context is ignored; every call returns the same instance.
	 */
	public static CrashHandler getInstance(Context context) {
		return SingletonHolder.INSTANCE;
	}

	public void setAsDefaultHandler() {
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void uncaughtException(Thread thread, Throwable ex) {
		try {

			ByteArrayOutputStream info = new ByteArrayOutputStream();
			PrintWriter printWriter = new PrintWriter(info);
			ex.printStackTrace(printWriter);
			printWriter.close();
			StringBuilder crashInfo = new StringBuilder(info.toString());

			//  拼写出所有信息，然后写入文件
			try {
				Date curDate = new Date();
				String date = "===========================" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(curDate) + "============================";
				date += "\n";
				// The banner follows the trace, so each entry ends with its timestamp.
				// FileWriter's append mode keeps earlier entries in the file.
				crashInfo.append(date).append("\n");

				File file = new File(
						Environment.getExternalStorageDirectory(),
						"errorlog.txt");
				FileWriter writer = new FileWriter(file, true);
				writer.write(crashInfo.toString());
				writer.flush();
				writer.close();
								
			} catch (IOException e) {
				e.printStackTrace();
			}
			info.close();
			// 退出程序
			System.exit(0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private CrashHandler() {
	}
}
