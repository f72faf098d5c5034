package fr.sollafen.blackmagic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class BMDClient {
	
	public class KeyerOnAir {
		public boolean keyer0 = false;
		public boolean keyer1 = false;
		public boolean keyer2 = false;
		public boolean keyer3 = false;
	} 
	
	private static int globalSessionID = 4132;

	private int _sessionID = 12610;
	private final ExecutorService workExecutorService;
	private final ExecutorService mainExecutorService;
	
	private boolean debug = false; // if develop environment, put true
	private boolean deepdebug = false;
	private DatagramSocket _Udp;
	private InetAddress _switcherIP;
	private long _lastContact = 0;
	private int _lastRemotePacketID = 0;
	private int _localPacketID = 1;
	private int _remotePort = 9910;
	private String productId = "";
	private String productVersion = "";
	private boolean _hasInitialized = false;
	private boolean _cameraInitialized = false;
	private boolean _ATEM_TrPr;
	private boolean _ATEM_FtbS_state;
	private char[] _ATEM_pin = new char[0x11];
	private int _ATEM_VidM;
	private int _ATEM_TrPs_frameCount;
	private int _ATEM_TrPs_position;
	private int _ATEM_FtbS_frameCount;
	private int _ATEM_FtbP_time;
	private int _ATEM_TMxP_time;
	private int _ATEM_TrSS_KeyersOnNextTransition;
	private int _ATEM_TrSS_TransitionStyle;
	private int _ATEM_AMLv_channel;
	private final boolean _ATEM_DskOn[] = new boolean[0x02];
	private final boolean _ATEM_DskTie[] = new boolean[0x02];
	private final int _ATEM_MPType[] = new int[0x02];
	private final int _ATEM_MPStill[] = new int[0x02];
	private final int _ATEM_MPClip[] = new int[0x02];
	
	private final ObservableConcurrentHashMap<Integer, KeyerOnAir> meKeyerOnAir = new ObservableConcurrentHashMap<Integer, KeyerOnAir>(0x02); // porte master
	private final ObservableConcurrentHashMap<Integer, Integer> meActiveProgram = new ObservableConcurrentHashMap<Integer, Integer>(0x02); // porte master
	private final ObservableConcurrentHashMap<Integer, Integer> meActivePreview = new ObservableConcurrentHashMap<Integer, Integer>(0x02); // porte master
	private final ObservableConcurrentHashMap<Integer, Integer> auxActiveInput = new ObservableConcurrentHashMap<Integer, Integer>(0x0A); // porte sortie auxiliaire
	private final ObservableConcurrentHashMap<Integer, Integer> sprSrcActiveInput = new ObservableConcurrentHashMap<Integer, Integer>(0x02); // input sur supersource 
	private final ObservableConcurrentHashMap<Integer, Integer> _ATEM_TlIn = new ObservableConcurrentHashMap<Integer, Integer>();
	private final ObservableConcurrentHashMap<Integer, Integer> _ATEM_AudioChannelMode = new ObservableConcurrentHashMap<Integer, Integer>();
	private final ObservableConcurrentHashMap<Integer, Integer> audioLevels = new ObservableConcurrentHashMap<Integer, Integer>(30);
	private final ObservableConcurrentHashMap<Integer, Boolean> mediaLocks = new ObservableConcurrentHashMap<Integer, Boolean>(3);
	
	private final ObservableConcurrentHashMap<Integer, Camera> cameras = new ObservableConcurrentHashMap<Integer, Camera>();
	private final ObservableConcurrentHashMap<Integer, Camera> defaultCamConf;
	private final ObservableConcurrentHashMap<Integer, String> inputs = new ObservableConcurrentHashMap<Integer, String>();
	private final ObservableConcurrentHashMap<Integer, String> inputsShortName = new ObservableConcurrentHashMap<Integer, String>();
	private final ObservableConcurrentHashMap<Integer, String> _ATEM_MPrp = new ObservableConcurrentHashMap<Integer, String>(0x00);
	private final ObservableConcurrentHashMap<Integer, Integer> mediaPlayerSrc = new ObservableConcurrentHashMap<Integer, Integer>();
	private final ConcurrentHashMap<Integer, BMPacket> packetSent = new ConcurrentHashMap<Integer, BMPacket>(0x00);
	
	private List<BMDListener> onEventListener = new ArrayList<BMDListener>();

	public interface BMDListener {
		void connected(BMDClient client);
		void disconnected(BMDClient client);
		void transfertFinished(int transferId, BMDClient client);
		void transfertError(int transferId, BMDClient client);
	}
	
	public void addEventListener(BMDListener listener) {
		if (debug) {System.out.println("add listener");}
		onEventListener.add(listener);
	}
	
	public void remEventListener(BMDListener listener) {
		onEventListener.remove(listener);
	}
	
	private void notifyConnected() {
		if (debug) {System.out.println("ATEM Notify Connected");}
        workExecutorService.execute(() -> {
        	try {
        		Thread.sleep(250);
        	} catch(InterruptedException e) {
        		e.printStackTrace();
        	}
            for (BMDListener el : onEventListener)
                el.connected(this);
        });
	}
	
	private void notifyDisconnect() {
		if (debug) {System.err.println("ATEM : Notify Disconnected");}
        for (BMDListener el : onEventListener)
            workExecutorService.execute(() -> el.disconnected(this));
	}
	
	public BMDClient(String ip, int port, ObservableConcurrentHashMap<Integer, Camera> cameraDefaultConfiguration) throws SocketException, UnknownHostException {
		for (int channel : BMDStatic.AudioSrc.getAudioSrc()) {
			_ATEM_AudioChannelMode.put(channel,  0x01);
		}
		
		workExecutorService = Executors.newFixedThreadPool(4, new NameableThreadFactory("BMDListeners " + Thread.currentThread().getId()));
		
		mainExecutorService = Executors.newSingleThreadExecutor(new NameableThreadFactory("BMDMain " + Thread.currentThread().getId()));
		
		_switcherIP = InetAddress.getByName(ip);
		_remotePort = port;
		
		if (cameraDefaultConfiguration == null) {
			defaultCamConf = new ObservableConcurrentHashMap<Integer, Camera>();
		} else {
			defaultCamConf = cameraDefaultConfiguration;
		}
	}
	
	public void stopAllExecutorService() {
		workExecutorService.shutdown();
		mainExecutorService.shutdown();
	}
	
	public void addIfNotExistCamera(int id) {
		if (!cameras.containsKey(id)) {
			cameras.put(id, new Camera());
		}
	}
	
	public boolean connect() {
		if (debug) {System.out.println("ATEM : Connect");}
		try {
			_Udp = new DatagramSocket();
			_Udp.setSoTimeout(500); // Read timeout
			_Udp.setTrafficClass(2);
			_sessionID = ++globalSessionID;
			_localPacketID = 0;
			_lastRemotePacketID = 0;
			_hasInitialized = false;
			_cameraInitialized = false;
			_lastContact = 0;
			
			running = true;
			
			System.out.println("ATEM : New UDP Socket on port " + _Udp.getLocalPort() + " Session " + _sessionID);
			_lastContact = System.currentTimeMillis();
			mainExecutorService.execute(() -> {
				try {
					this.runLoop();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (_Udp != null) {
						_Udp.disconnect();
						_Udp.close();
					}
				}
				notifyDisconnect();
			});
			return true;
		}
		catch(Exception e) {
			e.printStackTrace();
			if (_Udp != null) {
				_Udp.disconnect();
				_Udp.close();
			}
			notifyDisconnect();
			return false;
		}
	}

	public void stop() {
		running = false;
		try {
			mainExecutorService.awaitTermination(2, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private boolean running = true;
	// Initialize Connection
	private boolean nextPacketGiveSessionId = false;
	
	public void runLoop() throws IOException, InterruptedException {
		_sendHelloPacket();

		while(running) {
			
			BMPacket bp = null;
			try {
				bp = this.read();
			} catch (SocketTimeoutException e2) {
				if (this.isConnectionTimedOut()) {
					reset();
					break;
				} else {
					continue;
				}
			}
			if (this.isConnectionTimedOut()) {
				System.err.println("BMDClient connection timed out");
				reset();
				break;
			}
			if (!bp.isValid) {
				System.err.println("Ignore invalid packet");
				continue;
			}

			_lastContact = System.currentTimeMillis();
			
			if (nextPacketGiveSessionId) {
				System.out.println("New session ID " + bp.session + " on packet " + bp.packetId);
				nextPacketGiveSessionId = false;
				_sessionID = bp.session;
			}
			
			if (bp.session != this._sessionID && bp.session != globalSessionID) {
				System.err.println("Alert Packet session is " + bp.session + " our is " + this._sessionID + " Connect : " + bp.connect + ", Local Port : " + _Udp.getLocalPort());
				continue;
			}

			if (bp.connect) {
				_hasInitialized = false;
				_cameraInitialized = false;
				if (debug) {System.out.println("Session " + bp.session + " - Hello Answer Packet n°" + this._lastRemotePacketID + " Length = " + bp.packetLength);}
				BMPacket bpsend = BMPacket.createPacket(this._localPacketID, BMPacket.HEADER_CMD_Ack, new byte[0], this._sessionID, 0, 0);
				send(bpsend);
				nextPacketGiveSessionId = true;
				continue;
			}

			if (bp.ackRequest) {
				BMPacket bpsend = BMPacket.createPacket(this._localPacketID, BMPacket.HEADER_CMD_Ack, new byte[0], this._sessionID, bp.packetId, 0);
				send(bpsend);
			}

			for (BMPacket.Command entry : bp.commands) {
				if (entry.cmd.equalsIgnoreCase("FTCD")) {
					if (bp.packetId > this._lastRemotePacketID) {
						this._parseCommand(entry.cmd, entry.data, entry.data.length);
					}
				} else {
					this._parseCommand(entry.cmd, entry.data, entry.data.length);
				}
			}
			
			if (!_hasInitialized && bp.ackRequest && !bp.commands.isEmpty()) {
				_hasInitialized = true;
				this.notifyConnected();
			}

			if (bp.packetId != 0 && bp.packetId > this._lastRemotePacketID) {
				this._lastRemotePacketID = bp.packetId;
			}
			
			if (bp.resendRequest) {
				if (debug) {System.out.println("ATEM ask to resend packet " + bp.resendPacketId + " For " + bp.nbOfPacketToResend + " pkt");}
				if (debug) {bp.print();}
				if (packetSent.containsKey(bp.resendPacketId)) {
					if (bp.resendingMode == 46) {
						for (int i = 0; i < bp.nbOfPacketToResend && packetSent.containsKey(bp.resendPacketId+i); i++) {
							BMPacket toResend = packetSent.get(bp.resendPacketId+i);
							toResend.changePacketId((byte) (BMPacket.HEADER_CMD_AckRequested | BMPacket.HEADER_CMD_Resend), toResend.packetId);
							
							if (debug) {System.err.println("Resend " + (bp.resendPacketId+i));}
							this.send(toResend);
						}
					} else {
						for (int i = 0; packetSent.containsKey(bp.resendPacketId+i); i++) {
							BMPacket toResend = packetSent.get(bp.resendPacketId+i);
							toResend.changePacketId((byte) (BMPacket.HEADER_CMD_AckRequested | BMPacket.HEADER_CMD_Resend), toResend.packetId);

							if (debug) {System.err.println("Resend " + (bp.resendPacketId+i));}
							this.send(toResend);
						}
					}
				} else {
					if (debug) {System.err.println("Can't resend, create empty packet");}
					BMPacket bpsend = BMPacket.createPacket(bp.resendPacketId, BMPacket.HEADER_CMD_Ack, new byte[0], this._sessionID, 0, 0);
					bpsend.changePacketId((byte) (BMPacket.HEADER_CMD_AckRequested | BMPacket.HEADER_CMD_Resend), bpsend.packetId);
					this.send(bpsend);
				}
			}

			if (bp.ack) {
				for (Integer p : packetSent.keySet()) {
					if (p <= bp.ackId) {
						packetSent.remove(p);
					}
				}
			}
		}
		_sendDisconnect();
		if (debug) {System.out.println("End of main loop");}
	}
	
	private int lastResendAskedPacket = 0;

	public void initCamera(int cameraId, Camera camera) {
		try {
			changeCameraOption(cameraId, "Lens", "Iris", true);
			changeCameraOption(cameraId, "Camera", "Shutter", true);
			changeCameraOption(cameraId, "Camera", "LumixShutter", true);
			changeCameraOption(cameraId, "Camera", "Gain2", true);
			changeCameraOption(cameraId, "Camera", "White Balance", true);
			
			if (camera != null) {
				changeCameraControl(cameraId, "Lens", "Iris", camera.getIris(), 0, 0, 0);
				changeCameraControl(cameraId, "Camera", "Shutter", camera.getShutter(), 0, 0, 0);
				changeCameraControl(cameraId, "Camera", "LumixShutter", camera.getGain(), 0, 0, 0);
				changeCameraControl(cameraId, "Camera", "Gain2", camera.getGain(), 0, 0, 0);
				changeCameraControl(cameraId, "Camera", "White Balance", camera.getWhiteBalance(), 0, 0, 0);
			} else {
				changeCameraControl(cameraId, "Lens", "Iris", Iris.getDefault(), 0, 0, 0);
				changeCameraControl(cameraId, "Camera", "Shutter", Shutter.getDefault(), 0, 0, 0);
				changeCameraControl(cameraId, "Camera", "LumixShutter", Gain.getDefault(), 0, 0, 0);
				changeCameraControl(cameraId, "Camera", "Gain2", Gain.getDefault(), 0, 0, 0);
				changeCameraControl(cameraId, "Camera", "White Balance", WhiteBalance.getDefault(), 0, 0, 0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void _sendPacketBufferCmdData(String cmd, byte[] cmdData) throws IOException {
		int payloadSize = cmd.length() + cmdData.length + 4;
    	ByteBuffer bb = ByteBuffer.allocate(payloadSize);
		bb.put((byte) (payloadSize >> 8));
		bb.put((byte) (payloadSize & 0xFF));
		bb.put((byte) 0);
		bb.put((byte) 0);
		bb.put(cmd.getBytes());
		bb.put(cmdData);
		BMPacket bpsend = BMPacket.createPacket(this._localPacketID, BMPacket.HEADER_CMD_AckRequested, bb.array(), this._sessionID, 0, 0);
		send(bpsend);
	}

	private void _sendDisconnect() throws IOException {
		byte[] cmdData = new byte[8];
		cmdData[0] = 4;

		int payloadSize = cmdData.length;
    	ByteBuffer bb = ByteBuffer.allocate(payloadSize);
		bb.put(cmdData);
		BMPacket bpsend = BMPacket.createPacket(this._localPacketID, BMPacket.HEADER_CMD_Connect, bb.array(), this._sessionID, 0, 0);
		send(bpsend);
	}

	private BMPacket createCommandBMPacket(String cmd, byte[] cmdData) throws IOException {
		int payloadSize = cmd.length() + cmdData.length + 4;
    	ByteBuffer bb = ByteBuffer.allocate(payloadSize);
		bb.put((byte) (payloadSize >> 8));
		bb.put((byte) (payloadSize & 0xFF));
		bb.put((byte) 0);
		bb.put((byte) 0);
		bb.put(cmd.getBytes());
		bb.put(cmdData);
		return BMPacket.createPacket(this._localPacketID, BMPacket.HEADER_CMD_AckRequested, bb.array(), this._sessionID, 0, 0);
	}

	private void _sendHelloPacket() throws IOException {
		byte[] payload = new byte[8];
	    payload[0] = 0x01;
	    
	    BMPacket bpsend = BMPacket.createPacket(this._localPacketID, BMPacket.HEADER_CMD_Connect, payload, this._sessionID, this._lastRemotePacketID, 0);
	    send(bpsend);
	}
	
	private BMPacket read() throws IOException {
		byte[] receiveData = new byte[1500];
		DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
        _Udp.receive(receivePacket);
        return new BMPacket(receivePacket.getData());
	}

	private final ReentrantLock lock = new ReentrantLock();

	public void send(BMPacket bp) throws IOException {
		try {
			lock.lockInterruptibly();
			try {
				sendWithoutLock(bp);
			} finally {
				lock.unlock();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void sendWithoutLock(BMPacket bp) throws IOException {
		if (_Udp.isClosed()) {
			System.err.println("Socket is closed ! Can't send ATEM command");
			System.err.println("ATEM : Stopping process");
			stop();
			return;
		}
		// a new packet asking for an ack takes the next id here, under the lock, so that no two packets share an id
		if (bp.ackRequest && !bp.resended) {
			bp.changePacketId((byte) BMPacket.HEADER_CMD_AckRequested, this._localPacketID + 1);
		}
		DatagramPacket sendPacket = new DatagramPacket(bp.packet, bp.packet.length, _switcherIP , _remotePort);
		_Udp.send(sendPacket);
		if (!bp.ack) {
			this._localPacketID = bp.packetId;
		}

		if (!bp.ack && !bp.resended) {
			this.packetSent.put(bp.packetId, bp);
		}
		
		if (deepdebug) {
			System.out.println("Deepdebug");
			bp.print();
		}
    }
	
	private boolean isConnectionTimedOut() {
		long currentTime = System.currentTimeMillis();
		if(_lastContact > 0 && _lastContact+(3000) < currentTime)		{
			_lastContact = 0;
			return true;
		}
		return false;
	}
	
	public void _parseCommand(String cmdStr, byte[] _packetBuffer, int _cmdLength) throws IOException {
		switch(cmdStr) {
			case "_ver":
				int majorVersion = word(_packetBuffer[0], _packetBuffer[1]);
				int minorVersion = word(_packetBuffer[2], _packetBuffer[3]);
				this.setProductVersion(majorVersion + "." + minorVersion);
				
				if (debug) {System.out.println("Firmware version : " + majorVersion + "." + minorVersion);}
				break;
			case "_pin":
				if (debug) {System.out.println("Product length = " + _cmdLength);}
				StringBuffer productId = new StringBuffer();
				for (int i=0; i<_cmdLength-1-12; i++) {
					productId.append((char) _packetBuffer[i]);
				}
				this.productId = productId.toString().replace("\0", "");
				if (debug) {System.out.println("Detect " + this.productId);}
				break;
			case "PrgI": // It's about program (red light)
				this.meActiveProgram.put((int) _packetBuffer[0], word(_packetBuffer[2], _packetBuffer[3]));
				if (debug) {System.out.println("Program Bus: " + meActiveProgram);}
				break;
			case "InPr":
				int id = word(_packetBuffer[0], _packetBuffer[1]);
				StringBuffer name = new StringBuffer();
				int k = 2;
				while (k < _packetBuffer.length && _packetBuffer[k] != 0) {
					name.append((char) _packetBuffer[k]);
					k++;
				}
				StringBuffer shortName = new StringBuffer();
				for (int l = 22; l < 22+4 && l < _packetBuffer.length; l++) {
					if ((char) _packetBuffer[l] == '\u0000') {
						break;
					}
					shortName.append((char) _packetBuffer[l]);
				}
				this.inputs.put(id, name.toString().replace("\0", ""));
				this._ATEM_AudioChannelMode.put(id, 0x01);
				this.inputsShortName.put(id, shortName.toString().replace("\0", ""));
				if (debug) {System.out.println("Session " + this._sessionID + " Input " + id + " Name " + shortName.toString());}
				break;
			case "PrvI": // It's about preview (green light)
				this.meActivePreview.put((int) _packetBuffer[0], word(_packetBuffer[2], _packetBuffer[3]));
				break;
			case "FTDE":
				onFTDE(_packetBuffer);
				break;
			case "FTCD":
				onFTCD(_packetBuffer);
				break;
			case "FTDa":
				onFTDa(_packetBuffer);
				break;
			case "AuxS": // porte de sortie auxiliaire, c'est sur laquelle on choisit la source
				int auxOutput = _packetBuffer[0];
				this.auxActiveInput.put(auxOutput, word(_packetBuffer[2], _packetBuffer[3]));
				if (debug) {System.out.println("Aux " + auxOutput + " is " + this.auxActiveInput.get(auxOutput));}
				break;
			case "TlIn":
				int count = _packetBuffer[1];
				for (int i = 0; i < count && 2 + i < _packetBuffer.length; i++)
					this._ATEM_TlIn.put(i, (int) _packetBuffer[2 + i]);
				break;
			case "TrPr":
				this._ATEM_TrPr = _packetBuffer[1] > 0;
				if (debug) {System.out.println("Transition Preview: " + this._ATEM_TrPr);}
				break;
		case "VidM":
				_ATEM_VidM = _packetBuffer[0];
				if (debug) {System.out.println("ATEM Video mode = " + _ATEM_VidM);}
				break;
		case "TrPs":
				_ATEM_TrPs_frameCount = _packetBuffer[2] & 0xFF;
				_ATEM_TrPs_position = word(_packetBuffer[4], _packetBuffer[5]);
				break;
		case "FtbS":
				this._ATEM_FtbS_state = _packetBuffer[2] == 1;
				this._ATEM_FtbS_frameCount = _packetBuffer[3] & 0xFF;
				if (debug) {System.out.println("FTB:" + this._ATEM_FtbS_state + "/" + this._ATEM_FtbS_frameCount);}
				break;
		case "TrSS":
				_ATEM_TrSS_KeyersOnNextTransition = _packetBuffer[0x02] & 0x1F;
				if (debug) {System.out.println("Keyers on Next Transition: " + _ATEM_TrSS_KeyersOnNextTransition);}
				_ATEM_TrSS_TransitionStyle = _packetBuffer[1];
				if (debug) {System.out.println("Transition Style: " + _ATEM_TrSS_TransitionStyle);}
				break;
		case "DskS":
				int idx = _packetBuffer[0];
				if( idx >= 0 && idx <= 1)
				{
					this._ATEM_DskOn[idx] = _packetBuffer[1] > 0;
					if (debug) {System.out.println("Dsk Keyer " + (idx + 1) + ": " + this._ATEM_DskOn[idx]);}
				}
				break;
		case "DskP":
				idx = _packetBuffer[0];
				if( idx >= 0 && idx <= 1)
				{
					this._ATEM_DskTie[idx] = _packetBuffer[1] > 0;
					if (debug) {System.out.println("Dsk Keyer" + (idx + 1) + " Tie: " + this._ATEM_DskTie[idx]);}
				}
				break;
		case "TMxP":
				_ATEM_TMxP_time = _packetBuffer[0x01] & 0xFF;
				break;
		case "FtbP":
				_ATEM_FtbP_time = _packetBuffer[0x01] & 0xFF;
				break;
		case "RCPS":
				break;
		case "SPZS":
				break;
		case "AMIP":
				int channel = word(_packetBuffer[0], _packetBuffer[1]);
				int mode = _packetBuffer[8];
				this._ATEM_AudioChannelMode.put(channel, mode);
				break;
		case "ColV":
				break;
		case "MPrp":
			int macroId = word(_packetBuffer[0], _packetBuffer[1]);
			int length = word(_packetBuffer[4], _packetBuffer[5]);
			
			boolean active = (_packetBuffer[2] == 0x01); // c'est active
			if (active) {
				StringBuffer sbn = new StringBuffer();
				for (int l = 0; l < length && l + 8 < _packetBuffer.length; l++) {
					sbn.append((char) _packetBuffer[l+8]);
				}
				this._ATEM_MPrp.put(macroId, sbn.toString());
			}
			break;
		case "MPCE":
			idx = _packetBuffer[0];
			if( idx >= 0 && idx <= 1) {
				this._ATEM_MPType[idx] = _packetBuffer[1];
				this._ATEM_MPStill[idx] = _packetBuffer[2];
				this._ATEM_MPClip[idx] = _packetBuffer[3];
			}
			break;
		case "FAMP":
			int volume = word(_packetBuffer[12], _packetBuffer[13], _packetBuffer[14], _packetBuffer[15]);
			audioLevels.put(0, volume);
			break;
		case "CCdP":
			int camera = _packetBuffer[0];
			Camera c = cameras.get(camera);
			if (c == null) {
				if (debug) {System.out.println("ATEM Nouvelle camera " + camera);}
				c = new Camera();
				cameras.put(camera, c);
			}

			int domain = _packetBuffer[1];
			int feature = _packetBuffer[2];
			
			if (_packetBuffer.length < 24) {
				return; // Corrupted
			}
			
			// Generic value
			int value = word(_packetBuffer[16], _packetBuffer[17]);
			int value2 = word(_packetBuffer[18], _packetBuffer[19]);
			int value3 = word(_packetBuffer[20], _packetBuffer[21]);
			int value4 = word(_packetBuffer[22], _packetBuffer[23]);
			switch (domain) {
				case 0:
					switch (feature) {
						case 0:
							c.setFocus(value);
							break;
						case 1:
							break;
						case 2:
							c.setIris(value);
							break;
						case 9:
							c.setZoomSpeed(value);
							break;
					}
					break;
				case 1:
					switch (feature) {
						case 1:
							c.setGain(value);
							break;
						case 2:
							c.setWhiteBalance(value);
							break;
						case 5:
							c.setShutter(value2);
							break;
					}
					break;
				case 8:
					switch (feature) {
						case 0:
							c.setLiftR(value);
							c.setLiftG(value2);
							c.setLiftB(value3);
							c.setLiftY(value4);
							break;
						case 1:
							c.setGammaR(value);
							c.setGammaG(value2);
							c.setGammaB(value3);
							c.setGammaY(value4);
							break;
						case 2:
							c.setGainR(value);
							c.setGainG(value2);
							c.setGainB(value3);
							c.setGainY(value4);
							break;
						case 3:
							c.setAperture(value);
							break;
						case 4:
							c.setContrast(value2);
							break;
						case 5:
							c.setLumMix(value);
							break;
						case 6:
							c.setHue(value);
							c.setSaturation(value2);
							break;
					}
					break;
			}
			
			break;
		case "KePt": // Key type, luma key etc etc
			break;
		case "KeLm": // luma key setting
			break;
		case "KeCk": // Chroma key
			break;
		case "KeBP":
			break;
		case "KeFS":
			break;
		case "LKST":
			onLKST(_packetBuffer);
			break;
		case "LKOB":
			onLKOB(_packetBuffer);
			break;
		case "_top":
			break;
		case "VuMo":
			break;
		case "InCm":
			break;
		case "VuMC":
			break;
		case "_SSC":
			break;
		case "Powr":
			break;
		case "SaMw":
			break;
		case "SPtM":
			break;
		case "MvPr":
			break;
		case "MPfM":
			break;
		case "KKFP":
			break;
		case "SSrc":
			break;
		case "KeDV":
			break;
		case "SSBP":
			break;
		case "CSBP":
			int box = word(_packetBuffer[2],_packetBuffer[3]);
			int source =  word(_packetBuffer[6],_packetBuffer[7]);
			if (debug) {System.out.println("Change SuperSource box n°" + box + " to source " + source);}
			break;
		case "CCst":
			break;
		case "CSSc":
			break;
		case "MPCS":
			break;
		case "MPfe":
			break;
		case "MPSp":
			break;
		case "_mpl":
			break;
		case "MRPr":
			break;
		case "MRcS":
			break;
		case "MvVM":
			break;
		case "AMTl":
			break;
		case "DHVm":
			break;
		case "FTDC":
			onFTDC(_packetBuffer);
			break;
		case "KeOn":
			int me = _packetBuffer[0];
			idx = _packetBuffer[1];
			boolean activekey = (_packetBuffer[2] > 0); // Skip bytes 3
			
			if (!meKeyerOnAir.containsKey(me))  {
				meKeyerOnAir.put(me, new KeyerOnAir());
			}
			
			switch(idx) {
				case 0:
					meKeyerOnAir.get(me).keyer0 = activekey;
					break;
				case 1:
					meKeyerOnAir.get(me).keyer1 = activekey;
					break;
				case 2:
					meKeyerOnAir.get(me).keyer2 = activekey;
					break;
				case 3:
					meKeyerOnAir.get(me).keyer3 = activekey;
					break;
			}

			break;
		case "AMMO":
			int masterVolume = word(_packetBuffer[0], _packetBuffer[1]);

			Double val = Math.log(masterVolume / 33.0) / Math.log(1.121898585) - 60 ;
			masterVolume = (int) (Math.round(val * 10.0) / 10.0);

			masterVolume *= 100;
			this.audioLevels.put(0, masterVolume );
			break;
		case "PZCS":
			break;
		case "TWpP":
			break;
		case "AMmO":
			break;
		case "ATMP":
			break;
		case "AMPP":
			break;
		case "_MeC":
			break;
		case "TDvP":
			break;
		case "MPAS":
			break;
		case "DskB":
			break;
		case "TDpP":
			break;
		case "RXCC":
			break;
		case "RXMS":
			break;
		case "KePP":
			break;
		case "RXCP":
			break;
		case "Time":
			break;
		case "MvIn":
			break;
		case "RXSS":
			break;
		case "_DVE":
			break;
		case "TStP":
			break;
		case "SSBd":
			break;
		case "TcLk":
			break;
		case "TlFc":
			break;
		case "TlSr":
			break;
		case "_MAC":
			break;
		case "V3sl":
			break;
		case "_TlC":
			break;
		case "_MvC":
			break;
		case "_AMC":
			// Audio Master
			break;
		case "_VMC":
			// Video mode
			break;
		case "TMIP":
			break;
			default: 
				if (deepdebug) {System.err.println("Unknown command : " + cmdStr);}
				break;
		}
	}
	
	public static int word(byte high, byte low) {
	    int result = (high & 0xFF);
	    result <<= 8;
	    result |= (low & 0xFF);
	    return result;
	}
	
	public static int word(byte high3, byte high2, byte high, byte low) {
	    int result = (high3 & 0xFF);
	    result <<= 8;
	    result |= (high2 & 0xFF);
	    result <<= 8;
	    result |= (high & 0xFF);
	    result <<= 8;
	    result |= (low & 0xFF);
	    
	    return result;
		
	}

	public static int word(int high, int low) {
	    int result = (high & 0xFF);
	    result <<= 8;
	    result |= (low & 0xFF);
	    return result;
	}
	
	@Deprecated
	private void _sendCommandPacket(String cmd, int[] commandBytes, int cmdBytes) throws IOException {
		System.err.println("Usage of deprecated method");
	}

	// Util function
	public boolean hasInitialized() {
		return _hasInitialized;
	}
	
	public int getATEM_lastRemotePacketId() {
		return _lastRemotePacketID;
	}
	
	public int getProgramInput(int me) {
		return this.meActiveProgram.getOrDefault(me, -1);
	}
	
	public int getPreviewInput(int me) {
		return this.meActivePreview.getOrDefault(me, -1);
	}
	
	public boolean getProgramTally(int inputNumber) {
		return (_ATEM_TlIn.getOrDefault(inputNumber-1, 0) & 1) > 0;
	}
	
	public boolean getPreviewTally(int inputNumber) {
		return (_ATEM_TlIn.getOrDefault(inputNumber-1, 0) & 2) > 0;
	}
	
	public boolean getUpstreamKeyerStatus(int me, int keyer) {
		boolean retour = false;
		
		if (meKeyerOnAir.containsKey(me)) {
			switch(keyer) {
				case 0:
					retour = this.meKeyerOnAir.get(me).keyer0;
					break;
				case 1:
					retour = this.meKeyerOnAir.get(me).keyer1;
					break;
				case 2:
					retour = this.meKeyerOnAir.get(me).keyer2;
					break;
				case 3:
					retour = this.meKeyerOnAir.get(me).keyer3;
					break;
			}
		}
		
		return retour;
	}
	
	public boolean getUpstreamKeyerOnNextTransitionStatus(int inputNumber) {
		if (inputNumber >= 0 && inputNumber <= 4)	{
			return (_ATEM_TrSS_KeyersOnNextTransition & (1 << inputNumber)) != 0;
		}
		return false;
	}
	
	public boolean getDownstreamKeyerStatus(int inputNumber) {
		if (inputNumber >= 1 && inputNumber <= 2)	{
			return _ATEM_DskOn[inputNumber-1];
		}
		return false;
	}
	
	public int getTransitionPosition() {
		return _ATEM_TrPs_position;
	}

	public boolean getTransitionPreview() {
		return _ATEM_TrPr;
	}
	
	public int getTransitionType() {
		return _ATEM_TrSS_TransitionStyle;
	}

	public int getTransitionMixTime() {
		return _ATEM_TMxP_time;
	}
	
	public boolean getFadeToBlackState() {
		return _ATEM_FtbS_state;
	}
	
	public int getFadeToBlackFrameCount() {
		return _ATEM_FtbS_frameCount;
	}

	public int getFadeToBlackTime() {
		return _ATEM_FtbP_time;
	}
	
	public boolean getDownstreamKeyTie(int keyer)	{
		if (keyer >= 1 && keyer <= 2)	{
			return _ATEM_DskTie[keyer-1];
		}
		return false;
	}
	
	public int getAuxState(int auxOutput) {
		if (this.auxActiveInput.containsKey(auxOutput)) 
			return auxActiveInput.get(auxOutput);
		return 0;
	}
	
	public int getMediaPlayerType(int mediaPlayer) {
		if (mediaPlayer >= 1 && mediaPlayer <= 2) {
			return _ATEM_MPType[mediaPlayer-1];
		}
		return 0;
	}
	
	public int getMediaPlayerStill(int mediaPlayer) {
		if (mediaPlayer >= 1 && mediaPlayer <= 2) {
			return _ATEM_MPStill[mediaPlayer-1]+1;
		}
		return 0;
	}
	
	public int getMediaPlayerClip(int mediaPlayer) {
		if (mediaPlayer >= 1 && mediaPlayer <= 2) {
			return _ATEM_MPClip[mediaPlayer-1]+1;
		}
		return 0;
	}
	
	public int getAudioLevels(int channel) {
		return audioLevels.getOrDefault(channel, 0);
	}
	
	public int getAudioChannelMode(int channelNumber) {
		return this._ATEM_AudioChannelMode.getOrDefault(channelNumber, 0);
	}

	public static class MaskChange {
		public static int MASKED = 0x0001;
		public static int TOP = 0x0002;
		public static int BOTTOM = 0x0004;
		public static int LEFT = 0x0008;
		public static int RIGHT = 0x0010;
	}
	
	// Public functions
	// me : 0x00 For now
	public void changeUpstreamKeyOn(int me, int keyer, boolean enabled) throws IOException {
		if (debug) {System.out.println("Switch UpstreamKey ME" + me + " Keyer " + keyer + " : " + (enabled ? "on" : "off"));}
		byte[] cmdData = new byte[4];
		
		cmdData[0] = (byte) me;
		cmdData[1] = (byte) keyer;
		cmdData[2] = enabled ? (byte) 1 : (byte) 0;
		
		_sendPacketBufferCmdData("CKOn", cmdData);
	}
	
	public void changeUpstreamKeyNextTransition(int me, int keyer, boolean state) throws IOException {
		int stateValue = this._ATEM_TrSS_KeyersOnNextTransition;
		if (state) {
			stateValue |= (1 << keyer);
		}
		else {
			stateValue &= (0xFFFFFFFF - (1 << keyer));
		}
		this._ATEM_TrSS_KeyersOnNextTransition = stateValue;

		byte[] cmdData = new byte[4];
		
		cmdData[0] = (byte) 0x02;
		cmdData[1] = (byte) me;
		cmdData[2] = (byte) 0x00;
		cmdData[3] = (byte) (stateValue & 0x1F);
		
		_sendPacketBufferCmdData("CTTp", cmdData);
	}
	
	public void changeUpstreamKeyType(int me, int keyer, int type, boolean fly) throws IOException {
		byte[] cmdData = new byte[8];
		
		cmdData[0] = 0x03;
		cmdData[1] = (byte) me;
		cmdData[2] = (byte) keyer;
		cmdData[3] = (byte) type;
		cmdData[4] = (byte) (fly ? 1 : 0);
		
		_sendPacketBufferCmdData("CKTp", cmdData);
	}

	public void changeKeyMask(int me, int keyer, boolean enabled, int topMask, int bottomMask, int leftMask, int rightMask) throws IOException {
		byte[] cmdData = new byte[12];

		cmdData[1] = (byte) me;
		cmdData[2] = (byte) keyer;
		cmdData[3] = enabled ? (byte) 1 : (byte) 0;
		cmdData[4] = (byte) (topMask >> 8);
		cmdData[5] = (byte) (topMask & 0xFF);
		cmdData[6] = (byte) (bottomMask >> 8);
		cmdData[7] = (byte) (bottomMask & 0xFF);
		cmdData[8] = (byte) (leftMask >> 8);
		cmdData[9] = (byte) (leftMask & 0xFF);
		cmdData[10] = (byte) (rightMask >> 8);
		cmdData[11] = (byte) (rightMask & 0xFF);

		cmdData[0] = (byte) MaskChange.MASKED;
		_sendPacketBufferCmdData("CKMs", cmdData);
        
		cmdData[0] = (byte) MaskChange.TOP;
		_sendPacketBufferCmdData("CKMs", cmdData);
         
		cmdData[0] = (byte) MaskChange.BOTTOM;
		_sendPacketBufferCmdData("CKMs", cmdData);
           
		cmdData[0] = (byte) MaskChange.LEFT;
		_sendPacketBufferCmdData("CKMs", cmdData);
			
		cmdData[0] = (byte) MaskChange.RIGHT;
		_sendPacketBufferCmdData("CKMs", cmdData);
	}
	
	public static class SuperSourceBoxParametersChange {
		public static int ENABLED = 0x0001; // On off
		public static int INPUTSOURCE = 0x0002; // Input chooser
		public static int POSITIONX = 0x0004; // CentreX
		public static int POSITIONY = 0x0008; // CentreY
		public static int SIZE = 0x0010; // Size
		public static int CROPPED = 0x0020; // On off
		public static int CROPPED_TOP = 0x0040;
		public static int CROPPED_BOTTOM = 0x0080;
		public static int CROPPED_LEFT = 0x0100;
		public static int CROPPED_RIGHT = 0x0200;
	}
	
	public static class SuperSourceSet {
		public static int FILLSOURCE = 0x0001;
		public static int KEYSOURCE = 0x0002;
		public static int FOREGROUND = 0x0004;
		public static int PREMULTIPLIED = 0x0008;
		public static int CLIP = 0x0010;
		public static int GAIN = 0x0020;
		public static int INVERT = 0x0040;
		
		public static int BORDER_ENABLED = 0x0080;
		public static int BORDER_BEVEL = 0x0100;
		public static int BORDER_OUTERWIDTH = 0x0200;
		public static int BORDER_INNERWIDTH = 0x0400;
		public static int BORDER_OUTERSOFTNESS = 0x0800;
		public static int BORDER_INNERSOFTNESS = 0x1000;
		public static int BORDER_BEVELSOFTNESS = 0x2000;
		public static int BORDER_BEVELPOS = 0x4000;
		public static int BORDER_HUE = 0x8000;
		public static int BORDER_SATURATION = 0x10000;
		public static int BORDER_LUMA = 0x20000;
		public static int BORDER_LIGHTSOURCEDIRECTION = 0x40000;
		public static int BORDER_LIGHTSOURCEALTITUDE = 0x80000;
	}
	
	public static class KeyPatternChange {
		public static int PATTERN = 0x0001;
		public static int SIZE = 0x0002;
		public static int SYMMETRY = 0x0004;
		public static int SOFTNESS = 0x0008;
		public static int POSITIONX = 0x0010;
		public static int POSITIONY = 0x0020;
		public static int INVERT = 0x0040;
	}

	public void changeDVEKeyPattern(int me, int keyer, int pattern, int size, int symmetry, int softness, int x, int y, boolean invert) throws IOException {
		byte[] cmdData = new byte[16];
		cmdData[0] = (byte) 0xFF;
		cmdData[1] = (byte) me;
		cmdData[2] = (byte) keyer;
		cmdData[3] = (byte) pattern;
		cmdData[4] = (byte) (size >> 8);
		cmdData[5] = (byte) (size & 0xFF);
		cmdData[6] = (byte) (symmetry >> 8);
		cmdData[7] = (byte) (symmetry & 0xFF);
		cmdData[8] = (byte) (softness >> 8);
		cmdData[9] = (byte) (softness & 0xFF);
		cmdData[10] = (byte) (x >> 8);
		cmdData[11] = (byte) (x & 0xFF);
		cmdData[12] = (byte) (y >> 8);
		cmdData[13] = (byte) (y & 0xFF);
		cmdData[14] = (byte) (invert ? 1 : 0);
		cmdData[15] = 0;
		
		cmdData[0] = (byte) (KeyPatternChange.PATTERN | KeyPatternChange.SIZE | KeyPatternChange.SYMMETRY | KeyPatternChange.SOFTNESS
				| KeyPatternChange.POSITIONX | KeyPatternChange.POSITIONY | KeyPatternChange.INVERT);
		_sendPacketBufferCmdData("CKPt", cmdData);
	}

	public void changeSuperSourceBoxSource(int boxId, int videoSrc) throws IOException {
		sprSrcActiveInput.put(boxId, videoSrc);
		byte[] cmdData = new byte[24];
		
		cmdData[2] = (byte) (boxId >> 8);
		cmdData[3] = (byte) (boxId & 0xFF);
		cmdData[4] = 1;
		cmdData[5] = 0;
		cmdData[6] = (byte) (videoSrc >> 8);
		cmdData[7] = (byte) (videoSrc & 0xFF);
		cmdData[0] = (byte) (SuperSourceBoxParametersChange.INPUTSOURCE >> 8);
		cmdData[1] = (byte) (SuperSourceBoxParametersChange.INPUTSOURCE & 0xFF);

		_sendPacketBufferCmdData("CSBP", cmdData);
	}

	public void changeSuperSourceFillSource(int fillVideoSrc) throws IOException {
		byte[] cmdData = new byte[16];
		
		cmdData[0] = 1;
		cmdData[2] = (byte) (fillVideoSrc >> 8);
		cmdData[3] = (byte) (fillVideoSrc & 0xFF);

		
		_sendPacketBufferCmdData("CSSc", cmdData);
	}
	
	public void changeSuperSourceBoxParameters(int boxId, boolean enabled, int videoSrc, int x, int y, int size, boolean cropped, int croppedTop, int croppedBottom, int croppedLeft, int croppedRight) throws IOException {
		this.changeSuperSourceBoxParameters(boxId, enabled, videoSrc, x, y, size, cropped, croppedTop, croppedBottom, croppedLeft, croppedRight, true);
	}
	
	public void changeSuperSourceBoxParameters(int boxId, boolean enabled, int videoSrc, int x, int y, int size, boolean cropped, int croppedTop, int croppedBottom, int croppedLeft, int croppedRight, boolean notif) throws IOException {
		if (notif) {
			this.sprSrcActiveInput.put(boxId, videoSrc);
		}
		
		byte[] cmdData = new byte[24];
		
		croppedTop *= 10;
		croppedBottom *= 10;
		croppedLeft *= 10;
		croppedRight *= 10;
		
		cmdData[2] = (byte) (boxId >> 8);
		cmdData[3] = (byte) (boxId & 0xFF);
		cmdData[4] = enabled ? (byte) 1 : (byte) 0;
		cmdData[5] = 0;
		cmdData[6] = (byte) (videoSrc >> 8);
		cmdData[7] = (byte) (videoSrc & 0xFF);
		cmdData[8] = (byte) (x >> 8);
		cmdData[9] = (byte) (x & 0xFF);
		cmdData[10] = (byte) (y >> 8);
		cmdData[11] = (byte) (y & 0xFF);
		cmdData[12] = (byte) (size >> 8);
		cmdData[13] = (byte) (size & 0xFF);
		cmdData[14] = cropped ? (byte) 1 : (byte) 0;
		cmdData[15] = 0;
		cmdData[16] = (byte) (croppedTop >> 8);
		cmdData[17] = (byte) (croppedTop & 0xFF);
		cmdData[18] = (byte) (croppedBottom >> 8);
		cmdData[19] = (byte) (croppedBottom & 0xFF);
		cmdData[20] = (byte) (croppedLeft >> 8);
		cmdData[21] = (byte) (croppedLeft & 0xFF);
		cmdData[22] = (byte) (croppedRight >> 8);
		cmdData[23] = (byte) (croppedRight & 0xFF);
		
		cmdData[0] = (byte) (SuperSourceBoxParametersChange.ENABLED >> 8);
		cmdData[1] = (byte) (SuperSourceBoxParametersChange.ENABLED & 0xFF);
		_sendPacketBufferCmdData("CSBP", cmdData);
		
		cmdData[0] = (byte) (SuperSourceBoxParametersChange.INPUTSOURCE >> 8);
		cmdData[1] = (byte) (SuperSourceBoxParametersChange.INPUTSOURCE & 0xFF);
		_sendPacketBufferCmdData("CSBP", cmdData);
		
		cmdData[0] = (byte) (SuperSourceBoxParametersChange.POSITIONX >> 8);
		cmdData[1] = (byte) (SuperSourceBoxParametersChange.POSITIONX & 0xFF);
		_sendPacketBufferCmdData("CSBP", cmdData);
		
		cmdData[0] = (byte) (SuperSourceBoxParametersChange.POSITIONY >> 8);
		cmdData[1] = (byte) (SuperSourceBoxParametersChange.POSITIONY & 0xFF);
		_sendPacketBufferCmdData("CSBP", cmdData);

		cmdData[0] = (byte) (SuperSourceBoxParametersChange.SIZE >> 8);
		cmdData[1] = (byte) (SuperSourceBoxParametersChange.SIZE & 0xFF);		
		_sendPacketBufferCmdData("CSBP", cmdData);
		
		cmdData[0] = (byte) (SuperSourceBoxParametersChange.CROPPED >> 8);
		cmdData[1] = (byte) (SuperSourceBoxParametersChange.CROPPED & 0xFF);		
		_sendPacketBufferCmdData("CSBP", cmdData);
		
		cmdData[0] = (byte) (SuperSourceBoxParametersChange.CROPPED_TOP >> 8);
		cmdData[1] = (byte) (SuperSourceBoxParametersChange.CROPPED_TOP & 0xFF);		
		_sendPacketBufferCmdData("CSBP", cmdData);
		
		cmdData[0] = (byte) (SuperSourceBoxParametersChange.CROPPED_BOTTOM >> 8);
		cmdData[1] = (byte) (SuperSourceBoxParametersChange.CROPPED_BOTTOM & 0xFF);		
		_sendPacketBufferCmdData("CSBP", cmdData);
		
		cmdData[0] = (byte) (SuperSourceBoxParametersChange.CROPPED_LEFT >> 8);
		cmdData[1] = (byte) (SuperSourceBoxParametersChange.CROPPED_LEFT & 0xFF);		
		_sendPacketBufferCmdData("CSBP", cmdData);
		
		cmdData[0] = (byte) (SuperSourceBoxParametersChange.CROPPED_RIGHT >> 8);
		cmdData[1] = (byte) (SuperSourceBoxParametersChange.CROPPED_RIGHT & 0xFF);		
		_sendPacketBufferCmdData("CSBP", cmdData);
	}
	
	public void changeCameraControl(int cameraId, String domain, String feature, int value, int value2, int value3, int value4) throws IOException {
		byte[] cmdData = new byte[24];
		

		cmdData[3] = 0;
		cmdData[4] = 0;
		cmdData[5] = 0;
		cmdData[6] = 0;
		cmdData[7] = 0;
		cmdData[8] = 0;
		cmdData[9] = 0;
		cmdData[10] = 0;
		cmdData[11] = 0;
		cmdData[12] = 0;
		cmdData[13] = 0;
		cmdData[14] = 0;
		cmdData[15] = 0;
		
		cmdData[0] = (byte) cameraId;
		
		switch (domain) {
			case "Chip":
				cmdData[1] = 8;
				switch(feature) {
					case "LumixShutter":
						cmdData[2] = 2;
						cmdData[16] = (byte) (value >> 8);
						cmdData[17] = (byte) (value & 0xFF);
						cmdData[18] = (byte) (value2 >> 8);
						cmdData[19] = (byte) (value2 & 0xFF);
						cmdData[20] = (byte) (value3 >> 8);
						cmdData[21] = (byte) (value3 & 0xFF);
						cmdData[22] = (byte) (value4 >> 8);
						cmdData[23] = (byte) (value4 & 0xFF);
						_sendPacketBufferCmdData("CCmd", cmdData);
						break;
					case "Contrast":
						cmdData[2] = 4;
						cmdData[18] = (byte) (value >> 8);
						cmdData[19] = (byte) (value & 0xFF);
						_sendPacketBufferCmdData("CCmd", cmdData);
						break;
					case "Lum":
						cmdData[2] = 5;
						cmdData[16] = (byte) (value >> 8);
						cmdData[17] = (byte) (value & 0xFF);
						_sendPacketBufferCmdData("CCmd", cmdData);
						break;
					case "Lift":
						cmdData[2] = 0;
						cmdData[16] = (byte) (value >> 8);
						cmdData[17] = (byte) (value & 0xFF);
						cmdData[18] = (byte) (value2 >> 8);
						cmdData[19] = (byte) (value2 & 0xFF);
						cmdData[20] = (byte) (value3 >> 8);
						cmdData[21] = (byte) (value3 & 0xFF);
						cmdData[22] = (byte) (value4 >> 8);
						cmdData[23] = (byte) (value4 & 0xFF);
						_sendPacketBufferCmdData("CCmd", cmdData);
						break;
					case "Gamma":
						cmdData[2] = 1;
						cmdData[16] = (byte) (value >> 8);
						cmdData[17] = (byte) (value & 0xFF);
						cmdData[18] = (byte) (value2 >> 8);
						cmdData[19] = (byte) (value2 & 0xFF);
						cmdData[20] = (byte) (value3 >> 8);
						cmdData[21] = (byte) (value3 & 0xFF);
						cmdData[22] = (byte) (value4 >> 8);
						cmdData[23] = (byte) (value4 & 0xFF);
						_sendPacketBufferCmdData("CCmd", cmdData);
						break;
					case "Hue-Saturation":
						cmdData[2] = 6;
						cmdData[16] = (byte) (value >> 8);
						cmdData[17] = (byte) (value & 0xFF);
						cmdData[18] = (byte) (value2 >> 8);
						cmdData[19] = (byte) (value2 & 0xFF);
						_sendPacketBufferCmdData("CCmd", cmdData);
						break;
					case "Aperture":
						cmdData[2] = 3;
						_sendPacketBufferCmdData("CCmd", cmdData);
						break;
					default:
						System.err.println(feature + " doesn't exist in domain " + domain); 
				}
				break;
			case "Lens":
				cmdData[1] = 0;
				switch(feature) {
				case "Zoom":
					cmdData[2] = 9;
					cmdData[16] = (byte) (value >> 8);
					cmdData[17] = (byte) (value & 0xFF);
					_sendPacketBufferCmdData("CCmd", cmdData);
					break;
				case "Iris":
					cmdData[2] = 2;
					cmdData[4] = (byte) 0x80;
					cmdData[9] = 1;
					cmdData[16] = (byte) (value >> 8);
					cmdData[17] = (byte) (value & 0xFF);
					_sendPacketBufferCmdData("CCmd", cmdData);
					break;
				case "Focus":
					cmdData[2] = 0;
					cmdData[3] = 0;
					cmdData[4] = (byte) 0x80;
					cmdData[9] = 1;
					cmdData[16] = (byte) (value >> 8);
					cmdData[17] = (byte) (value & 0xFF);
					_sendPacketBufferCmdData("CCmd", cmdData);
					break;
				case "Auto Focused":
					cmdData[2] = 1;
					_sendPacketBufferCmdData("CCmd", cmdData);
					break;
				default:
					System.err.println(feature + " doesn't exist in domain " + domain); 
			}
			break;
			case "Camera":
				cmdData[1] = 1;
				switch(feature) {
					case "Shutter":
						cmdData[2] = 5;
						cmdData[4] = 3;
						cmdData[11] = 1;
						cmdData[18] = (byte) (value >> 8);
						cmdData[19] = (byte) (value & 0xFF);
						
						_sendPacketBufferCmdData("CCmd", cmdData);
						break;
					case "LumixShutter":
					cmdData[2] = 1;
						if (value == 512 || value == 1024 || value == 2048 || value == 4096 ) {
							cmdData[4] = 1;
							cmdData[7] = 1;
							cmdData[16] = (byte) (value >> 8);
							cmdData[17] = (byte) (value & 0xFF);
							_sendPacketBufferCmdData("CCmd", cmdData);
						}
						else {
							System.err.println("Value out of range : " + value);
						}
						break;
					case "White Balance":
						cmdData[2] = 2;
						cmdData[4] = 2;
						cmdData[9] = 1;
						cmdData[16] = (byte) (value >> 8);
						cmdData[17] = (byte) (value & 0xFF);
						_sendPacketBufferCmdData("CCmd", cmdData);
						break;
					case "Gain2":
						cmdData[2] = 13;
						cmdData[4] = 1;
						cmdData[7] = 1;
						cmdData[16] = (byte) (value >> 8);
						cmdData[17] = (byte) (value & 0xFF);
						_sendPacketBufferCmdData("CCmd", cmdData);
						break;
					default:
						System.err.println(feature + " doesn't exist in domain " + domain); 
				}
				break;
			default: 
				System.err.println(domain + " doesn't exist"); 
		}
	}
	
	public void changeCameraOption(int cameraId, String domain, String feature, boolean value) throws IOException {
		byte[] cmdData = new byte[8];
		
		cmdData[0] = 0x01;
		cmdData[1] = (byte) cameraId;
		cmdData[2] = 0; // Domain
		cmdData[3] = 0; // Feature selection
		cmdData[4] = value ? (byte) 1 : (byte) 0; // Boolean on off
		cmdData[5] = 0;
		cmdData[6] = 0;
		cmdData[7] = 0;
		
		switch (domain) {
			case "Chip":
				cmdData[2] = 8;
				switch(feature) {
					case "LumixShutter":
						cmdData[3] = 2;
						_sendPacketBufferCmdData("CCdo", cmdData);
						break;
					case "Contrast":
						cmdData[3] = 4;
						_sendPacketBufferCmdData("CCdo", cmdData);
						break;
					case "Lum":
						cmdData[3] = 5;
						_sendPacketBufferCmdData("CCdo", cmdData);
						break;
					case "Lift":
						cmdData[3] = 0;
						_sendPacketBufferCmdData("CCdo", cmdData);
						break;
					case "Gamma":
						cmdData[3] = 1;
						_sendPacketBufferCmdData("CCdo", cmdData);
						break;
					case "Hue-Saturation":
						cmdData[3] = 6;
						_sendPacketBufferCmdData("CCdo", cmdData);
						break;
					case "Aperture":
						cmdData[3] = 3;
						_sendPacketBufferCmdData("CCdo", cmdData);
						break;
					default:
						System.err.println(feature + " doesn't exist in domain " + domain); 
				}
				break;
			case "Lens":
				cmdData[2] = 0;
				switch(feature) {
					case "Auto Focused":
						cmdData[3] = 1;
						_sendPacketBufferCmdData("CCdo", cmdData);
						break;
					case "Focus":
						cmdData[3] = 0;
						_sendPacketBufferCmdData("CCdo", cmdData);
						break;
					case "Iris":
						cmdData[3] = 2;
						_sendPacketBufferCmdData("CCdo", cmdData);
						break;
					case "Zoom":
						cmdData[3] = 9;
						_sendPacketBufferCmdData("CCdo", cmdData);
						break;
					default: 
						System.err.println(feature + " doesn't exist in domain " + domain); 
				}
				break;
			case "Camera":
				cmdData[2] = 1;
				switch(feature) {
					case "LumixShutter":
						cmdData[3] = 1;
						_sendPacketBufferCmdData("CCdo", cmdData);
						break;
					case "Shutter":
						cmdData[3] = 5;
						_sendPacketBufferCmdData("CCdo", cmdData);
						break;
					case "White Balance":
						cmdData[3] = 2;
						_sendPacketBufferCmdData("CCdo", cmdData);
						break;
					case "Gain2":
						cmdData[3] = 13;
						_sendPacketBufferCmdData("CCdo", cmdData);
						break;
					default: 
						System.err.println(feature + " doesn't exist in domain " + domain); 
				}
				break;
			default: 
				System.err.println(domain + " doesn't exist"); 
		}
	}
	
	public void changeProgramInput(int inputNumber) throws IOException {
		changeProgramInput(inputNumber, 0x0);
	}
	
	public void changeProgramInput(int inputNumber, int me) throws IOException {
		if (debug) {System.out.println("Thread " + Thread.currentThread().getId() + " change input ME " + me + " to " + inputNumber);}
		byte[] cmdData = new byte[4];
		
		cmdData[0] = (byte) me;
		cmdData[1] = (byte) 0x9e;
		cmdData[2] = (byte) (inputNumber >> 8);
		cmdData[3] = (byte) (inputNumber & 0xFF);
		_sendPacketBufferCmdData("CPgI", cmdData);
	}
	
	public void changeMultiViewInput(int mv,int inputNumber, int videoSrc) throws IOException {
		byte[] cmdData = new byte[4];
		cmdData[0] = (byte) mv;
		cmdData[1] = (byte) inputNumber;
		cmdData[2] = (byte) (videoSrc >> 8);
		cmdData[3] = (byte) (videoSrc & 0xFF);
		_sendPacketBufferCmdData("CMvI", cmdData);
	}
	
	public void changeMultiViewVuMeter(int mv, int cell, boolean active) throws IOException {
		byte[] cmdData = new byte[4];
		cmdData[0] = (byte) mv;
		cmdData[1] = (byte) cell;
		cmdData[2] = (byte) (active ? 1 : 0);
		cmdData[3] = 0;
		_sendPacketBufferCmdData("VuMS", cmdData);
	}
	
	public void changeMultiViewProperties(int mv, int typeId) throws IOException {
		byte[] cmdData = new byte[4];
		cmdData[0] = (byte) 0x01;
		cmdData[1] = (byte) mv;
		cmdData[2] = (byte) typeId;
		_sendPacketBufferCmdData("CMvP", cmdData);
	}
	
	public void changePreviewInput(int inputNumber) throws IOException {
		changePreviewInput(inputNumber, 0x0);
	}
	
	public void changePreviewInput(int inputNumber, int me) throws IOException {
		this.meActivePreview.put(me, inputNumber);
		byte[] cmdData = new byte[4];
		
		cmdData[0] = (byte) me;
		cmdData[1] = 0x0;
		cmdData[2] = (byte) (inputNumber >> 8);
		cmdData[3] = (byte) (inputNumber & 0xFF);
		
		_sendPacketBufferCmdData("CPvI", cmdData);
	}
	
	public void changeAuxInput(int auxOutput, int inputNumber) throws IOException {
		this.auxActiveInput.put(auxOutput, inputNumber);
		if (this.auxActiveInput.containsKey(auxOutput)) {
			byte[] commandBytes = new byte[4];
			commandBytes[0] = 0x01;
			commandBytes[1] = (byte) auxOutput;
			commandBytes[2] = (byte) (inputNumber >> 8);
			commandBytes[3] = (byte) (inputNumber & 0xFF);
			_sendPacketBufferCmdData("CAuS", commandBytes);
		}
	}
	
	public void changeInputName(int inputNumber, String name, String shortName) throws IOException {
		
		char[] longName = new char[20];
		for (int i=0; i<20; i++) {
			if (i > name.length()-1)	{
				longName[i] = '\0';
			}
			else	{
				longName[i] = name.charAt(i);
			}
		}
		System.out.print("-");
		for (int i=0; i<20; i++)	{
			System.out.print(longName[i]);
		}
		System.out.println("-");
		
		char[] cshortName = new char[4];
		for (int i=0; i<4; i++) {
			if (i > shortName.length()-1)	{
				cshortName[i] = '\0';
			}
			else	{
				cshortName[i] = shortName.charAt(i);
			}
		}
		
		if (!inputs.containsKey(inputNumber)) return;

		byte[] commandBytes = new byte[32];
		commandBytes[0] = 0x03;
		commandBytes[1] = 0x00;
		commandBytes[2] = (byte) (inputNumber >> 8);
		commandBytes[3] = (byte) (inputNumber & 0xFF);
		for (int j = 4; j <= 23; j++) {
			commandBytes[j] = (byte) longName[j - 0x04];
		}
		for (int j = 24; j <= 27; j++) {
			commandBytes[j] = (byte) cshortName[j - 0x18];
		}

		_sendPacketBufferCmdData("CInL", commandBytes);
	}
	
	public void changeTime(int hour, int minute, int seconde) throws IOException {
		byte[] commandBytes = new byte[8];
		commandBytes[0] = (byte) hour;
		commandBytes[1] = (byte) minute;
		commandBytes[2] = (byte) seconde;
		commandBytes[3] = (byte) 0;
		_sendPacketBufferCmdData("Time", commandBytes);
	}
	
	// Launch macro
	public void execMacro(int macroId) throws IOException {
		if (this._ATEM_MPrp.containsKey(macroId)) {
			byte[] cmdData = new byte[4];
			cmdData[0] = (byte) (macroId >> 8);
			cmdData[1] = (byte) (macroId & 0xFF);
			_sendPacketBufferCmdData("MAct", cmdData);
		} else {
			System.err.println("Macro " + macroId + " doesn't exist");
		}
	}
	
	public void doCut() throws IOException {
		byte[] commandBytes = new byte[4];
		commandBytes[1] = (byte) 0xef;
		commandBytes[2] = (byte) 0xbf;
		commandBytes[3] = (byte) 0x5f;
		_sendPacketBufferCmdData("DCut", commandBytes);
	}
	
	public void doAuto() throws IOException {
		doAuto(0x00);
	}
	
	public void doAuto(int me) throws IOException {
		byte[] cmdData = new byte[4];
		
		cmdData[0] = (byte) me;
		
		_sendPacketBufferCmdData("DAut", cmdData);
	}
	
	public void fadeToBlackActivate() throws IOException {
		byte[] commandBytes = new byte[4];
		commandBytes[1] = 0x2;
		commandBytes[2] = 0x58;
		commandBytes[3] = (byte) 0x99;
		_sendPacketBufferCmdData("FtbA", commandBytes);
	}
	
	public void changeTransitionPosition(int value) throws IOException {	
		if (value > 0 && value <= 1000) {
			int[] commandBytes = new int[4];
			commandBytes[1] = 0xe4;
			commandBytes[2] = (value * 10 / 256);
			commandBytes[3] = (value * 10 % 256);
			_sendCommandPacket("CTPs", commandBytes, 4);
		}
	}
	
	public void changeTransitionPositionDone() throws IOException {
		int[] commandBytes = new int[4];
		commandBytes[1] = 0xf6;
		_sendCommandPacket("CTPs", commandBytes, 4);
	}
	
	public void changeTransitionPreview(boolean state) throws IOException {
		int[] commandBytes = new int[4];
		
		commandBytes[1] = (state ? 1 : 0);
		
		_sendCommandPacket("CTPr", commandBytes, 4);
	}
	
	public void changeTransitionType(int type) throws IOException {
		if(type >= 0 && type <= 4)
		{
			int[] commandBytes = new int[4];
			commandBytes[0] = 1;
			commandBytes[2] = type;
			commandBytes[3] = 2;
			_sendCommandPacket("CTTp", commandBytes, 4);
		}
	}
	
	public void changeTransitionMixTime(int frames) throws IOException {
		if (frames >= 1 && frames <= 250) {
			int[] commandBytes = new int[4];
			commandBytes[1] = frames;
			_sendCommandPacket("CTMx", commandBytes, 4);
		}
	}
	
	public void changeFadeToBlackTime(int frames) throws IOException {
		if (frames >= 1 && frames <= 250) {
			int[] commandBytes = new int[4];
			commandBytes[0] = 1;
			commandBytes[2] = frames;
			commandBytes[3] = 2;
			_sendCommandPacket("FtbC", commandBytes, 4);
		}
	}
	
	public void changeUpstreamKeyOn(int keyer, boolean state) throws IOException {
		if(keyer >= 1 && keyer <= 4)
		{
			byte[] cmdData = new byte[4];
			cmdData[1] = (byte) (keyer-1);
			cmdData[2] = (byte) (state ? 1 : 0);
			cmdData[3] = (byte) 0x90;
			_sendPacketBufferCmdData("CKOn", cmdData);
		}
	}
	
	public void changeDownstreamKeyOn(int keyer, boolean enabled) throws IOException {
		byte[] cmdData = new byte[4];

		cmdData[0] = (byte) keyer;
		cmdData[1] = enabled ? (byte) 1 : (byte) 0;
		cmdData[2] = 0;
		cmdData[3] = 0;
		
		_sendPacketBufferCmdData("CDsL", cmdData);
	}
	
	public void changeDownstreamKeyTie(int keyer ,boolean state) throws IOException {
		if (keyer >= 1 && keyer <= 2) {
			int[] commandBytes = { keyer-1, state ? 1 : 0, 0xff, 0xff };
			_sendCommandPacket("CDsT", commandBytes, 4);
		}
	}
	
	public void doAutoDownstreamKeyer(int keyer) throws IOException {
		if (keyer >= 1 && keyer <= 2) {
			int[] commandBytes = { keyer-1, 0x32, 0x16, 2 };
			_sendCommandPacket("DDsA", commandBytes, 4);
		}
	}
	
	public void settingsMemorySave() throws IOException {
		int[] commandBytes = new int[4];
		_sendCommandPacket("SRsv", commandBytes, 4);
	}
	
	public void settingsMemoryClear() throws IOException {
		int[] commandBytes = new int[4];
		_sendCommandPacket("SRcl", commandBytes, 4);
	}
	
	public void changeColorValue(int colorGenerator, int hue, int saturation, int lightness) throws IOException {
		if (colorGenerator >= 1 && colorGenerator <= 2 && hue >= 0 && hue <= 3600 && saturation >= 0 && saturation <= 1000 && lightness >= 0 && lightness <= 1000) {
			int[] commandBytes = {7,colorGenerator-1,highByte(hue),lowByte(hue),highByte(saturation),lowByte(saturation),highByte(lightness),lowByte(lightness)};
			_sendCommandPacket("CClV", commandBytes, 8);
		}
	}
	
	public void mediaPlayerSelectSource(int mediaPlayer, boolean movieclip, int sourceIndex) throws IOException {
		this.mediaPlayerSrc.put(mediaPlayer, sourceIndex);
		byte[] cmdData = new byte[8];
		
		cmdData[1] = (byte) mediaPlayer;
		if (movieclip) {
			cmdData[0] = 0x04;
			cmdData[4] = (byte) sourceIndex;
		} else {
			cmdData[0] = 0x03;
			cmdData[2] = 0x01;
			cmdData[3] = (byte) sourceIndex;
			cmdData[4] = 0x0;
		}
		
		_sendPacketBufferCmdData("MPSS", cmdData);
		if (debug) {System.out.println("Change MediaPlayer " + mediaPlayer + " Index " + sourceIndex);}
	}
	
	public void mediaPlayerClipStart(int mediaPlayer) throws IOException {
		if (mediaPlayer >= 1 && mediaPlayer <= 2) {
			int[] commandBytes = {0x01,mediaPlayer-1,0x01,0xbf,0x21,0xa9,0x94,0xfa};
			_sendCommandPacket("SCPS", commandBytes, 8);
		}
	}
	
	public void changeSwitcherVideoFormat(int format) throws IOException {
		if(format >= 0 && format <= 5) {
			int[] commandBytes = {format, 0xeb, 0xff, 0xbf};
			_sendCommandPacket("CVdM", commandBytes, 4);
		}
	}
	
	public void changeDVEToBasicSettings(int me,int keyer ,int sizeX, int sizeY, int posX, int posY) throws IOException {
		byte[] cmdData = new byte[16*4];
		int setMask = binaryToDecimal(1111);
		
		cmdData[0] = (byte) (setMask >> 24);
		cmdData[1] = (byte) (setMask >> 16);
		cmdData[2] = (byte) (setMask >> 8);
		cmdData[3] = (byte) (setMask & 0xFF);
		
		cmdData[4] = (byte) me;
		cmdData[5] = (byte) keyer;
		
		cmdData[8] = (byte) (sizeX >> 24);
		cmdData[9] = (byte) (sizeX >> 16);
		cmdData[10] = (byte) (sizeX >> 8);
		cmdData[11] = (byte) (sizeX & 0xFF);
		
		cmdData[12] = (byte) (sizeY >> 24);
		cmdData[13] = (byte) (sizeY >> 16);
		cmdData[14] = (byte) (sizeY >> 8);
		cmdData[15] = (byte) (sizeY & 0xFF);
		
		cmdData[16] = (byte) (posX >> 24);
		cmdData[17] = (byte) (posX >> 16);
		cmdData[18] = (byte) (posX >> 8);
		cmdData[19] = (byte) (posX & 0xFF);
		
		cmdData[20] = (byte) (posY >> 24);
		cmdData[21] = (byte) (posY >> 16);
		cmdData[22] = (byte) (posY >> 8);
		cmdData[23] = (byte) (posY & 0xFF);
		
		_sendPacketBufferCmdData("CKDV", cmdData);
	}
	
	public void changeDVEWithBorderSettings(int me,int keyer ,int sizeX, int sizeY, int posX, int posY, int borderBevel, int borderOuterWidth, int borderInnerWidth, int borderOuterSoftness, int borderInnerSoftness, int borderBevelSoftness, int borderBevelPosition, int borderOpacity, int borderHue, int borderSaturation, int borderLuma) throws IOException {
		byte[] cmdData = new byte[16*4];
		int setMask = binaryToDecimal(111111111110101111L);
		
		cmdData[0] = (byte) (setMask >> 24);
		cmdData[1] = (byte) (setMask >> 16);
		cmdData[2] = (byte) (setMask >> 8);
		cmdData[3] = (byte) (setMask & 0xFF);
		
		cmdData[4] = (byte) me;
		cmdData[5] = (byte) keyer;
		
		cmdData[8] = (byte) (sizeX >> 24);
		cmdData[9] = (byte) (sizeX >> 16);
		cmdData[10] = (byte) (sizeX >> 8);
		cmdData[11] = (byte) (sizeX & 0xFF);
		
		cmdData[12] = (byte) (sizeY >> 24);
		cmdData[13] = (byte) (sizeY >> 16);
		cmdData[14] = (byte) (sizeY >> 8);
		cmdData[15] = (byte) (sizeY & 0xFF);
		
		cmdData[16] = (byte) (posX >> 24);
		cmdData[17] = (byte) (posX >> 16);
		cmdData[18] = (byte) (posX >> 8);
		cmdData[19] = (byte) (posX & 0xFF);
		
		cmdData[20] = (byte) (posY >> 24);
		cmdData[21] = (byte) (posY >> 16);
		cmdData[22] = (byte) (posY >> 8);
		cmdData[23] = (byte) (posY & 0xFF);
		
		cmdData[28] = (byte) 0x01;
		
		cmdData[30] = (byte) 0x01;
		
		cmdData[32] = (byte) (borderOuterWidth >> 8);
		cmdData[33] = (byte) (borderOuterWidth & 0xFF);
		
		cmdData[34] = (byte) (borderInnerWidth >> 8);
		cmdData[35] = (byte) (borderInnerWidth & 0xFF);
		
		cmdData[36] = (byte) borderOuterSoftness;
		
		cmdData[37] = (byte) borderInnerSoftness;
		
		
		cmdData[38] = (byte) borderBevelSoftness;
		
		
		cmdData[39] = (byte) borderBevelPosition;
		
		cmdData[40] = (byte) borderOpacity;

		
		cmdData[42] = (byte) (borderHue >> 8);
		cmdData[43] = (byte) (borderHue & 0xFF);
		
		cmdData[44] = (byte) (borderSaturation >> 8);
		cmdData[45] = (byte) (borderSaturation & 0xFF);
		
		cmdData[46] = (byte) (borderLuma >> 8);
		cmdData[47] = (byte) (borderLuma & 0xFF);
		
		_sendPacketBufferCmdData("CKDV", cmdData);
	}
	
	// Reads the decimal digits of the argument as a binary number
	private static int binaryToDecimal(long binary) {
		int decimalNumber = 0;
		int i = 0;
		while (binary > 0) {
			int dec = (int) (binary % 10);
			decimalNumber = (int) (decimalNumber + dec * Math.pow(2, i++));
			binary = binary / 10;
		}
		return decimalNumber;
	}

	public void changeDVESettingsTemp(long Xpos, long Ypos, long Xsize, long Ysize) throws IOException {
		int[] commandBytes = new int[4*16];
		
		commandBytes[3] = 0x15;
		
		commandBytes[10] = highByte(Xsize);
		commandBytes[11] = lowByte(Xsize);
		
		commandBytes[14] = highByte(Ysize);
		commandBytes[15] = lowByte(Ysize);
		
		commandBytes[16] = (int) ((Xpos >> 24) & 0xff);
		commandBytes[17] = (int) ((Xpos >> 16) & 0xff);
		commandBytes[18] = (int) ((Xpos >> 8) & 0xff);
		commandBytes[19] = (int) ((Xpos >> 0) & 0xff);
		
		commandBytes[20] = (int) ((Ypos >> 24) & 0xff);
		commandBytes[21] = (int) ((Ypos >> 16) & 0xff);
		commandBytes[22] = (int) ((Ypos >> 8) & 0xff);
		commandBytes[23] = (int) ((Ypos >> 0) & 0xff);
		
		commandBytes[24] = 0xbf;
		commandBytes[25] = 0xff;
		commandBytes[26] = 0xdb;
		commandBytes[27] = 0x7f;
		commandBytes[28] = 0xc2;
		commandBytes[29] = 0xa2;
		commandBytes[30] = 0x09;
		commandBytes[31] = 0x90;
		
		commandBytes[32] = 0xdb;
		commandBytes[33] = 0x7e;
		commandBytes[34] = 0xbf;
		commandBytes[35] = 0xff;
		commandBytes[36] = 0x82;
		commandBytes[37] = 0x34;
		commandBytes[38] = 0x2e;
		commandBytes[39] = 0x0B;
		
		commandBytes[40] = 0x05;
		
		commandBytes[44] = 0x34;
		commandBytes[45] = 0xc1;
		
		commandBytes[47] = 0x2c;
		
		commandBytes[48] = 0xe2;
		
		commandBytes[50] = 0x4e;
		
		commandBytes[51] = 0x02;
		commandBytes[52] = 0xa3;
		commandBytes[53] = 0x98;
		commandBytes[54] = 0xac;
		commandBytes[55] = 0x02;
		
		commandBytes[56]= 0xdb;
		commandBytes[57]= 0xd9;
		commandBytes[58]= 0xbf;
		commandBytes[59]= 0xff;
		
		commandBytes[60] = 0x74;
		commandBytes[61] = 0x34;
		commandBytes[62] = 0xe9;
		commandBytes[63] = 0x01;
		
		_sendCommandPacket("CKDV", commandBytes, 4*16);
	}
	
	public void changeDVEMaskTemp(long top, long bottom, long left, long right) throws IOException {
		int[] commandBytes = new int[4*16];
		
		commandBytes[0] = 0x3;
		commandBytes[1] = 0xe0;
		
		commandBytes[4*12+3] = 0x01;
		
		commandBytes[4*12+4] = highByte(top);
		commandBytes[4*12+5] = lowByte(top);
		
		commandBytes[4*12+6] = highByte(bottom);
		commandBytes[4*12+7] = lowByte(bottom);
		
		commandBytes[4*12+8] = highByte(left);
		commandBytes[4*12+9] = lowByte(left);
		
		commandBytes[4*12+10] = highByte(right);
		commandBytes[4*12+11] = lowByte(right);

		
		_sendCommandPacket("CKDV", commandBytes, 4*16);
	}
	
	public void changeDVEBorder(boolean enableBorder) throws IOException {
		int[] commandBytes = new int[4*16];
		
		commandBytes[3] = 0x20;  // DVE mask
		
		
		commandBytes[28] = enableBorder ? 1 : 0;
		
		_sendCommandPacket("CKDV", commandBytes, 4*16);
	}
	
	public void changeDVESettingsTemp_Rate(int rateFrames) throws IOException {
		int[] commandBytes = new int[4*16];
		
		commandBytes[0] = 0x4;
		
		commandBytes[24] = 0xbf;
		commandBytes[25] = 0xff;
		commandBytes[26] = 0xdb;
		commandBytes[27] = 0x7f;
		commandBytes[28] = 0xc2;
		commandBytes[29] = 0xa2;
		commandBytes[30] = 0x09;
		commandBytes[31] = 0x90;
		
		commandBytes[32] = 0xdb;
		commandBytes[33] = 0x7e;
		commandBytes[34] = 0xbf;
		commandBytes[35] = 0xff;
		commandBytes[36] = 0x82;
		commandBytes[37] = 0x34;
		commandBytes[38] = 0x2e;
		commandBytes[39] = 0x0B;
		
		commandBytes[40] = 0x05;
		
		commandBytes[44] = 0x34;
		commandBytes[45] = 0xc1;
		
		commandBytes[47] = 0x2c;
		
		commandBytes[48] = 0xe2;
		
		commandBytes[50] = 0x4e;
		
		commandBytes[51] = 0x02;
		commandBytes[52] = 0xa3;
		commandBytes[53] = 0x98;
		commandBytes[54] = 0xac;
		commandBytes[55] = 0x02;
		
		commandBytes[56]= 0xdb;
		commandBytes[57]= 0xd9;
		commandBytes[58]= 0xbf;
		commandBytes[59]= 0xff;
		
		commandBytes[60] = rateFrames;
		commandBytes[61] = 0x34;
		commandBytes[62] = 0xe9;
		commandBytes[63] = 0x01;
		
		
		_sendCommandPacket("CKDV", commandBytes, 4*16);
	}
	
	
	
	public void changeDVESettingsTemp_RunKeyFrame(int runType) throws IOException {
		int[] commandBytes = new int[8];
		
		commandBytes[0] = 0x02;
		commandBytes[3] = 0x2;
		commandBytes[5] = runType;
		commandBytes[6] = 0xff;
		commandBytes[7] = 0xff;

		_sendCommandPacket("RFlK", commandBytes, 8);
	}
	
	//Change Keyer mask
	public void changeKeyerMask(int topMask, int bottomMask, int leftMask, int rightMask) throws IOException {
		int[] commandBytes = new int[12];
		commandBytes[0] = 0x30;
		commandBytes[4] = highByte(topMask);
		commandBytes[5] = lowByte(topMask);
		commandBytes[6] = highByte(bottomMask);
		commandBytes[7] = lowByte(bottomMask);
		commandBytes[8] =  highByte(leftMask);
		commandBytes[9] =  lowByte(leftMask);
		commandBytes[10] =  highByte(rightMask);
		commandBytes[11] =  lowByte(rightMask);

		_sendCommandPacket("CKMs", commandBytes, 12);
	}
	
	public void changeDownstreamKeyMask(int keyer, int topMask, int bottomMask, int leftMask, int rightMask) throws IOException {
		if(keyer >= 1 && keyer <= 2)
		{
			int[] commandBytes = new int[12];
			commandBytes[0] = 0x30;
			commandBytes[1] = keyer-1;
			commandBytes[4] = highByte(topMask);
			commandBytes[5] = lowByte(topMask);
			commandBytes[6] = highByte(bottomMask);
			commandBytes[7] = lowByte(bottomMask);
			commandBytes[8] =  highByte(leftMask);
			commandBytes[9] =  lowByte(leftMask);
			commandBytes[10] =  highByte(rightMask);
			commandBytes[11] =  lowByte(rightMask);

			_sendCommandPacket("CDsM", commandBytes, 12);
		}
	}
	
	public void changeUpstreamKeyFillSource (int me, int keyer, int inputNumber) throws IOException {
		byte[] cmdData = new byte[4];
		
		cmdData[0] = (byte) me;
		cmdData[1] = (byte) keyer;
		cmdData[2] = (byte) (inputNumber >> 8);
		cmdData[3] = (byte) (inputNumber & 0xFF);
		
		_sendPacketBufferCmdData("CKeF", cmdData);
	}
	
	public void changeUpstreamKeyCutSource (int me, int keyer, int inputNumber) throws IOException {
		byte[] cmdData = new byte[4];
		
		cmdData[0] = (byte) me;
		cmdData[1] = (byte) keyer;
		cmdData[2] = (byte) (inputNumber >> 8);
		cmdData[3] = (byte) (inputNumber & 0xFF);
		
		_sendPacketBufferCmdData("CKeC", cmdData);
	}

	public void changeUpstreamKeyBlending (int me, int keyer, boolean premultiplied, int clip, int gain, boolean invert) throws IOException {
		byte[] cmdData = new byte[12];
		
		cmdData[0x00]= 0x0f;
		cmdData[0x01 ]= (byte) me;
		cmdData[0x02] = (byte) keyer;
        cmdData[0x03] = (byte) (premultiplied ? 1 : 0);
		// Missing Flying key
        cmdData[0x04] = (byte) (clip >> 8);
        cmdData[0x05] = (byte) (clip & 0xFF);
        cmdData[0x06] = (byte) (gain >> 8);
        cmdData[0x07] = (byte) (gain & 0xFF);
        cmdData[0x08] = (byte) (invert ? 1 : 0);
		
		
		_sendPacketBufferCmdData("CKLm", cmdData);
	}
	
	public void changeDownstreamKeyBlending (int keyer, boolean premultiplied, int clip, int gain, boolean invert) throws IOException {
		byte[] cmdData = new byte[12];
		
		cmdData[0x00]= 0x0f;
		cmdData[0x01] = (byte) 0x00;
		cmdData[0x02] = (byte) keyer;
        cmdData[0x03] = (byte) (premultiplied ? 1 : 0);
		// Missing Flying key
        cmdData[0x04] = (byte) (clip >> 8);
        cmdData[0x05] = (byte) (clip & 0xFF);
        cmdData[0x06] = (byte) (gain >> 8);
        cmdData[0x07] = (byte) (gain & 0xFF);
        cmdData[0x08] = (byte) (invert ? 1 : 0);
		
		_sendPacketBufferCmdData("CDsG", cmdData);
	}

	public void changeDownstreamKeyFillSource(int keyer, int inputNumber) throws IOException {
		byte[] cmdData = new byte[4];
		
		cmdData[0] = (byte) 0x00;
		cmdData[1] = (byte) keyer;
		cmdData[2] = (byte) (inputNumber >> 8);
		cmdData[3] = (byte) (inputNumber & 0xFF);
		
		_sendPacketBufferCmdData("CDsF", cmdData);
	}
	
	public void changeDownstreamKeyKeySource(int keyer, int inputNumber) throws IOException {
		byte[] cmdData = new byte[4];
		
		cmdData[0] = (byte) 0x00;
		cmdData[1] = (byte) keyer;
		cmdData[2] = (byte) (inputNumber >> 8);
		cmdData[3] = (byte) (inputNumber & 0xFF);
		
		_sendPacketBufferCmdData("CDsC", cmdData);
	}
	
	private int activeChannelNumber = -1;
	
	public void setOneAudioChannelMode(int channelNumberWanter) throws IOException {
		if (debug) {System.out.println("Switch sound to " + channelNumberWanter);}
		if (activeChannelNumber == -1) { // If nothing active
			for (int channelNumber : this._ATEM_AudioChannelMode.keySet()) {
				switch( getProductId()) {
				case "ATEM 2 M/E Constellation HD":
					changeAudioChannelModev2(channelNumber, 0x00);
					break;
				default: 
					changeAudioChannelMode(channelNumber, 0x00);
				}
			}
			
			// Then turn on wanted
			switch( getProductId()) {
			case "ATEM 2 M/E Constellation HD":
				changeAudioChannelModev2(channelNumberWanter, 0x01);
				activeChannelNumber = channelNumberWanter;
				break;
			default: 
				changeAudioChannelMode(channelNumberWanter, 0x01);
				activeChannelNumber = channelNumberWanter;
			}
		} else if (this.activeChannelNumber != channelNumberWanter) {

			switch( getProductId()) {
			case "ATEM 2 M/E Constellation HD":
				changeAudioChannelModev2(this.activeChannelNumber, 0x00);
				changeAudioChannelModev2(channelNumberWanter, 0x01);
				activeChannelNumber = channelNumberWanter;
				break;
			default: 
				changeAudioChannelMode(this.activeChannelNumber, 0x00);
				changeAudioChannelMode(channelNumberWanter, 0x01);
				activeChannelNumber = channelNumberWanter;
			}
		}
	}
	
	public void changeAudioChannelMode(int channelNumber, int mode) throws IOException {			
		if (mode <= 2) {
			byte[] cmdData = new byte[12];
			
			cmdData[0x00] = 0x01;
			cmdData[0x02] = (byte) (channelNumber >> 8);
			cmdData[0x03] = (byte) (channelNumber & 0xFF);
			cmdData[0x04] = (byte) mode;
			cmdData[0x06] = highByte(0);
			cmdData[0x07] = lowByte(0);
			cmdData[0x08] = highByte(0);
			cmdData[0x09] = lowByte(0);
			
			_sendPacketBufferCmdData("CAMI", cmdData);
		}
	}
	
	public void changeAudioChannelModev2(int channelNumber, int mode) throws IOException {			
		if (mode <= 2) {
			byte[] cmdData = new byte[48];
			
			cmdData[0x00] = 0x01;
			cmdData[0x02] = (byte) (channelNumber >> 8);
			cmdData[0x03] = (byte) (channelNumber & 0xFF);
			
			cmdData[0x8] = (byte) 255; 
			cmdData[0x9] = (byte) 255; 
			cmdData[0xa] = (byte) 255; 
			cmdData[0xb] = (byte) 255; 

			cmdData[0xC] = (byte) 255; 
			cmdData[0xD] = (byte) 255; 
			cmdData[0xE] = (byte) 1; 
			

			cmdData[44] = (byte) (mode+1);
			
			_sendPacketBufferCmdData("CFSP", cmdData);
		}
	}
	
	public void changeAudioChannelVolume(int channelNumber, int volume) throws IOException {
		byte[] cmdData = new byte[12];
		
		cmdData[0] = 0x02;
		cmdData[2] = highByte(channelNumber);
		cmdData[3] = lowByte(channelNumber);
		
		if(volume > 65381)	{
			volume = 65381;
		}
		cmdData[6] = highByte(volume);
		cmdData[7] = lowByte(volume);
		
		_sendPacketBufferCmdData("CAMI", cmdData);
	}
	
	//Bytes
	private static byte highByte(int val) {
		return (byte) ((val >> 8) & 0xff);
	}
	private static byte lowByte(int val) {
		return (byte) (val & 0xff);
	}
	private static byte highByte(long val) {
		return (byte) ((val >> 8) & 0xff);
	}
	private static byte lowByte(long val) {
		return (byte) (val & 0xff);
	}
	
	public void changeAudioMasterVolume(int volume) throws IOException {
		if (debug) {System.out.println("Set volume " + volume);}
		byte[] cmdData;
		switch( getProductId()) {
		case "ATEM 2 M/E Constellation HD":
			cmdData = new byte[20];
			
			cmdData[0x00] = 0x08;
			if (volume != 0) {
				cmdData[0x01] = (byte) 0x07;
				
				cmdData[0x06] = (byte) 0x04;  
				cmdData[0x07] = (byte) 0x02; 
			
				cmdData[0x0a] = (byte) 0x07; 
				cmdData[0x0b] = (byte) 0x28;
			
				cmdData[0x11] = (byte) 0x08; 
			}
			
	    	cmdData[0x0c] = (byte) (volume >> 24);
	    	cmdData[0x0d] = (byte) (volume >> 16);
	    	cmdData[0x0e] = (byte) (volume >> 8);
	    	cmdData[0x0f] = (byte) (volume & 0xFF);

			_sendPacketBufferCmdData("CFMP", cmdData);
			break;
		default: 
			volume = volume/100;
			volume = (int) (33 * Math.pow(1.121898585, volume+60));
			cmdData = new byte[8];

			cmdData[0x00] = 0x01;
			
			if (volume > 65381) {
				volume = 65381;
			}
			
			cmdData[0x02] = (byte) (volume/256);
			cmdData[0x03] = (byte) (volume%256);
			_sendPacketBufferCmdData("CAMM", cmdData);
			break;
		}
	}

	public void sendAudioLevelNumbers(boolean enable) throws IOException {
		byte[] cmdData = new byte[4];
		cmdData[0] = (byte) (enable ? 1 : 0);
		_sendPacketBufferCmdData("SALN", cmdData);
	}
	
	public void setAudioLevelReadoutChannel(int AMLv) {
		_ATEM_AMLv_channel = AMLv;
	}
	
	public void setWipeReverseDirection(boolean reverse) throws IOException {
		byte[] cmdData = new byte[20];
		cmdData[0] = 0x01;
		cmdData[0x12] = (byte) (reverse ? 1 : 0);
		_sendPacketBufferCmdData("CTWp", cmdData);
	}
	

	//Getters
	public String getInputName(int input) {
		
		return inputs.getOrDefault(input, "Input " + input);
	}

	public ConcurrentHashMap<Integer, String> get_ATEM_MPrp() {
		return _ATEM_MPrp;
	}
	
	private static boolean firstFileSent = false;
	private static boolean secondFileSent = false;
	private static int firstImageid = 0;
	private static int secondImageid = 1;
	private static int transfertIdFirst = 314;
	private static int transfertIdSecond = 315;
    private static boolean alreadyConnected = false;
    private static boolean acquireOnBoot = false;
    private static String path = "";
    private static boolean ready = false;
    
    public static void main(String[] args) throws Exception {
    	// Check dev environement
    	if (new File("/Users/developer/Projects/MediaApp/logo.png").exists()) {
    		System.out.println("Developpement environement");
    		path = "/Users/developer/Projects/MediaApp/";
    	} else {
    		System.out.println("Production environement");
    	}
    	
    	
    	BMDClient bc = new BMDClient(System.getProperty("atem.host", "192.168.10.2"), 9910, null);
    	bc.debug = true;
		bc.addEventListener(new BMDListener() {

			@Override
			public void connected(BMDClient client) {
				ready = true;
			}

			@Override
			public void disconnected(BMDClient client) {
	
			}

			@Override
			public void transfertFinished(int transferId, BMDClient client) {
				
			}

			@Override
			public void transfertError(int transferId, BMDClient client) {
			}
		});
    	bc.connect();
    	
    	while(!ready) {
    		Thread.sleep(2000);
    		System.out.println("Wait");
    	}
		
    	int MV_OPERATOR = 0;
    	bc.changeMultiViewProperties(MV_OPERATOR, 11);
    	
    	bc.changeMultiViewInput(MV_OPERATOR, 0, BMDStatic.VideoSrc.Input_1);
		bc.changeMultiViewInput(MV_OPERATOR, 1, BMDStatic.VideoSrc.Input_2);
		bc.changeMultiViewInput(MV_OPERATOR, 2, BMDStatic.VideoSrc.Input_3);
		bc.changeMultiViewInput(MV_OPERATOR, 3, BMDStatic.VideoSrc.Input_4);
		bc.changeMultiViewInput(MV_OPERATOR, 4, BMDStatic.VideoSrc.Input_5);
		bc.changeMultiViewInput(MV_OPERATOR, 5, BMDStatic.VideoSrc.Input_6);
		bc.changeMultiViewInput(MV_OPERATOR, 6, BMDStatic.VideoSrc.Input_7);
		bc.changeMultiViewInput(MV_OPERATOR, 7, BMDStatic.VideoSrc.Input_8);
		bc.changeMultiViewInput(MV_OPERATOR, 8, BMDStatic.VideoSrc.Input_20);
		bc.changeMultiViewInput(MV_OPERATOR, 10, BMDStatic.VideoSrc.ME_2_Prog);
		bc.changeMultiViewInput(MV_OPERATOR, 11, BMDStatic.VideoSrc.Super_Source);
		bc.changeMultiViewInput(MV_OPERATOR, 14, BMDStatic.VideoSrc.Input_20);
		bc.changeMultiViewInput(MV_OPERATOR, 15, BMDStatic.VideoSrc.Input_20);

		bc.changeMultiViewVuMeter(MV_OPERATOR, 0, false);
		bc.changeMultiViewVuMeter(MV_OPERATOR, 1, false);
		bc.changeMultiViewVuMeter(MV_OPERATOR, 2, false);
		bc.changeMultiViewVuMeter(MV_OPERATOR, 3, false);
		bc.changeMultiViewVuMeter(MV_OPERATOR, 4, false);
		bc.changeMultiViewVuMeter(MV_OPERATOR, 5, false);
		bc.changeMultiViewVuMeter(MV_OPERATOR, 6, false);
		bc.changeMultiViewVuMeter(MV_OPERATOR, 7, false);
		bc.changeMultiViewVuMeter(MV_OPERATOR, 8, false);
		bc.changeMultiViewVuMeter(MV_OPERATOR, 10, false);
		bc.changeMultiViewVuMeter(MV_OPERATOR, 11, false);
		bc.changeMultiViewVuMeter(MV_OPERATOR, 14, false);
		bc.changeMultiViewVuMeter(MV_OPERATOR, 15, true);
		
        bc.changeDownstreamKeyOn(0, true);
        bc.changeDownstreamKeyFillSource(0, BMDStatic.VideoSrc.Media_Player_1);
        bc.changeDownstreamKeyKeySource(0, BMDStatic.VideoSrc.Media_Player_1);
        bc.changeDownstreamKeyBlending(0, true, 90, 1000, false);
        
        bc.setOneAudioChannelMode(BMDStatic.AudioSrc.Input_10);
		bc.stop();
		System.exit(0);
    }

	int m_transferStoreId = 0;
	int m_lastTransferId = 0;
	int m_transferId = 0;
	int m_transferIndex = 0;
	String m_transferName = "";
	byte[] m_transferHash;
	byte[] m_transferData;
	
	boolean m_transferActive = false;
	
	public void reset() {
		m_transferStoreId = 0;
		m_lastTransferId = 0;
		m_transferId = 0;
		m_transferIndex = 0;
		m_transferName = "";
		m_transferHash = null;
		m_transferData = null;
		  		
		m_transferActive = false;
		bis = null;
	}

	public int sendDataToSwitcher(int storeId, int index, int transferId, String name, byte[] data, byte[] md5) throws NoSuchAlgorithmException, IOException {		
		if (m_transferActive) {
			System.err.println("WARNING - Already active transfert");
			m_transferActive = false;
		}
		
		m_transferStoreId = storeId;
		m_transferIndex = index;
		m_transferName = name;
		m_transferData = data;
		
		if (m_transferData != null) {
			bis = new ByteArrayInputStream(m_transferData);
		}
		
		m_lastTransferId = m_transferId;
		m_transferId = transferId;
		m_transferHash = md5;
		
		initDownloadToSwitcher();
		return m_transferId;
	}
	
	public void initDownloadToSwitcher() throws IOException {// Head cmd	
		byte[] cmdData = new byte[16];

		// Define parameters of the file
		int size = m_transferData.length;
	    
	    cmdData[0] = (byte) ((m_transferId>>8) & 0xff);
	    cmdData[1] = (byte) (m_transferId & 0xff);
	 
	    cmdData[2] = (byte) ((m_transferStoreId>>8) & 0xff);
	    cmdData[3] = (byte) (m_transferStoreId & 0xff);
	    
	    // Slot id
	    cmdData[4] = 0;
	    cmdData[5] = 0;
	    cmdData[6] = 0;
	    cmdData[7] = (byte) m_transferIndex;

	    // Size
	    cmdData[8] = (byte) ((size>>24) & 0xff);
	    cmdData[9] = (byte) ((size>>16) & 0xff);
	    cmdData[10] = (byte) ((size>>8) & 0xff);
	    cmdData[11] = (byte) (size & 0xff);
	    
	    cmdData[12] = 0;
	    cmdData[13] = 0x01;
	    
	    if (debug) {System.out.println("Init Upload " +m_transferId + " - Store=" + m_transferStoreId + " Index=" + m_transferIndex + " Size=" + size);}
	    _sendPacketBufferCmdData("FTSD", cmdData);
	}
	
	public boolean aquireMediaLock(int storeId, int index) throws IOException {
		byte[] cmdData = new byte[8];
		
		cmdData[0] = (byte) (storeId >> 8 & 0xFF);
		
		cmdData[1] = (byte) (storeId & 0xFF);
		
		cmdData[2] = (byte) (index >> 8 & 0xFF);
		
		cmdData[3] = (byte) (index & 0xFF);
		
		cmdData[5] = (byte) 0x01;
		if (debug) {System.out.println("Try to lock in store " + storeId + " the index " + index);}
		// Lock the store
		_sendPacketBufferCmdData("PLCK", cmdData);
		return true;
	}
	
	public void onLKST(byte[] _packetBuffer) {
		int id = word(_packetBuffer[0], _packetBuffer[1]);
		int state = _packetBuffer[2];
		
		if (debug) {System.out.println("LKST Store Id " + id + " -> " + (state == 1 ? "Vérouillé":"Dévérouillé") + " - Champ inconnu : " + _packetBuffer[3]);}
		
		if (mediaLocks.get(id) == null || mediaLocks.get(id) != (state == 1)) {
			mediaLocks.put(id, state == 1);
		}
	}
	
	public void onLKOB(byte[] _packetBuffer) {// Lock Store Obtain ID
		int id = word(_packetBuffer[0], _packetBuffer[1]);
		if (debug) {System.out.println("LKOB Store Id " + id );}
		mediaLocks.put(id, true);
	}
	
	public void unlockMediaLock(int id) throws IOException {
		byte[] cmdData = new byte[4];
		 
		cmdData[1] = (byte) id;
		cmdData[3] = 0x0;

		_sendPacketBufferCmdData("LOCK", cmdData);
	}
	
	   // This function rounds down to the nearest multiple of 8
	   static int RoundDown(int value) {
	      return (value & ~7);
	   }
	
	public void onFTCD(byte[] _packetBuffer) throws IOException { // File Continuation Data
		int id = word(_packetBuffer[0], _packetBuffer[1]);
		int chunkSize = word(_packetBuffer[6], _packetBuffer[7]);
		int chunkCount = word(_packetBuffer[8], _packetBuffer[9]);
	    // Adjust for MediaPacket overhead and ensure 8-byte aligned
		chunkSize = chunkSize - 4;
	    chunkSize = RoundDown(chunkSize);
		if (id == m_transferId && chunkSize > 0 && bis != null) {
			flushTransferBuffer(chunkCount, chunkSize);
		}
	}
	
		public void flushTransferBuffer(int chunkCount, int chunkSize) throws IOException {
			for (int i = 0; bis.available() > 0 && i < chunkCount; i++) {
				byte[] data = new byte[chunkSize];
				int size = bis.read(data);
				BMPacket bp = sendData(m_transferId, size, data);
				send(bp);
			}

			if (bis.available() == 0) {
				sendFileDescription();
			}
			
			m_transferActive = bis.available() > 0;
		}
		
		public void clearStillMedia(int mediaStillId) throws IOException {
			byte[] cmdData = new byte[4];
			 
			cmdData[0] = (byte) mediaStillId;
			_sendPacketBufferCmdData("CSTL", cmdData);
		}
		
		byte[] RLE = {(byte) -2, (byte) -2, (byte) -2, (byte) -2, (byte) -2, (byte) -2, (byte) -2, (byte) -2};
		
		private int getChunckBlock(int chunkSize) throws IOException {
			int chunckTotalSize = 0;
			bis.mark(chunkSize);
			while(bis.available() > 0 && chunckTotalSize < chunkSize) {
				byte[] data = new byte[8];
				int size = bis.read(data);
				if (Arrays.equals(data, RLE) && (chunkSize - chunckTotalSize) <= 24) {
					break;
				}
				chunckTotalSize += size;
			}
			bis.reset();
			return chunckTotalSize;
		}
		
		 public BMPacket sendData(int id, int dataSize, byte[] data) throws IOException {// Head cmd	
			byte[] cmdData = new byte[4];
		    
		    cmdData[0] = (byte) ((id>>8) & 0xff);
		    cmdData[1] = (byte) (id & 0xff);
		 
		    cmdData[2] = (byte) ((dataSize>>8) & 0xff);
		    cmdData[3] = (byte) (dataSize & 0xff);
		    
		    ByteBuffer bb = ByteBuffer.allocate(cmdData.length + dataSize);
		    bb.put(cmdData);
			bb.put(data,0,dataSize);
			
			return createCommandBMPacket("FTDa", bb.array());
		}
		
		public void sendFileDescription() throws IOException {
			byte[] cmdData = new byte[2];
			cmdData[0] = highByte(m_transferId);
			cmdData[1] = lowByte(m_transferId);
			
			byte[] filename = m_transferName.getBytes();
			
			if (debug) {System.out.print("Name " + m_transferHash.length);}
			
			ByteBuffer bb = ByteBuffer.allocate(212);
			bb.put(cmdData); // ID
			
			// Name
			bb.put(filename, 0, Math.min(m_transferName.length(), 194));
			
			// Name Padding 
			bb.put(new byte[194-Math.min(m_transferName.length(), 194)]);
			
			// MD5
			bb.put(m_transferHash);
			
			_sendPacketBufferCmdData("FTFD", bb.array());
		}
		
		ByteArrayOutputStream bos = null;

		public void onFTDa(byte[] _packetBuffer) throws IOException { // File Transfer Data Append	
			int id = word(_packetBuffer[0], _packetBuffer[1]);
			
			if(id != m_transferId) {
				System.err.println("Unknown transfer ID : " + id + " (" + m_transferId + ")");
				return;
			}
			
			int size = word(_packetBuffer[2], _packetBuffer[3]);
			
			if (bos == null) {
				bos = new ByteArrayOutputStream();
			}
			
			int end = Math.max(4, Math.min(4 + size, _packetBuffer.length));
			if (_packetBuffer.length >= 4) {
				bos.write(Arrays.copyOfRange(_packetBuffer, 4, end));
			}
			
			acceptData();
		}

		public void onFTDE(byte[] _packetBuffer) throws IOException {
			int id = word(_packetBuffer[0], _packetBuffer[1]);
			int error = _packetBuffer[2];
			
			switch (error) {
				case 1:
					System.err.println("Data Transfert Error ID :" + id + " try-again, Try the transfer again");
					break;
				case 2:
					System.err.println("Data Transfert Error ID :" + id + " not-found, The requested store/slot index doesn’t contain data");
					break;
				case 5:
					System.err.println("Data Transfert Error ID :" + id + " no-lock, You didn’t obtain the lock before doing the transfer");
					break;
				default:
					System.err.println("Data Transfert Error ID :" + id + " Code : " + error);
					break;
			}
			notifyTransfertError(id);
		}
		
	    private void notifyTransfertError(int id) {
			if (debug) {System.out.println("ATEM Transfer Error");}
	        workExecutorService.execute(() -> {
	            for (BMDListener el : onEventListener)
	                el.transfertError(id, this);
	        });
		}
		
	    public void acceptData() throws IOException {	
			byte[] cmdData = new byte[4];
			cmdData[0] = highByte(m_transferId);
			cmdData[1] = lowByte(m_transferId);
			cmdData[3] = (byte) m_transferIndex;
			_sendPacketBufferCmdData("FTUA", cmdData);
		}

		public void onFTDC(byte[] _packetBuffer) throws IOException {
			if (debug) {System.out.println("onFTDC");}
			int id = word(_packetBuffer[0], _packetBuffer[1]);
			if (debug) {System.out.println("File transfert finished " + id);}
			
			if (bis != null) {
				try {
					bis.close();
					bis = null;
				} catch (Exception e) {}
			}
			if (bos != null) { // fin d'un téléchargement : les données reçues
				m_transferData = bos.toByteArray();
				bos = null;
			}
			
			notifyTransfertFinished(id);
		}
	    
	    private void notifyTransfertFinished(int id) {
			if (debug) {System.out.println("ATEM Transfer Finished");}
	        workExecutorService.execute(() -> {
	            for (BMDListener el : onEventListener)
	                el.transfertFinished(id, this);
	        });
		}
	    
	    public int getDataFromSwitcher(int storeId, int index) throws IOException {
	    	m_transferStoreId = storeId;
	    	m_transferIndex = index;
	    	m_lastTransferId++;
	    	m_transferId = m_lastTransferId;
	    	m_transferActive = true;
	    	m_transferData = null;
	    	bos = null;
	    	requestData();
	    	return m_transferId;
	    }
	    
	    public void requestData() throws IOException {
	    	byte[] cmdData = new byte[12];
	    	cmdData[0] = highByte(m_transferId);
	    	cmdData[1] = lowByte(m_transferId);
	    	cmdData[2] = (byte) m_transferStoreId;
	    	cmdData[7] = (byte) m_transferIndex;
	    	if (m_transferStoreId == 255) {
	    		cmdData[8] = 3;
	    	}
	    	_sendPacketBufferCmdData("FTSU", cmdData);
	    }
		
		ByteArrayInputStream bis = null;

	    public byte[] getTransferData() {
	        return m_transferData;
	    }
	    
	    public ObservableConcurrentHashMap<Integer, Camera> getCameras() {
	        return cameras;
	    }

	    public ObservableConcurrentHashMap<Integer, String> getInputs() {
			return inputs;
		}
	    
	    public ObservableConcurrentHashMap<Integer, String> getInputsShortName() {
			return inputsShortName;
		}
	    
	    public ObservableConcurrentHashMap<Integer, Integer> getMeActiveProgram() {
			return meActiveProgram;
		}

	    
	    public ObservableConcurrentHashMap<Integer, Integer> getMeActivePreview() {
			return meActivePreview;
		}
	    
	    public ObservableConcurrentHashMap<Integer, Integer> getAuxActiveInput() {
			return auxActiveInput;
		}
	    
	    public ObservableConcurrentHashMap<Integer, Integer> getSprSrcActiveInput() {
			return sprSrcActiveInput;
		}
	    
	    public ObservableConcurrentHashMap<Integer, Boolean> getMediaLocks() {
			return mediaLocks;
		}

	    public ObservableConcurrentHashMap<Integer, Integer> getMediaPlayerSrc() {
			return mediaPlayerSrc;
		}
	    
	    public String getProductId() {
			return productId;
		}
	    
	    public ObservableConcurrentHashMap<Integer, Integer> getAudioLevels() {
			return audioLevels;
		}
	    
	    public ObservableConcurrentHashMap<Integer, KeyerOnAir> getMeKeyerOnAir() {
			return meKeyerOnAir;
		}

	public String getProductVersion() {
		return productVersion;
	}

	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}

	public LocalDateTime getLastContact() {
    	Instant instant = Instant.ofEpochMilli(_lastContact);
    	return LocalDateTime.ofInstant(instant, ZoneId.systemDefault());
	}
}
