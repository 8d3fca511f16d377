import java.awt.event.ItemListener;

// A control whose selection other controls can follow.
public interface DbeListAttributes {

	/**
	 * Listeners hear each change of this control's selection.
	 */
	void addItemListener(ItemListener obj);
}
