/*
 * Keeps rows of string cells with per-column settings, paints them through an off-screen buffer
 * under a header row, and lays a TextField editor over the selected cell when edit mode allows it.
 * Mouse, key, scroll-bar and menu events all go through one Handler to moveTo, tab and menuAction.
 * These write the editor back into its cell, fire the leave and enter callbacks, and move only
 * when the row may be left. In save-at-end mode each pending insert, update or delete is marked in
 * its row's type and recorded as a DbeGridLog keyed by the row's identifier; later calls undo,
 * redo or prune those records. Identifiers come from a counter and stay with a row through inserts
 * and removals, so code that may change the rows looks a row up again by identifier rather than by
 * index.
 */
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Vector;

// A scrolling grid of text cells with a header row, one selected cell, an in-place editor in edit
// mode and a popup menu. The user's moves are reported through DbeGridCallback when the grid is one.
public class DbeGrid extends Panel implements ItemSelectable {

	/**
	 * Choose which DbeGridCallback method callback() calls; they are used only inside this class.
	 */
	private static final int ON_CLICK = 0;
	private static final int ON_DOUBLE_CLICK = 1;
	private static final int ON_ENTER_ROW = 2;
	private static final int ON_LEAVE_ROW = 3;
	private static final int ON_ENTER_CELL = 4;
	private static final int ON_LEAVE_CELL = 5;
	private static final int ON_EXIT = 6;
	/**
	 * Pixels set aside for the width of the vertical bar and the height of the horizontal bar,
	 * both in layout and when placing the editor.
	 */
	private static final int SCROLLBAR = 16;
	private static final Color CLR_HEADER = new Color(214, 214, 214);
	private static final Color CLR_LINE = new Color(192, 192, 192);
	private static final Color CLR_ROW = new Color(220, 230, 250);
	private static final Color CLR_CELL = new Color(40, 90, 180);
	private static final Color CLR_UPDATED = new Color(255, 246, 190);
	private static final Color CLR_INSERTED = new Color(214, 250, 214);
	private static final Color CLR_DELETED = new Color(234, 234, 234);

	/**
	 * After ensureCols, a row's cell array is at least as long as the column count; iId is taken
	 * from iNextId when the row is made.
	 */
	private static class GridRow {

		String []	strCells;
		int			iId;
		/**
		 * Values set here are 0 for a logged update, 1 for an insert, 2 for a delete and 6 for a
		 * delete already carried out; types 2 and 6 block editing and replace, and 6 is painted
		 * like 2.
		 */
		int			iType = -1;		// Pending transaction type, -1 none.
	}

	/**
	 * An iWidth of zero or less makes colWidth compute the width from iDisplaySize and the header.
	 */
	private static class GridCol {

		String	strHeader = "";
		String	strName;
		int		iWidth = -1;
		int		iDisplaySize;
		boolean	bVisible = true;
		boolean	bLockedWidth;
		boolean	bUpperCase;
		boolean	bProtected;
		boolean	bNumeric;
		boolean	bCharType;
		boolean	bLob;
		LobInfo	lobInfo;
	}

	/**
	 * vctRows holds GridRow objects in display order; vctGridLog holds DbeGridLog entries; iNextId
	 * only ever grows, and removeAllRows does not reset it.
	 */
	private Vector	vctRows = new Vector();
	private Vector	vctCols = new Vector();
	private Vector	vctGridLog = new Vector();
	private int		iNextId = 0;
	/**
	 * iSelRow is -1 when nothing is selected; iSelCol can stay -1 while a row is selected, because
	 * select keeps the old column when it is given an invalid one.
	 */
	private int		iSelRow = -1;
	private int		iSelCol = -1;
	private int		iTopRow = 0;
	private int		iLeftCol = 0;			// Scrollable columns scrolled off to the left.
	private int		iVisibleRows = 1;
	/**
	 * Column indexes below this count, hidden ones included, are never skipped by horizontal
	 * scrolling.
	 */
	private int		iLockedCols = 0;
	private boolean	bEditMode = false;
	/**
	 * When true, leaving an edited row logs the change instead of needing the leave-row handler to
	 * save it.
	 */
	private boolean	bSaveAtEnd = false;
	/**
	 * While true, changed, layoutGrid and paint do nothing; setLoadingData(false) lays out and
	 * repaints once.
	 */
	private boolean	bLoading = false;
	private boolean	bEditing = false;		// The editor is bound to the selected cell.
	/**
	 * These flags describe the selected row and are cleared by clearFlags only after a leave
	 * succeeds, a row is removed by delete, or a new row is inserted.
	 */
	private boolean	bRowModified = false;
	private boolean	bInsertedRow = false;
	private boolean	bDeletedRow = false;
	private boolean	bSortColumns = false;
	private boolean	bRowHeaders = false;
	private boolean	bColumnSelect = false;
	private boolean	bAllowEditRelated = false;
	/**
	 * A copy of the selected row as it was when selected; save-at-end logging uses it as the row's
	 * original data.
	 */
	private String []	strSavedRow;
	private String	strEditBase = "";		// The editor's text as taken from its cell.
	/**
	 * The last cell that replace changed, kept by row identifier so that the next replace starts
	 * after it even if rows moved.
	 */
	private int		iReplaceId = -1;
	private int		iReplaceCol = -1;
	/**
	 * Time, row identifier and column of the last left-button press, used to recognise a double
	 * click.
	 */
	private long	lLastPress = 0;
	private int		iLastPressId = -1;
	private int		iLastPressCol = -1;
	private TextField	txtEditor;
	private Scrollbar	sbVertical;
	private Scrollbar	sbHorizontal;
	private PopupMenu	popMenu;
	private ItemListener	itemListener;
	private Image	imgBuffer;
	private Handler	objHandler;

	/**
	 * A null layout means layoutGrid places the editor and scroll bars itself through setBounds.
	 */
	public DbeGrid() {

		super();
		setLayout(null);
		setBackground(Color.white);
		objHandler = new Handler();
		txtEditor = new TextField();
		txtEditor.setVisible(false);
		// Focus traversal keys are disabled here and on the panel so that Tab reaches keyPressed
		// and moves between cells.
		txtEditor.setFocusTraversalKeysEnabled(false);
		txtEditor.addKeyListener(objHandler);
		txtEditor.addMouseListener(objHandler);
		sbVertical = new Scrollbar(Scrollbar.VERTICAL);
		sbHorizontal = new Scrollbar(Scrollbar.HORIZONTAL);
		sbVertical.setVisible(false);
		sbHorizontal.setVisible(false);
		sbVertical.addAdjustmentListener(objHandler);
		sbHorizontal.addAdjustmentListener(objHandler);
		add(txtEditor);
		add(sbVertical);
		add(sbHorizontal);
		popMenu = new PopupMenu();
		add(popMenu);
		addMouseListener(objHandler);
		addMouseWheelListener(objHandler);
		addKeyListener(objHandler);
		setFocusTraversalKeysEnabled(false);
	}

	// Columns.

	public int getColCount() { return vctCols.size(); }

