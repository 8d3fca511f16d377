/*
 * Looks up user-facing texts by key in the messages bundle; a missing key comes back wrapped in
 * exclamation marks.
 */
import java.util.MissingResourceException;
import java.util.ResourceBundle;

// The user-facing texts, from messages.properties.
public class Messages {

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("messages");

	public static String getString(String key) {

		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
