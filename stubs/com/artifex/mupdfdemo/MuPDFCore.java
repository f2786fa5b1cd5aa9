/* Stand-in for MuPDF's MuPDFCore (a renderer): opens a PDF file and reads its page count; renders nothing. */
package com.artifex.mupdfdemo;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private int pageCount;

    public MuPDFCore(Context context, String path) throws Exception {
        String content = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
        if (!content.startsWith("%PDF")) {
            throw new Exception("not a PDF file: " + path);
        }
        // Counts page markers in the raw file text, unlike MuPDF, which parses the document with
        // its native library.
        Matcher m = PAGE.matcher(content);
        while (m.find()) {
            pageCount++;
        }
    }

    public int countPages() {
        return pageCount;
    }

    public void onDestroy() {
        pageCount = 0;
    }
}
