/*
 * Binds a grid to a database select and writes the user's edits back to the select's first table.
 * setSqlSelect parses and prepares the select; setListItems and setListItemsThread bind the
 * reference values, load the rows and cache column metadata in vctColumnInfo. Edits are written by
 * updateRow, insertRow and deleteRow, either through a named select-for-update cursor or, when the
 * form reports isInformix(), through WHERE clauses built from the saved row. Each executed
 * statement raises the uncommitted count of the DB2Forms object, which also supplies the
 * connection, confirmations, rule checks and commit or rollback; the transaction log lets
 * performRollback restore the grid. In save-at-end mode updateAll replays the grid log as one
 * batch, and LOB cells are edited through files tracked by row id and column name, whose
 * modification times decide whether a LOB must be written.
 */
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Listens for item events itself, so that controls named in the content refresh list reload this
 * grid, and receives the row, cell and action events through the on... handlers near the end.
 */
public class DbeGridControl extends DbeGrid implements DbeAttributes, DbeListAttributes, ItemListener, DbeGridCallback {

	private int		iControlId;			// Control ID.
	private String	strControlName;		// Control name.
	private String	strColumnName;		// Database column name.
	/**
	 * Last dot-separated part of the name given to setColumnName; with strOwner and strTable it
	 * builds the existing-values select in setListSource.
	 */
	private String	strShortColName;
	/**
	 * Owner and table of the bound column, set by setOwnerTable or setColumnName; they are
	 * separate from the list owner and table that receive the updates.
	 */
	private	String	strTable;
	private String	strOwner;
	private int		iColumnDataType;	// Database data type of the column.
	private String	strColumnTypeName;
	private int		iColumnDisplaySize;
	/**
	 * Chooses how setListItems fills the grid: the explicit-list text loads vctList, and any other
	 * non-null value loads from the prepared select.
	 */
	private String	strListSource = null;
	/**
	 * Raw select text; sqlParse turns it into the parameterised text that is prepared into
	 * sqlStatement.
	 */
	private String	strSqlSelect = null;
	/**
	 * Owner and table of the first table in the select, taken from the parse; every update,
	 * insert, delete, lock and key lookup targets them.
	 */
	private	String	strListOwner;
	private	String	strListTable;
	private SqlParse sqlParse;
	/**
	 * Prepared from the parsed select by setSqlSelect and run again on each load with the current
	 * reference values bound.
	 */
	private CallableStatement sqlStatement = null;
	/**
	 * Read-only row lookup built by createSelectRow(false); displayLob uses it to fetch one row's
	 * LOB.
	 */
	private PreparedStatement sqlSelectRow;
	/**
	 * Foreign key catalog query prepared by isZOS; being non-null makes later isZOS calls answer
	 * true at once.
	 */
	private PreparedStatement sqlZOS = null;
	private Connection sqlConnection = null;
	private String	strDbValue;
	/**
	 * Items of an explicit list, copied by setList; each item becomes one single-cell row.
	 */
	private Vector	vctList;
	private boolean bUseThread = false;
	private int		iRefreshFrequency;
	private Vector	vctContentRefreshList;
	private	boolean	bRefreshListListener = false;
	/**
	 * 1-based grid column used by setText and getBoundText; 0 turns off the matching in setText.
	 */
	private int		iBoundColumn;
	private	boolean bTabstop = true;	// Controls eligibility for getting focus.
	/**
	 * Rebuilt from the result metadata on every load, so index j describes grid column j.
	 */
	private Vector	vctColumnInfo;		// Column information.
	private ColumnInfo	columnColumnInfo;
	/**
	 * Per-column formats indexed like the grid columns; when null or empty, values are used
	 * without formatting.
	 */
	private Vector	vctColumnFormat;	// Column formats.
	private ColumnFormat columnFormat;
	/**
	 * Shared by formatTextDefault, which resets grouping and both digit limits on each call.
	 */
	private DecimalFormat	decimalFormat = new DecimalFormat();
	private String strDefaultValue;
	private	boolean bDefaultRow = false;
	private boolean bIgnoreOnSelect = false;
	private boolean bIgnoreOnUpdateWhere = false;
	private boolean bIgnoreOnUpdateSet = false;
	private boolean bEditGrid = false;		// Grid editing mode.
	private int		iRowLimit;				// Maximum number of rows to fetch.
	private boolean	bPrimaryKeyUpdates = true;	// Primary key may be updated.
	private String	strLockMode;			// Table locking mode.
	/**
	 * One DefaultResult per select column, used only when a load returns no rows.
	 */
	private Vector	vctDefaultResults;
	/**
	 * Created once by createSelectRow(true) under strCursorName, and executed by selectForUpdate
	 * for each row update or delete.
	 */
	private PreparedStatement sqlSelectForUpdate;
	/**
	 * Name given to the select-for-update cursor, so that UPDATE and DELETE ... WHERE CURRENT OF
	 * statements can refer to the row it is on.
	 */
	private static final String strCursorName = "DB2FGRIDCURSOR";
	private int iUpdateTableCols = 0;		// Number of columns in the table being updated.
	/**
	 * Parameter values gathered while a statement is built, bound in the same order afterwards;
	 * insertRow and getPrimaryKeyValuesFromSelect both refill it.
	 */
	private Vector	vctParameters;
	/**
	 * DbeGridLog entries for statements run but not yet committed; performRollback walks it
	 * backwards to restore the grid.
	 */
	private Vector	vctTransactionLog;
	/**
	 * DbeFile records for LOB files, matched by row identifier and column name, each with the
	 * modification time last written or recorded.
	 */
	private Vector	vctLobFiles;
	/**
	 * While bReplaceAll or bUpdateAll is true, a failed write is reported through strErrorMessage
	 * and iProcessOption instead of a message box, and the error path does not roll back.
	 */
	private boolean bReplaceAll = false;
	private boolean bUpdateAll = false;
	private boolean bReplace = false;		// Replace is in progress.
	/**
	 * Error text a failed row leaves for the updateAll prompt.
	 */
	private String	strErrorMessage;
	/**
	 * Number of table rows matching the saved row; selectForUpdate counts it only when the select
	 * does not cover every table column.
	 */
	private int		iRowsAffected = 0;
	private int		iDependentRowsUpdated = 0;	// Dependent table rows updated.
	/**
	 * Result of the last isPrimaryKeyUpdate, which updateRow returns when that method handled the
	 * row.
	 */
	private boolean bPrimaryKeyUpdated = false;
	/**
	 * Set when the row lookup fails with error code -952, so the messages report a locked row
	 * rather than a changed one.
	 */
	private boolean bRowLocked = false;
	/**
	 * Values of iProcessOption: the row writers set them, and updateAll reads them after a row
	 * fails.
	 */
	private static final int DO_NOT_CONTINUE	  = 0;
	private static final int CONTINUE			  = 1;
	private static final int CONTINUE_WITH_OPTIONS = 2;
	private static final int COMMIT_AND_RETURN	  = 3;
	private static final int ROLLBACK_AND_RETURN   = 4;
	private int iProcessOption;				// One of the processing option values above.
	/**
	 * Cached foreign key columns referencing the list table, each a five-string array as
	 * documented on getForeignKeyColumns.
	 */
	private Vector	vctFKColumns;
	/**
	 * Distinct schema and table pairs derived from vctFKColumns by getForeignKeyTables.
	 */
	private Vector	vctFKTables;
	/**
	 * Pairs of [grid column, form reference] that addLinkedControlsToSelect turns into WHERE
	 * conditions.
	 */
	private Vector  vctLinkedControls;
	private	DB2Forms objDb2forms;

	/**
	 * Runs setListItemsThread on its own thread when bUseThread is set, so setListItemsFromSelect
	 * returns before the rows are loaded.
	 */
	private static class SetListItemsThread extends Thread {

		final DbeGridControl owner;

		public void run() {
			owner.setListItemsThread();
		}

		SetListItemsThread(DbeGridControl parent) {
			super();
			owner = parent;
		}
	}


	/**
	 * Keeps the form object, which every database call below uses for its connection and settings,
	 * then resets the grid options through init.
	 */
	public DbeGridControl(DB2Forms db2forms) {

		super();
		this.objDb2forms = db2forms;
		init();
	}

	/**
	 * Sets the id and row limit to 0 and turns off sorting, row headers, edit mode and column
	 * selection; a row limit of 0 means the fetch has no cap.
	 */
	private void init() {

		iControlId		= 0;
		iRowLimit		= 0;
		setSortColumns(false);
		setRowHeaders(false);
		setEditMode(false);
		setColumnSelect(false);
		if (vctLinkedControls != null)
			vctLinkedControls.removeAllElements();
	}

	public DB2Forms getDB2FormsObj() {

		return objDb2forms;
	}

	public void setControlId(int id) {

		this.iControlId = id;
	}

	public int getControlId() { return iControlId; }

	public void setControlName(String name) {

		this.strControlName = name;
	}

	public String getControlName() { return strControlName; }

	public boolean isFocusTraversable() { return bTabstop; }

	public void setTabstop(boolean flag) {

		this.bTabstop = flag;
	}

	/**
	 * Splits at the first dot: 'ADM.EMP' gives owner ADM and table EMP. A null argument leaves
	 * both unchanged.
	 */
	public void setOwnerTable(String ownerTable) {

		if (ownerTable != null) {
			strOwner = ownerTable.substring(0 , ownerTable.indexOf('.'));
			strTable = ownerTable.substring(ownerTable.indexOf('.')+1);
		}
	}

	/**
	 * Expects owner.table.column, with the first and last dots marking the parts: 'ADM.EMP.NAME'
	 * gives owner ADM, table EMP and short name NAME. The full name is kept as given, and a
	 * non-null name makes isBound true.
	 */
	public void setColumnName(String name) {

		strColumnName = name;
		if (name != null) {
			strOwner = name.substring(0 , name.indexOf('.'));
			strTable = name.substring(name.indexOf('.')+1, name.lastIndexOf('.'));
			strShortColName = name.substring(name.lastIndexOf('.')+1);
		}
	}

	public String getColumnName() { return strColumnName; }

	public String getShortColName() { return strShortColName; }

	public String [] getColumnNames() {

		return getColumnNames(true);
	}

	// Return an array of column names or null if the column info is not cached.
	public String [] getColumnNames(boolean includeLobs) {

		int col, colCount;
		String names [];
		String typeName;
		if (getColumnInfo() == null)
			return null;
		else
			colCount = getColCount();
			names = new String [colCount];
			for (col = 0;col < colCount;col++) {
				if (!includeLobs) {
					typeName = ((ColumnInfo)getColumnInfo().elementAt(col)).getDataTypeName();
					if (typeName.equals("CLOB")) {
						continue;
					}
					if (typeName.equals("BLOB")) {
						continue;
					}
				}
				names[col] = ((ColumnInfo)getColumnInfo().elementAt(col)).getName();
			}
		return names;
	}

	/**
	 * Returns the 0-based position of an exact, case-sensitive match in the cached column info, or
	 * -1 when the info is not loaded or no column matches; getColumnValue(String) adds 1 to it.
	 */
	public int getColumnNumber(String columnName) {

		int col, colCount;
		if (getColumnInfo() == null)
			return -1;
		else
			colCount = getColCount();
			for (col = 0;col < colCount;col++) {
				if (columnName.compareTo(((ColumnInfo)getColumnInfo().elementAt(col)).getName()) == 0)
					return col;
			}
		return -1;
	}

	public String getTable() { return strTable; }

	public String getOwner() { return strOwner; }

	public void	setColumnDataType(int type) { this.iColumnDataType = type; }

	public	int	getColumnDataType() { return iColumnDataType; }

	public void setColumnTypeName(String typeName) { this.strColumnTypeName = typeName; }

	public String getColumnTypeName() { return strColumnTypeName; }

	public void setColumnDisplaySize(int size) { this.iColumnDisplaySize = size; }

	public int getColumnDisplaySize() { return iColumnDisplaySize; }

	public boolean isBound() {

		if (strColumnName != null)
			return true;
		else
			return false;
	}

	/**
	 * This control returns no plain text of its own; bound values are read with getBoundText.
	 */
	public String getText() {

		return null;
	}

	/**
	 * Clears the selection first, then selects the first row whose bound column matches text,
	 * after trimming both and formatting the cell through that column's format. With iBoundColumn
	 * 2 and rows {1,A} and {2,B}, the text ' B ' selects row 1. No match, null text or
	 * iBoundColumn 0 leaves nothing selected.
	 */
	public void setText(String text) {

		int row, rowCount;
		String [] rowValues;
		String value;

		select(-1 , -1);

		if ((text != null) && (iBoundColumn > 0)) {
			rowCount = getRowCount();
			if ((vctColumnFormat == null) || (vctColumnFormat.size() == 0))
				columnFormat = null;
			else
				columnFormat = (ColumnFormat)vctColumnFormat.elementAt(iBoundColumn-1);
			for (row = 0;row < rowCount;row++) {
				rowValues = getRow(row);
				if (iBoundColumn <= rowValues.length) {
					if (rowValues[iBoundColumn-1] != null) {
						value = rowValues[iBoundColumn-1].trim();
						if (columnFormat != null)
							value = columnFormat.formatText(value);
						if (value.equals(text.trim())) {
							select(row , 0);
							break;
						}
					}
				}
			}
		}
	}

	public	void selectAll() {

		super.selectAll();
	}

	public	String	getParsedText() {

		return null;
	}

	public	String	getParsedText(String text) {

		return null;
	}

	/**
	 * Reads the bound column of the selected row; a null value, from no selection or a column
	 * beyond the row's end, becomes an empty string.
	 */
	public	String	getBoundText() {

		String value;
		value = getColumnValue(iBoundColumn);
		if (value == null)
			value = "";
		return value;
	}

	public String	getBoundParsedText() {

		return getBoundParsedText(getBoundText());
	}

	/**
	 * Passes text through the bound column's format; without formats it is returned unchanged.
	 */
	public	String	getBoundParsedText(String text) {

		if ((vctColumnFormat == null) || (vctColumnFormat.size() == 0))
			return text;
		else
			columnFormat = (ColumnFormat)vctColumnFormat.elementAt(iBoundColumn-1);
		return columnFormat.formatText(text);
	}

	// Get the refer back value of the specified cell in the specified
	// row (or the selected row) of this grid.
	public String getReferBackValue(int iCol , int iRow) {

		String [] rowData;
		if (iCol < 1)
			return null;
		if (iRow < 0)
			iRow = getSelectedIndex();
		rowData = getRow(iRow);
		if (rowData == null) return null;
		if (iCol <= rowData.length)
			if (getColumnFormat() != null) {
				return ((ColumnFormat)getColumnFormat().elementAt(iCol - 1)).parseText(rowData[iCol - 1]);
			} else
				return rowData[iCol - 1];
		else
			return null;
	}

	/**
	 * Adds a linked control.
	 *
	 * @param strColumn		the column in this grid.
	 * @param strReference	the reference to control in the form.
	 * @return				True if the operation was successful, otherwise False.
	 */
	public boolean addLinkedControl(String strColumn , String strReference) {

		String [] linkedControl;

		if (!validColumnName(strColumn))
			return false;
		if (vctLinkedControls == null)
			vctLinkedControls = new Vector();

		linkedControl = new String[2];
		linkedControl[0] = strColumn;
		linkedControl[1] = strReference;
		vctLinkedControls.addElement(linkedControl);
		iRefreshFrequency = 4;

		return true;
	}

	// Construct the WHERE clause using the Where Linked Columns property
	// and add it to the SQL select.
	public void addLinkedControlsToSelect() {

		int i , iCount;
		String strAnd , strClause = "";
		String [] link;

		if (vctLinkedControls == null)
			return;
		iCount = vctLinkedControls.size();
		// Set up the WHERE clause.
		for (i = 0;i < iCount;i++) {
			link = (String[])vctLinkedControls.elementAt(i);
			strAnd = "";
			if (strClause.length() != 0)
				strAnd = " AND ";
			strClause += strAnd + link[0] + "= [" + link[1] + "]";
		}
		if (strClause.length() > 0) {
			strAnd = strSqlSelect.toUpperCase();
			i = strAnd.indexOf(" WHERE ");
			if (i > -1) {
				strSqlSelect += " AND (" + strClause + ")";
			} else {
				strSqlSelect += " WHERE " + strClause;
			}
		}
		setSqlSelect(strSqlSelect);
	}

	/**
	 * When no column info is cached, loads the select with an always-false condition appended, so
	 * that only the metadata arrives, then prepares the original text again. The name must equal a
	 * cached column name exactly; those names are enquoted during the load.
	 */
	public boolean validColumnName(String columnName) {

		int col, colCount;
		String savedSelect;
		String strTemp = "";

		if (getColumnInfo() == null) {
			savedSelect = strSqlSelect;
			strTemp = strSqlSelect.toUpperCase();
			col = strTemp.indexOf(" WHERE ");
			if (col > -1) {
				strTemp += " AND 0=1";
			} else {
				strTemp += " WHERE 0=1";
			}
			setSqlSelect(strTemp);
			setListItems();
			setSqlSelect(savedSelect);
		}
		// Read after the probe, which loads no rows: the count comes from the column info.
		colCount = (getColumnInfo() == null) ? 0 : getColumnInfo().size();
		for (col = 0;col < colCount;col++) {
			if (columnName.equals(((ColumnInfo)getColumnInfo().elementAt(col)).getName()))
				return true;
		}
		return false;
	}

	// Get the number of linked controls for this grid.
	private int	getNumberLinkedControls() {

		if (vctLinkedControls == null)
			return 0;
		else
			return vctLinkedControls.size();
	}


	/**
	 * column is 1-based; null is returned when it is below 1, when no row is selected, or when the
	 * row is shorter than that.
	 */
	public String getColumnValue(int column) {

		String [] selectedRow;
		if (column < 1)
			return null;
		selectedRow = getSelectedRow();
		if (selectedRow == null) return null;
		if (column <= selectedRow.length)
			return selectedRow[column-1];
		else
			return null;
	}

	/**
	 * Finds the name among the cached columns and returns that cell of the selected row; null when
	 * no info is loaded or the name is absent.
	 */
	public String getColumnValue(String columnName) {

		int col, colCount;
		if (getColumnInfo() == null)
			return null;
		colCount = getColCount();
		for (col = 0;col < colCount;col++) {
			if (columnName.equals(((ColumnInfo)getColumnInfo().elementAt(col)).getName()))
				return getColumnValue(col + 1);
		}
		return null;
	}

	public String getListSource() { return strListSource; }

	/**
	 * The source is always stored. Only the existing-values source also builds a select, and only
	 * when owner, table and short column name are all known: NAME, ADM and EMP give SELECT
	 * DISTINCT NAME FROM ADM.EMP.
	 */
	public	void setListSource(String source) {

		String strSelect;
		this.strListSource = source;
		if (source == null)
			return;
		if (source.equals(Messages.getString("_Existing_Values"))) {
			if (strShortColName == null)
				return;
			if (strOwner == null)
				return;
			if (strTable == null)
				return;
			strSelect = "SELECT DISTINCT " + strShortColName + " FROM " + strOwner + "." + strTable;
			setSqlSelect(strSelect);
		}
	}