	/**
	 * setSize can also shrink the columns: with five columns and three headers, columns 3 and 4
	 * are dropped, while rows keep their five cells, which are then no longer painted.
	 */
	public void setColHeaders(String [] strHeaders) {

		int i;

		ensureCols(strHeaders.length);
		vctCols.setSize(strHeaders.length);
		for (i = 0;i < strHeaders.length;i++)
			col(i).strHeader = (strHeaders[i] == null) ? "" : strHeaders[i];
		changed();
	}

	/**
	 * A width under 16 is painted as 16; zero or less falls back to the computed width.
	 */
	public void setColWidth(int iCol, int iWidth) {

		colAt(iCol).iWidth = iWidth;
		changed();
	}

	public void setColName(int iCol, String strName) { colAt(iCol).strName = strName; }

	public void setColVisible(int iCol, boolean bVisible) {

		colAt(iCol).bVisible = bVisible;
		changed();
	}

	/**
	 * Out-of-range indexes give false here, whereas the setters grow the columns through colAt.
	 */
	public boolean getColVisible(int iCol) { return (iCol < 0 || iCol >= getColCount()) ? false : col(iCol).bVisible; }

	public void setColLockedWidth(int iCol, boolean bLocked) { colAt(iCol).bLockedWidth = bLocked; }

	public void setLockedCols(int iCols) {

		this.iLockedCols = iCols;
		changed();
	}

	public void setColUpperCase(int iCol, boolean bUpper) { colAt(iCol).bUpperCase = bUpper; }

	/**
	 * Rebinding hides the editor at once when the selected column becomes protected, and shows it
	 * when the column is released.
	 */
	public void setColProtected(int iCol, boolean bProtected) {

		colAt(iCol).bProtected = bProtected;
		if (iCol == iSelCol)
			bindEditor();
	}

	public boolean getColProtected(int iCol) { return (iCol < 0 || iCol >= getColCount()) ? false : col(iCol).bProtected; }

	public void setColIsNumeric(int iCol, boolean bNumeric) { colAt(iCol).bNumeric = bNumeric; }

	public void setColIsCharType(int iCol, boolean bCharType) { colAt(iCol).bCharType = bCharType; }

	public void setColDisplaySize(int iCol, int iSize) { colAt(iCol).iDisplaySize = iSize; }

	public void setColIsLob(int iCol, boolean bLob) { colAt(iCol).bLob = bLob; }

	public boolean getColIsLob(int iCol) { return (iCol < 0 || iCol >= getColCount()) ? false : col(iCol).bLob; }

	public void setColLobInfo(int iCol, LobInfo lobInfo) { colAt(iCol).lobInfo = lobInfo; }

	public LobInfo getColLobInfo(int iCol) { return (iCol < 0 || iCol >= getColCount()) ? null : col(iCol).lobInfo; }

	public void setSortColumns(boolean bSort) { this.bSortColumns = bSort; }

	public void setRowHeaders(boolean bHeaders) { this.bRowHeaders = bHeaders; }

	public void setColumnSelect(boolean bSelect) { this.bColumnSelect = bSelect; }

	public void setAllowEditRelated(boolean bAllow) { this.bAllowEditRelated = bAllow; }

	/**
	 * col throws for an index out of range; colAt first adds columns up to that index.
	 */
	private GridCol col(int iCol) { return (GridCol)vctCols.elementAt(iCol); }

	private GridCol colAt(int iCol) {

		ensureCols(iCol + 1);
		return col(iCol);
	}

	// Widens the columns, and every row with them, to at least iCols.
	private synchronized void ensureCols(int iCols) {

		int i;
		GridRow objRow;

		// Columns are only ever added here, never removed.
		if (iCols <= vctCols.size())
			return;
		while (vctCols.size() < iCols)
			vctCols.addElement(new GridCol());
		// Rows are padded with empty strings so that a write to a new column index lands inside
		// each row's array.
		for (i = 0;i < vctRows.size();i++) {
			objRow = (GridRow)vctRows.elementAt(i);
			if (objRow.strCells.length < iCols)
				objRow.strCells = copyRow(objRow.strCells, iCols);
		}
	}

	// Rows.

	public int getRowCount() { return vctRows.size(); }

	public void addRow(String [] strData) {

		vctRows.addElement(newRow(strData));
		changed();
	}

	/**
	 * The index is clamped, so with 4 rows an index of 10 appends the row at 4 and -2 puts it
	 * first.
	 */
	public void insertRow(String [] strData, int iIndex) {

		GridRow objRow = newRow(strData);

		iIndex = Math.max(0, Math.min(iIndex, getRowCount()));
		vctRows.insertElementAt(objRow, iIndex);
		// Inserting at or above the selection shifts the selected index, so the same row stays
		// selected; no callback fires.
		if ((iSelRow >= 0) && (iIndex <= iSelRow))
			iSelRow++;
		changed();
	}

	/**
	 * Synchronized with ensureCols on the grid, so a row is sized against a column count that
	 * cannot grow in between.
	 */
	private synchronized GridRow newRow(String [] strData) {

		GridRow objRow = new GridRow();

		ensureCols(strData.length);
		objRow.strCells = copyRow(strData, getColCount());
		objRow.iId = iNextId++;
		return objRow;
	}

