/*
 * Compiles the file named by args[2] as class args[1] with RTECompiler and prints the result. When
 * the result is positive, it prints each '@'-terminated record of compiler.errors on its own line.
 */
import java.nio.file.Files;
import java.nio.file.Paths;

// Usage: java -cp target/classes example/Example.java OUTPUT_DIR CLASS_NAME SOURCE_FILE ["OTHER OPTIONS"]
public class Example {
	public static void main(String[] args) throws Exception {
		String code = new String(Files.readAllBytes(Paths.get(args[2])), "UTF-8");
		RTECompiler compiler = new RTECompiler(args[0], args[0], ".", "", 0, 0, args.length > 3 ? args[3] : "");
		int result = compiler.CompileCode(args[1], code);
		System.out.println("result: " + result);
		if (result > 0) {
			for (String record : compiler.errors.split("@")) {
				System.out.println(record);
			}
		}
	}
}