	public String getSqlSelect() { return strSqlSelect; }

	/**
	 * Saves and parses the text, then prepares the parsed form as a callable statement; the form's
	 * connection is fetched on first use. A missing connection marks the form as failed and leaves
	 * sqlStatement as it was. On success the list owner and table come from the parse, and
	 * iUpdateTableCols is reset so that getAllColumnsIncluded recounts for the new table; a
	 * prepare error is only shown.
	 */
	public	void setSqlSelect(String selectStr) {

		strSqlSelect = selectStr;
		if (selectStr == null)
			return;
		if (sqlParse == null)
			sqlParse = new SqlParse();
		sqlParse.setText(selectStr);
		if (sqlConnection == null) {
			sqlConnection = objDb2forms.getConnection();
			if (sqlConnection == null) {
				objDb2forms.setConnectionFailed(true);
				return;
			}
		}
		try {
			sqlStatement = sqlConnection.prepareCall(sqlParse.getParsedText());
			if (objDb2forms.getQueryTimeout() != -1)
				sqlStatement.setQueryTimeout(objDb2forms.getQueryTimeout());
			setListTable(sqlParse.getTable());
			iUpdateTableCols = 0;
		} catch (SQLException e) {
				MessageBox msg = new MessageBox();
				msg.setTitle(Messages.getString("_SQL_Exception"));
				msg.useImageCanvas("stop.gif");
				msg.setUseThread(false);
				msg.askOkay(msg.formatMessage(e.getMessage()));
				return;
		}
	}

	public String getDbValue() { return strDbValue; }

	public void	setDbValue(String dbValue) { this.strDbValue = dbValue; }

	/**
	 * Does nothing without a source. The explicit-list source replaces all rows with one
	 * single-cell row per vctList item; any other source loads from the prepared select, which
	 * returns at once if none was prepared.
	 */
	public void setListItems() {

		int i, iCount;
		String [] strText;

		if (strListSource == null)
			return;
		if (strListSource.equals(Messages.getString("_Explicit_List"))) {
			removeAllRows();
			strText = new String [1];
			iCount = vctList.size();
			for (i = 0;i < iCount;i++) {
				strText[0] = (String)(vctList.elementAt(i));
				addRow(strText);
			}
			return;
		}
		setListItemsFromSelect();
	}

	/**
	 * The rows are removed before either path runs, and the threaded path returns before any row
	 * is added.
	 */
	private void setListItemsFromSelect() {

		if (sqlStatement == null)
			return;
		removeAllRows();
		if (bUseThread) {
			SetListItemsThread thrdSetListItems = new SetListItemsThread(this);
			thrdSetListItems.start();
		} else
			setListItemsThread();
	}

	/**
	 * Binds the reference parameters, runs the select, rebuilds the column info, fills the grid,
	 * then sets the column types, related-table editing and the table lock. An SQL error resets
	 * the status, cursor and loading flag and is shown in a message box.
	 */
	private void setListItemsThread() {

		int i, iRefValueCount , iRowCount , iCols , linkedControls , iSqlParm;
		String [] row;
		String strValue;
		DB2Forms objForm;
		MessageBox msg;
		ResultSet results = null;
		ResultSetMetaData rsMetaData;
		int iSqlDatatype;
		int iRsDisplaySize;
		ColumnInfo colInfo;
		String strIdQuote;
		Vector vctResults;

		try {
			iRefValueCount = sqlParse.getNumberParameters();
			linkedControls = getNumberLinkedControls();
			// For each reference value determine the owning DB2Forms instance.
			for (i = 0;i < iRefValueCount;i++) {
				// The last linked-control parameters belong to the parent form: with 3 parameters
				// and 1 linked control, parameters 0 and 1 are read from this form and parameter 2
				// from getDb2FormsOwner().
				if (i >= (iRefValueCount - linkedControls)) {
					// Reference refers to parent.
					objForm = objDb2forms.getDb2FormsOwner();
				} else {
					objForm = objDb2forms;
				}
				// Get the value specified.
				strValue = objForm.getReferBackValue(sqlParse.getControlName(i),
								sqlParse.getColumnNumber(i), sqlParse.getRowNumber(i));
				iSqlParm = i + 1;
				// If data exists in the specified control and the value is not a
				// display null then set the value.
				if ((strValue == null) || strValue.equals(objDb2forms.getDisplayNull()) ||
						(strValue.length() == 0)) {
					// An empty, null or display-null value is bound as NULL only if the form found
					// the named control; otherwise setNull is not called for that parameter.
					if (objForm.getControlFound()) {
						sqlStatement.setNull(iSqlParm, Types.CHAR);
					}
				} else {
					// Values are trimmed and bound with setObject, so the driver chooses the SQL
					// type.
					sqlStatement.setObject(iSqlParm, strValue.trim());
				}
			}
			// setMaxRows caps the fetch in the driver; the loop below also shows a notice and
			// stops once the count reaches the limit.
			if (iRowLimit > 0) {
				sqlStatement.setMaxRows(iRowLimit);
			}
			objDb2forms.showStatus(Messages.getString("_Loading_data..."));
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			iRowCount = 0;
			setLoadingData(true);
			// Query for all rows and load up the list or combo or grid.
			results = sqlStatement.executeQuery();
			rsMetaData = results.getMetaData();
			iCols = rsMetaData.getColumnCount();
			row = new String[iCols];
			// Column info follows the select list order and is rebuilt on every load; names are
			// enquoted with the form's identifier quote string.
			if (vctColumnInfo == null)
				vctColumnInfo = new Vector();
			else
				vctColumnInfo.removeAllElements();
			strIdQuote = objDb2forms.getIdentifierQuoteString();
			for (i = 0;i < iCols;i++) {
				colInfo = new ColumnInfo();
				colInfo.setName(DB2Forms.enquoteIdentifier(rsMetaData.getColumnName(i + 1), strIdQuote));
				colInfo.setDataType(rsMetaData.getColumnType(i + 1));
				colInfo.setDataTypeName(rsMetaData.getColumnTypeName(i + 1));
				colInfo.setScale(rsMetaData.getScale(i + 1));
				colInfo.setPrecision(rsMetaData.getPrecision(i + 1));
				colInfo.setNullable(rsMetaData.isNullable(i + 1));
				colInfo.setDisplaySize(rsMetaData.getColumnDisplaySize(i + 1));
				vctColumnInfo.addElement(colInfo);
				// CLOB and BLOB columns are protected from typing and marked as LOB, so their
				// cells are edited through files.
				if (colInfo.getDataTypeName().equals("CLOB")) {
					setColProtected(i, true);
					setColIsLob(i, true);
				}
				if (colInfo.getDataTypeName().equals("BLOB")) {
					setColProtected(i, true);
					setColIsLob(i, true);
				}
			}
			while (results.next()) {
				for (i = 0;i < iCols;i++) {
					// LOB cells hold the CLOBTEXT or BLOBTEXT placeholder rather than data. Other
					// cells hold the string value, formatted when formats exist, and SQL NULL
					// becomes the form's display-null text.
					if (rsMetaData.getColumnTypeName(i + 1).equals("CLOB"))
						row[i] = DB2Forms.CLOBTEXT;
					else if (rsMetaData.getColumnTypeName(i + 1).equals("BLOB"))
						row[i] = DB2Forms.BLOBTEXT;
					else {
						if ((vctColumnFormat == null) || (vctColumnFormat.size() == 0))
							row[i] = results.getString(i+1);
						else {
							columnFormat = (ColumnFormat)vctColumnFormat.elementAt(i);
							row[i] = columnFormat.formatText(results.getString(i+1));
						}
					}
					if (row[i] == null) row[i] = objDb2forms.getDisplayNull();
				}
				addRow(row);
				iRowCount++;
				// With iRowLimit 100, the 100th row makes the count 100, which is not below the
				// limit, so the notice is shown and reading stops; a limit of 0 never stops the
				// loop.
				if ((iRowLimit == 0) || (iRowCount < iRowLimit))
					continue;
				msg = new MessageBox();
				msg.useImageCanvas("info.gif");
				msg.askOkay(Messages.getString("_The_Maximum_Rows_to_fetch_limit_was_exceeded"));
				break;
			}
			// Load any default results that are specified.
			if (iRowCount == 0) {
				// Only an empty result gets defaults, read as one DefaultResult per select column,
				// so the vector needs at least iCols entries. The single row counts as loaded, so
				// the column types below are still set.
				vctResults = getDefaultResults();
				if ((vctResults instanceof Vector) && !vctResults.isEmpty()) {
					for (i = 0;i < iCols;i++) {
						row[i] = ((DefaultResult)vctResults.elementAt(i)).getValue();
					}
					addRow(row);
					iRowCount = 1;
				}
			}
			// Set the column types.
			if (iRowCount > 0) {
				// Types are set only when a row exists. Each listed numeric JDBC type is marked
				// numeric; any other type, LOBs included, is marked as character with its metadata
				// display size.
				for (i = 0;i < iCols;i++) {
					iSqlDatatype = ((ColumnInfo)getColumnInfo().elementAt(i)).getDataType();
					switch(iSqlDatatype) {
						case Types.DECIMAL:
						case Types.NUMERIC:
						case Types.INTEGER:
						case Types.SMALLINT:
						case Types.REAL:
						case Types.FLOAT:
						case Types.DOUBLE:
						case Types.TINYINT:
						case Types.BIGINT:
							setColIsNumeric(i , true);
							break;
						default:
							setColIsNumeric(i , false);
							iRsDisplaySize = ((ColumnInfo)getColumnInfo().elementAt(i)).getDisplaySize();
							setColIsCharType(i , true);
							setColDisplaySize(i , iRsDisplaySize);
					}
				}
			}
			// Clean up.
			results.close();
			results = null;
			// Related-table editing is allowed only when foreign keys reference the list table.
			// releaseLocks is followed by setTableLock, so a configured SHARE or EXCLUSIVE lock is
			// held after each load.
			setAllowEditRelated(isRelatedTables());
			objDb2forms.releaseLocks();
			setTableLock();
			objDb2forms.showStatus(Messages.getString("_Ready"));
			setCursor(Cursor.getDefaultCursor());
			setLoadingData(false);
		} catch (SQLException e) {
			objDb2forms.showStatus(Messages.getString("_Ready"));
			setCursor(Cursor.getDefaultCursor());
			setLoadingData(false);
			msg = new MessageBox();
			msg.setTitle(Messages.getString("_SQL_Exception"));
			msg.useImageCanvas("stop.gif");
			msg.setUseThread(false);
			msg.askOkay(msg.formatMessage(e.getMessage()));
		}
	}

	// Lock the table if the lock mode is specified and the lock mode
	// is valid.
	private void setTableLock() {

		Statement objStmt;
		String strTable;

		if (strLockMode == null)
			return;
		if (strLockMode.length() == 0)
			return;
		if (strLockMode.equals("NO"))
			return;
		if (!strLockMode.equals("SHARE") && !strLockMode.equals("EXCLUSIVE"))
			return;

		strTable = strListTable;
		if (strTable == null)
			return;
		if (strListOwner != null)
			strTable = strListOwner + "." + strTable;
		try {
			objStmt = sqlConnection.createStatement();
			if (objDb2forms.getQueryTimeout() != -1)
				objStmt.setQueryTimeout(objDb2forms.getQueryTimeout());
			objStmt.execute("LOCK TABLE " + strTable + " IN " + strLockMode + " MODE ");
			objStmt.close();
		} catch (SQLException e) {
			System.out.println("Error setting table lock.");
		}
	}

	/**
	 * Edit mode starts off and is turned on when any privilege row for the list owner and table
	 * reports UPDATE, whoever the grantee. Each row is printed. Without a list owner or table, or
	 * after an SQL error, edit mode stays off.
	 */
	public void setEditModeBasedOnPrivileges () {

		DatabaseMetaData databaseMetaData;
		ResultSet results;

		setEditMode(false);
		String strPrivilege;
		String strGrantee;
		String strAble;

		if (sqlConnection == null) {
			sqlConnection = objDb2forms.getConnection();
			if (sqlConnection == null) {
				objDb2forms.setConnectionFailed(true);
				return;
			}
		}
		if (strListTable == null) return;
		if (strListOwner == null) return;

		try {
			databaseMetaData = sqlConnection.getMetaData();
			results = databaseMetaData.getTablePrivileges(null, strListOwner, strListTable);

			while (results.next()) {
				strPrivilege = results.getString("PRIVILEGE");
				strGrantee = results.getString("GRANTEE");
				strAble = results.getString("IS_GRANTABLE");
				System.out.println("Privilege: " + strPrivilege + " Grantee: " + strGrantee + " is grantable:" + strAble);
				if (strPrivilege.equals("UPDATE"))
					setEditMode(true);
			}
			results.close();
		} catch (SQLException e) {
		}
	}

	// Set the list table and owner for updates.
	private	void setListTable(String strQualifiedTable) {

		String strTabOwnr;

		if (strQualifiedTable == null) return;

		// If this is a join then the sqlParse will return the table
		// as the first table in the join and the table owner will be
		// the owner of the first table.
		strTabOwnr = strQualifiedTable;
		if (strTabOwnr.indexOf(',') > -1)
			strTabOwnr = strTabOwnr.substring(0 , strTabOwnr.indexOf(','));

		this.strListOwner = strTabOwnr.substring(0 , strTabOwnr.indexOf('.'));
		this.strListTable = strTabOwnr.substring(strTabOwnr.indexOf('.')+1);
	}

	public String getListOwner() { return strListOwner; }

	public String getListTable() { return strListTable; }

	public	Vector	getReplaceValues() { return null; }

	public	void	setReplaceValues(Vector replaceValueList) {}

	public	Vector	getDefaultResults() { return vctDefaultResults; }

	/**
	 * Keeps a shallow copy, so later changes to the caller's vector do not reach this control,
	 * though the DefaultResult objects are shared.
	 */
	public	void	setDefaultResults(Vector defaultResultList) {

		this.vctDefaultResults = (Vector)defaultResultList.clone();
	}

	public Vector getList() { return vctList; }

	public void setList(Vector listValues) {

		this.vctList = (Vector)listValues.clone();
	}

	public	void setRefreshFrequency(int refreshFrequency) {

		this.iRefreshFrequency = refreshFrequency;
	}

	public	int	getRefreshFrequency() { return iRefreshFrequency; }

	public int getBoundColumn() { return iBoundColumn; }

	public	void setBoundColumn(int column) {

		this.iBoundColumn = column;
	}

	public	Vector getColumnFormat() { return vctColumnFormat; }

	/**
	 * Keeps a shallow copy and applies each format to the grid column of the same index: headers
	 * first, then width, name, visibility, locked width and upper case. The number of formats
	 * whose getLocked is true goes to setLockedCols; three formats with two locked give
	 * setLockedCols(2).
	 */
	public	void setColumnFormat(Vector columnFormatList) {

		int i, iCount, iLocked;
		String [] strFormat;

		this.vctColumnFormat = (Vector)columnFormatList.clone();
		iCount = columnFormatList.size();
		strFormat = new String[iCount];
		for (i = 0;i < iCount;i++) {
			strFormat[i] = ((ColumnFormat)columnFormatList.elementAt(i)).getHeader();
		}
		setColHeaders(strFormat);
		iLocked = 0;
		for (i = 0;i < iCount;i++) {
			setColWidth(i, ((ColumnFormat)columnFormatList.elementAt(i)).getWidth());
			setColName(i, ((ColumnFormat)columnFormatList.elementAt(i)).getName());
			setColVisible(i, ((ColumnFormat)columnFormatList.elementAt(i)).getVisible());
			setColLockedWidth(i, ((ColumnFormat)columnFormatList.elementAt(i)).getLockedWidth());
			if (((ColumnFormat)columnFormatList.elementAt(i)).getLocked())
				iLocked++;
			setColUpperCase(i, ((ColumnFormat)columnFormatList.elementAt(i)).getUpperCase());
		}
		setLockedCols(iLocked);
	}

	public	Vector	getColumnInfo() { return	vctColumnInfo; }

	/**
	 * The control keeps no formatting of its own: these getters, up to getCurrencySymbol, return
	 * fixed values and the setters ignore their arguments. Cell formatting goes through
	 * vctColumnFormat.
	 */
	public boolean getFormatted() { return false; }

	public void setFormatted(boolean formatted) {}

	public boolean getCurrency() { return false; }

	public void setNegativeAndCurrency( short negativeForm ,
		boolean currency ,
		short currencyPosition ,
		String currencyIndicator ) {}

	public boolean getSeparator() { return false; }

	public void setSeparator(boolean separator) {}

	public boolean getPercentage() { return false; }

	public void setPercentage(boolean percentage) {}

	public boolean getScientific() { return false; }

	public void setScientific(boolean scientific) {}

	public int getDecimalPlaces() { return 0; }

	public void setDecimalPlaces(int decimalPlaces) {}

	public short getNegative() { return 0; }

	public short getCurrencyPos() { return 0; }

	public String getCurrencySymbol() { return null; }

	public	String getDefaultValue() { return strDefaultValue; }

	public	void setDefaultValue(String defaultValue) { this.strDefaultValue = defaultValue; }

	public	void setDefaultValue(String defaultValue , boolean defaultRow) {

		this.strDefaultValue = defaultValue;
		this.bDefaultRow = defaultRow;
	}

	public	boolean	getDefaultRow() { return bDefaultRow; }

	/**
	 * The default value is read as a 1-based row number: '3' selects grid row 2 when at least 3
	 * rows exist. Null, non-numeric or out-of-range values select nothing.
	 */
	public	void	setDefaultRow() {

		int iIndex;
		try {
			iIndex = Integer.parseInt(strDefaultValue);
			if ((iIndex > 0) && (iIndex <= getRowCount()))
				select(iIndex-1, -1);
		} catch (Exception e) {
		}
	}

	public boolean getIgnoreOnSelect() { return	bIgnoreOnSelect; }

	public void	setIgnoreOnSelect(boolean ignore) {

		this.bIgnoreOnSelect = ignore;
	}

	public boolean getIgnoreOnUpdateWhere() { return bIgnoreOnUpdateWhere; }

	public void setIgnoreOnUpdateWhere(boolean ignore) {

		this.bIgnoreOnUpdateWhere = ignore;
	}

	public boolean getIgnoreOnUpdateSet() { return bIgnoreOnUpdateSet; }

	public void setIgnoreOnUpdateSet(boolean ignore) {

		this.bIgnoreOnUpdateSet = ignore;
	}

	public boolean isMultiColumn() { return true; }

