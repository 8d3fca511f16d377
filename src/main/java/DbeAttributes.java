// A control of a form that other controls can refer to by name.
public interface DbeAttributes {

	String getControlName();

	/**
	 * The column index comes before the row index.
	 */
	String getReferBackValue(int iCol, int iRow);
}