	/**
	 * Returns null for a negative or too large index; every caller relies on this as its bounds
	 * check.
	 */
	private GridRow row(int iRow) {

		try {
			return (iRow < 0) ? null : (GridRow)vctRows.elementAt(iRow);
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	/**
	 * Returns the live cell array, not a copy, so writes into it change the grid without a
	 * repaint.
	 */
	public String [] getRow(int iRow) {

		GridRow objRow = row(iRow);
		return (objRow == null) ? null : objRow.strCells;
	}

	// The data is copied into the live row.
	public void setRow(int iRow, String [] strData) {

		// Data shorter than the row leaves the remaining cells unchanged; longer data first adds
		// columns.
		int j;
		GridRow objRow = row(iRow);

		if ((objRow == null) || (strData == null))
			return;
		ensureCols(strData.length);
		for (j = 0;j < strData.length;j++)
			objRow.strCells[j] = (strData[j] == null) ? "" : strData[j];
		// Reloading keeps the editor's base text equal to the cell, so the next writeEditor does
		// not write stale editor text back.
		if (bEditing && (iRow == iSelRow))
			loadEditor();
		repaint();
	}

	/**
	 * Removing the selected row clears the selection without firing any callback or clearing the
	 * row flags.
	 */
	public void removeRow(int iRow) {

		if (row(iRow) == null)
			return;
		vctRows.removeElementAt(iRow);
		if (iRow == iSelRow) {
			iSelRow = -1;
			iSelCol = -1;
			bEditing = false;
		} else if (iRow < iSelRow)
			iSelRow--;
		changed();
	}

	/**
	 * The grid log and the columns are kept; only rows, selection, scrolling and row flags are
	 * reset.
	 */
	public void removeAllRows() {

		vctRows.removeAllElements();
		iSelRow = -1;
		iSelCol = -1;
		iTopRow = 0;
		bEditing = false;
		clearFlags();
		changed();
	}

	public String getCell(int iRow, int iCol) {

		GridRow objRow = row(iRow);

		if ((objRow == null) || (iCol < 0) || (iCol >= objRow.strCells.length))
			return null;
		return objRow.strCells[iCol];
	}

	/**
	 * This does not mark the row modified; replaceInRow sets bRowModified itself after calling it.
	 */
	public void setCell(int iRow, int iCol, String strValue) {

		GridRow objRow = row(iRow);

		if ((objRow == null) || (iCol < 0))
			return;
		ensureCols(iCol + 1);
		objRow.strCells[iCol] = (strValue == null) ? "" : strValue;
		if (bEditing && (iRow == iSelRow) && (iCol == iSelCol))
			loadEditor();
		repaint();
	}

	public int getRowIdentifier(int iRow) {

		GridRow objRow = row(iRow);
		return (objRow == null) ? -1 : objRow.iId;
	}

	/**
	 * The result is never shorter than the data: copyRow({"a", null}, 3) gives {"a", "", ""}, and
	 * a null array gives iLength empty strings.
	 */
	private static String [] copyRow(String [] strData, int iLength) {

		int j;
		String [] strCopy = new String[Math.max(iLength, (strData == null) ? 0 : strData.length)];

		for (j = 0;j < strCopy.length;j++)
			strCopy[j] = ((strData == null) || (j >= strData.length) || (strData[j] == null)) ? "" : strData[j];
		return strCopy;
	}

	// Selection.

	// A row newly selected is saved, so the saved row always belongs to the selection.
	public void select(int iRow, int iCol) {

		if (iRow != iSelRow)
			saveRow(iRow);
		if (row(iRow) == null) {
			iSelRow = -1;
			iSelCol = -1;
		} else {
			iSelRow = iRow;
			// A column out of range keeps the previous column, unless that column no longer
			// exists, in which case it becomes -1.
			if ((iCol >= 0) && (iCol < getColCount()))
				iSelCol = iCol;
			else if (iSelCol >= getColCount())
				iSelCol = -1;
			ensureVisible();
		}
		bindEditor();
		repaint();
	}

	public int getSelectedIndex() { return iSelRow; }

	public int getSelectedColumn() { return iSelCol; }

	public String [] getSelectedRow() { return getRow(iSelRow); }

	/**
	 * The single selected object is the live cell array of the selected row.
	 */
	public Object [] getSelectedObjects() {

		String [] strRow = getSelectedRow();
		return (strRow == null) ? null : new Object [] {strRow};
	}

	/**
	 * Selects the text in the editor, not any rows or cells.
	 */
	public void selectAll() {

		txtEditor.selectAll();
	}

	public void addItemListener(ItemListener objListener) {

		// AWTEventMulticaster chains the listeners, so itemListener is null while none is
		// registered.
		itemListener = AWTEventMulticaster.add(itemListener, objListener);
	}

	public void removeItemListener(ItemListener objListener) {

		itemListener = AWTEventMulticaster.remove(itemListener, objListener);
	}

	// The user's moves.

	// The user's move to a cell: the cell and, for another row, the row are left first. A leave that
	// was not saved in immediate mode keeps the old row selected.
	public void moveTo(int iRow, int iCol) {

		int iId, n;

		if (row(iRow) == null)
			return;
		// An invalid column keeps the current one, which can be -1.
		if ((iCol < 0) || (iCol >= getColCount()))
			iCol = iSelCol;
		// A move within the row leaves and enters only the cell; no row callbacks or item event
		// fire.
		if (iRow == iSelRow) {
			if (iCol == iSelCol)
				return;
			leaveCell();
			select(iRow, iCol);
			callback(ON_ENTER_CELL, iRow, iCol);
			focusEditor();
			return;
		}
		// The target's identifier is taken before leaving, because the leave-row handler may
		// insert, remove or reload rows.
		iId = getRowIdentifier(iRow);
		if (iSelRow >= 0) {
			if (!doLeaveRow()) {
				focusEditor();
				return;
			}
			// The leave may have removed rows or reloaded the grid.
			n = getGridRowNumber(iId);
			// If rows shift, the target is found again by identifier: moving to row 5 after the
			// leave removed row 2 selects row 4.
			if (n >= 0)
				iRow = n;
			else if (iRow >= getRowCount())
				iRow = -1;
		}
		select(iRow, iCol);
		if (iSelRow < 0)
			return;
		callback(ON_ENTER_ROW, iSelRow, -1);
		if (iSelCol >= 0)
			callback(ON_ENTER_CELL, iSelRow, iSelCol);
		fireItem();
		focusEditor();
	}

	// Leaves the selected row without moving; on success the row, still selected, is entered again
	// so that its saved copy is current.
	public boolean leaveRow() {

		// After a successful leave the row is entered again only if the same row is still
		// selected.
		int iId = getRowIdentifier(iSelRow);

		if (!doLeaveRow())
			return false;
		if ((iSelRow >= 0) && (getRowIdentifier(iSelRow) == iId))
			callback(ON_ENTER_ROW, iSelRow, -1);
		return true;
	}

	/**
	 * In immediate mode a leave succeeds only if the ON_LEAVE_ROW handler has cleared bRowModified
	 * and bInsertedRow through setRowModified and setInsertedRow; otherwise the flags and the row
	 * stay as they are.
	 */
	private boolean doLeaveRow() {

		int iRow = iSelRow;
		int iId;

		if (iRow < 0)
			return true;
		leaveCell();
		iId = getRowIdentifier(iRow);
		callback(ON_LEAVE_ROW, iRow, -1);
		if (!bSaveAtEnd && (bRowModified || bInsertedRow))
			return false;
		// The handler may have moved the row, so it is found again by identifier.
		iRow = getGridRowNumber(iId);
		// Only the first change of a row is logged, with the row as saved on entry; a row already
		// logged as an insert, update or delete keeps its entry and its original data.
		if (bSaveAtEnd && bRowModified && (iRow >= 0) && (findLog(iId) == null)) {
			row(iRow).iType = 0;
			addLog(0, iId, copyRow(getSavedRow(), getColCount()));
		}
		clearFlags();
		repaint();
		return true;
	}

	private void fireItem() {

		// The item of the event is the selected row index as an Integer.
		if (itemListener != null)
			itemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
					Integer.valueOf(iSelRow), ItemEvent.SELECTED));
	}

	private void leaveCell() {

		if (iSelRow < 0)
			return;
		// The editor is written back before ON_LEAVE_CELL, so the handler sees the new cell value.
		writeEditor();
		if (iSelCol >= 0)
			callback(ON_LEAVE_CELL, iSelRow, iSelCol);
	}

	// The editor's text goes into its cell when the user changed it.
	private void writeEditor() {

		String strText;
		GridRow objRow = row(iSelRow);

		if (!bEditing || (objRow == null) || (iSelCol >= objRow.strCells.length))
			return;
		strText = txtEditor.getText();
		// Text equal to the base is treated as untouched. In an upper-case column, "abc" typed
		// over a cell holding "ABC" becomes "ABC" and leaves the row unmodified.
		if (strText.equals(strEditBase))
			return;
		if (col(iSelCol).bUpperCase)
			strText = strText.toUpperCase();
		if (strText.equals(objRow.strCells[iSelCol]))
			return;
		objRow.strCells[iSelCol] = strText;
		// Reloading makes the base match the stored text and shows the upper-cased value in the
		// editor.
		loadEditor();
		bRowModified = true;
		repaint();
	}

