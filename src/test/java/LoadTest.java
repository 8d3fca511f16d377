/*
 * JUnit tests that start a form whose grid loads rows from an in-memory Derby database, then check
 * what the grid shows and how it reacts. The checks cover headers, display nulls, LOB
 * placeholders, alignment, row limits, list sources, markers filled from other controls,
 * refreshes, links, selection, locking, privileges, foreign keys and error messages. Each test
 * reads grid cells through col as comma-joined text and compares them with literals, or with SQL
 * run on the same connection through the inherited query helper. A few tests also exercise
 * SqlParse and the static identifier helpers of DB2Forms directly.
 */
import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

public class LoadTest extends TestSupport {

	/**
	 * Wraps the arguments in a Vector, the collection type passed to setDefaultResults, setList
	 * and setContentRefreshList below.
	 */
	static Vector vec(Object... items) {

		return new Vector(Arrays.asList(items));
	}

	/**
	 * Joins column c of every row with commas and no trailing comma, so rows A00, B01, C01 give
	 * "A00,B01,C01" and an empty grid gives "".
	 */
	static String col(DbeGridControl g, int c) {

		String s = "";
		for (int r = 0;r < g.getRowCount();r++)
			s += (r > 0 ? "," : "") + g.getCell(r, c);
		return s;
	}

	/**
	 * Runs the statement on the form's own connection, so the grid's next load on that connection
	 * sees the change.
	 */
	static void exec(DB2Forms f, String sql) throws Exception {

		f.getConnection().createStatement().execute(sql);
	}

	// Leftmost dark pixel painted in the columns' x range.
	static int firstInk(BufferedImage img, int x0, int x1) {

		// Scans column by column from x0, each over the full height, so the first hit is the
		// smallest x in [x0, x1); -1 means no dark pixel there.
		for (int x = x0;x < x1;x++)
			for (int y = 0;y < img.getHeight();y++) {
				int p = img.getRGB(x, y);
				// Dark means red+green+blue below 200: black (0) counts, mid grey (128 each, 384)
				// does not.
				if (((p >> 16) & 255) + ((p >> 8) & 255) + (p & 255) < 200)
					return x;
			}
		return -1;
	}

	// The start shows a frame with GRID loaded, headers from the column names, status Ready.
	@Test
	public void startShowsLoadedForm() throws Exception {

		DB2Forms f = start();
		DbeGridControl g = grid(f);
		assertTrue(f.getParent() instanceof Frame);
		assertTrue(f.isShowing());
		// The first grid column must list the same keys, in the same order, as the KEYS query.
		assertEquals(query(f, KEYS), col(g, 0));
		String h = "";
		for (Object o : g.getColumnFormat())
			h += ((ColumnFormat)o).getHeader() + ",";
		assertEquals("DEPTNO,DEPTNAME,BUDGET,STARTED,NOTES,LOGO,", h);
		// Headers default to the column names, so both joined strings must match.
		assertEquals(String.join(",", g.getColumnNames()) + ",", h);
		assertEquals(Messages.getString("_Ready") + "\n", text(f));
	}

