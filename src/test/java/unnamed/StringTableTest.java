/*
 * Checks that StringTable.xml has a text for every key the source reads with getString("...") and
 * every label="..." in the skin. It scans the source files and skin.xml relative to the working
 * directory, so it runs from the project root. It relies on getString returning the key itself
 * when the table has no entry.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class StringTableTest {

	/** Every key the code reads (getString("...")) and every skin label has a text. */
	@Test
	public void holdsEveryKeyTheProgramReads() throws Exception {
		List<File> files = new ArrayList<>();
		collect(new File("src/main/java"), files);
		files.add(new File("src/main/resources/com/beeweeb/app/ui/skins/SEW910/skin.xml"));
		// Group 1 is a getString key and group 2 a skin label; only word characters count, so
		// calls with a variable or an expression are not checked.
		Pattern key = Pattern.compile("getString\\(\"(\\w+)\"\\)|label=\"(\\w+)\"");
		StringTable.getInstance().load("/com/lorvozo/app/ui/stringtable/StringTable.xml");
		int found = 0;
		for (File f : files) {
			Matcher m = key.matcher(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
			while (m.find()) {
				String k = m.group(1) != null ? m.group(1) : m.group(2);
				// A result equal to the key counts as missing.
				assertTrue(k + " (" + f.getName() + ") is not in StringTable.xml", !StringTable.getString(k).equals(k));
				found++;
			}
		}
		// More than 30 matches shows the paths and the pattern found the source, so the test
		// cannot pass on no files.
		assertTrue(found > 30);
	}

	private static void collect(File dir, List<File> files) {
		// listFiles returns null when the path is not a directory, so src/main/java must exist.
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				collect(f, files);
			} else if (f.getName().endsWith(".java")) {
				files.add(f);
			}
		}
	}
}
