// A value of the row shown when a select returns no rows.
public class DefaultResult {

	private String	strValue;

	/**
	 * The value is kept as given; null stays null.
	 */
	public DefaultResult(String value) {

		this.strValue = value;
	}

	public String getValue() { return strValue; }
}
