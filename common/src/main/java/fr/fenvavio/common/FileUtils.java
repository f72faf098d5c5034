/*
 * File-system helpers: a recursive, sorted listing of a directory tree, and an existence check by
 * path.
 */
package fr.fenvavio.common;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FileUtils {

	/**
	 * Every file and folder below dir, recursively, sorted.
	 */
	public static List<File> getFileListing(File dir) throws FileNotFoundException {
		// A null, non-directory or unreadable root fails at once; an unreadable nested folder is
		// still listed, but it is not entered.
		if (dir == null || !dir.isDirectory() || !dir.canRead())
			throw new FileNotFoundException("Directory not found or unreadable: " + dir);
		List<File> retour = new ArrayList<File>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				retour.add(file);
				if (file.isDirectory() && file.canRead())
					retour.addAll(getFileListing(file));
			}
		}
		// Sorting after the recursive merge orders the whole list by path, so "a.txt" falls
		// between folder "a" and "a/b" and a folder's entries need not follow it directly.
		Collections.sort(retour);
		return retour;
	}

	public static boolean fileExist(String path) {
		return new File(path).exists();
	}
}
