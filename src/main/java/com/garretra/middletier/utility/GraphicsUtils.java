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
            return (textWidth - letterWidth) / (text.length() - 1);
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
    public static Point drawLeftAlignedText(String label, String value, String unit, Paint paint, Canvas canvas, float originX, float originY,
                                            Typeface labelTypeface, Typeface valueTypeface, int margin, boolean draw, int labelTextSize, int valueTextSize, int unitTextSize) {
        return drawLeftAlignedTextColored(label, value, unit, paint, canvas, originX, originY, labelTypeface, valueTypeface, margin, draw, labelTextSize, valueTextSize, unitTextSize, Color.WHITE);

    }

    /**
     * Lays out three pieces from originX: label on top (each line stacked when it holds "\n"),
     * then value and unit side by side one margin below it. Returns the width and height used
     * relative to the origin; with draw false it only measures. Leaves the paint at labelTypeface
     * and size unitTextSize. label and unit must not be null.
     */
    public static Point drawLeftAlignedTextColored(String label, String value, String unit, Paint paint, Canvas canvas, float originX, float originY,
                                                   Typeface labelTypeface, Typeface valueTypeface, int margin, boolean draw, int labelTextSize, int valueTextSize, int unitTextSize, int textColor) {
        Point result = new Point();
        // Nothing is measured or drawn without a value, and the returned size is 0x0.
        if (value == null)
            return result;

        float baseLine = originY;
        paint.setColor(textColor);
        paint.setTypeface(labelTypeface);
        paint.setTextSize(labelTextSize);
        IntPair labelSize = measureText(label, paint);
        float maxXPosition = originX;

        // Each line's baseline advances by the font ascent, not the full line height, so lines
        // with descenders can touch the next line.
        if (label.contains("\n")) {
            String lines[] = label.split("\n");
            if (draw) {
                baseLine = originY;
                for (int i = 0; i < lines.length; i++) {
                    baseLine += measureText(lines[i], paint).getSecond();
                    canvas.drawText(lines[i], originX, baseLine, paint);
                }
            }

            // Measured in a second pass so the size is also computed when draw is false.
            baseLine = originY;
            for (int i = 0; i < lines.length; i++) {
                IntPair lineSize = measureText(lines[i], paint);
                baseLine += lineSize.getSecond();
                maxXPosition = Math.max(maxXPosition, originX + lineSize.getFirst());
            }

            result.x = (int) maxXPosition;
            result.y = (int) baseLine;
        } else {
            baseLine = baseLine + labelSize.getSecond();
            if (draw)
                canvas.drawText(label, originX, baseLine, paint);
            result.x = (int) (originX + labelSize.getFirst());
            result.y = (int) baseLine;
        }

        paint.setTypeface(valueTypeface);
        paint.setTextSize(valueTextSize);

        IntPair partSize = null;
        // x position where the third text starts, before the margin
        float nextX;

        float lineY = baseLine;

        // The literal "degree" inside value is replaced by a small stroked circle; the 6
        // characters of the marker are skipped when splitting.
        int pos = value.indexOf("degree");
        if (pos >= 0) {
            String valueBeforeDegree = value.substring(0, pos);
            String valueAfterDegree = value.substring(pos + 6);
            partSize = measureText(valueBeforeDegree, paint);
            if (draw)
                canvas.drawText(valueBeforeDegree, originX, margin + lineY + partSize.getSecond(), paint);
            // The circle starts 2 px after the text before the marker, is centred 6 px further
            // with a radius of 3, and the text after it resumes 8 px past that start.
            float degreePos = originX + (partSize.getFirst() + 2);
            if (draw) {
                // Stroke style and width are set to FILL and 1 afterwards, not to the caller's
                // original values.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                canvas.drawCircle(degreePos + 6, margin + lineY + 6, 3, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1);
            }
            degreePos += 8;
            nextX = degreePos;
            // The text after the marker is measured even when draw is false, and the third text
            // follows it.
            if (valueAfterDegree.length() > 0) {
                partSize = measureText(valueAfterDegree, paint);
                if (draw)
                    canvas.drawText(valueAfterDegree, degreePos, margin + lineY + partSize.getSecond(), paint);
                nextX = degreePos + partSize.getFirst();
            }
        } else {
            partSize = measureText(value, paint);
            if (draw)
                canvas.drawText(value, originX, margin + lineY + partSize.getSecond(), paint);
            nextX = originX + partSize.getFirst();
        }

        paint.setTypeface(labelTypeface);
        paint.setTextSize(unitTextSize);

        if (draw)
            canvas.drawText(unit, nextX + margin, margin + lineY + partSize.getSecond(), paint);
        result.y = (int) Math.max(result.y, lineY + margin + partSize.getSecond());
        partSize = measureText(unit, paint);
        maxXPosition = (int) Math.max(result.x, nextX + margin + partSize.getFirst());

        // Both result fields become sizes relative to the origin instead of absolute positions.
        result.y = (int) (result.y - originY);
        result.x = (int) (maxXPosition - originX);

        return result;
    }

    /**
     * Like drawLeftAlignedTextColored, but centres each piece on originX; value plus unit are
     * centred together as one run. Returns the size used relative to the origin.
     */
    public static Point drawCenteredText(String label, String value, String unit, Paint paint, Canvas canvas, float originX, float originY, Typeface labelTypeface, Typeface valueTypeface,
                                         int margin, boolean draw, int labelTextSize, int valueTextSize, int unitTextSize, int textColor) {
        Point result = new Point();
        if (value == null)
            return result;
        float maxXPosition = 0;

        float baseLine = originY;
        paint.setColor(textColor);
        paint.setTypeface(labelTypeface);
        paint.setTextSize(labelTextSize);
        IntPair labelSize = measureText(label, paint);

        if (label.contains("\n")) {

            String lines[] = label.split("\n");

            baseLine = originY;
            if (draw) {
                for (int i = 0; i < lines.length; i++) {
                    // Each line of the label is centred on its own width.
                    float x = originX - Math.round(paint.measureText(lines[i]) / 2);
                    baseLine += measureText(lines[i], paint).getSecond();
                    canvas.drawText(lines[i], x, baseLine, paint);
                }
            }
            // Only the vertical extent is tracked for the label; result.x stays at originX, so its
            // width does not affect the returned width.
            result.x = (int) originX;
            result.y = (int) baseLine;
        } else {
            maxXPosition = originX - Math.round(labelSize.getFirst() / 2);
            baseLine = baseLine + labelSize.getSecond();
            if (draw)
                canvas.drawText(label, maxXPosition, baseLine, paint);
            result.x = (int) originX;
            result.y = (int) baseLine;
        }
        // The unit is measured in its own font and size before switching to the value, so the
        // combined run can be centred.
        paint.setTypeface(labelTypeface);
        paint.setTextSize(unitTextSize);

        int unitWidth = Math.round(paint.measureText(unit));
        paint.setTypeface(valueTypeface);
        paint.setTextSize(valueTextSize);

        IntPair partSize = null;

        float lineY = baseLine;

        int pos = value.indexOf("degree");
        if (pos >= 0) {
            String valueBeforeDegree = value.substring(0, pos);
            String valueAfterDegree = value.substring(pos + 6);
            partSize = measureText(valueBeforeDegree, paint);

            // The 4 px shift left makes room for the degree circle drawn after the text.
            maxXPosition = originX - Math.round(partSize.getFirst() / 2) - 4;
            if (draw)
                canvas.drawText(valueBeforeDegree, maxXPosition, margin + lineY + partSize.getSecond(), paint);
            //this is the position to draw a degree char
            float degreePos = maxXPosition + (partSize.getFirst() + 2);

            if (draw) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                canvas.drawCircle(degreePos + 6, margin + lineY + 6, 3, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1);
            }
            degreePos += 8;
            maxXPosition = degreePos;
            if (valueAfterDegree.length() > 0 && draw) {
                partSize = measureText(valueAfterDegree, paint);
                // The text after the marker follows the degree circle, and the unit follows that text.
                canvas.drawText(valueAfterDegree, degreePos, margin + lineY + partSize.getSecond(), paint);
                maxXPosition = degreePos + partSize.getFirst();
            }
        } else {
            partSize = measureText(value, paint);

            // Half the combined width of value and unit, so the pair as a whole is centred; 100
            // and 40 wide put value at originX - 71.
            int halfWidth = Math.round((partSize.getFirst() + unitWidth) / 2);
            maxXPosition = originX - halfWidth - 1;

            if (draw)
                canvas.drawText(value, maxXPosition, margin + lineY + partSize.getSecond(), paint);
            maxXPosition = maxXPosition + partSize.getFirst();
        }

        paint.setTypeface(labelTypeface);
        paint.setTextSize(unitTextSize);

        if (draw)
            canvas.drawText(unit, maxXPosition + margin + 2, margin + lineY + partSize.getSecond(), paint);
        result.y = (int) Math.max(result.y, lineY + margin + partSize.getSecond());
        partSize = measureText(unit, paint);
        maxXPosition = originX - Math.round(partSize.getFirst() / 2);
        // The returned width takes the unit as centred on originX, not at the position where it was
        // drawn.
        maxXPosition = (int) Math.max(result.x, maxXPosition + margin + partSize.getFirst());

        result.y = (int) (result.y - originY);
        result.x = (int) (maxXPosition - originX);

        return result;
    }


    /**
     * Right-aligns at originX: label on top, with value and then unit one margin below it, unit
     * ending at the right edge. Text is always white; the result is the size used measured
     * leftward and downward from the origin.
     */
    public static Point drawRightAlignedText(String label, String value, String unit, Paint paint, Canvas canvas, float originX, float originY, Typeface labelTypeface, Typeface valueTypeface,
                                             int margin, boolean draw, int labelTextSize, int valueTextSize, int unitTextSize) {
        Point result = new Point();
        if (value == null)
            return result;

        paint.setColor(Color.WHITE);
        paint.setTypeface(labelTypeface);
        paint.setTextSize(labelTextSize);
        IntPair size = measureText(label, paint);

        float baseLine = originY + size.getSecond();
        if (draw)
            canvas.drawText(label, originX - size.getFirst(), baseLine, paint);
        result.x = (int) (originX - size.getFirst());
        result.y = (int) (baseLine);

        paint.setTypeface(valueTypeface);
        paint.setTextSize(valueTextSize);
        size = measureText(value, paint);

        paint.setTypeface(labelTypeface);
        paint.setTextSize(unitTextSize);
        IntPair unitSize = measureText(unit, paint);

        float maxXPosition = 0;
        if (draw)
            canvas.drawText(unit, originX - unitSize.getFirst() - margin, baseLine + margin + size.getSecond(), paint);
        // The unit is measured from originX, but it is drawn one further margin to its left.
        maxXPosition = originX - unitSize.getFirst();

        paint.setTypeface(valueTypeface);
        paint.setTextSize(valueTextSize);

        int pos = value.indexOf("degree");
        if (pos >= 0) {
            String valueBeforeDegree = value.substring(0, pos);
            String valueAfterDegree = value.substring(pos + 6);
            IntPair partSize = measureText(valueAfterDegree, paint);
            if (draw)
                canvas.drawText(valueAfterDegree, maxXPosition - margin - partSize.getFirst(), baseLine + margin + partSize.getSecond(), paint);
            //this is the position to draw a degree char
            float degreePos = maxXPosition - margin - (partSize.getFirst() + 2 + 3);

            if (draw) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                canvas.drawCircle(degreePos, baseLine + margin + 6, 3, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1);
            }
            degreePos = degreePos - 8;
            partSize = measureText(valueBeforeDegree, paint);
            maxXPosition = degreePos - partSize.getFirst();
            if (draw)
                canvas.drawText(valueBeforeDegree, maxXPosition, baseLine + margin + partSize.getSecond(), paint);
        } else {
            if (draw)
                canvas.drawText(value, maxXPosition - margin - size.getFirst(), baseLine + margin + size.getSecond(), paint);
            maxXPosition = maxXPosition - margin - size.getFirst();
        }

        result.y = (int) (Math.max(result.y, baseLine + margin + size.getSecond()));
        // The leftmost edge of either row determines the returned width.
        maxXPosition = (int) Math.min(result.x, maxXPosition);

        result.y = (int) (result.y - originY);
        result.x = (int) (originX - maxXPosition);

        return result;
    }


    /**
     * Fills a triangle: a tip at tipDistance in direction angle (radians, y up), two corners at
     * cornerDistance rotated 120 and 240 degrees, and a notch back at (x, y) between those corners.
     */
    public static void drawTriangle(float x, float y, float angle, float tipDistance, float cornerDistance, Paint paint, Canvas canvas) {
        Path path = new Path();

        float startX = (float) (x + tipDistance * Math.cos(angle));
        float startY = (float) (y - tipDistance * Math.sin(angle));
        path.moveTo(startX, startY);
        angle = (float) (angle + Math.PI * 2 / 3);
        path.lineTo((float) (x + cornerDistance * Math.cos(angle)), (float) (y - cornerDistance * Math.sin(angle)));
        path.lineTo(x, y);

        angle = (float) (angle + Math.PI * 2 / 3);
        path.lineTo((float) (x + cornerDistance * Math.cos(angle)), (float) (y - cornerDistance * Math.sin(angle)));
        path.lineTo(startX, startY);

        paint.setStyle(Paint.Style.FILL);

        canvas.drawPath(path, paint);
    }

    /**
     * Despite the name, fills a triangle: the apex at tipDistance along angle (y down here, unlike
     * drawTriangle) and a base baseWidth wide centred at baseDistance on the opposite side.
     */
    public static void drawTrapezoid(float x, float y, float angle, float tipDistance, float baseDistance, float baseWidth, Paint paint, Canvas canvas) {
        Path path = new Path();

        float startX = (float) (x + tipDistance * Math.cos(angle));
        float startY = (float) (y + tipDistance * Math.sin(angle));
        path.moveTo(startX, startY);

        // center of the base and its perpendicular direction
        float baseX = (float) (x - baseDistance * Math.cos(angle));
        float baseY = (float) (y - baseDistance * Math.sin(angle));
        float halfWidth = baseWidth / 2;
        float normal = (float) (angle + Math.PI / 2);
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
    public static IntPair measureText(String text, Paint paint) {
        if (text == null || text.equals("")) {
            IntPair pair = new IntPair();
            pair.setFirst(0);
            pair.setSecond(0);
            return pair;
        } else {
            paint.getTextBounds(text, 0, text.length(), textBounds);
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
    public static IntPair measureTextBounds(String text, Paint paint) {
        if (text == null || text.equals("")) {
            IntPair pair = new IntPair();
            pair.setFirst(0);
            pair.setSecond(0);
            return pair;
        } else {
            paint.getTextBounds(text, 0, text.length(), textBounds);
            IntPair pair = new IntPair();
            pair.setFirst(textBounds.right - textBounds.left);
            pair.setSecond(textBounds.bottom - textBounds.top);
            return pair;
        }

    }

    /**
     * Scales, then rotates about the origin, into a new filtered bitmap; with recycleSource the
     * source is recycled, unless the platform returned it as the result, and callers must not use it
     * afterwards.
     */
    public static Bitmap rotateScaleBitmap(Bitmap src, float degree, float scale, boolean recycleSource) {
        if (src == null)
            return null;

        // create new matrix object
        Matrix matrix = new Matrix();

        matrix.postScale(scale, scale);
        if(degree != 0)
            matrix.postRotate(degree);

        Bitmap result = Bitmap.createBitmap(src, 0, 0, src
                        .getWidth(), src.getHeight(), matrix, true
        );

        // recycle the source bitmap when requested, unless it is the result itself
        if(recycleSource && result != src && !src.isRecycled()) {
            src.recycle();
        }

        return result;
    }
}