	public	void setContentRefreshList(Vector refreshList) {

		this.vctContentRefreshList = (Vector)refreshList.clone();
	}

	/**
	 * Registers this grid as item listener on each named control that implements
	 * DbeListAttributes, so that a selection there calls itemStateChanged and reloads this grid
	 * with the new reference values. Names that resolve to other controls are skipped.
	 */
	public	void setControlsToRefresh() {

		int i, iCount;
		DbeAttributes objControl;

		if (vctContentRefreshList == null) return;
		iCount = vctContentRefreshList.size();
		for (i = 0;i < iCount;i++) {
			objControl = objDb2forms.getControlByName((String)(vctContentRefreshList.elementAt(i)));
			if (objControl instanceof DbeListAttributes) {
				((DbeListAttributes)objControl).addItemListener(this);
			}
		}
	}

	public void addItemListener(ItemListener obj) {

		super.addItemListener(obj);
	}

	// For ItemListener.
	public void itemStateChanged(ItemEvent e) {

		// Every item event reloads the whole list, whatever changed.
		setListItems();
	}

	public boolean getUseThread() { return bUseThread; }

	public	void setUseThread(boolean useThread) { this.bUseThread = useThread; }

	public	boolean getEditGrid() { return bEditGrid; }

	public	void setEditGrid(boolean editGrid) {

		this.bEditGrid = editGrid;
	}

	public	void setHexFormat(boolean hex) {}

	public	boolean getHexFormat() { return false; }

	public	void setLowerCaseHex(boolean lowerCase) {}

	public	boolean getLowerCaseHex() { return false; }

	public	void setRowLimit(int rowLimit) { this.iRowLimit = rowLimit; }

	public	int	getRowLimit() { return iRowLimit; }

	public	void setPrimaryKeyUpdates(boolean primaryKeyUpdates) { this.bPrimaryKeyUpdates = primaryKeyUpdates; }

	public	boolean getPrimaryKeyUpdates() {

		return bPrimaryKeyUpdates;
	}

	public	void setLockMode(String lockMode) { this.strLockMode = lockMode; }

	public	String getLockMode() { return strLockMode; }

	/**
	 * Replays the grid log in save-at-end mode. Each entry is mapped to its current grid row and
	 * dispatched by type: 0 to updateRow, 1 to insertRow, 2 to deleteRow. Per-row confirmations
	 * are off and the commit scope is 0 during the loop, and the saved settings are restored on
	 * every return. A count summary follows: OK commits, while Cancel rolls back and reapplies the
	 * edits with redoAllGridLogRows. Returns false only after Cancel or Retry.
	 */
	public boolean updateAll() {

		int i, n;
		int iUpdates , iInserts , iDeletes;
		boolean bProcessSuccess = true;
		String strBuffer;
		DbeGridLog objGridLog;
		boolean bConfirmUpdate;
		boolean bConfirmInsert;
		boolean bConfirmDelete;
		int iCommitScope;
		String strMessage;
		MessageBox msg;

		bConfirmUpdate = objDb2forms.getConfirmUpdate();
		bConfirmInsert = objDb2forms.getConfirmInsert();
		bConfirmDelete = objDb2forms.getConfirmDelete();
		iCommitScope = objDb2forms.getCommitScope();
		bUpdateAll = true;
		iProcessOption = CONTINUE;
		iUpdates = 0;
		iInserts = 0;
		iDeletes = 0;
		iDependentRowsUpdated = 0;

		setUpdateOptions(false, false, false, 0);

		for (i = 0;i < getGridLog().size();i++) {
			objGridLog	 = (DbeGridLog)getGridLog().elementAt(i);
			// An entry whose row is no longer in the grid gives a negative number and is skipped.
			n = getGridRowNumber(objGridLog.getRowNumber());
			if (n < 0)
				continue;
			switch (objGridLog.getTransactionType()) {
				case 0:
					// The logged pre-edit row becomes the saved row, because updateRow and
					// deleteRow compare and locate rows by getSavedRow().
					setSavedRow(objGridLog.getRowData());
					bProcessSuccess = updateRow(n);
					if (bProcessSuccess)
						iUpdates++;
					break;
				case 1:
					bProcessSuccess = insertRow(n);
					if (bProcessSuccess)
						iInserts++;
					break;
				case 2:
					setSavedRow(objGridLog.getRowData());
					bProcessSuccess = deleteRow(n);
					if (bProcessSuccess)
						iDeletes++;
					break;
			}
			if (bProcessSuccess)
				continue;
			// DO_NOT_CONTINUE is set when the connection is missing or the user chose Refresh; the
			// batch then stops and reports true.
			if (iProcessOption == DO_NOT_CONTINUE) {
				setUpdateOptions(bConfirmUpdate, bConfirmInsert, bConfirmDelete, iCommitScope);
				bUpdateAll = false;
				return true;
			}
			// CONTINUE_WITH_OPTIONS, left by an SQL or rule failure, asks the user what to do;
			// after a failure where the writer already skipped the row, the loop simply goes on.
			if (iProcessOption == CONTINUE_WITH_OPTIONS) {
				select(n , -1);
				msg = new MessageBox();
				strErrorMessage = msg.formatMessage(strErrorMessage , 70);
				strMessage = Messages.getString("_An_error_has_been_encountered_while_saving_your_changes");
				strMessage += strErrorMessage + "\n";
				switch (objGridLog.getTransactionType()) {
					case 1:
						strMessage += Messages.getString("_This_row_cannot_be_inserted");
						break;
					case 2:
						strMessage += Messages.getString("_This_row_cannot_be_deleted");
						break;
					default:
						strMessage += Messages.getString("_This_row_cannot_be_updated");
						break;
				}
				strMessage += Messages.getString("_Do_you_wish_to");
				// Retry is offered unless the form runs as an applet with no frame shown and
				// browser stop set.
				if (!objDb2forms.isApplet() || objDb2forms.getShowFrame() || !objDb2forms.getBrowserStop()) {
					msg.addChoice(Messages.getString("_Retry"));
					strMessage += Messages.getString("_Commit_changes_if_any,_then_retry_updating_the_selected_row_again");
					strMessage += Messages.getString("_or");
				}
				strMessage += Messages.getString("_Skip_the_selected_row_and_continue");
				strMessage += Messages.getString("_or");
				strMessage += msg.formatMessage(Messages.getString("_Undo_all_changes"));
				msg.useImageCanvas("info.gif");
				msg.addChoice(Messages.getString("_Continue"));
				msg.addChoice(Messages.getString("_Undo_All"));
				strBuffer = msg.ask(strMessage);

				if (strBuffer.equals(Messages.getString("_Undo_All"))) {
					undoAll(false);
					setUpdateOptions(bConfirmUpdate, bConfirmInsert, bConfirmDelete, iCommitScope);
					bUpdateAll = false;
					return true;
				} else if (strBuffer.equals(Messages.getString("_Retry"))) {
					if ((iUpdates + iInserts + iDeletes + iDependentRowsUpdated) > 0) {
						strBuffer = formatUpdateMessage(iUpdates, iInserts, iDeletes, iDependentRowsUpdated);
						msg = new MessageBox();
						msg.useImageCanvas("info.gif");
						msg.addChoice(Messages.getString("_OK"));
						msg.addChoice(Messages.getString("_Cancel"));
						strBuffer = msg.ask(strBuffer);
						if (strBuffer.equals(Messages.getString("_Cancel"))) {
							objDb2forms.CheckForCommit(true, false);
							setTableLock();
							redoAllGridLogRows();
							select(-1 , -1);
							setUpdateOptions(bConfirmUpdate, bConfirmInsert, bConfirmDelete, iCommitScope);
							bUpdateAll = false;
							return false;
						}
					}
					undoEditText();
					if (objDb2forms.getNumberOfUncommitted() > 0) {
						objDb2forms.Commit(false, true);
						setTableLock();
					}
					removeGridLogRows();
					setUpdateOptions(bConfirmUpdate, bConfirmInsert, bConfirmDelete, iCommitScope);
					bUpdateAll = false;
					return false;
				} else if (strBuffer.equals(Messages.getString("_Continue"))) {
					switch (objGridLog.getTransactionType()) {
						case 0:
							updateGridLogSavedRow(3 , n);
							break;
						case 1:
							updateGridLogSavedRow(4 , n);
							break;
						case 2:
							updateGridLogSavedRow(5 , n);
							break;
					}
					undoGridLogRow(n);
					undoEditText();
				}
			}
		}

		// The summary counts rows written in this batch, including dependent rows changed by
		// primary key updates.
		if ((iUpdates + iInserts + iDeletes + iDependentRowsUpdated) > 0) {
			strBuffer = formatUpdateMessage(iUpdates, iInserts, iDeletes, iDependentRowsUpdated);
			msg = new MessageBox();
			msg.useImageCanvas("info.gif");
			msg.addChoice(Messages.getString("_OK"));
			msg.addChoice(Messages.getString("_Cancel"));
			strBuffer = msg.ask(strBuffer);
			if (strBuffer.equals(Messages.getString("_Cancel"))) {
				objDb2forms.CheckForCommit(true, false);
				setTableLock();
				redoAllGridLogRows();
				select(-1 , -1);
				setUpdateOptions(bConfirmUpdate, bConfirmInsert, bConfirmDelete, iCommitScope);
				bUpdateAll = false;
				return false;
			}
			objDb2forms.Commit(false, true);
			setTableLock();
		}
		// Deleted rows leave the grid log only after the commit above.
		if (iDeletes > 0) {
			removeGridLogRows();
		}
		clearGridTransactionLog();
		select(-1 , -1);
		setUpdateOptions(bConfirmUpdate, bConfirmInsert, bConfirmDelete, iCommitScope);
		bUpdateAll = false;
		return true;
	}

	/**
	 * Writes the four settings to the form; updateAll passes false and 0 before its loop and the
	 * saved values when it exits.
	 */
	private void setUpdateOptions(boolean bConfirmUpdate, boolean bConfirmInsert,
									boolean bConfirmDelete, int iCommitScope) {

		objDb2forms.setConfirmUpdate(bConfirmUpdate);
		objDb2forms.setConfirmInsert(bConfirmInsert);
		objDb2forms.setConfirmDelete(bConfirmDelete);
		objDb2forms.setCommitScope(iCommitScope);

	}

	/**
	 * Builds one clause per non-zero count, joined by the _and_ text and ended with a newline; all
	 * counts zero give an empty string. Each count goes where the first double space of its
	 * message text starts; without one it is put in front with a space, so 3 and 'rows updated'
	 * give '3 rows updated'.
	 */
	private String formatUpdateMessage(int iUpdates, int iInserts,
											int iDeletes, int iDependent) {

		String strMsg = "";
		String strMsgSection;
		String strValue;
		int i;

		if (iUpdates > 0) {
			strMsgSection = Messages.getString("_row(s)_in_the_database_will_be_updated");
			i = strMsgSection.indexOf("  ");
			if (i > -1) {
				strValue = strMsgSection.substring(0, i) + " " + iUpdates + " " + strMsgSection.substring(i, strMsgSection.length());
			} else {
				strValue = iUpdates + " " + strMsgSection;
			}
			strMsg += strValue;
		}
		if (iInserts > 0) {
			if (strMsg.length() != 0) {
				strMsg += Messages.getString("_and_");
			}
			strMsgSection = Messages.getString("_row(s)_will_be_inserted_into_the_database");
			i = strMsgSection.indexOf("  ");
			if (i > -1) {
				strValue = strMsgSection.substring(0, i) + " " + iInserts + " " + strMsgSection.substring(i, strMsgSection.length());
			} else {
				strValue = iInserts + " " + strMsgSection;
			}
			strMsg += strValue;
		}
		if (iDeletes > 0) {
			if (strMsg.length() != 0) {
				strMsg += Messages.getString("_and_");
			}
			strMsgSection = Messages.getString("_row(s)_will_be_deleted_from_the_database");
			i = strMsgSection.indexOf("  ");
			if (i > -1) {
				strValue = strMsgSection.substring(0, i) + " " + iDeletes + " " + strMsgSection.substring(i, strMsgSection.length());
			} else {
				strValue = iDeletes + " " + strMsgSection;
			}
			strMsg += strValue;
		}
		if (iDependent > 0) {
			if (strMsg.length() != 0) {
				strMsg += Messages.getString("_and_");
			}
			strMsgSection = Messages.getString("_dependent_table_row(s)_in_the_database_will_be_updated");
			i = strMsgSection.indexOf("  ");
			if (i > -1) {
				strValue = strMsgSection.substring(0, i) + " " + iDependent + " " + strMsgSection.substring(i, strMsgSection.length());
			} else {
				strValue = iDependent + " " + strMsgSection;
			}
			strMsg += strValue;
		}
		if (strMsg.length() != 0) {
			strMsg += "\n";
		}
		return strMsg;
	}

	/**
	 * CheckForCommit(true, bPrompt) reports whether a rollback took place, optionally after asking
	 * the user. Only then are the grid log rows undone, the table lock taken again, the selection
	 * cleared and the temporary LOB files deleted. Returns whether the rollback happened.
	 */
	public boolean undoAll(boolean bPrompt) {

		boolean bRolledBack;

		bRolledBack = objDb2forms.CheckForCommit(true, bPrompt);
		if (bRolledBack) {
			undoAllGridLogRows();
			setTableLock();
			select(-1 , -1);
			cleanUpLobFiles();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * bReplace is set while the base replace runs; the update error paths read it and restore the
	 * row with performRollback after a rollback.
	 */
	public boolean replace(String strSearchValue, String strNewValue,
							boolean bCase, boolean bWhole) {

		boolean retVal;
		bReplace = true;
		retVal = super.replace(strSearchValue, strNewValue, bCase, bWhole);
		bReplace = false;
		return retVal;
	}

	/**
	 * Confirmation is off and the commit scope 0 while the base class replaces, so changes pile up
	 * as uncommitted. The value returned is the form's uncommitted count, not the base result. A
	 * prompt appears for more than one change, or for one when confirmation was on: Cancel rolls
	 * back and restores the grid, OK commits. The saved settings are then restored and
	 * CheckForCommit(false) runs under them.
	 */
	public int replaceAll(String strSearchValue, String strNewValue, boolean bCase) {

		boolean bConfirmUpdate;
		int iCommitScope;
		int iChanges;
		String strMessage = "";
		MessageBox msg;
		String strAnswer;
		boolean bRolledBack;

		bConfirmUpdate = objDb2forms.getConfirmUpdate();
		iCommitScope = objDb2forms.getCommitScope();
		bReplaceAll = true;
		objDb2forms.setConfirmUpdate(false);
		objDb2forms.setCommitScope(0);

		iChanges = super.replaceAll(strSearchValue, strNewValue, bCase);

		strMessage = Messages.getString("_1_row_in_the_database_will_be_updated");
		iChanges = objDb2forms.getNumberOfUncommitted();
		if (iChanges > 1) {
			strAnswer = Messages.getString("_rows_in_the_database_will_be_updated");
			int i = strAnswer.indexOf("  ");
			if (i > -1) {
				strMessage = strAnswer.substring(0, i) + " " + iChanges + " " + strAnswer.substring(i, strAnswer.length());
			} else {
				strMessage = iChanges + " " + strAnswer;
			}
		}

		if ((iChanges > 1) || (bConfirmUpdate && (iChanges > 0))) {
			msg = new MessageBox();
			msg.useImageCanvas("info.gif");
			msg.addChoice(Messages.getString("_OK"));
			msg.addChoice(Messages.getString("_Cancel"));
			strAnswer = msg.ask(strMessage);
			if (strAnswer.equals(Messages.getString("_Cancel"))) {
				bRolledBack = objDb2forms.CheckForCommit(true);
				if (bRolledBack) {	// Perform rollback.
					performRollback(0 , -1);
					undoEditText();
					onEnterRow(getSelectedIndex());
				}
			} else {
				objDb2forms.Commit(false, true);
				clearTransactionLog();
			}
		}
		objDb2forms.setConfirmUpdate(bConfirmUpdate);
		objDb2forms.setCommitScope(iCommitScope);
		objDb2forms.CheckForCommit(false);
		if (objDb2forms.getNumberOfUncommitted() == 0)
			clearTransactionLog();
		bReplaceAll = false;
		return iChanges;
	}

	/**
	 * Fetches the foreign key tables when none are cached; true when at least one referencing
	 * table exists.
	 */
	public boolean isRelatedTables() {

		if (vctFKTables == null)
			getForeignKeyTables();
		if ((vctFKTables == null) || (vctFKTables.size() == 0))
			return false;
		else
			return true;
	}

	/**
	 * Retrieve the foreign key tables to the listTable.
	 * @return vector of string arrays containing schema, table.
	 */
	public Vector	getForeignKeyTables() {

		int i , j;
		boolean bFound;
		String strChildOwner , strFKOwner , strChildTable , strFKTable;
		String strTableEntry[];

		if (vctFKColumns == null)	vctFKColumns = getForeignKeyColumns();
		if ((vctFKColumns == null) || (vctFKColumns.size() == 0))
			return null;

		// Get the unique FK Owners/Tables.
		if (vctFKTables == null)
			vctFKTables = new Vector();
		else
			vctFKTables.removeAllElements();
		for (i = 0;i < vctFKColumns.size();i++) {
			strChildOwner = ((String[])vctFKColumns.elementAt(i))[1];
			strChildTable = ((String[])vctFKColumns.elementAt(i))[2];
			bFound = false;
			for (j = 0;j < vctFKTables.size();j++) {
				strFKOwner = ((String[])vctFKTables.elementAt(j))[0];
				strFKTable = ((String[])vctFKTables.elementAt(j))[1];
				if (strChildOwner.equals(strFKOwner) && strChildTable.equals(strFKTable)) {
					bFound = true;
					break;
				}
			}
			if (!bFound) {
				strTableEntry = new String[2];
				strTableEntry[0] = strChildOwner;
				strTableEntry[1] = strChildTable;
				vctFKTables.addElement(strTableEntry);
			}
		}

		return vctFKTables;
	}

	/**
	 * Get the foreign key columns to the listTable.
	 * @return vector of string arrays containing ParentColumn, ChildSchema, ChildTable, ChildColumn, FK_Name.
	 */
	public Vector getForeignKeyColumns() {

		DatabaseMetaData databaseMetaData;
		ResultSet results;
		String catalog = null;
		String strPKOwner , strPKTable;
		String strPK [];

		if ((strListOwner == null) || (strListTable == null))
			return null;

		if (isZOS())
			return getForeignKeyColumnsZOS();
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			databaseMetaData = sqlConnection.getMetaData();
			String idquote = objDb2forms.getIdentifierQuoteString();
			strPKOwner = DB2Forms.toLookupValue(strListOwner, idquote);
			strPKTable = DB2Forms.toLookupValue(strListTable,idquote);
			if (vctFKColumns == null)
				vctFKColumns = new Vector();
			else
				vctFKColumns.removeAllElements();
			results = databaseMetaData.getExportedKeys(catalog, strPKOwner, strPKTable);
			while (results.next()) {
				strPK = new String[5];
				strPK[0] = results.getString(4).trim();
				strPK[0] = DB2Forms.enquoteIdentifier(strPK[0], idquote);
				strPK[1] = results.getString(6).trim();
				strPK[1] = DB2Forms.enquoteIdentifier(strPK[1], idquote);
				strPK[2] = results.getString(7).trim();
				strPK[2] = DB2Forms.enquoteIdentifier(strPK[2], idquote);
				strPK[3] = results.getString(8).trim();
				strPK[3] = DB2Forms.enquoteIdentifier(strPK[3], idquote);
				strPK[4] = results.getString(12).trim();
				strPK[4] = DB2Forms.enquoteIdentifier(strPK[4], idquote);
				vctFKColumns.addElement(strPK);
			}
			results.close();
			results = null;
		} catch (SQLException e) {
			setCursor(Cursor.getDefaultCursor());
			MessageBox msg = new MessageBox();
			msg.useImageCanvas("stop.gif");
			msg.askOkay(msg.formatMessage(e.getMessage()));
		return null;
		}
		setCursor(Cursor.getDefaultCursor());
		return vctFKColumns;
	}

	/**
	 * Get the foreign key columns to the listTable in zOS.
	 * @return vector of string arrays containing ParentColumn, ChildSchema, ChildTable, ChildColumn, FK_Name.
	 */
	public Vector getForeignKeyColumnsZOS() {

		ResultSet results;
		String strPK [];

		if ((strListOwner == null) || (strListTable == null))
			return null;
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (vctFKColumns == null)
				vctFKColumns = new Vector();
			else
				vctFKColumns.removeAllElements();
			String idquote = objDb2forms.getIdentifierQuoteString();
			sqlZOS.setString(1, DB2Forms.toLookupValue(strListOwner, idquote));
			sqlZOS.setString(2, DB2Forms.toLookupValue(strListTable, idquote));
			results = sqlZOS.executeQuery();
			while (results.next()) {
				strPK = new String[5];
				strPK[0] = results.getString(1).trim();
				strPK[0] = DB2Forms.enquoteIdentifier(strPK[0], idquote);
				strPK[1] = results.getString(2).trim();
				strPK[1] = DB2Forms.enquoteIdentifier(strPK[1], idquote);
				strPK[2] = results.getString(3).trim();
				strPK[2] = DB2Forms.enquoteIdentifier(strPK[2], idquote);
				strPK[3] = results.getString(4).trim();
				strPK[3] = DB2Forms.enquoteIdentifier(strPK[3], idquote);
				strPK[4] = results.getString(5).trim();
				strPK[4] = DB2Forms.enquoteIdentifier(strPK[4], idquote);
				vctFKColumns.addElement(strPK);
			}
			results.close();
		} catch (SQLException e) {
			setCursor(Cursor.getDefaultCursor());
			MessageBox msg = new MessageBox();
			msg.useImageCanvas("stop.gif");
			msg.askOkay(msg.formatMessage(e.getMessage()));
		return null;
		}
		setCursor(Cursor.getDefaultCursor());
		return vctFKColumns;
	}

