import static org.junit.Assert.*;

import java.awt.*;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

public class SaveAtEndTest extends TestSupport {

	/**
	 * Counts "|" separators followed by text; a trailing "|" is dropped by split. "|x" gives 1,
	 * "|x|y" 2.
	 */
	static int count(String texts) {

		return texts.split("\\|").length - 1;
	}

	/**
	 * Row types as seen here: -1 unchanged, 0 updated, 1 inserted, 2 deleted.
	 */
	static String types(DbeGridControl grid) {

		String strTypes = "";
		for (int i = 0;i < grid.getRowCount();i++)
			strTypes += grid.getRowInfoTransactionType(i) + " ";
		return strTypes.trim();
	}

	// A00 renamed, C01 deleted, a new row D01 inserted.
	static void pending(DbeGridControl grid) {

		type(grid, 0, 1, "Admin2");
		// The deleted row stays in the grid, typed 2, until Update All.
		grid.moveTo(2, 1);
		menu(grid, "_Delete_Row");
		menu(grid, "_Insert_Row");
		type(grid, 3, 1, "New");
		type(grid, 3, 0, "D01");
	}

	// A00 renamed, a new row with the duplicate key C01, B01 renamed: the insert fails in Update All.
	static DbeGridControl failing(DB2Forms form) {

		DbeGridControl grid = grid(form);
		type(grid, 0, 1, "Admin2");
		menu(grid, "_Insert_Row");
		// C01 already exists, so this insert fails on the key.
		type(grid, 3, 0, "C01");
		type(grid, 1, 1, "Sales2");
		return grid;
	}

	// Save at end: nothing written before Update All; Cancel keeps the edits pending, OK writes all three.
	@Test
	public void updateAllCancelThenOk() throws Exception {

		DB2Forms form = start("saveAtEnd", "true");
		DbeGridControl grid = grid(form);
		pending(grid);
		assertEquals("Admin,Sales,Lab", query(form, NAMES));
		// Only the summary appears; Cancel leaves every edit and its log in place.
		String strText = answer(() -> menu(grid, "_Update_All"), "_Cancel");
		assertEquals(1, count(strText));
		assertTrue(strText, strText.contains("1 row(s) in the database will be updated"));
		assertTrue(strText, strText.contains("1 row(s) will be inserted"));
		assertTrue(strText, strText.contains("1 row(s) will be deleted"));
		assertEquals("Admin,Sales,Lab", committed(form, NAMES));
		assertEquals("0 -1 2 1", types(grid));
		assertEquals("Admin2", grid.getCell(0, 1));
		answer(() -> menu(grid, "_Update_All"), "_OK");
		assertEquals("A00,B01,D01", committed(form, KEYS));
		assertEquals("Admin2,Sales,New", committed(form, NAMES));
		// After writing, the deleted row is gone, so D01 moves to index 2 and the log is empty.
		assertEquals("-1 -1 -1", types(grid));
		assertEquals("D01", grid.getCell(2, 0));
		assertEquals(0, grid.getGridLog().size());
	}

	// Update All: a failing row answered Continue is skipped and the others are written.
	@Test
	public void failingRowContinue() throws Exception {

		DB2Forms form = start("saveAtEnd", "true");
		DbeGridControl grid = failing(form);
		String strText = answer(() -> menu(grid, "_Update_All"), "_Continue", "_OK");
		assertTrue(strText, strText.contains("2 row(s) in the database will be updated"));
		assertEquals("A00,B01,C01", committed(form, KEYS));
		assertEquals("Admin2,Sales2,Lab", committed(form, NAMES));
		// The failed insert is dropped from the grid.
		assertEquals(3, grid.getRowCount());
		assertEquals(0, grid.getGridLog().size());
	}

