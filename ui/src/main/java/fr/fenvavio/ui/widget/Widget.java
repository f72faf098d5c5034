package fr.fenvavio.ui.widget;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;

/**
 * Base panel of the widgets: the type identifies the widget (10 Weather, 11 CurrentWeather), the
 * shown/hidden events are handed to the widget's own listener methods.
 */
public abstract class Widget extends JPanel implements ComponentListener {

	private static final long serialVersionUID = 1L;

	protected final int type;

	public Widget(int type) {

		this.type = type;
	}

	public abstract void componentShownListener();

	public abstract void componentHiddenListener();

	/**
	 * Positions the children for the current size; the widgets override it.
	 */
	public void updateBounds() { }

	/**
	 * The rectangle inside the border insets.
	 */
	public Rectangle getInnerContentSize() {

		final Insets insets = getInsets();

		return new Rectangle(insets.left, insets.top, getWidth() - insets.left - insets.right,
				getHeight() - insets.top - insets.bottom);
	}

	@Override
	public void componentShown(ComponentEvent e) {

		componentShownListener();
	}

	@Override
	public void componentHidden(ComponentEvent e) {

		componentHiddenListener();
	}
}
