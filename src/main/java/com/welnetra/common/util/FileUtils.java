/*
 * Helpers for building new media file paths under FileHelper's directories and for collecting
 * media files from a folder tree. Paths get a random UUID name, so repeated calls do not collide.
 * listVideos walks subfolders recursively and returns every match, newest first.
 */
package com.welnetra.common.util;

import android.os.Environment;

import com.norbenia.projectframe.util.DateUtils;
import com.norbenia.projectframe.util.FileHelper;
import com.welnetra.common.bean.VideoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class FileUtils {

	/**
	 * 删除文件
	 */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		// Returns false for a missing path or a directory, without trying to delete it.
		return file.exists() && file.isFile() && file.delete();
	}

	/**
	 * 获取文件夹目录
	 */
	public static String getDirectory(String sub) {
		return FileHelper.getFilePath(sub);
	}

	/*
	 * 获取新的图片存储路径
	 */
	public static String newPictureFilePath() {
		return FileHelper.getFilePath(Environment.DIRECTORY_PICTURES)
				+ File.separator + UUID.randomUUID() + ".jpg";
	}

	/*
	 * 获取新的视频存储路径
	 */
	public static String newVideoFilePath() {
		return FileHelper.getFilePath(Environment.DIRECTORY_MOVIES)
				+ File.separator + UUID.randomUUID() + ".mp4";
	}

	/*
	 * 获取新的安装包存储路径
	 */
	public static String newApkFilePath() {
		// An empty subfolder name puts the package file directly in FileHelper's base folder.
		return FileHelper.getFilePath("")
				+ File.separator + UUID.randomUUID() + ".apk";
	}

	/**
	 * 获取指定文件夹下所有的文件
	 *
	 * @param path   指定文件夹路径
	 * @param suffix 需要筛选文件类型
	 */
	public static ArrayList<VideoBean> listVideos(String path, String... suffix) {
		File file = new File(path);
		// Returns null, not an empty list, for a missing folder or a folder without entries, so
		// callers must check for null.
		if (!file.exists())
			return null;

		File[] files = file.listFiles();
		if (files == null || files.length == 0)
			return null;

		ArrayList<VideoBean> videos = new ArrayList<>();
		for (File item : files) {
			if (item.isFile()) {
				// Each suffix is tested on its own, so a name that ends with two of the given
				// suffixes is added once for each.
				for (int i = 0; i < suffix.length; i++) {
					if (item.getName().endsWith(suffix[i])) {
						VideoBean videoBean = new VideoBean();
						videoBean.setPath(item.getName());                //文件名
						videoBean.setName(item.getAbsolutePath());                //文件路径
						videoBean.setTime(item.lastModified());        //文件更新时间
						// The url field holds the modified date formatted as a Chinese-style date
						// string rather than a link.
						videoBean.setUrl(DateUtils.format(item.lastModified(), "yyyy年MM月dd日"));
						videos.add(videoBean);
					}
				}
			} else if (item.isDirectory()) {
				//递归调用
				ArrayList<VideoBean> subVideos = listVideos(item.getAbsolutePath(), suffix);
				// A subfolder that is empty contributes nothing, because the recursive call
				// returns null.
				if (subVideos != null)
					videos.addAll(subVideos);
			}
		}
		// Sorts by modified time descending; each recursive level sorts too, and the top-level
		// sort orders the merged list.
		Collections.sort(videos, (lhs, rhs) -> rhs.getTime().compareTo(lhs.getTime()));
		return videos;
	}

}