	// Load: rows, display null, numeric columns right-aligned, LOB placeholders protected; also on a thread.
	@Test
	public void loadRows() throws Exception {

		DB2Forms f = start();
		DbeGridControl g = grid(f);
		assertEquals("Admin,Sales,Lab", col(g, 1));
		// B01's BUDGET is NULL in the table (next assert), and the grid shows it as "-".
		assertEquals("-", g.getCell(1, 2));
		assertEquals(null, query(f, "SELECT BUDGET FROM APP.DEPT WHERE DEPTNO = 'B01'"));
		// LOB columns show the fixed placeholder texts instead of their content.
		assertEquals(DB2Forms.CLOBTEXT, g.getCell(0, 4));
		assertEquals(DB2Forms.CLOBTEXT, g.getCell(1, 4));
		assertEquals(DB2Forms.BLOBTEXT, g.getCell(0, 5));
		assertTrue(g.getColProtected(4) && g.getColProtected(5) && !g.getColProtected(1));
		// Second grid: numeric BUDGET in the first 200 px, text DEPTNAME in the next 200 px,
		// painted off screen.
		DbeGridControl n = other(f, "N", "SELECT BUDGET, DEPTNAME FROM APP.DEPT ORDER BY DEPTNO");
		n.setColWidth(0, 200);
		n.setColWidth(1, 200);
		n.setSize(400, 80);
		BufferedImage img = new BufferedImage(400, 80, BufferedImage.TYPE_INT_RGB);
		n.paint(img.getGraphics());
		// Ink starting past x=100 puts the numbers in the right half of their column; the text
		// column's ink starts within 20 px of its left edge.
		assertTrue(firstInk(img, 0, 200) > 100);
		int x = firstInk(img, 200, 400);
		assertTrue(x > 200 && x < 220);
		g.setUseThread(true);
		// EMP rows of C01 go first, since APP.EMP has a foreign key to APP.DEPT and deleting the
		// department first would fail.
		exec(f, "DELETE FROM APP.EMP WHERE DEPTNO = 'C01'");
		exec(f, "DELETE FROM APP.DEPT WHERE DEPTNO = 'C01'");
		// Clearing the status makes the poll below wait for the Ready of this threaded load, not
		// an earlier one.
		f.showStatus("");
		g.setListItems();
		// Polls at most 250 times, 20 ms apart, about 5 s.
		for (int t = 0;t < 250 && !text(f).contains(Messages.getString("_Ready"));t++)
			Thread.sleep(20);
		assertEquals("A00,B01", col(g, 0));
	}

	// Row limit: at most n rows, and the user is told the limit was reached.
	@Test
	public void rowLimit() throws Exception {

		DB2Forms f = start("rowLimit", "2");
		// With rowLimit 2 a message box reports the limit; the grid keeps two rows while the table
		// still holds three.
		assertTrue(answer(() -> {}, "_OK").contains(Messages.getString("_The_Maximum_Rows_to_fetch_limit_was_exceeded")));
		assertEquals("A00,B01", col(grid(f), 0));
		assertEquals("3", query(f, "SELECT COUNT(*) FROM APP.DEPT"));
	}

	// One row of the default results when the select returns none.
	@Test
	public void defaultResults() throws Exception {

		DB2Forms f = start();
		DbeGridControl g = grid(f);
		// Default results stand in as a single row only when the select returns nothing.
		g.setDefaultResults(vec(new DefaultResult("Z99"), new DefaultResult("None")));
		load(g, "SELECT DEPTNO, DEPTNAME FROM APP.DEPT WHERE DEPTNO > 'X'");
		assertEquals("Z99", col(g, 0));
		assertEquals("None", g.getCell(0, 1));
		assertEquals("0", query(f, "SELECT COUNT(*) FROM APP.DEPT WHERE DEPTNO > 'X'"));
		// With rows present, no default row is added.
		load(g, "SELECT DEPTNO, DEPTNAME FROM APP.DEPT WHERE DEPTNO > 'B'");
		assertEquals("B01,C01", col(g, 0));
	}

	// An explicit list gives one row per value.
	@Test
	public void explicitList() throws Exception {

		DbeGridControl g = grid(start());
		g.setList(vec("x", "y", "z"));
		g.setListSource(Messages.getString("_Explicit_List"));
		g.setListItems();
		assertEquals("x,y,z", col(g, 0));
	}

	// Existing values are the distinct values of the column.
	@Test
	public void existingValues() throws Exception {

		DB2Forms f = start();
		DbeGridControl g = grid(f);
		// Adds a second "Lab" so the existing-values list must drop the duplicate: three values,
		// not four.
		exec(f, "INSERT INTO APP.DEPT (DEPTNO, DEPTNAME) VALUES ('D01', 'Lab')");
		g.setColumnName("APP.DEPT.DEPTNAME");
		g.setListSource(Messages.getString("_Existing_Values"));
		g.setListItems();
		// Sorted because the grid's order is not part of the rule under test.
		String [] v = col(g, 0).split(",");
		Arrays.sort(v);
		assertEquals(query(f, "SELECT DISTINCT DEPTNAME FROM APP.DEPT ORDER BY 1"), String.join(",", v));
		assertEquals("Admin,Lab,Sales", String.join(",", v));
	}

