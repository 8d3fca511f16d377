import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Parses a select: the markers [NAME], [NAME.col] and [NAME.col.row] that take their values from
// other controls of the form become parameters, and the table after FROM is found.
public class SqlParse {

	private static final Pattern patFrom = Pattern.compile("\\bFROM\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern patEnd = Pattern.compile("\\b(WHERE|GROUP\\s+BY|ORDER\\s+BY|HAVING|FOR)\\b",
			Pattern.CASE_INSENSITIVE);

	private String strParsedText;
	private String strTable;
	private Vector vctMarkers = new Vector();

	public	void setText(String strSql) {

		StringBuffer bufParsed = new StringBuffer();
		// The select with quoted text and the insides of parentheses blanked, so that keywords
		// are only found where they belong to this select.
		StringBuffer bufKeywords = new StringBuffer();
		char cQuote = 0;
		int iDepth = 0;
		int i, iEnd;
		boolean bHidden;
		Object [] objMarker;
		Matcher objMatcher;

		vctMarkers.removeAllElements();
		strParsedText = strSql;
		strTable = null;
		if (strSql == null)
			return;
		for (i = 0;i < strSql.length();i++) {
			char c = strSql.charAt(i);
			// Markers are only seen outside quotes; a bracket with no closing bracket or bad
			// marker text stays as text.
			if ((cQuote == 0) && (c == '[')) {
				iEnd = strSql.indexOf(']', i);
				objMarker = (iEnd < 0) ? null : parseMarker(strSql.substring(i + 1, iEnd));
				if (objMarker != null) {
					vctMarkers.addElement(objMarker);
					bufParsed.append('?');
					bufKeywords.append(' ');
					// Skip past the closing bracket; the whole marker becomes one ? parameter.
					i = iEnd;
					continue;
				}
			}
			// Taken before the depth changes, so a top-level opening parenthesis shows while its
			// closing one is hidden.
			bHidden = (cQuote != 0) || (iDepth > 0);
			if (cQuote == 0) {
				if ((c == '\'') || (c == '"')) {
					cQuote = c;
					bHidden = true;
				} else if (c == '(') {
					iDepth++;
				} else if ((c == ')') && (iDepth > 0)) {
					iDepth--;
				}
			} else if (c == cQuote) {
				cQuote = 0;
			}
			bufParsed.append(c);
			bufKeywords.append(bHidden ? ' ' : c);
		}
		strParsedText = bufParsed.toString();
		objMatcher = patFrom.matcher(bufKeywords);
		if (!objMatcher.find())
			return;
		i = objMatcher.end();
		objMatcher = patEnd.matcher(bufKeywords);
		// The table runs to the first clause keyword after FROM, or to the end: "SELECT A FROM T1
		// X WHERE B=[F]" gives "T1 X".
		iEnd = objMatcher.find(i) ? objMatcher.start() : bufKeywords.length();
		strTable = strParsedText.substring(i, iEnd).trim();
	}

	// NAME, NAME.col or NAME.col.row, blanks ignored; null when the text is no marker.
	private	Object [] parseMarker(String strMarker) {

		String [] strParts = strMarker.replaceAll("\\s", "").split("\\.", -1);
		// A marker with only a name means column 1, row -1; "[F.2]" gives {"F", 2, -1}.
		Object [] objMarker = {strParts[0], Integer.valueOf(1), Integer.valueOf(-1)};
		int i;

		// A nested bracket or more than three parts is no marker, nor are column or row parts that
		// are no numbers.
		if ((strParts[0].length() == 0) || (strParts[0].indexOf('[') > -1) || (strParts.length > 3))
			return null;
		try {
			for (i = 1;i < strParts.length;i++)
				objMarker[i] = Integer.valueOf(strParts[i]);
		} catch (NumberFormatException e) {
			return null;
		}
		return objMarker;
	}

	public	String getParsedText() { return strParsedText; }

	public	int getNumberParameters() { return vctMarkers.size(); }

	public	String getControlName(int i) { return (String)((Object[])vctMarkers.elementAt(i))[0]; }

	public	int getColumnNumber(int i) { return ((Integer)((Object[])vctMarkers.elementAt(i))[1]).intValue(); }

	public	int getRowNumber(int i) { return ((Integer)((Object[])vctMarkers.elementAt(i))[2]).intValue(); }

	public	String getTable() { return strTable; }
}
