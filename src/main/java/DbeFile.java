/*
 * Records which cell a file holds the LOB value of, by column name and row id, together with the
 * file itself, a creation timestamp and whether the file is temporary. It only stores these values
 * and hands them back.
 */
import java.io.File;

// A file that holds the LOB value of one cell while it is viewed or edited.
public class DbeFile {

	private String	strColumnName;
	private int		iRowId;
	private File	fileLob;
	/**
	 * Stored as given; no clock is read and no unit is applied here.
	 */
	private long	lCreateTimeStamp;
	private boolean	bIsTemporary;

	public void setColumnName(String name) { this.strColumnName = name; }

	public String getColumnName() { return strColumnName; }

	public void setRowId(int rowId) { this.iRowId = rowId; }

	public int getRowId() { return iRowId; }

	public void setFileLob(File file) { this.fileLob = file; }

	public File getFileLob() { return fileLob; }

	public void setCreateTimeStamp(long timeStamp) { this.lCreateTimeStamp = timeStamp; }

	public long getCreateTimeStamp() { return lCreateTimeStamp; }

	public void setIsTemporary(boolean temporary) { this.bIsTemporary = temporary; }

	public boolean getIsTemporary() { return bIsTemporary; }
}
