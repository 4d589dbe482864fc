package com.pelviza.xbee.internal;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.runtime.IProgressMonitor;

import com.pelviza.xbee.XBeePlugin;

/**
 * File copy and delete utilities of the XBee plug-ins.
 */
public class FileUtils {

	/**
	 * Copies one file, replacing the destination file and creating its
	 * folder if needed.
	 * 
	 * @param source The file to copy.
	 * @param destination The copy.
	 * @param monitor The progress monitor.
	 * 
	 * @return {@code true} if the file was copied, {@code false} otherwise.
	 */
	public static boolean makeSingleCopy(File source, File destination, IProgressMonitor monitor) {
		// Errors are logged here and not thrown, so callers only see false.
		try {
			// A bare relative name has no parent folder. If mkdirs fails, Files.copy throws and
			// the method returns false.
			if (destination.getParentFile() != null)
				destination.getParentFile().mkdirs();
			// Without REPLACE_EXISTING, an existing destination would make Files.copy throw
			// FileAlreadyExistsException.
			Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// One unit of work per copied file; a failed copy reports no work.
			monitor.worked(1);
			return true;
		} catch (IOException e) {
			XBeePlugin.logError("Cannot copy " + source + " to " + destination, e);
			return false;
		}
	}

	/**
	 * Copies the contents of a folder, recursively, into a destination folder.
	 * Files that exist in the destination are replaced.
	 * 
	 * @param sourceFolder The folder whose contents are copied.
	 * @param destinationFolder The folder that receives the contents.
	 * @param monitor The progress monitor.
	 * 
	 * @return {@code true} if every file was copied, {@code false} otherwise.
	 */
	public static boolean copyFolder(File sourceFolder, File destinationFolder, IProgressMonitor monitor) {
		File[] children = sourceFolder.listFiles();
		// listFiles gives null when the source is not a folder or cannot be read.
		if (children == null)
			return false;
		boolean copied = true;
		for (File child : children) {
			// Cancelling stops at once and leaves the files copied so far in place.
			if (monitor.isCanceled())
				return false;
			File destination = new File(destinationFolder, child.getName());
			if (child.isDirectory()) {
				// Empty subfolders are created too. The destination folder itself is created only
				// by makeSingleCopy, when it copies a file.
				destination.mkdirs();
				// &= does not short-circuit, so one failed file does not stop the others.
				copied &= copyFolder(child, destination, monitor);
			} else
				copied &= makeSingleCopy(child, destination, monitor);
		}
		return copied;
	}

	/**
	 * Deletes a file or a folder with all its contents. A missing file is not
	 * an error.
	 * 
	 * @param file The file or folder to delete.
	 * 
	 * @throws IOException if a file cannot be deleted.
	 */
	public static void deleteCompleteDir(File file) throws IOException {
		// listFiles gives null for a plain file or a missing path, so the recursion stops there.
		File[] children = file.listFiles();
		if (children != null) {
			// Children go first, since File.delete fails on a folder that is not empty.
			for (File child : children)
				deleteCompleteDir(child);
		}
		// A failed child throws before its parent is tried, so the parent is left in place.
		if (file.exists() && !file.delete())
			throw new IOException("Cannot delete " + file);
	}
}
