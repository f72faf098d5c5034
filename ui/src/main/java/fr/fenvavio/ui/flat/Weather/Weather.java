/*
 * Shows a three-slot forecast for one location, each slot an hour label under an icon, side by
 * side in an inner panel. The constructor builds the panel and labels, builds the forecast URL and
 * starts a Timer whose task reads the XML through getXmlRSS and fills the slots in update.
 * Resizing the widget makes updateSize set the panel to the inner content rectangle, and the
 * panel's own resize then runs updatePanelSize to split it into three equal columns. removeNotify
 * and addNotify stop and restart the timer with the same refresh task.
 */
package fr.fenvavio.ui.flat.Weather;

import fr.fenvavio.common.Xml2Utils;
import fr.fenvavio.ui.Components.JLabelImage;
import fr.fenvavio.ui.widget.Widget;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Weather extends Widget implements ComponentListener {

	private static final long serialVersionUID = 1L;

	private final URL url;
	
	// Variables de configuration
	private Color		textColor1 = Color.white;
	private Color		bkcolor1 = Color.decode("#143164");
	/**
	 * Holds the three slots; its bounds come from updateSize, its children's from updatePanelSize.
	 */
	private JPanel		panel = new JPanel();
 	private final JLabelImage bloc1 = new JLabelImage(); 
 	private final JLabelImage bloc2 = new JLabelImage();
 	private final JLabelImage bloc3 = new JLabelImage();
	/**
	 * Set to null by removeNotify, which tells addNotify to build and start a new one.
	 */
	private Timer		timer = new Timer();
	private TimerTask	refresh;
	
	@Override
	protected void finalize() throws Throwable {
		
		if (timer != null) {
			
			timer.cancel();
			timer = null;
		}
		
		super.finalize();
	}
	
	/**
	 * Removed from the UI: the timer stops, so its thread no longer holds the widget.
	 */
	@Override
	public void removeNotify() {
		
		super.removeNotify();
		timer.cancel();
		timer = null;
	}
	
	/**
	 * Added back after a removal: the refresh starts again.
	 */
	@Override
	public void addNotify() {
		
		super.addNotify();
		// On the first addition the constructor's timer is still set, so scheduling here only
		// happens after a removal.
		if (timer == null) {
			
			timer = new Timer();
			// refresh has already been scheduled once and a TimerTask cannot be scheduled again,
			// so a new task calls its run method.
			timer.scheduleAtFixedRate(new TimerTask() {
				
				@Override
				public void run() {
					
					refresh.run();
				}
			}, 0, 300000);
		}
	}
	
	public Weather(String WOEID) throws IOException, JDOMException {
		
		super(10);
		
		// Init layout
		panel.addComponentListener(new ComponentListener() {
			
			@Override
			public void componentResized(ComponentEvent e) {

				// Fires after updateSize moves the panel, so the columns follow the widget size in
				// two steps.
				updatePanelSize();
			}
			
			@Override
			public void componentMoved(ComponentEvent e) { }
			
			@Override
			public void componentHidden(ComponentEvent e) { }
			
			@Override
			public void componentShown(ComponentEvent e) { }
		});
		
		setBackground(bkcolor1);
		addComponentListener(this);
		
		// Null layouts here and in the panel: children keep only the bounds set by updateSize and
		// updatePanelSize.
		setLayout(null);
		
		panel.setOpaque(false);
		panel.setLayout(null);
		
		// Text sits below the icon, both pinned to the column's bottom; the three slots share
		// these settings.
		bloc1.setVerticalAlignment(SwingConstants.BOTTOM);
		bloc1.setVerticalTextPosition(SwingConstants.BOTTOM);
		bloc1.setHorizontalTextPosition(JLabelImage.CENTER);
		bloc1.setHorizontalAlignment(JLabelImage.CENTER);
		bloc1.setForeground(textColor1);
		bloc1.setFont(Font.decode("Arial-15"));
		panel.add(bloc1);
		
		bloc2.setVerticalAlignment(SwingConstants.BOTTOM);
		bloc2.setVerticalTextPosition(SwingConstants.BOTTOM);
		bloc2.setHorizontalTextPosition(JLabelImage.CENTER);
		bloc2.setHorizontalAlignment(JLabelImage.CENTER);
		bloc2.setForeground(textColor1);
		bloc2.setFont(Font.decode("Arial-15"));
		panel.add(bloc2);
		
		bloc3.setVerticalAlignment(SwingConstants.BOTTOM);
		bloc3.setVerticalTextPosition(SwingConstants.BOTTOM);
		bloc3.setHorizontalTextPosition(JLabelImage.CENTER);
		bloc3.setHorizontalAlignment(JLabelImage.CENTER);
		bloc3.setForeground(textColor1);
		bloc3.setFont(Font.decode("Arial-15"));
		panel.add(bloc3);

		add(panel);
		
		// Built before scheduling, since the first run comes at delay 0 and reads url.
		url = OpenWeatherMapUrl.build("forecast", WOEID);
		
		// Refresh all 5 minutes
		timer.scheduleAtFixedRate(refresh = new TimerTask() {
			
		    @Override
		    public void run() {
		    	
		    	// One failed fetch or parse is retried at once; if that fails too, the slots keep
		    	// their previous contents.
		    	try {

		    		update();
		    		
		    	} catch (JDOMException | IOException e) {
		    		
					e.printStackTrace();
					
					try {
						
						update();
						
					} catch (JDOMException | IOException e1) {

						e1.printStackTrace();
					}
				}
		    }
		    
		}, 0, 300000); 	
	}
	
	private void update () throws JDOMException, IOException {
		
		Document doc = Xml2Utils.getDocument(getXmlRSS());

		// Slot to fill next, from 1 to 3.
		int i = 1;
		
		for (Element time : doc.getRootElement().getChild("forecast").getChildren("time")) {
			
			// OpenWeatherMap gives the time in UTC; the hour is shown in the JVM default zone.
			DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").withZoneUTC();
			DateTime to = formatter.parseDateTime(time.getAttributeValue("to")).withZone(DateTimeZone.getDefault());
			// A "to" ending in T15:00:00 shows "15h" in UTC, "16h" in Paris in winter.
			String text = to.getHourOfDay() + "h";
			// The symbol's var attribute names a PNG in the bundled Weather images.
			String image = "/resources/images/Weather/" + time.getChild("symbol").getAttributeValue("var") + ".png";
			
			// i advances only for an end still in the future, so past entries are written into the
			// current slot and then overwritten. With ends at 09h (past), 12h, 15h and 18h, bloc1
			// shows 9h, then 12h, bloc2 shows 15h and bloc3 18h; from then on i is 4 and later
			// entries are skipped.
			switch(i) {
			case 1:
				bloc1.setText(text);
				bloc1.setImageRessource(image);
				break;
			case 2:
				bloc2.setText(text);
				bloc2.setImageRessource(image);
				break;
			case 3:
				bloc3.setText(text);
				bloc3.setImageRessource(image);
				break;
			}
			
			if (to.isAfterNow()) {

				i++;
			}
		}
	}
	
	/**
	 * Demo for 'q=Rouen,fr'; after 5 seconds the widget shrinks to 200 x 120, which runs the
	 * two-step resize again.
	 */
	public static void main(String[] args) throws InterruptedException, IOException, JDOMException {
		
		JFrame jframe = new JFrame();
		jframe.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		jframe.setLayout(null);
		jframe.setBounds(0, 0, 640, 480);
		jframe.setVisible(true);
		jframe.getContentPane().setBackground(Color.decode("#143164"));

		Weather w = new Weather("q=Rouen,fr");
		jframe.add(w);	

		w.setBounds(0, 0, 320, 240);
		
		Thread.sleep(5000);
		
		w.setBounds(0, 0, 200, 120);
	}

	protected String getXmlRSS() throws IOException {

		// This setting is static, so it applies to every HttpURLConnection in the JVM.
		HttpURLConnection.setFollowRedirects(true);
		HttpURLConnection huc = (HttpURLConnection) url.openConnection();
		huc.setReadTimeout(10000);

		StringBuilder inputStringBuilder = new StringBuilder();

		InputStream is = huc.getInputStream();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		String line = bufferedReader.readLine();

		while (line != null) {

			// Lines are rejoined with '\n', so CRLF endings become LF before parsing.
			inputStringBuilder.append(line);inputStringBuilder.append('\n');
			line = bufferedReader.readLine();
		}
		bufferedReader.close();

		return inputStringBuilder.toString();
	}

	@Override
	public void componentResized(ComponentEvent e) {

		// Moves the panel only; the panel's own listener then lays out the labels.
		updateSize();
	}

	@Override
	public void componentMoved(ComponentEvent arg0) {

	}

	@Override
	public void componentShownListener() {
		
	}

	@Override
	public void componentHiddenListener() {
		
	}
	
	public void updateSize () {
		
		final Rectangle inner = getInnerContentSize();

		// Set inner panel bounds
		panel.setBounds(inner);
	}
	
	public void updatePanelSize () {
		
		// Reads the same inner rectangle instead of the panel's size; the two match once
		// updateSize has run.
		final Rectangle inner = getInnerContentSize();

		// The font is a quarter of the height and the width is split in thirds: 300 x 120 gives
		// Arial-30 and columns 100 wide at x 0, 100 and 200; at 200 wide the columns are 66 wide
		// at x 0, 66 and 133.
		final Font f = Font.decode("Arial-" + inner.height/4);
		
		bloc1.setFont(f);
		bloc1.setBounds(0, 0, inner.width/3, inner.height);
		
		bloc2.setFont(f);
		bloc2.setBounds(inner.width/3, 0, inner.width/3, inner.height);
		
		bloc3.setFont(f);
		bloc3.setBounds(2*inner.width/3, 0, inner.width/3, inner.height);
	}
}