	private void callback(int iWhat, int iRow, int iCol) {

		DbeGridCallback objCallback;

		// Does nothing unless the grid object itself, as a subclass, implements DbeGridCallback.
		if (!(this instanceof DbeGridCallback))
			return;
		objCallback = (DbeGridCallback)this;
		switch (iWhat) {
			case ON_CLICK:
				objCallback.onClick(iRow, iCol);
				break;
			case ON_DOUBLE_CLICK:
				objCallback.onDoubleClick(iRow, iCol);
				break;
			case ON_ENTER_ROW:
				objCallback.onEnterRow(iRow);
				break;
			case ON_LEAVE_ROW:
				objCallback.onLeaveRow(iRow);
				break;
			case ON_ENTER_CELL:
				objCallback.onEnterCell(iRow, iCol);
				break;
			case ON_LEAVE_CELL:
				objCallback.onLeaveCell(iRow, iCol);
				break;
			case ON_EXIT:
				objCallback.onExit(iRow, iCol);
				break;
		}
	}

	// The popup menu.

	public void menuAction(String strLabel) {

		int iRow;

		if (strLabel.equals(Messages.getString("_Insert_Row"))) {
			// A new row is added only after the current row has been left successfully.
			if (bEditMode && doLeaveRow())
				insertNewRow();
		} else if (strLabel.equals(Messages.getString("_Delete_Row"))) {
			if (bEditMode)
				deleteSelectedRow();
		} else if (strLabel.equals(Messages.getString("_Exit"))) {
			callback(ON_EXIT, iSelRow, iSelCol);
		} else if (bSaveAtEnd && (strLabel.equals(Messages.getString("_Update_All")) ||
				strLabel.equals(Messages.getString("_Undo_All")) || strLabel.equals(Messages.getString("_Undo_Row")))) {
			// Leaving first logs the current row's pending change before the log is undone or
			// written.
			if (!doLeaveRow())
				return;
			if (strLabel.equals(Messages.getString("_Undo_Row"))) {
				iRow = iSelRow;
				if (iRow < 0)
					return;
				// Undoing an inserted row removes it and clears the selection, hence the check
				// before entering again.
				undoGridLogRow(iRow);
				if (iSelRow >= 0)
					callback(ON_ENTER_ROW, iSelRow, -1);
				undoEditText();
			}
			// Update All, Undo All and Undo Row are all handed on to onAction; only Undo Row is
			// also undone here.
			if (this instanceof DbeGridCallback)
				((DbeGridCallback)this).onAction(strLabel);
		}
	}

	/**
	 * The new row is appended at the end. In save-at-end mode its insert entry stops doLeaveRow
	 * from also logging it as an update; in immediate mode bInsertedRow blocks the leave until the
	 * handler clears it.
	 */
	private void insertNewRow() {

		int iRow, iCol;
		String [] strEmpty;

		if (getColCount() == 0)
			return;
		strEmpty = copyRow(null, getColCount());
		addRow(strEmpty);
		iRow = getRowCount() - 1;
		// Keeps the current column if it is visible, otherwise the first visible one (-1 if there
		// is none).
		iCol = ((iSelCol >= 0) && col(iSelCol).bVisible) ? iSelCol : nextCol(-1, 1);
		select(iRow, iCol);
		// select does not touch the flags, so the previous row's flags, already left, are cleared
		// here.
		clearFlags();
		bInsertedRow = true;
		setSavedRow(strEmpty);
		if (bSaveAtEnd) {
			row(iRow).iType = 1;
			addLog(1, getRowIdentifier(iRow), null);
		}
		callback(ON_ENTER_ROW, iRow, -1);
		if (iSelCol >= 0)
			callback(ON_ENTER_CELL, iRow, iSelCol);
		fireItem();
		focusEditor();
	}

	private void deleteSelectedRow() {

		int iRow = iSelRow;
		int iId;
		GridRow objRow = row(iRow);
		DbeGridLog objLog;

		// With nothing selected there is nothing to delete.
		if (objRow == null)
			return;
		writeEditor();
		iId = objRow.iId;
		if (bSaveAtEnd) {
			objLog = findLog(iId);
			// A row inserted and not yet written simply disappears together with its insert entry.
			if (objRow.iType == 1) {
				if (objLog != null)
					vctGridLog.removeElement(objLog);
				removeRow(iRow);
			} else if ((objRow.iType != 2) && (objRow.iType != 6)) {
				if (objLog != null)
					objLog.setTransactionType(2);
				else
					addLog(2, iId, copyRow(getSavedRow(), getColCount()));
				objRow.iType = 2;
				// Rebinding hides the editor, since a row marked deleted may not be edited.
				bindEditor();
			}
			clearFlags();
			repaint();
			return;
		}
		// A new row not yet in the database just goes.
		if (bInsertedRow) {
			removeRow(iRow);
			clearFlags();
			return;
		}
		// The row is removed only if the ON_LEAVE_ROW handler leaves bDeletedRow true;
		// setDeletedRow(false) keeps it. It is found again by identifier because the handler may
		// move rows.
		bDeletedRow = true;
		callback(ON_LEAVE_ROW, iRow, -1);
		if (bDeletedRow) {
			removeRow(getGridRowNumber(iId));
			clearFlags();
		}
	}

	/**
	 * The menu is rebuilt each time, so the enabled states match the current mode and selection.
	 */
	private void showPopup(Component objOrigin, int x, int y) {

		popMenu.removeAll();
		addMenuItem("_Insert_Row", bEditMode);
		addMenuItem("_Delete_Row", bEditMode && (iSelRow >= 0));
		if (bSaveAtEnd) {
			popMenu.addSeparator();
			addMenuItem("_Update_All", bEditMode);
			addMenuItem("_Undo_All", bEditMode);
			addMenuItem("_Undo_Row", bEditMode && (iSelRow >= 0));
		}
		popMenu.addSeparator();
		addMenuItem("_Exit", true);
		popMenu.show(objOrigin, x, y);
	}

	private void addMenuItem(String strKey, boolean bEnabled) {

		MenuItem objItem = new MenuItem(Messages.getString(strKey));

		objItem.setEnabled(bEnabled);
		// A MenuItem's action command defaults to its label, which actionPerformed passes to
		// menuAction.
		objItem.addActionListener(objHandler);
		popMenu.add(objItem);
	}

	// Editing state.

	public void setEditMode(boolean bMode) {

		this.bEditMode = bMode;
		// Rebinding shows or hides the editor for the selected cell at once.
		bindEditor();
		repaint();
	}

	public boolean getEditMode() { return bEditMode; }

	/**
	 * Only changes how later leaves and deletes behave; the existing log and row types are kept.
	 */
	public void setSaveAtEnd(boolean bSave) { this.bSaveAtEnd = bSave; }

	public boolean getSaveAtEnd() { return bSaveAtEnd; }

	public void saveRow(int iRow) {

		if (row(iRow) != null)
			strSavedRow = copyRow(getRow(iRow), getColCount());
	}

	/**
	 * Pads to the current column count, so a null saved row becomes a row of empty strings.
	 */
	public String [] getSavedRow() {

		if ((strSavedRow == null) || (strSavedRow.length < getColCount()))
			strSavedRow = copyRow(strSavedRow, getColCount());
		return strSavedRow;
	}

	public void setSavedRow(String [] strRow) { this.strSavedRow = copyRow(strRow, getColCount()); }

