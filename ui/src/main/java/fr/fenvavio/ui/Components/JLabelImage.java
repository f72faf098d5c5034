package fr.fenvavio.ui.Components;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JLabel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A label whose icon is an image of the classpath, scaled to fit the label (beside or above its
 * text) whatever the label's size.
 */
public class JLabelImage extends JLabel {

	private static final long serialVersionUID = 1L;

	private static final Logger _log = LoggerFactory.getLogger(JLabelImage.class);

	/**
	 * Shows the image found at this classpath path ("/resources/images/...") as the icon.
	 */
	public void setImageRessource(String classpathPath) {

		final URL url = JLabelImage.class.getResource(classpathPath);
		BufferedImage image = null;

		try {

			image = url == null ? null : ImageIO.read(url);

		} catch (IOException e) {

			_log.error("Image {}", classpathPath, e);
		}

		if (image == null) {

			_log.error("Image {} introuvable", classpathPath);
			setIcon(null);

		} else {

			setIcon(new ScaledIcon(image));
		}

		repaint();
	}

	/**
	 * Icon sized on each call from the label's current size.
	 */
	private class ScaledIcon implements Icon {

		private final BufferedImage image;

		private ScaledIcon(BufferedImage image) {

			this.image = image;
		}

		// Scale factor of the image so that it fits the room the label leaves for the icon.
		private double scale() {

			final Insets in = getInsets();
			int w = getWidth() - in.left - in.right;
			int h = getHeight() - in.top - in.bottom;
			final String text = getText();

			if (text != null && !text.isEmpty()) {

				final int textHeight = getFontMetrics(getFont()).getHeight() + getIconTextGap();

				if (getHorizontalTextPosition() == CENTER) {

					h -= textHeight;

				} else {

					w -= getFontMetrics(getFont()).stringWidth(text) + getIconTextGap();
				}
			}

			return Math.max(0, Math.min((double) w / image.getWidth(), (double) h / image.getHeight()));
		}

		@Override
		public int getIconWidth() {

			return (int) (image.getWidth() * scale());
		}

		@Override
		public int getIconHeight() {

			return (int) (image.getHeight() * scale());
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {

			g.drawImage(image, x, y, getIconWidth(), getIconHeight(), null);
		}
	}
}
