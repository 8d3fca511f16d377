// What a grid tells its control about the user's moves and menu actions.
public interface DbeGridCallback {

	void onClick(int iRow, int iCol);

	void onDoubleClick(int iRow, int iCol);

	void onEnterRow(int iRow);

	void onLeaveRow(int iRow);

	void onEnterCell(int iRow, int iCol);

	void onLeaveCell(int iRow, int iCol);

	void onExit(int iRow, int iCol);

	/**
	 * Called for a menu action; strAction names which one.
	 */
	void onAction(String strAction);
}
