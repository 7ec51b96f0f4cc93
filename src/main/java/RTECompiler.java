/*
 * Compiles one Java source held in a string with the system compiler and reports its diagnostics.
 * The full constructor stores the settings, and CompileCode turns them into javac options. It then
 * adds any extra options from a space-separated string, checked through Options.parse with -d, -cp
 * and -nowarn dropped. After running the task it appends each diagnostic to the public errors
 * string. The no-argument constructor leaves every setting unset, so CompileCode needs an instance
 * built with the full constructor.
 */
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public class RTECompiler {
	private String classpath;
	private String output_dir;
	private String sourcepath;
	private String sourceCompliance;
	private String otherOptions;
	// 1 = -nowarn, 0 = otherwhise
	private int nowarn;
	// 0 = -Xlint:all,-deprecation, 1 = -Xlint
	private int dep;
	/**
	 * Each diagnostic record is line*column*message*kind*width*classFile followed by '@'; records
	 * accumulate across calls and are never cleared here.
	 */
	public String errors;

	// Constructor
	public RTECompiler() {
	}

	public RTECompiler(String classpath, String output_dir, String sourcepath, String sourceCompliance, int nowarn,
			int dep, String otherOptions) {
		this.errors = "";
		this.classpath = classpath;
		this.output_dir = output_dir;
		this.sourcepath = sourcepath;
		this.sourceCompliance = sourceCompliance;
		this.nowarn = nowarn;
		this.dep = dep;
		this.otherOptions = otherOptions;
	}

	// Compile code
	public int CompileCode(String className, String code) {
		// Returns -1 when the output directory is not a directory, -2 when the extra options are
		// rejected, and otherwise the number of diagnostics of every kind, so a build with only
		// warnings still returns a positive count.
		File folder = new File(output_dir);
		if (!folder.isDirectory()) {
			// Invalid output path
			return -1;
		}
		// Get the source of the content to compile
		JavaSourceFromString javaSource = new JavaSourceFromString(className, code);
		// Put the source into a list
		List<JavaSourceFromString> sourceList = Arrays.asList(javaSource);

		// Get the system Java compiler
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		// Diagnostics for errors & warnings
		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
		// This manager must be closed on each exit after this point, as done before returning -2
		// and at the end.
		StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, null, null);

		// Compiler parameters
		// output directory set up
		LinkedList<String> compilerOptions = new LinkedList<String>();
		compilerOptions.add("-d");
		compilerOptions.add(output_dir);

		// Class paths set up
		compilerOptions.add("-cp");
		compilerOptions.add(classpath);

		// Source Compliance set up
		if (!sourceCompliance.equals("")) {
			// An empty compliance string leaves the compiler's default source level.
			compilerOptions.add("-source");
			compilerOptions.add(sourceCompliance);
		}

		// Source Paths set up
		compilerOptions.add("-sourcepath");
		compilerOptions.add(sourcepath);

		// Warnings set up
		if (nowarn == 1) {
			// nowarn takes precedence, so nowarn=1 with dep=1 yields only -nowarn.
			compilerOptions.add("-nowarn");
		} else if (dep == 1) {
			compilerOptions.add("-Xlint");
		} else {
			compilerOptions.add("-Xlint:all,-deprecation");
		}

		// Null when otherOptions is null or blank, which skips parsing entirely.
		String[] recognized = parseOtherOptionsFromString(otherOptions);
		Options options = null;
		if (recognized != null) {
			try {
				options = Options.parse(compiler, fileManager, recognized);
				LinkedList<String> options_rec = new LinkedList<String>(options.getRecgonizedOptions());
				// Makes sure -d/-cp/-nowarn are not being passed
				int i = options_rec.indexOf("-d");
				if (i >= 0) {
					// Removing twice at the same index drops the flag and then its value, which
					// has shifted into that slot; only the first occurrence is removed.
					options_rec.remove(i);
					options_rec.remove(i);
				}
				i = options_rec.indexOf("-cp");
				if (i >= 0) {
					options_rec.remove(i);
					options_rec.remove(i);
				}
				i = options_rec.indexOf("-nowarn");
				if (i >= 0) {
					options_rec.remove(i);
				}
				compilerOptions.addAll(options_rec);
			} catch (IllegalArgumentException e) {
				// Rejected extra options abort before compiling; a failure to close is ignored.
				try {
					fileManager.close();
				} catch (IOException e1) {
				}
				return -2;
			}
		}
		// build compilation task with all the options and paramaters
		JavaCompiler.CompilationTask task = compiler.getTask(null, fileManager, diagnostics, compilerOptions, null,
				sourceList);
		// perform the compilation, put the result in a variable
		boolean result = task.call();

		// collect errors and warnings
		int cErrors = 0;
		String line_number = "";
		String column_number = "";
		String message = "";
		String classFile = "";
		String src = "";
		for (Diagnostic<?> diagnostic : diagnostics.getDiagnostics()) {
			// NOPOS positions appear as "-1".
			line_number = Integer.toString((int) diagnostic.getLineNumber());
			column_number = Integer.toString((int) diagnostic.getColumnNumber());
			message = diagnostic.getMessage(null);
			classFile = "";
			// With the prefix removed, classFile is the text before the first colon at index 3 or
			// later, e.g. "Foo.java:5: x" gives "Foo.java".
			if (message.indexOf("string:///") > -1) {
				message = message.replaceAll("string:///", "");
				if (message.indexOf(":", 3) > -1)
					classFile = message.substring(0, message.indexOf(":", 3));
			} else {
				Object source = diagnostic.getSource();
				src = source != null ? source.toString() : null;
				if (src != null && src.indexOf("string:///") > -1) {
					classFile = src.substring(src.indexOf("string:///") + 10);
					// Strip the trailing ']'
					if (classFile.endsWith("]"))
						classFile = classFile.substring(0, classFile.lastIndexOf(']'));
				}
			}
			// The kind is sent as its enum ordinal: 0 error, 1 warning, 2 mandatory warning, 3
			// note, 4 other.
			int kind = diagnostic.getKind().ordinal();
			String kindstring = Integer.toString(kind);
			// End minus start minus one, e.g. start 10 and end 15 give 4.
			int offset_w = (int) diagnostic.getEndPosition() - (int) diagnostic.getStartPosition() - 1;
			String offset_ws = Integer.toString(offset_w);
			errors = errors + line_number + "*" + column_number + "*" + message + "*" + kindstring + "*" + offset_ws
					+ "*" + classFile + "@";
			cErrors++;
		}
		try {
			fileManager.close();
		} catch (IOException e) {
		}

		return cErrors;
	}

	/**
	 * Splits on single spaces without trimming first.
	 */
	private String[] parseOtherOptionsFromString(String optionString) {
		if (optionString == null || optionString.trim().isEmpty()) {
			return null;
		}

		return optionString.split(" ");
	}

}
