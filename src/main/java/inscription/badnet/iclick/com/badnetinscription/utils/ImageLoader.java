/*
 * Starts a Picasso load of a URL into an ImageView from within its constructor; the object keeps
 * no state. A null or empty URL shows the placeholder at once, falling back to none_6 when the
 * placeholder id is 0. When cache is true, a successful load hands the displayed bitmap to
 * Session.INSTANCE. When notCache is true, Picasso's memory cache is bypassed.
 */
package inscription.badnet.iclick.com.badnetinscription.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.App;
import inscription.badnet.iclick.com.badnetinscription.session.Session;

public class ImageLoader {

    public ImageLoader(ImageView imageView, @DrawableRes int placeHolderId, String url, boolean cache){
        this(imageView,placeHolderId,url,cache, false);
    }

    /**
     * The two flags are independent: cache only decides whether the Session callback is attached,
     * while notCache controls Picasso's memory cache. The placeholder also serves as the error
     * image.
     */
    public ImageLoader(ImageView imageView, @DrawableRes int placeHolderId, String url, boolean cache, boolean notCache){
        if(imageView == null) return;

        if(url == null || url.equals("")){
            if(placeHolderId != 0) imageView.setImageResource(placeHolderId);
            else imageView.setImageResource(R.drawable.none_6);
        }else {
            if(placeHolderId == 0) placeHolderId = R.drawable.none_6;

            final ImageView target = imageView;
            // Without cache the callback is null, so nothing is stored after the load.
            Callback callback = !cache ? null : new Callback() {
                @Override
                public void onSuccess() {
                    // A RoundedImageView wraps the loaded bitmap in a RoundedDrawable
                    Drawable drawable = target.getDrawable();
                    Bitmap loaded = null;
                    // A plain ImageView holds a BitmapDrawable. Any other drawable type leaves
                    // loaded null, so nothing reaches the Session.
                    if(drawable instanceof RoundedDrawable){
                        loaded = ((RoundedDrawable) drawable).getSourceBitmap();
                    }else if(drawable instanceof BitmapDrawable){
                        loaded = ((BitmapDrawable) drawable).getBitmap();
                    }
                    if(loaded != null){
                        Session.INSTANCE.setBitmap(loaded);
                    }
                }

                @Override
                public void onError() {
                }
            };

            if(notCache){
                // NO_CACHE skips reading Picasso's memory cache and NO_STORE skips writing to it,
                // so the result is neither reused nor kept there.
                Picasso.with(App.getInstance()).load(url)
                        .memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE)
                        .placeholder(placeHolderId)
                        .error(placeHolderId)
                        .into(imageView, callback);
            }else {

                Picasso.with(App.getInstance()).load(url)
                        .placeholder(placeHolderId)
                        .error(placeHolderId)
                        .into(imageView, callback);
            }
        }
    }
}
