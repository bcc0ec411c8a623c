package com.dravalix.fanxian;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Copies one base_res entry from the APK's assets to <sdcardPath><sdRoot><entry>.
public class CopyFileTask implements Runnable {
	private final String entry;

	public CopyFileTask(String entry) {
		this.entry = entry.trim();
	}

	@Override
	public void run() {
		File target = new File(FanXian.sdcardPath + FanXian.sdRoot + entry);
		target.getParentFile().mkdirs();
		try (InputStream in = FanXian.context.getAssets().open(entry);
				OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			FanXian.setFail(FanXian.FILEERROR);
			return;
		}
		// Progress in percent of the listed files; 500, the completion mark, is left to startCopyFiles.
		synchronized (FanXian.class) {
			FanXian.s_count++;
			FanXian.s_percent = FanXian.s_count * 100 / FanXian.s_total;
		}
	}
}
