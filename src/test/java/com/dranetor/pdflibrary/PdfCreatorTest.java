/*
 * Drives PdfCreator's static calls, exports the document as bytes, loads them into Apache PDFBox
 * and renders each page to an image. Assertions count pixels of one exact color inside a
 * rectangle, so page size, text placement, image scaling and typeface choice are all checked by
 * their rendered result.
 */
package com.dranetor.pdflibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PdfCreatorTest {

    /**
     * Needs DejaVu Serif here; the font test also reads DejaVuSansMono.ttf from the same folder by
     * swapping "Serif" for "SansMono".
     */
    static final String SERIF = "/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf";

    @Test
    public void finishedPagesHaveTheDocumentSize() throws Exception {
        PdfCreator.CreatePdfDocument(new int[]{300, 400});
        PdfCreator.StartPage();
        PdfCreator.FinishPage();
        PdfCreator.StartPage();
        PdfCreator.FinishPage();
        BufferedImage[] pages = pages();
        assertEquals(2, pages.length);
        // Rendering gives one pixel per point, so the 300 by 400 page becomes a 300x400 image; the
        // second page shows each page takes the document size.
        assertEquals("300x400", pages[1].getWidth() + "x" + pages[1].getHeight());
    }

    @Test
    public void textIsStyledWithYAtItsTop() throws Exception {
        PdfCreator.CreatePdfDocument(new int[]{200, 100});
        PdfCreator.StartPage();
        PdfCreator.DrawText(new String[]{"HH", "10", "30", "(255,0,0,40,true)"});
        PdfCreator.DrawText(new String[]{"HH", "110", "30", "(255,0,0,40,false)"});
        PdfCreator.FinishPage();
        BufferedImage page = pages()[0];
        // Rows 0 to 28 are all white, so nothing lies above y 30: the text hangs down from its y.
        assertEquals(200 * 29, count(page, 0, 0, 200, 29, 0xFFFFFF));
        assertNotEquals(0, count(page, 10, 31, 100, 33, 0xFF0000));
        // Only the text whose last style value is true leaves red in rows 62 to 74, below its
        // glyphs; the next check shows false leaves none there.
        assertNotEquals(0, count(page, 10, 62, 100, 75, 0xFF0000));
        assertEquals(0, count(page, 110, 62, 200, 75, 0xFF0000));
    }

    @Test
    public void imageIsStretchedIntoItsBox() throws Exception {
        PdfCreator.CreatePdfDocument(new int[]{200, 100});
        PdfCreator.StartPage();
        // A 2x1 PNG: a red pixel, then a blue one.
        PdfCreator.DrawImage(new String[]{"iVBORw0KGgoAAAANSUhEUgAAAAIAAAABCAIAAAB7QOjdAAAADUlEQVR4nGP4zwAE/wEHAAH/4iOeWQAAAABJRU5ErkJggg==", "10", "20", "100", "50"});
        PdfCreator.FinishPage();
        BufferedImage page = pages()[0];
        // Stretching the 2x1 image into a 100x50 box makes each source pixel a 50x50 block: red
        // over x 10 to 59, blue over x 60 to 109, rows 20 to 69.
        assertEquals(50 * 50, count(page, 10, 20, 60, 70, 0xFF0000));
        assertEquals(50 * 50, count(page, 60, 20, 110, 70, 0x0000FF));
        // The 15000 white pixels are the page's 20000 minus the box's 5000, so the image stays
        // inside its box.
        assertEquals(200 * 100 - 100 * 50, count(page, 0, 0, 200, 100, 0xFFFFFF));
    }

    @Test
    public void setTypefaceChangesLaterText() throws Exception {
        PdfCreator.LoadTypeface(SERIF);
        // Page one keeps the default typeface and page two follows SetTypeface by bare file name,
        // so differing white counts prove the change.
        int[] white = drawText(null, "DejaVuSerif.ttf");
        assertNotEquals(white[0], white[1]);
    }

    @Test
    public void fontChecksLogAndChangeNothing() throws Exception {
        PdfCreator.LoadTypeface(SERIF);
        int serif = drawText("DejaVuSerif.ttf")[0];
        // A second font under a loaded name, a missing path and a name never loaded change nothing.
        Path sameName = Files.createTempDirectory("fonts").resolve("DejaVuSerif.ttf");
        Files.copy(Path.of(SERIF.replace("Serif", "SansMono")), sameName);
        PdfCreator.LoadTypeface(sameName.toString());
        PdfCreator.LoadTypeface("/no/such/Font.ttf");
        // Both pages equal the first serif count: the same-name load did not replace the serif
        // font, and SetTypeface with Font.ttf, which was never loaded, kept it.
        assertArrayEquals(new int[]{serif, serif}, drawText("DejaVuSerif.ttf", "Font.ttf"));
    }

    @Test
    public void exportGivesPdfBytes() throws Exception {
        PdfCreator.CreatePdfDocument(new int[]{100, 100});
        assertEquals("%PDF-", new String(PdfCreator.GetDocumentAsBytes(), 0, 5));
    }

    /** Counts the white pixels of a page of text drawn after each SetTypeface(name). */
    private static int[] drawText(String... names) throws Exception {
        PdfCreator.CreatePdfDocument(new int[]{200, 100});
        for (String name : names) {
            // A null name skips SetTypeface; every name adds one page to one document, so the
            // result has one count per name, in order.
            if (name != null) {
                PdfCreator.SetTypeface(name);
            }
            PdfCreator.StartPage();
            PdfCreator.DrawText(new String[]{"Typeface", "10", "30", "(0,0,0,30,false)"});
            PdfCreator.FinishPage();
        }
        return Arrays.stream(pages()).mapToInt(page -> count(page, 0, 0, 200, 100, 0xFFFFFF)).toArray();
    }

    private static BufferedImage[] pages() throws Exception {
        try (PDDocument document = Loader.loadPDF(PdfCreator.GetDocumentAsBytes())) {
            PDFRenderer renderer = new PDFRenderer(document);
            BufferedImage[] pages = new BufferedImage[document.getNumberOfPages()];
            for (int i = 0; i < pages.length; i++) {
                pages[i] = renderer.renderImage(i);
            }
            return pages;
        }
    }

    private static int count(BufferedImage page, int x0, int y0, int x1, int y1, int rgb) {
        // The rectangle runs from x0,y0 up to but excluding x1,y1; masking off the alpha byte
        // compares RGB only.
        int[] pixels = page.getRGB(x0, y0, x1 - x0, y1 - y0, null, 0, x1 - x0);
        return (int) Arrays.stream(pixels).filter(pixel -> (pixel & 0xFFFFFF) == rgb).count();
    }
}
