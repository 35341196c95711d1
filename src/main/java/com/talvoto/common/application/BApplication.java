/*
 * Application base that holds global state: a static reference set in onCreate, a debug flag, a
 * log folder and a thread-safe key-value store. onCreate does its setup only in the process whose
 * name equals the package name that OsHelper reports. There it runs the onDefaultCreate hook, sets
 * logDir under external storage, and installs a default uncaught-exception handler that writes the
 * stack trace and then passes the error to the handler installed before it. Error logs are text
 * files in a subfolder of logDir.
 */
package com.talvoto.common.application;

import android.app.Application;
import android.os.Environment;

import com.talvoto.common.help.OsHelper;
import com.talvoto.common.manager.ActivityManager;
import com.talvoto.common.util.ObjectUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BApplication extends Application {

	private static BApplication $app;
	private boolean isDebug = false;
	private String logDir;
	/**
	 * ConcurrentHashMap rejects null keys and values, so set with a null key or null value throws
	 * NullPointerException.
	 */
	private Map<String, Object> dataStore = new ConcurrentHashMap<String, Object>();

	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public boolean isDebug() {
		return isDebug;
	}

	public void setLogDir(String logDir) {
		this.logDir = logDir;
	}

	public String getLogDir() {
		return logDir;
	}

	public void set(String key, Object value) {
		dataStore.put(key, value);
	}

	public Object get(String key) {
		return dataStore.get(key);
	}

	/**
	 * Until onCreate assigns $app, this builds a new BApplication through its constructor. After
	 * that it returns the running application.
	 */
	public static BApplication getInstance() {
		synchronized (BApplication.class) {
			if ($app == null)
				$app = new BApplication();
		}
		return $app;
	}

	public void exit() {
		ActivityManager.getInstance().unregistAll();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public void onCreate() {
		super.onCreate();
		$app = this;
		String pname = OsHelper.getProcessName(this, android.os.Process.myPid());
		// A null process name skips the hook, logDir and the crash handler.
		if (null == pname)
			return;
		boolean defaultProcess = pname.equals(OsHelper.getPackage(getBaseContext()));
		if (defaultProcess) {
			String packageName = getBaseContext().getPackageName();
			// The hook runs before logDir is assigned, so a logDir set inside it is replaced on
			// the next line, while an isDebug set there is kept.
			onDefaultCreate();
			//日志存放的位置
			logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + packageName;
			// Every uncaught exception goes to writeErrorLog with the default "logs" folder, then to
			// the handler set before, which ends the process. Nothing is written unless isDebug is true.
			final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {
				public void uncaughtException(Thread thread, Throwable ex) {
					BApplication.this.writeErrorLog(ex, null);
					if (defaultHandler != null)
						defaultHandler.uncaughtException(thread, ex);
				}
			};
			Thread.setDefaultUncaughtExceptionHandler(restartHandler);
		}
	}

	protected void onDefaultCreate() {
	}

	/**
	 * The stack trace is printed into an in-memory buffer and decoded with the platform default
	 * charset.
	 */
	public void writeErrorLog(Throwable ex, String dir) {
		if (isDebug) {
			ByteArrayOutputStream baops = null;
			PrintStream ps = null;
			String info = null;
			try {
				baops = new ByteArrayOutputStream();
				ps = new PrintStream(baops);
				ex.printStackTrace(ps);
				byte[] data = baops.toByteArray();
				info = new String(data);
				data = null;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (null != ps)
						ps.close();
					if (null != baops)
						baops.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// This runs after the streams are closed. A null dir falls through to the default
			// folder.
			writeErrorLog(info, dir);
		}
	}
	
	/**
	 * @param exMsg 错误日志
	 * @param dirName 错误日志的文件夹名字(注意：不是完整路径)，为空时默认是[logs]
	 */
	public void writeErrorLog(String exMsg, String dirName) {
		// This overload does not check isDebug, so direct calls write even when debugging is off.
		// For example, a null dirName gives logDir + "/logs".
		File dir = new File(logDir + "/" + (ObjectUtil.isEmpty(dirName) ? "logs" : dirName));
		if (!dir.exists())
			dir.mkdirs();
		// The file is named by the current time in milliseconds.
		File txtFile = new File(dir, System.currentTimeMillis() + ".txt");
		try {
			// The file is opened in append mode, so two logs written in the same millisecond share
			// a file. Write failures are only printed.
			FileOutputStream fos = new FileOutputStream(txtFile, true);
			fos.write(exMsg.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
