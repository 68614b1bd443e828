/*
 * Checks text placement in GraphicsUtils with a canvas that records where each string and the
 * degree circle are drawn. Native graphics mode gives real text widths, so start and end positions
 * can be compared. In the value "90degreeNE", the text "90" and the text "NE" are drawn as
 * separate strings with a circle drawn between them, and the unit text must come after "NE". The
 * last test checks that bitmaps needing no decode scaling or rotation come back unrecycled.
 */
package com.garretra.middletier.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Paint paint = new Paint();

    /** Keeps where each text starts and ends, and the degree circle's centre. */
    private static class Recorder extends Canvas {
        /**
         * Keyed by the text, so a string drawn twice keeps only its last position.
         */
        final Map<String, float[]> texts = new HashMap<>();
        float circleX;

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // The end is found by measuring the text with the paint that drew it, so text size and
            // typeface are taken into account.
            texts.put(text, new float[] { x, x + paint.measureText(text) });
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            circleX = cx;
        }

        float left(String text) { return texts.get(text)[0]; }
        float right(String text) { return texts.get(text)[1]; }
    }

    @Test
    public void leftAlignedUnitFollowsTheTextAfterTheDegreeMarker() {
        Recorder canvas = new Recorder();
        Point measured = GraphicsUtils.drawLeftAlignedTextColored("Heading", "90degreeNE", "true", paint, canvas, 0, 0,
                Typeface.DEFAULT, Typeface.DEFAULT, 4, false, 20, 30, 20, Color.WHITE);
        // The same call as above but with the boolean argument true instead of false. The size
        // returned must be the same either way.
        Point drawn = GraphicsUtils.drawLeftAlignedTextColored("Heading", "90degreeNE", "true", paint, canvas, 0, 0,
                Typeface.DEFAULT, Typeface.DEFAULT, 4, true, 20, 30, 20, Color.WHITE);
        assertTrue(canvas.left("true") >= canvas.right("NE"));
        assertEquals(drawn, measured);
    }

    @Test
    public void centredUnitFollowsTheTextAfterTheDegreeMarker() {
        Recorder canvas = new Recorder();
        GraphicsUtils.drawCenteredText("Heading", "90degreeNE", "true", paint, canvas, 200, 0,
                Typeface.DEFAULT, Typeface.DEFAULT, 4, true, 20, 30, 20, Color.WHITE);
        // "NE" must start to the right of the circle's centre, so the marker sits between the two
        // texts.
        assertTrue(canvas.left("NE") > canvas.circleX);
        assertTrue(canvas.left("true") >= canvas.right("NE"));
    }

    @Test
    public void rightAlignedDegreeCircleSitsBetweenItsTexts() {
        Recorder canvas = new Recorder();
        GraphicsUtils.drawRightAlignedText("Heading", "90degreeNE", "true", paint, canvas, 400, 0,
                Typeface.DEFAULT, Typeface.DEFAULT, 10, true, 20, 30, 20);
        // There must be at least 3 px of space between the circle's centre and each neighbouring
        // text.
        assertTrue(canvas.circleX + 3 <= canvas.left("NE"));
        assertTrue(canvas.right("90") <= canvas.circleX - 3);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void bitmapsThatNeedNoChangeComeBackUsable() throws Exception {
        Bitmap photo = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        File file = tmp.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A 96x96 photo decoded at a target of 96 needs no scaling, and the result must not be
        // recycled.
        assertFalse(GraphicsUtils.decodeThumbnail(file.getPath(), 96).isRecycled());

        Bitmap still = photo.copy(Bitmap.Config.ARGB_8888, false);
        // Rotation 0 and scale 1 on an immutable copy. The returned bitmap must still be usable.
        assertFalse(GraphicsUtils.rotateScaleBitmap(still, 0, 1, true).isRecycled());
    }
}
