package am.persist;

import am.imsdk.t.DTLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Raw file helpers of the SDK, and the wipe of its data directory.
 */
public final class DataCleaner
{
	private DataCleaner()
	{
	}

	public static boolean isFileExist(String path)
	{
		// A null or empty path counts as absent. A directory is not a file here.
		return path != null && path.length() > 0 && new File(path).isFile();
	}

	/**
	 * The file's bytes; an empty array when it cannot be read.
	 */
	public static byte[] readFile(String path)
	{
		if (!isFileExist(path))
		{
			return new byte[0];
		}
		File file = new File(path);
		// Sized from the length at this moment; a file that grows afterwards is read only up to
		// it.
		byte[] buffer = new byte[(int) file.length()];
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(file);
			int offset = 0;
			while (offset < buffer.length)
			{
				// read may return fewer bytes than asked, so the loop continues until the buffer
				// is full.
				int n = in.read(buffer, offset, buffer.length - offset);
				if (n < 0)
				{
					// A file that shrank ends the read early, and the rest of the buffer is left
					// unfilled.
					break;
				}
				offset += n;
			}
			return buffer;
		}
		catch (IOException e)
		{
			DTLog.e("readFile failed: " + path);
			// Callers cannot tell an unreadable file from an empty one; both give zero bytes.
			return new byte[0];
		}
		finally
		{
			close(in);
		}
	}

	/**
	 * Writes the bytes, creating the parent directories.
	 */
	public static boolean writeFile(byte[] data, String path)
	{
		if (data == null || path == null || path.length() == 0)
		{
			return false;
		}
		File file = new File(path);
		if (file.getParentFile() != null)
		{
			// The mkdirs result is ignored. A missing directory shows up as the open's IOException
			// below.
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try
		{
			// An existing file is truncated and overwritten, not appended to.
			out = new FileOutputStream(file);
			out.write(data);
			return true;
		}
		catch (IOException e)
		{
			DTLog.e("writeFile failed: " + path);
			return false;
		}
		finally
		{
			close(out);
		}
	}

	/**
	 * Deletes everything inside the directory; the directory itself stays.
	 */
	public static void clear(String dir)
	{
		if (dir == null || dir.length() == 0)
		{
			return;
		}
		// listFiles returns null when the path is not a directory or cannot be listed; then
		// nothing happens.
		File[] children = new File(dir).listFiles();
		if (children == null)
		{
			return;
		}
		for (File child : children)
		{
			delete(child);
		}
	}

	private static void delete(File file)
	{
		// null for a plain file. A directory is emptied first, because File.delete cannot remove a
		// non-empty one.
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				delete(child);
			}
		}
		// The result is ignored; anything that cannot be deleted is silently left in place.
		file.delete();
	}

	private static void close(java.io.Closeable c)
	{
		if (c != null)
		{
			try
			{
				c.close();
			}
			catch (IOException e)
			{
				// nothing to do
			}
		}
	}
}