	// Markers take their values from another control; empty or display null binds NULL.
	@Test
	public void markersFromOtherControl() throws Exception {

		DB2Forms f = start();
		DbeGridControl g = grid(f);
		exec(f, "INSERT INTO APP.EMP VALUES (4, 'Dan', NULL)");
		DbeGridControl p = other(f, "PICK", "SELECT NAME, DEPTNO FROM APP.EMP ORDER BY EMPNO");
		// [PICK.2] binds column 2, DEPTNO, of PICK's selected row; here that row's department is
		// Sales.
		p.select(2, 0);
		// Blanks inside the brackets still name the same marker.
		load(g, "SELECT DEPTNAME FROM APP.DEPT WHERE DEPTNO = [PICK.2] OR CAST([ PICK . 2 ] AS CHAR(3)) IS NULL"
			+ " ORDER BY DEPTNO");
		assertEquals("Sales", col(g, 0));
		// Row 3 is Dan, whose NULL DEPTNO displays as "-"; binding NULL makes the CAST ... IS NULL
		// branch true, so every department is listed.
		p.select(3, 0);
		assertEquals("-", p.getCell(3, 1));
		g.setListItems();
		assertEquals("Admin,Sales,Lab", col(g, 0));
		// An empty cell also binds NULL.
		p.setCell(3, 1, "");
		g.setListItems();
		assertEquals("Admin,Sales,Lab", col(g, 0));
		// [PICK.2.0] reads row 0 whatever is selected; bare [PICK] reads column 1 (NAME) of the
		// selected row, Dan, who is excluded.
		load(g, "SELECT NAME FROM APP.EMP WHERE DEPTNO = [PICK.2.0] AND NAME <> [PICK] ORDER BY NAME");
		assertEquals("Ann,Bob", col(g, 0));
	}

	// Content refresh: selecting another row in a listed control reloads this grid.
	@Test
	public void contentRefresh() throws Exception {

		DB2Forms f = start();
		DbeGridControl g = grid(f);
		DbeGridControl p = other(f, "PICK", "SELECT NAME, DEPTNO FROM APP.EMP ORDER BY EMPNO");
		load(g, "SELECT DEPTNAME FROM APP.DEPT WHERE DEPTNO = [PICK.2]");
		// Registering PICK makes moving its selection reload this grid with no setListItems call.
		g.setContentRefreshList(vec("PICK"));
		g.setControlsToRefresh();
		p.moveTo(2, 0);
		assertEquals("Sales", col(g, 0));
		exec(f, "UPDATE APP.DEPT SET DEPTNAME = 'Office' WHERE DEPTNO = 'A00'");
		// The reload runs the select again, so the committed rename shows up.
		p.moveTo(0, 1);
		assertEquals("Office", col(g, 0));
	}

	// A sub-form's grid linked to the owner form's grid.
	@Test
	public void linkedControls() throws Exception {

		DB2Forms o = start();
		DbeGridControl og = grid(o);
		DB2Forms s = new DB2Forms();
		s.setDb2FormsOwner(o);
		DbeGridControl g = new DbeGridControl(s);
		s.add(g, BorderLayout.CENTER);
		// A sub-form with an owner uses the owner's connection.
		assertSame(o.getConnection(), s.getConnection());
		// Not loaded yet: the first link loads the column info.
		g.setSqlSelect("SELECT NAME, DEPTNO FROM APP.EMP");
		g.setListSource(g.getSqlSelect());
		// An unknown column name is refused.
		assertFalse(g.addLinkedControl("NOPE", "GRID.1"));
		assertTrue(g.addLinkedControl("DEPTNO", "GRID.1"));
		// Appends a WHERE on DEPTNO bound to column 1 of GRID, the owner's grid.
		g.addLinkedControlsToSelect();
		assertTrue(g.getSqlSelect().endsWith(" WHERE DEPTNO= [GRID.1]"));
		og.moveTo(0, 0);
		g.setListItems();
		assertEquals(query(o, "SELECT NAME FROM APP.EMP WHERE DEPTNO = 'A00' ORDER BY NAME"), col(g, 0));
		og.moveTo(1, 0);
		g.setListItems();
		assertEquals("Cid", col(g, 0));
	}

