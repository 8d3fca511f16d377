import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.Timeout;

// The tests' shared helper: a fresh in-memory Derby database, a form started as the start starts it, and the
// answering of the MessageBox prompts by clicking their buttons. The helpers wait until what they wait for
// appears: a slow machine makes a test slower, and only the test's generous timeout ends it.
public class TestSupport {

	@Rule
	public Timeout limit = Timeout.seconds(120);

	static final String SELECT = "SELECT DEPTNO, DEPTNAME, BUDGET, STARTED, NOTES, LOGO FROM APP.DEPT ORDER BY DEPTNO";
	static final String NAMES = "SELECT DEPTNAME FROM APP.DEPT ORDER BY DEPTNO";
	static final String KEYS = "SELECT DEPTNO FROM APP.DEPT ORDER BY DEPTNO";
	private static int iDb = 0;
	private static Vector vctHelpers = new Vector();

	static {

		// Set before the first connection so Derby boots with it: a read blocked by rows the form
		// holds locked fails after 3 seconds instead of waiting out the test's timeout.
		System.setProperty("derby.locks.waitTimeout", "3");
	}

	// Closes every window a test left open (answered boxes, frames of forms not exited) and ends its helper threads.
	@After
	public void closeAll() {

		for (Window w : Window.getWindows())
			w.dispose();
		// Interrupting breaks a helper's sleep; helper swallows the exception, so the thread ends.
		for (Object t : vctHelpers.toArray())
			((Thread)t).interrupt();
		vctHelpers.removeAllElements();
	}

	// A new database: DEPT (key DEPTNO, CLOB NOTES, BLOB LOGO) referenced by EMP.
	static String newDb() throws Exception {

		// A new name per call keeps each test's data apart within one JVM.
		String strUrl = "jdbc:derby:memory:db" + (++iDb);
		Connection con = DriverManager.getConnection(strUrl + ";create=true");
		Statement stmt = con.createStatement();
		stmt.execute("CREATE TABLE APP.DEPT (DEPTNO CHAR(3) NOT NULL PRIMARY KEY, DEPTNAME VARCHAR(30),"
			+ " BUDGET DECIMAL(9,2), STARTED DATE, NOTES CLOB, LOGO BLOB)");
		stmt.execute("CREATE TABLE APP.EMP (EMPNO INT NOT NULL PRIMARY KEY, NAME VARCHAR(20),"
			+ " DEPTNO CHAR(3) REFERENCES APP.DEPT(DEPTNO))");
		stmt.execute("INSERT INTO APP.DEPT VALUES ('A00', 'Admin', 10.50, '2020-01-02', CAST('hello' AS CLOB), NULL),"
			+ " ('B01', 'Sales', NULL, NULL, NULL, NULL), ('C01', 'Lab', 3.00, NULL, NULL, NULL)");
		stmt.execute("INSERT INTO APP.EMP VALUES (1, 'Ann', 'A00'), (2, 'Bob', 'A00'), (3, 'Cid', 'B01')");
		con.close();
		return strUrl;
	}

	// A form as DB2Forms.startForm makes it from a form file; each value pair overrides the defaults.
	static DB2Forms start(String... settings) throws Exception {

		Properties props = new Properties();
		props.setProperty("url", newDb());
		props.setProperty("select", SELECT);
		props.setProperty("editMode", "true");
		props.setProperty("commitScope", "1");
		// Settings come as name-value pairs; an odd count throws on the missing value.
		for (int i = 0;i < settings.length;i += 2)
			props.setProperty(settings[i], settings[i + 1]);
		return DB2Forms.startForm(props);
	}

	// A grid loaded from its select, as the start loads one.
	static void load(DbeGridControl g, String sql) {

		g.setSqlSelect(sql);
		g.setListSource(sql);
		g.setListItems();
	}

	// Another named grid on the form.
	static DbeGridControl other(DB2Forms f, String name, String sql) {

		DbeGridControl g = new DbeGridControl(f);
		g.setControlName(name);
		f.add(g, BorderLayout.NORTH);
		load(g, sql);
		return g;
	}

	static DbeGridControl grid(DB2Forms form) {

		return (DbeGridControl)form.getControlByName("GRID");
	}

	static void type(DbeGridControl grid, int row, int col, String text) {

		grid.moveTo(row, col);
		grid.setEditText(text);
	}

	static void menu(DbeGridControl grid, String key) {

		grid.menuAction(Messages.getString(key));
	}

