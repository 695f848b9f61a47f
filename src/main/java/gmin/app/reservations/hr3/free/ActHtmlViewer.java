/*
 * Reads the file or URI named by the "fp" extra into one string and shows it in a WebView. Content
 * of a .txt file is escaped and wrapped in a pre block so it shows as plain text. readAll opens
 * plain paths and file URIs with a FileInputStream and any other scheme through the content
 * resolver.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import app.reservations.ui.ThemeUtils;

/**
 * Shows an HTML (or text) file in a WebView. "fp" is either a plain file path (file menu) or a
 * content/file URI string (reports).
 */
public class ActHtmlViewer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        ThemeUtils.applyTheme(this);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_html_viewer);
        String fp = getIntent().getStringExtra("fp");
        if (fp == null) {
            // With no path there is nothing to show, so the activity closes before touching the
            // WebView.
            finish();
            return;
        }
        String html;
        try {
            html = readAll(fp);
        } catch (Exception e) {
            // On a read failure the page shows the file label and the escaped path. A .txt path
            // still gets the pre wrapping below.
            html = getString(R.string.text_File) + ": " + android.text.TextUtils.htmlEncode(fp);
        }
        if (fp.toLowerCase().endsWith(".txt"))
            html = "<pre>" + android.text.TextUtils.htmlEncode(html) + "</pre>";
        WebView webView = (WebView) findViewById(R.id.html_viewer_wv);
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    private String readAll(String fp) throws Exception {
        Uri uri = Uri.parse(fp);
        // Uri.parse of a plain path such as "/sdcard/a.html" has no scheme, so the raw string is
        // opened. A file URI is opened by its decoded path.
        InputStream in = uri.getScheme() == null || "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getScheme() == null ? fp : uri.getPath())
                : getContentResolver().openInputStream(uri);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            // The whole stream is buffered, then decoded as UTF-8 in one step.
            return out.toString("UTF-8");
        } finally {
            try {
                in.close();
            } catch (Exception e) {   // the text is read; a failing close changes nothing
            }
        }
    }
}
