/*
 * Drives a database grid end to end: updates, inserts, deletes, primary key changes, replace, the
 * edit dialog, column formats, exit and commit handling, and the form's rule checks. Most tests
 * start a form on APP.DEPT with rows A00 Admin, B01 Sales and C01 Lab. Where a prompt appears,
 * they answer it with a given button and check its text. Results are checked in the grid's cells
 * and in the table. query shows what the form's own connection sees, including pending changes,
 * and committed shows what is committed.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;
import javax.swing.DebugGraphics;
import org.junit.Test;

public class EditTest extends TestSupport {

	/**
	 * Moving to row next leaves the edited row, and the database checks below show that this is
	 * when the row is checked and saved.
	 */
	static void edit(DbeGridControl grid, int row, int col, String text, int next) {

		type(grid, row, col, text);
		grid.moveTo(next, col);
	}

	// Update, confirm Cancel, data type refused.
	@Test
	public void updateRow() throws Exception {

		// With confirm on, each change asks first, and the strings checked below are the prompt
		// texts.
		DB2Forms form = start("confirm", "true");
		DbeGridControl grid = grid(form);
		assertTrue(answer(() -> edit(grid, 0, 1, "Admin2", 1), "_OK").contains(Messages.getString("_1_row_in_the_database_will_be_updated")));
		assertEquals("Admin2", grid.getCell(0, 1));
		assertEquals("Admin2", committed(form, "SELECT DEPTNAME FROM APP.DEPT WHERE DEPTNO='A00'"));
		// Cancel puts the old value back in the cell and leaves the table as it was.
		answer(() -> edit(grid, 1, 1, "Shop", 2), "_Cancel");
		assertEquals("Sales", grid.getCell(1, 1));
		assertEquals("Sales", committed(form, "SELECT DEPTNAME FROM APP.DEPT WHERE DEPTNO='B01'"));
		// BUDGET is numeric, so "abc" is refused, and the selection stays on row 2 instead of
		// moving to row 0.
		assertTrue(answer(() -> edit(grid, 2, 2, "abc", 0), "_OK").contains("\"abc\"" + Messages.getString("__is_not_a_valid_number")));
		assertEquals(2, grid.getSelectedIndex());
		assertEquals("3.00", committed(form, "SELECT BUDGET FROM APP.DEPT WHERE DEPTNO='C01'"));
	}

	// Insert; empty row asks first, empty cells left out, NULL stored as NULL, confirm prompt.
	@Test
	public void insertRow() throws Exception {

		DB2Forms form = start("confirm", "true");
		DbeGridControl grid = grid(form);
		// The default shows that the empty DEPTNAME is left out of the insert, since the stored
		// name becomes dflt.
		form.getConnection().createStatement().execute("ALTER TABLE APP.DEPT ALTER COLUMN DEPTNAME SET DEFAULT 'dflt'");
		form.getConnection().commit();
		grid.moveTo(0, 0);
		menu(grid, "_Insert_Row");
		// Leaving a new row with no values asks first; Cancel drops the row, so the count stays 3.
		assertTrue(answer(() -> grid.moveTo(0, 0), "_Cancel").contains(Messages.getString("_No_column_values_specified,_continue_with_insert")));
		assertEquals(3, grid.getRowCount());
		menu(grid, "_Insert_Row");
		assertEquals(3, grid.getSelectedIndex());
		grid.setEditText("D01");
		// NULL typed into a cell is stored as SQL NULL and shown in the grid as "-".
		type(grid, 3, 2, "NULL");
		type(grid, 3, 3, "2021-03-04");
		assertTrue(answer(() -> grid.moveTo(0, 0), "_OK").contains(Messages.getString("_1_row_will_be_inserted_into_the_database")));
		assertEquals(4, grid.getRowCount());
		assertEquals("D01", grid.getCell(3, 0));
		assertEquals("-", grid.getCell(3, 2));
		// The union returns DEPTNAME, BUDGET and STARTED in that order; committed joins the rows
		// with commas and gives NULL as null.
		assertEquals("dflt,null,2021-03-04", committed(form, "SELECT DEPTNAME FROM APP.DEPT WHERE DEPTNO='D01' UNION ALL "
			+ "SELECT CAST(BUDGET AS CHAR(9)) FROM APP.DEPT WHERE DEPTNO='D01' UNION ALL "
			+ "SELECT CHAR(STARTED) FROM APP.DEPT WHERE DEPTNO='D01'"));
	}

	// Delete; confirm Cancel puts the row back.
	@Test
	public void deleteRow() throws Exception {

		DB2Forms form = start("confirm", "true");
		DbeGridControl grid = grid(form);
		grid.moveTo(2, 1);
		// Cancel on the delete prompt puts the row back in the grid and keeps it in the table.
		assertTrue(answer(() -> menu(grid, "_Delete_Row"), "_Cancel").contains(Messages.getString("_1_row_in_the_database_will_be_deleted")));
		assertEquals(3, grid.getRowCount());
		assertEquals("C01", grid.getCell(2, 0));
		assertEquals("1", committed(form, "SELECT COUNT(*) FROM APP.DEPT WHERE DEPTNO='C01'"));
		answer(() -> menu(grid, "_Delete_Row"), "_OK");
		assertEquals(2, grid.getRowCount());
		assertEquals("A00,B01", committed(form, KEYS));
	}

	// The searched UPDATE and DELETE of an Informix database: rows with NULL columns
	// are found, and NULL typed into a cell is stored as NULL.
	@Test
	public void searchedUpdateAndDelete() throws Exception {

		DB2Forms form = start();
		// Overriding isInformix is all that switches this form to searched statements;
		// setDb2FormsOwner links it to the started form.
		DB2Forms informix = new DB2Forms() {
			public boolean isInformix() { return true; }
		};
		informix.setDb2FormsOwner(form);
		DbeGridControl grid = other(informix, "SEARCHED", "SELECT DEPTNO, DEPTNAME, BUDGET, STARTED FROM APP.DEPT ORDER BY DEPTNO");
		grid.setEditMode(true);
		edit(grid, 1, 1, "NULL", 2);
		assertEquals("null", committed(form, "SELECT DEPTNAME FROM APP.DEPT WHERE DEPTNO='B01'"));
		// The edit above left the selection on row 2, so C01 is the row deleted.
		menu(grid, "_Delete_Row");
		assertEquals("A00,B01", committed(form, KEYS));
	}

	// A cancelled update after an uncommitted delete, and a cancelled insert after an
	// uncommitted insert: both rolled back, each row shown once.
	@Test
	public void cancelAfterUncommitted() throws Exception {

		// commitScope 2 holds a change uncommitted until a second one, so the delete below is
		// still pending when the update is cancelled.
		DB2Forms form = start("confirm", "true", "commitScope", "2");
		DbeGridControl grid = grid(form);
		grid.moveTo(1, 1);
		// B01's employees are removed first, so the department's delete below has no dependent
		// rows.
		form.getConnection().createStatement().execute("DELETE FROM APP.EMP WHERE DEPTNO='B01'");
		form.getConnection().commit();
		answer(() -> menu(grid, "_Delete_Row"), "_OK");
		// Cancelling rolls back the pending delete as well: B01 is back in the table, and the grid
		// shows it once, with C01 after it.
		answer(() -> edit(grid, 1, 1, "Lab2", 0), "_Cancel");
		assertEquals("A00,B01,C01", committed(form, KEYS));
		assertEquals("Sales", grid.getCell(1, 1));
		assertEquals("Lab", grid.getCell(2, 1));
		grid.moveTo(0, 0);
		// D01 is accepted but stays pending; cancelling D02 rolls both back, leaving three rows.
		for (String strKey : new String [] {"D01", "D02"}) {
			menu(grid, "_Insert_Row");
			grid.setEditText(strKey);
			answer(() -> grid.moveTo(0, 0), strKey.equals("D01") ? "_OK" : "_Cancel");
		}
		assertEquals(3, grid.getRowCount());
		assertEquals("A00,B01,C01", committed(form, KEYS));
	}

	// Primary key update moves the dependent rows; refused when primary key updates are off.
	@Test
	public void primaryKeyUpdate() throws Exception {

		DB2Forms form = start();
		DbeGridControl grid = grid(form);
		// The new key reaches APP.EMP: both employees of A00 follow it to A09, and the row's other
		// columns are kept.
		edit(grid, 0, 0, "A09", 1);
		assertEquals("A09", grid.getCell(0, 0));
		assertEquals("A09,B01,C01", committed(form, KEYS));
		assertEquals("A09,A09,B01", committed(form, "SELECT DEPTNO FROM APP.EMP ORDER BY EMPNO"));
		assertEquals("Admin", committed(form, "SELECT DEPTNAME FROM APP.DEPT WHERE DEPTNO='A09'"));
		grid.setPrimaryKeyUpdates(false);
		// With primary key updates off, the change is refused and the selection stays on row 1.
		assertTrue(answer(() -> edit(grid, 1, 0, "B09", 2), "_OK").contains(Messages.getString("_Updates_not_allowed_for_primary_keys_on_this_form")));
		assertEquals(1, grid.getSelectedIndex());
		assertEquals("A09,B01,C01", committed(form, KEYS));
		assertEquals("A09,A09,B01", committed(form, "SELECT DEPTNO FROM APP.EMP ORDER BY EMPNO"));
	}

	// A primary key update with a key column left out of the grid: its value is read from the table.
	@Test
	public void keyValueFromTable() throws Exception {

		DB2Forms form = start();
		Statement stmt = form.getConnection().createStatement();
		// A two-column key of which the grid below shows only K1, with a dependent table that
		// references both columns.
		stmt.execute("CREATE TABLE APP.PAIR (K1 CHAR(2) NOT NULL, K2 INT NOT NULL, NOTE VARCHAR(9), PRIMARY KEY (K1, K2))");
		stmt.execute("CREATE TABLE APP.PART (ID INT, K1 CHAR(2), K2 INT, FOREIGN KEY (K1, K2) REFERENCES APP.PAIR)");
		stmt.execute("INSERT INTO APP.PAIR VALUES ('a', 1, 'n'), ('z', 2, 'x')");
		stmt.execute("INSERT INTO APP.PART VALUES (7, 'a', 1)");
		form.getConnection().commit();
		DbeGridControl pair = other(form, "PAIR", "SELECT K1, NOTE FROM APP.PAIR ORDER BY K1");
		pair.setEditMode(true);
		// Only the row with K2=1 changes, so K2 must come from the table; CHAR(2) pads "b" to "b "
		// in both tables.
		edit(pair, 0, 0, "b", 1);
		assertEquals("b ", committed(form, "SELECT K1 FROM APP.PAIR WHERE K2=1"));
		assertEquals("b ", committed(form, "SELECT K1 FROM APP.PART"));
	}

	// Replace, then replaceAll: Cancel rolls back and restores, OK commits.
	@Test
	public void replace() throws Exception {

		DB2Forms form = start();
		DbeGridControl grid = grid(form);
		grid.moveTo(0, 0);
		// A replace in the selected row 0 is committed without a prompt.
		assertTrue(grid.replace("Admin", "Office", true, true));
		assertEquals("Office", grid.getCell(0, 1));
		assertEquals("Office,Sales,Lab", committed(form, NAMES));
		// Replace All asks first about its two rows, Sales and Lab; on Cancel the grid cells and
		// the connection's view both keep the old names.
		assertTrue(answer(() -> grid.replaceAll("a", "@", true), "_Cancel").contains("2 " + Messages.getString("_rows_in_the_database_will_be_updated")));
		assertEquals("Sales", grid.getCell(1, 1));
		assertEquals("Lab", grid.getCell(2, 1));
		assertEquals("Office,Sales,Lab", query(form, NAMES));
		// Answered with OK, the same call returns the number of rows changed, 2.
		answer(() -> assertEquals(2, grid.replaceAll("a", "@", true)), "_OK");
		assertEquals("S@les", grid.getCell(1, 1));
		assertEquals("Office,S@les,L@b", committed(form, NAMES));
	}

	// A single Replace All change with no confirmation is committed by the commit scope,
	// and a later rollback leaves it.
	@Test
	public void replaceAllOne() throws Exception {

		DB2Forms form = start();
		DbeGridControl grid = grid(form);
		assertEquals(1, grid.replaceAll("Lab", "Shop", true));
		assertEquals("Admin,Sales,Shop", committed(form, NAMES));
		// Confirmation is on from here, so cancelling this later edit must not undo the Replace
		// All change to row 2.
		form.setConfirmUpdate(true);
		answer(() -> edit(grid, 0, 1, "X", 1), "_Cancel");
		assertEquals("Shop", grid.getCell(2, 1));
	}

	// The edit dialog saves the row.
	@Test
	public void editDialog() throws Exception {

		DB2Forms form = start();
		DbeGridControl grid = grid(form);
		grid.setEditGrid(true);
		grid.moveTo(1, 1);
		// The dialog is modal, so a separate thread fills it in and presses OK while onDoubleClick
		// blocks.
		Thread driver = helper(() -> {
			Window w = window(DlgEdit.class);
			Vector fields = new Vector();
			// As the values checked below show, fields 1 and 2 are DEPTNAME and BUDGET.
			all(w, TextField.class, fields);
			((TextField)fields.elementAt(1)).setText("Shop");
			((TextField)fields.elementAt(2)).setText("5");
			press(w, "_OK");
		});
		grid.onDoubleClick(1, 1);
		driver.join(5000);
		assertEquals("Shop", grid.getCell(1, 1));
		// BUDGET "5" is stored as the two-place decimal 5.00.
		assertEquals("Shop,5.00", committed(form, "SELECT DEPTNAME FROM APP.DEPT WHERE DEPTNO='B01' UNION ALL "
			+ "SELECT TRIM(CHAR(BUDGET)) FROM APP.DEPT WHERE DEPTNO='B01'"));
	}

	// Column formats: headers, a hidden, a locked and an upper-case column.
	@Test
	public void columnFormats() throws Exception {

		DB2Forms form = start();
		DbeGridControl grid = grid(form);
		String [] names = {"DEPTNO", "DEPTNAME", "BUDGET", "STARTED", "NOTES", "LOGO"};
		Vector formats = new Vector();
		for (String name : names)
			formats.addElement(new ColumnFormat(name, name.toLowerCase(), 300));
		((ColumnFormat)formats.elementAt(0)).setLocked(true);
		((ColumnFormat)formats.elementAt(1)).setUpperCase(true);
		((ColumnFormat)formats.elementAt(2)).setVisible(false);
		grid.setColumnFormat(formats);
		grid.setListItems();
		String strDrawn = drawn(grid);
		// The hidden BUDGET column is left out of both headers and cells, and DEPTNAME is painted
		// in upper case.
		assertTrue(strDrawn, strDrawn.contains("|deptno|deptname|started|"));
		assertTrue(strDrawn, strDrawn.contains("|ADMIN|"));
		assertFalse(strDrawn, strDrawn.contains("budget") || strDrawn.contains("10.50"));
		menu(grid, "_Insert_Row");
		type(grid, 3, 0, "D02");
		type(grid, 3, 1, "new");
		grid.moveTo(0, 1);
		// The upper-case format also applies to typed text, in the grid and in the table.
		assertEquals("NEW", grid.getCell(3, 1));
		assertEquals("NEW", committed(form, "SELECT DEPTNAME FROM APP.DEPT WHERE DEPTNO='D02'"));
		grid.moveTo(0, 5);
		strDrawn = drawn(grid);
		// After moving to column 5 the locked DEPTNO is still painted first, followed by LOGO.
		assertTrue(strDrawn, strDrawn.startsWith("|deptno|logo|"));
	}

	// The texts the grid paints, in order.
	static String drawn(DbeGrid grid) throws Exception {

		final StringBuilder buf = new StringBuilder("|");
		// The image only gives the paint a surface; drawString alone is recorded.
		Image img = new java.awt.image.BufferedImage(800, 400, java.awt.image.BufferedImage.TYPE_INT_RGB);
		Graphics g = new DebugGraphics(img.getGraphics()) {
			public void drawString(String s, int x, int y) {

				buf.append(s).append("|");
			}
		};
		// paintGrid is private, so it is called through reflection with the grid's current size.
		Method paint = DbeGrid.class.getDeclaredMethod("paintGrid", Graphics.class, Dimension.class);
		paint.setAccessible(true);
		paint.invoke(grid, g, grid.getSize());
		return buf.toString();
	}

	// Exit (the grid's menu, then the window's close box) with an uncommitted change: the commit prompt decides, the form ends.
	@Test
	public void exit() throws Exception {

		// Each answer runs on a fresh form: Yes through the menu's Exit, No through the window's
		// close box.
		for (String label : new String [] {"_Yes", "_No"}) {
			DB2Forms form = start("commitScope", "0");
			DbeGridControl grid = grid(form);
			String strUrl = url(form);
			Connection con = form.getConnection();
			Window frame = (Window)form.getParent();
			// commitScope 0 leaves this edit pending, so leaving the form has something to ask
			// about.
			edit(grid, 0, 1, "Gone", 1);
			Step close = label.equals("_Yes") ? () -> menu(grid, "_Exit") : () -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			assertTrue(answer(close, label).contains(Messages.getString("_Do_you_want_to_commit_your_changes")));
			assertTrue(con.isClosed());
			assertFalse(frame.isDisplayable());
			// The connection is closed by now, so the kept URL lets committed open a new one to
			// read the result.
			assertEquals(label.equals("_Yes") ? "Gone" : "Admin", committed(strUrl, "SELECT DEPTNAME FROM APP.DEPT WHERE DEPTNO='A00'"));
		}
	}

	// Rules: CheckForCommit and the commit scope.
	@Test
	public void commitScope() throws Exception {

		DB2Forms form = start("commitScope", "0");
		DbeGridControl grid = grid(form);
		edit(grid, 0, 1, "One", 1);
		assertFalse(form.CheckForCommit(false));
		assertEquals(1, form.getNumberOfUncommitted());
		// CheckForCommit(true) clears the pending change, and the connection sees A00 as Admin
		// again.
		assertTrue(form.CheckForCommit(true));
		assertEquals(0, form.getNumberOfUncommitted());
		assertEquals("Admin,Sales,Lab", query(form, NAMES));
		// With nothing pending, a second call returns false.
		assertFalse(form.CheckForCommit(true));
		edit(grid, 1, 1, "Two", 2);
		// With two true arguments it asks whether to undo all changes; No keeps Two pending until
		// Commit makes it permanent.
		assertTrue(answer(() -> assertFalse(form.CheckForCommit(true, true)), "_No").contains(Messages.getString("_Undo_all_changes")));
		assertEquals("Admin,Two,Lab", query(form, NAMES));
		assertTrue(form.Commit(false, true));
		assertEquals("Admin,Two,Lab", committed(form, NAMES));
		// With scope 2, the first edit stays pending and the second commits both.
		form.setCommitScope(2);
		edit(grid, 2, 1, "Three", 1);
		assertEquals(1, form.getNumberOfUncommitted());
		edit(grid, 1, 1, "Four", 0);
		assertEquals(0, form.getNumberOfUncommitted());
		assertEquals("Admin,Four,Three", committed(form, NAMES));
	}

	// Rules: evaluateRuleDataType.
	@Test
	public void dataTypeRules() {

		DB2Forms form = new DB2Forms();
		// Each case is an SQL type, a text and the expected result; values out of range,
		// 2021-02-29, hour 24 and a bare date as timestamp are refused.
		Object [][] cases = {
			{Types.INTEGER, "12", true}, {Types.INTEGER, "12.5", false}, {Types.INTEGER, "9999999999", false},
			{Types.SMALLINT, "70000", false}, {Types.DECIMAL, "-1.25", true}, {Types.DECIMAL, "1,5", false},
			{Types.DATE, "2020-02-29", true}, {Types.DATE, "2021-02-29", false}, {Types.DATE, "02/03/2020", false},
			{Types.TIME, "23:59:59", true}, {Types.TIME, "24:00:00", false},
			{Types.TIMESTAMP, "2020-01-02 03:04:05.123456", true}, {Types.TIMESTAMP, "2020-01-02", false},
			{Types.VARCHAR, "abc", true}};
		for (Object [] c : cases)
			assertEquals(c[0] + " " + c[1], c[2], form.evaluateRuleDataType(0, "v", (Integer)c[0], false, (String)c[1], false));
		assertFalse(form.evaluateRuleDataType(0, "12x", Types.INTEGER, false, "12x", false));
		assertEquals("\"12x\"" + Messages.getString("__is_not_a_valid_integer"), form.getRulesError());
		// Setting the fourth argument makes a value required, so an empty string fails; without
		// it, an empty integer passes.
		assertFalse(form.evaluateRuleDataType(0, "", Types.VARCHAR, true, "", false));
		assertEquals(Messages.getString("_A_value_is_required"), form.getRulesError());
		assertTrue(form.evaluateRuleDataType(0, "", Types.INTEGER, false, "", false));
	}

	// Rules: resolveRIAndUpdate as the grid calls it; a failure is undone.
	@Test
	public void resolveRI() throws Exception {

		DB2Forms form = start("commitScope", "0");
		Connection con = form.getConnection();
		// A check on EMP makes a cascade to Z00 fail, for the undo case below.
		con.createStatement().execute("ALTER TABLE APP.EMP ADD CONSTRAINT NOZ CHECK (DEPTNO <> 'Z00')");
		con.commit();
		String [] cols = {"DEPTNO"};
		// Returns 0 when only DEPTNAME changes and 1 when the key DEPTNO does.
		assertEquals(0, form.isOkToUpdate(con, "APP.DEPT", new String [] {"DEPTNAME"}));
		assertEquals(1, form.isOkToUpdate(con, "APP.DEPT", cols));
		// The old key value that the update starts from.
		form.getHsPKColumns().put("DEPTNO", "A00");
		assertTrue(form.resolveRIAndUpdate(con, "APP.DEPT", cols, new String [] {"A05"}, false));
		assertEquals(3, form.getNumberOfUncommitted());
		assertEquals("A05,B01,C01", query(form, KEYS));
		assertEquals("A05,A05,B01", query(form, "SELECT DEPTNO FROM APP.EMP ORDER BY EMPNO"));
		// The key change keeps DEPTNAME and NOTES of the moved row.
		assertEquals("Admin hello", query(form, "SELECT DEPTNAME || ' ' || CAST(NOTES AS VARCHAR(9)) FROM APP.DEPT WHERE DEPTNO='A05'"));
		form.isOkToUpdate(con, "APP.DEPT", cols);
		form.getHsPKColumns().put("DEPTNO", "A05");
		// Z00 breaks the EMP check, so the call fails with an error message, and the pending
		// count, keys and EMP rows are as before.
		assertFalse(form.resolveRIAndUpdate(con, "APP.DEPT", cols, new String [] {"Z00"}, false));
		assertNotNull(form.getErrorMessage());
		assertEquals(3, form.getNumberOfUncommitted());
		assertEquals("A05,B01,C01", query(form, KEYS));
		assertEquals("A05,A05,B01", query(form, "SELECT DEPTNO FROM APP.EMP ORDER BY EMPNO"));
	}

	// Rules: a row changed by another user: the prompt, Yes reverts and reloads.
	@Test
	public void changedByOther() throws Exception {

		DB2Forms form = start();
		DbeGridControl grid = grid(form);
		// Another connection changes B01 after the grid has loaded it.
		Connection other = DriverManager.getConnection(url(form));
		other.createStatement().executeUpdate("UPDATE APP.DEPT SET DEPTNAME='Other' WHERE DEPTNO='B01'");
		other.close();
		// Yes drops the edit and reloads the row, showing the other user's name.
		assertTrue(answer(() -> edit(grid, 1, 1, "Mine", 2), "_Yes").contains(Messages.getString("_This_row_has_either_been_changed_or_deleted")));
		assertEquals("Other", grid.getCell(1, 1));
		assertEquals("Other", query(form, "SELECT DEPTNAME FROM APP.DEPT WHERE DEPTNO='B01'"));
	}
}