	// The selected row's values, the bound column and the default row.
	@Test
	public void selectionValues() throws Exception {

		DB2Forms f = start();
		DbeGridControl g = grid(f);
		g.select(1, 0);
		// getColumnValue counts columns from 1, so 2 is DEPTNAME; getCell and getColumnNumber
		// count from 0.
		assertEquals(query(f, "SELECT DEPTNAME FROM APP.DEPT WHERE DEPTNO = 'B01'"), g.getColumnValue(2));
		assertEquals("-", g.getColumnValue("BUDGET"));
		// Row -1 reads the selected row; 2 reads row 2.
		assertEquals("Sales", g.getReferBackValue(2, -1));
		assertEquals("Lab", g.getReferBackValue(2, 2));
		g.setBoundColumn(1);
		assertEquals("B01", g.getBoundText());
		assertEquals("B01", g.getBoundParsedText());
		// setText selects the row whose bound column holds the text; "Z99" matches none, giving
		// index -1 and empty bound text.
		g.setText("C01");
		assertEquals(2, g.getSelectedIndex());
		assertEquals("Lab", g.getColumnValue("DEPTNAME"));
		g.setText("Z99");
		assertEquals(-1, g.getSelectedIndex());
		assertEquals("", g.getBoundText());
		assertEquals("DEPTNO,DEPTNAME,BUDGET,STARTED,NOTES,LOGO", String.join(",", g.getColumnNames()));
		assertEquals(2, g.getColumnNumber("BUDGET"));
		assertEquals(-1, g.getColumnNumber("NOPE"));
		g.setDefaultValue("1");
		g.setDefaultRow();
		assertEquals(0, g.getSelectedIndex());
	}

	// An EXCLUSIVE lock mode locks the table after the load.
	@Test
	public void tableLock() throws Exception {

		DB2Forms f = start("lockMode", "EXCLUSIVE");
		assertEquals(3, grid(f).getRowCount());
		// A second connection to the same database must fail to read the exclusively locked table.
		Connection c = DriverManager.getConnection(url(f));
		try {
			c.createStatement().executeQuery("SELECT COUNT(*) FROM APP.DEPT").next();
			fail("table not locked");
		} catch (SQLException e) {
			assertEquals("40XL1", e.getSQLState());
		}
		c.close();
	}

	// Edit mode on only where the list table grants UPDATE.
	@Test
	public void editModeFromPrivileges() throws Exception {

		String u = "jdbc:derby:memory:auth;user=OWNR";
		// The property is set only while the database is created and cleared in finally, so later
		// databases are unaffected.
		System.setProperty("derby.database.sqlAuthorization", "true");
		Connection c;
		try {
			c = DriverManager.getConnection(u + ";create=true");
		} finally {
			System.clearProperty("derby.database.sqlAuthorization");
		}
		c.createStatement().execute("CREATE TABLE T1 (A INT)");
		c.createStatement().execute("CREATE TABLE T2 (A INT)");
		c.createStatement().execute("GRANT UPDATE ON T1 TO PUBLIC");
		// T2 grants no UPDATE, so edit mode stays off; T1 grants it, so it turns on.
		c.createStatement().execute("GRANT SELECT, INSERT ON T2 TO PUBLIC");
		c.close();
		DbeGridControl g = grid(start("url", u, "select", "SELECT A FROM OWNR.T2"));
		g.setEditModeBasedOnPrivileges();
		assertFalse(g.getEditMode());
		load(g, "SELECT A FROM OWNR.T1");
		g.setEditModeBasedOnPrivileges();
		assertTrue(g.getEditMode());
	}

	// Related tables: the tables and columns whose foreign keys reference the list table.
	@Test
	public void relatedTables() throws Exception {

		DB2Forms f = start();
		DbeGridControl g = grid(f);
		assertTrue(g.isRelatedTables());
		exec(f, "CREATE TABLE APP.PROJ (P INT, D1 CHAR(3) REFERENCES APP.DEPT, D2 CHAR(3) REFERENCES APP.DEPT)");
		Vector k = g.getForeignKeyColumns();
		// One foreign key column from EMP plus two from PROJ, both referencing DEPT, make three
		// entries; PROJ appears once in the table list.
		assertEquals(3, k.size());
		assertEquals("DEPTNO,APP,EMP,DEPTNO", String.join(",", Arrays.copyOf((String [])k.get(0), 4)));
		Vector t = g.getForeignKeyTables();
		String s = "";
		for (Object o : t)
			s += String.join(".", (String [])o) + ",";
		assertEquals("APP.EMP,APP.PROJ,", s);
		// No table references APP.EMP.
		assertFalse(grid(start("select", "SELECT EMPNO FROM APP.EMP")).isRelatedTables());
	}

