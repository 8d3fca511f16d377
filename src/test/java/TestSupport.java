import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

// The tests' shared helper: a fresh in-memory Derby database, a form started as the start starts it, and the
// answering of the MessageBox prompts by clicking their buttons.
public class TestSupport {

	static final String SELECT = "SELECT DEPTNO, DEPTNAME, BUDGET, STARTED, NOTES, LOGO FROM APP.DEPT ORDER BY DEPTNO";
	private static int iDb = 0;

	static {

		System.setProperty("derby.locks.waitTimeout", "3");
	}

	// Closes every window a test left open (answered boxes, frames of forms not exited).
	static void closeAll() {

		for (Window w : Window.getWindows())
			w.dispose();
	}

	// A new database: DEPT (key DEPTNO, CLOB NOTES, BLOB LOGO) referenced by EMP.
	static String newDb() throws Exception {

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
		for (int i = 0;i < settings.length;i += 2)
			props.setProperty(settings[i], settings[i + 1]);
		return DB2Forms.startForm(props);
	}

	static DbeGridControl grid(DB2Forms form) {

		return (DbeGridControl)form.getControlByName("GRID");
	}

	static String query(DB2Forms form, String sql) throws Exception {

		ResultSet results = form.getConnection().createStatement().executeQuery(sql);
		String strValue = results.next() ? results.getString(1) : "<none>";
		while (results.next())
			strValue += "," + results.getString(1);
		results.close();
		return strValue;
	}

	static MessageBox box(long ms) throws InterruptedException {

		for (long t = 0;t < ms;t += 20) {
			for (Window w : Window.getWindows())
				if ((w instanceof MessageBox) && w.isShowing())
					return (MessageBox)w;
			Thread.sleep(20);
		}
		return null;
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

	static Button button(Container c, String label) {

		for (Component comp : c.getComponents()) {
			if ((comp instanceof Button) && ((Button)comp).getLabel().equals(label))
				return (Button)comp;
			if (comp instanceof Container) {
				Button b = button((Container)comp, label);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	// Waits for a box, clicks the button with that label and returns the box's text (null: no box came).
	static String click(String label) throws InterruptedException {

		MessageBox msg = box(5000);
		if (msg == null)
			return null;
		String strText = text(msg);
		Button b = button(msg, Messages.getString(label));
		if (b == null)
			throw new AssertionError("no " + label + " in: " + strText);
		b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
		for (int t = 0;(t < 100) && msg.isShowing();t++)
			Thread.sleep(20);
		return strText;
	}

	// Answers the coming prompts in order on another thread, while the test's own call waits on them.
	static class Answers extends Thread {

		final String [] labels;
		final Vector texts = new Vector();

		Answers(String... labels) {

			this.labels = labels;
			setDaemon(true);
			start();
		}

		public void run() {

			try {
				for (String label : labels)
					texts.addElement(click(label));
			} catch (InterruptedException e) {}
		}

		// The texts of the boxes answered, joined.
		String done() throws InterruptedException {

			join(10000);
			return texts.toString();
		}
	}
}