	static String query(DB2Forms form, String sql) throws Exception {

		ResultSet results = form.getConnection().createStatement().executeQuery(sql);
		String strValue = results.next() ? results.getString(1) : "<none>";
		while (results.next())
			strValue += "," + results.getString(1);
		results.close();
		return strValue;
	}

	static String url(DB2Forms form) throws Exception {

		return form.getConnection().getMetaData().getURL();
	}

	// Reads committed data through a second connection.
	static String committed(DB2Forms form, String sql) throws Exception {

		return committed(url(form), sql);
	}

	static String committed(String strUrl, String sql) throws Exception {

		// A separate connection sees only committed rows, unlike query, which uses the form's own
		// connection.
		try (Connection con = DriverManager.getConnection(strUrl)) {
			ResultSet results = con.createStatement().executeQuery(sql);
			String strValue = "";
			while (results.next()) {
				Object o = results.getObject(1);
				if (o instanceof Blob)
					o = String.format("%x", new java.math.BigInteger(1, ((Blob)o).getBytes(1, 3)));
				strValue += (strValue.isEmpty() ? "" : ",") + (o instanceof Clob ? ((Clob)o).getSubString(1, 99) : o);
			}
			return strValue;
		}
	}

	// Waits for a showing window of that class.
	static Window window(Class c) throws InterruptedException {

		while (true) {
			for (Window w : Window.getWindows())
				if (c.isInstance(w) && w.isShowing())
					return w;
			// Has no limit of its own; only the test's timeout ends it.
			Thread.sleep(20);
		}
	}

	static void all(Container c, Class k, Vector found) {

		for (Component comp : c.getComponents()) {
			if (k.isInstance(comp))
				found.addElement(comp);
			if (comp instanceof Container)
				all((Container)comp, k, found);
		}
	}

	static String text(Container c) {

		String strText = "";
		for (Component comp : c.getComponents()) {
			if (comp instanceof Label)
				strText += ((Label)comp).getText() + "\n";
			else if (comp instanceof Container)
				strText += text((Container)comp);
		}
		return strText;
	}

	static void press(Container c, String label) {

		Vector buttons = new Vector();
		all(c, Button.class, buttons);
		// With no button of that label, the first button found is pressed.
		Button b = (Button)buttons.elementAt(0);
		for (Object o : buttons)
			if (((Button)o).getLabel().equals(Messages.getString(label)))
				b = (Button)o;
		b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
		if (c instanceof Window)
			closed((Window)c);
	}

	// A modal dialog closed before its modal loop began would still hold its caller: while it stays
	// closed, a helper closes it again until the test ends.
	static void closed(Window w) {

		helper(() -> {
			while (true) {
				Thread.sleep(50);
				if (!w.isShowing())
					w.dispose();
			}
		});
	}

	interface Step {

		void run() throws Exception;
	}

	// Runs the step on a helper thread that ends with its test.
	static Thread helper(Step step) {

		Thread t = new Thread(() -> {
			try {
				step.run();
			} catch (Exception e) {}
		});
		// Daemon, so a helper still looping never keeps the JVM alive.
		t.setDaemon(true);
		vctHelpers.addElement(t);
		t.start();
		return t;
	}

	// Runs the action while another thread answers each new box with the next label (the last one
	// repeated; a box without that button gets its first button) and, once the action is done, waits for a box
	// per label; returns the boxes' texts.
	static String answer(Step action, String... labels) throws Exception {

		Vector texts = new Vector();
		Vector seen = new Vector();
		AtomicBoolean bDone = new AtomicBoolean();
		Thread t = helper(() -> {
			while (!bDone.get()) {
				Window box = null;
				for (Window w : Window.getWindows())
					if ((w instanceof MessageBox) && w.isShowing() && !seen.contains(w))
						box = w;
				if (box == null) {
					Thread.sleep(20);
					continue;
				}
				seen.addElement(box);
				// The "|" marks where each box's text ends in the returned list.
				texts.addElement(text(box) + "|");
				// The size already counts this box, so the first box gets labels[0]; once boxes
				// outnumber labels, the last label is used again.
				press(box, labels[Math.min(texts.size(), labels.length) - 1]);
			}
		});
		try {
			action.run();
			// Returns only after one box per label was answered; if fewer boxes appear, only the
			// test's timeout ends the wait.
			while (texts.size() < labels.length)
				Thread.sleep(20);
		} finally {
			// Set in finally so the answering loop stops even when the action throws.
			bDone.set(true);
		}
		t.join();
		return texts.toString();
	}
}
