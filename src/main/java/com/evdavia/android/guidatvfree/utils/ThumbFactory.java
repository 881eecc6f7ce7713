/*
 * Draws a square channel logo bitmap from the compact text spec in TvChannel.thumbCode. The spec
 * is split on "|": the part of the first chunk before ":" is a background hex colour, and each
 * later chunk is "size:text:textColor[:bgColor[:padding]]", with colours in hex and no "#". Rows
 * are stacked top to bottom with heights in proportion to their sizes, and each text shrinks until
 * it fits the row width. Malformed specs are not caught: bad hex or numbers, or a row chunk with
 * fewer than three fields, throw out of channelThumb.
 */
package com.evdavia.android.guidatvfree.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.evdavia.android.guidatvfree.model.TvChannel;

import java.util.ArrayList;

public class ThumbFactory {

    /**
     * Side length in pixels; 0 means unset and becomes 64 on first use. Sizes under 50 switch to
     * the compact layout.
     */
    public static int thumbSize = 0;
    static final int SHADOW_COLOR = 0x00;
    static final int SHADOW_DECREASE = 1;
    static final int SHADOW_INITIAL_ALPHA = 32;
    static final int SHADOW_SIZE = 10;

    /**
     * One row of the logo; bgColor -2 means no background rectangle.
     */
    static class ChannelThumbText {
        static final int SIZE_SMALL = 1;
        static final int SIZE_MEDIUM = 2;
        static final int SIZE_LARGE = 3;

        String text;
        int textColor = -2;
        int bgColor = -2;
        int size;
        int bgPadding = 0;
    }

    public static Bitmap channelThumb(TvChannel channel) {
        if (channel.thumbCode == null || channel.thumbCode.length() == 0) return null;
        if (thumbSize == 0) thumbSize = 64;

        Bitmap channelBitmap = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(channelBitmap);

        // parse thumb data and extract background first
        String[] chunks = channel.thumbCode.split("\\|");
        // Small thumbs ignore row sizes (each row counts as 1), shrink text 1 px per step, keep a
        // 2 px margin, and double the padding instead of multiplying it by four.
        boolean noshadow = thumbSize < 50;

        if (chunks.length > 0) {
            // E.g. "003399" fills the whole bitmap with that colour; an empty first field leaves
            // it transparent.
            String[] background = chunks[0].split("\\:");

            if (background[0].length() > 0) {
                int backgroundColor = Color.parseColor("#" + background[0]);
                canvas.drawColor(backgroundColor);
            }

            ArrayList<Bitmap> shadows_list = new ArrayList<Bitmap>();

            // cycle channel text data
            ArrayList<ChannelThumbText> channel_text_list = new ArrayList<ChannelThumbText>();
            Paint text_paint = new Paint();
            text_paint.setStyle(Paint.Style.FILL);
            text_paint.setAntiAlias(true);
            text_paint.setTextAlign(Paint.Align.CENTER);
            Paint txt_paint = new Paint();
            txt_paint.setStyle(Paint.Style.FILL);
            txt_paint.setAntiAlias(true);
            txt_paint.setTextAlign(Paint.Align.CENTER);
            Paint shader_p = new Paint();
            shader_p.setStyle(Paint.Style.FILL);
            if (chunks.length > 1) {
                int total_chunks_size = 0;
                String[] channel_text = null;
                ChannelThumbText text_box;

                for (int i = 1; i < chunks.length; i++) {
                    channel_text = chunks[i].split(":");
                    text_box = new ChannelThumbText();
                    // first get chunk size and validate
                    // 1 -> small
                    // 2 -> medium
                    // 3 -> large
                    text_box.size = noshadow ? 1 : Integer.parseInt(channel_text[0], 10);
                    total_chunks_size += text_box.size;

                    text_box.text = channel_text[1];
                    text_box.textColor = Color.parseColor("#" + channel_text[2]);

                    // count also some extra properties depending on array size
                    if (channel_text.length > 3) {
                        text_box.bgColor = Color.parseColor("#" + channel_text[3]);

                        if (channel_text.length > 4) {
                            // Padding units: "1" becomes 4 px, or 2 px on small thumbs.
                            text_box.bgPadding = Integer.parseInt(channel_text[4], 10) * (noshadow ? 2 : 4);
                        }
                    }

                    channel_text_list.add(text_box);
                }

                // all text data collected
                // print data, now! from top to bottom
                int remaining_space = thumbSize;
                // Integer division: 64 px with row sizes 1 and 2 gives a total of 3 and
                // cell_height 21, so rows are 21 and 42 px and the last 1 px stays empty. A total
                // of 0 throws ArithmeticException.
                int cell_height = (int) Math.floor(thumbSize / total_chunks_size);
                int cell_width = thumbSize;
                int current_cell = 0;
                int font_size;

                for (int i = 0; i < channel_text_list.size(); i++) {
                    text_box = channel_text_list.get(i);
                    // 1st off, draw the text background rectangle
                    int area_height = cell_height * text_box.size;

                    // At 64 px this leaves 64 - 6 = 58 px for text; small thumbs leave the width
                    // minus 2.
                    int desired_width = noshadow ? cell_width - 2 : cell_width - cell_width / 10;

                    // if background is not fully transparent, then we will draw text background rectangle
                    if (text_box.bgColor != -2) {
                        int bg_color = text_box.bgColor;
                        shader_p.setColor(bg_color);
                        // The rectangle is inset by bgPadding on every side within its row, and
                        // the padding also narrows the text width by twice its value.
                        canvas.drawRect(0 + text_box.bgPadding, current_cell + text_box.bgPadding, cell_width - text_box.bgPadding, current_cell + area_height - text_box.bgPadding, shader_p);
                        if (text_box.bgPadding > 0)
                            desired_width -= text_box.bgPadding * 2;
                    }

                    // this box does not contain any text
                    if (text_box.text == null || text_box.text.length() <= 0) {
                        current_cell += area_height;
                        continue;
                    }

                    // override font size
                    font_size = text_box.size * cell_height - (text_box.size * 2);

                    // The font starts near the row height: a size 2 row with cell_height 21 starts
                    // at 2*21 - 4 = 38.
                    int truetype_width = 0;
                    int left_space = noshadow ? 1 : 2;
                    Rect bounds = new Rect();

                    // Shrinks by left_space per pass until the measured width fits or the size
                    // drops to 7 or below, so very long text can still run past the edges.
                    do {
                        text_paint.setTextSize(font_size);
                        text_paint.getTextBounds(text_box.text, 0, text_box.text.length(), bounds);
                        truetype_width = bounds.width();
                        if (truetype_width > desired_width)
                        {
                            font_size -= left_space;        // the lesser this value, the slower it gets..
                        }
                    } while (truetype_width > desired_width && font_size > 7);

                    // remaining_space still equals thumbSize, so x is the horizontal centre under
                    // CENTER alignment, and subtracting half of ascent plus descent moves the
                    // baseline so the glyphs sit centred in the row.
                    text_paint.setColor(text_box.textColor);

                    // center text vertically within its area
                    canvas.drawText(text_box.text, remaining_space / 2, current_cell + area_height / 2 - (text_paint.descent() + text_paint.ascent()) / 2.0F, text_paint);
                    current_cell += area_height;
                }
            }
        }

        return channelBitmap;
    }
}
