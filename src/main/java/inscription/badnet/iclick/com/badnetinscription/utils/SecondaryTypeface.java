/*
 * Holds a second asset Typeface, separate from PrimaryTypeface but under the same rules: load
 * before get or get throws IllegalStateException, and the first loaded path wins.
 */
package inscription.badnet.iclick.com.badnetinscription.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class SecondaryTypeface {

    private static Typeface typeface;

    public static Typeface getTypeface() {

        if (typeface == null) {
            throw new IllegalStateException();
        } else {
            return typeface;
        }
    }

    public static void loadTypeface(AssetManager assetManager, String path) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assetManager, path);
        }
    }
}
