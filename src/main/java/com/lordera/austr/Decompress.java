/*
 * Reads a zip from the app's assets with ZipInputStream, either writing each file entry under a
 * target folder or collecting the names of its file entries. Each listing method opens the asset
 * afresh. The filter and type methods both start from the plain name list and split each name with
 * type_of. Every method catches IOException and prints it, so a missing or corrupt asset gives a
 * partial unpack or a short or empty list instead of an exception.
 */
package com.lordera.austr;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads a zip asset whose entries are named "icon#type#name": unpacks it into a folder and lists
 * its entry names and types.
 */
public class Decompress {
    /**
     * Asset path handed to AssetManager.open on each unpack.
     */
    private final String zipAsset;
    /**
     * Parent of every unpacked entry. Entry names are joined to it as relative paths, so a name
     * with subfolders lands in matching subfolders.
     */
    private final String folder;

    public Decompress(String zipAsset, String folder) {
        this.zipAsset = zipAsset;
        this.folder = folder;
    }

    /**
     * Writes every file of the zip under the folder, creating it.
     */
    public void unzip_from_asset(Context context) {
        // One buffer is reused for all entries; each read fills at most 8192 bytes of it.
        byte[] buffer = new byte[8192];
        try {
            ZipInputStream zin = new ZipInputStream(context.getAssets().open(zipAsset));
            try {
                // getNextEntry closes the previous entry and positions the stream at the next
                // one's data, so the inner read loop stops at the end of the current entry, not
                // the whole zip.
                for (ZipEntry entry; (entry = zin.getNextEntry()) != null; ) {
                    File file = new File(folder, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    // Needed because a file entry can come before, or without, its directory
                    // entry; for a top-level name this creates the folder itself on the first
                    // unpack.
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // read returns -1 at the end of the current entry, which ends the copy for
                        // this file.
                        for (int n; (n = zin.read(buffer)) > 0; )
                            out.write(buffer, 0, n);
                    } finally {
                        // Closed in finally so a failed write does not leave the file open; the
                        // exception then reaches the outer catch and the remaining entries are not
                        // written.
                        out.close();
                    }
                }
            } finally {
                zin.close();
            }
        } catch (IOException e) {
            // An error ends the unpack here and is printed, not rethrown, so the caller gets no
            // signal.
            e.printStackTrace();
        }
    }

    /**
     * Every file name in the zip asset, in the zip's order.
     */
    public static ArrayList<String> get_filenames_from_zipfile_in_asset(Context context, String zipAsset) {
        ArrayList<String> names = new ArrayList<String>();
        try {
            ZipInputStream zin = new ZipInputStream(context.getAssets().open(zipAsset));
            try {
                // Directory entries are skipped, so only file names are returned.
                for (ZipEntry entry; (entry = zin.getNextEntry()) != null; )
                    if (!entry.isDirectory())
                        names.add(entry.getName());
            } finally {
                zin.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On an IOException the names read before it are still returned; a missing asset gives an
        // empty list.
        return names;
    }

    /**
     * The file names whose type, the part between the first and second '#', is type.
     */
    public static ArrayList<String> get_filenames_from_zipfile_in_asset_fltr(Context context, String zipAsset, String type) {
        ArrayList<String> names = new ArrayList<String>();
        // Each call rereads the whole asset. A name without a second '#' has a null type, and
        // type.equals(null) is false, so it never matches; type itself must not be null.
        for (String name : get_filenames_from_zipfile_in_asset(context, zipAsset))
            if (type.equals(type_of(name)))
                names.add(name);
        return names;
    }

    /**
     * Each type in the zip once, in the order of first appearance.
     */
    public static ArrayList<String> get_types_from_zipfile_in_asset(Context context, String zipAsset) {
        ArrayList<String> types = new ArrayList<String>();
        for (String name : get_filenames_from_zipfile_in_asset(context, zipAsset)) {
            String type = type_of(name);
            // Names without a second '#' are left out, and contains keeps only the first
            // occurrence: names of types Oceania, Europe, Oceania give [Oceania, Europe].
            if (type != null && !types.contains(type))
                types.add(type);
        }
        return types;
    }

    // The part between the first and second '#', or null without a second '#'.
    private static String type_of(String name) {
        // Without any '#' indexOf gives -1, so start is 0 and the start > 0 test below rejects the
        // name.
        int start = name.indexOf('#') + 1;
        int end = name.indexOf('#', start);
        // For "fr.png#Europe#France" start is 7 and end 13, giving "Europe"; for "a#b" end is -1,
        // giving null; two adjacent '#' give "".
        return start > 0 && end >= 0 ? name.substring(start, end) : null;
    }
}
