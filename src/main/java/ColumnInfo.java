// Column information of a loaded select.
public class ColumnInfo {

	/**
	 * The seven fields are filled through the setters and read back through the getters.
	 */
	private String	strName;
	private int		iDataType;
	/**
	 * startForm checks whether this name ends in LOB; if it does, the column is sized for six
	 * characters instead of the display size.
	 */
	private String	strDataTypeName;
	private int		iScale;
	private int		iPrecision;
	private int		iNullable;
	/**
	 * startForm caps this at 36 characters, then widens it to the column name's length, at eight
	 * pixels a character plus ten.
	 */
	private int		iDisplaySize;

	public void setName(String name) { this.strName = name; }

	public String getName() { return strName; }

	public void setDataType(int type) { this.iDataType = type; }

	public int getDataType() { return iDataType; }

	public void setDataTypeName(String typeName) { this.strDataTypeName = typeName; }

	public String getDataTypeName() { return strDataTypeName; }

	public void setScale(int scale) { this.iScale = scale; }

	public int getScale() { return iScale; }

	public void setPrecision(int precision) { this.iPrecision = precision; }

	public void setNullable(int nullable) { this.iNullable = nullable; }

	public void setDisplaySize(int size) { this.iDisplaySize = size; }

	public int getDisplaySize() { return iDisplaySize; }
}