	/**
	 * The base text is not updated, so text set here counts as a user change on the next
	 * writeEditor.
	 */
	public void setEditText(String strText) {

		txtEditor.setText((strText == null) ? "" : strText);
	}

	/**
	 * Discards typed text not yet written; text already written into the cell stays.
	 */
	public void undoEditText() {

		if (bEditing)
			loadEditor();
	}

	public void setRowModified(boolean bModified) { this.bRowModified = bModified; }

	public void setInsertedRow(boolean bInserted) { this.bInsertedRow = bInserted; }

	public boolean getInsertedRow() { return bInsertedRow; }

	public void setDeletedRow(boolean bDeleted) { this.bDeletedRow = bDeleted; }

	public boolean getDeletedRow() { return bDeletedRow; }

	public void setLoadingData(boolean bLoad) {

		this.bLoading = bLoad;
		changed();
	}

	private void clearFlags() {

		bRowModified = false;
		bInsertedRow = false;
		bDeletedRow = false;
	}

	// Binds the editor to the selected cell when that cell may be edited.
	private void bindEditor() {

		GridRow objRow = (iSelCol < 0) ? null : row(iSelRow);

		bEditing = bEditMode && (objRow != null) && (iSelCol < getColCount()) && !col(iSelCol).bProtected &&
				(objRow.iType != 2) && (objRow.iType != 6);
		if (bEditing)
			loadEditor();
		// layoutGrid, through positionEditor, shows or hides the editor to match bEditing.
		layoutGrid();
	}

	private void loadEditor() {

		String strText = getCell(iSelRow, iSelCol);

		strEditBase = (strText == null) ? "" : strText;
		txtEditor.setText(strEditBase);
	}

	private void focusEditor() {

		// With no editor showing, the panel takes the focus so the arrow keys still reach the
		// Handler.
		if (bEditing && txtEditor.isVisible())
			txtEditor.requestFocus();
		else
			requestFocus();
	}

	// Save at end: the grid log.

	public Vector getGridLog() { return vctGridLog; }

	/**
	 * A linear search by identifier; -1 when the row is gone.
	 */
	public int getGridRowNumber(int iId) {

		int i;

		for (i = 0;i < getRowCount();i++) {
			if (getRowIdentifier(i) == iId)
				return i;
		}
		return -1;
	}

	public int getRowInfoTransactionType(int iRow) {

		GridRow objRow = row(iRow);
		return (objRow == null) ? -1 : objRow.iType;
	}

	/**
	 * Only the row's type changes; the log entry is left as it is.
	 */
	public void setRowInfoTransactionType(int iType, int iRow) {

		GridRow objRow = row(iRow);

		if (objRow != null)
			objRow.iType = iType;
		repaint();
	}

	/**
	 * Null when the row has no entry; an insert entry also returns null, since addLog records no
	 * data for it.
	 */
	public String [] getGridLogSavedRow(int iRow) {

		DbeGridLog objLog = findLog(getRowIdentifier(iRow));
		return (objLog == null) ? null : objLog.getRowData();
	}

	public void updateGridLogSavedRow(int iType, int iRow) {

		// The entry is found through the row's identifier, which addLog stores with setRowNumber.
		DbeGridLog objLog = findLog(getRowIdentifier(iRow));

		if (objLog != null)
			objLog.setTransactionType(iType);
	}

	// The row goes back to its logged data (an inserted row goes away). Entries of types 3 to 5
	// stay because Update All is still walking the log by index.
	public void undoGridLogRow(int iRow) {

		int iType;
		GridRow objRow = row(iRow);
		DbeGridLog objLog;

		if (objRow == null)
			return;
		objLog = findLog(objRow.iId);
		if (objLog != null) {
			iType = objLog.getTransactionType();
			// Entries of types 0 to 2 are dropped; types 1 and 4 also remove the row.
			if (iType <= 2)
				vctGridLog.removeElement(objLog);
			if ((iType == 1) || (iType == 4)) {
				removeRow(iRow);
				return;
			}
			// setRow ignores null data, so the row's cells stay as they are when the entry holds
			// none.
			setRow(iRow, objLog.getRowData());
		}
		// The type is reset even when the row has no entry.
		objRow.iType = -1;
		repaint();
	}

	public void undoAllGridLogRows() {

		// Walks backwards because each undo can remove the entry just visited; clearing afterwards
		// drops the entries of types 3 to 5 that undo keeps and resets every row's type.
		for (int i = vctGridLog.size() - 1;i >= 0;i--)
			undoGridLogRow(getGridRowNumber(((DbeGridLog)vctGridLog.elementAt(i)).getRowNumber()));
		clearGridTransactionLog();
	}

	// After a cancelled Update All the edits are pending again (a delete done, type 6, is type 2 again).
	public void redoAllGridLogRows() {

		int i, iType;
		GridRow objRow;
		DbeGridLog objLog;

		// Backwards, so removing an entry does not shift entries not yet visited; each remaining
		// entry's type is copied back onto its row.
		for (i = vctGridLog.size() - 1;i >= 0;i--) {
			objLog = (DbeGridLog)vctGridLog.elementAt(i);
			iType = objLog.getTransactionType();
			if ((iType >= 3) && (iType <= 5)) {
				vctGridLog.removeElementAt(i);
				continue;
			}
			objRow = row(getGridRowNumber(objLog.getRowNumber()));
			if (objRow != null)
				objRow.iType = iType;
		}
		repaint();
	}

	// Rows whose delete is done go with their entries; so do the entries of rows no longer pending
	// (written or skipped), so that a later Update All does not write them again.
	public void removeGridLogRows() {

		int i, n;
		DbeGridLog objLog;

		// Backwards, so removing a row does not shift rows not yet checked.
		for (i = getRowCount() - 1;i >= 0;i--) {
			if (getRowInfoTransactionType(i) == 6)
				removeRow(i);
		}
		for (i = vctGridLog.size() - 1;i >= 0;i--) {
			objLog = (DbeGridLog)vctGridLog.elementAt(i);
			n = getGridRowNumber(objLog.getRowNumber());
			// An entry whose row is gone or has type -1 is dropped.
			if ((n < 0) || (getRowInfoTransactionType(n) == -1))
				vctGridLog.removeElementAt(i);
		}
	}

	public void clearGridTransactionLog() {

		int i;

		vctGridLog.removeAllElements();
		for (i = 0;i < getRowCount();i++)
			setRowInfoTransactionType(-1, i);
	}

	private DbeGridLog findLog(int iId) {

		int i;
		DbeGridLog objLog;

		// A negative identifier returns null without scanning; otherwise the first matching entry
		// is returned.
		for (i = 0;(iId >= 0) && (i < vctGridLog.size());i++) {
			objLog = (DbeGridLog)vctGridLog.elementAt(i);
			if (objLog.getRowNumber() == iId)
				return objLog;
		}
		return null;
	}

	/**
	 * Duplicates are not checked here; callers call findLog first or log a row that is new.
	 */
	private void addLog(int iType, int iId, String [] strData) {

		DbeGridLog objLog = new DbeGridLog();

		objLog.setTransactionType(iType);
		objLog.setRowNumber(iId);
		objLog.setRowData(strData);
		vctGridLog.addElement(objLog);
	}

