import java.util.Vector;

// How a LOB column is shown: 0 by a fixed file extension and application, 1 by the extension and application
// mapped to the value of a mapping column, 2 inside the form.
public class LobInfo {

	private int		iDisplayType;
	private String	strFileExtension;
	private String	strApplication;
	private String	strMappingColumn;
	private Vector	vctMapping;			// String[3]: column value, extension, application.

	/**
	 * 0, 1 or 2 as in the class comment; other values are not checked.
	 */
	public void setDisplayType(int type) { this.iDisplayType = type; }

	public int getDisplayType() { return iDisplayType; }

	public void setFileExtension(String ext) { this.strFileExtension = ext; }

	public String getFileExtension() { return strFileExtension; }

	public void setApplication(String application) { this.strApplication = application; }

	public String getApplication() { return strApplication; }

	/**
	 * Name of the column whose value picks the mapping line for display type 1.
	 */
	public void setMappingColumn(String column) { this.strMappingColumn = column; }

	public String getMappingColumn() { return strMappingColumn; }

	/**
	 * The vector is kept as given, not copied.
	 */
	public void setMapping(Vector mapping) { this.vctMapping = mapping; }

	public Vector getMapping() { return vctMapping; }
}
