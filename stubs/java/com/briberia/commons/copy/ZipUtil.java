/*
 * Stand-in for the maker's ZipUtil, written from its callers: adds text, a stream, a file or a
 * whole folder to a zip stream under a given entry name.
 */
package com.briberia.commons.copy;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class ZipUtil {

	public static void addToZip(String content, String name, ZipOutputStream out) throws IOException {
		addToZip(new ByteArrayInputStream(content.getBytes()), name, out);
	}

	/** The stream is read to its end and closed. */
	public static void addToZip(InputStream in, String name, ZipOutputStream out) throws IOException {
		try {
			out.putNextEntry(new ZipEntry(name));
			IOUtils.copy(in, out);
			out.closeEntry();
		} finally {
			in.close();
		}
	}

	/** A folder's files go under name, each under its path inside the folder. */
	public static void addToZip(File file, String name, ZipOutputStream out) throws IOException {
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				addToZip(child, name + "/" + child.getName(), out);
			}
		} else {
			addToZip(new FileInputStream(file), name, out);
		}
	}
}
