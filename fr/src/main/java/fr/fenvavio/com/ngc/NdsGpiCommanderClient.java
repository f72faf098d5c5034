/*
 * Desktop tool that pulses GPI pins on one or more hosts over a socket link inherited from
 * SocketClient. Each button calls next, which starts one gpicommand thread per host; every thread
 * shares a single Tempo. Tempo waits until each thread has connected, or about ten seconds have
 * passed, then notifies them all so they send together. Each thread sends pins 16 and 18 low,
 * waits 500 ms, sends them high again, prints each reply and closes its connection.
 */
package fr.fenvavio.com.ngc;

import fr.fenvavio.com.socket.SocketClient;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Application permettant de controle les GPI d'un baie Nds.
 */
public class NdsGpiCommanderClient extends SocketClient {

	/**
	 * The constructor sets both before connecting; writeCommand sends nothing while either is
	 * unset.
	 */
	private String _ip = null;
	private int _port = 0;
	
	public NdsGpiCommanderClient(String ipAdress, int port) throws IOException {
		_ip = ipAdress;
		_port = port;
		
		// Connects at once, so a failure surfaces as an IOException from the constructor;
		// gpicommand relies on that to drop out of the shared wait.
		connect(_ip,_port,2000);		
	}
	
	/**
	 * Writes the command, then returns whatever read(1000) yields; it returns null without
	 * touching the socket when no address is set.
	 */
	private String writeCommand(String command) throws IOException {
		
		String retour="Read disabled";
		
		if(_ip!=null && _port!=0){
			write(command);
			retour = read(1000);
		} else
		return null;
		return retour;
		}

	/**
	 * The message is the pin number, a comma and True or False: pin 16 with false gives
	 * "16,False".
	 */
	private String changeGPIStatus(int pin, boolean status) throws IOException{
		String message="";
			if (status)
				message = pin + ",True";
			else
				message = pin + ",False";
			
			return writeCommand(message);
	}
	
	public String setChannelMasterA(boolean status) throws IOException {
		return changeGPIStatus(16, status);
	}
	