	// Replace.

	public boolean replace(String strSearch, String strValue, boolean bCase, boolean bWhole) {

		int iRow, iCol;

		if (!bEditMode || (strSearch == null) || (strSearch.length() == 0) || !leaveRow())
			return false;
		iRow = Math.max(iSelRow, 0);
		iCol = (iSelRow < 0) ? 0 : Math.max(iSelCol, 0);
		// The cell just replaced is not matched again.
		if ((getRowIdentifier(iRow) == iReplaceId) && (iCol == iReplaceCol))
			iCol++;
		for (;iRow < getRowCount();iRow++) {
			if (replaceInRow(iRow, iCol, 1, strSearch, strValue, bCase, bWhole) != 0)
				return true;
			iCol = 0;
		}
		return false;
	}

	/**
	 * Matches substrings only. Stops at the first row whose leave fails, and that row's changes
	 * are not counted.
	 */
	public int replaceAll(String strSearch, String strValue, boolean bCase) {

		int iRow, n;
		int iCount = 0;

		if (!bEditMode || (strSearch == null) || (strSearch.length() == 0) || !leaveRow())
			return 0;
		for (iRow = 0;iRow < getRowCount();iRow++) {
			n = replaceInRow(iRow, 0, Integer.MAX_VALUE, strSearch, strValue, bCase, false);
			if (n < 0)
				break;
			iCount += n;
		}
		return iCount;
	}

	// Changes at most iMax matching cells of the row from iFromCol on: the row is selected, entered,
	// changed and left. Returns the cells changed, or -1 when the row could not be saved.
	private int replaceInRow(int iRow, int iFromCol, int iMax, String strSearch, String strValue,
								boolean bCase, boolean bWhole) {

		int iCol;
		int iCount = 0;
		String strNew;
		GridRow objRow = row(iRow);
		GridCol objCol;

		// Rows marked deleted are never changed.
		if ((objRow == null) || (objRow.iType == 2) || (objRow.iType == 6))
			return 0;
		for (iCol = iFromCol;(iCol < getColCount()) && (iCount < iMax);iCol++) {
			objCol = col(iCol);
			if (!objCol.bVisible || objCol.bProtected)
				continue;
			strNew = replaceText(getCell(iRow, iCol), strSearch, (strValue == null) ? "" : strValue, bCase, bWhole);
			if ((strNew != null) && objCol.bUpperCase)
				strNew = strNew.toUpperCase();
			if ((strNew == null) || strNew.equals(getCell(iRow, iCol)))
				continue;
			// Selecting before the first change saves the row in its original state, which the
			// leave then logs as the update's original data.
			if (iCount == 0) {
				select(iRow, iCol);
				callback(ON_ENTER_ROW, iRow, -1);
			}
			setCell(iRow, iCol, strNew);
			// Marks the row so that leaveRow logs it or asks the handler to save it.
			bRowModified = true;
			iReplaceId = objRow.iId;
			iReplaceCol = iCol;
			iCount++;
		}
		// leaveRow also enters the row again, so a failed leave keeps the row selected with its
		// changes.
		if ((iCount > 0) && !leaveRow())
			return -1;
		return iCount;
	}

	private static String replaceText(String strCell, String strSearch, String strValue, boolean bCase, boolean bWhole) {

		int i, iFrom;
		StringBuffer bufText;

		if (strCell == null)
			return null;
		// A whole-cell match replaces the entire cell text.
		if (bWhole)
			return (bCase ? strCell.equals(strSearch) : strCell.equalsIgnoreCase(strSearch)) ? strValue : null;
		bufText = new StringBuffer();
		iFrom = 0;
		// Matches left to right without overlap: cell "aaa", search "aa", value "b" gives "ba",
		// since the first match moves i and iFrom to 2 and ends the loop, and the trailing "a" is
		// appended.
		for (i = 0;i <= strCell.length() - strSearch.length();) {
			if (strCell.regionMatches(!bCase, i, strSearch, 0, strSearch.length())) {
				bufText.append(strCell.substring(iFrom, i)).append(strValue);
				i += strSearch.length();
				iFrom = i;
			} else
				i++;
		}
		// iFrom stays 0 only when nothing matched, because a match moves it by the search length,
		// which callers never let be empty.
		if (iFrom == 0)
			return null;
		return bufText.append(strCell.substring(iFrom)).toString();
	}

	// Layout and painting.

	public Dimension getPreferredSize() { return new Dimension(400, 200); }

	public void doLayout() {

		layoutGrid();
	}

	private Font gridFont() {

		Font font = getFont();
		// Dialog, plain, 12 point is used until a font is set on or inherited by the panel.
		return (font == null) ? new Font("Dialog", Font.PLAIN, 12) : font;
	}

	/**
	 * The header row uses this same height.
	 */
	private static int rowHeight(FontMetrics fm) { return fm.getHeight() + 6; }

	private int colWidth(int iCol, FontMetrics fm) {

		GridCol objCol = col(iCol);

		// An explicit width has a floor of 16.
		if (objCol.iWidth > 0)
			return Math.max(objCol.iWidth, 16);
		// Otherwise the width is the display size, clamped to 6 to 40, in widths of the digit '0',
		// plus 10, but at least the header width plus 10; with display size 3, an 8-pixel '0' and
		// a 30-pixel header this gives 58.
		return Math.max(Math.min(Math.max(objCol.iDisplaySize, 6), 40) * fm.charWidth('0') + 10,
				fm.stringWidth(objCol.strHeader) + 10);
	}

	// The x of each column, -1 when it is hidden or scrolled off.
	private int [] colPositions(FontMetrics fm) {

		int iCol, x = 0, iScroll = 0;
		int [] iX = new int[getColCount()];

		for (iCol = 0;iCol < iX.length;iCol++) {
			iX[iCol] = -1;
			if (!col(iCol).bVisible)
				continue;
			// Locked columns are always placed; the first iLeftCol visible scrollable columns get
			// -1. With one locked column and iLeftCol 2, column 0 sits at 0 and the next two
			// visible columns are skipped.
			if ((iCol >= iLockedCols) && (iScroll++ < iLeftCol))
				continue;
			iX[iCol] = x;
			x += colWidth(iCol, fm);
		}
		return iX;
	}

	private void changed() {

		if (bLoading)
			return;
		layoutGrid();
		repaint();
	}

