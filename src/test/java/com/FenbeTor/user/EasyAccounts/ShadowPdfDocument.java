/*
 * Keeps each page Robolectric hands out as an in-memory bitmap and, on writeTo, writes those
 * bitmaps as a real PDF with iText so tests can read exported files back. startPage and finishPage
 * must alternate: startPage makes a new bitmap current, and finishPage appends it to the list in
 * page order.
 */
package com.FenbeTor.user.EasyAccounts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's PDF renderer behind android.graphics.pdf.PdfDocument, which
 * Robolectric, the host here, lacks ("document is closed!"). Each page is drawn into a bitmap of
 * the page's size, and writeTo writes one PDF page per bitmap. Registered for every test in
 * robolectric.properties.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    /**
     * Finished pages in order; nothing here empties the list, so writeTo writes every page the
     * document has finished.
     */
    private final List<Bitmap> pages = new ArrayList<>();
    private Bitmap current;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        current = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        // PdfDocument.Page has no public constructor, so it is built by reflection around a Canvas
        // on the new bitmap, letting app code draw straight into it.
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(current)),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        pages.add(current);
    }

    @Implementation
    protected void writeTo(OutputStream out) throws Exception {
        Document document = new Document();
        PdfWriter.getInstance(document, out);
        for (Bitmap bitmap : pages) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            Image image = Image.getInstance(png.toByteArray());
            // Page size and margins are set before open() or newPage(), since iText applies them
            // when the next page starts; each page then matches its bitmap, one pixel to one
            // point.
            document.setPageSize(new Rectangle(bitmap.getWidth(), bitmap.getHeight()));
            document.setMargins(0, 0, 0, 0);
            if (document.isOpen()) {
                document.newPage();
            } else {
                document.open();
            }
            image.setAbsolutePosition(0, 0);
            document.add(image);
        }
        document.close();
    }

    @Implementation
    protected void close() {
    }
}
