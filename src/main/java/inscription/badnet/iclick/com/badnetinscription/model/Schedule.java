/*
 * Gson-mapped opening slot for one weekday whose times are shown without seconds.
 */
package inscription.badnet.iclick.com.badnetinscription.model;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormatSymbols;

public class Schedule {
    @SerializedName("id")
	public String id;
    @SerializedName("open")
	public String open;
    @SerializedName("close")
	public String close;
    @SerializedName("day")
	public int day;

	// drops the seconds of an hh:mm:ss time
	private String formatTime(String str) {
		return str.length() == 8 ? str.substring(0, 5) : str;
	}

	public String getDayName() {
		// day is offset by one into the weekday array indexed by Calendar constants, so day 0
		// gives Sunday and 6 gives Saturday; values above 6 fall out of range.
		return org.apache.commons.lang3.StringUtils.capitalize(DateFormatSymbols.getInstance().getShortWeekdays()[day + 1]);
	}

	@Override
	public String toString() {
		return getDayName() + " : " + formatTime(open) + "-" + formatTime(close);
	}

	public String getOpenTime() {
		// Turns 18:30:00 into 18h30 by trimming the seconds first.
		return formatTime(open).replace(":", "h");
	}

	public String getCloseTime() {
		return formatTime(close).replace(":", "h");
	}
}
