import java.net.URI;

import javax.tools.SimpleJavaFileObject;

// The source of one class, held in a string; its URI is string:///<class name as a path>.java
public class JavaSourceFromString extends SimpleJavaFileObject {
	private String code;

	public JavaSourceFromString(String className, String code) {
		super(URI.create("string:///" + className.replace('.', '/') + Kind.SOURCE.extension), Kind.SOURCE);
		this.code = code;
	}

	@Override
	public CharSequence getCharContent(boolean ignoreEncodingErrors) {
		return code;
	}
}
