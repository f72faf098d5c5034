/*
 * Plain holder for one camera's control values. Each of the 23 int fields has a getter and a
 * setter that read or overwrite it with no check, clamping or unit conversion. Any range or unit
 * therefore comes from whoever fills the object, and every field reads as 0 until its setter has
 * been called.
 */
package fr.sollafen.blackmagic;

// Camera control values the switcher reports (CCdP)
public class Camera {
	/**
	 * focus, iris, zoomSpeed, gain, whiteBalance and shutter each hold one value. The int default
	 * of 0 is what their getters return before anything is set.
	 */
	private int focus;
	private int iris;
	private int zoomSpeed;
	private int gain;
	private int whiteBalance;
	private int shutter;
	/**
	 * Lift, gamma and gain are each kept as four separate channels, R, G, B and Y. Setting one
	 * channel leaves the other three as they were.
	 */
	private int liftR;
	private int liftG;
	private int liftB;
	private int liftY;
	private int gammaR;
	private int gammaG;
	private int gammaB;
	private int gammaY;
	/**
	 * gainR to gainY are separate from the single gain field above. Writing one group never
	 * changes the other.
	 */
	private int gainR;
	private int gainG;
	private int gainB;
	private int gainY;
	/**
	 * aperture, contrast, lumMix, hue and saturation are single values, like the first group.
	 */
	private int aperture;
	private int contrast;
	private int lumMix;
	private int hue;
	private int saturation;

	public int getFocus() {
		return focus;
	}

	/**
	 * Every setter stores its argument as given. A negative or out-of-range number is kept
	 * unchanged and handed back by the matching getter.
	 */
	public void setFocus(int focus) {
		this.focus = focus;
	}

	public int getIris() {
		return iris;
	}

	public void setIris(int iris) {
		this.iris = iris;
	}

	public int getZoomSpeed() {
		return zoomSpeed;
	}

	public void setZoomSpeed(int zoomSpeed) {
		this.zoomSpeed = zoomSpeed;
	}

	public int getGain() {
		return gain;
	}

	public void setGain(int gain) {
		this.gain = gain;
	}

	public int getWhiteBalance() {
		return whiteBalance;
	}

	public void setWhiteBalance(int whiteBalance) {
		this.whiteBalance = whiteBalance;
	}

	public int getShutter() {
		return shutter;
	}

	public void setShutter(int shutter) {
		this.shutter = shutter;
	}

	public int getLiftR() {
		return liftR;
	}

	public void setLiftR(int liftR) {
		this.liftR = liftR;
	}

	public int getLiftG() {
		return liftG;
	}

	public void setLiftG(int liftG) {
		this.liftG = liftG;
	}

	public int getLiftB() {
		return liftB;
	}

	public void setLiftB(int liftB) {
		this.liftB = liftB;
	}

	public int getLiftY() {
		return liftY;
	}

	public void setLiftY(int liftY) {
		this.liftY = liftY;
	}

	public int getGammaR() {
		return gammaR;
	}

	public void setGammaR(int gammaR) {
		this.gammaR = gammaR;
	}

	public int getGammaG() {
		return gammaG;
	}

	public void setGammaG(int gammaG) {
		this.gammaG = gammaG;
	}

	public int getGammaB() {
		return gammaB;
	}

	public void setGammaB(int gammaB) {
		this.gammaB = gammaB;
	}

	public int getGammaY() {
		return gammaY;
	}

	public void setGammaY(int gammaY) {
		this.gammaY = gammaY;
	}

	public int getGainR() {
		return gainR;
	}

	public void setGainR(int gainR) {
		this.gainR = gainR;
	}

	public int getGainG() {
		return gainG;
	}

	public void setGainG(int gainG) {
		this.gainG = gainG;
	}

	public int getGainB() {
		return gainB;
	}

	public void setGainB(int gainB) {
		this.gainB = gainB;
	}

	public int getGainY() {
		return gainY;
	}

	public void setGainY(int gainY) {
		this.gainY = gainY;
	}

	public int getAperture() {
		return aperture;
	}

	public void setAperture(int aperture) {
		this.aperture = aperture;
	}

	public int getContrast() {
		return contrast;
	}

	public void setContrast(int contrast) {
		this.contrast = contrast;
	}

	public int getLumMix() {
		return lumMix;
	}

	public void setLumMix(int lumMix) {
		this.lumMix = lumMix;
	}

	public int getHue() {
		return hue;
	}

	public void setHue(int hue) {
		this.hue = hue;
	}

	public int getSaturation() {
		return saturation;
	}

	public void setSaturation(int saturation) {
		this.saturation = saturation;
	}
}
