/*
 * Static helpers for the unpack folder under the app's private files directory, whole-file text
 * reading and asset image decoding, beside two fixed ad settings.
 */
package com.lordera.austr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Settings and file helpers shared by the activities.
 */
public class constants {
    // The ad code runs (through the ad stand-in in stubs/).
    public static final boolean is_ad = true;

    // Milliseconds before an interstitial is shown.
    public static final long timeForAdInterst = 60000;

    /**
     * The folder test.zip is unpacked to, ending with a separator so that an entry name can be
     * appended. It does not exist before the first unpack.
     */
    public static String getFilePath(Context context) {
        // With files dir F this is F/test/; appending an entry name such as
        // "de.png#Europe#Germany" gives that entry's unpacked path.
        return context.getFilesDir().getAbsolutePath() + File.separator + "test" + File.separator;
    }

    /**
     * The whole text of the file at path.
     */
    public static String readTxt_by_file_path(String path) throws FileNotFoundException {
        // The \A delimiter matches only at the start of input, so next returns the whole file as
        // one token; an empty file has no token, hence the hasNext check giving "".
        Scanner scanner = new Scanner(new File(path), "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }

    /**
     * The asset image of that name, decoded.
     */
    public static Bitmap readAssetsBitmap(String name, Context context) throws IOException {
        // A missing asset throws here; decodeStream gives null rather than throwing when the data
        // is not an image.
        InputStream in = context.getAssets().open(name);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }
}
