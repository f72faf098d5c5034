/*
 * Shows the current conditions for one location as a small widget: an icon, temperature and wind
 * rows beside it, a status line underneath and a tiny credit line at the bottom. The constructor
 * builds the labels and starts a Timer whose task fetches the XML through getXmlRSS, parses it in
 * update and hands the new texts and icon to the event thread. Resizing runs updateBounds, which
 * derives the label positions and most font sizes from the current height and width. removeNotify
 * and addNotify stop and restart the timer, reusing the same refresh task.
 */
package fr.fenvavio.ui.flat.Weather;

import fr.fenvavio.common.Xml2Utils;
import fr.fenvavio.ui.Components.JLabelImage;
import fr.fenvavio.ui.widget.Widget;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;

public class CurrentWeather extends Widget implements ComponentListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Replaced by setWoeid; each refresh reads it when it runs, so a change shows on the next run.
	 */
	private URL url;
	
	// Variables de configuration
	private Color		textColor1 = Color.white;
 	private JLabelImage bloc1 = new JLabelImage(); 
 	private JLabelImage bloc2 = new JLabelImage();
 	private JLabelImage bloc3 = new JLabelImage();
 	private JLabel  	bloc4 = new JLabel();
 	private JLabel		license = new JLabel();
	/**
	 * Set to null by removeNotify, which is what tells addNotify to build and start a new one.
	 */
	private Timer		timer = new Timer();
	/**
	 * Kept so that addNotify can call its run method from a new task.
	 */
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
			// A TimerTask can be scheduled only once, so refresh is wrapped in a fresh task that
			// calls its run method, first at once and then every 300000 ms.
			timer.scheduleAtFixedRate(new TimerTask() {
				
				@Override
				public void run() {
					
					refresh.run();
				}
			}, 0, 300000);
		}
	}
	
	public void setWoeid (String WOEID) throws MalformedURLException {
		
		// The value is used as the location query, e.g. 'q=Riga,lv'; if build throws, url keeps
		// its previous value.
		url = OpenWeatherMapUrl.build("weather", WOEID);
	}
	
	public CurrentWeather(String WOEID) throws IOException, JDOMException {
		
		super(11);
		
		// Init layout
		addComponentListener(this);

		// Null layout: children keep only the bounds set in updateBounds, which the resize
		// listener calls.
		setOpaque(false);
		setLayout(null);
		
		bloc1.setVerticalAlignment(SwingConstants.CENTER);
		bloc1.setVerticalTextPosition(SwingConstants.BOTTOM);
		bloc1.setHorizontalTextPosition(JLabelImage.CENTER);
		bloc1.setHorizontalAlignment(JLabelImage.CENTER);
		bloc1.setForeground(textColor1);
		bloc1.setFont(Font.decode("Arial-15"));
		add(bloc1);
		
		bloc2.setVerticalAlignment(SwingConstants.CENTER);
		bloc2.setHorizontalAlignment(JLabelImage.LEFT);
		bloc2.setForeground(textColor1);
		bloc2.setFont(Font.decode("Arial-15"));
		bloc2.setImageRessource("/resources/images/Weather/small_thermometer.png");
		add(bloc2);

		bloc3.setVerticalAlignment(SwingConstants.CENTER);
		bloc3.setHorizontalAlignment(JLabelImage.LEFT);
		bloc3.setForeground(textColor1);
		bloc3.setFont(Font.decode("Arial-15"));
		bloc3.setImageRessource("/resources/images/Weather/wind-power.png");
		add(bloc3);
		
		bloc4.setHorizontalAlignment(JLabelImage.LEFT);
		bloc4.setForeground(textColor1);
		bloc4.setFont(Font.decode("Arial-15"));
		add(bloc4);
		
		license.setHorizontalAlignment(JLabelImage.LEFT);
		license.setForeground(Color.DARK_GRAY);
		license.setFont(Font.decode("Arial-7"));
		license.setText("Powered by OpenWeatherMap(C)");
		add(license);
		
		// Built before scheduling, since the first run comes at delay 0 and reads url.
		url = OpenWeatherMapUrl.build("weather", WOEID);
		
		// Refresh all 5 minutes
		timer.scheduleAtFixedRate(refresh = new TimerTask() {
			
		    @Override
		    public void run() {
		    	
		    	// Only JDOMException and IOException are caught; a failed fetch or parse is
		    	// retried at once, and if that fails too the labels keep their previous values
		    	// until the next period.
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
	
	@Override
	public void updateBounds () {
		
		// With 256 x 128 the third is 42 and the icon cell is 85 square at x 5; the temperature
		// and wind rows are 161 wide at x 95, y 0 and 42, and the status row spans the full width
		// at y 84.
		final int secondColumnsHeight = this.getHeight()/3;
		final int iconSize = 2*this.getHeight()/3;

		// Fonts follow the height: 2*42/3 gives Arial-28 for the icon label, 42/2 gives Arial-21
		// for the side rows.
		bloc1.setFont(Font.decode("Arial-" + 2*secondColumnsHeight/3));
		bloc1.setBounds(5, 0, iconSize, 2*this.getHeight()/3);
		
		bloc2.setFont(Font.decode("Arial-" + secondColumnsHeight/2));
		bloc2.setBounds(iconSize+10, 0, this.getWidth() - iconSize - 10, secondColumnsHeight);
		
		bloc3.setFont(Font.decode("Arial-" + secondColumnsHeight/2));
		bloc3.setBounds(iconSize+10, secondColumnsHeight, this.getWidth() - iconSize - 10, secondColumnsHeight);
		
		// A status text over 16 characters takes the smaller half-row size; update applies the
		// same rule when the text changes.
		if (bloc4.getText().length() > 16) {
			
			bloc4.setFont(Font.decode("Arial-" + secondColumnsHeight/2));
			
		} else {
			
			bloc4.setFont(Font.decode("Arial-" + 2*secondColumnsHeight/3));
		}
		
		bloc4.setBounds(0, 2*secondColumnsHeight, this.getWidth(), secondColumnsHeight);
		
		license.setBounds(0, this.getHeight() - 7, this.getWidth(), 7);
	}
	
	private void update () throws JDOMException, IOException {
		
		// Runs on the timer thread: network read and parsing stay here, and only label changes go
		// to the event thread.
		Document doc = Xml2Utils.getDocument(getXmlRSS());

		Element current = doc.getRootElement();
		
		String status = current.getChild("weather").getAttributeValue("value");
		// Upper-cases only the first character, e.g. 'ciel dégagé' becomes 'Ciel dégagé'.
		String statusText = status.substring(0,1).toUpperCase() + status.substring(1);
		double temp = Double.parseDouble(current.getChild("temperature").getAttributeValue("value"));
		// Metric units in the URL make this Celsius; the cast truncates toward zero, so -2.7 shows
		// -2°C and 21.9 shows 21°C.
		String temperatureText = (int)temp + "°C";
		double wind = Double.parseDouble(current.getChild("wind").getChild("speed").getAttributeValue("value"));
		// With metric units the speed is in m/s; times 3.6 gives km/h, truncated, so 5.5 m/s shows
		// 19 km/h.
		String windText = (int)(wind*3.6) + " km/h";
		String image = "/resources/images/Weather/" + current.getChild("weather").getAttributeValue("icon") + ".png";
		
		// The font rule matches updateBounds but tests the new status text, using the height read
		// at fetch time.
		final int secondColumnsHeight = this.getHeight()/3;

		if (statusText.length() > 16) {
			
			SwingUtilities.invokeLater(()->{ bloc4.setFont(Font.decode("Arial-" + secondColumnsHeight/2)); });
			
		} else {
			
			SwingUtilities.invokeLater(()->{ bloc4.setFont(Font.decode("Arial-" + 2*secondColumnsHeight/3)); });
		}

		// All four label changes run in one event-thread task, so they appear together.
		SwingUtilities.invokeLater(()->{

			bloc1.setImageRessource(image);
			bloc2.setText(temperatureText);
			bloc3.setText(windText);
			bloc4.setText(statusText);
		});
	}
	
	/**
	 * Demo: a 640 x 480 frame with one widget for 'q=Riga,lv'; setting its bounds fires
	 * componentResized and so lays out the labels.
	 */
	public static void main(String[] args) throws InterruptedException, IOException, JDOMException {
		
		JFrame jframe = new JFrame();
		jframe.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		jframe.setLayout(null);
		jframe.setBounds(0, 0, 640, 480);
		jframe.setVisible(true);
		jframe.getContentPane().setBackground(Color.black);

		CurrentWeather w = new CurrentWeather("q=Riga,lv");
		jframe.getContentPane().add(w);	

		SwingUtilities.invokeLater(()-> { w.setBounds(0, 0, 256, 128); });
		
		Thread.sleep(5000);
		
		SwingUtilities.invokeLater(()-> { });
	}

	protected String getXmlRSS() throws IOException {

		// This setting is static, so it applies to every HttpURLConnection in the JVM.
		HttpURLConnection.setFollowRedirects(true);
		HttpURLConnection huc = (HttpURLConnection) url.openConnection();
		// Only the read timeout is set; a stall over 10 s throws SocketTimeoutException, an
		// IOException that the refresh retry handles.
		huc.setReadTimeout(10000);

		StringBuilder inputStringBuilder = new StringBuilder();

		InputStream is = huc.getInputStream();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		String line = bufferedReader.readLine();

		// Lines are rejoined with '\n', so CRLF endings become LF before parsing.
		while (line != null) {

			inputStringBuilder.append(line);inputStringBuilder.append('\n');
			line = bufferedReader.readLine();
		}
		bufferedReader.close();

		return inputStringBuilder.toString();
	}

	@Override
	public void componentResized(ComponentEvent e) {

		updateBounds();
	}

	@Override
	public void componentShown(ComponentEvent arg0) { }

	@Override
	public void componentHidden(ComponentEvent arg0) { }

	@Override
	public void componentMoved(ComponentEvent arg0) { }

	@Override
	public void componentShownListener() { }

	@Override
	public void componentHiddenListener() { }
}