	/**
	 * Function that determines if the database is in zOS.
	 */
	private boolean isZOS() {

		int i;

		if (sqlZOS != null)
			return true;

		try {
			String catalog = null;
			String schemaPattern = "SYSIBM";
			String tableNamePattern = "SYSTABLES";
			String columnNamePattern = null;
			DatabaseMetaData databaseMetaData = sqlConnection.getMetaData();
			ResultSet results = databaseMetaData.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
			i = 0;
			while (results.next()) {
				columnNamePattern = results.getString(4).trim();
				if (columnNamePattern.equals("DBNAME")) {
					i++;
				}
				if (columnNamePattern.equals("TSNAME")) {
					i++;
				}
				// Stops reading once both names have been counted.
				if (i > 1)
					break;
			}
			results.close();
			if (i == 2) {
				String strSql =	"SELECT PK.COLNAME, REL.CREATOR, REL.TBNAME, FK.COLNAME, " +
								"REL.RELNAME FROM SYSIBM.SYSRELS REL, SYSIBM.SYSFOREIGNKEYS " +
								"FK, SYSIBM.SYSINDEXES IDX, SYSIBM.SYSKEYS PK WHERE " +
								"IDX.TBCREATOR=? AND IDX.TBNAME=? AND IDX.UNIQUERULE='P' " +
								"AND PK.IXNAME=IDX.NAME AND PK.IXCREATOR=IDX.TBCREATOR " +
								"AND REL.REFTBCREATOR=IDX.TBCREATOR AND " +
								"REL.REFTBNAME=IDX.TBNAME AND REL.RELNAME=FK.RELNAME AND " +
								"REL.CREATOR=FK.CREATOR AND REL.TBNAME=FK.TBNAME AND " +
								"PK.COLSEQ=FK.COLSEQ ORDER BY REL.CREATOR, REL.TBNAME, FK.COLSEQ";
				sqlZOS = sqlConnection.prepareStatement(strSql);
				if (objDb2forms.getQueryTimeout() != -1)
					sqlZOS.setQueryTimeout(objDb2forms.getQueryTimeout());
				return true;
			} else {
				return false;
			}
		} catch (SQLException e) {
			MessageBox msg = new MessageBox();
			msg.useImageCanvas("info.gif");
			msg.askOkay(msg.formatMessage(e.getMessage()));
		}
		return false;
	}

	/**
	 * Function that updates the row with the data in the grid.
	 * @param i Row to update.
	 * @return boolean flag.
	 */
	private boolean updateRow(int i) {

		boolean bRolledBack = true;
		int iCols , j , t , iCol;
		int iSqlDatatype;
		StringBuffer bufSql;
		String strCol;
		String strTable;
		String strBuffer;
		boolean bCancelUpdate;
		PreparedStatement prepStmt;

		if ((i < 0) || (i > getRowCount()))
			return false;

		bCancelUpdate = false;
		// With isInformix() true, primary key updates are turned off for this control before the
		// change check, and they stay off.
		if (objDb2forms.isInformix())
			setPrimaryKeyUpdates(false);
		iCols = getColCount();
		// Determine if there are any changed columns.
		int iChanged;
		iChanged = 0;
		// A LOB column also counts as changed when its tracked file's modification time differs
		// from the recorded one. The count sizes the name array in isPrimaryKeyUpdate.
		for (j = 0;j < iCols;j++) {
			if (!getSavedRow()[j].equals(getCell(i , j)))
				iChanged++;
			if (getColIsLob(j)) {
				if (getLobFileUpdated(i , j))
					iChanged++;
			}
		}
		if (iChanged == 0)
			return true;

		// Get handle to the SQL connection.
		if (sqlConnection == null) {
			sqlConnection = objDb2forms.getConnection();
			if (sqlConnection == null) {
				objDb2forms.setConnectionFailed(true);
				iProcessOption = DO_NOT_CONTINUE;
				return false;
			}
		}
		int iNum;
		iNum = objDb2forms.getNumberOfUncommitted();
		// A true result means isPrimaryKeyUpdate handled the row, successfully or not, and
		// bPrimaryKeyUpdated says which. If the uncommitted count rises from 4 to 7, that is the
		// row plus 2 dependent rows, so 2 is added.
		if (isPrimaryKeyUpdate(iChanged, i)) {
			// Count the dependent rows updated.
			iNum = objDb2forms.getNumberOfUncommitted() - iNum;
			if (iNum > 1)
				iDependentRowsUpdated += iNum - 1;
			return bPrimaryKeyUpdated;
		}

		// Process the non-primary key updates.
		// If Informix, do not use updatable result set.
		if (objDb2forms.isInformix()) {
			return updateRowWhere(i);
		}

		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if (!selectForUpdate(i)) {
			setCursor(Cursor.getDefaultCursor());
			return selectForUpdateError(i);
		} else {
			// A select that does not cover every table column may match several table rows by the
			// saved values, so an iRowsAffected above 1 asks the user first.
			if (!getAllColumnsIncluded()) {
				if (iRowsAffected > 1) {
					setCursor(Cursor.getDefaultCursor());
					if (!multipleRowUpdate(i)) {
						return false;
					}
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				}
			}
		}

		// Process an ordinary non primary key update.
		bufSql = new StringBuffer("");
		prepStmt = null;
		strTable = strListTable;
		if (strTable == null) {
			objDb2forms.releaseLocks();
			setCursor(Cursor.getDefaultCursor());
			return false;
		}
		if (strListOwner != null) strTable = strListOwner + "." + strTable;
		try {
			// The first pass lists each changed cell as col=?. The second pass binds them in the
			// same order, with t counting only changed cells, so parameter t belongs to the t-th
			// SET column.
			for (j = 0;j < iCols;j++) {
				strBuffer = getCell(i , j);
				if (strBuffer.equals(getSavedRow()[j]) ) {	// Cell has not changed so ignore.
					continue;
				}
				strCol = ((ColumnInfo)getColumnInfo().elementAt(j)).getName();
				if (!(bufSql.length() == 0)) {
					bufSql.append( "," );
				}
				bufSql.append( strCol );
				bufSql.append("=?");
			}
			bCancelUpdate = false;
			// When only a LOB file changed, no cell differs and no statement runs;
			// checkForLobUpdate writes the LOB further down.
			if (bufSql.length() != 0) {
				bufSql.insert(0, "UPDATE " + strTable + " SET ");
			bufSql.append( " WHERE CURRENT OF ");
			bufSql.append(strCursorName);
			prepStmt = sqlConnection.prepareStatement(bufSql.toString());
			if (objDb2forms.getQueryTimeout() != -1)
				prepStmt.setQueryTimeout(objDb2forms.getQueryTimeout());
			t = 0;
			for (j = 0;j < iCols;j++) {
				strBuffer = getCell(i , j);
				if (strBuffer.equals(getSavedRow()[j])) {	// Cell has not changed so ignore.
					continue;
				}
				t++;
				if (strBuffer.equals(objDb2forms.getEnterNull())) {	// User entered NULL.
					strBuffer = null;
				}
				iSqlDatatype = ((ColumnInfo)getColumnInfo().elementAt(j)).getDataType();
				if (getColumnFormat() != null) {
					strBuffer = ((ColumnFormat)getColumnFormat().elementAt(j)).parseText(strBuffer);
				}
				// Null or empty text after parsing binds SQL NULL of the column type. Other values
				// must pass evaluateRuleDataType; in batch mode its error text is kept for the
				// updateAll prompt.
				if ((strBuffer == null) || (strBuffer.length() == 0)) {
					prepStmt.setNull(t, iSqlDatatype);
				} else {
					if (bUpdateAll) {
						if (!objDb2forms.evaluateRuleDataType(0, getCell(i , j), iSqlDatatype, false, strBuffer, false)) {
							setCursor(Cursor.getDefaultCursor());
							strErrorMessage = objDb2forms.getRulesError();
							iProcessOption = CONTINUE_WITH_OPTIONS;
							select(i , j);
							return false;
						}
					} else {
						if (!objDb2forms.evaluateRuleDataType(0, getCell(i , j), iSqlDatatype, false, strBuffer)) {
							setCursor(Cursor.getDefaultCursor());
							select(i , j);
							objDb2forms.releaseLocks();
							return false;
						}
					}
					// Set the parameter.
					objDb2forms.setParameterValue(prepStmt, iSqlDatatype, t, strBuffer);
				}
			}
			prepStmt.executeUpdate();
			// Each executed statement adds one to the form's uncommitted count, which
			// CheckForCommit and the logging below depend on.
			objDb2forms.setNumberOfUncommitted(objDb2forms.getNumberOfUncommitted() + 1);
			if (objDb2forms.getConfirmUpdate()) {
				MessageBox msg = new MessageBox();
				msg.useImageCanvas("info.gif");
				msg.addChoice(Messages.getString("_OK"));
				msg.addChoice(Messages.getString("_Cancel"));
				strBuffer = msg.ask(Messages.getString("_1_row_in_the_database_will_be_updated"));
				if (strBuffer.equals(Messages.getString("_Cancel")))
					bCancelUpdate = true;
			}
			}	// End if.

			// Perform a commit if necessary based on the commit scope or get confirmation from
			// the user if this update should be canceled.
			bRolledBack = objDb2forms.CheckForCommit(bCancelUpdate);
			if (bCancelUpdate && bRolledBack) {	// Perform rollback.
				performRollback(0, i);
			} else {
				// On success the changed cells are reformatted for display and changed LOB files
				// are written. In batch mode the row is then marked with type -1; otherwise the
				// update is logged while changes remain uncommitted, and the log is cleared when
				// none remain.
				formatRowData(i);
				// Check for an updated LOB.
				for (iCol = 0;iCol < iCols;iCol ++) {
					if (getColIsLob(iCol))
						checkForLobUpdate(i , iCol);
				}
				if (bUpdateAll) {
					setRowInfoTransactionType(-1 , i);
				} else {
					if (objDb2forms.getNumberOfUncommitted() > 0) {
						logTransaction(0 , i);
					} else
						clearTransactionLog();
				}
			}
			if (prepStmt != null) {
				prepStmt.close();
				prepStmt = null;
			}
		} catch (SQLException e) {
			// Outside batch and replace-all, a failure is rolled back through
			// CheckForCommit(true), and during a single replace the grid row is restored as well.
			if (!bReplaceAll && !bUpdateAll) {
				bRolledBack = objDb2forms.CheckForCommit(true);
				if (bRolledBack && bReplace) {
					performRollback(0, i);
				}
			}
			setCursor(Cursor.getDefaultCursor());
			try {
				if (prepStmt != null) {
					prepStmt.close();
					prepStmt = null;
				}
			} catch (SQLException e1) {}
			if (bUpdateAll) {
				strErrorMessage = e.getMessage();
				iProcessOption = CONTINUE_WITH_OPTIONS;
			} else {
				MessageBox msg = new MessageBox();
				msg.setTitle(Messages.getString("_SQL_Exception"));
				msg.useImageCanvas("stop.gif");
				msg.askOkay(msg.formatMessage(e.getMessage()));
				objDb2forms.releaseLocks();
			}
			return false;
		}
		setCursor(Cursor.getDefaultCursor());
		return true;
	}

