import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Vector;

// A modal box with a message, an icon and one button per choice. ask returns the label of the
// button clicked; closing the window counts as the last choice.
public class MessageBox extends Dialog implements ActionListener {

	private Vector	vctChoices = new Vector();
	private Image	objImage;
	private boolean	bUseThread = true;
	private boolean	bBeep = true;
	private String	strAnswer;

	public MessageBox() {

		// A hidden frame of its own is the owner, and close disposes it.
		super(new Frame(), true);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {

				// strAnswer already holds the last choice, so closing the window answers with it.
				close(strAnswer);
			}
		});
	}

	public void setUseThread(boolean bUseThread) { this.bUseThread = bUseThread; }

	public void setBeep(boolean bBeep) { this.bBeep = bBeep; }

	public void addChoice(String strChoice) {

		vctChoices.addElement(strChoice);
	}

	// A missing image leaves the box without an icon.
	public void useImageCanvas(String strGif) {

		URL url = getClass().getResource("/" + strGif);
		objImage = (url == null) ? null : Toolkit.getDefaultToolkit().getImage(url);
	}

	// Shows an OK box. With the thread the caller goes on at once; without it the caller waits.
	public void askOkay(final String strText) {

		// askOkay always shows a single OK button, whatever choices were added.
		vctChoices.removeAllElements();
		if (!bUseThread) {
			ask(strText);
			return;
		}
		// On this path the answer is not returned; the caller does not wait for a click.
		new Thread(new Runnable() {
			public void run() {

				ask(strText);
			}
		}).start();
	}

	public String ask(String strText) {

		Panel pnlText, pnlButtons;
		Button btn;
		String [] lines;

		if (vctChoices.isEmpty())
			addChoice(Messages.getString("_OK"));
		strAnswer = (String)vctChoices.lastElement();
		setLayout(new BorderLayout(10, 10));
		if (objImage != null) {
			Canvas cnvIcon = new Canvas() {
				public void paint(Graphics g) {

					g.drawImage(objImage, 0, 0, getWidth(), getHeight(), this);
				}
			};
			cnvIcon.setSize(32, 32);
			Panel pnlIcon = new Panel(new FlowLayout(FlowLayout.CENTER, 10, 10));
			pnlIcon.add(cnvIcon);
			add(pnlIcon, BorderLayout.WEST);
		}
		pnlText = new Panel(new GridLayout(0, 1));
		// One label per line; "\r\n" and "\n" both end a line.
		lines = (strText == null) ? new String[0] : strText.split("\r?\n");
		for (int i = 0;i < lines.length;i++)
			pnlText.add(new Label(lines[i]));
		add(pnlText, BorderLayout.CENTER);
		pnlButtons = new Panel(new FlowLayout(FlowLayout.CENTER, 10, 5));
		for (int i = 0;i < vctChoices.size();i++) {
			btn = new Button((String)vctChoices.elementAt(i));
			btn.addActionListener(this);
			pnlButtons.add(btn);
		}
		add(pnlButtons, BorderLayout.SOUTH);
		// Empty panels pad the east and north edges.
		add(new Panel(), BorderLayout.EAST);
		add(new Panel(), BorderLayout.NORTH);
		pack();
		setResizable(false);
		setLocationRelativeTo(null);
		if (bBeep)
			Toolkit.getDefaultToolkit().beep();
		// A modal dialog blocks here until a button or the close box disposes it.
		setVisible(true);
		return strAnswer;
	}

	public void actionPerformed(ActionEvent e) {

		close(((Button)e.getSource()).getLabel());
	}

	private void close(String strLabel) {

		strAnswer = strLabel;
		dispose();
		getOwner().dispose();
	}

	public String formatMessage(String strText) {

		return formatMessage(strText, 60);
	}

	// Wraps each line at blanks so that no line is longer than iWidth; a longer word stays whole.
	public String formatMessage(String strText, int iWidth) {

		StringBuffer buf = new StringBuffer();
		String [] lines;
		String strLine;
		int i, j, k, iLen;

		if (strText == null)
			return "";
		// The limit -1 keeps trailing empty lines, so blank lines in the text survive.
		lines = strText.split("\r?\n", -1);
		for (int n = 0;n < lines.length;n++) {
			if (n > 0)
				buf.append('\n');
			strLine = lines[n];
			iLen = 0;
			i = 0;
			// iLen counts the characters on the current output line, blanks included.
			while (i < strLine.length()) {
				j = i;
				while (j < strLine.length() && strLine.charAt(j) == ' ')
					j++;
				k = j;
				while (k < strLine.length() && strLine.charAt(k) != ' ')
					k++;
				// Blanks ending the line are kept, for text that is joined to more text.
				if (k == j) {
					buf.append(strLine.substring(i));
					break;
				}
				// A break needs text already on the line, so an overlong word stands alone, and
				// the blanks before the word are dropped there. Width 10: "aaaa bbbb cccc" gives
				// "aaaa bbbb\ncccc".
				if (iLen > 0 && iLen + k - i > iWidth) {
					buf.append('\n');
					iLen = 0;
					i = j;
				}
				buf.append(strLine, i, k);
				iLen += k - i;
				i = k;
			}
		}
		return buf.toString();
	}
}
