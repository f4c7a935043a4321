package inscription.badnet.iclick.com.badnetinscription.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Patterns;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import inscription.badnet.iclick.com.badnetinscription.R;

/**
 * Small helpers shared by the screens: number and licence formatting, hashing, links.
 */
public class AppUtils {

    public static final String FACEBOOK_URL = "https://www.facebook.com/";

    /**
     * Whole values print without decimals, others with at most two: 1234.0 gives "1234", 12.5
     * gives "12,5" in a French locale.
     */
    public static String formatNumber(double number) {
        return new DecimalFormat("0.##").format(number);
    }

    /**
     * Licences are compared and shown without their leading zeros: "00123" gives "123". Null
     * stays null.
     */
    public static String stripLeadingZeros(String licence) {
        if (licence == null) return null;
        return licence.trim().replaceFirst("^0+(?!$)", "");
    }

    /**
     * Lowercase hexadecimal MD5 of the UTF-8 text, as the server stores passwords.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    public static boolean isValidEmail(String mail) {
        return mail != null && Patterns.EMAIL_ADDRESS.matcher(mail).matches();
    }

    /**
     * The number in an id such as "p12" or "12"; 0 when it has none.
     */
    public static int parseIndex(String id) {
        if (id == null) return 0;
        String digits = id.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) return 0;
        return Integer.parseInt(digits);
    }

    /**
     * "Convoqué le {date} à {hour} - {place}", with the date and hour in bold.
     */
    public static SpannableString buildConvocationText(String place, String hour, String date, Context context) {
        String prefix = context.getString(R.string.convocation_prefix) + " ";
        String at = " " + context.getString(R.string.convocation_at) + " ";
        SpannableString text = new SpannableString(prefix + date + at + hour + " - " + place);
        text.setSpan(new StyleSpan(Typeface.BOLD), prefix.length(), prefix.length() + date.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        int hourStart = prefix.length() + date.length() + at.length();
        text.setSpan(new StyleSpan(Typeface.BOLD), hourStart, hourStart + hour.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return text;
    }

    /**
     * The app link of the page, opened by the Facebook app; FACEBOOK_URL is the web fallback.
     */
    public static String getFacebookLink() {
        return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
    }

    /**
     * Opens url in a browser; nothing happens without a url or an app to show it.
     */
    public static void openUrl(Context context, String url) {
        if (context == null || url == null || url.isEmpty()) return;
        if (!url.startsWith("http")) url = "http://" + url;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static String getDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String getTime() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    /**
     * Length from begin (seconds) to now (milliseconds), as DateUtils.formatDuration prints it.
     */
    public static String difference(long begin, long now) {
        return DateUtils.formatDuration(begin, now / 1000);
    }
}