	// Update All: Undo All on a failing row rolls back the rows done and restores the grid, with no more prompts.
	@Test
	public void failingRowUndoAll() throws Exception {

		DB2Forms form = start("saveAtEnd", "true");
		DbeGridControl grid = failing(form);
		// Exactly one message: no summary follows Undo All.
		assertEquals(1, count(answer(() -> menu(grid, "_Update_All"), "_Undo_All")));
		assertEquals("Admin,Sales,Lab", committed(form, NAMES));
		assertEquals("Admin", grid.getCell(0, 1));
		assertEquals("Sales", grid.getCell(1, 1));
		assertEquals(3, grid.getRowCount());
		assertEquals("-1 -1 -1", types(grid));
		assertEquals(0, grid.getGridLog().size());
	}

	// Update All: Undo All on a failing first row, with nothing written yet, still restores the grid.
	@Test
	public void failingFirstRowUndoAll() throws Exception {

		DbeGridControl grid = grid(start("saveAtEnd", "true"));
		// "abc" in the numeric BUDGET column makes the first row fail.
		type(grid, 0, 2, "abc");
		type(grid, 1, 1, "Sales2");
		answer(() -> menu(grid, "_Update_All"), "_Undo_All");
		assertEquals("10.50", grid.getCell(0, 2));
		assertEquals("Sales", grid.getCell(1, 1));
		assertEquals(0, grid.getGridLog().size());
	}

	// Update All: Retry commits the rows done (after the summary), keeps the failing row pending; mended, it is written.
	@Test
	public void failingRowRetry() throws Exception {

		DB2Forms form = start("saveAtEnd", "true");
		DbeGridControl grid = failing(form);
		String strText = answer(() -> menu(grid, "_Update_All"), "_Retry", "_OK");
		assertTrue(strText, strText.contains("1 row(s) in the database will be updated"));
		// Rows before the failing one are committed; B01, after it, is not written.
		assertEquals("Admin2,Sales,Lab", committed(form, NAMES));
		assertEquals("C01", grid.getCell(3, 0));
		assertEquals(1, grid.getRowInfoTransactionType(3));
		type(grid, 3, 0, "D01");
		strText = answer(() -> menu(grid, "_Update_All"), "_OK");
		// The mended retry needs only the summary.
		assertEquals(strText, 1, count(strText));
		assertEquals("Admin2", grid.getCell(0, 1));
		assertEquals("A00,B01,C01,D01", committed(form, KEYS));
		assertEquals("Admin2,Sales2,Lab,null", committed(form, NAMES));
		assertEquals(0, grid.getGridLog().size());
	}

	// Undo Row restores one row's logged values; Undo All (No, then Yes) restores the grid.
	@Test
	public void undoRowAndUndoAll() throws Exception {

		DB2Forms form = start("saveAtEnd", "true");
		DbeGridControl grid = grid(form);
		// Copies are taken before editing, so later edits cannot alter the expected values.
		String [] strRow0 = grid.getRow(0).clone();
		String [] strRow2 = grid.getRow(2).clone();
		type(grid, 0, 1, "Admin2");
		type(grid, 0, 2, "99");
		type(grid, 2, 1, "Lab2");
		grid.moveTo(0, 1);
		menu(grid, "_Undo_Row");
		assertArrayEquals(strRow0, grid.getRow(0));
		assertEquals("-1 -1 0", types(grid));
		// Undo Row dropped row 0's log entry; row 2's remains.
		assertEquals(1, grid.getGridLog().size());
		pending(grid);
		// No leaves everything pending.
		answer(() -> menu(grid, "_Undo_All"), "_No");
		assertEquals("0 -1 2 1", types(grid));
		answer(() -> menu(grid, "_Undo_All"), "_Yes");
		assertEquals(3, grid.getRowCount());
		assertArrayEquals(strRow0, grid.getRow(0));
		assertArrayEquals(strRow2, grid.getRow(2));
		assertEquals("-1 -1 -1", types(grid));
		assertEquals(0, grid.getGridLog().size());
		assertEquals("A00,B01,C01", committed(form, KEYS));
		assertEquals("Admin,Sales,Lab", committed(form, NAMES));
	}

