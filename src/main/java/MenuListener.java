/**
 * Told when a Menu is clicked: row is 0 and column the selected index, as Menu.onKey passes them.
 */
public interface MenuListener {
	public void onClick(Menu menu, int row, int column);
}
