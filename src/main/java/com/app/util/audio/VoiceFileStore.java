/*
 * Builds one path for the voice directory under the app's storage directory when first asked, and
 * creates that directory if it is missing. Callers then take paths from it: getFilePath joins the
 * directory, a separator, the name and ".amr", while findFilePath checks a name exactly as given
 * and returns its path only when that file exists.
 */
package com.app.util.audio;

import com.app.YYApplication;
import com.yy.util.DebugLog;
import com.yy.util.file.FileUtil;

import java.io.File;

public class VoiceFileStore {
	private final String dirName = "yyhlvoice";
	private static StringBuffer dirPath = null;
	private static VoiceFileStore instance = null;

	private VoiceFileStore() {
		// dirPath is static but filled here, so it is empty until the first getInstance call runs
		// this constructor.
		dirPath = new StringBuffer("");
		dirPath.append(FileUtil.getStorageDir(YYApplication.getInstance()));
		dirPath.append(File.separator);
		dirPath.append(dirName);
		try {
			File playFile = new File(dirPath.toString().trim());
			// mkdir creates only the last path element, so the storage directory must already
			// exist.
			if (!playFile.exists()) {
				// 文件夹不存在，创建文件夹
				playFile.mkdir();
			}
		} catch (Exception ex) {
			DebugLog.error(ex);
		}
	}

	public static VoiceFileStore getInstance() {
		if (instance == null) {
			instance = new VoiceFileStore();
		}
		return instance;
	}

	public String getDirPath() {
		return dirPath.toString().trim();
	}

	public String getExtension() {
		return ".amr";
	}

	/**
	 * Example: getFilePath("abc") gives "<storage>/yyhlvoice/abc.amr".
	 */
	public String getFilePath(String fileName) {
		StringBuffer filePath = new StringBuffer("");
		filePath.append(getDirPath());
		filePath.append(File.separator);
		filePath.append(fileName);
		filePath.append(getExtension());
		return filePath.toString().trim();
	}

	/**
	 * No extension is added here, so a caller looking for a recording must pass "abc.amr", not
	 * "abc"; any other result is null.
	 */
	public String findFilePath(String fileName) {
		try {
			String filePath = getDirPath() + File.separator + fileName;
			File file = new File(filePath);
			if (file.exists()) {
				return filePath;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}
}
