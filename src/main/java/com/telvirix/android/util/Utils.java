package com.telvirix.android.util;

import android.content.Context;
import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class Utils {

    /**
     * Rotation in degrees (0, 90, 180 or 270) that the EXIF orientation of the image at
     * filePath asks for; 0 when the file has none or cannot be read.
     */
    public static int getExifOrientation(String filePath) {
        try {
            // A missing orientation tag reads as ORIENTATION_NORMAL. Flipped and transposed values
            // fall out of the switch to 0, so mirroring is never reported.
            switch (new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The text of an asset file, or "" if it cannot be read.
     */
    public static String loadJSONFromAsset(Context ctx, String assetFileName) {
        StringBuilder json = new StringBuilder();
        // The reader is closed on every path, including the early return of "".
        try (Reader reader = new InputStreamReader(ctx.getAssets().open(assetFileName), "UTF-8")) {
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) != -1)
                json.append(buffer, 0, n);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return json.toString();
    }

    /**
     * English ordinal suffix of a day of the month: "st", "nd", "rd" or "th" (11 to 13 take "th").
     */
    public static String getDayOfMonthSuffix(int dayOfMonth) {
        // Checked before the last digit, since 11, 12 and 13 end in 1 to 3. So 21 gives "st" and
        // 13 gives "th"; 0 gives "th".
        if (dayOfMonth >= 11 && dayOfMonth <= 13)
            return "th";
        switch (dayOfMonth % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }
}