	// Hex text: two hex digits per byte.
	@Test
	public void formatHex() {

		DbeGridControl g = new DbeGridControl(new DB2Forms());
		// Each character becomes two lowercase hex digits of its code: '\n' 0a, 'A' 41, '~' 7e.
		assertEquals("0a", g.formatHex("\n"));
		assertEquals("410a7e", g.formatHex("A\n~"));
	}

	// SqlParse: markers, blanks in brackets, quoted text, the table for joins, ORDER BY, FOR and no FROM.
	@Test
	public void sqlParse() {

		SqlParse p = new SqlParse();
		p.setText("SELECT A FROM APP.T WHERE B = [G] AND C = [ G . 2 ] AND D = [H.3.4] AND E = 'x[Q]'");
		// Markers become ?, while brackets inside the quoted 'x[Q]' stay as text.
		assertEquals("SELECT A FROM APP.T WHERE B = ? AND C = ? AND D = ? AND E = 'x[Q]'", p.getParsedText());
		assertEquals(3, p.getNumberParameters());
		String m = "";
		for (int i = 0;i < 3;i++)
			m += p.getControlName(i) + p.getColumnNumber(i) + p.getRowNumber(i) + " ";
		// A missing column defaults to 1 and a missing row to -1: [G] gives G,1,-1 and [H.3.4]
		// gives H,3,4.
		assertEquals("G1-1 G2-1 H34 ", m);
		assertEquals("APP.T", p.getTable());
		p.setText("SELECT * FROM APP.EMP, APP.DEPT WHERE EMP.DEPTNO = DEPT.DEPTNO");
		assertEquals("APP.EMP, APP.DEPT", p.getTable());
		p.setText("select a from APP.T order by a");
		assertEquals("APP.T", p.getTable());
		p.setText("SELECT A FROM APP.T FOR UPDATE");
		assertEquals("APP.T", p.getTable());
		// The table is the outer FROM list only, unaffected by the subquery or the quoted 'FROM
		// X'.
		p.setText("SELECT A FROM APP.T WHERE A IN (SELECT B FROM APP.U WHERE C = 'FROM X')");
		assertEquals("APP.T", p.getTable());
		p.setText("VALUES 1");
		assertNull(p.getTable());
		assertEquals(0, p.getNumberParameters());
	}

	// DB2Forms identifier rules: quoting and the catalog spelling.
	@Test
	public void identifiers() {

		String q = "\"";
		// Upper case letters, digits and underscores stay bare; lower case, a leading digit or a
		// blank or quote is quoted, with inner quotes doubled.
		assertEquals("DEPT_NO1", DB2Forms.enquoteIdentifier("DEPT_NO1", q));
		assertEquals("\"dept\"", DB2Forms.enquoteIdentifier("dept", q));
		assertEquals("\"1A\"", DB2Forms.enquoteIdentifier("1A", q));
		assertEquals("\"A\"\"B C\"", DB2Forms.enquoteIdentifier("A\"B C", q));
		// Bare names become upper case, quoted ones keep their case, and quoting then looking up
		// gives back the original.
		assertEquals("EMP", DB2Forms.toLookupValue("emp", q));
		assertEquals("dept", DB2Forms.toLookupValue("\"dept\"", q));
		assertEquals("A\"B C", DB2Forms.toLookupValue(DB2Forms.enquoteIdentifier("A\"B C", q), q));
	}

	// A failing select: the SQL error is shown in a message box, on prepare and on load.
	@Test
	public void failingSelect() throws Exception {

		DB2Forms f = start();
		DbeGridControl g = grid(f);
		assertTrue(answer(() -> g.setSqlSelect("SELECT NOPE FROM APP.DEPT"), "_OK").contains("NOPE"));
		// A select that fails to prepare leaves the loaded rows in place.
		assertEquals(3, g.getRowCount());
		assertTrue(answer(() -> load(g, "SELECT BUDGET / 0 FROM APP.DEPT"), "_OK").contains("divide by zero"));
		// A select that fails while fetching leaves the grid empty and the status back at Ready.
		assertEquals(0, g.getRowCount());
		assertEquals(Messages.getString("_Ready") + "\n", text(f));
	}
}