	/**
	 * Function that inserts a new row using the data in the grid.
	 * @param i row to insert.
	 * @return boolean flag.
	 */
	private boolean insertRow(int i) {

		PreparedStatement prepStmt;
		String strTable;
		StringBuffer bufColumns, bufValues;
		int j , iCols , iNum;
		String strCol , strValue , strBuffer;
		boolean bCancelUpdate , bSkip;
		int iSqlDatatype;
		DbeFile dbeFile;
		File fileLob;
		int [] iParamCols = new int[getColCount()];	// Grid column of each parameter.
		Vector vctStreams = new Vector();	// LOB file streams, closed once the insert has run.

		if ((i < 0) || (i > getRowCount()))
			return false;

		bufColumns = new StringBuffer("");
		bufValues = new StringBuffer("");
		strBuffer = null;
		bCancelUpdate = false;
		bSkip = false;
		prepStmt = null;
		strTable = strListTable;
		if (strTable == null)
			return false;
		if (strListOwner != null) strTable = strListOwner + "." + strTable;
		if (vctParameters == null)
			vctParameters = new Vector();
		else
			vctParameters.removeAllElements();
		try {
			// Get handle to the SQL connection.
			if (sqlConnection == null) {
				return false;
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			iCols = getColCount();
			for (j = 0;j < iCols;j++) {
				strBuffer = getCell(i , j);
				strCol = ((ColumnInfo)getColumnInfo().elementAt(j)).getName();
				iSqlDatatype = ((ColumnInfo)getColumnInfo().elementAt(j)).getDataType();
				if  (getColumnFormat() != null) {
					strBuffer = ((ColumnFormat)getColumnFormat().elementAt(j)).parseText(strBuffer);
				}
				// A cell equal to the form's enter-default text is left out of the column list.
				if (strBuffer.equals(objDb2forms.getEnterDefault()))	// Use default
					continue;
				// A LOB cell with a changed file gets non-empty placeholder text, so the
				// empty-cell rule below keeps it.
				if (getColIsLob(j)) {
					if (getLobFileUpdated(i , j))
						strBuffer = Messages.getString("_<LOB>");
				}
				if (strBuffer.length() == 0) {	// No value was entered.
					continue;
				} else {
					if (strBuffer.equals(objDb2forms.getEnterNull())) {	// User entered NULL.
						strBuffer = null;
					} else {
						if (bUpdateAll) {
							if (!objDb2forms.evaluateRuleDataType(0, getCell(i , j), iSqlDatatype, false, strBuffer, false)) {
								setCursor(Cursor.getDefaultCursor());
								strErrorMessage = objDb2forms.getRulesError();
								iProcessOption = CONTINUE_WITH_OPTIONS;
								select(i , j);
								return false;
							}
						} else {
							if (!objDb2forms.evaluateRuleDataType(0, getCell(i , j), iSqlDatatype, false, strBuffer)) {
								setCursor(Cursor.getDefaultCursor());
								select(i , j);
								return false;
							}
						}
					}
				}	// End else.
				if (!(bufColumns.length() == 0)) {
					bufColumns.append(",");
					bufValues.append(",");
				}
				bufColumns.append(strCol);
				bufValues.append("?");
				ParameterValue sqlpv = new ParameterValue(iSqlDatatype, strBuffer);
				iParamCols[vctParameters.size()] = j;
				vctParameters.addElement(sqlpv);
			}	// End for.
			// With no column included: batch mode records a row failure; otherwise Cancel removes
			// the new row and reports success, and OK returns false with the row kept.
			if (bufColumns.length() == 0) {
				if (bUpdateAll) {
					strErrorMessage = Messages.getString("_No_column_values_specified");
					iProcessOption = CONTINUE_WITH_OPTIONS;
					setCursor(Cursor.getDefaultCursor());
					return false;
				} else {
					setCursor(Cursor.getDefaultCursor());
					MessageBox msg = new MessageBox();
					msg.useImageCanvas("info.gif");
					msg.addChoice(Messages.getString("_OK"));
					msg.addChoice(Messages.getString("_Cancel"));
					strBuffer = msg.ask(Messages.getString("_No_column_values_specified,_continue_with_insert"));
					if (strBuffer.equals(Messages.getString("_Cancel"))) {
						removeRow(i);
						setDeletedRow(false);
						return true;
					}
					return false;
				}
			}
			strValue = "INSERT INTO " + strTable +" (" + bufColumns.toString() + ") VALUES (" + bufValues.toString() + ")";
			prepStmt = sqlConnection.prepareStatement(strValue);
			if (objDb2forms.getQueryTimeout() != -1)
				prepStmt.setQueryTimeout(objDb2forms.getQueryTimeout());
			iNum = vctParameters.size();
			// Go through vector of parameters and set the values.
			// LOB data has also been set in a string parameter.
			for (j = 0;j < iNum;j++) {
				iSqlDatatype = ((ParameterValue)vctParameters.elementAt(j)).getDataType();
				strValue = ((ParameterValue)vctParameters.elementAt(j)).getValue();
				// Parameters are numbered by included columns, so the LOB checks use the
				// parameter's own grid column.
				if (!getColIsLob(iParamCols[j])) {
					objDb2forms.setParameterValue(prepStmt, iSqlDatatype, j+1, strValue);
				} else {
					fileLob = getLobFile(i, iParamCols[j]);
					if (fileLob != null) {
						try {
							BufferedInputStream in = new BufferedInputStream(new FileInputStream(fileLob));
							vctStreams.addElement(in);
							// CLOB data is streamed as ASCII and other LOB types as binary, with
							// available() on the new stream as the length; any error opening or
							// binding the file binds NULL instead.
							if (iSqlDatatype == Types.CLOB)
								prepStmt.setAsciiStream(j+1, in, in.available());
							else
								prepStmt.setBinaryStream(j+1, in, in.available());
						} catch (Exception e) {
							System.out.println(Messages.getString("_Error_inserting_lob_data"));
							prepStmt.setNull(j+1, iSqlDatatype);
						}
					} else {
						prepStmt.setNull(j+1, iSqlDatatype);
					}
				}
			}
			prepStmt.executeUpdate();
			for (j = 0;j < vctStreams.size();j++) {
				try {
					((InputStream)vctStreams.elementAt(j)).close();
				} catch (IOException e) {}
			}
			objDb2forms.setNumberOfUncommitted(objDb2forms.getNumberOfUncommitted() + 1);
			if (objDb2forms.getConfirmInsert()) {
				MessageBox msg = new MessageBox();
				msg.useImageCanvas("info.gif");
				msg.addChoice(Messages.getString("_OK"));
				msg.addChoice(Messages.getString("_Cancel"));
				strBuffer = msg.ask(Messages.getString("_1_row_will_be_inserted_into_the_database"));
				if (strBuffer.equals(Messages.getString("_Cancel"))) {
					bCancelUpdate = true;
					bSkip = false;
				}
			}
			prepStmt.close();
			// Reset created timestamp on any LOB files.
			for (j = 0;j < iNum;j++) {
				if (getColIsLob(iParamCols[j])) {
					dbeFile = getDbeFile(i , iParamCols[j]);
					if (dbeFile != null) {
						dbeFile.setCreateTimeStamp(dbeFile.getFileLob().lastModified());
					}
				}
			}
		} catch (SQLException e) {
			if (bUpdateAll) {
				strErrorMessage = e.getMessage();
				iProcessOption = CONTINUE_WITH_OPTIONS;
				setCursor(Cursor.getDefaultCursor());
				return false;
			} else {
				MessageBox msg = new MessageBox();
				msg.setTitle(Messages.getString("_SQL_Exception"));
				msg.useImageCanvas("stop.gif");
				msg.askOkay(msg.formatMessage(e.getMessage()));
				// Outside batch mode an SQL error is shown, the uncommitted count is raised to at
				// least 1 and a rollback is requested; bSkip then keeps the row from being removed
				// or logged. If the rollback happens the method returns false with the row kept,
				// otherwise it returns true.
				if (objDb2forms.getNumberOfUncommitted() < 1)
					objDb2forms.setNumberOfUncommitted(1);
				bCancelUpdate = true;
				bSkip = true;
			}
		}

		boolean bRolledBack;
		bRolledBack = objDb2forms.CheckForCommit(bCancelUpdate);
		if (bCancelUpdate && bRolledBack) {	// Perform rollback.
			setCursor(Cursor.getDefaultCursor());
			// performRollback can remove or re-insert logged rows before this one, so the index it
			// returns is the one removed.
			i = performRollback(1 , i);
			if (!bSkip) {
				removeRow(i);
				setDeletedRow(false);
				return true;
			}
			return false;
		} else {
			if (!bSkip) {
				formatRowData(i);
				if (bUpdateAll) {
					setRowInfoTransactionType(-1 , i);
				} else {
					if (objDb2forms.getNumberOfUncommitted() > 0) {
						logTransaction(1 , i);
					} else
						clearTransactionLog();
				}
			}
		}
		setCursor(Cursor.getDefaultCursor());
		return true;
	}

	// Delete the specified row.
	private boolean deleteRow(int i) {

		PreparedStatement prepStmt;
		String strTable;
		StringBuffer bufSql;
		String strBuffer;
		boolean bCancelUpdate , bRolledBack;
		MessageBox msg;
		String strChoice;

		if ((i < 0) || (i > getRowCount()))
			return false;
		if (objDb2forms.isInformix()) {
			return deleteRowWhere(i);
		}

		bCancelUpdate = false;
		bRolledBack = false;
		prepStmt = null;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if (!selectForUpdate(i)) {
			setCursor(Cursor.getDefaultCursor());
			// No matching row: in batch mode Refresh undoes everything and reloads, or redoes the
			// log rows when no rollback happened, and stops the batch, while Continue skips this
			// row. Outside batch mode Yes rolls back and reloads.
			if (iRowsAffected < 1) {
				strChoice = Messages.getString("_This_row_has_either_been_changed_or_deleted");
				if (bRowLocked == true)
					strChoice =  Messages.getString("_This_row_has_been_locked");
				msg = new MessageBox();
				msg.useImageCanvas("question.gif");
				if (bUpdateAll) {
					select(i , -1);
					msg.addChoice(Messages.getString("_Continue"));
					msg.addChoice(Messages.getString("_Refresh"));
					strErrorMessage = strChoice + Messages.getString("_by_another_user_and_cannot_be_deleted_") +
								Messages.getString("_Do_you_wish_to_Continue_to_process_updates_and_not_delete_this_row_or_") +
								Messages.getString("_Refresh_the_data_in_the_grid_and_lose_all_changes");
					strChoice = msg.ask(strErrorMessage);
					if (strChoice.equals(Messages.getString("_Refresh"))) {
						if (undoAll(false)) {
							setListItems();
						} else {
							redoAllGridLogRows();
						}
						iProcessOption = DO_NOT_CONTINUE;
						return false;
					} else {
						updateGridLogSavedRow(5 , i);
						undoGridLogRow(i);
						undoEditText();
						iProcessOption = CONTINUE;
						return false;
					}
				} else {
					msg.addChoice(Messages.getString("_Yes"));
					msg.addChoice(Messages.getString("_No"));
					strErrorMessage = strChoice + Messages.getString("_by_another_user_and_cannot_be_deleted._") +
							Messages.getString("_Do_you_wish_to_refresh_the_data_in_the_grid");
					strChoice = msg.ask(strErrorMessage);
					if (strChoice.equals(Messages.getString("_Yes"))) {
						performRollback(2 , i);
						setListItems();
					}
				}
			}
			return false;
		} else {
			// More than one table row matches the saved values: Cancel skips the delete, and in
			// batch mode it also marks the log entry with type 5 and undoes the row.
			if (!getAllColumnsIncluded()) {
				if (iRowsAffected > 1) {
					msg = new MessageBox();
					msg.useImageCanvas("info.gif");
					msg.addChoice(Messages.getString("_OK"));
					msg.addChoice(Messages.getString("_Cancel"));
					if (bUpdateAll) {
						select(i , -1);
						setSavedRow(getGridLogSavedRow(i));
					}
					strChoice = msg.ask(Messages.getString("_The_delete_will_affect_one_of_a_set") +
										Messages.getString("_Are_you_sure_that_you_want_to_delete_the_row"));
					if (strChoice.equals(Messages.getString("_Cancel"))) {
						if (bUpdateAll) {
							updateGridLogSavedRow(5 , i);
							undoGridLogRow(i);
							undoEditText();
							iProcessOption = CONTINUE;
						}
						setCursor(Cursor.getDefaultCursor());
						return false;
					}
				}
			}
		}

		// Process an ordinary delete.
		strTable = strListTable;
		if (strTable == null) {
			setCursor(Cursor.getDefaultCursor());
			return false;
		}
		if (strListOwner != null) strTable = strListOwner + "." + strTable;

		try {
			bufSql = new StringBuffer("");
			bufSql.append("DELETE FROM " + strTable + " WHERE CURRENT OF ");
			bufSql.append(strCursorName);
			prepStmt = sqlConnection.prepareStatement(bufSql.toString());

			if (objDb2forms.getQueryTimeout() != -1)
				prepStmt.setQueryTimeout(objDb2forms.getQueryTimeout());

			prepStmt.executeUpdate();
			// Perform a commit if necessary based on the commit scope or get confirmation from
			// the user if this delete should be canceled.
			bCancelUpdate = false;
			objDb2forms.setNumberOfUncommitted(objDb2forms.getNumberOfUncommitted() + 1);
			if (objDb2forms.getConfirmDelete()) {
				MessageBox msg2 = new MessageBox();
				msg2.useImageCanvas("info.gif");
				msg2.addChoice(Messages.getString("_OK"));
				msg2.addChoice(Messages.getString("_Cancel"));
				strBuffer = msg2.ask(Messages.getString("_1_row_in_the_database_will_be_deleted"));
				if (strBuffer.equals(Messages.getString("_Cancel")))
					bCancelUpdate = true;
			}
			bRolledBack = objDb2forms.CheckForCommit(bCancelUpdate);
			if (bCancelUpdate && bRolledBack) {
				performRollback(2 , i);
				prepStmt.close();
				setCursor(Cursor.getDefaultCursor());
				return false;
			}
			// In batch mode the row is marked with type 6 instead of being logged.
			if (bUpdateAll) {
				setRowInfoTransactionType(6 , i);
			} else {
				if (objDb2forms.getNumberOfUncommitted() > 0) {
					logTransaction(2 , i);
				} else
					clearTransactionLog();
			}
			prepStmt.close();
		} catch (SQLException e) {
			if (bUpdateAll) {
				strErrorMessage = e.getMessage();
				iProcessOption = CONTINUE_WITH_OPTIONS;
			} else {
				msg = new MessageBox();
				msg.setTitle(Messages.getString("_SQL_Exception"));
				msg.useImageCanvas("stop.gif");
				msg.askOkay(msg.formatMessage(e.getMessage()));
			}
			setCursor(Cursor.getDefaultCursor());
			return false;
		}
		setCursor(Cursor.getDefaultCursor());
		return true;
	}

	// Perform error processing from a select for update.
	private	boolean selectForUpdateError(int i) {

		String strChoice;
		MessageBox msg;

		if (iRowsAffected < 1) {
			strChoice = Messages.getString("_This_row_has_either_been_changed_or_deleted");
			if (bRowLocked)
				strChoice = Messages.getString("_This_row_has_been_locked");
			msg = new MessageBox();
			msg.useImageCanvas("question.gif");
			if (bUpdateAll) {
				if (objDb2forms.isApplet() && !objDb2forms.getShowFrame() && objDb2forms.getBrowserStop()) {
					strErrorMessage = strChoice + Messages.getString("_by_another_user._");
					iProcessOption = CONTINUE_WITH_OPTIONS;
				} else {
					select(i , -1);
					msg.addChoice(Messages.getString("_Continue"));
					msg.addChoice(Messages.getString("_Refresh"));
					strErrorMessage = strChoice + Messages.getString("_by_another_user_and_cannot_be_updated._") +
							Messages.getString("_Do_you_wish_to_Continue_to_process_updates_and_lose_the_changes_made_to_this_row_or_") +
							Messages.getString("_Refresh_the_data_in_the_grid_and_lose_all_changes_");
					strChoice = msg.ask(strErrorMessage);
					if (strChoice.equals(Messages.getString("_Refresh"))) {
						if (undoAll(false)) {
							setListItems();
						} else {
							redoAllGridLogRows();
						}
						iProcessOption = DO_NOT_CONTINUE;
						return false;
					} else {
						updateGridLogSavedRow(3 , i);
						undoGridLogRow(i);
						undoEditText();
						iProcessOption = CONTINUE;
						return false;
					}
				}
			} else {
				msg.addChoice(Messages.getString("_Yes"));
				msg.addChoice(Messages.getString("_No"));
				strErrorMessage = strChoice + Messages.getString("_by_another_user_and_cannot_be_updated._") +
						Messages.getString("_Do_you_wish_to_revert_your_changes_and_refresh_the_data_in_the_grid_");
				strChoice = msg.ask(strErrorMessage);
				if (strChoice.equals(Messages.getString("_Yes"))) {
					performRollback(0 , i);
					setListItems();
					select(-1 , -1);
					return true;
				}
			}
		}
		objDb2forms.releaseLocks();
		return false;
	}

	// Display a message that indicates that the update will affect more than one row of
	// a table.
	private boolean multipleRowUpdate(int i) {

		String strChoice;
		MessageBox msg;

		msg = new MessageBox();
		msg.useImageCanvas("info.gif");
		msg.addChoice(Messages.getString("_OK"));
		msg.addChoice(Messages.getString("_Cancel"));
		if (bUpdateAll) {
			select(i , -1);
			setSavedRow(getGridLogSavedRow(i));
		}
		strChoice = msg.ask(Messages.getString("_The_update_will_affect_one_of_a_set") +
							Messages.getString("_Are_you_sure_that_you_want_to_update_the_row"));
		if (strChoice.equals(Messages.getString("_Cancel"))) {
			if (bUpdateAll) {
				updateGridLogSavedRow(3 , i);
				undoGridLogRow(i);
				undoEditText();
				iProcessOption = CONTINUE;
			}
			objDb2forms.releaseLocks();
			return false;
		}
		return true;
	}

	/**
	 * Creates empty LOB display settings and attaches them to the column, so that a later double
	 * click displays the LOB directly.
	 */
	public	LobInfo	newLobInfo(int col) {

		LobInfo lobInfo = new LobInfo();
		setColLobInfo(col , lobInfo);
		return lobInfo;
	}

	/**
	 * Shows the LOB of one cell. A tracked file is displayed directly; a row not yet in the
	 * database gets a file chooser; otherwise the row is fetched by its saved values and its LOB
	 * copied out for display. Returns false when the row is gone or locked, or on any error.
	 */
	public	boolean	displayLob(int row , int col) {

		int t;
		int iDataType;
		int iColType;
		int iDisplayType;
		String strTypeName;
		String strColType;
		String strExt = null;
		String strCmd = null;
		int iMap;
		String strMapValue;
		Vector vctMap;
		String [] map;
		ResultSet results = null;
		File file;
		LobInfo lobInfo;
		String strColumnName;
		String strValue;

		if ((row < 0) || (row > getRowCount()))
			return false;
		iDataType = ((ColumnInfo)getColumnInfo().elementAt(col)).getDataType();
		strTypeName = ((ColumnInfo)getColumnInfo().elementAt(col)).getDataTypeName();
		lobInfo = getColLobInfo(col);
		if (lobInfo == null) {
			return false;
		}
		// Determine the file extension and application.
		iDisplayType = lobInfo.getDisplayType();
		// Display type 0 takes a fixed extension and application. Type 1 reads another column's
		// cell and looks it up in the mapping, the last entry matching it winning.
		if (iDisplayType == 0) {
			strExt = lobInfo.getFileExtension();
			strCmd = lobInfo.getApplication();
		} else if (iDisplayType == 1) {
			strColumnName = lobInfo.getMappingColumn();
			iMap = getColumnNumber(strColumnName);
			strMapValue = getCell(row, iMap);
			vctMap = lobInfo.getMapping();
			if (vctMap == null) return false;
			for (iMap = 0;iMap < vctMap.size();iMap++) {
				map = (String[])vctMap.elementAt(iMap);
				if (map[0].equals(strMapValue)) {
					strExt = map[1];
					strCmd = map[2];
				}
			}
		}
		try {
			// If a LOB file is recorded for this row and column then display it.
			// Otherwise get the LOB into a temporary file to allow the user
			// to view it.
			file = getLobFile(row , col);
			if (file != null) {
				return objDb2forms.displayLob(file, iDisplayType, iDataType, strCmd);
			} else {
				// A new row in save-at-end mode, or an inserted row otherwise, has no stored LOB,
				// so the user picks a file; an applet returns false.
				if ((getSaveAtEnd() && (getRowInfoTransactionType(row) == 1)) ||
					(!getSaveAtEnd() && getInsertedRow())) {
					// SaveAtEnd and new row or immediate update and newly inserted row.
					if (objDb2forms.isApplet()) {
						return false;
					} else {
						return displayNewLob(row , col , iDisplayType , strCmd);
					}
				}
			}

			// The read-only row select is built once; the parameters below must follow its column
			// order.
			if (sqlSelectRow == null) {
				if (!createSelectRow(false)) return false;
			}

			bRowLocked = false;

			// Set the parameters of the select statement.
			t = 1;
			for (int j = 0;j < getColCount();j++) {
				iColType = ((ColumnInfo)getColumnInfo().elementAt(j)).getDataType();
				strColType = ((ColumnInfo)getColumnInfo().elementAt(j)).getDataTypeName();
				if (strColType.equals("CLOB")) continue;
				if (strColType.equals("BLOB")) continue;
				if (iColType == Types.LONGVARBINARY) continue;	// Not in createSelectRow's WHERE either.
				strValue = getSavedRow()[j];
				if (strValue != null) {
					if (strValue.equals(objDb2forms.getDisplayNull())) {
						strValue = null;
					}
				}
				if (getColumnFormat() != null) {
					strValue = ((ColumnFormat)getColumnFormat().elementAt(j)).parseText(strValue);
				}
				if ((strValue == null) || (strValue.length() == 0)) {
					sqlSelectRow.setNull(t, iColType);
					sqlSelectRow.setInt(t+1, 1);
				} else {
					objDb2forms.setParameterValue(sqlSelectRow, iColType, t, strValue);
					sqlSelectRow.setInt(t+1, 0);
				}
				t	+= 2;
			}
			if (objDb2forms.getQueryTimeout() != -1)
				sqlSelectRow.setQueryTimeout(objDb2forms.getQueryTimeout());
			results = sqlSelectRow.executeQuery();
			// No row matching the saved values gives false.
			if (!results.next()) {	// Row deleted.
				return false;
			}
			if (strTypeName.equals("CLOB") || strTypeName.equals("BLOB")) {
				// A CLOB or BLOB is read as a stream; if available() fails the user picks a file
				// instead. A column of another type falls through and returns true without
				// displaying anything.
				InputStream inputStream = strTypeName.equals("CLOB") ? results.getAsciiStream(col+1) : results.getBinaryStream(col+1);
				BufferedInputStream in = new BufferedInputStream(inputStream);
				try {
					in.available();
				} catch (Exception e) {	// LOB data not available.
					return displayNewLob(row , col , iDisplayType , strCmd);
				}
				if (objDb2forms.isApplet()) {	// Display internally.
					iDisplayType = 2;
				}
				return displayLob(row, col, iDisplayType, iDataType, in, strExt , strCmd);
			}
		} catch (SQLException e) {
			// Error code -952 is treated as a locked row: bRowLocked is set and false is returned
			// without a message.
			if (e.getErrorCode() == -952) {
				bRowLocked = true;
				return false;
			}
			MessageBox msg = new MessageBox();
			msg.setTitle(Messages.getString("_SQL_Exception"));
			msg.useImageCanvas("stop.gif");
			msg.askOkay(msg.formatMessage(e.getMessage()));
			return false;
		} catch (Exception e) {
			MessageBox msg = new MessageBox();
			msg.useImageCanvas("stop.gif");
			msg.askOkay(msg.formatMessage(e.getMessage()));
			return false;
		}
		return true;
	}

	/**
	 * Display type 2 shows the stream inside the form. Any other type copies the stream in
	 * 1024-byte chunks into a new temporary file with the given extension, in a fixed directory
	 * chosen by isWindowsOs(), and opens it with strCmd.
	 */
	private	boolean displayLob(int row, int col, int iDisplayType, int iDataType,
								BufferedInputStream in,	String strExt , String strCmd) {

		boolean bRet = false;
		File file;
		MessageBox msg;
		final String strTempDir = "c:\\temp";
		DbeFile dbeFile;
		String strColumnName;
		String strAnswer;

		if (iDisplayType == 2) {
			return objDb2forms.displayLobInternal(in, iDataType);
		}
		try {
			bRet = false;
			file = new File(strTempDir);
			if (!objDb2forms.isWindowsOs()) {
				file = new File("/tmp/");
			}
			file = DB2Forms.getTempFile(strExt , file);
			if (file == null) return false;
			file.getCanonicalPath();

			BufferedOutputStream out =
				new BufferedOutputStream(new FileOutputStream(file));

			int read;
			byte b[] = new byte[1024];
			while ((read = in.read(b, 0, 1024)) != -1) {
				out.write(b, 0, read);
			}
			out.close();
			in.close();
			long createTimeStamp = file.lastModified();
			bRet = objDb2forms.displayLob(file, iDisplayType, iDataType, strCmd);
			// In save-at-end mode the temporary file is recorded once per row id and column, with
			// its modification time, so that a later write can detect an edit. Otherwise the user
			// is asked to finish editing: an unchanged file is deleted without writing, and a
			// changed one is written with updateLob and then deleted.
			if (getSaveAtEnd()) {
				if (vctLobFiles == null) {
					vctLobFiles = new Vector();
				}
				strColumnName = ((ColumnInfo)getColumnInfo().elementAt(col)).getName();
				for (int i = 0;i < vctLobFiles.size();i++) {
					dbeFile = (DbeFile)vctLobFiles.elementAt(i);
					if ((dbeFile.getRowId() == getRowIdentifier(row)) &&
						dbeFile.getColumnName().equals(strColumnName)) {
						return bRet;
					}
				}
				dbeFile = new DbeFile();
				dbeFile.setColumnName(strColumnName);
				dbeFile.setRowId(getRowIdentifier(row));
				dbeFile.setFileLob(file);
				dbeFile.setCreateTimeStamp(createTimeStamp);
				dbeFile.setIsTemporary(true);
				vctLobFiles.addElement(dbeFile);
			} else {
				msg = new MessageBox();
				msg.useImageCanvas("exclam.gif");
				msg.setBeep(false);
				msg.addChoice(Messages.getString("__OK__"));
				msg.addChoice(Messages.getString("_Cancel"));
				strAnswer = msg.ask(Messages.getString("_Click_OK_when_you_have_finished_editing_the_value"));
				if (strAnswer.equals(Messages.getString("__OK__"))) {
					if (file.lastModified() == createTimeStamp) {
						file.delete();
						return bRet;
					}
					bRet = updateLob(row, col, file);
				} else {
					bRet = false;
				}
				file.delete();
			}
		} catch (IOException e) {
			msg = new MessageBox();
			msg.useImageCanvas("stop.gif");
			String strMessage;
			if (strCmd != null && (strCmd.length() > 0)) {
				strMessage = Messages.getString("_Error_running_application");
				strMessage += strCmd + ".\n";
			} else {
				strMessage = Messages.getString("_No_application_found_for");
				strMessage += strExt + ".\n";
			}
			strMessage += e.getMessage();
			msg.askOkay(msg.formatMessage(strMessage));
			return false;
		}
		return bRet;
	}

	/**
	 * Lets the user pick a file for a LOB cell of a new row and puts the CLOB or BLOB placeholder
	 * into the cell and the edit text. The file is recorded with time 0 and as not temporary, so
	 * cleanup never deletes it and getLobFileUpdated reports it changed unless its lastModified is
	 * 0. Closing the dialog without a file gives false.
	 */
	private	boolean displayNewLob(int row, int col, int iDisplayType, String strCmd) {

		File file;
		MessageBox msg;
		DbeFile dbeFile;
		String strColumnName;
		int iDataType;
		String strTypeName;

		FileDialog fd;
		try {
			fd = new FileDialog(new Frame(),Messages.getString("_Browse"));
			fd.setFile("*.*");
			fd.setDirectory(".");
			fd.setLocation(getLocation());
			fd.show();
			if (fd.getFile() == null) return false;
			file = new File(fd.getDirectory() + fd.getFile());
		} catch (Exception e) {
			msg = new MessageBox();
			msg.useImageCanvas("info.gif");
			msg.askOkay(Messages.getString("_Error_selecting_file") + e.getMessage());
			return false;
		}

		iDataType = ((ColumnInfo)getColumnInfo().elementAt(col)).getDataType();
		strTypeName = ((ColumnInfo)getColumnInfo().elementAt(col)).getDataTypeName();
		if (strTypeName.equals("CLOB")) {
			setCell(row, col, DB2Forms.CLOBTEXT);
			setEditText(DB2Forms.CLOBTEXT);
		} else if (strTypeName.equals("BLOB")) {
			setCell(row, col, DB2Forms.BLOBTEXT);
			setEditText(DB2Forms.BLOBTEXT);
		}


		strColumnName = ((ColumnInfo)getColumnInfo().elementAt(col)).getName();
		dbeFile = new DbeFile();
		dbeFile.setColumnName(strColumnName);
		dbeFile.setRowId(getRowIdentifier(row));
		dbeFile.setFileLob(file);
		dbeFile.setCreateTimeStamp(0L);
		dbeFile.setIsTemporary(false);
		if (vctLobFiles == null) {
			vctLobFiles = new Vector();
		}
		vctLobFiles.addElement(dbeFile);
		return objDb2forms.displayLob(file, iDisplayType, iDataType, strCmd);
	}

	/**
	 * Checks the first tracked file for the row id and column name. If its modification time
	 * differs from the recorded one, the file is written with updateLob and the new time recorded,
	 * so the same edit is not written twice. True only when a write succeeded.
	 */
	private	boolean	checkForLobUpdate(int row, int col) {

		String strColumnName;
		DbeFile dbeFile;

		if (vctLobFiles == null) {
			return false;
		}
		strColumnName = ((ColumnInfo)getColumnInfo().elementAt(col)).getName();
		for (int i = 0;i < vctLobFiles.size();i++) {
			dbeFile = (DbeFile)vctLobFiles.elementAt(i);
			if ((dbeFile.getRowId() == getRowIdentifier(row)) &&
				(dbeFile.getColumnName().equals(strColumnName))) {
				if (dbeFile.getCreateTimeStamp() == dbeFile.getFileLob().lastModified()) {
					return false;
				} else {
					if (updateLob(row, col, dbeFile.getFileLob())) {
						dbeFile.setCreateTimeStamp(dbeFile.getFileLob().lastModified());
						return true;
					} else {
						return false;
					}
				}
			}
		}
		return false;
	}

	// Update LOB data from File.
	private boolean updateLob(int i , int iCol , File file) {

		PreparedStatement prepStmt;
		String strTable;
		StringBuffer bufSql;
		String strCol , strBuffer;
		boolean bCancelUpdate , bRolledBack;
		int j;
		MessageBox msg;

		if ((i < 0) || (i > getRowCount()))
			return false;

		bCancelUpdate = false;
		bRolledBack = false;
		prepStmt = null;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if (!selectForUpdate(i)) {
			setCursor(Cursor.getDefaultCursor());
			return selectForUpdateError(i);
		} else {
			if (!getAllColumnsIncluded()) {
				if (iRowsAffected > 1) {
					setCursor(Cursor.getDefaultCursor());
					if (!multipleRowUpdate(i))
						return false;
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				}
			}
		}

		// Process an ordinary update.
		strTable = strListTable;
		if (strTable == null) {
			objDb2forms.releaseLocks();
			setCursor(Cursor.getDefaultCursor());
			return false;
		}
		if (strListOwner != null) strTable = strListOwner + "." + strTable;

		try {
			bufSql = new StringBuffer("");
			strCol = ((ColumnInfo)getColumnInfo().elementAt(iCol)).getName();
			j = ((ColumnInfo)getColumnInfo().elementAt(iCol)).getDataType();

			bufSql.append( strCol );
			bufSql.append("=?");
			bufSql.insert( 0,"UPDATE " + strTable + " SET ");
			bufSql.append( " WHERE CURRENT OF ");
			bufSql.append(strCursorName);
			prepStmt = sqlConnection.prepareStatement(bufSql.toString());
			if (objDb2forms.getQueryTimeout() != -1)
				prepStmt.setQueryTimeout(objDb2forms.getQueryTimeout());
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
			// LONGVARBINARY and BLOB data go in as a binary stream and other LOB types as an ASCII
			// stream. The length comes from available() on the newly opened file.
			if ((j == Types.LONGVARBINARY) || (j == Types.BLOB)) {
				prepStmt.setBinaryStream(1, in, in.available());
			} else {
				prepStmt.setAsciiStream(1, in, in.available());
			}
			prepStmt.executeUpdate();
			bCancelUpdate = false;
			in.close();
			objDb2forms.setNumberOfUncommitted(objDb2forms.getNumberOfUncommitted() + 1);
			if (objDb2forms.getConfirmUpdate()) {
				msg = new MessageBox();
				msg.useImageCanvas("info.gif");
				msg.addChoice(Messages.getString("_OK"));
				msg.addChoice(Messages.getString("_Cancel"));
				strBuffer = msg.ask(Messages.getString("_1_row_in_the_database_will_be_updated"));
				if (strBuffer.equals(Messages.getString("_Cancel")))
					bCancelUpdate = true;
			}
			// Perform a commit if necessary based on the commit scope or get confirmation from
			// the user if this update should be canceled.
			bRolledBack = objDb2forms.CheckForCommit(bCancelUpdate);
			if (bCancelUpdate && bRolledBack) {	// Perform rollback.
				performRollback(0, i);
			} else {
				formatRowData(i);
				if (bUpdateAll) {
					setRowInfoTransactionType(-1 , i);
				} else {
					if (objDb2forms.getNumberOfUncommitted() > 0) {
						logTransaction(0 , i);
					} else
						clearTransactionLog();
				}
			}
			if (prepStmt != null) {
				prepStmt.close();
				prepStmt = null;
			}
		} catch (Exception e) {
			if (!bReplaceAll && !bUpdateAll) {
				bRolledBack = objDb2forms.CheckForCommit(true);
				if (bRolledBack && bReplace) {
					performRollback(0, i);
				}
			}
			setCursor(Cursor.getDefaultCursor());
			try {
				if (prepStmt != null) {
					prepStmt.close();
					prepStmt = null;
				}
			} catch (SQLException e1) {}
			if (bUpdateAll) {
				strErrorMessage = e.getMessage();
				iProcessOption = CONTINUE_WITH_OPTIONS;
			} else {
				msg = new MessageBox();
				msg.setTitle(Messages.getString("_SQL_Exception"));
				msg.useImageCanvas("stop.gif");
				msg.askOkay(msg.formatMessage(e.getMessage()));
				objDb2forms.releaseLocks();
			}
			return false;
		}
		setCursor(Cursor.getDefaultCursor());
		return true;
	}

	// Get corresponding DbeFile object.
	private	DbeFile	getDbeFile(int row , int col) {

		String strColumnName;
		DbeFile dbeFile;

		if (vctLobFiles == null) {
			return null;
		}
		strColumnName = ((ColumnInfo)getColumnInfo().elementAt(col)).getName();
		for (int i = 0;i < vctLobFiles.size();i++) {
			dbeFile = (DbeFile)vctLobFiles.elementAt(i);
			if ((dbeFile.getRowId() == getRowIdentifier(row)) &&
				(dbeFile.getColumnName().equals(strColumnName))) {
				return dbeFile;
			}
		}
		return null;
	}

	// Get corresponding File object.
	private	File	getLobFile(int row , int col) {

		String strColumnName;
		DbeFile dbeFile;

		if (vctLobFiles == null) {
			return null;
		}
		strColumnName = ((ColumnInfo)getColumnInfo().elementAt(col)).getName();
		for (int i = 0;i < vctLobFiles.size();i++) {
			dbeFile = (DbeFile)vctLobFiles.elementAt(i);
			if ((dbeFile.getRowId() == getRowIdentifier(row)) &&
				(dbeFile.getColumnName().equals(strColumnName))) {
				return dbeFile.getFileLob();
			}
		}
		return null;
	}

	/**
	 * True when the tracked file's modification time differs from the recorded one; false when no
	 * file is tracked for the cell.
	 */
	private	boolean getLobFileUpdated(int row , int col) {

		String strColumnName;
		DbeFile dbeFile;

		if (vctLobFiles == null) {
			return false;
		}
		strColumnName = ((ColumnInfo)getColumnInfo().elementAt(col)).getName();
		for (int i = 0;i < vctLobFiles.size();i++) {
			dbeFile = (DbeFile)vctLobFiles.elementAt(i);
			if ((dbeFile.getRowId() == getRowIdentifier(row)) &&
				(dbeFile.getColumnName().equals(strColumnName))) {
				if (dbeFile.getCreateTimeStamp() != dbeFile.getFileLob().lastModified()) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	// Determine if a primary key column of the row has been changed and, if so,
	// perform the update while resolving referential integrity.
	// Returns true if the row was handled as a primary key update.
	private boolean isPrimaryKeyUpdate(int iChanged , int iRow) {

		String [] strColumns;
		String [] strValues;
		String strNew , strOld , strTable;
		int j , iCount , iCols , iSqlDatatype , iUpdate;
		Hashtable hsPKColumns;
		Enumeration enumValues;
		MessageBox msg;

		// strColumns gets the names of changed columns in grid order, and strValues later gets
		// their new values in the same order; both are sized by updateRow's change count.
		strColumns = new String[iChanged];
		iCount = 0;
		bPrimaryKeyUpdated = false;
		iCols = getColCount();
		for (j = 0;j < iCols;j++) {
			if (!getSavedRow()[j].equals(getCell(iRow , j))) {
				strColumns[iCount] = ((ColumnInfo)getColumnInfo().elementAt(j)).getName();
				iCount++;
			}
		}
		if (iCount == 0)
			return false;
		strTable = strListTable;
		if (strTable == null)
			return false;
		if (strListOwner != null) strTable = strListOwner + "." + strTable;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// isOkToUpdate returning 1 makes this a primary key update; any other result returns
		// false, leaving the row to the ordinary update path.
		iUpdate = objDb2forms.isOkToUpdate(sqlConnection, strTable, strColumns);
		if (iUpdate == 1) {
			// With primary key updates off, the row counts as handled but nothing is written, so
			// updateRow returns bPrimaryKeyUpdated, which is false.
			if (!getPrimaryKeyUpdates()) {
				strErrorMessage = Messages.getString("_Updates_not_allowed_for_primary_keys_on_this_form");
				if (bUpdateAll) {
					setCursor(Cursor.getDefaultCursor());
					iProcessOption = CONTINUE_WITH_OPTIONS;
					return true;
				}
				setCursor(Cursor.getDefaultCursor());
				msg = new MessageBox();
				msg.useImageCanvas("info.gif");
				msg.askOkay(strErrorMessage);
				select(iRow , -1);
				return true;
			}
			strValues = new String[iChanged];
			hsPKColumns = objDb2forms.getHsPKColumns();
			iCount = 0;
			for (j = 0;j < iCols;j++) {
				strNew = getCell(iRow , j);
				strOld = getSavedRow()[j];
				if (strNew.equals(strOld))	// Cell has not changed so ignore.
					continue;
				if (strNew.equals(objDb2forms.getEnterNull())) {	// User entered NULL.
					strNew = null;
				}
				iSqlDatatype = ((ColumnInfo)getColumnInfo().elementAt(j)).getDataType();
				if (getColumnFormat() != null) {
					strNew = ((ColumnFormat)getColumnFormat().elementAt(j)).parseText(strNew);
					strOld = ((ColumnFormat)getColumnFormat().elementAt(j)).parseText(strOld);
				}
				if ((strNew != null) && (strNew.length() != 0)) {
					if (bUpdateAll) {
						if (!objDb2forms.evaluateRuleDataType(0, getCell(iRow , j), iSqlDatatype, false, strNew, false)) {
							setCursor(Cursor.getDefaultCursor());
							strErrorMessage = objDb2forms.getRulesError();
							iProcessOption = CONTINUE_WITH_OPTIONS;
							return true;
						}
					} else {
						if (!objDb2forms.evaluateRuleDataType(0, getCell(iRow , j), iSqlDatatype, false, strNew)) {
							setCursor(Cursor.getDefaultCursor());
							select(iRow , j);
							return true;
						}
					}
				}
				strValues[iCount] = strNew;
				// Remember the old value of a changed primary key column.
				if (hsPKColumns.containsKey(strColumns[iCount]))
					hsPKColumns.put(strColumns[iCount], strOld);
				iCount++;
			}
			// If a primary key value is still unknown then retrieve the primary key values.
			enumValues = hsPKColumns.elements();
			while (enumValues.hasMoreElements()) {
				// A non-String value means some key column's old value is still unknown;
				// getPrimaryKeyValues fills them all, so one check is enough.
				if (enumValues.nextElement() instanceof String)
					continue;
				if (!getPrimaryKeyValues()) {
					if (bUpdateAll) {
						setCursor(Cursor.getDefaultCursor());
						strErrorMessage = Messages.getString("_Unable_to_update_because_primary_key_values_are_not_included_on_the_form");
						iProcessOption = CONTINUE_WITH_OPTIONS;
						return true;
					}
					msg = new MessageBox();
					msg.useImageCanvas("info.gif");
					msg.askOkay(Messages.getString("_Unable_to_update_because_primary_key_values_are_not_included_on_the_form"));
					setCursor(Cursor.getDefaultCursor());
					return true;
				}
				break;
			}
			// resolveRIAndUpdate changes the key together with its dependent rows. A failure
			// stores the error in batch mode and restores the row otherwise.
			if (bUpdateAll) {
				if (!objDb2forms.resolveRIAndUpdate(sqlConnection, strTable, strColumns, strValues, false)) {
					strErrorMessage = objDb2forms.getErrorMessage();
					iProcessOption = CONTINUE_WITH_OPTIONS;
				} else {
					formatRowData(iRow);
					setRowInfoTransactionType(-1 , iRow);
					bPrimaryKeyUpdated = true;
				}
			} else if (!objDb2forms.resolveRIAndUpdate(sqlConnection, strTable, strColumns, strValues)) {
				performRollback(0 , iRow);
			} else {
				formatRowData(iRow);
				if (objDb2forms.getNumberOfUncommitted() > 0) {
					logTransaction(0 , iRow);
				} else
					clearTransactionLog();
				bPrimaryKeyUpdated = true;
			}
			setCursor(Cursor.getDefaultCursor());
			return true;
		}
		setCursor(Cursor.getDefaultCursor());
		return false;
	}

	// Fill in the primary key values of the saved row; keys that are not part
	// of the grid are retrieved from the table.
	public boolean getPrimaryKeyValues() {

		Hashtable hsPKColumns;
		int j , iCols , iMissing;
		String strCol , strValue;
		Enumeration enumValues;

		hsPKColumns = objDb2forms.getHsPKColumns();
		iCols = getColCount();
		for (j = 0;j < iCols;j++) {
			strCol = ((ColumnInfo)getColumnInfo().elementAt(j)).getName();
			strValue = getSavedRow()[j];
			if (getColumnFormat() != null) {
				strValue = ((ColumnFormat)getColumnFormat().elementAt(j)).parseText(strValue);
			}
			if (hsPKColumns.containsKey(strCol))
				hsPKColumns.put(strCol, strValue);
		}
		// Count the primary key columns that still have no value.
		iMissing = 0;
		enumValues = hsPKColumns.elements();
		while (enumValues.hasMoreElements()) {
			if (!(enumValues.nextElement() instanceof String)) {
				iMissing++;
			}
		}
		// With every key value present, no query runs; otherwise only the missing ones are
		// selected.
		if (iMissing == 0)
			return true;
		return getPrimaryKeyValuesFromSelect(iMissing);
	}

	// Select the missing primary key values of the saved row from the table.
	private boolean getPrimaryKeyValuesFromSelect(int iMissing) {

		String strWhere = "";
		String [] strKeys;
		String [] strValues;
		String strTable , strKey , strSelectCols , strCol , strValue;
		Hashtable hsPKColumns;
		Enumeration enumKeys;
		PreparedStatement prepStmt;
		ResultSet results;
		int j , iCols , iSqlDatatype , iFound;

		if (sqlConnection == null)
			return false;
		strKeys = new String[iMissing];
		strValues = new String[iMissing];
		strTable = strListTable;
		if (strTable == null)
			return false;
		if (strListOwner != null) strTable = strListOwner + "." + strTable;
		if (vctParameters == null)
			vctParameters = new Vector();
		else
			vctParameters.removeAllElements();
		hsPKColumns = objDb2forms.getHsPKColumns();
		strSelectCols = "";
		j = 0;
		// Collects the keys whose values are not Strings, in Hashtable key order, as the select
		// list; strKeys keeps that order, so result column j+1 maps back to strKeys[j].
		enumKeys = hsPKColumns.keys();
		while (enumKeys.hasMoreElements()) {
			strKey = (String)enumKeys.nextElement();
			if (!(hsPKColumns.get(strKey) instanceof String)) {
				if (strSelectCols.length() != 0)
					strSelectCols += ", ";
				strSelectCols += strKey;
				strKeys[j] = strKey;
				j++;
			}
		}
		iCols = getColCount();
		try {
			// The WHERE clause matches every grid column to the saved row: LONGVARCHAR with LIKE,
			// other types with =, and a null saved value with IS NULL and no parameter. ID=7 and a
			// null NOTE give ID=? AND NOTE IS NULL with one parameter.
			for (j = 0;j < iCols;j++) {
				iSqlDatatype = ((ColumnInfo)getColumnInfo().elementAt(j)).getDataType();
				strCol = ((ColumnInfo)getColumnInfo().elementAt(j)).getName();
				strValue = getSavedRow()[j];
				if (getColumnFormat() != null) {
					strValue = ((ColumnFormat)getColumnFormat().elementAt(j)).parseText(strValue);
				}
				if (hsPKColumns.containsKey(strCol))
					hsPKColumns.put(strCol, strValue);
				if (strWhere.length() != 0)
					strWhere += " AND ";
				strWhere += strCol;
				if (strValue != null) {
					if (iSqlDatatype == Types.LONGVARCHAR)
						strWhere += " LIKE ? ";
					else
						strWhere += "=?";
					ParameterValue sqlpv = new ParameterValue(iSqlDatatype, strValue);
					vctParameters.addElement(sqlpv);
				} else {
					strWhere += " IS NULL ";
				}
			}
			prepStmt = sqlConnection.prepareStatement("SELECT " + strSelectCols + " FROM " + strTable + " WHERE " + strWhere);
			if (objDb2forms.getQueryTimeout() != -1)
				prepStmt.setQueryTimeout(objDb2forms.getQueryTimeout());
			// A null saved value added no parameter, so only the parameters collected are bound.
			for (j = 0;j < vctParameters.size();j++) {
				iSqlDatatype = ((ParameterValue)vctParameters.elementAt(j)).getDataType();
				strValue = ((ParameterValue)vctParameters.elementAt(j)).getValue();
				objDb2forms.setParameterValue(prepStmt, iSqlDatatype, j+1, strValue);
			}
			results = prepStmt.executeQuery();
			iFound = 0;
			// Only the first result row is read, so iFound is 0 or 1; no row gives false.
			if (results.next()) {
				for (j = 0;j < iMissing;j++) {
					strValues[j] = results.getString(j+1);
				}
				iFound++;
			}
			results.close();
			prepStmt.close();
			if (iFound != 1) {
				prepStmt.close();
				return false;
			}
			for (j = 0;j < iMissing;j++) {
				if (hsPKColumns.containsKey(strKeys[j]))
					hsPKColumns.put(strKeys[j], strValues[j]);
			}
			return true;
		} catch (SQLException e) {
			MessageBox msg = new MessageBox();
			msg.useImageCanvas("info.gif");
			msg.askOkay(msg.formatMessage(e.getMessage()));
			return false;
		}
	}

	/**
	 * Function that uses the character based "where" type update.
	 * This is used by Informix.
	 * @param i Row to update.
	 * @return boolean flag.
	 */
	private boolean updateRowWhere(int i) {

		PreparedStatement prepStmt;
		String strTable;
		StringBuffer bufWhere;
		int iCols;
		String strCol , strBuffer , strSet;
		boolean bCancelUpdate , bRolledBack;
		int iSqlDatatype;
		int j , iCounter;
		Vector vtSetParameters;
		Vector vtWhereParameters;

		// SET and WHERE parameters are kept apart because the SET placeholders are numbered first:
		// with 2 changed columns and 3 non-null saved values, the WHERE values are bound at
		// positions 3, 4 and 5.
		vtWhereParameters = new Vector();
		vtSetParameters = new Vector();
		prepStmt = null;

		try {
			// Get handle to the SQL connection.
			if (sqlConnection == null)
				return false;
			strTable = strListTable;
			if (strTable == null)
				return false;
			if (strListOwner != null) strTable = strListOwner + "." + strTable;
			bufWhere = new StringBuffer("");
			strSet = null;
			iCols = getColCount();
			for (j = 0;j < iCols;j++) {
				strCol = ((ColumnInfo)getColumnInfo().elementAt(j)).getName();
				iSqlDatatype = ((ColumnInfo)getColumnInfo().elementAt(j)).getDataType();
				// Changed columns go into the SET clause.
				if (!getSavedRow()[j].equals(getCell(i , j))) {
					if (strSet == null)
						strSet = strCol + "=" + "?";
					else
						strSet += "," + strCol + "=" + "?";
					// As in updateRow: the enter-null marker is NULL, the text is parsed through the
					// column format, and a value that fails its data type is refused.
					strBuffer = getCell(i , j);
					if (strBuffer.equals(objDb2forms.getEnterNull()))	// User entered NULL.
						strBuffer = null;
					if (getColumnFormat() != null)
						strBuffer = ((ColumnFormat)getColumnFormat().elementAt(j)).parseText(strBuffer);
					// The last argument is !bUpdateAll. A failure selects the cell and, in batch
					// mode, stores the rule error for updateAll.
					if (!objDb2forms.evaluateRuleDataType(0, getCell(i , j), iSqlDatatype, false, strBuffer, !bUpdateAll)) {
						setCursor(Cursor.getDefaultCursor());
						if (bUpdateAll) {
							strErrorMessage = objDb2forms.getRulesError();
							iProcessOption = CONTINUE_WITH_OPTIONS;
						}
						select(i , j);
						return false;
					}
					ParameterValue sqlpv = new ParameterValue(iSqlDatatype, strBuffer);
					vtSetParameters.addElement(sqlpv);
				}
				// All columns go into the WHERE clause with their saved values.
				strBuffer = getSavedRow()[j];
				if (!(bufWhere.length() == 0))
					bufWhere.append( " AND " );
				bufWhere.append( strCol );
				// An empty saved value or the display-null text is matched with IS NULL and adds
				// no parameter.
				if ((strBuffer.length() != 0) && !strBuffer.equals(objDb2forms.getDisplayNull())) {
					bufWhere.append( "=?" );
					ParameterValue sqlpv = new ParameterValue(iSqlDatatype, strBuffer);
					vtWhereParameters.addElement(sqlpv);
				} else {
					bufWhere.append( " IS NULL" );
				}
			}
			prepStmt = sqlConnection.prepareStatement("UPDATE " + strTable + " SET " + strSet +
				" WHERE " + bufWhere.toString());
			int setCtr = vtSetParameters.size();
			for (iCounter = 0;iCounter < setCtr;iCounter++) {
				iSqlDatatype = ((ParameterValue)vtSetParameters.elementAt(iCounter)).getDataType();
				strBuffer = ((ParameterValue)vtSetParameters.elementAt(iCounter)).getValue();
				// SET values are trimmed, with null or empty binding SQL NULL; WHERE values are
				// trimmed as well.
				if ((strBuffer == null) || (strBuffer.length() == 0))
					prepStmt.setNull(iCounter+1, iSqlDatatype);
				else
					objDb2forms.setParameterValue(prepStmt, iSqlDatatype, iCounter+1, strBuffer.trim());
			}
			int whereCtr = vtWhereParameters.size();
			for (iCounter = 0;iCounter < whereCtr;iCounter++) {
				iSqlDatatype = ((ParameterValue)vtWhereParameters.elementAt(iCounter)).getDataType();
				strBuffer = ((ParameterValue)vtWhereParameters.elementAt(iCounter)).getValue();
				strBuffer = strBuffer.trim();
				objDb2forms.setParameterValue(prepStmt, iSqlDatatype, iCounter+1+setCtr, strBuffer);
			}
			bCancelUpdate = false;
			prepStmt.executeUpdate();
			objDb2forms.setNumberOfUncommitted(objDb2forms.getNumberOfUncommitted() + 1);
			if (objDb2forms.getConfirmUpdate()) {
				MessageBox msg = new MessageBox();
				msg.useImageCanvas("info.gif");
				msg.addChoice(Messages.getString("_OK"));
				// Cancel is offered only when autocommit is off.
				if (!sqlConnection.getAutoCommit())
					msg.addChoice(Messages.getString("_Cancel"));
				strBuffer = msg.ask(Messages.getString("_1_row_in_the_database_will_be_updated"));
				if (strBuffer.equals(Messages.getString("_Cancel")))
					bCancelUpdate = true;	// Force rollback.
			}

			// Perform a commit if necessary based on the commit scope or get confirmation from
			// the user if this update should be canceled.
			bRolledBack = objDb2forms.CheckForCommit(bCancelUpdate);
			if (bCancelUpdate && bRolledBack) {	// Perform rollback.
				performRollback(0, i);
			} else {
				formatRowData(i);
				for (int iCol = 0;iCol < iCols;iCol ++) {
					if (getColIsLob(iCol))
						checkForLobUpdate(i , iCol);
				}
				if (bUpdateAll) {
					setRowInfoTransactionType(-1 , i);
				} else {
					if (objDb2forms.getNumberOfUncommitted() > 0) {
						logTransaction(0 , i);
					} else
						clearTransactionLog();
				}
			}
			if (prepStmt != null) {
				prepStmt.close();
				prepStmt = null;
			}
		} catch (SQLException e) {
			if (!bReplaceAll && !bUpdateAll) {
				bRolledBack = objDb2forms.CheckForCommit(true);
				if (bRolledBack && bReplace) {
					performRollback(0, i);
				}
			}
			setCursor(Cursor.getDefaultCursor());
			if (bUpdateAll) {
				strErrorMessage = e.getMessage();
				iProcessOption = CONTINUE_WITH_OPTIONS;
			} else {
				MessageBox msg = new MessageBox();
				msg.setTitle(Messages.getString("_SQL_Exception"));
				msg.useImageCanvas("stop.gif");
				msg.askOkay(msg.formatMessage(e.getMessage()));
				objDb2forms.releaseLocks();
			}
			return false;
		}
		return true;
	}

	/**
	 * Deletes by matching every column to its saved value, for forms where isInformix() is true. A
	 * saved display-null text uses IS NULL and adds no parameter; the others are bound in column
	 * order. Confirmation, commit check and logging follow deleteRow.
	 */
	private boolean deleteRowWhere(int i) {

		PreparedStatement prepStmt;
		String strTable;
		StringBuffer bufWhere;
		int iCols;
		String strCol , strBuffer;
		boolean bCancelUpdate , bRolledBack;
		int iSqlDatatype;
		int j;
		Vector vtParameters;
		ParameterValue sqlpv;

		vtParameters = new Vector();
		prepStmt = null;

		try {
			// Get handle to the SQL connection.
			if (sqlConnection == null)
				return false;
			strTable = strListTable;
			if (strTable == null)
				return false;
			if (strListOwner != null) strTable = strListOwner + "." + strTable;
			bufWhere = new StringBuffer("");
			iCols = getColCount();
			String strCol2;
			int iType, iCounter;
			for (j = 0;j < iCols;j++) {
				strCol = ((ColumnInfo)getColumnInfo().elementAt(j)).getName();
				iType = ((ColumnInfo)getColumnInfo().elementAt(j)).getDataType();
				if (!(bufWhere.length() == 0))
					bufWhere.append( " AND " );
				strCol2 = strCol;
				// A NULL column, shown as the display-null text, is matched with IS NULL.
				if (getSavedRow()[j].equals(objDb2forms.getDisplayNull())) {
					strCol2 += " IS NULL";
				} else {
					strCol2 += "=" + "?";
					sqlpv = new ParameterValue(iType, getSavedRow()[j]);
					vtParameters.addElement(sqlpv);
				}
				bufWhere.append( strCol2 );
			}
			bCancelUpdate = false;
			prepStmt = sqlConnection.prepareStatement("DELETE FROM " +
				strTable + " WHERE " + bufWhere.toString());
			int paramCtr = vtParameters.size();
			for (iCounter = 0;iCounter < paramCtr;iCounter++) {
				iSqlDatatype = ((ParameterValue)vtParameters.elementAt(iCounter)).getDataType();
				strBuffer = ((ParameterValue)vtParameters.elementAt(iCounter)).getValue();
				objDb2forms.setParameterValue(prepStmt, iSqlDatatype, iCounter+1, strBuffer);
			}
			// Perform the delete.
			bCancelUpdate = false;
			prepStmt.executeUpdate();
			// Perform a commit if necessary based on the commit scope or get confirmation from
			// the user if this delete should be canceled.
			objDb2forms.setNumberOfUncommitted(objDb2forms.getNumberOfUncommitted() + 1);
			if (objDb2forms.getConfirmDelete()) {
				MessageBox msg = new MessageBox();
				msg.useImageCanvas("info.gif");
				msg.addChoice(Messages.getString("_OK"));
				msg.addChoice(Messages.getString("_Cancel"));
				strBuffer = msg.ask(Messages.getString("_1_row_in_the_database_will_be_deleted"));
				if (strBuffer.equals(Messages.getString("_Cancel")))
					bCancelUpdate = true;
			}
			bRolledBack = objDb2forms.CheckForCommit(bCancelUpdate);
			if (bCancelUpdate && bRolledBack) {	// Perform rollback.
				performRollback(2 , i);
				prepStmt.close();
				setCursor(Cursor.getDefaultCursor());
				return false;
			}
			if (bUpdateAll) {
				setRowInfoTransactionType(6 , i);
			} else {
				if (objDb2forms.getNumberOfUncommitted() > 0) {
					logTransaction(2 , i);
				} else
					clearTransactionLog();
			}
			prepStmt.close();
		} catch (SQLException e) {
			if (bUpdateAll) {
				strErrorMessage = e.getMessage();
				iProcessOption = CONTINUE_WITH_OPTIONS;
			} else {
				// Error -206 here is treated as a multi-table select.
				if (e.getErrorCode() == -206) {
					MessageBox msg = new MessageBox();
					msg.useImageCanvas("exclam.gif");
					msg.askOkay(Messages.getString("_Editing_is_not_allowed_when_there_are_multiple_tables"));
				} else {
					MessageBox msg = new MessageBox();
					msg.setTitle(Messages.getString("_SQL_Exception"));
					msg.useImageCanvas("stop.gif");
					msg.askOkay(msg.formatMessage(e.getMessage()));
				}
			}
			return false;
		}
		return true;

	}

	/**
	 * Select the saved row for update so that it can be updated or deleted
	 * through the cursor.
	 * @return true if the row was found.
	 */
	private boolean selectForUpdate(int i) {

		ResultSet results;
		int iCols , j , t;
		String strBuffer;
		String strTypeName;
		int iSqlDatatype;

		// Cleared on every call, so only this call's -952 error sets it.
		bRowLocked = false;

		if (sqlConnection == null)
			return false;
		if (i == -1)
			return false;

		if (sqlSelectForUpdate == null) {
			if (!createSelectRow())
				return false;
		}
		try {
			// Set the parameters.
			t = 1;
			iCols = getColCount();
			for (j = 0;j < iCols;j++) {
				iSqlDatatype = ((ColumnInfo)getColumnInfo().elementAt(j)).getDataType();
				strTypeName = ((ColumnInfo)getColumnInfo().elementAt(j)).getDataTypeName();
				if (strTypeName.equals("CLOB")) continue;
				if (strTypeName.equals("BLOB")) continue;
				if (iSqlDatatype == Types.LONGVARBINARY) continue;
				strBuffer = getSavedRow()[j];
				if (strBuffer != null) {
					if (strBuffer.equals(objDb2forms.getDisplayNull())) {
						strBuffer = null;
					}
				}
				if (getColumnFormat() != null) {
					strBuffer = ((ColumnFormat)getColumnFormat().elementAt(j)).parseText(strBuffer);
				}
				if (strBuffer == null) {
					sqlSelectForUpdate.setNull(t, iSqlDatatype);
					sqlSelectForUpdate.setInt(t+1, 1);	// Set isnull param.
				} else {
					objDb2forms.setParameterValue(sqlSelectForUpdate, iSqlDatatype, t, strBuffer);
					sqlSelectForUpdate.setInt(t+1, 0);	// Set isnull param.
				}
				t += 2;
			}
			if (objDb2forms.getQueryTimeout() != -1)
					sqlSelectForUpdate.setQueryTimeout(objDb2forms.getQueryTimeout());

			results = sqlSelectForUpdate.executeQuery();
			// Count the matching rows when not all table columns are part of the select.
			iRowsAffected = 0;
			// When the select does not cover every table column, the matches are counted into
			// iRowsAffected and the query is run again, so the cursor starts before the first row;
			// otherwise iRowsAffected stays 0.
			if (!getAllColumnsIncluded()) {
				while (results.next()) {
					iRowsAffected++;
				}
				results = sqlSelectForUpdate.executeQuery();
			}
			// next() leaves the cursor on the row, which the following WHERE CURRENT OF statements
			// update or delete.
			if (!results.next()) {	// Row deleted.
				return false;
			}
		} catch (SQLException e) {
			if (e.getErrorCode() == -952) {
				bRowLocked = true;
				return false;
			}
			MessageBox msg = new MessageBox();
			msg.setTitle(Messages.getString("_SQL_Exception"));
			msg.useImageCanvas("stop.gif");
			msg.askOkay(msg.formatMessage(e.getMessage()));
			return false;
		}
		return true;
	}

	private boolean createSelectRow() {

		return createSelectRow(true);
	}

	/**
	 * Selects every column except LONGVARBINARY from owner.table, with one WHERE term per non-LOB
	 * column: (col=? OR (?=1 AND col IS NULL)), using LIKE for LONGVARCHAR. ID INTEGER and DOC
	 * CLOB give SELECT ID,DOC FROM o.t WHERE (ID=? OR (?=1 AND ID IS NULL)). The update form adds
	 * FOR UPDATE OF the same columns and names the cursor; a previous statement of the same kind
	 * is closed first.
	 */
	private boolean createSelectRow(boolean bForUpdate) {

		String strCol;
		String strTable;
		StringBuffer bufColumns, bufWhere;
		String strValue;
		String strTypeName;
		int iSqlDatatype;
		int iCols;
		int j;
		String strErrMessage;

		try {
			if (sqlConnection == null)
				return false;
			strTable = strListTable;
			if (strTable == null)
				return false;
			if (strListOwner != null) strTable = strListOwner + "." + strTable;
			bufColumns = new StringBuffer("");
			bufWhere = new StringBuffer("");
			iCols = getColCount();
			for (j = 0;j < iCols;j++) {
				strCol = ((ColumnInfo)getColumnInfo().elementAt(j)).getName();
				iSqlDatatype = ((ColumnInfo)getColumnInfo().elementAt(j)).getDataType();
				strTypeName = ((ColumnInfo)getColumnInfo().elementAt(j)).getDataTypeName();
				if (iSqlDatatype == Types.LONGVARBINARY) continue;
				// Columns in update statement.
				if (!(bufColumns.length() == 0))
					bufColumns.append(",");		// Place a comma separator.
				bufColumns.append(strCol);
				if (strTypeName.equals("CLOB")) continue;
				if (strTypeName.equals("BLOB")) continue;
				// Values in the search clause.
				if (!(bufWhere.length() == 0))
					bufWhere.append(" AND ");
				bufWhere.append("(" + strCol );
				if (iSqlDatatype == Types.LONGVARCHAR) {
					bufWhere.append(" LIKE ?");
				} else {
					bufWhere.append("=?");
				}
				bufWhere.append(" OR (?=1 AND ");
				bufWhere.append(strCol);
				bufWhere.append(" IS NULL))"); // Support null values also.
			}
			strValue = "SELECT " + bufColumns.toString() + " FROM " + strTable;
			if (bufWhere.length() != 0)
				strValue += " WHERE " + bufWhere.toString();
			if (bForUpdate) {
				strValue += " FOR UPDATE OF " + bufColumns.toString();
				if (sqlSelectForUpdate != null)
					sqlSelectForUpdate.close();
				sqlSelectForUpdate = sqlConnection.prepareStatement(strValue);
				sqlSelectForUpdate.setCursorName(strCursorName);
			} else {
				if (sqlSelectRow != null)
					sqlSelectRow.close();
				sqlSelectRow = sqlConnection.prepareStatement(strValue);
			}
		} catch (SQLException e) {
			MessageBox msg = new MessageBox();
			msg.useImageCanvas("exclam.gif");
			if (e.getErrorCode() == -206) {
				strErrMessage = Messages.getString("_Editing_is_not_allowed_when_there_are_multiple_tables");
			} else {
				strErrMessage = msg.formatMessage(e.getMessage());
			}
			msg.askOkay(strErrMessage);
			return false;
		}
		return true;
	}

	// Determine if all the table columns are included as part of this select.
	private boolean getAllColumnsIncluded() {

		// The table's column count is fetched once per prepared select, since setSqlSelect resets
		// iUpdateTableCols to 0; a failed count answers false.
		if (iUpdateTableCols == 0)
			if (!getTableColumnCount()) return false;
		if (iUpdateTableCols == getColCount())
			return true;
		else
			return false;
	}

	/**
	 * Function that gets the number of columns in the table being
	 * updated and stores it in iUpdateTableCols.
	 * @return boolean  True if the column count was retrieved.
	 */
	private boolean getTableColumnCount() {

		String strTable;
		ResultSet results;
		Statement stmt;
		ResultSetMetaData rsMetaData;

		try {
			// The connection is read again from the form on each call. SELECT * with an
			// always-false condition returns no rows, only metadata, whose column count is stored.
			sqlConnection = objDb2forms.getConnection();
			if (sqlConnection == null)
				return false;
			strTable = strListTable;
			if (strTable == null)
				return false;

			if (strListOwner != null)
				strTable = strListOwner + "." + strTable;

			stmt = sqlConnection.createStatement();
			if (objDb2forms.getQueryTimeout() != -1)
				stmt.setQueryTimeout(objDb2forms.getQueryTimeout());
			results = stmt.executeQuery("SELECT * FROM " + strTable + " WHERE 0=1");
			rsMetaData = results.getMetaData();
			iUpdateTableCols = rsMetaData.getColumnCount();
			results.close();
			results = null;
			stmt.close();

		} catch (SQLException e) {
			MessageBox msg = new MessageBox();
			msg.setTitle(Messages.getString("_SQL_Exception"));
			msg.useImageCanvas("stop.gif");
			msg.askOkay(msg.formatMessage(e.getMessage()));
			return false;
		}
		return true;
	}

	// Perform a rollback of the transactions.
	// iOption is the transaction type; for an update (0) the row iRow
	// is reset to the saved row when iRow is a valid row. iRow follows the logged
	// rows put back or removed before it; its index afterwards is returned.
	private int performRollback(int iOption , int iRow) {

		DbeGridLog objGridLog;
		int iLogCtr;

		// Undo the transactions in the log starting from the last transaction
		// in reverse order.
		if (vctTransactionLog != null) {
			iLogCtr = vctTransactionLog.size();
			// Walking back from the newest entry keeps row numbers valid. With iRow 5, an insert
			// logged at row 2 is removed, so iRow becomes 4; a delete logged at row 3 is then
			// re-inserted, 3 being at most 4, so iRow is 5 again.
			for (int i = iLogCtr-1;i >= 0;i--) {
				objGridLog = (DbeGridLog)vctTransactionLog.elementAt(i);
				switch (objGridLog.getTransactionType()) {
					case 0:	// Reset row to pre-update.
						setRow(objGridLog.getRowNumber(), objGridLog.getRowData());
						break;
					case 1:	// Remove the row.
						removeRow(objGridLog.getRowNumber());
						if (objGridLog.getRowNumber() < iRow)
							iRow--;
						break;
					case 2:	// Insert row back in grid.
						insertRow(objGridLog.getRowData(), objGridLog.getRowNumber());
						if (objGridLog.getRowNumber() <= iRow)
							iRow++;
						break;
				}
			}
		}
		if (iOption == 0) {
			if ((iRow >= 0) && (iRow <= getRowCount())) {
				// For an update, the saved row is copied over the grid row, giving it back the
				// values it had before the current edit.
				System.arraycopy(getSavedRow(), 0, getRow(iRow), 0, getColCount());
			}
		}
		repaint();
		clearTransactionLog();
		return iRow;
	}

	/**
	 * Function that formats the changed cells of the grid row.
	 * @param row  Row of the grid to format.
	 */
	private void formatRowData(int row) {

		String strDbValue;
		int iCols;
		int j;

		iCols = getColCount();
		for (j = 0;j < iCols;j++) {
			strDbValue = getCell(row , j);
			if (getSavedRow()[j].equals(strDbValue))
				continue;
			if (strDbValue.equals(objDb2forms.getEnterNull())) {
				setCell(row , j , objDb2forms.getDisplayNull());
				strDbValue = null;
			} else {
				if (getColumnFormat() != null) {
					setCell(row , j , ((ColumnFormat)getColumnFormat().elementAt(j)).formatText(strDbValue));
				} else if (((ColumnInfo)getColumnInfo().elementAt(j)).getScale() > 0) {
						setCell(row , j , formatTextDefault(strDbValue, ((ColumnInfo)getColumnInfo().elementAt(j)).getScale()));
				}
			}
		}
		repaint();
	}

	// Format a string of numeric data.
	private	String	formatTextDefault(String value , int scale) {

		double d;
		if (value == null) {
			return "";
		}
		try {
			decimalFormat.setGroupingUsed(false);
			decimalFormat.setMaximumFractionDigits(scale);
			decimalFormat.setMinimumFractionDigits(scale);
			d = Double.valueOf(value).doubleValue();
			value = decimalFormat.format(d);
		} catch (NumberFormatException e) {
		}
		return value;
	}

	// Log transactions so that a rollback may occur.
	private void logTransaction(int iStatementValue , int iRowNumber) {

		int iCols;
		DbeGridLog	objGridLog;
		String strSavedRow [];

		iCols = getColCount();
		objGridLog = new DbeGridLog();
		strSavedRow = new String[iCols];
		System.arraycopy(getSavedRow(), 0, strSavedRow, 0, iCols);
		objGridLog.setTransactionType(iStatementValue);
		objGridLog.setRowNumber(iRowNumber);
		// Inserts store no row data, since performRollback only removes them by row number.
		if (iStatementValue != 1)
			objGridLog.setRowData(strSavedRow);
		if (vctTransactionLog == null) {
			vctTransactionLog = new Vector();
		}
		vctTransactionLog.addElement(objGridLog);
	}

	private	void clearTransactionLog() {

		if (vctTransactionLog != null) {
			vctTransactionLog.removeAllElements();
		}
	}

	// Determine if the row as been changed.
	public boolean isRowModified(int i) {

		String strBuffer;
		int iCols;
		int j;

		if ((i < 0) || (i > getRowCount()))
			return false;
		iCols = getColCount();

		for (j = 0;j < iCols;j++) {
			strBuffer = getCell(i , j);
			if (!getSavedRow()[j].equals(strBuffer)) {
				return true;
			} else if (getColIsLob(j)) {
				if (getLobFileUpdated(i , j))
					return true;
			}
		}
		return false;
	}

	// Clean up resources.
	public void cleanUp() {

		select(-1 , -1);
		try {
			cleanUpLobFiles();
			if (sqlSelectForUpdate != null) {
				sqlSelectForUpdate.close();
			}
		} catch (SQLException e) {}
	}

	// Clean up LOB files and resources upon exit.
	private	void cleanUpLobFiles() {

		DbeFile dbeFile;

		if (vctLobFiles == null) {
			return;
		}
		try {
			for (int i = 0;i < vctLobFiles.size();i++) {
				dbeFile = (DbeFile)vctLobFiles.elementAt(i);
				if (dbeFile.getIsTemporary()) {
					dbeFile.getFileLob().delete();
				}
			}
		} catch (Exception e) {
			System.out.println(Messages.getString("_Error_deleting_temporary_file"));
		}
		vctLobFiles.removeAllElements();
	}

	// Clean up LOB files associated with a particular row.
	private	void cleanUpRowLobFiles(int row) {

		DbeFile dbeFile;

		if (vctLobFiles == null) {
			return;
		}
		try {
			for (int i = 0;i < vctLobFiles.size();i++) {
				dbeFile = (DbeFile)vctLobFiles.elementAt(i);
				if (dbeFile.getRowId() == getRowIdentifier(row)) {
					if (dbeFile.getIsTemporary()) {
						dbeFile.getFileLob().delete();
					}
					vctLobFiles.removeElementAt(i);
					i--;
				}
			}
		} catch (Exception e) {
			System.out.println(Messages.getString("_Error_deleting_temporary_file"));
		}
	}

	/**
	 * Only the selected row's tracked LOB files are discarded here.
	 */
	private	void undoRow() {

		cleanUpRowLobFiles(getSelectedIndex());
	}

	public void onClick(int iRow , int iCol) {}

	/**
	 * In edit-grid mode, a double click with a row selected opens the edit dialog. Otherwise, on a
	 * LOB column, a column without LOB info opens the LOB dialog and then displays from the
	 * selected cell, and one with info is displayed at once.
	 */
	public	void	onDoubleClick(int iRow , int iCol) {

		DlgLob	objDbeDlgLob;
		DlgEdit objDlgEdit;
		LobInfo	lobInfo;

		if (bEditGrid) {
			if (getSelectedIndex() != -1) {
				objDlgEdit = new DlgEdit();
				objDlgEdit.show(this, objDb2forms);
			}
			return;
		}
		if (getColIsLob(iCol)) {
			lobInfo = getColLobInfo(iCol);
			if (lobInfo == null) {
				objDbeDlgLob = new DlgLob();
				if (objDbeDlgLob.show(this)) {
					objDbeDlgLob.displayLob(getSelectedIndex(), getSelectedColumn());
				}
			} else {
				displayLob(iRow , iCol);
			}
		}
	}

	public	void onEnterRow(int iOldRow) {

		// In edit mode, entering a row calls saveRow for it; the write paths compare the grid
		// against getSavedRow().
		if (getEditMode()) {
			saveRow(iOldRow);
		}
	}

	/**
	 * In save-at-end mode, leaving a row only records whether it was modified or inserted; this is
	 * skipped while updateAll runs. Otherwise a pending insert or delete is written now and any
	 * other row goes through updateRow: on failure the row is selected again and kept marked, on
	 * success its flags are reset and its LOB file records dropped.
	 */
	public	void onLeaveRow(int iOldRow) {

		if (getEditMode()) {
			if ((iOldRow < 0) || (iOldRow > getRowCount()))
				return;
			if (getSaveAtEnd()) {
				if (bUpdateAll) return;
				if (getRowInfoTransactionType(iOldRow) != 1 &&
					getRowInfoTransactionType(iOldRow) != 2) {
					setRowModified(isRowModified(iOldRow));
				}
				if (getRowInfoTransactionType(iOldRow) == 1) {
					setInsertedRow(true);
				}
				return;
			} else {
				if (getInsertedRow()) {
					if (!insertRow(iOldRow)) {
						if (getSelectedIndex() != iOldRow)
							select(iOldRow , -1);
						setRowModified(true);
						setInsertedRow(true);
					} else {
						setInsertedRow(false);
						setRowModified(false);
						cleanUpRowLobFiles(iOldRow);
					}
					return;
				} else if (getDeletedRow()) {
					// A failed delete clears the deleted flag, so the row stays in place.
					if (!deleteRow(iOldRow))
						setDeletedRow(false);
					return;
				}
			}
			if (updateRow(iOldRow)) {
				setRowModified(false);
				cleanUpRowLobFiles(iOldRow);
			} else {
				if (getSelectedIndex() != iOldRow)
					select(iOldRow , -1);
				setRowModified(isRowModified(iOldRow));
			}
		}
	}

	public	void onEnterCell(int iRow , int iCol) {}

	public	void onLeaveCell(int iRow , int iCol) {}

	public	void onExit(int iOldRow , int iOldCol) {

		objDb2forms.performExit();
	}

	/**
	 * Matches the action against the localized labels for Update All, Undo All (with a prompt) and
	 * Undo Row; any other text is ignored.
	 */
	public	void	onAction(String strAction) {
		if (strAction.equals(Messages.getString("_Update_All")))
			updateAll();
		else if (strAction.equals(Messages.getString("_Undo_All")))
			undoAll(true);
		else if (strAction.equals(Messages.getString("_Undo_Row")))
			undoRow();
		else return;
	}

	// Decode a string of 4-digit hex values into characters.
	private String decodeHex(String inString) {

		StringBuffer outBuf = new StringBuffer();
		int j;

		for (int i = 0;i < inString.length();i+= 4) {
			try {
				// Each group of four digits becomes one char, so '0041' gives 65, the char 'A'; a
				// group that is not valid hex is skipped.
				j = Integer.parseInt(inString.substring(i, i+4), 16);
				outBuf.append((char)j);
			} catch (NumberFormatException e) {
			}
		}
		return outBuf.toString();
	}

	// Convert a string of hex digits to character format.
	private	String	UnhexifyString(String hexString) {

		String decodedString = "";
		char decodedChar, found_nibble;
		byte b[];

		b = hexString.getBytes();
		int size = b.length;

		// Bytes are read in pairs; any exception, such as an odd byte count running past the end,
		// makes the result null.
		try {
			for (int i = 0;i < size;i+= 2) {
				found_nibble = (char)b[i];
				if (found_nibble > '9')
					found_nibble -= 'A' - 10;
				else
					found_nibble -= '0';
				decodedChar = (char)(b[i] << 4);
				found_nibble = (char)b[i+1];
				if (found_nibble > '9')
					found_nibble -= 'A' - 10;
				else
					found_nibble -= '0';
				decodedChar += found_nibble;
				decodedString += "" + decodedChar;
			}
		} catch (Exception e) {
			decodedString = null;
		}
		return decodedString;
	}

	// Convert a string of character data to hex digit format.
	public	String	formatHex(String inText) {

		String hexString = "";
		byte b[];
		int value;
		int size;

		// The bytes come from the platform default charset, so the hex output depends on that
		// charset.
		b = inText.getBytes();
		size = b.length;
		for (int i = 0;i < size;i++) {
			// Each byte is masked to 0 to 255 before conversion and always gives two digits, for
			// example 10 gives "0a".
			value = b[i] & 0xFF;
			hexString += ((value < 16 ? "0" : "") + Integer.toHexString(value));
		}
		return hexString;
	}
}