	// Rule: the grid log's types for edit, insert, delete, and undoGridLogRow.
	@Test
	public void gridLogTypes() throws Exception {

		DbeGridControl grid = grid(start("saveAtEnd", "true"));
		type(grid, 0, 1, "X");
		grid.moveTo(1, 1);
		assertEquals("0 -1 -1", types(grid));
		DbeGridLog log = (DbeGridLog)grid.getGridLog().elementAt(0);
		assertEquals(0, log.getTransactionType());
		assertEquals("Admin", log.getRowData()[1]);
		menu(grid, "_Insert_Row");
		assertEquals("0 -1 -1 1", types(grid));
		assertEquals(1, ((DbeGridLog)grid.getGridLog().elementAt(1)).getTransactionType());
		menu(grid, "_Delete_Row");
		assertEquals(3, grid.getRowCount());
		// Deleting a row inserted but not saved removes the row and its log entry.
		assertEquals(1, grid.getGridLog().size());
		grid.moveTo(0, 1);
		menu(grid, "_Delete_Row");
		assertEquals("2 -1 -1", types(grid));
		// Deleting an edited row turns the same log entry into a delete and keeps the values from
		// before the edit.
		assertEquals(2, log.getTransactionType());
		assertEquals("Admin", log.getRowData()[1]);
		grid.moveTo(2, 1);
		menu(grid, "_Delete_Row");
		assertEquals("Lab", ((DbeGridLog)grid.getGridLog().elementAt(1)).getRowData()[1]);
		// Undoes only entry 0; the Lab delete stays pending.
		grid.undoGridLogRow(0);
		assertEquals("Admin", grid.getCell(0, 1));
		assertEquals("-1 -1 2", types(grid));
		assertEquals(1, grid.getGridLog().size());
	}

	// On another thread: runs the step, then answers "Click OK when finished" once the application
	// has written the content into the temporary file with that extension.
	static Thread okWhenCopied(String ext, byte [] content, Step step) {

		// Starts one second back, so a file written in the same second still counts when
		// timestamps are whole seconds.
		long t0 = System.currentTimeMillis() - 1000;
		return helper(() -> {
			if (step != null)
				step.run();
			while (true) {
				File [] files = new File("/tmp").listFiles((d, n) -> n.startsWith("dbe") && n.endsWith("." + ext));
				// Loops with no limit; the caller's join(5000) only bounds how long the test
				// waits.
				for (File f : files)
					if ((f.lastModified() > t0) && Arrays.equals(content, Files.readAllBytes(f.toPath()))) {
						answer(() -> {}, "__OK__");
						return;
					}
				Thread.sleep(20);
			}
		});
	}

	static File dir(String name, byte [] content) throws Exception {

		File d = Files.createTempDirectory("lob").toFile();
		Files.write(new File(d, name).toPath(), content);
		return d;
	}

	// A LOB with no settings: DlgLob asks; an application (display type 0) edits the CLOB and a BLOB, written back.
	@Test
	public void lobFixedApplication() throws Exception {

		DB2Forms form = start();
		DbeGridControl grid = grid(form);
		File d = dir("new.txt", "new text".getBytes());
		Files.write(new File(d, "new.bin").toPath(), new byte [] {7, 0, 9});
		form.getConnection().createStatement().executeUpdate("UPDATE APP.DEPT SET LOGO = CAST(X'0102' AS BLOB) WHERE DEPTNO = 'A00'");
		form.getConnection().commit();
		Thread t = okWhenCopied("c17", "new text".getBytes(), () -> {
			Window dlg = window(DlgLob.class);
			Vector fields = new Vector();
			all(dlg, TextField.class, fields);
			((TextField)fields.elementAt(0)).setText("c17");
			((TextField)fields.elementAt(1)).setText("cp " + d + "/new.txt");
			press(dlg, "_OK");
		});
		grid.moveTo(0, 4);
		grid.onDoubleClick(0, 4);
		t.join(5000);
		assertEquals(0, grid.getColLobInfo(4).getDisplayType());
		assertEquals("new text", committed(form, "SELECT NOTES FROM APP.DEPT WHERE DEPTNO = 'A00'"));
		// Preset settings, so no DlgLob is shown for column 5.
		LobInfo lobInfo = grid.newLobInfo(5);
		lobInfo.setFileExtension("b17");
		lobInfo.setApplication("cp " + d + "/new.bin");
		t = okWhenCopied("b17", new byte [] {7, 0, 9}, null);
		grid.moveTo(0, 5);
		grid.onDoubleClick(0, 5);
		t.join(5000);
		assertEquals("70009", committed(form, "SELECT LOGO FROM APP.DEPT WHERE DEPTNO = 'A00'"));
	}

