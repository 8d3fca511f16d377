// An entry of a grid's transaction log: the transaction type, the row and the row's data before the change.
public class DbeGridLog {

	private int			iTransactionType;
	private int			iRowNumber;
	private String []	strRowData;

	public void setTransactionType(int type) { this.iTransactionType = type; }

	public int getTransactionType() { return iTransactionType; }

	public void setRowNumber(int row) { this.iRowNumber = row; }

	public int getRowNumber() { return iRowNumber; }

	/**
	 * The array is kept as given, not copied, so later changes to it show here.
	 */
	public void setRowData(String [] data) { this.strRowData = data; }

	public String [] getRowData() { return strRowData; }
}
