/*
 * Shows the logged-in user's member code as a Code 128 barcode on a dialog-styled screen. The
 * screen closes on a tap on the background or on the close icon. When no user is logged in, the
 * barcode image is hidden instead.
 */
package inscription.badnet.iclick.com.badnetinscription.activity.dialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import inscription.badnet.iclick.com.badnetinscription.R;
import inscription.badnet.iclick.com.badnetinscription.activity.BaseActivity;
import inscription.badnet.iclick.com.badnetinscription.session.Session;
import inscription.badnet.iclick.com.badnetinscription.utils.FontIcon;

import java.util.EnumMap;
import java.util.Map;

public class BarCodeActivity extends BaseActivity {
    private TextView titleView;
    private RelativeLayout facebookButton;

    private RelativeLayout backgroundLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before `super.onCreate` and `setContentView` so that the dialog
        // style applies to the window.
        setTheme(R.style.DrawDoubleDialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_barcode);
        titleView = findViewById(R.id.tv_title);
        facebookButton = findViewById(R.id.login_button_fb);

        backgroundLayout = findViewById(R.id.relative);
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        FontIcon icon = findViewById(R.id.icon_close);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Any exception raised during lookup or encoding is ignored, and the image view is left as
        // the layout defines it.
        try {
            ImageView imageView = findViewById(R.id.barcode);
            if (Session.INSTANCE.getUser() != null) {
                Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
                // The value encoded is the fixed prefix "16060" followed by the licence; for
                // example, a licence "123" gives "16060123".
                String codeAdherent = "16060"+Session.INSTANCE.getUser().member.licence;
                hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");

                // The barcode is requested at the screen's width in pixels and a fixed height of
                // 200.
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;

                BitMatrix matrix = new Code128Writer()
                        .encode(codeAdherent, BarcodeFormat.CODE_128, width, 200, hintMap);
                // The bitmap is sized from the matrix the writer actually returned, not from the
                // numbers that were requested.
                int rowSize = matrix.getWidth();
                int columnSize = matrix.getHeight();
                int[] pixels = new int[rowSize * columnSize];

                // Pixels are filled row by row, so module (j, i) lands at index i*rowSize+j. For
                // example, with a width of 1080, row 2 and column 5 give 2165. This matches the
                // stride `rowSize` passed to `setPixels`.
                for (int i = 0; i < columnSize; i++) {
                    int offset = i * rowSize;
                    for (int j = 0; j < rowSize; j++) {
                        pixels[offset + j] = matrix.get(j, i)
                                ? Color.BLACK
                                : Color.WHITE;
                    }
                }
                Bitmap bitmap = Bitmap.createBitmap(rowSize, columnSize, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, rowSize, 0, 0, rowSize, columnSize);
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }
}