	// LOB display type 1: the application is chosen by the mapping column's value.
	@Test
	public void lobByMappingColumn() throws Exception {

		DB2Forms form = start();
		DbeGridControl grid = grid(form);
		File d = dir("admin.txt", "for Admin".getBytes());
		Files.write(new File(d, "sales.txt").toPath(), "for Sales".getBytes());
		LobInfo lobInfo = grid.newLobInfo(4);
		lobInfo.setDisplayType(1);
		lobInfo.setMappingColumn("DEPTNAME");
		Vector map = new Vector();
		// Each mapping is value, file extension, application. Row 0's DEPTNAME is Admin, so m17 is
		// chosen.
		map.addElement(new String [] {"Sales", "s17", "cp " + d + "/sales.txt"});
		map.addElement(new String [] {"Admin", "m17", "cp " + d + "/admin.txt"});
		lobInfo.setMapping(map);
		Thread t = okWhenCopied("m17", "for Admin".getBytes(), null);
		grid.moveTo(0, 4);
		grid.onDoubleClick(0, 4);
		t.join(5000);
		assertEquals("for Admin", committed(form, "SELECT NOTES FROM APP.DEPT WHERE DEPTNO = 'A00'"));
	}

	// LOB display type 2 shows the CLOB text inside the form, in edit mode and out of it.
	@Test
	public void lobInsideForm() throws Exception {

		// The inside-form display must work whether or not the grid is in edit mode.
		for (String strMode : new String [] {"true", "false"}) {
			DbeGridControl grid = grid(start("editMode", strMode));
			grid.newLobInfo(4).setDisplayType(2);
			grid.moveTo(0, 4);
			grid.onDoubleClick(0, 4);
			Vector areas = new Vector();
			Window dlg = window(Dialog.class);
			all(dlg, TextArea.class, areas);
			assertEquals("hello", ((TextArea)areas.elementAt(0)).getText());
			dlg.dispose();
		}
	}

	// A new row's LOB, chosen in the file dialog, is inserted through its own column.
	@Test
	public void lobOfNewRow() throws Exception {

		DB2Forms form = start();
		DbeGridControl grid = grid(form);
		File d = dir("n.txt", "new row notes".getBytes());
		grid.newLobInfo(4).setApplication("true");
		menu(grid, "_Insert_Row");
		type(grid, 3, 0, "D01");
		grid.moveTo(3, 4);
		helper(() -> {
			FileDialog fd = (FileDialog)window(FileDialog.class);
			fd.setDirectory(d + "/");
			fd.setFile("n.txt");
			fd.setVisible(false);
			closed(fd);
		});
		grid.onDoubleClick(3, 4);
		// Without save at end, leaving the new row inserts it, LOB included.
		grid.moveTo(0, 1);
		assertEquals("A00,B01,C01,D01", committed(form, KEYS));
		assertEquals("new row notes", committed(form, "SELECT NOTES FROM APP.DEPT WHERE DEPTNO = 'D01'"));
	}
}
