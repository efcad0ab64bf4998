// Stand-in: a Robolectric shadow of android.graphics.pdf.PdfDocument, whose native writer Robolectric lacks.
// Each page's canvas draws on a bitmap; writeTo hands the pages to Apache PDFBox as full-page PNGs.
package com.dranetor.pdflibrary;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    private final List<Bitmap> pages = new ArrayList<>();
    private Bitmap currentBitmap;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        currentBitmap = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                from(Canvas.class, new Canvas(currentBitmap)), from(PdfDocument.PageInfo.class, pageInfo));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        // The page argument is ignored, unlike Android's finishPage, which throws
        // IllegalStateException for a page that is not the current one.
        pages.add(currentBitmap);
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        try (PDDocument pdf = new PDDocument()) {
            for (Bitmap bitmap : pages) {
                PDPage page = new PDPage(new PDRectangle(bitmap.getWidth(), bitmap.getHeight()));
                pdf.addPage(page);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                    // Each page is written as one full-page PNG, unlike Android, which writes the
                    // drawing as PDF content.
                    content.drawImage(PDImageXObject.createFromByteArray(pdf, png.toByteArray(), "page"), 0, 0);
                }
            }
            pdf.save(out);
        }
    }

    @Implementation
    protected void close() {
        pages.clear();
    }
}
