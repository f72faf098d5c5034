/*
 * Holds the display settings for a calendar-style view and is serialized by XStream under the
 * element name "ZimbraNCModel". It stores a style, a scope, a mode, a map of tag models keyed by
 * string, and a window of days before and after. Setting the scope also resets that day window.
 */
package fr.fenvavio.com.nds.configModels.zimbra;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.HashMap;

@XStreamAlias("ZimbraNCModel")
public class ZimbraNCModel {

	public enum ZimbraViewScope {
		automatic,
		day,
		week,
		custom
	}

	public enum ZimbraViewMode {
		automatic,
		sliding,
		constant,
	}

	public enum ZimbraStyle {
		classic,
	}

	private ZimbraStyle style = ZimbraStyle.classic;
	private ZimbraViewScope scope = ZimbraViewScope.automatic;
	private ZimbraViewMode mode = ZimbraViewMode.sliding;
	/**
	 * The getter returns this same map, so callers edit it in place; setTags swaps the whole
	 * reference.
	 */
	private HashMap<String, ZimbraTagNCModel> tags = new HashMap<String, ZimbraTagNCModel>();
	/**
	 * The 1 and 6 defaults hold only until setScope is first called.
	 */
	private int numberOfDayBefore = 1;
	private int numberOfDayAfter = 6;

	public ZimbraStyle getStyle() {
		return style;
	}

	public void setStyle(ZimbraStyle style) {
		this.style = style;
	}

	public ZimbraViewScope getScope() {
		return scope;
	}

	public void setScope(ZimbraViewScope scope) {
		this.scope = scope;
		// Switching on a null scope throws NullPointerException after the field is already set.
		// For week the window becomes 1 day before and 7 after; every other scope, custom
		// included, becomes 1 and 2. Call the day setters after setScope to keep other values.
		switch(scope) {

			case week:
				setNumberOfDayBefore(1);
				setNumberOfDayAfter(7);
			break;

			default:
				setNumberOfDayBefore(1);
				setNumberOfDayAfter(2);
			break;

		}
	}

	public ZimbraViewMode getMode() {
		return mode;
	}

	public void setMode(ZimbraViewMode mode) {
		this.mode = mode;
	}

	public HashMap<String, ZimbraTagNCModel> getTags() {
		return tags;
	}

	public void setTags(HashMap<String, ZimbraTagNCModel> tags) {
		this.tags = tags;
	}

	public int getNumberOfDayBefore() {
		return numberOfDayBefore;
	}

	public void setNumberOfDayBefore(int numberOfDayBefore) {
		this.numberOfDayBefore = numberOfDayBefore;
	}

	public int getNumberOfDayAfter() {
		return numberOfDayAfter;
	}

	public void setNumberOfDayAfter(int numberOfDayAfter) {
		this.numberOfDayAfter = numberOfDayAfter;
	}

}