	// Places the scroll bars and the editor.
	private void layoutGrid() {

		int iCol, iTotal = 0, iScrollable = 0, iRowH, iRows;
		boolean bH, bV;
		Dimension d = getSize();
		FontMetrics fm;

		// Layout is skipped while loading; setLoadingData(false) runs it through changed.
		if (bLoading)
			return;
		try {
			fm = getFontMetrics(gridFont());
			if (!gridFont().equals(txtEditor.getFont()))
				txtEditor.setFont(gridFont());
			iRowH = rowHeight(fm);
			for (iCol = 0;iCol < getColCount();iCol++) {
				if (!col(iCol).bVisible)
					continue;
				iTotal += colWidth(iCol, fm);
				if (iCol >= iLockedCols)
					iScrollable++;
			}
			// A vertical bar narrows the width, so it can force a horizontal bar. With height 200
			// and 20-pixel rows, 9 rows fit; with 12 rows the vertical bar shows, and if the
			// columns then overflow only 8 rows fit.
			bH = iTotal > d.width;
			iRows = (d.height - iRowH - (bH ? SCROLLBAR : 0)) / iRowH;
			bV = getRowCount() > iRows;
			if (bV && !bH && (iTotal > d.width - SCROLLBAR)) {
				bH = true;
				iRows = (d.height - iRowH - SCROLLBAR) / iRowH;
			}
			iVisibleRows = Math.max(iRows, 1);
			// Clamping keeps the last page full and also corrects wheel scrolling past either end.
			iTopRow = Math.max(0, Math.min(iTopRow, getRowCount() - iVisibleRows));
			// Without a horizontal bar the columns always start unscrolled.
			iLeftCol = bH ? Math.max(0, Math.min(iLeftCol, iScrollable - 1)) : 0;
			// A hidden scroll bar is left alone: on some platforms setting its values paints it.
			sbVertical.setVisible(bV);
			if (bV) {
				sbVertical.setBounds(d.width - SCROLLBAR, 0, SCROLLBAR, d.height - (bH ? SCROLLBAR : 0));
				sbVertical.setValues(iTopRow, iVisibleRows, 0, getRowCount());
				sbVertical.setBlockIncrement(Math.max(iVisibleRows - 1, 1));
			}
			sbHorizontal.setVisible(bH);
			if (bH) {
				sbHorizontal.setBounds(0, d.height - SCROLLBAR, d.width - (bV ? SCROLLBAR : 0), SCROLLBAR);
				// The horizontal bar counts scrollable visible columns, not pixels; its value is
				// iLeftCol.
				sbHorizontal.setValues(iLeftCol, 1, 0, iScrollable);
			}
			// The editor may not extend under the vertical bar.
			positionEditor(fm, d.width - (bV ? SCROLLBAR : 0));
		} catch (RuntimeException e) {
			// Rows or columns changed by another thread; the next layout catches up.
		}
	}

	private void positionEditor(FontMetrics fm, int iWidth) {

		int [] iX;
		int iRowH = rowHeight(fm);

		if (!bEditing || (iSelRow < iTopRow) || (iSelRow >= iTopRow + iVisibleRows)) {
			txtEditor.setVisible(false);
			return;
		}
		iX = colPositions(fm);
		// The editor is hidden when its column is hidden, scrolled off or starts beyond the
		// visible width.
		if ((iSelCol >= iX.length) || (iX[iSelCol] < 0) || (iX[iSelCol] >= iWidth)) {
			txtEditor.setVisible(false);
			return;
		}
		// The +1 in the row accounts for the header row, and the extra pixel in each size overlaps
		// the grid lines.
		txtEditor.setBounds(iX[iSelCol], (iSelRow - iTopRow + 1) * iRowH,
				Math.min(colWidth(iSelCol, fm), iWidth - iX[iSelCol]) + 1, iRowH + 1);
		txtEditor.setVisible(true);
	}

	// Scrolls so that the selected cell shows.
	private void ensureVisible() {

		int iWidth;
		int [] iX;
		FontMetrics fm = getFontMetrics(gridFont());

		// Uses iVisibleRows from the last layout.
		if (iSelRow < iTopRow)
			iTopRow = iSelRow;
		else if (iSelRow >= iTopRow + iVisibleRows)
			iTopRow = iSelRow - iVisibleRows + 1;
		iWidth = getSize().width - (sbVertical.isVisible() ? SCROLLBAR : 0);
		// Locked and hidden columns never need horizontal scrolling.
		if ((iSelCol < iLockedCols) || !col(iSelCol).bVisible || (iWidth <= 0))
			return;
		while (true) {
			iX = colPositions(fm);
			// Scrolls one column at a time; the check against the locked width stops a column
			// wider than the view once it is the first scrollable one shown, so the loop ends.
			if ((iX[iSelCol] < 0) && (iLeftCol > 0))
				iLeftCol--;
			else if ((iX[iSelCol] > 0) && (iX[iSelCol] + colWidth(iSelCol, fm) > iWidth) &&
					(iX[iSelCol] > colLockedWidth(fm)))
				iLeftCol++;
			else
				break;
		}
	}

	private int colLockedWidth(FontMetrics fm) {

		int iCol, iWidth = 0;

		for (iCol = 0;(iCol < iLockedCols) && (iCol < getColCount());iCol++) {
			if (col(iCol).bVisible)
				iWidth += colWidth(iCol, fm);
		}
		return iWidth;
	}

	// The row and column at a point, or null outside the cells.
	private int [] cellAt(int x, int y) {

		int iCol, iRow;
		int [] iX;
		FontMetrics fm = getFontMetrics(gridFont());
		int iRowH = rowHeight(fm);

		if (y < iRowH)
			return null;
		// With 20-pixel rows, y 45 and iTopRow 10 gives row 11, since the first row band holds the
		// header.
		iRow = iTopRow + y / iRowH - 1;
		if (row(iRow) == null)
			return null;
		iX = colPositions(fm);
		for (iCol = 0;iCol < iX.length;iCol++) {
			if ((iX[iCol] >= 0) && (x >= iX[iCol]) && (x < iX[iCol] + colWidth(iCol, fm)))
				return new int [] {iRow, iCol};
		}
		return null;
	}

	// The next visible column after iCol in the direction iStep, -1 if none.
	private int nextCol(int iCol, int iStep) {

		// Starting from -1 with step 1 finds the first visible column; starting from getColCount()
		// with step -1 finds the last.
		for (iCol += iStep;(iCol >= 0) && (iCol < getColCount());iCol += iStep) {
			if (col(iCol).bVisible)
				return iCol;
		}
		return -1;
	}

	/**
	 * Skips AWT's default clearing of the background; paint covers the whole area from its buffer.
	 */
	public void update(Graphics g) {

		paint(g);
	}

	public void paint(Graphics g) {

		Dimension d = getSize();
		Graphics gImage;

		if (bLoading || (d.width <= 0) || (d.height <= 0))
			return;
		// The buffer is made again when the size changes; createImage gives null while the panel
		// is not displayable, and then nothing is painted.
		if ((imgBuffer == null) || (imgBuffer.getWidth(null) != d.width) || (imgBuffer.getHeight(null) != d.height))
			imgBuffer = createImage(d.width, d.height);
		if (imgBuffer == null)
			return;
		gImage = imgBuffer.getGraphics();
		try {
			paintGrid(gImage, d);
		} catch (RuntimeException e) {
			// Rows changed by another thread while painting; the next paint shows them.
		}
		gImage.dispose();
		g.drawImage(imgBuffer, 0, 0, null);
	}

