/*
 * Drives the SDK chat page opened by Pages.openDdChatting through its function drawer to send
 * pictures, and checks what PatientClient receives. Before each test the file provider is reset, a
 * patient connects, camera and image permissions are granted and the drawer is opened; after it
 * the patient is closed. Album and camera results are replayed into the page with Robolectric's
 * receiveResult, then doctorMessage polls for a message whose body has a url, and the bytes served
 * at that url are compared with the file sent.
 */
package com.jd.dh.chatting_shougang.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.chatting_shougang.utils.ImageSelectUtils;
import com.jd.dh.host.patient.PatientClient;

import com.jd.jdh_chat.im.JDHImTransport;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** SDK chat page: pictures from the album and the camera, uploaded by the SDK and sent. */
public class DdChattingImageTest extends StandInCase {
    /**
     * Connected before the page opens and closed after each test.
     */
    private PatientClient patient;
    private Activity page;

    @Before
    public void openPage() throws Exception {
        MediaFixtures.freshFileProvider();
        patient = new PatientClient("user_pin_40001");
        page = Pages.openDdChatting("sid_20001", 20001);
        // Granted before the drawer buttons are tapped, so no permission request stands between
        // the tap and the started activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        openDrawer();
    }

    @After
    public void close() throws Exception {
        patient.close();
    }

    @Test
    public void albumPictureIsSentWithTheSdkUpload() throws Exception {
        // A green JPEG is written to the app's external files folder and put in the photo library
        // for the gallery to list.
        File picture = MediaFixtures.jpeg(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "dog.jpg"), Color.GREEN);
        MediaFixtures.photoLibrary(picture);
        MediaFixtures.clickText(page, "相册");
        // The started intent is handed to pickTheOnePicture, and the gallery's own result code and
        // intent are replayed into the page.
        Intent open = shadowOf(page).getNextStartedActivity();
        Activity gallery = MediaFixtures.pickTheOnePicture(open);
        Intent result = shadowOf(gallery).getResultIntent();
        ArrayList<ImageSelectUtils.ImageInfo> images = result.getParcelableArrayListExtra(ImageSelectUtils.EXTRA_IMAGES);
        shadowOf(page).receiveResult(open, shadowOf(gallery).getResultCode(), result);
        JsonObject body = doctorMessage();
        assertEquals("image", body.get("type").getAsString());
        // The upload is compared with the thumbnail file the gallery returned, not with dog.jpg
        // itself.
        assertArrayEquals(MediaFixtures.bytes(new File(images.get(0).getThumbnailPath())), MediaFixtures.fetch(body.get("url").getAsString()));
    }

    @Test
    public void cameraShotIsSentAndAnEmptyShotIsDropped() throws Exception {
        MediaFixtures.clickText(page, "拍照");
        Intent camera = shadowOf(page).getNextStartedActivity();
        // cameraFile leaves an empty file where the camera would write; a cancel must delete it
        // and send nothing within 300 ms.
        File empty = cameraFile(camera);
        shadowOf(page).receiveResult(camera, Activity.RESULT_CANCELED, null);
        Pages.idle();
        assertFalse(empty.exists());
        assertNull(patient.nextMessage(300));

        MediaFixtures.clickText(page, "拍照");
        camera = shadowOf(page).getNextStartedActivity();
        // The picture is written into the EXTRA_OUTPUT file before RESULT_OK, since the result
        // intent is null and the page reads only that file.
        File shot = MediaFixtures.jpeg(cameraFile(camera), Color.YELLOW);
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        JsonObject body = doctorMessage();
        assertArrayEquals(MediaFixtures.bytes(shot), MediaFixtures.fetch(body.get("url").getAsString()));
    }

    /** The camera app writes to the file behind the page's content URI. */
    private File cameraFile(Intent camera) throws Exception {
        // The file is found by the output URI's last path segment under the cache folder's camera
        // directory, and created empty if absent.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(new File(page.getCacheDir(), "camera"), out.getLastPathSegment());
        file.createNewFile();
        return file;
    }

    /** The "+" beside the input box opens the function drawer. */
    private void openDrawer() {
        // The first EditText in the window is the input box; its parent is taken as the input bar.
        EditText input = find(page.getWindow().getDecorView(), EditText.class);
        ViewGroup bar = (ViewGroup) input.getParent();
        for (int i = 0; i < bar.getChildCount(); i++) {
            View v = bar.getChildAt(i);
            // Each shown ImageView with a click listener in the bar is tapped, not only the first
            // one found.
            if (v instanceof ImageView && v.isShown() && v.hasOnClickListeners()) {
                v.performClick();
            }
        }
        Pages.idle();
    }

    /**
     * Depth-first search in child order; returns the first view of the class, or null when there
     * is none.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private JsonObject doctorMessage() throws Exception {
        // Skips the test instead of failing it when the IM core has no pin.
        Assume.assumeTrue("the SDK page sends through the IM core stand-in (branch sdk1)", JDHImTransport.core().myPin() != null);
        // A one-slot array, since the lambda cannot assign a local variable.
        JsonObject[] got = new JsonObject[1];
        assertTrue(Pages.idleUntil(() -> {
            try {
                // Each poll waits at most 50 ms; a message without a body url is dropped when the
                // next poll overwrites the slot.
                got[0] = patient.nextMessage(50);
            } catch (InterruptedException e) {
                // An interrupt counts as not yet received, so polling goes on.
                return false;
            }
            return got[0] != null && got[0].has("body") && got[0].getAsJsonObject("body").has("url");
        }));
        return got[0].getAsJsonObject("body");
    }
}
