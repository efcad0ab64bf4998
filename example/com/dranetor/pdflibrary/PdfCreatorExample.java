// The host app's part: makes the calls of a file on PdfCreator, one a line ("Name arg|arg|..."), and saves the PDF.
package com.dranetor.pdflibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class PdfCreatorExample {

    @Test
    public void run() throws IOException {
        // Calls run in file order; the PDF is saved once, after the last line.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // A limit of 2 splits off only the call name, so spaces in the arguments survive:
            // "DrawText Hello there|10|30|..." keeps "Hello there" as the text.
            String[] call = line.split(" ", 2);
            // A line with no space gets null args. Only StartPage and FinishPage ignore that; the
            // other cases index args and would throw.
            String[] args = call.length > 1 ? call[1].split("\\|") : null;
            // A name that matches no case is skipped without error.
            switch (call[0]) {
                case "CreatePdfDocument" -> PdfCreator.CreatePdfDocument(new int[]{Integer.parseInt(args[0]), Integer.parseInt(args[1])});
                case "StartPage" -> PdfCreator.StartPage();
                case "FinishPage" -> PdfCreator.FinishPage();
                case "DrawText" -> PdfCreator.DrawText(args);
                case "DrawImage" -> PdfCreator.DrawImage(args);
                case "LoadTypeface" -> PdfCreator.LoadTypeface(args[0]);
                case "SetTypeface" -> PdfCreator.SetTypeface(args[0]);
            }
        }
        Files.write(Paths.get(System.getProperty("out")), PdfCreator.GetDocumentAsBytes());
    }
}
