package com.garretra.middletier.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.util.DisplayMetrics;
import app.resources.text.IntPair;

/**
 * Static text-drawing, thumbnail and shape helpers; measurements share one static Rect, so they
 * are not safe to call from several threads at once.
 */
public class GraphicsUtils {
    /**
     * Scratch rectangle reused by measureText and measureTextBounds to avoid allocating on every
     * measurement; its contents are overwritten by each call.
     */
    private static Rect textBounds = new Rect();

    /**
     * Average extra gap between glyphs: (width of the whole string - sum of single-glyph widths) /
     * (length - 1). For "000" measured 60 wide with glyphs 18 each, the gap is (60 - 54) / 2 = 3.
     */
    private static float measureLetterSpacing(String text, Paint paint) {
        // Empty text returns early, which also avoids dividing by length - 1 = -1 below.
        if (text.length() == 0)
            return 0;

        float textWidth = measureText(text, paint).getFirst();

        float letterWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            IntPair letterSize = measureText("" + text.charAt(i), paint);
            letterWidth += letterSize.getFirst();
        }

        // Bounds of a single glyph can exceed its share of the run, so a negative gap is clamped
        // to 0; a one-character string also always lands here.
        if (textWidth > letterWidth) {
            return (float) ((textWidth - letterWidth) / (text.length() - 1));
        }
        return 0;
    }

    public static float dpToPx(float dp, Context context) {
        Resources r = context.getResources();
        // Converts dp to pixels using 160 dpi as the baseline density, rounded to whole pixels; at
        // 480 dpi, 10 dp gives 30.
        return Math.round(dp * (r.getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * Returns a square thumbnailRes x thumbnailRes bitmap, or null when the file cannot be decoded
     * or memory runs out. thumbnailRes must be positive, since it is a divisor.
     */
    public static Bitmap decodeThumbnail(String photoPath, int thumbnailRes) {
        try {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // First pass reads only the image size without allocating pixels, so the sample size
            // can be chosen before the real decode.
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoPath, bmOptions);
            int width = bmOptions.outWidth;
            int height = bmOptions.outHeight;

            // Fresh options so the second pass decodes pixels rather than bounds only.
            bmOptions = new BitmapFactory.Options();

            // Uses the smaller axis so the downsampled image still covers the thumbnail on both
            // sides; 4000x3000 at 256 gives min(15, 11) = 11, sample size 8, decoded 500x375.
            int scaleFactor = Math.min(width / thumbnailRes, height
                    / thumbnailRes);

            // inSampleSize is kept to a power of two no greater than the ratio, so the decoded
            // image is never smaller than requested.
            if (scaleFactor > 8) {
                bmOptions.inSampleSize = 8;
            } else if (scaleFactor > 4) {
                bmOptions.inSampleSize = 4;
            } else if (scaleFactor > 2) {
                bmOptions.inSampleSize = 2;
            } else {
                bmOptions.inSampleSize = 1;
            }

            Bitmap bitmap = BitmapFactory.decodeFile(photoPath, bmOptions);
            if (bitmap == null)
                return null;
            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap,
                    thumbnailRes, thumbnailRes);
            // The full decoded bitmap is released here, unless it already is the thumbnail; only
            // the cropped thumbnail is kept.
            if (thumbnail != bitmap)
                bitmap.recycle();
            return thumbnail;
        } catch (OutOfMemoryError ex) {
            return null;
        }
    }

    /**
     * Draws text one character at a time starting at centerX, giving every digit the same advance
     * so numbers do not shift as their digits change.
     */
    public static void drawTabularText(float centerX, float centerY, String text, Paint paint, Canvas canvas) {
        if (text == null)
            return;

        // Inter-glyph gap of the font, added after every character.
        float letterSpacing = measureLetterSpacing("000", paint);
        // The first field of measureText is a width, so every digit advances by the measured width
        // of "8".
        float digitWidth = measureText("8", paint).getFirst();

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String glyph = "" + c;
            canvas.drawText(glyph, centerX, centerY, paint);
            float letterWidth;
            // Only ASCII digits get the fixed advance; other characters use their own measured
            // width.
            if (c <= '9' && c >= '0') {
                letterWidth = digitWidth;
            } else {
                letterWidth = measureText(glyph, paint).getFirst();
            }

            centerX += letterWidth + letterSpacing;
        }
    }

    /**
     * Draws text once in textColor, then restores the paint's previous
     * colour; backgroundColor is not read, and the two measured values are not used for drawing.
     */
    public static void drawTextWithColor(float centerX, float centerY, String text, Paint paint, Canvas canvas, int textColor, int backgroundColor)
    {
        if (text == null)
            return;

        float letterSpacing = measureLetterSpacing("000", paint);
        float digitWidth = measureText("8", paint).getFirst();

        int previousColor = paint.getColor();
        paint.setColor(textColor);

        canvas.drawText(text, centerX, centerY, paint);

        paint.setColor(previousColor);

    }

    /**
     * Same as drawLeftAlignedTextColored with white text.
     */
    public static Point drawLeftAlignedText(String text0, String text1, String text2, Paint paint, Canvas canvas, float originX, float originY,
                                            Typeface typeface, Typeface typeface2, int margin, boolean draw, int value1, int secondTextSize1, int value2) {
        return drawLeftAlignedTextColored(text0, text1, text2, paint, canvas, originX, originY, typeface, typeface2, margin, draw, value1, secondTextSize1, value2, Color.WHITE);

    }

    /**
     * Lays out three pieces from originX: text0 on top (each line stacked when it holds "\n"),
     * then text1 and text2 side by side one margin below it. Returns the width and height used
     * relative to the origin; with draw false it only measures. Leaves the paint at typeface and
     * size value2. text0 and text2 must not be null.
     */
    public static Point drawLeftAlignedTextColored(String text0, String text1, String text2, Paint paint, Canvas canvas, float originX, float originY,
                                                   Typeface typeface, Typeface typeface2, int margin, boolean draw, int value1, int secondTextSize1, int value2, int textColor) {
        Point result = new Point();
        // Nothing is measured or drawn without text1, and the returned size is 0x0.
        if (text1 == null)
            return result;

        float baseLine = originY;
        paint.setColor(textColor);
        paint.setTypeface(typeface);
        paint.setTextSize(value1);
        IntPair point0 = measureText(text0, paint);
        float maxXPosition = originX;

        // Each line's baseline advances by the font ascent, not the full line height, so lines
        // with descenders can touch the next line.
        if (text0.contains("\n")) {
            String line[] = text0.split("\n");
            if (draw) {
                baseLine = originY;
                for (int i = 0; i < line.length; i++) {
                    baseLine += measureText(line[i], paint).getSecond();
                    canvas.drawText(line[i], originX, baseLine, paint);
                }
            }

            // Measured in a second pass so the size is also computed when draw is false.
            baseLine = originY;
            for (int i = 0; i < line.length; i++) {
                String t = line[i];
                IntPair px = measureText(t, paint);
                baseLine += px.getSecond();
                maxXPosition = Math.max(maxXPosition, originX + px.getFirst());
            }

            result.x = (int) maxXPosition;
            result.y = (int) baseLine;
        } else {
            baseLine = baseLine + point0.getSecond();
            if (draw)
                canvas.drawText(text0, originX, baseLine, paint);
            result.x = (int) (originX + point0.getFirst());
            result.y = (int) baseLine;
        }

        paint.setTypeface(typeface2);
        paint.setTextSize(secondTextSize1);

        IntPair point2 = null;
        // x position where the third text starts, before the margin
        float nextX;

        float lineY = baseLine;

        // The literal "degree" inside text1 is replaced by a small stroked circle; the 6
        // characters of the marker are skipped when splitting.
        int pos = text1.indexOf("degree");
        if (pos >= 0) {
            String text11 = text1.substring(0, pos);
            String text12 = text1.substring(pos + 6);
            point2 = measureText(text11, paint);
            if (draw)
                canvas.drawText(text11, originX, margin + lineY + point2.getSecond(), paint);
            // The circle starts 2 px after the text before the marker, is centred 6 px further
            // with a radius of 3, and the text after it resumes 8 px past that start.
            float degreePos = originX + (point2.getFirst() + 2);
            if (draw) {
                // Stroke style and width are set to FILL and 1 afterwards, not to the caller's
                // original values.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                canvas.drawCircle((float) (degreePos + 6), (float) (margin + lineY + 6), (float) (3), paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1);
            }
            degreePos += 8;
            nextX = degreePos;
            // The text after the marker is measured even when draw is false, and the third text
            // follows it.
            if (text12.length() > 0) {
                point2 = measureText(text12, paint);
                if (draw)
                    canvas.drawText(text12, degreePos, margin + lineY + point2.getSecond(), paint);
                nextX = degreePos + point2.getFirst();
            }
        } else {
            point2 = measureText(text1, paint);
            if (draw)
                canvas.drawText(text1, originX, margin + lineY + point2.getSecond(), paint);
            nextX = originX + point2.getFirst();
        }

        paint.setTypeface(typeface);
        paint.setTextSize(value2);

        if (draw)
            canvas.drawText(text2, nextX + margin, margin + lineY + point2.getSecond(), paint);
        result.y = (int) Math.max(result.y, lineY + margin + point2.getSecond());
        point2 = measureText(text2, paint);
        maxXPosition = (int) Math.max(result.x, nextX + margin + point2.getFirst());

        // Both result fields become sizes relative to the origin instead of absolute positions.
        result.y = (int) (result.y - originY);
        result.x = (int) (maxXPosition - originX);

        return result;
    }

    /**
     * Like drawCenteredText's left-aligned counterpart, but centres each piece on originX; text1
     * plus text2 are centred together as one run. Returns the size used relative to the origin.
     */
    public static Point drawCenteredText(String text0, String text1, String text2, Paint paint, Canvas canvas, float originX, float originY, Typeface typeface0, Typeface typeface1,
                                         int margin, boolean draw, int textsize0, int textsize1, int textsize2, int textColor) {
        Point result = new Point();
        if (text1 == null)
            return result;
        float maxXPosition = 0;

        float baseLine = originY;
        paint.setColor(textColor);
        paint.setTypeface(typeface0);
        paint.setTextSize(textsize0);
        IntPair point0 = measureText(text0, paint);

        if (text0.contains("\n")) {

            String line[] = text0.split("\n");

            baseLine = originY;
            if (draw) {
                for (int i = 0; i < line.length; i++) {
                    // Each line of text0 is centred on its own width.
                    float x = originX - Math.round(paint.measureText(line[i]) / 2);
                    baseLine += measureText(line[i], paint).getSecond();
                    canvas.drawText(line[i], x, baseLine, paint);
                }
            }
            // Only the vertical extent is tracked for text0; result.x stays at originX, so its
            // width does not affect the returned width.
            result.x = (int) originX;
            result.y = (int) baseLine;
        } else {
            maxXPosition = originX - Math.round(point0.getFirst() / 2);
            baseLine = baseLine + point0.getSecond();
            if (draw)
                canvas.drawText(text0, maxXPosition, baseLine, paint);
            result.x = (int) originX;
            result.y = (int) baseLine;
        }
        // text2 is measured in its own font and size before switching to text1, so the combined
        // run can be centred.
        paint.setTypeface(typeface0);
        paint.setTextSize(textsize2);

        int t2Width = Math.round(paint.measureText(text2));
        paint.setTypeface(typeface1);
        paint.setTextSize(textsize1);

        IntPair point2 = null;

        float lineY = baseLine;

        int pos = text1.indexOf("degree");
        if (pos >= 0) {
            String text11 = text1.substring(0, pos);
            String text12 = text1.substring(pos + 6);
            point2 = measureText(text11, paint);

            // The 4 px shift left makes room for the degree circle drawn after the text.
            maxXPosition = originX - Math.round(point2.getFirst() / 2) - 4;
            if (draw)
                canvas.drawText(text11, maxXPosition, margin + lineY + point2.getSecond(), paint);
            //this is the position to draw a degree char
            float degreePos = maxXPosition + (point2.getFirst() + 2);

            if (draw) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                canvas.drawCircle((float) (degreePos + 6), (float) (margin + lineY + 6), (float) (3), paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1);
            }
            degreePos += 8;
            maxXPosition = degreePos;
            if (text12.length() > 0 && draw) {
                point2 = measureText(text12, paint);
                // The text after the marker follows the degree circle, and text2 follows that text.
                canvas.drawText(text12, degreePos, margin + lineY + point2.getSecond(), paint);
                maxXPosition = degreePos + point2.getFirst();
            }
        } else {
            point2 = measureText(text1, paint);

            // Half the combined width of text1 and text2, so the pair as a whole is centred; 100
            // and 40 wide put text1 at originX - 71.
            int sum = Math.round((point2.getFirst() + t2Width) / 2);
            maxXPosition = originX - sum - 1;

            if (draw)
                canvas.drawText(text1, maxXPosition, margin + lineY + point2.getSecond(), paint);
            maxXPosition = maxXPosition + point2.getFirst();
        }

        paint.setTypeface(typeface0);
        paint.setTextSize(textsize2);

        if (draw)
            canvas.drawText(text2, maxXPosition + margin + 2, margin + lineY + point2.getSecond(), paint);
        result.y = (int) Math.max(result.y, lineY + margin + point2.getSecond());
        point2 = measureText(text2, paint);
        maxXPosition = originX - Math.round(point2.getFirst() / 2);
        // The returned width takes text2 as centred on originX, not at the position where it was
        // drawn.
        maxXPosition = (int) Math.max(result.x, maxXPosition + margin + point2.getFirst());

        result.y = (int) (result.y - originY);
        result.x = (int) (maxXPosition - originX);

        return result;
    }


    /**
     * Right-aligns at originX: text0 on top, with text1 and then text2 one margin below it, text2
     * ending at the right edge. Text is always white; the result is the size used measured
     * leftward and downward from the origin.
     */
    public static Point drawRightAlignedText(String text0, String text1, String text2, Paint paint, Canvas canvas, float originX, float originY, Typeface antoneBlack, Typeface digital,
                                             int margin, boolean draw, int textsize0, int textsize1, int textsize2) {
        Point result = new Point();
        if (text1 == null)
            return result;

        paint.setColor(-1);
        paint.setTypeface(antoneBlack);
        paint.setTextSize(textsize0);
        IntPair point0 = measureText(text0, paint);

        float baseLine = originY + point0.getSecond();
        if (draw)
            canvas.drawText(text0, originX - point0.getFirst(), baseLine, paint);
        result.x = (int) (originX - point0.getFirst());
        result.y = (int) (baseLine);

        paint.setTypeface(digital);
        paint.setTextSize(textsize1);
        point0 = measureText(text1, paint);

        paint.setTypeface(antoneBlack);
        paint.setTextSize(textsize2);
        IntPair point2 = measureText(text2, paint);

        float maxXPosition = 0;
        if (draw)
            canvas.drawText(text2, originX - point2.getFirst() - margin, baseLine + margin + point0.getSecond(), paint);
        // text2 is measured from originX, but it is drawn one further margin to its left.
        maxXPosition = originX - point2.getFirst();

        paint.setTypeface(digital);
        paint.setTextSize(textsize1);

        int pos = text1.indexOf("degree");
        if (pos >= 0) {
            String text11 = text1.substring(0, pos);
            String text12 = text1.substring(pos + 6);
            IntPair partSize = measureText(text12, paint);
            if (draw)
                canvas.drawText(text12, maxXPosition - margin - partSize.getFirst(), baseLine + margin + partSize.getSecond(), paint);
            //this is the position to draw a degree char
            float degreePos = maxXPosition - margin - (partSize.getFirst() + 2 + 3);

            if (draw) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                canvas.drawCircle(degreePos, (float) (baseLine + margin + 6), (float) (3), paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1);
            }
            degreePos = degreePos - 8;
            partSize = measureText(text11, paint);
            maxXPosition = degreePos - partSize.getFirst();
            if (draw)
                canvas.drawText(text11, maxXPosition, baseLine + margin + partSize.getSecond(), paint);
        } else {
            if (draw)
                canvas.drawText(text1, maxXPosition - margin - point0.getFirst(), baseLine + margin + point0.getSecond(), paint);
            maxXPosition = maxXPosition - margin - point0.getFirst();
        }

        result.y = (int) (Math.max(result.y, baseLine + margin + point0.getSecond()));
        // The leftmost edge of either row determines the returned width.
        maxXPosition = (int) Math.min(result.x, maxXPosition);

        result.y = (int) (result.y - originY);
        result.x = (int) (originX - maxXPosition);

        return result;
    }


    /**
     * Fills a triangle: a tip at distance h in direction thetha (radians, y up), two corners at
     * distance v rotated 120 and 240 degrees, and a notch back at (x, y) between those corners.
     */
    public static void drawTriangle(float x, float y, float thetha, float h, float v, Paint paint, Canvas canvas) {
        Path path = new Path();

        float startX = (float) (x + h * Math.cos(thetha));
        float startY = (float) (y - h * Math.sin(thetha));
        path.moveTo(startX, startY);
        thetha = (float) (thetha + Math.PI * 2 / 3);
        path.lineTo((float) (x + v * Math.cos(thetha)), (float) (y - v * Math.sin(thetha)));
        path.lineTo(x, y);

        thetha = (float) (thetha + Math.PI * 2 / 3);
        path.lineTo((float) (x + v * Math.cos(thetha)), (float) (y - v * Math.sin(thetha)));
        path.lineTo(startX, startY);

        paint.setStyle(Paint.Style.FILL);

        canvas.drawPath(path, paint);
    }

    /**
     * Despite the name, fills a triangle: the apex at distance h along thetha (y down here, unlike
     * drawTriangle) and a base of width b centred at distance v on the opposite side.
     */
    public static void drawTrapezoid(float x, float y, float thetha, float h, float v, float b, Paint paint, Canvas canvas) {
        Path path = new Path();

        float startX = (float) (x + h * Math.cos(thetha));
        float startY = (float) (y + h * Math.sin(thetha));
        path.moveTo(startX, startY);

        // center of the base and its perpendicular direction
        float baseX = (float) (x - v * Math.cos(thetha));
        float baseY = (float) (y - v * Math.sin(thetha));
        float halfWidth = b / 2;
        float normal = (float) (thetha + Math.PI / 2);
        path.lineTo((float) (baseX - halfWidth * Math.cos(normal)), (float) (baseY - halfWidth * Math.sin(normal)));
        path.lineTo((float) (baseX + halfWidth * Math.cos(normal)), (float) (baseY + halfWidth * Math.sin(normal)));
        path.lineTo(startX, startY);

        paint.setStyle(Paint.Style.FILL);

        canvas.drawPath(path, paint);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Returns the tight ink width of the text and the font's ascent as a positive height; null or
     * empty gives 0 and 0.
     */
    public static IntPair measureText(String text0, Paint paint) {
        if (text0 == null || text0.equals("")) {
            IntPair pair = new IntPair();
            pair.setFirst(0);
            pair.setSecond(0);
            return pair;
        } else {
            paint.getTextBounds(text0, 0, text0.length(), textBounds);
            IntPair pair = new IntPair();
            pair.setFirst(textBounds.right - textBounds.left);
            // The height comes from the font and is the same for any text at this size, so lines
            // of mixed text share one baseline step.
            pair.setSecond((int) -paint.getFontMetrics().ascent);
            return pair;
        }
    }

    /**
     * Like measureText, but the height is the text's own ink bounds, so it varies with which
     * glyphs are present.
     */
    public static IntPair measureTextBounds(String text0, Paint paint) {
        if (text0 == null || text0.equals("")) {
            IntPair pair = new IntPair();
            pair.setFirst(0);
            pair.setSecond(0);
            return pair;
        } else {
            paint.getTextBounds(text0, 0, text0.length(), textBounds);
            IntPair pair = new IntPair();
            pair.setFirst(textBounds.right - textBounds.left);
            pair.setSecond(textBounds.bottom - textBounds.top);
            return pair;
        }

    }

    /**
     * Scales, then rotates about the origin, into a new filtered bitmap; with auto the source is
     * recycled, unless the platform returned it as the result, and callers must not use it
     * afterwards.
     */
    public static Bitmap rotateScaleBitmap(Bitmap src, float degree, float scale, boolean auto) {
        if (src == null)
            return null;

        // create new matrix object
        Matrix matrix = new Matrix();

        matrix.postScale(scale, scale);
        if(degree != 0)
            matrix.postRotate(degree);

        Bitmap b = Bitmap.createBitmap(src, 0, 0, src
                        .getWidth(), src.getHeight(), matrix, true
        );

        // recycle the source bitmap when requested, unless it is the result itself
        if(auto && b != src && !src.isRecycled()) {
            src.recycle();
        }

        return b;
    }
}