	private void paintGrid(Graphics g, Dimension d) {

		int iRow, iCol, iRowH, y, w;
		int [] iX;
		GridRow objRow;
		GridCol objCol;
		Color clrBack, clrText;
		FontMetrics fm;

		g.setFont(gridFont());
		fm = g.getFontMetrics();
		iRowH = rowHeight(fm);
		iX = colPositions(fm);
		g.setColor(Color.white);
		g.fillRect(0, 0, d.width, d.height);
		g.setColor(CLR_HEADER);
		g.fillRect(0, 0, d.width, iRowH);
		for (iCol = 0;iCol < iX.length;iCol++) {
			if ((iX[iCol] < 0) || (iX[iCol] >= d.width))
				continue;
			objCol = col(iCol);
			paintText(g, fm, objCol.strHeader, iX[iCol], 0, colWidth(iCol, fm), iRowH, objCol.bNumeric,
					CLR_HEADER, Color.black, d);
		}
		// One row past the visible count is painted, so a partly shown last row appears.
		for (iRow = iTopRow;(iRow <= iTopRow + iVisibleRows) && (iRow < getRowCount());iRow++) {
			objRow = row(iRow);
			if (objRow == null)
				break;
			y = (iRow - iTopRow + 1) * iRowH;
			for (iCol = 0;(iCol < iX.length) && (iCol < objRow.strCells.length);iCol++) {
				if ((iX[iCol] < 0) || (iX[iCol] >= d.width))
					continue;
				w = colWidth(iCol, fm);
				clrBack = (iRow == iSelRow) ? CLR_ROW : Color.white;
				clrText = Color.black;
				// The colours take precedence in this order: inserted, updated, deleted; the
				// selected cell then overrides them all.
				if ((objRow.iType == 1) || ((iRow == iSelRow) && bInsertedRow))
					clrBack = CLR_INSERTED;
				else if (objRow.iType == 0)
					clrBack = CLR_UPDATED;
				else if ((objRow.iType == 2) || (objRow.iType == 6)) {
					clrBack = CLR_DELETED;
					clrText = Color.gray;
				}
				if ((iRow == iSelRow) && (iCol == iSelCol)) {
					clrBack = CLR_CELL;
					clrText = Color.white;
				}
				paintText(g, fm, objRow.strCells[iCol], iX[iCol], y, w, iRowH, col(iCol).bNumeric, clrBack, clrText, d);
				// Rows marked deleted also get a line struck through each cell.
				if ((objRow.iType == 2) || (objRow.iType == 6))
					g.drawLine(iX[iCol], y + iRowH / 2, iX[iCol] + w, y + iRowH / 2);
			}
		}
	}

	private void paintText(Graphics g, FontMetrics fm, String strText, int x, int y, int w, int h,
							boolean bRight, Color clrBack, Color clrText, Dimension d) {

		g.setColor(clrBack);
		g.fillRect(x, y, w, h);
		g.setColor(CLR_LINE);
		g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
		g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
		if (strText == null)
			return;
		// Clipping keeps long text inside its cell; the clip is then reset to the whole panel for
		// the next cell.
		g.setClip(x + 2, y, w - 4, h);
		g.setColor(clrText);
		// Numeric columns are right-aligned; the baseline centres the text vertically in the row.
		g.drawString(strText, bRight ? x + w - 4 - fm.stringWidth(strText) : x + 4,
				y + (h + fm.getAscent() - fm.getDescent()) / 2);
		g.setClip(0, 0, d.width, d.height);
	}

	// Mouse, keys, scroll bars and the menu.
	private class Handler extends MouseAdapter implements KeyListener, AdjustmentListener, ActionListener {

		public void mousePressed(MouseEvent e) {

			int [] iCell;
			int iId;
			boolean bDouble;
			Object objInterval;

			// The popup trigger is checked on both press and release, because platforms differ in
			// which event carries it.
			if (e.isPopupTrigger()) {
				showPopup(e.getComponent(), e.getX(), e.getY());
				return;
			}
			if (e.getButton() != MouseEvent.BUTTON1)
				return;
			// A press on the editor is on the selected cell, so there is no move.
			if (e.getSource() == txtEditor)
				iCell = new int [] {iSelRow, iSelCol};
			else {
				iCell = cellAt(e.getX(), e.getY());
				if (iCell == null) {
					requestFocus();
					return;
				}
				iId = getRowIdentifier(iCell[0]);
				moveTo(iCell[0], iCell[1]);
				// No click callback fires when moveTo refused or the selection ended on another
				// row or column.
				if ((getRowIdentifier(iSelRow) != iId) || (iSelCol != iCell[1]))
					return;
				iCell[0] = iSelRow;
			}
			// The second press of a double click may land on the editor that the first one showed,
			// so double clicks are told from the time between presses on the same cell.
			objInterval = Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");
			iId = getRowIdentifier(iCell[0]);
			bDouble = (iId == iLastPressId) && (iCell[1] == iLastPressCol) &&
					(e.getWhen() - lLastPress <= ((objInterval instanceof Integer) ? ((Integer)objInterval).intValue() : 500));
			// Resetting after a double click keeps a third press from counting as another double.
			lLastPress = bDouble ? 0 : e.getWhen();
			iLastPressId = iId;
			iLastPressCol = iCell[1];
			callback(bDouble ? ON_DOUBLE_CLICK : ON_CLICK, iCell[0], iCell[1]);
		}

		public void mouseReleased(MouseEvent e) {

			if (e.isPopupTrigger())
				showPopup(e.getComponent(), e.getX(), e.getY());
		}

		public void mouseWheelMoved(MouseWheelEvent e) {

			// Three rows per wheel notch; layoutGrid clamps a result beyond either end.
			iTopRow += e.getWheelRotation() * 3;
			layoutGrid();
			repaint();
		}

		public void keyPressed(KeyEvent e) {

			// With no column selected, vertical moves land in the first visible column.
			int iCol = (iSelCol >= 0) ? iSelCol : nextCol(-1, 1);

			switch (e.getKeyCode()) {
				case KeyEvent.VK_UP:
					if (iSelRow > 0)
						moveTo(iSelRow - 1, iCol);
					break;
				case KeyEvent.VK_DOWN:
				// Enter moves down like the down arrow; on the last row nothing happens.
				case KeyEvent.VK_ENTER:
					if (iSelRow + 1 < getRowCount())
						moveTo(iSelRow + 1, iCol);
					break;
				case KeyEvent.VK_TAB:
					tab(e.isShiftDown() ? -1 : 1);
					break;
				case KeyEvent.VK_ESCAPE:
					undoEditText();
					break;
				default:
					// Other keys are not consumed, so typing still reaches the editor.
					return;
			}
			e.consume();
		}

		public void keyReleased(KeyEvent e) {}

		public void keyTyped(KeyEvent e) {}

		public void adjustmentValueChanged(AdjustmentEvent e) {

			// Scroll bar values are taken as given; layoutGrid clamps them again.
			if (e.getSource() == sbVertical)
				iTopRow = e.getValue();
			else
				iLeftCol = e.getValue();
			layoutGrid();
			repaint();
		}

		public void actionPerformed(ActionEvent e) {

			menuAction(e.getActionCommand());
		}

		// Tab moves to the next visible column, and from the last one to the next row.
		private void tab(int iStep) {

			int iRow = iSelRow;
			int iCol = nextCol(iSelCol, iStep);

			if (iRow < 0)
				return;
			// Past the last visible column Tab wraps to the first visible column of the next row
			// (Shift+Tab to the last of the previous one); at the first or last row nothing moves.
			if (iCol < 0) {
				iRow += iStep;
				iCol = nextCol((iStep > 0) ? -1 : getColCount(), iStep);
			}
			if ((iCol >= 0) && (row(iRow) != null))
				moveTo(iRow, iCol);
		}
	}
}
