/*
 * Runs a database form: an AWT panel with a status line, built by startForm from a properties file
 * with one grid and shown in its own frame until closing it calls performExit. The connection
 * opens on first use with auto-commit off; when an owner form is set, it supplies the connection,
 * the failure flag and the uncommitted count instead. Statements are counted and committed once
 * the count reaches the commit scope, or rolled back on request. Text is checked and bound by SQL
 * type, and a row is updated by its primary key: isOkToUpdate fills the key map, and every value
 * in it must be a String before resolveRIAndUpdate runs.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

// The form: it holds its controls and a status line, owns the connection and the commit scope,
// and gives the controls the data type rules, the primary key updates and the LOB display.
public class DB2Forms extends Panel {

	public static final String CLOBTEXT = Messages.getString("_<CLOB>");
	public static final String BLOBTEXT = Messages.getString("_<BLOB>");

	/**
	 * These are kept only so getConnection can open the connection; an empty user or password
	 * reaches the driver as null.
	 */
	private String		strUrl;
	private String		strUser;
	private String		strPassword;
	/**
	 * Opened by getConnection and closed by performExit; a form with an owner never sets it,
	 * because it always asks the owner.
	 */
	private Connection	objConnection = null;
	/**
	 * While this is true, getConnection returns without trying to open a connection; only
	 * setConnectionFailed changes it.
	 */
	private boolean		bConnectionFailed = false;
	private DB2Forms	objOwner = null;
	/**
	 * Cached after the first successful driver lookup; null means the quote string has not been
	 * looked up yet.
	 */
	private String		strIdQuote = null;
	/**
	 * A Boolean rather than a boolean, so that null can mean the product has not been checked yet.
	 */
	private Boolean		objInformix = null;
	/**
	 * Counts the statements since the last commit or rollback; it is used only on a form without
	 * an owner.
	 */
	private int			iUncommitted = 0;
	/**
	 * The number of statements to gather before an automatic commit; zero or less turns the
	 * automatic commit in CheckForCommit off.
	 */
	private int			iCommitScope = 1;
	private boolean		bConfirmUpdate = false;
	private boolean		bConfirmInsert = false;
	private boolean		bConfirmDelete = false;
	/**
	 * Records whether the last getReferBackValue call found the named control.
	 */
	private boolean		bControlFound = false;
	/**
	 * Set by evaluateRuleDataType, and null when the last value passed.
	 */
	private String		strRulesError;
	/**
	 * Set by resolveRIAndUpdate to the message of its last failure; null after a success.
	 */
	private String		strErrorMessage;
	/**
	 * Maps primary key column names, as quoted by enquoteIdentifier, to their values. isOkToUpdate
	 * replaces the whole table, so a reference taken from getHsPKColumns goes stale after each
	 * call.
	 */
	private Hashtable	hsPKColumns = new Hashtable();
	private Label		lblStatus = new Label("");

	public DB2Forms() {

		// The BorderLayout keeps the status label at the south edge while startForm puts the grid
		// in the center.
		super(new BorderLayout());
		add(lblStatus, BorderLayout.SOUTH);
	}

	/**
	 * Only stores the values; nothing is opened until getConnection is called.
	 */
	public void setConnectionInfo(String strUrl, String strUser, String strPassword) {

		this.strUrl = strUrl;
		this.strUser = strUser;
		this.strPassword = strPassword;
	}

	public void setDb2FormsOwner(DB2Forms owner) { this.objOwner = owner; }

	public DB2Forms getDb2FormsOwner() { return objOwner; }

	// Opens the connection on first use; a form with an owner shares the owner's connection.
	public Connection getConnection() {

		// Delegating first means an owned form never opens a connection of its own, even when
		// connection info was set on it.
		if (objOwner != null)
			return objOwner.getConnection();
		// When the failure flag is set, no further attempt is made; an open connection is returned
		// as it is.
		if ((objConnection != null) || bConnectionFailed)
			return objConnection;
		try {
			// emptyToNull turns an empty user or password into null before it goes to
			// DriverManager.
			objConnection = DriverManager.getConnection(strUrl, emptyToNull(strUser), emptyToNull(strPassword));
			// With auto-commit off, the form counts statements and decides itself when to commit
			// or roll back.
			objConnection.setAutoCommit(false);
		} catch (SQLException e) {
			// Left null, so a later call tries again and shows its error again.
			objConnection = null;
			showError(e.getMessage());
		}
		return objConnection;
	}

	// The connection as it is now, without opening one.
	private Connection getOpenConnection() {

		// Unlike getConnection, this never opens a connection, so commit, rollback and metadata
		// lookups do nothing while none exists.
		return (objOwner != null) ? objOwner.getOpenConnection() : objConnection;
	}

	public void setConnectionFailed(boolean bFailed) {

		// The flag lives on whichever form owns the connection.
		if (objOwner != null)
			objOwner.setConnectionFailed(bFailed);
		else
			this.bConnectionFailed = bFailed;
	}

	public int getQueryTimeout() { return -1; }

	public String getIdentifierQuoteString() {

		Connection con;

		// The value is cached only after a successful driver lookup. With no connection, or on an
		// error, a double quote is returned and nothing is cached, so a later call asks again.
		if (strIdQuote != null)
			return strIdQuote;
		con = getOpenConnection();
		if (con == null)
			return "\"";
		try {
			strIdQuote = con.getMetaData().getIdentifierQuoteString();
		} catch (SQLException e) {
			return "\"";
		}
		return strIdQuote;
	}

	public boolean isInformix() {

		Connection con;

		// True when the product name contains Informix; the answer is cached only once an open
		// connection has given it.
		if (objInformix != null)
			return objInformix.booleanValue();
		con = getOpenConnection();
		if (con == null)
			return false;
		try {
			objInformix = Boolean.valueOf(con.getMetaData().getDatabaseProductName().indexOf("Informix") > -1);
		} catch (SQLException e) {
			return false;
		}
		return objInformix.booleanValue();
	}

	public boolean isWindowsOs() {

		// The empty default makes a missing property give false rather than fail.
		return System.getProperty("os.name", "").startsWith("Windows");
	}

	// Started from main, the form is an application in its own frame.
	public boolean isApplet() { return false; }

	public boolean getShowFrame() { return true; }

	public boolean getBrowserStop() { return false; }

	public void showStatus(String strText) {

		lblStatus.setText(strText);
	}

	public DbeAttributes getControlByName(String strName) {

		// Only the direct children of this panel are searched, and the first one with the name is
		// returned.
		for (Component objComponent : getComponents()) {
			if ((objComponent instanceof DbeAttributes) && strName.equals(((DbeAttributes)objComponent).getControlName()))
				return (DbeAttributes)objComponent;
		}
		return null;
	}

	public String getReferBackValue(String strName, int iCol, int iRow) {

		DbeAttributes objControl = getControlByName(strName);

		// Recorded so that a caller can tell a missing control from a control whose value is null.
		bControlFound = (objControl != null);
		if (objControl == null)
			return null;
		return objControl.getReferBackValue(iCol, iRow);
	}

	public boolean getControlFound() { return bControlFound; }

	public String getDisplayNull() { return "-"; }

	public String getEnterNull() { return "NULL"; }

	public String getEnterDefault() { return "DEFAULT"; }

	// An ordinary upper-case identifier stays as it is; any other is quoted, inner quotes doubled.
	public static String enquoteIdentifier(String strName, String strQuote) {

		// With no quote string, or a blank one, names are returned unquoted.
		if ((strName == null) || (strQuote == null) || (strQuote.trim().length() == 0))
			return strName;
		// Example, with a double quote: ORDERS stays ORDERS, while Orders and 1ST become "Orders"
		// and "1ST", and a"b becomes "a""b".
		if (strName.matches("[A-Z][A-Z0-9_]*"))
			return strName;
		return strQuote + strName.replace(strQuote, strQuote + strQuote) + strQuote;
	}

	// The name as the catalog spells it: a quoted name loses its quotes, an unquoted one is upper-cased.
	public static String toLookupValue(String strName, String strQuote) {

		int iLen;

		if (strName == null)
			return null;
		strName = strName.trim();
		if ((strQuote != null) && (strQuote.trim().length() > 0)) {
			iLen = strQuote.length();
			// The length check needs both quotes to be present. With a double quote, "My""Tab"
			// becomes My"Tab, orders becomes ORDERS, and a lone quote mark is upper-cased as it
			// is.
			if ((strName.length() >= 2 * iLen) && strName.startsWith(strQuote) && strName.endsWith(strQuote))
				return strName.substring(iLen, strName.length() - iLen).replace(strQuote + strQuote, strQuote);
		}
		return strName.toUpperCase();
	}

	// A new empty file with the extension in the folder (the system's temporary folder when the
	// folder does not exist); null when none can be made.
	public static File getTempFile(String strExt, File objDir) {

		String strSuffix = ".tmp";

		// An extension is accepted with or without its dot, so pdf and .pdf both give the suffix
		// .pdf; a null or blank extension gives .tmp.
		if ((strExt != null) && (strExt.trim().length() > 0))
			strSuffix = strExt.trim().startsWith(".") ? strExt.trim() : "." + strExt.trim();
		// With a null folder, createTempFile uses the system's temporary folder.
		if ((objDir != null) && !objDir.isDirectory())
			objDir = null;
		try {
			// Each file name begins with dbe, and the file already exists, empty, when it is
			// returned.
			return File.createTempFile("dbe", strSuffix, objDir);
		} catch (IOException e) {
			return null;
		}
	}

	// The uncommitted count goes with the connection, so a form sharing its owner's uses the owner's.
	public int getNumberOfUncommitted() {

		// Delegation runs up a chain of owners to the one form that has none.
		return (objOwner != null) ? objOwner.getNumberOfUncommitted() : iUncommitted;
	}

	public void setNumberOfUncommitted(int iCount) {

		if (objOwner != null)
			objOwner.setNumberOfUncommitted(iCount);
		else
			this.iUncommitted = iCount;
	}

	public int getCommitScope() { return iCommitScope; }

	public void setCommitScope(int iScope) { this.iCommitScope = iScope; }

	public boolean getConfirmUpdate() { return bConfirmUpdate; }

	public void setConfirmUpdate(boolean bConfirm) { this.bConfirmUpdate = bConfirm; }

	public boolean getConfirmInsert() { return bConfirmInsert; }

	public void setConfirmInsert(boolean bConfirm) { this.bConfirmInsert = bConfirm; }

	public boolean getConfirmDelete() { return bConfirmDelete; }

	public void setConfirmDelete(boolean bConfirm) { this.bConfirmDelete = bConfirm; }

	// A rollback is done only when a statement is counted uncommitted.
	public boolean CheckForCommit(boolean bRollback) {

		// With nothing counted there is nothing to undo, so no rollback is issued and false is
		// returned.
		if (bRollback && (getNumberOfUncommitted() == 0))
			return false;
		return CheckForCommit(bRollback, false);
	}

	// Not rollback: commit once the commit scope is reached; returns false. Rollback: returns true
	// when the changes were undone (with the prompt, when the user agreed; without it, always:
	// the user has already chosen to undo).
	public boolean CheckForCommit(boolean bRollback, boolean bPrompt) {

		Connection con;

		if (!bRollback) {
			// Example: with scope 3, the third counted statement triggers a commit that resets the
			// count to 0; with scope 0, nothing is committed here.
			if ((iCommitScope > 0) && (getNumberOfUncommitted() >= iCommitScope))
				Commit(false, true);
			return false;
		}
		// Any answer other than the Yes text keeps the changes and returns false.
		if (bPrompt && !askChoice("question.gif", Messages.getString("_Undo_all_changes"), "_Yes", "_No").equals(Messages.getString("_Yes")))
			return false;
		// Without an open connection there is nothing to roll back, yet the count is still cleared
		// and true is returned.
		con = getOpenConnection();
		if (con != null) {
			try {
				con.rollback();
			} catch (SQLException e) {
				showError(e.getMessage());
				return false;
			}
		}
		// Reached only after a successful rollback; a failed one returns false above and keeps the
		// count.
		setNumberOfUncommitted(0);
		return true;
	}

	// Commits; with bPrompt only when the user says Yes. bReset starts the uncommitted count again.
	public boolean Commit(boolean bPrompt, boolean bReset) {

		// Without a connection there is nothing to commit, and the count is left as it is.
		Connection con = getOpenConnection();

		if (con == null)
			return false;
		if (bPrompt && !askChoice("question.gif", Messages.getString("_Do_you_want_to_commit_your_changes"),
								"_Yes", "_No").equals(Messages.getString("_Yes")))
			return false;
		try {
			con.commit();
		} catch (SQLException e) {
			showError(e.getMessage());
			return false;
		}
		// With bReset false the count is kept, so a later CheckForCommit can still reach the
		// scope.
		if (bReset)
			setNumberOfUncommitted(0);
		return true;
	}

	// With nothing uncommitted a commit only ends the transaction, so the locks of a select go.
	public void releaseLocks() {

		Connection con = getOpenConnection();

		// Skipped while changes are counted, because a commit here would also make them permanent.
		if ((con == null) || (getNumberOfUncommitted() > 0))
			return;
		try {
			// A failure is ignored here: no counted change depends on this commit.
			con.commit();
		} catch (SQLException e) {
		}
	}

	public String getRulesError() { return strRulesError; }

	public String getErrorMessage() { return strErrorMessage; }

	public boolean evaluateRuleDataType(int iRule, String strText, int iSqlType, boolean bRequired, String strValue) {

		return evaluateRuleDataType(iRule, strText, iSqlType, bRequired, strValue, true);
	}

	// False, with getRulesError set, when the value does not fit the SQL type or is required and empty.
	public boolean evaluateRuleDataType(int iRule, String strText, int iSqlType, boolean bRequired,
										String strValue, boolean bShowMessage) {

		String strKey = null;

		// Cleared first, so a value that passes leaves it null.
		strRulesError = null;
		// A blank value passes unless it is required, and it is never checked against the type.
		if ((strValue == null) || (strValue.trim().length() == 0)) {
			if (bRequired)
				strRulesError = Messages.getString("_A_value_is_required");
		} else {
			// Trimmed so that surrounding spaces do not fail the type checks.
			strValue = strValue.trim();
			// Types not listed here, such as the character types, accept any text.
			switch (iSqlType) {
				case Types.TINYINT:
				case Types.SMALLINT:
				case Types.INTEGER:
				case Types.BIGINT:
					if (!isInteger(strValue, iSqlType))
						strKey = "__is_not_a_valid_integer";
					break;
				case Types.DECIMAL:
				case Types.NUMERIC:
				case Types.REAL:
				case Types.FLOAT:
				case Types.DOUBLE:
					try {
						// BigDecimal also accepts exponents such as 1.5E3, so these pass for every
						// numeric type in this group.
						new BigDecimal(strValue);
					} catch (NumberFormatException e) {
						strKey = "__is_not_a_valid_number";
					}
					break;
				case Types.DATE:
					if (!isDate(strValue))
						strKey = "__is_not_a_valid_date";
					break;
				case Types.TIME:
					if (!isTime(strValue))
						strKey = "__is_not_a_valid_time";
					break;
				case Types.TIMESTAMP:
					if (!isTimestamp(strValue))
						strKey = "__is_not_a_valid_timestamp";
					break;
			}
			if (strKey != null)
				strRulesError = "\"" + ((strText == null) ? strValue : strText) + "\"" + Messages.getString(strKey);
		}
		if (strRulesError == null)
			return true;
		if (bShowMessage)
			showMessage(null, "exclam.gif", strRulesError);
		return false;
	}

	private static boolean isInteger(String strValue, int iSqlType) {

		long lValue;

		try {
			// Long.parseLong accepts a leading sign but no spaces or decimal point, so 12.0 fails.
			lValue = Long.parseLong(strValue);
		} catch (NumberFormatException e) {
			return false;
		}
		if (iSqlType == Types.BIGINT)
			return true;
		// A cast that changes the value shows it is out of range: 3000000000 fails for INTEGER
		// because the int cast wraps it.
		if (iSqlType == Types.INTEGER)
			return lValue == (int)lValue;
		// SMALLINT and TINYINT both use the short range, so 40000 fails and 200 passes, even for
		// TINYINT.
		return lValue == (short)lValue;
	}

	private static boolean isDate(String strValue) {

		String [] strParts;

		// Only year-month-day with a four-digit year fits the pattern; a day 30 in month 2 fits it
		// but is rejected by LocalDate.
		if (!strValue.matches("\\d{4}-\\d{1,2}-\\d{1,2}"))
			return false;
		strParts = strValue.split("-");
		try {
			LocalDate.of(Integer.parseInt(strParts[0]), Integer.parseInt(strParts[1]), Integer.parseInt(strParts[2]));
		} catch (DateTimeException e) {
			return false;
		}
		return true;
	}

	private static boolean isTime(String strValue) {

		String [] strParts;

		// One or two hour digits and exactly two digits each for minutes and seconds; each part is
		// then range-checked, so 24:00:00 fails.
		if (!strValue.matches("\\d{1,2}:\\d{2}:\\d{2}"))
			return false;
		strParts = strValue.split(":");
		return (Integer.parseInt(strParts[0]) < 24) && (Integer.parseInt(strParts[1]) < 60) &&
				(Integer.parseInt(strParts[2]) < 60);
	}

	private static boolean isTimestamp(String strValue) {

		// Date and time are split at the first space, so text without a space fails.
		int i = strValue.indexOf(' ');
		String strTime;

		if (i < 0)
			return false;
		strTime = strValue.substring(i + 1).trim();
		// A fraction of one to nine digits is dropped before the time check, so a time such as
		// 10:15:30.123456 passes.
		if (strTime.matches(".*\\.\\d{1,9}"))
			strTime = strTime.substring(0, strTime.indexOf('.'));
		return isDate(strValue.substring(0, i)) && isTime(strTime);
	}

	// Binds the text as the SQL type; null binds NULL. Text that does not fit the type throws.
	public void setParameterValue(PreparedStatement prepStmt, int iSqlType, int iIndex, String strValue)
			throws SQLException {

		String strTrim;

		// A null value binds SQL NULL of the given type, without any conversion.
		if (strValue == null) {
			prepStmt.setNull(iIndex, iSqlType);
			return;
		}
		// Numbers and date and time values are parsed from the trimmed text, while the default
		// branch binds the original text with its spaces.
		strTrim = strValue.trim();
		try {
			switch (iSqlType) {
				case Types.DECIMAL:
				case Types.NUMERIC:
					prepStmt.setBigDecimal(iIndex, new BigDecimal(strTrim));
					break;
				case Types.TINYINT:
				case Types.SMALLINT:
				case Types.INTEGER:
					// TINYINT and SMALLINT are parsed as int here, so their narrower ranges are
					// not checked in this method.
					prepStmt.setInt(iIndex, Integer.parseInt(strTrim));
					break;
				case Types.BIGINT:
					prepStmt.setLong(iIndex, Long.parseLong(strTrim));
					break;
				case Types.REAL:
				case Types.FLOAT:
				case Types.DOUBLE:
					prepStmt.setDouble(iIndex, Double.parseDouble(strTrim));
					break;
				case Types.DATE:
					// Date.valueOf, Time.valueOf and Timestamp.valueOf throw
					// IllegalArgumentException on a bad format, and NumberFormatException extends
					// it, so one catch covers every branch.
					prepStmt.setDate(iIndex, Date.valueOf(strTrim));
					break;
				case Types.TIME:
					prepStmt.setTime(iIndex, Time.valueOf(strTrim));
					break;
				case Types.TIMESTAMP:
					prepStmt.setTimestamp(iIndex, Timestamp.valueOf(strTrim));
					break;
				default:
					prepStmt.setString(iIndex, strValue);
			}
		} catch (IllegalArgumentException e) {
			// The type rules run again, silently, to get a readable message. If they pass, the
			// parser's own message is used instead.
			if (evaluateRuleDataType(0, strValue, iSqlType, false, strValue, false))
				throw new SQLException(e.getMessage());
			throw new SQLException(strRulesError);
		}
	}

	/**
	 * Returns the table itself, so the values put through it are what resolveRIAndUpdate reads.
	 */
	public Hashtable getHsPKColumns() { return hsPKColumns; }

	// Fills getHsPKColumns with the table's primary key columns, each mapped to a placeholder
	// until its value is known. 1: a changed column is part of the primary key; else 0.
	public int isOkToUpdate(Connection con, String strTable, String [] strColumns) {

		String strQuote = getIdentifierQuoteString();
		// Schema and table are looked up separately; a name without a schema gives a null schema,
		// which JDBC takes as not narrowing the search.
		String [] strName = splitTableName(strTable, strQuote);
		ResultSet results;

		// A new table on each call, so the keys of an earlier table never carry over.
		hsPKColumns = new Hashtable();
		try {
			results = con.getMetaData().getPrimaryKeys(null, toLookupValue(strName[0], strQuote),
														toLookupValue(strName[1], strQuote));
			while (results.next())
				hsPKColumns.put(enquoteIdentifier(results.getString(4), strQuote), Boolean.FALSE);
			results.close();
		} catch (SQLException e) {
			// On a metadata error the map stays empty, so a later resolveRIAndUpdate refuses for
			// want of key values.
			return 0;
		}
		for (int i = 0;i < strColumns.length;i++) {
			// Null entries are skipped here, just as resolveRIAndUpdate leaves them out of its SET
			// list.
			if ((strColumns[i] != null) && hsPKColumns.containsKey(strColumns[i]))
				return 1;
		}
		return 0;
	}

	// Owner and table of a qualified name, split at the first '.' outside quotes (owner null if none).
	private static String [] splitTableName(String strTable, String strQuote) {

		boolean bQuoted = false;

		for (int i = 0;i < strTable.length();i++) {
			// A quote toggles the quoted state, so a dot inside quotes stays in the name: "a.b".T
			// splits into "a.b" and T.
			if (strTable.startsWith(strQuote, i))
				bQuoted = !bQuoted;
			else if ((strTable.charAt(i) == '.') && !bQuoted)
				return new String [] {strTable.substring(0, i).trim(), strTable.substring(i + 1).trim()};
		}
		// With no unquoted dot, the whole name is the table and the owner is null.
		return new String [] {null, strTable.trim()};
	}

	public boolean resolveRIAndUpdate(Connection con, String strTable, String [] strColumns, String [] strValues) {

		return resolveRIAndUpdate(con, strTable, strColumns, strValues, true);
	}

	// Changes the row found by the old key values (the Strings in getHsPKColumns) so that the columns
	// take the values. A key that other tables reference cannot be updated in place: the row goes in
	// again with the new values, the referencing rows move to the new key, and the old row is deleted.
	public boolean resolveRIAndUpdate(Connection con, String strTable, String [] strColumns,
										String [] strValues, boolean bShowMessage) {

		String strQuote = getIdentifierQuoteString();
		String [] strTableName = splitTableName(strTable, strQuote);
		String [] strName;
		String [] strFK;
		String strWhere = "";
		String strSql, strKey, strSet;
		Object objValue;
		Object [] objOld;
		int [] iType;
		int i, j, n, iCols, iMoved;
		Vector vctKeys = new Vector();
		Vector vctFKs = new Vector();
		Vector vctGroup;
		Enumeration enumKeys;
		Savepoint objSavepoint = null;
		PreparedStatement prepStmt;
		ResultSet results;
		ResultSetMetaData rsMetaData;
		boolean bCancel = false;

		// Cleared so that a caller reading getErrorMessage after a success gets null.
		strErrorMessage = null;
		try {
			// Any SQLException below rolls back to this savepoint, so a row that is only partly
			// moved does not remain.
			objSavepoint = con.setSavepoint();
			enumKeys = hsPKColumns.keys();
			while (enumKeys.hasMoreElements()) {
				strKey = (String)enumKeys.nextElement();
				// Each key must already hold its old value as a String; the Boolean placeholder
				// from isOkToUpdate means the value was never supplied.
				if (!(hsPKColumns.get(strKey) instanceof String))
					throw new SQLException(Messages.getString("_Unable_to_update_because_primary_key_values_are_not_included_on_the_form"));
				vctKeys.addElement(strKey);
				// Example: keys ID and REGION give ID=? AND REGION=?, and the order of vctKeys
				// fixes the order of the parameters.
				strWhere += ((strWhere.length() == 0) ? "" : " AND ") + strKey + "=?";
			}
			// An empty map means no primary key was found, or isOkToUpdate did not run, so the
			// update is refused.
			if (vctKeys.isEmpty())
				throw new SQLException(Messages.getString("_Unable_to_update_because_primary_key_values_are_not_included_on_the_form"));

			// The old row, by its old key values.
			prepStmt = con.prepareStatement("SELECT * FROM " + strTable + " WHERE " + strWhere);
			// The metadata of the prepared statement gives the column names and types before the
			// query runs, so the old key values can be bound by type.
			rsMetaData = prepStmt.getMetaData();
			iCols = rsMetaData.getColumnCount();
			strName = new String[iCols];
			iType = new int[iCols];
			for (i = 0;i < iCols;i++) {
				strName[i] = enquoteIdentifier(rsMetaData.getColumnName(i + 1), strQuote);
				iType[i] = rsMetaData.getColumnType(i + 1);
			}
			for (j = 0;j < vctKeys.size();j++) {
				strKey = (String)vctKeys.elementAt(j);
				setParameterValue(prepStmt, iType[indexOf(strName, strKey)], j + 1, (String)hsPKColumns.get(strKey));
			}
			results = prepStmt.executeQuery();
			// No row means the key was changed, or the row deleted, after the form read it.
			if (!results.next())
				throw new SQLException(Messages.getString("_This_row_has_either_been_changed_or_deleted") +
										Messages.getString("_by_another_user._"));
			objOld = new Object[iCols];
			// The old values are kept as the driver's objects, so unchanged columns, the delete's
			// WHERE and the child rows are bound with exactly what was read.
			for (i = 0;i < iCols;i++)
				objOld[i] = results.getObject(i + 1);

			// The foreign keys that reference the table: String[] {child table, key name, parent column, child column}.
			results = con.getMetaData().getExportedKeys(null, toLookupValue(strTableName[0], strQuote),
														toLookupValue(strTableName[1], strQuote));
			while (results.next()) {
				strFK = new String[4];
				strFK[0] = enquoteIdentifier(results.getString(6), strQuote) + "." + enquoteIdentifier(results.getString(7), strQuote);
				strFK[1] = results.getString(12);
				strFK[2] = enquoteIdentifier(results.getString(4), strQuote);
				strFK[3] = enquoteIdentifier(results.getString(8), strQuote);
				vctFKs.addElement(strFK);
			}
			results.close();
			prepStmt.close();

			iMoved = 0;
			if (vctFKs.isEmpty()) {
				// Nothing can reference the row, so it is updated in place.
				strSet = "";
				for (j = 0;j < strColumns.length;j++) {
					if (strColumns[j] != null)
						strSet += ((strSet.length() == 0) ? "" : ",") + strColumns[j] + "=?";
				}
				prepStmt = con.prepareStatement("UPDATE " + strTable + " SET " + strSet + " WHERE " + strWhere);
				// Parameters are numbered from 1: the SET values come first, then the old key
				// values in vctKeys order to match strWhere.
				n = 1;
				for (j = 0;j < strColumns.length;j++) {
					if (strColumns[j] != null)
						setNewValue(prepStmt, n++, iType[indexOf(strName, strColumns[j])], strValues[j]);
				}
				for (j = 0;j < vctKeys.size();j++)
					prepStmt.setObject(n++, objOld[indexOf(strName, (String)vctKeys.elementAt(j))]);
				prepStmt.executeUpdate();
				prepStmt.close();
			} else {
				// The row again, the changed columns taking their new values.
				strSql = "";
				strSet = "";
				// Example: for columns ID and NAME the statement reads INSERT INTO t (ID,NAME)
				// VALUES (?,?).
				for (i = 0;i < iCols;i++) {
					strSql += ((i == 0) ? "" : ",") + strName[i];
					strSet += ((i == 0) ? "" : ",") + "?";
				}
				prepStmt = con.prepareStatement("INSERT INTO " + strTable + " (" + strSql + ") VALUES (" + strSet + ")");
				for (i = 0;i < iCols;i++) {
					// A changed column takes its new value; an unchanged one repeats its old
					// value, or NULL of its type when the old value was null.
					j = indexOf(strColumns, strName[i]);
					if (j >= 0)
						setNewValue(prepStmt, i + 1, iType[i], strValues[j]);
					else if (objOld[i] == null)
						prepStmt.setNull(i + 1, iType[i]);
					else
						prepStmt.setObject(i + 1, objOld[i]);
				}
				// The insert runs before the child updates, so children moved to the new key find
				// a parent row.
				prepStmt.executeUpdate();
				prepStmt.close();

				// Each foreign key moves its rows from the old key to the new one.
				while (!vctFKs.isEmpty()) {
					strFK = (String [])vctFKs.elementAt(0);
					vctGroup = new Vector();
					for (i = 0;i < vctFKs.size();i++) {
						if (strFK[0].equals(((String [])vctFKs.elementAt(i))[0]) &&
								String.valueOf(strFK[1]).equals(String.valueOf(((String [])vctFKs.elementAt(i))[1]))) {
							vctGroup.addElement(vctFKs.elementAt(i));
							// i-- keeps the loop on the element that slides into the removed slot.
							vctFKs.removeElementAt(i--);
						}
					}
					strSet = "";
					strSql = "";
					for (i = 0;i < vctGroup.size();i++) {
						// SET and WHERE name the same child columns: the first n parameters take
						// the new key and the next n the old one.
						strSet += ((i == 0) ? "" : ",") + ((String [])vctGroup.elementAt(i))[3] + "=?";
						strSql += ((i == 0) ? "" : " AND ") + ((String [])vctGroup.elementAt(i))[3] + "=?";
					}
					prepStmt = con.prepareStatement("UPDATE " + strFK[0] + " SET " + strSet + " WHERE " + strSql);
					n = vctGroup.size();
					for (i = 0;i < n;i++) {
						strFK = (String [])vctGroup.elementAt(i);
						// Example: for a two-column key, parameters 1 and 2 get the new values and
						// 3 and 4 the old ones.
						objValue = objOld[indexOf(strName, strFK[2])];
						j = indexOf(strColumns, strFK[2]);
						// A key column that was not changed keeps its old value in SET.
						if (j >= 0)
							setNewValue(prepStmt, i + 1, iType[indexOf(strName, strFK[2])], strValues[j]);
						else
							prepStmt.setObject(i + 1, objValue);
						prepStmt.setObject(n + i + 1, objValue);
					}
					// Moved child rows are counted, so the uncommitted count covers them too.
					iMoved += prepStmt.executeUpdate();
					prepStmt.close();
				}

				// The delete comes last, after the children have moved, so nothing references the
				// old key.
				prepStmt = con.prepareStatement("DELETE FROM " + strTable + " WHERE " + strWhere);
				for (j = 0;j < vctKeys.size();j++)
					prepStmt.setObject(j + 1, objOld[indexOf(strName, (String)vctKeys.elementAt(j))]);
				prepStmt.executeUpdate();
				prepStmt.close();
			}
			// Example: an update in place adds 1; a reinsert that moved 3 child rows adds 4, with
			// the row's own insert, update and delete counted once.
			setNumberOfUncommitted(getNumberOfUncommitted() + 1 + iMoved);
			// The user can cancel after the work is done; CheckForCommit then rolls back every
			// uncommitted change on the connection, not only this one.
			if (bConfirmUpdate)
				bCancel = askChoice("info.gif", Messages.getString("_1_row_in_the_database_will_be_updated"),
									"_OK", "_Cancel").equals(Messages.getString("_Cancel"));
			con.releaseSavepoint(objSavepoint);
		} catch (SQLException e) {
			try {
				// objSavepoint stays null when setSavepoint itself failed, and then there is
				// nothing to roll back to.
				if (objSavepoint != null)
					con.rollback(objSavepoint);
			} catch (SQLException e1) {
			}
			strErrorMessage = e.getMessage();
			if (bShowMessage)
				showError(strErrorMessage);
			return false;
		}
		// Without a cancel this may commit once the scope is reached; with a cancel it rolls back.
		CheckForCommit(bCancel);
		return !bCancel;
	}

	// An empty new value is NULL, as in the grid's own updates.
	private void setNewValue(PreparedStatement prepStmt, int iIndex, int iSqlType, String strValue)
			throws SQLException {

		// Only the empty string becomes NULL; blank text is bound as it is for character types and
		// fails numeric parsing.
		if ((strValue != null) && (strValue.length() == 0))
			strValue = null;
		setParameterValue(prepStmt, iSqlType, iIndex, strValue);
	}

	private static int indexOf(String [] strNames, String strName) {

		// The first exact, case-sensitive match wins, so names must be quoted the same way on both
		// sides; -1 when none matches.
		for (int i = 0;i < strNames.length;i++) {
			if ((strNames[i] != null) && strNames[i].equals(strName))
				return i;
		}
		return -1;
	}

	// Type 2 shows the file inside the form; otherwise the application (or the desktop's opener)
	// is started with the file's path.
	public boolean displayLob(File file, int iDisplayType, int iDataType, String strApplication) {

		String [] strArgs;
		String [] strCmd;

		try {
			// The stream opened here is closed by displayLobInternal once it has been read to the
			// end.
			if (iDisplayType == 2)
				return displayLobInternal(new FileInputStream(file), iDataType);
			if ((strApplication != null) && (strApplication.trim().length() > 0)) {
				// The program and its arguments are split on whitespace, and the file's absolute
				// path becomes the last argument.
				strArgs = strApplication.trim().split("\\s+");
				strCmd = new String[strArgs.length + 1];
				System.arraycopy(strArgs, 0, strCmd, 0, strArgs.length);
				strCmd[strArgs.length] = file.getAbsolutePath();
				// exec starts the program and returns at once, without waiting for it to end.
				Runtime.getRuntime().exec(strCmd);
				return true;
			}
			// Without a configured application, the desktop's default opener is tried where the
			// platform supports it.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				Desktop.getDesktop().open(file);
				return true;
			}
			showMessage(null, "stop.gif", Messages.getString("_No_application_found_for") + file.getName() + ".");
		} catch (IOException e) {
			showMessage(null, "stop.gif", Messages.getString("_Error_running_application") +
						(((strApplication != null) && (strApplication.trim().length() > 0)) ? strApplication : file.getName()) +
						".\n" + e.getMessage());
		}
		return false;
	}

	// A dialog with the data: character data as text, binary data as a picture.
	public boolean displayLobInternal(InputStream in, int iDataType) {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The whole stream is read into memory, in 4096-byte chunks, before anything is shown.
		byte [] b = new byte[4096];
		int n;
		final Dialog dlg;
		final Image objImage;
		Canvas cnvImage;
		ScrollPane scroll;
		MediaTracker tracker;
		Button btnClose;
		Panel pnlButtons;
		boolean bPicture;

		try {
			while ((n = in.read(b)) != -1)
				out.write(b, 0, n);
			in.close();
		} catch (IOException e) {
			showError(e.getMessage());
			return false;
		}
		// Binary SQL types are tried as pictures; all other types are shown as text.
		bPicture = (iDataType == Types.BLOB) || (iDataType == Types.BINARY) ||
					(iDataType == Types.VARBINARY) || (iDataType == Types.LONGVARBINARY);
		try {
			dlg = new Dialog(getWindow(), Messages.getString("_<LOB>"));
			dlg.setLayout(new BorderLayout());
			objImage = bPicture ? Toolkit.getDefaultToolkit().createImage(out.toByteArray()) : null;
			cnvImage = new Canvas() {
				public void paint(Graphics g) {

					// objImage is null for text data, but the canvas is then never added, so paint
					// does not run.
					g.drawImage(objImage, 0, 0, this);
				}
			};
			if (objImage != null) {
				tracker = new MediaTracker(cnvImage);
				tracker.addImage(objImage, 0);
				try {
					// Waits until the image is decoded, so its size is known for the canvas and
					// the scroll pane.
					tracker.waitForID(0);
				} catch (InterruptedException e) {
				}
				// Data that is no picture is shown as text.
				bPicture = !tracker.isErrorID(0) && (objImage.getWidth(null) > 0);
			}
			if (bPicture) {
				cnvImage.setSize(objImage.getWidth(null), objImage.getHeight(null));
				scroll = new ScrollPane();
				scroll.add(cnvImage);
				// The scroll pane is the picture plus 20 pixels, kept between 200x150 and 800x600:
				// a 100x50 image gives 200x150, a 1000x300 image gives 800x320.
				scroll.setSize(Math.max(Math.min(objImage.getWidth(null) + 20, 800), 200),
								Math.max(Math.min(objImage.getHeight(null) + 20, 600), 150));
				dlg.add(scroll, BorderLayout.CENTER);
			} else {
				// The bytes are decoded with the platform's default charset.
				TextArea txtData = new TextArea(new String(out.toByteArray()), 20, 70);
				txtData.setEditable(false);
				dlg.add(txtData, BorderLayout.CENTER);
			}
			btnClose = new Button(Messages.getString("_Close"));
			btnClose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					dlg.dispose();
				}
			});
			dlg.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {

					dlg.dispose();
				}
			});
			pnlButtons = new Panel(new FlowLayout());
			pnlButtons.add(btnClose);
			dlg.add(pnlButtons, BorderLayout.SOUTH);
			dlg.pack();
			// A Dialog built from a Window and a title is modeless, so this returns at once.
			dlg.setVisible(true);
		} catch (RuntimeException e) {
			// No display (headless).
			return false;
		}
		return true;
	}

	// Ends the form: pending changes committed or rolled back as the user chooses, the grids
	// cleaned up, the form's own connection closed and its window disposed.
	public void performExit() {

		Window objWindow;

		// With counted changes the user is asked to commit; if the user declines or the commit
		// fails, the changes are rolled back without a second prompt.
		if ((getOpenConnection() != null) && (getNumberOfUncommitted() > 0)) {
			if (!Commit(true, true))
				CheckForCommit(true);
		} else
			releaseLocks();
		// Only grids that are direct children of this panel are cleaned up.
		for (Component objComponent : getComponents()) {
			if (objComponent instanceof DbeGridControl)
				((DbeGridControl)objComponent).cleanUp();
		}
		// Only a form without an owner closes a connection; an owned form never opened one.
		if ((objOwner == null) && (objConnection != null)) {
			try {
				objConnection.close();
			} catch (SQLException e) {
			}
			objConnection = null;
		}
		// Disposing the frame fires windowClosed, which main uses to end the program.
		objWindow = getWindow();
		if (objWindow != null)
			objWindow.dispose();
	}

	private Window getWindow() {

		Container objParent = getParent();

		// Walks up the parents to the enclosing frame or dialog; the result is null while the
		// panel is in no window.
		while ((objParent != null) && !(objParent instanceof Window))
			objParent = objParent.getParent();
		return (Window)objParent;
	}

	private String askChoice(String strGif, String strText, String strFirst, String strSecond) {

		MessageBox msg = new MessageBox();

		msg.useImageCanvas(strGif);
		msg.addChoice(Messages.getString(strFirst));
		msg.addChoice(Messages.getString(strSecond));
		// Returns the text of the chosen button, which callers compare with the Yes, OK or Cancel
		// text.
		return msg.ask(msg.formatMessage(strText));
	}

	private void showMessage(String strTitle, String strGif, String strText) {

		MessageBox msg = new MessageBox();

		if (strTitle != null)
			msg.setTitle(strTitle);
		msg.useImageCanvas(strGif);
		msg.askOkay(msg.formatMessage(strText));
	}

	private void showError(String strText) {

		showMessage(Messages.getString("_SQL_Exception"), "stop.gif", strText);
	}

	private static String emptyToNull(String strValue) {

		return ((strValue == null) || (strValue.length() == 0)) ? null : strValue;
	}

	private static int toInt(String strValue, int iDefault) {

		try {
			// A null or non-numeric value falls back to the default; trim on null throws
			// NullPointerException, which is caught as a RuntimeException.
			return Integer.parseInt(strValue.trim());
		} catch (RuntimeException e) {
			return iDefault;
		}
	}

	// The form of a form file: a frame with one grid named GRID on the file's select and settings.
	public static DB2Forms startForm(Properties props) {

		final DB2Forms objForm = new DB2Forms();
		// The select text also becomes the frame's title.
		String strSelect = props.getProperty("select");
		Frame frame = new Frame(strSelect);
		DbeGridControl grid = new DbeGridControl(objForm);
		// Boolean.valueOf gives true only for true, in any case, and false for any other text; the
		// one confirm setting drives all three confirm flags.
		boolean bConfirm = Boolean.valueOf(props.getProperty("confirm", "false").trim()).booleanValue();
		Vector vctFormats;
		ColumnInfo colInfo;
		int iWidth;

		objForm.setConnectionInfo(props.getProperty("url"), props.getProperty("user"), props.getProperty("password"));
		// A missing commitScope gives 1, so each counted statement is committed at once.
		objForm.setCommitScope(toInt(props.getProperty("commitScope"), 1));
		objForm.setConfirmUpdate(bConfirm);
		objForm.setConfirmInsert(bConfirm);
		objForm.setConfirmDelete(bConfirm);
		grid.setControlName("GRID");
		grid.setEditMode(Boolean.valueOf(props.getProperty("editMode", "false").trim()).booleanValue());
		grid.setSaveAtEnd(Boolean.valueOf(props.getProperty("saveAtEnd", "false").trim()).booleanValue());
		grid.setLockMode(props.getProperty("lockMode", "NO").trim());
		// A missing or unparseable rowLimit gives 0.
		grid.setRowLimit(toInt(props.getProperty("rowLimit"), 0));
		objForm.add(grid, BorderLayout.CENTER);
		frame.add(objForm);
		// Closing the frame runs performExit, which commits or rolls back, closes the connection
		// and disposes the frame.
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {

				objForm.performExit();
			}
		});
		grid.setSqlSelect(strSelect);
		grid.setListSource(strSelect);
		grid.setListItems();
		// When getColumnInfo is null, the grid gets no column formats from here.
		if (grid.getColumnInfo() != null) {
			vctFormats = new Vector();
			for (int i = 0;i < grid.getColumnInfo().size();i++) {
				colInfo = (ColumnInfo)grid.getColumnInfo().elementAt(i);
				// About 8 pixels a character, at most 36 characters; a LOB shows only its placeholder.
				iWidth = colInfo.getDataTypeName().endsWith("LOB") ? 6 : Math.min(colInfo.getDisplaySize(), 36);
				// Example: a VARCHAR of display size 50 named NAME gives min(50,36)=36 characters
				// and 36*8+10=298 pixels; a CLOB named C gives max(6,1)*8+10=58.
				iWidth = Math.max(iWidth, colInfo.getName().length()) * 8 + 10;
				// The width is at least 40 pixels, and the column name serves as both name and
				// header.
				vctFormats.addElement(new ColumnFormat(colInfo.getName(), colInfo.getName(), Math.max(iWidth, 40)));
			}
			grid.setColumnFormat(vctFormats);
		}
		frame.setSize(800, 450);
		frame.setVisible(true);
		return objForm;
	}

	public static void main(String [] args) throws IOException {

		Properties props = new Properties();
		FileInputStream in;
		DB2Forms objForm;

		// The form file's path must be given as the first argument.
		if (args.length < 1) {
			System.err.println(Messages.getString("_Give_the_form_file_as_the_argument"));
			return;
		}
		in = new FileInputStream(args[0]);
		// Properties.load reads key=value lines; startForm reads the keys url, user, password,
		// select, confirm, commitScope, editMode, saveAtEnd, lockMode and rowLimit.
		props.load(in);
		in.close();
		objForm = startForm(props);
		// getWindow finds the frame that startForm made visible. Its windowClosed event, fired
		// when performExit disposes it, ends the program.
		objForm.getWindow().addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {

				System.exit(0);
			}
		});
	}
}