	public String setChannelMasterB(boolean status) throws IOException {
		return changeGPIStatus(18, status);
	}

	
	public static void main (String[] args)  throws IOException, InterruptedException
    {
        // Host addresses come from the gpi.main and gpi.backup system properties, with built-in
        // defaults when they are unset.
        String main = System.getProperty("gpi.main", "172.19.224.72");
        String backup = System.getProperty("gpi.backup", "172.19.224.73");

        /** Affichage de la fenetre */
        JFrame frame = new JFrame("NDS GPI Commander");
        frame.setSize(400, 200);
        frame.setLocationRelativeTo(null);
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        
        /** Création des panels */
        JPanel pan = new JPanel();
        JPanel pan2 = new JPanel();
        JPanel pan3 = new JPanel();
        
         
        /** Création des boutons */
        JButton bouton1 = new JButton("Next on Master ( A & B )");
        // The listener runs next on the Swing event thread, and next blocks in Tempo.run, so the
        // window stays unresponsive until every host is ready or the wait times out.
        bouton1.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseReleased(MouseEvent event) {
			}
			
			@Override
			public void mousePressed(MouseEvent event) {
			}
			
			@Override
			public void mouseExited(MouseEvent event) {
			}
			
			@Override
			public void mouseEntered(MouseEvent event) {
			}
			
			@Override
			public void mouseClicked(MouseEvent event) 
			{
				next(8888, main);
			}
		});
        
        
        JButton bouton2 = new JButton("Next on Backup ( A & B )");
        bouton2.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseReleased(MouseEvent event) {
			}
			
			@Override
			public void mousePressed(MouseEvent event) {
			}
			
			@Override
			public void mouseExited(MouseEvent event) {
			}
			
			@Override
			public void mouseEntered(MouseEvent event) {
			}
			
			@Override
			public void mouseClicked(MouseEvent event) 
			{
				next(8888, backup);
			}
		});
               
        // Passing both hosts to one next call makes them share one Tempo, so the two pulses start
        // together rather than one after the other.
        JButton bouton7 = new JButton("Next on Main & Backup");
        bouton7.addMouseListener(new MouseListener() {
			
        	@Override
			public void mouseReleased(MouseEvent event) {
			}
			
			@Override
			public void mousePressed(MouseEvent event) {
			}
			
			@Override
			public void mouseExited(MouseEvent event) {
			}
			
			@Override
			public void mouseEntered(MouseEvent event) {
			}
			
			@Override
			public void mouseClicked(MouseEvent event) 
			{
				next(8888, main, backup);
			}
		});
        
        pan.add(bouton1);
        pan.add(bouton2);
        pan3.add(bouton7);
        
        /** Ajout des components dans la fenetre */
        frame.add(pan2, BorderLayout.NORTH);
        frame.add(pan3, BorderLayout.CENTER);
        frame.add(pan, BorderLayout.SOUTH);
        
        /** Affichage de la fenetre */
        frame.setVisible(true);
        
    }
	
	/**
	 * The pulse the buttons run, on the given hosts at once.
	 */
	public static void next(int port, String... hosts)
	{
		long start = System.currentTimeMillis();
		Tempo observable = new Tempo();
		// All threads share one Tempo, so none sends until all have connected or the
		// wait times out.
		for (String host : hosts) new gpicommand(host,port,observable).start();

		// Runs on the caller's thread, not a new one. The workers were already registered with the
		// Tempo in their constructors, so the wait covers all of them.
		observable.run();
		System.out.println("Time " + (System.currentTimeMillis()-start));
	}
	
	/**
	 * Tracks a ready flag per registered observer. A ConcurrentHashMap is used because worker
	 * threads write flags while the waiting thread reads them.
	 */
	public static class Tempo extends Observable implements Runnable {
		private Map<Observer, Boolean> status = new ConcurrentHashMap<Observer, Boolean>();
		
		@Override
		public void addObserver(Observer o) {
			status.put(o, false);
			super.addObserver(o);
		}
		
		public void setStatus(Observer o, boolean s) {
			status.put(o, s);
		}
		
		@Override
		public void deleteObserver(Observer o) {
			// Removing the flag lets a thread that failed to connect stop holding up allIsTrue.
			status.remove(o);
			super.deleteObserver(o);
		}
		
		/**
		 * An empty map counts as all ready, so with no observers the wait ends at once.
		 */
		public boolean allIsTrue() {
			boolean retour = true;
			for(boolean o : status.values()) {
				if(!o) retour = false;
			}
			return retour;
		}
		
		@Override
		public void run() {
			// The loop runs at most 1000 rounds of a 10 ms sleep, about ten seconds. It then
			// notifies everyone even if some flags are still false.
			int breakSecurity = 0;
			while(!allIsTrue() && breakSecurity<1000) {
				
				try {
					Thread.sleep(10);				
				} catch (InterruptedException e) {}
				breakSecurity++;
			}
			System.out.println(System.currentTimeMillis()+" -> Ordre");
			// Observable.notifyObservers does nothing unless setChanged was called first.
			setChanged();			
			notifyObservers();
			System.out.println("BreakSecurity "+breakSecurity);
		}
		
	}
	
	/**
	 * One worker per host. Its constructor adds it to the Tempo with a false flag before the
	 * thread starts, so the Tempo never misses it.
	 */
	public static class gpicommand extends Thread implements Observer {
			
		private final Tempo observable;
		
		private final String ip;
		private final int port;
		
		/**
		 * Volatile because update sets it on the Tempo's thread while run polls it on this thread.
		 */
		private volatile boolean wait = true;
		
		private NdsGpiCommanderClient ngcc;
		
		public gpicommand(String ip, int port, Tempo o) {
			this.observable = o;
			observable.addObserver(this);
			this.ip = ip;
			this.port = port;
		}
		
		@Override
		public void run() {
			try {
				ngcc = new NdsGpiCommanderClient(ip, port);
				// Marked ready only after the connection succeeds.
				this.observable.setStatus(this,true);
				System.out.println(System.currentTimeMillis()+" wait "+ip);
				while(wait) {	
					try {
						Thread.sleep(1);				
					} catch (InterruptedException e) {}
				}
				System.out.println(System.currentTimeMillis()+" end wait "+ip);
				
				try {
					System.out.println(System.currentTimeMillis()+" "+ip);	
					
					// Pulse order: A then B go low, a 500 ms pause follows, then A then B go high.
					String retour = ngcc.setChannelMasterA(false);
					System.out.println(System.currentTimeMillis()+" "+ip+" -> "+retour);						
					retour = ngcc.setChannelMasterB(false);
					System.out.println(System.currentTimeMillis()+" "+ip+" -> "+retour);
					
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
						
					retour = ngcc.setChannelMasterA(true);
					System.out.println(System.currentTimeMillis()+" "+ip+" -> "+retour);						
					retour = ngcc.setChannelMasterB(true);
					System.out.println(System.currentTimeMillis()+" "+ip+" -> "+retour);
					
					System.out.println(System.currentTimeMillis()+" ENd "+ip);						
				} catch (IOException e) {
						e.printStackTrace();
				} finally {
					// The connection is closed whether the pulse finished or an IOException broke
					// it off.
					ngcc.close();
				}
			} catch (IOException e) {
				// Reached when the connection fails; deregistering stops Tempo from waiting out
				// its full timeout for this host.
				this.observable.deleteObserver(this);
				e.printStackTrace();
			}
		}

		@Override
		public void update(Observable o, Object arg) {
			wait = false;
		}

		
	}
}
