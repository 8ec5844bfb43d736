/*
 * Renders a small markup of font color tags, bold tags and br tags as individually drawn
 * characters laid out in justified lines. setText runs parseText, which turns the string into a
 * flat list of per-character cells carrying color, bold and line-break flags, then requests
 * layout. onMeasure passes the width to measureHeight, which measures each cell, splits the cells
 * into lines, spreads each full line's leftover width between its characters and returns the
 * height needed. onDraw walks those lines, so widths and lines are valid only after a measure pass
 * on the current text.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * a view for aligned paragraph text
 */
public class AlignTextView extends View {

    /**
     * Pixel size of one sp and one dp on this display, used to convert setter arguments.
     */
    private final float sp;
    private final float dp;
    private float textSize;
    private float horizontalPadding;
    private float verticalPadding;
    private float lineSpacing;
    private int textColor;
    private String text = "";
    private final Paint paint;
    private List<Line> lines = new ArrayList<>();
    private List<CharCell> cells = new ArrayList<>();
    private float lineHeight;

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1,
                                       getResources().getDisplayMetrics());
        dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                                       getResources().getDisplayMetrics());

        initPaint();
    }

    private void initPaint() {
        textSize = 13 * sp;
        horizontalPadding = 1 * dp;
        verticalPadding = 1 * dp;
        // Starts at a tenth of the text size in pixels; setTextSize does not recompute it.
        lineSpacing = 0.1f * textSize;
        textColor = Color.BLACK;
        text = "";
        parseText();
        updateFontMetrics();
        paint.setColor(textColor);
        paint.setTextSize(textSize);
    }

    private float measureHeight(float viewWidth) {
        lines.clear();

        float usedWidth = 0f;
        int startIndex = 0, numOfLine = 0;
        final float viewRealWidth = viewWidth - (2 * horizontalPadding);

        for (int i = 0; i < cells.size(); i++) {
            final CharCell cell = cells.get(i);
            // A br cell ends the current line without being part of it and without stretching it.
            if (cell.lineBreak) {
                lines.add(createLine(startIndex, i, 0));

                startIndex = i + 1;
                usedWidth = 0f;
                numOfLine++;
            } else {
                // Measured with the typeface it will be drawn with, so bold characters get their
                // wider width.
                paint.setTypeface(cell.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                cell.width = paint.measureText(cell.text);

                usedWidth += cell.width;
                if (usedWidth <= viewRealWidth) {
                    continue;
                }

                // The overflowing cell starts the next line; the finished line gets the width left
                // before that cell divided by its cell count, e.g. a 100px line with cells 30, 30,
                // 30 and a 20px fourth gives (100 - 110 + 20) / 3 ≈ 3.33px after each cell.
                final float padding = (viewRealWidth - usedWidth + cell.width) / (i - startIndex);

                lines.add(createLine(startIndex, i, padding));

                usedWidth = cell.width;
                startIndex = i;
                numOfLine++;
            }
        }

        // The remaining cells, possibly none, form the last line, which is left unstretched.
        lines.add(createLine(startIndex, cells.size(), 0));

        // numOfLine counts breaks, so there are numOfLine + 1 lines and numOfLine gaps; three
        // lines of height 20 with spacing 2 and vertical padding 1 give 60 + 4 + 2 = 66.
        final float textHeight = lineHeight * (numOfLine + 1);
        final float spacing = lineSpacing * numOfLine;
        final float enhanceHeight = (verticalPadding * 2);

        return textHeight + spacing + enhanceHeight;
    }

    private  Line createLine(int inclusive, int exclusive, float newPadding) {
        final Line line = new Line();
        line.cells = new CharCell[exclusive - inclusive];
        line.extraSpacing = newPadding;

        for (int i = inclusive; i < exclusive; i++) {
            line.cells[i - inclusive] = cells.get(i);
        }

        return line;
    }

    /**
     * A null argument is ignored and the current text is kept.
     */
    public void setText(String text) {
        if (text == null) {
            return;
        }

        this.text = text;
        parseText();
        updateFontMetrics();
        requestLayout();
    }

    /**
     * Takes dp and stores pixels; no layout is requested, so the value applies from the next
     * measure and draw.
     */
    public void setVerticalPadding(float padding) {
        verticalPadding = padding * dp;
    }

    public void setTextSize(float sizeSp) {
        textSize = sizeSp * sp;
        updateFontMetrics();
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);

        // The first baseline sits textSize below the top padding; each later one moves down by
        // line height plus spacing.
        float scrollY = verticalPadding + textSize;
        for (int i = 0; i < lines.size(); i++) {
            final Line cells = lines.get(i);
            drawLine(canvas, cells, scrollY);
            scrollY += lineHeight + lineSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the width spec's size whatever its mode and forces an exact height computed from
        // the text, truncated to int.
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);

        final int totalHeight = (int) measureHeight(viewWidth);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Taken from the bold typeface, so plain and bold lines share one height.
     */
    private void updateFontMetrics() {
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        final Paint.FontMetrics metrics = paint.getFontMetrics();

        lineHeight = metrics.bottom - metrics.top;
    }

    public void setLineSpacing(float spacingDp) {
        lineSpacing = spacingDp * dp;
    }

    /**
     * Cells copy the color when parsed and drawLine applies each cell's own color, so the change
     * affects only text set afterwards.
     */
    public void setTextColor(int color) {
        textColor = color;

        paint.setColor(textColor);
    }

    private void drawLine(Canvas canvas, Line line, float baselineY) {
        int length = line.cells.length;
        float scrollX = horizontalPadding;

        for (int i = 0; i < length; i++) {
            final CharCell cell = line.cells[i];

            Typeface typeface = cell.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
            paint.setTypeface(typeface);
            paint.setColor(cell.color);
            canvas.drawText(cell.text, scrollX, baselineY, paint);

            scrollX += cell.width + line.extraSpacing;
        }
    }

    public void setHorizontalPadding(float padding) {
        horizontalPadding = dp * padding;
    }

    private void parseText() {
        cells.clear();
        // Alternatives in order: colored font, bold wrapping colored font, bold alone, and br;
        // inner text may not contain whitespace, and non-matching markup stays as plain
        // characters, tags included. Color values must be accepted by Color.parseColor, which
        // otherwise throws IllegalArgumentException.
        final Pattern pattern = Pattern.compile(
                "<font\\s+?color=[\"'](\\S+?)[\"']\\s*?>(\\S+?)</font\\s*?>" +     // text with color
                "|<b\\s*?>\\s*?<font\\s+?color=[\"'](\\S+?)[\"']\\s*?>(\\S+?)</font\\s*?>\\s*?</b\\s*?>" +
                "|<b\\s*?>(\\S*?)</b\\s*?>" +  // text with bold effect
                "|<br\\s*?/\\s*?>"                                          // new line
        );
        List<TextSpan> spans = new ArrayList<TextSpan>();

        final Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            final TextSpan span = new TextSpan();
            span.source = matcher.group(0);
            if (matcher.group(1) != null) {
                span.color = Color.parseColor(matcher.group(1));
                span.text = matcher.group(2);
            } else if (matcher.group(3) != null) {
                span.color = Color.parseColor(matcher.group(3));
                span.text = matcher.group(4);
                span.bold = true;
            } else if (matcher.group(5) != null) {
                span.text = matcher.group(5);
                span.bold = true;
                span.color = textColor;
            } else {
                // Only br leaves every capture group null; "enter" is the marker the second pass
                // turns into a line break cell.
                span.text = "enter";
            }
            spans.add(span);
        }

        int head = 0;
        for (TextSpan span : spans) {
            // Searches from the end of the previous match; the characters in between become plain
            // cells in the default color.
            final int position = text.indexOf(span.source, head);
            // parse unattached text
            for (int j = head; j < position; j++) {
                final CharCell characterEntry = new CharCell(textColor);
                characterEntry.text = String.valueOf(text.charAt(j));
                cells.add(characterEntry);
            }
            head = position + span.source.length();
            // An empty bold tag adds no cell but head has already moved past its markup.
            if (span.text.isEmpty()) {
                continue;
            }

            if (span.text.equals("enter")) { // parse new line as a line break
                final CharCell characterEntry = new CharCell(textColor);
                characterEntry.text = "";
                characterEntry.lineBreak = true;
                cells.add(characterEntry);
            } else {
                // parse font text as span
                for (char c : span.text.toCharArray()) {
                    final String str = String.valueOf(c);
                    final CharCell characterEntry = new CharCell(textColor);
                    characterEntry.text = str;
                    characterEntry.color = span.color;
                    characterEntry.bold = span.bold;
                    cells.add(characterEntry);
                }
            }
        }

        // parse the tail of text
        for (int j = head; j < text.length(); j++) {
            final CharCell characterEntry = new CharCell(textColor);
            characterEntry.text = String.valueOf(text.charAt(j));
            cells.add(characterEntry);
        }
    }

    /**
     * One laid-out row: its cells and the extra gap drawn after each cell.
     */
    private static class Line {
        CharCell[] cells;
        float extraSpacing;
    }

    private static class CharCell {
        String text;
        float width;
        boolean lineBreak;
        int color;
        boolean bold;

        CharCell(int defaultColor) {
            color = defaultColor;
        }
    }

    private static class TextSpan {
        String source;
        String text;
        int color;
        boolean bold;
    }
}
