package com.jd.dh.chatting_shougang.media;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jd.dh.R;
import com.jd.dh.chatting_shougang.Pages;
import com.jd.dh.host.HostSettings;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

/** Files put on the stand-in file server, and taps on the SDK page's function drawer. */
final class FileServerMedia {
    private FileServerMedia() {
    }

    /** A picture of w x h pixels in this format ("gif", "jpg"). */
    static byte[] picture(String format, int w, int h) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, 0xFF0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** Stores the bytes on the file server; returns the address the app fetches it from. */
    static String put(String name, byte[] data) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(HostSettings.fileUrl + "files/media/" + name).openConnection();
        conn.setRequestMethod("PUT");
        conn.setDoOutput(true);
        try (OutputStream os = conn.getOutputStream()) {
            os.write(data);
        }
        if (conn.getResponseCode() != 200) {
            throw new IOException("PUT " + name + ": " + conn.getResponseCode());
        }
        return "http://files.example/files/media/" + name;
    }

    /** Opens the input bar's function drawer and taps the button with this text. */
    static void clickDrawer(Activity page, String text) {
        ViewGroup chat = page.findViewById(R.id.activity_dd_chat_view);
        ((ViewGroup) chat.getChildAt(2)).getChildAt(3).performClick();
        Pages.idle();
        RecyclerView grid = (RecyclerView) ((ViewGroup) chat.getChildAt(3)).getChildAt(0);
        for (int i = 0; find(grid, text) == null && i < grid.getAdapter().getItemCount(); i += 4) {
            grid.scrollToPosition(i);
            Pages.idle();
        }
        View view = find(grid, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        Pages.idle();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View hit = find(((ViewGroup) view).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** The shown views with this id under root. */
    static List<View> shown(View root, int id, List<View> out) {
        if (root.getId() == id && root.isShown()) {
            out.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            shown(((ViewGroup) root).getChildAt(i), id, out);
        }
        return out;
    }
}
