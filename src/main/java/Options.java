import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.tools.OptionChecker;

public class Options {
	private List<String> recognized = new LinkedList<String>();

	// Keeps each token that the compiler or the file manager supports, with the values that follow it.
	// Any other token, or an option whose values are missing, throws IllegalArgumentException.
	public static Options parse(OptionChecker compiler, OptionChecker fileManager, String[] tokens) {
		Options options = new Options();
		for (int i = 0; i < tokens.length; i++) {
			// The compiler is asked first. A negative count means neither checker knows the token,
			// which includes the empty token left by a double space.
			int values = compiler.isSupportedOption(tokens[i]);
			if (values < 0) {
				values = fileManager.isSupportedOption(tokens[i]);
			}
			// The option's values would run past the end, e.g. a trailing "-sourcepath", which
			// needs one value.
			if (values < 0 || i + values >= tokens.length) {
				throw new IllegalArgumentException("Invalid option: " + tokens[i]);
			}
			options.recognized.addAll(Arrays.asList(tokens).subList(i, i + values + 1));
			i += values;
		}
		return options;
	}

	public List<String> getRecgonizedOptions() {
		return recognized;
	}
}
