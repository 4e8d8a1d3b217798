/*
 * Drives the ListView chat page opened from a push through its function drawer to send pictures
 * from the album and the camera, and checks what a connected PatientClient receives. pickFromAlbum
 * runs the gallery screen and replays its result into the page, with a Tamper hook that can change
 * the returned thumbnail file first; doctorMessage polls for the next message, and shownFailMark
 * scrolls until a failure mark shows. Uploaded bytes are checked by fetching the message's url.
 * Tests cover permission denial, an unreadable path, cancelled and kept camera shots, a failed
 * upload and its resend, and the full-screen preview.
 */
package com.jd.dh.chatting_shougang.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.google.gson.JsonObject;
import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.chatting_shougang.StandInCase;
import com.jd.dh.chatting_shougang.activity.ActivityImagePreview;
import com.jd.dh.chatting_shougang.activity.ActivityImageSelect;
import com.jd.dh.chatting_shougang.utils.ImageSelectUtils;
import com.jd.dh.host.patient.PatientClient;

import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import uk.co.senab.photoview.PhotoView;

/** ListView chat page (ChattingFragment): pictures from the album and the camera, sent after upload. */
public class ListViewImageTest extends StandInCase {
    /**
     * Granted in each test that needs album or camera access; the denial test grants them only
     * after its denied pass.
     */
    private static final String[] CAMERA_AND_PICTURES = {Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};
    private PatientClient patient;
    private Activity page;

    @Before
    public void openPage() throws Exception {
        MediaFixtures.freshFileProvider();
        patient = new PatientClient("user_pin_40001");
        page = Pages.openFromPush("sid_20001", 20001, null);
        // Waits for the newest seeded text, so history is on screen before any drawer tap.
        assertTrue(Pages.idleUntil(() -> Pages.visibleTexts(page).contains("Hello, I am Dr. Lin. Has she eaten anything unusual?")));
    }

    @After
    public void close() throws Exception {
        patient.close();
    }

