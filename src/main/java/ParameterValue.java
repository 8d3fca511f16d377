// A statement parameter: its SQL data type and its text.
public class ParameterValue {

	private int		iDataType;
	private String	strValue;

	/**
	 * Both values are kept as given; nothing is checked.
	 */
	public ParameterValue(int dataType, String value) {

		this.iDataType = dataType;
		this.strValue = value;
	}

	public int getDataType() { return iDataType; }

	public String getValue() { return strValue; }
}
