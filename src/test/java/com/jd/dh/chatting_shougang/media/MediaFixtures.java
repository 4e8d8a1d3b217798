/*
 * Test helpers for the media tests. They write small JPEG files and register a MediaStore provider
 * on Robolectric's content resolver that lists those files. They drive the picture gallery through
 * one tick-and-send, and search, click and scroll the view tree the way a person would.
 * freshFileProvider must run before FileProvider resolves paths in a test, and photoLibrary before
 * the gallery queries MediaStore. find, all and scrollToEnd each walk the tree depth first from
 * the root they are given; clickText is built on find, and fetch and bytes let a test compare
 * served bytes with saved ones.
 */
package com.jd.dh.chatting_shougang.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.activity.ActivityPictureGallery;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/** Pictures made in the tests, the device's photo library, and clicks on what a person sees. */
final class MediaFixtures {
    /**
     * The private constructor keeps the class a holder of static helpers only.
     */
    private MediaFixtures() {
    }

    /** FileProvider keeps its roots in a static cache; each test has new app folders. */
    static void freshFileProvider() throws Exception {
        // The static field is reached by reflection and emptied in place; get(null) works because
        // the field is static, and after clearing, the next FileProvider lookup builds its roots
        // again from this test's folders. A missing field name throws NoSuchFieldException, which
        // the method passes on.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** The gallery screen that open starts: its one picture ticked and sent; returns the finished screen. */
    static Activity pickTheOnePicture(Intent open) {
        // Fails at once if the intent targets another screen, so a wrong destination shows up here
        // rather than as a missing grid.
        assertEquals(ActivityPictureGallery.class.getName(), open.getComponent().getClassName());
        Activity gallery = Pages.start(open);
        GridView grid = gallery.findViewById(R.id.pictureGridView);
        // Waits until the adapter holds exactly one item, such as the single file given to
        // photoLibrary; with zero or two items idleUntil returns false and the assertion fails.
        assertTrue(Pages.idleUntil(() -> grid.getAdapter().getCount() == 1));
        // A null view at position 0 still reaches the grid's item-click listener, ticking the
        // first cell; the menu click after it sends the ticked set.
        grid.performItemClick(null, 0, 0);
        shadowOf(gallery).clickMenuItem(R.id.menu_choose_pic);
        // Sending finishes the gallery, and the finished activity is returned so the caller can
        // inspect what it handed back.
        assertTrue(Pages.idleUntil(gallery::isFinishing));
        return gallery;
    }

    /** A small picture compressed to a JPEG file. */
    static File jpeg(File file, int color) throws IOException {
        // Missing folders are created; the mkdirs result is ignored, so an existing folder is
        // fine.
        file.getParentFile().mkdirs();
        // 40 by 30 pixels, so a test can check a width of 40 after the file is decoded elsewhere.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // One white pixel keeps the image from being a single flat colour.
        bitmap.setPixel(3, 3, Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90; the try block closes the stream even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The device's photo library (MediaStore) holding these pictures, one album "Camera". */
    static void photoLibrary(File... pictures) {
        // The file array is captured by the anonymous provider and read again on every query, so
        // rows always reflect the files' current lengths.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // The cursor's columns follow the caller's projection in its order, so the row
                // built below fills them by position.
                MatrixCursor cursor = new MatrixCursor(projection);
                // Only the external images URI gets rows; any other URI gets an empty cursor with
                // the requested columns, and selection, args and order are ignored.
                if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                    for (int i = 0; i < pictures.length; i++) {
                        Object[] row = new Object[projection.length];
                        for (int c = 0; c < projection.length; c++) {
                            switch (projection[c]) {
                                // IDs count from 1, so two files get "1" and "2"; all files share
                                // bucket "1" named "Camera", so the gallery sees one album.
                                case MediaStore.Images.Media._ID: row[c] = String.valueOf(i + 1); break;
                                case MediaStore.Images.Media.BUCKET_ID: row[c] = "1"; break;
                                case MediaStore.Images.Media.DATA: row[c] = pictures[i].getAbsolutePath(); break;
                                case MediaStore.Images.Media.DISPLAY_NAME: row[c] = pictures[i].getName(); break;
                                case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[c] = "Camera"; break;
                                // The size is the file length at query time, as a string; a
                                // missing file gives "0" because File.length returns 0 for it.
                                case MediaStore.Images.Media.SIZE: row[c] = String.valueOf(pictures[i].length()); break;
                                // Any other requested column stays null in the row.
                                default: break;
                            }
                        }
                        cursor.addRow(row);
                    }
                }
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** Clicks the nearest clickable view holding the shown text. */
    static void clickText(Activity activity, String text) {
        // The result of the wait is not asserted; the search runs again below, and a missing view
        // raises an error listing the texts that are visible.
        com.jd.dh.chatting_shougang.Pages.idleUntil(() -> find(activity.getWindow().getDecorView(), text) != null);
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows " + text + " in " + com.jd.dh.chatting_shougang.Pages.visibleTexts(activity));
        }
        // Climbs from the matching TextView to its first clickable ancestor, so a label inside a
        // clickable row clicks the row; if none is clickable the loop stops at the top view of the
        // tree and clicks that.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Pre-order search returning the first match in tree order, or null. contentEquals compares
     * the whole text, so a view showing "Camera roll" does not match "Camera".
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls each list on the page to its last row, as a person swipes to the newest message. */
    static void scrollToEnd(View root) {
        // A ListView with an adapter is moved to its last row and its children are not visited;
        // any other ViewGroup is searched, so every list in the tree is reached.
        if (root instanceof android.widget.ListView && ((android.widget.ListView) root).getAdapter() != null) {
            android.widget.ListView list = (android.widget.ListView) root;
            list.setSelection(list.getAdapter().getCount() - 1);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                scrollToEnd(((ViewGroup) root).getChildAt(i));
            }
        }
    }

    /** The views with this id under root, in tree order. */
    static java.util.List<View> all(View root, int id, java.util.List<View> out) {
        // Pre-order: a parent with the id is added before its descendants. out is filled and also
        // returned, so a caller can pass a new list and use the result directly.
        if (root.getId() == id) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all(((ViewGroup) root).getChildAt(i), id, out);
            }
        }
        return out;
    }

    /** The bytes a URL of the stand-in file server serves over plain HTTP (it speaks no TLS). */
    static byte[] fetch(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url.replaceFirst("^https://", "http://")).openConnection();
        try (InputStream in = conn.getInputStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Runs after the stream is closed, on success or failure.
            conn.disconnect();
        }
    }

    /**
     * Reads the whole file into memory, for byte comparisons against fetch.
     */
    static byte[] bytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
