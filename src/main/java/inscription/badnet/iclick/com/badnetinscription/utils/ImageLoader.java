package inscription.badnet.iclick.com.badnetinscription.utils;

import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.App;
import inscription.badnet.iclick.com.badnetinscription.session.Session;

public class ImageLoader {

    public ImageLoader(ImageView imageView, @DrawableRes int placeHolderId, String url, boolean cache){
        this(imageView,placeHolderId,url,false, false);
    }

    /**
     * A null imageView does nothing. A null or empty url shows the placeholder at once. A
     * placeholderId of 0 falls back to none_6 in both branches.
     */
    public ImageLoader(ImageView imageView, @DrawableRes int placeHolderId, String url, boolean cache, boolean notCache){
        if(imageView == null) return;

        if(url == null || url.equals("")){
            if(placeHolderId != 0) imageView.setImageResource(placeHolderId);
            else imageView.setImageResource(R.drawable.none_6);
        }else {
            if(placeHolderId == 0) placeHolderId = R.drawable.none_6;

            // notCache adds the NO_CACHE and NO_STORE flags. Apart from that, the two request
            // chains are identical.
            if(notCache){
                Picasso.with(App.getInstance()).load(url)
                        .memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE)
                        .placeholder(placeHolderId)
                        .error(placeHolderId)
                        .into(imageView);
            }else {

                Picasso.with(App.getInstance()).load(url)
                        .placeholder(placeHolderId)
                        .error(placeHolderId)
                        .into(imageView);
            }

            if(cache){
                Session.INSTANCE.setBitmap(imageView.getDrawingCache());
            }
        }
    }
}