    @Test
    public void albumPictureIsUploadedAndSentWithTheUploadedUrl() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_AND_PICTURES);
        ImageSelectUtils.ImageInfo picked = pickFromAlbum();
        JsonObject body = doctorMessage();
        assertEquals("image", body.get("type").getAsString());
        String url = body.get("url").getAsString();
        // The url is the assertion message, so a failure shows what came back.
        assertTrue(url, url.startsWith("https://"));
        // The upload is compared with the thumbnail file the gallery returned.
        assertArrayEquals(MediaFixtures.bytes(new File(picked.getThumbnailPath())), MediaFixtures.fetch(url));
    }

    @Test
    public void albumNeedsThePermissionAndAnUnreadablePictureIsNotSent() throws Exception {
        page.findViewById(R.id.ib_function_drawer_switch).performClick();
        MediaFixtures.clickText(page, "相册");
        Pages.idle();
        // Every permission the page asked for is answered as denied, with the same request code.
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode, asked, denied);
        Pages.idle();
        assertEquals("请打开存储空间权限", ShadowToast.getTextOfLatestToast());
        // Drains every started activity; one with a component fails with its class name, so a
        // denial opens no screen.
        for (Intent started; (started = shadowOf(page).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent() == null ? null : started.getComponent().getClassName(), started.getComponent());
        }

        ArrayList<ImageSelectUtils.ImageInfo> unreadable = new ArrayList<>();
        // An ImageInfo whose path points to no file, with width and height 1.
        unreadable.add(new ImageSelectUtils.ImageInfo(null, "/nowhere.jpg", null, null, null, 1, 1));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_AND_PICTURES);
        MediaFixtures.clickText(page, "相册");
        Intent gallery = shadowOf(page).getNextStartedActivity();
        // The result is built by hand with send set to true, without running the gallery screen.
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra(ImageSelectUtils.EXTRA_IMAGES, unreadable).putExtra("send", true));
        Pages.idle();
        assertEquals("无法读取您选择的照片，请重新选择", ShadowToast.getTextOfLatestToast());
        // Nothing may reach the patient within 500 ms.
        assertNull(patient.nextMessage(500));
    }

    @Test
    public void cameraShotIsConfirmedThenSentAndAnEmptyShotIsDropped() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_AND_PICTURES);
        page.findViewById(R.id.ib_function_drawer_switch).performClick();
        MediaFixtures.clickText(page, "拍照");
        Intent camera = shadowOf(page).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // photoFile finds the empty file the page made in the camera folder; a cancel must delete
        // it and start no activity.
        File cancelled = photoFile(camera);
        assertEquals(0, cancelled.length());
        shadowOf(page).receiveResult(camera, Activity.RESULT_CANCELED, null);
        Pages.idle();
        assertFalse(cancelled.exists());
        assertNull(shadowOf(page).getNextStartedActivity());

        MediaFixtures.clickText(page, "拍照");
        camera = shadowOf(page).getNextStartedActivity();
        // A blue JPEG is written into the output file before RESULT_OK; the page then opens
        // ActivityImageSelect to confirm instead of sending.
        MediaFixtures.jpeg(photoFile(camera), Color.BLUE);
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        Pages.idle();
        Intent select = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityImageSelect.class.getName(), select.getComponent().getClassName());
        Activity selectPage = Pages.start(select);
        // The confirm menu item finishes the selection page; its result is replayed into the chat
        // page.
        shadowOf(selectPage).clickMenuItem(R.id.menu_chat_info_team_confirm);
        Pages.idleUntil(selectPage::isFinishing);
        shadowOf(page).receiveResult(select, shadowOf(selectPage).getResultCode(), shadowOf(selectPage).getResultIntent());
        // The confirmation's result code must be 1000.
        assertEquals(1000, shadowOf(selectPage).getResultCode());
        JsonObject body = doctorMessage();
        ArrayList<ImageSelectUtils.ImageInfo> sent = shadowOf(selectPage).getResultIntent().getParcelableArrayListExtra(ImageSelectUtils.EXTRA_IMAGES);
        assertArrayEquals(MediaFixtures.bytes(new File(sent.get(0).getThumbnailPath())), MediaFixtures.fetch(body.get("url").getAsString()));
    }

    @Test
    public void failedUploadShowsTheMarkAndATapSendsItAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_AND_PICTURES);
        // Holds the thumbnail's bytes outside the lambda; the hook then empties the file so the
        // first upload fails.
        byte[][] kept = new byte[1][];
        ImageSelectUtils.ImageInfo picked = pickFromAlbum(info -> {
            File thumb = new File(info.getThumbnailPath());
            kept[0] = MediaFixtures.bytes(thumb);
            new FileOutputStream(thumb).close();
        });
        View failMark = shownFailMark();
        // While the upload is failed, nothing reaches the patient within 300 ms.
        assertNull(patient.nextMessage(300));
        // The bytes are restored before the tap, so the resend uploads exactly the kept picture.
        try (FileOutputStream os = new FileOutputStream(picked.getThumbnailPath())) {
            os.write(kept[0]);
        }
        failMark.performClick();
        JsonObject body = doctorMessage();
        assertArrayEquals(kept[0], MediaFixtures.fetch(body.get("url").getAsString()));
    }

    @Test
    public void aResendTheFileServerRefusesIsNotSentAndStaysFailed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_AND_PICTURES);
        // The thumbnail is emptied and never restored, so the resend fails as well.
        ImageSelectUtils.ImageInfo picked = pickFromAlbum(info -> new FileOutputStream(info.getThumbnailPath()).close());
        View failMark = shownFailMark();
        failMark.performClick();
        // Reads the row from DbHelper by thumbnail path on each call, so its state is fresh; get
        // throws when no row matches.
        Supplier<TbChatMessages> row = () -> DbHelper.getMessages("sid_20001").stream()
                .filter(m -> picked.getThumbnailPath().equals(m.thumbnailPath)).findFirst().get();
        // Waits for state to leave 2, then requires 4, and nothing sent within 1000 ms.
        assertTrue(Pages.idleUntil(() -> row.get().state != 2));
        assertEquals(4, row.get().state);
        assertNull(patient.nextMessage(1000));
    }

    @Test
    public void tappingASentPictureOpensItFullScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_AND_PICTURES);
        pickFromAlbum();
        // Waits for the message, so the sent picture's row exists before scrolling.
        doctorMessage();
        MediaFixtures.scrollToEnd(page.getWindow().getDecorView());
        Pages.idle();
        List<View> pictures = MediaFixtures.all(page.getWindow().getDecorView(), R.id.chat_message_content_right_image, new ArrayList<>());
        // After scrolling to the end, the last right-side image is the newest sent picture.
        pictures.get(pictures.size() - 1).performClick();
        Intent preview = shadowOf(page).getNextStartedActivity();
        assertEquals(ActivityImagePreview.class.getName(), preview.getComponent().getClassName());
        Activity full = Pages.start(preview);
        // A drawable on the PhotoView shows the picture was loaded.
        assertNotNull(((PhotoView) full.findViewById(R.id.quickPhoto)).getDrawable());
    }

    /**
     * Unlike Consumer, this lets a lambda throw checked exceptions such as IOException.
     */
    interface Tamper {
        void with(ImageSelectUtils.ImageInfo info) throws Exception;
    }

    /** Waits until a send-fail mark shows on the page, and answers it. */
    private View shownFailMark() {
        // Each poll scrolls to the end, refills marks and returns true once any mark is shown; the
        // first shown one is returned.
        List<View> marks = new ArrayList<>();
        assertTrue(Pages.idleUntil(() -> {
            MediaFixtures.scrollToEnd(page.getWindow().getDecorView());
            Pages.idle();
            marks.clear();
            MediaFixtures.all(page.getWindow().getDecorView(), R.id.chat_message_right_send_fail_iv, marks);
            return marks.stream().anyMatch(View::isShown);
        }));
        return marks.stream().filter(View::isShown).findFirst().get();
    }

    private ImageSelectUtils.ImageInfo pickFromAlbum() throws Exception {
        // The hook does nothing, so the gallery's file reaches the page unchanged.
        return pickFromAlbum(info -> { });
    }

    /** Album: the gallery screen, one picture ticked, send; returns what the gallery handed back. */
    private ImageSelectUtils.ImageInfo pickFromAlbum(Tamper beforeResult) throws Exception {
        // A red JPEG cat.jpg is written and put in the photo library for the gallery to list.
        File picture = MediaFixtures.jpeg(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "cat.jpg"), Color.RED);
        MediaFixtures.photoLibrary(picture);
        page.findViewById(R.id.ib_function_drawer_switch).performClick();
        MediaFixtures.clickText(page, "相册");
        Pages.idle();
        Intent open = shadowOf(page).getNextStartedActivity();
        Activity gallery = MediaFixtures.pickTheOnePicture(open);
        Intent result = shadowOf(gallery).getResultIntent();
        ArrayList<ImageSelectUtils.ImageInfo> images = result.getParcelableArrayListExtra(ImageSelectUtils.EXTRA_IMAGES);
        // The hook runs after the gallery made its result but before the page receives it, so the
        // page sees the changed file.
        beforeResult.with(images.get(0));
        shadowOf(page).receiveResult(open, shadowOf(gallery).getResultCode(), result);
        Pages.idle();
        return images.get(0);
    }

    private File photoFile(Intent camera) {
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera folder is scanned for the file named by the output URI's last segment; an
        // AssertionError names the URI when none matches.
        File[] shots = com.jd.dh.common.utils.FileUtils.getCameraDir().listFiles();
        for (File f : shots) {
            if (out.getLastPathSegment().equals(f.getName())) {
                return f;
            }
        }
        throw new AssertionError("no camera file for " + out);
    }

    /** The doctor's message as the patient receives it. */
    private JsonObject doctorMessage() throws Exception {
        // Same polling as the SDK test, but any message counts here, with or without a url.
        JsonObject[] got = new JsonObject[1];
        assertTrue(Pages.idleUntil(() -> {
            try {
                got[0] = patient.nextMessage(50);
            } catch (InterruptedException e) {
                return false;
            }
            return got[0] != null;
        }));
        return got[0].getAsJsonObject("body");
    }
}
