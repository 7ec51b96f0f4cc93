/*
 * Checks RTECompiler.CompileCode against real javac runs in temporary folders. It covers the
 * return code: 0 on success, positive when records are reported, -1 for a missing output folder
 * and -2 for rejected options. It also checks the '*'-separated, '@'-terminated error records, the
 * effect of the two warning flags and of extra options, and Options.parse rejecting tokens that
 * javac does not take.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import javax.tools.JavaCompiler;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RTECompilerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String WARNED = "package p;\nclass W {\n\tint x = (int) 1;\n\tint y = new java.util.Date().getYear();\n}\n";

	private RTECompiler compiler(int nowarn, int dep, String otherOptions) throws Exception {
		String out = tmp.getRoot().getPath();
		return new RTECompiler(out, out, tmp.newFolder().getPath(), "", nowarn, dep, otherOptions);
	}

	@Test
	public void compilesClassAndSourcesItUses() throws Exception {
		File src = tmp.newFolder("src", "q");
		FileWriter helper = new FileWriter(new File(src, "Helper.java"));
		helper.write("package q; public class Helper { }");
		helper.close();
		String out = tmp.newFolder("out").getPath();
		// The third argument is the parent of the q folder, so q/Helper.java is found there as a
		// source and compiled into out along with p/Good.
		RTECompiler rte = new RTECompiler(out, out, src.getParent(), "", 0, 0, "");
		assertEquals(0, rte.CompileCode("p.Good", "package p; public class Good { q.Helper h = new q.Helper(); }"));
		assertTrue(new File(out, "p/Good.class").isFile());
		assertTrue(new File(out, "q/Helper.class").isFile());
	}

	@Test
	public void reportsErrorRecords() throws Exception {
		RTECompiler rte = compiler(0, 0, "");
		String code = "package p;\npublic class Bad {\n\tint x = \"s\";\n}\n";
		assertEquals(1, rte.CompileCode("p.Bad", code));
		assertTrue(rte.errors, rte.errors.startsWith("3*17*"));
		assertTrue(rte.errors, rte.errors.endsWith("*0*2*p/Bad.java@"));
		// A message may hold the URI prefix with no ':' after it once that is removed
		String twice = "package p;\nimport java.lang.annotation.*;\n@Target(ElementType.TYPE_USE) @interface A { String value(); }\n"
				+ "class Twice {\n\tvoid m(@A(\"string:///\") String s) { }\n\tvoid m(@A(\"string:///\") String s) { }\n}\n";
		assertEquals(1, compiler(0, 0, "").CompileCode("p.Twice", twice));
	}

	@Test
	public void warningSettingsChangeWhatIsReported() throws Exception {
		RTECompiler rte = compiler(1, 1, "");
		assertEquals(2, rte.CompileCode("p.W", WARNED));
		// With both flags set, the first record starts with line -1 rather than a source line.
		assertTrue(rte.errors, rte.errors.startsWith("-1*"));
		rte = compiler(0, 1, "");
		assertEquals(2, rte.CompileCode("p.W", WARNED));
		assertTrue(rte.errors, rte.errors.contains("@4*37*"));
		rte = compiler(0, 0, "");
		// With both flags clear, the result is 3, and the cast warning at 3*17 is reported while
		// the deprecation at 4*37 is not.
		assertEquals(3, rte.CompileCode("p.W", WARNED));
		assertTrue(rte.errors, rte.errors.startsWith("3*17*") && !rte.errors.contains("4*37*"));
	}

	@Test
	public void passesOtherOptionsButNotOutputFolder() throws Exception {
		File elsewhere = tmp.newFolder("elsewhere");
		// The -d given here does not redirect output: the class still lands in the temporary root,
		// and elsewhere stays empty.
		RTECompiler rte = compiler(0, 1, "-d " + elsewhere + " -Xlint:-cast -nowarn");
		assertEquals(1, rte.CompileCode("p.W", WARNED));
		assertTrue(new File(tmp.getRoot(), "p/W.class").isFile());
		assertEquals(0, elsewhere.list().length);
	}

	@Test
	public void badOtherOptionsGiveMinusTwo() throws Exception {
		assertEquals(-2, compiler(0, 0, "-bogus").CompileCode("p.W", WARNED));
	}

	@Test
	public void missingOutputFolderGivesMinusOne() {
		RTECompiler rte = new RTECompiler("", new File(tmp.getRoot(), "none").getPath(), "", "", 0, 0, "");
		assertEquals(-1, rte.CompileCode("p.W", WARNED));
	}

	@Test
	public void parseRejectsWhatTheCompilerDoesNotTake() {
		final JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		final StandardJavaFileManager fileManager = javac.getStandardFileManager(null, null, null);
		// The second string lacks the value that -sourcepath needs. The double space in the third
		// splits into an empty token, which no option matches.
		for (final String options : new String[] { "-bogus", "-Werror -sourcepath", "-Werror  -g" }) {
			assertThrows(options, IllegalArgumentException.class,
					() -> Options.parse(javac, fileManager, options.split(" ")));
		}
	}
}
