/*
 * Loads a set of MiniDbTable objects, one per file, either from an explicit list of file names or
 * from every ".minidb" file found in a directory. Both constructors end in init, which builds the
 * tables array in the same order as the names. getTable then finds a table by name, ignoring case.
 */
package tdi.database.minidb;

import java.io.File;
import java.io.FileFilter;

/**
 * <code>MiniDb</code>
 * 
 **/
public class MiniDb {

	private MiniDbTable[] tables;

	public MiniDb(final String directory) throws Exception {
		final File dir = new File(directory);
		// Fails early when the path is missing or names a plain file, with a message naming the
		// path.
		if (!dir.isDirectory())
			throw new Exception(getClass().getName() + ".MiniDb() No existe el directorio "
					+ directory);

		final File[] files = dir.listFiles(new FileFilter() {
			public boolean accept(final File file) {
				// Only the suffix is checked, and case matters, so "orders.minidb" is loaded while
				// "orders.MINIDB" is skipped.
				return file.getName().endsWith(".minidb");
			}
		});

		final String[] filenames = new String[files.length];
		for (int i = 0; i < filenames.length; i++) {
			filenames[i] = files[i].getAbsolutePath();
		}

		init(filenames);
	}

	public MiniDb(final String[] filenames) throws Exception {
		init(filenames);
	}

	public MiniDbTable[] getTables() {
		return tables;
	}

	public MiniDbTable getTable(final String name) {
		// A linear scan where the first table whose name matches ignoring case wins; null means no
		// table matched.
		for (int i = 0; i < getTables().length; i++)
			if (getTables()[i].getName().equalsIgnoreCase(name))
				return getTables()[i];
		return null;
	}

	private void init(final String[] filenames) throws Exception {
		tables = new MiniDbTable[filenames.length];
		for (int i = 0; i < filenames.length; i++) {
			// A failure building any one table aborts the whole load, and the error reaches the
			// caller.
			tables[i] = new MiniDbTable(filenames[i]);
		}
	}

	public static void main(final String[] args) {
		try {
			final MiniDb db = new MiniDb("d:/temp/database");

			for (int i = 0; i < db.getTables().length; i++)
				System.out.println(db.getTables()[i]);

		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
}
