/*
 * Builds a PDF in memory through static calls that share one document, one open page and its
 * canvas, and one text paint. Callers must run CreatePdfDocument first, then StartPage, then the
 * draw calls, then FinishPage, and last GetDocumentAsBytes, which writes and closes the document.
 * Draw calls take string arrays whose numeric fields are parsed on each call. Colour, size,
 * underline and typeface set on the shared paint carry over to later text.
 */
package com.dranetor.pdflibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

public class PdfCreator {

    private static final PdfCreator ourInstance = new PdfCreator();

    private static int pageWidth;
    private static int pageHeight;
    private static int pageCount = 0;

    private static PdfDocument document;
    private static PdfDocument.PageInfo pageInfo;
    private static PdfDocument.Page currentPage;
    private static Canvas currentCanvas;

    private static Paint currentPaint;
    private static Paint defaultPaint;

    private static HashMap<String, Typeface> typefaceMap = new HashMap<>();

    private static final String LOGTAG = "NativePdf";

    public static PdfCreator getInstance() {
        return ourInstance;
    }

    private PdfCreator() {
    }

    /**
     * Reads width from index 0 and height from index 1. A fresh paint drops earlier text styles,
     * but typefaces loaded before stay in the map.
     */
    public static void CreatePdfDocument(int[] tuplePageDimensions) {
        document = new PdfDocument();
        pageWidth = tuplePageDimensions[0];
        pageHeight = tuplePageDimensions[1];
        currentPaint = new Paint();
    }

    public static void StartPage() {
        // Each page takes the size given to CreatePdfDocument; without that call, document is null
        // and this fails.
        pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageCount).create();
        currentPage = document.startPage(pageInfo);
        currentCanvas = currentPage.getCanvas();
    }

    public static void FinishPage() {
        // PdfDocument allows only one open page, so this must run before the next StartPage.
        document.finishPage(currentPage);
    }

    /**
     * Expects five fields: base64 image data, x, y, scaled width and scaled height.
     */
    public static void DrawImage(String[] args) {
        String base64Image = args[0];
        int x = Integer.parseInt(args[1]);
        int y = Integer.parseInt(args[2]);
        int scaledWidth = Integer.parseInt(args[3]);
        int scaledHeight = Integer.parseInt(args[4]);

        byte[] imageBytes = Base64.decode(base64Image, Base64.NO_PADDING);
        Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(imageBytes));

        Rect srcBounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The whole bitmap is stretched into this rectangle; x=10, y=20, width 100, height 50
        // gives corners (10,20) and (110,70).
        Rect destBounds = new Rect(x, y, x + scaledWidth, y + scaledHeight);
        currentCanvas.drawBitmap(bitmap, srcBounds, destBounds, defaultPaint);
    }

    public static void DrawText(String[] args) {
        String text = args[0];
        String styles = args[3];

        // styles: "(red,green,blue,textSize,underline)"
        String[] styleFields = styles.replace("(", "")
                .replace(")", "")
                .split(",");

        // For "(255,0,0,12,true)", stripping the brackets and splitting gives red 255, green 0,
        // blue 0, size 12, underlined.
        int red = Integer.parseInt(styleFields[0]);
        int green = Integer.parseInt(styleFields[1]);
        int blue = Integer.parseInt(styleFields[2]);
        int textSize = Integer.parseInt(styleFields[3]);
        // Only "true", in any case, yields true; any other text means no underline.
        boolean isUnderlined = Boolean.parseBoolean(styleFields[4]);

        currentPaint.setColor(Color.rgb(red, green, blue));
        currentPaint.setTextSize(textSize);
        currentPaint.setUnderlineText(isUnderlined);

        Rect bounds = new Rect();
        currentPaint.getTextBounds(text, 0, text.length(), bounds);
        int height = bounds.height();

        float x = Float.parseFloat(args[1]);
        float y = Float.parseFloat(args[2]);
        // drawText places y at the baseline, so adding the text's bound height moves the text down
        // to sit below y; y=100 with height 9 draws at baseline 109.
        currentCanvas.drawText(text, x, y + height, currentPaint);
    }

    public static void LoadTypeface(String typefaceFullPath) {
        Path typefacePath = Paths.get(typefaceFullPath);
        if (!Files.exists(typefacePath)) {
            Log.i(LOGTAG, "Cannot find typeface in the path provided.");
            return;
        }

        // Fonts are keyed by file name alone, so a same-named file from another folder counts as
        // already loaded.
        String typefaceFileName = typefacePath.getFileName().toString();

        if (typefaceMap.containsKey(typefaceFileName)) {
            Log.i(LOGTAG, "Typeface already loaded.");
            return;
        }

        Typeface typeface = Typeface.createFromFile(typefacePath.toString());
        typefaceMap.put(typefaceFileName, typeface);
    }

    /**
     * Takes the bare file name used as the key, such as "font.ttf"; an unknown name only logs and
     * keeps the current typeface.
     */
    public static void SetTypeface(String fileName){
        if (!typefaceMap.containsKey(fileName)){
            Log.i(LOGTAG, "Typeface is not loaded. Call LoadTypeface before setting it.");
            return;
        }

        currentPaint.setTypeface(typefaceMap.get(fileName));
    }

    public static byte[] GetDocumentAsBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        document.writeTo(baos);
        // The document is closed after writing, so CreatePdfDocument must run again before
        // building another PDF.
        document.close();
        return baos.toByteArray();
    }


}
