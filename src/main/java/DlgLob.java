/*
 * Builds a modal dialog for the grid's selected column, with a display-type choice, extension and
 * application fields, a mapping column choice and a free-text mapping list. On OK it stores these
 * in a new LobInfo from the grid. itemStateChanged keeps only the inputs of the chosen type
 * enabled. It is called once before showing, so the first type's fields start enabled. show
 * returns false on Cancel or on the close box, and then newLobInfo is never called, so the
 * column's settings stay as they were.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;
import java.util.Vector;

// Asks how the selected LOB column is shown: by an application chosen by a fixed file extension,
// by one chosen through the value of a mapping column, or inside the form.
public class DlgLob extends Dialog implements ActionListener, ItemListener {

	/**
	 * Kept so that displayLob can forward to the grid the dialog was shown for; it is set only by
	 * show.
	 */
	private DbeGridControl	objGrid;
	private Choice		chDisplayType = new Choice();
	private TextField	txtExtension = new TextField(10);
	private TextField	txtApplication = new TextField(30);
	private Choice		chMappingColumn = new Choice();
	private TextArea	txtMapping = new TextArea("", 5, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);
	private boolean		bOk;

	public DlgLob() {

		super(new Frame(), true);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {

				close();
			}
		});
	}

	public boolean show(DbeGridControl grid) {

		Panel pnlFields, pnlTop, pnlButtons;
		Button btn;
		String [] names;
		Vector vctMap;
		String [] map;
		String strLine;
		StringTokenizer st;
		int col = grid.getSelectedColumn();

		objGrid = grid;
		names = grid.getColumnNames();
		// A null name array gives a title of just the prefix.
		setTitle(Messages.getString("_LOB_display_settings_for_") + ((names == null) ? "" : names[col]));
		chDisplayType.add(Messages.getString("_Application_by_file_extension"));
		chDisplayType.add(Messages.getString("_Application_by_mapping_column_value"));
		chDisplayType.add(Messages.getString("_Inside_the_form"));
		chDisplayType.addItemListener(this);
		// Every column is offered, the LOB column itself included.
		for (int i = 0;names != null && i < names.length;i++)
			chMappingColumn.add(names[i]);
		pnlFields = new Panel(new GridLayout(0, 2, 5, 5));
		pnlFields.add(new Label(Messages.getString("_Display_type")));
		pnlFields.add(chDisplayType);
		pnlFields.add(new Label(Messages.getString("_File_extension")));
		pnlFields.add(txtExtension);
		pnlFields.add(new Label(Messages.getString("_Application")));
		pnlFields.add(txtApplication);
		pnlFields.add(new Label(Messages.getString("_Mapping_column")));
		pnlFields.add(chMappingColumn);
		pnlTop = new Panel(new BorderLayout());
		pnlTop.add(pnlFields, BorderLayout.CENTER);
		pnlTop.add(new Label(Messages.getString("_Mapping_(value,extension,application)")), BorderLayout.SOUTH);
		pnlButtons = new Panel(new FlowLayout(FlowLayout.CENTER, 10, 5));
		btn = new Button(Messages.getString("_OK"));
		btn.addActionListener(this);
		pnlButtons.add(btn);
		btn = new Button(Messages.getString("_Cancel"));
		btn.addActionListener(this);
		pnlButtons.add(btn);
		setLayout(new BorderLayout(5, 5));
		add(pnlTop, BorderLayout.NORTH);
		add(txtMapping, BorderLayout.CENTER);
		add(pnlButtons, BorderLayout.SOUTH);
		// A null event is fine because itemStateChanged reads only the choice, whose first item is
		// selected by default.
		itemStateChanged(null);
		pack();
		setLocationRelativeTo(grid);
		// Blocks until OK, Cancel or the close box disposes the dialog; bOk then tells OK apart.
		setVisible(true);
		if (!bOk)
			return false;

		vctMap = new Vector();
		// Splitting on both CR and LF accepts either line ending, and StringTokenizer returns no
		// empty tokens between a CR LF pair.
		st = new StringTokenizer(txtMapping.getText(), "\r\n");
		while (st.hasMoreTokens()) {
			strLine = st.nextToken().trim();
			if (strLine.length() == 0)
				continue;
			// The limit of 3 keeps further commas inside the application: "7, pdf, viewer -a,b"
			// gives {"7", "pdf", "viewer -a,b"}, and a line "7" gives {"7", "", ""}.
			String [] parts = strLine.split(",", 3);
			map = new String [] {"", "", ""};
			for (int i = 0;i < parts.length;i++)
				map[i] = parts[i].trim();
			vctMap.addElement(map);
		}
		LobInfo lobInfo = grid.newLobInfo(col);
		// The stored display type is the index 0, 1 or 2, in the order the items were added above.
		lobInfo.setDisplayType(chDisplayType.getSelectedIndex());
		lobInfo.setFileExtension(txtExtension.getText().trim());
		lobInfo.setApplication(txtApplication.getText().trim());
		// The mapping column and mapping are stored whatever the type, even when that type does
		// not use them.
		lobInfo.setMappingColumn(chMappingColumn.getSelectedItem());
		lobInfo.setMapping(vctMap);
		return true;
	}

	/**
	 * Forwards to the grid; objGrid is null until show has run.
	 */
	public boolean displayLob(int row, int col) {

		return objGrid.displayLob(row, col);
	}

	// Only the fields of the chosen display type can be edited.
	public void itemStateChanged(ItemEvent e) {

		int iType = chDisplayType.getSelectedIndex();
		txtExtension.setEnabled(iType == 0);
		txtApplication.setEnabled(iType == 0);
		chMappingColumn.setEnabled(iType == 1);
		txtMapping.setEnabled(iType == 1);
	}

	public void actionPerformed(ActionEvent e) {

		// Comparing with the localized OK text tells the two buttons apart.
		bOk = ((Button)e.getSource()).getLabel().equals(Messages.getString("_OK"));
		close();
	}

	private void close() {

		dispose();
		// Disposes the hidden frame that was created as owner in the constructor.
		getOwner().dispose();
	}
}
