// The format of a grid column: its header, width, visibility, locking and case.
public class ColumnFormat {

	private String	strName;
	private String	strHeader;
	private int		iWidth;
	private boolean	bVisible = true;
	private boolean	bLockedWidth = false;
	private boolean	bLocked = false;
	private boolean	bUpperCase = false;

	public ColumnFormat(String name, String header, int width) {

		this.strName = name;
		this.strHeader = header;
		this.iWidth = width;
	}

	public String getName() { return strName; }

	public String getHeader() { return strHeader; }

	public int getWidth() { return iWidth; }

	public void setVisible(boolean visible) { this.bVisible = visible; }

	public boolean getVisible() { return bVisible; }

	public void setLockedWidth(boolean lockedWidth) { this.bLockedWidth = lockedWidth; }

	public boolean getLockedWidth() { return bLockedWidth; }

	public void setLocked(boolean locked) { this.bLocked = locked; }

	public boolean getLocked() { return bLocked; }

	public void setUpperCase(boolean upperCase) { this.bUpperCase = upperCase; }

	public boolean getUpperCase() { return bUpperCase; }

	// Database value to the text shown.
	public String formatText(String value) {

		// Null passes through unchanged, and the text is upper-cased only when the column is set
		// to upper case.
		if ((value == null) || !bUpperCase)
			return value;
		return value.toUpperCase();
	}

	// Text shown back to the database value.
	public String parseText(String text) {

		// Upper-casing is the only conversion, so typed text is upper-cased the same way before it
		// is stored. For example, "abc" is stored as "ABC" when bUpperCase is set.
		return formatText(text);
	}
}
