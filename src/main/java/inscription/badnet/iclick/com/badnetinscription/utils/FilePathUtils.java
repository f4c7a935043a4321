/*
 * Turns a content or file Uri into a filesystem path. It inspects the Uri's authority and document
 * ID and queries the provider's "_data" column when a path must be looked up. On API 19 and up,
 * document Uris are checked first, then generic content Uris, then file Uris; anything else gives
 * null. Several document kinds return PaymentResultCodes values instead of a path, so a non-null
 * result is not always a path. The class also shrinks large bitmaps in repeated passes.
 */
package inscription.badnet.iclick.com.badnetinscription.utils;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FilePathUtils {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPath(final Context context, final Uri uri) {

        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        // DocumentProvider
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {

            // Document IDs here take the form "volume:relative/path". Only the primary volume maps
            // to the external storage directory, so "primary:Download/a.pdf" becomes that
            // directory plus "/Download/a.pdf". Other volumes fall through to null.
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }

            } else if (isDownloadsDocument(uri)) {

                // The ID is parsed as a numeric row ID and appended to the public downloads
                // content Uri. A non-numeric ID returns the CODE_LOWER_L result code instead of
                // throwing.
                final String id = DocumentsContract.getDocumentId(uri);
                final Uri contentUri;

                try {
                    contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch (final NumberFormatException e) {
                    return PaymentResultCodes.CODE_LOWER_L;
                }

                return queryDataColumn(context, contentUri, null, null);
            } else if (isGoogleDriveDocument(uri)) {
                // Documents under this authority get an error code rather than a path.
                return PaymentResultCodes.FILE_ERROR_DRIVE;

            } else if (isMediaDocument(uri)) {
                // Media IDs take the form "type:rowId". Only images are resolved, by querying the
                // images table for that row. Video and audio return error codes, and other types
                // return null.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];

                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    return PaymentResultCodes.FILE_ERROR_VIDEO;
                } else if ("audio".equals(type)) {
                    return PaymentResultCodes.FILE_ERROR_AUDIO;
                } else {
                    return null;
                }

                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{split[1]};

                return queryDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {

            return queryDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Reads the "_data" column of the first row. It returns null when the cursor is null or empty,
     * or when the column is missing, since getColumnIndexOrThrow then throws
     * IllegalArgumentException, which is swallowed. The cursor is closed in finally on every path.
     */
    public static String queryDataColumn(final Context context, final Uri contentUri,
                                         final String selection,
                                         final String[] selectionArgs) {

        Cursor cursor = null;
        String column = "_data";
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver()
                                       .query(contentUri, projection, selection, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } catch (final IllegalArgumentException ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isGoogleDriveDocument(final Uri uri) {
        uri.getAuthority();
        return "com.google.android.apps.docs.storage".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Bitmaps under 2,500,000 bytes are returned unchanged. Otherwise each pass keeps two-thirds
     * of the width and derives the height from the aspect ratio. At 4 bytes per pixel, 3000x2000
     * (24 MB) becomes 2000x1333, then 1333x888, then 888x591 (about 2.1 MB), which is returned.
     */
    public static Bitmap downscaleBitmap(Bitmap bitmap){
        if(bitmap == null){
            return null;
        }

        if(bitmap.getByteCount() < 2500000){
            return bitmap;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float ratio  = ((float)width)/height;

        int scaledWidth;
        int scaledHeight;

        if(ratio > 0){
            scaledWidth  = (width*2)/3;
            scaledHeight = (int)(scaledWidth / ratio);
        }else {
            scaledHeight = (height*2)/3;
            scaledWidth  = (int)(scaledHeight * ratio);
        }

        Bitmap scaled =  Bitmap.createScaledBitmap(bitmap,scaledWidth,scaledHeight,true);
        // While the copy is still too large, the input is recycled before recursing, so a caller's
        // bitmap can no longer be drawn after such a pass. On the final pass the input is left
        // untouched.
        if(scaled.getByteCount() > 2500000){
            bitmap.recycle();
            return downscaleBitmap(scaled);
        }
        return scaled;
    }

}
