/*
 * Shows the grid's selected row in a modal dialog, with a label and a text field for each visible
 * column. show blocks on setVisible until actionPerformed or the close box disposes the dialog.
 * Afterwards bOk decides whether anything is written back. Fields of protected columns, or of a
 * grid not in edit mode, are read-only and so are never copied into the row.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// Edits the selected row of a grid in a dialog, one field per visible column. OK puts the
// changed values into the row and leaves it, so it is saved as an edited row is.
public class DlgEdit extends Dialog implements ActionListener {

	/**
	 * Stays false when the close box is used, so closing acts as Cancel.
	 */
	private boolean	bOk;

	public DlgEdit() {

		// Owned by a hidden frame of its own, which close disposes along with the dialog; true
		// makes it modal.
		super(new Frame(), true);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {

				close();
			}
		});
	}

	public void show(DbeGridControl grid, DB2Forms form) {

		Panel pnlFields, pnlButtons;
		ScrollPane scroll;
		Button btn;
		Dimension d;
		String [] names = grid.getColumnNames();
		int iRow = grid.getSelectedIndex();
		int iCols = grid.getColCount();
		// Indexed by column number; entries for hidden columns stay null and are skipped when
		// copying back.
		TextField [] txtFields = new TextField [iCols];

		// A negative index means no row is selected, and then no dialog is shown.
		if (iRow < 0)
			return;
		setTitle(Messages.getString("_Edit_Row"));
		pnlFields = new Panel(new GridLayout(0, 2, 5, 5));
		for (int c = 0;c < iCols;c++) {
			if (!grid.getColVisible(c))
				continue;
			pnlFields.add(new Label((names == null || names[c] == null) ? "" : names[c]));
			txtFields[c] = new TextField(grid.getCell(iRow, c), 30);
			txtFields[c].setEditable(grid.getEditMode() && !grid.getColProtected(c));
			pnlFields.add(txtFields[c]);
		}
		scroll = new ScrollPane();
		scroll.add(pnlFields);
		pnlButtons = new Panel(new FlowLayout(FlowLayout.CENTER, 10, 5));
		btn = new Button(Messages.getString("_OK"));
		btn.addActionListener(this);
		pnlButtons.add(btn);
		btn = new Button(Messages.getString("_Cancel"));
		btn.addActionListener(this);
		pnlButtons.add(btn);
		setLayout(new BorderLayout(5, 5));
		add(scroll, BorderLayout.CENTER);
		add(pnlButtons, BorderLayout.SOUTH);
		// The fields' size is known only once their peers exist; a long row scrolls.
		addNotify();
		d = pnlFields.getPreferredSize();
		// The extra width leaves room for the scroll bar, and the height is capped at 400.
		scroll.setPreferredSize(new Dimension(d.width + 24, Math.min(d.height + 8, 400)));
		pack();
		setLocationRelativeTo(grid);
		setVisible(true);
		if (!bOk || !grid.getEditMode())
			return;

		// Only fields whose text differs from the cell are set, so unchanged cells are not marked
		// as changed.
		for (int c = 0;c < iCols;c++) {
			if (txtFields[c] != null && txtFields[c].isEditable() &&
				!txtFields[c].getText().equals(grid.getCell(iRow, c)))
				grid.setCell(iRow, c, txtFields[c].getText());
		}
		grid.leaveRow();
	}

	public void actionPerformed(ActionEvent e) {

		// Comparing with the localized OK text tells the two buttons apart.
		bOk = ((Button)e.getSource()).getLabel().equals(Messages.getString("_OK"));
		close();
	}

	private void close() {

		dispose();
		// Disposes the hidden owner frame too, so it does not outlive the dialog.
		getOwner().dispose();
	}
}
