/*
 * Slider widget that shows and edits one integer between min and max. For kind 0 or above the
 * value is a game option read and written through HG; for a negative kind it is kept in the
 * widget, and style 2 also turns the kind into a stat index. measure sizes the widget for one of
 * three layouts chosen by style. paint draws that layout into the rectangle held in Panel's static
 * fields, moving and shrinking it as it goes so that later steps land below or beside earlier
 * ones. handleKey steps the value and passes it to setValue, which clamps it, stores it and plays
 * an effect for some kinds.
 */
package unnamed;

import game.HG;

import javax.microedition.lcdui.Graphics;

public final class SliderGauge extends Widget {
    /**
     * Non-negative values index the HG option that holds the live value; negative values keep it
     * in the value field, and style 2 reads stat index -kind-1 from them, so kind -1 is stat 0.
     */
    private byte kind;
    private int min;
    private int max;
    private int stepSize;
    /**
     * Read only when kind is negative; for other kinds getValue asks HG instead.
     */
    private int value;
    /**
     * 0 is the percentage-text layout, 1 the side-icon layout set by the icon constructor, 2 the
     * stat layout set by setEditable.
     */
    private byte style;
    /**
     * Packs an image id in the low 16 bits and a frame in the high 16 bits, as paint unpacks it;
     * -1 means no icon and no reserved width.
     */
    private int leftIcon;
    private int rightIcon;
    /**
     * Vertical shift that centres the bar against taller side icons in style 1; measure sets it
     * and paint adds it to the bar's y.
     */
    private int labelOffset;

    private SliderGauge() {
        this.style = 0;
        this.labelOffset = 0;
    }

    /**
     * A non-zero barCount replaces step with the range split into that many steps, rounded down.
     * For example, min 0, max 100 and barCount 10 give step 10, and min 0, max 10 and barCount 4
     * give 2. A barCount larger than the range gives 0, and then the keys change nothing.
     */
    public SliderGauge(byte kind, int min, int max, int step, int barCount) {
        this.style = 0;
        this.labelOffset = 0;
        this.focused = true;
        if (barCount != 0) {
            step = (max - min) / barCount;
        }
        this.kind = kind;
        this.min = min;
        this.max = max;
        this.stepSize = step;
    }

    public SliderGauge(byte kind, int min, int max, int step, int barCount, int leftIcon, int rightIcon) {
        this(kind, min, max, step, barCount);
        // Passing -1 for both icons selects a default pair instead of none; any other pair,
        // including a single -1, is kept as given.
        if (leftIcon == -1 && rightIcon == -1) {
            leftIcon = 120;
            rightIcon = 65656;
        }
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.style = 1;
    }

    /**
     * Switches to the stat layout, whose paint still draws leftIcon and rightIcon beside its text.
     */
    public final void setEditable(byte mode) {
        this.style = 2;
    }

    @Override
    public final void measure() {
        // Every layout starts from the bar image height; styles 1 and 2 later add 6 for the
        // 3-pixel inset that paint applies on each side.
        this.height = Screen.imageHeight(16);
        switch (this.style) {
            case 0:
                this.height += Screen.fontHeight(2);
                return;
            case 1:
                this.height = Math.max(Screen.imageHeight(16), Screen.imageHeight(120));
                // Half the height difference between icon and bar, so a 20-pixel icon and a
                // 10-pixel bar give 5; a bar taller than the icon would give a negative value,
                // which is clamped to 0.
                this.labelOffset = (Screen.imageHeight(120) - Screen.imageHeight(16)) / 2;
                if (this.labelOffset < 0) {
                    this.labelOffset = 0;
                }
                // When active, the row also needs room for the label line that paint draws under
                // the bar in this style.
                if (this.isActive()) {
                    this.height = Math.max(Screen.imageHeight(120), Screen.imageHeight(16) + Screen.fontHeight(1) + this.labelOffset + 3);
                }
                this.height += 6;
                return;
            case 2:
                // The left column holds the stat icon, a 3-pixel gap and the gauge. The right
                // column holds the bar, a text line and half of the marker image. The taller
                // column sets the height.
                final int iconHeight = 0 + Screen.imageHeight(87);
                int contentHeight = iconHeight + Screen.imageHeight(101);
                contentHeight += 3;
                this.height += Screen.fontHeight(2);
                this.height += Screen.imageHeight(15) / 2;
                this.height = Math.max(this.height, contentHeight);
                this.height += 6;
                break;
        }
    }

    @Override
    public final boolean handleKey(final int key, final boolean released) {
        int value = this.getValue();
        final int previous = value;
        // Only presses move the value; key 3 steps down and key 4 steps up, each clamped, so with
        // step 10 and max 100 the value 95 becomes 105 and then 100.
        if (!released) {
            switch (key) {
                case 3: {
                    if ((value -= this.stepSize) < this.min) {
                        value = this.min;
                        break;
                    }
                    break;
                }
                case 4: {
                    if ((value += this.stepSize) > this.max) {
                        value = this.max;
                    }
                    break;
                }
            }
        }
        // setValue runs only on a real change, so holding a key at a limit writes no option and
        // plays no effect.
        if (previous != value) {
            this.setValue(value);
        }
        // Reports false for every key, including ones that moved the value.
        return false;
    }

    public final void setValue(int newValue) {
        // Clamps before storing, so values set from outside the key handler also stay within
        // min..max.
        if (newValue > this.max) {
            newValue = this.max;
        }
        if (newValue < this.min) {
            newValue = this.min;
        }
        System.out.println("ssssssssss");
        this.value = newValue;
        // Non-negative kinds are written through HG. Kinds 4 and 5 then play an effect: kind 4
        // passes 1 or 2 depending on flag 13, and kind 5 passes 25.
        if (this.kind >= 0) {
            HG.setOption(this.kind, newValue);
            switch (this.kind) {
                case 4: {
                    Effects.play(this.kind, (!Flags.isEnabled(13) ? 2 : 1));
                    return;
                }
                case 5: {
                    Effects.play(this.kind, 25);
                    break;
                }
            }
        }
    }

    public final int getValue() {
        // Non-negative kinds read the option on every call, so changes made elsewhere show up in
        // the next paint.
        if (this.kind >= 0) {
            return HG.getOption(this.kind);
        }
        return this.value;
    }

    public final int getKind() {
        return this.kind;
    }

    @Override
    public final void paint(final Graphics graphics) {
        // Both side widths default to the arrow image width, so the default layout keeps room for
        // its arrows even while they are hidden; styles 1 and 2 replace them.
        int leftWidth = Screen.imageWidth(18);
        int rightWidth = leftWidth;
        final int value = this.getValue();
        switch (this.style) {
            case 1: {
                final int marginX = Screen.imageWidth(7);
                final int marginY = Screen.imageHeight(7);
                // Vertical centre of the row that measure sized, plus the 3-pixel top margin.
                final int iconY = Math.max(Screen.imageHeight(16), Screen.imageHeight(120)) / 2 + 3;
                leftWidth = ((this.leftIcon == -1) ? 0 : Screen.imageWidth(this.leftIcon & 0xFFFF));
                rightWidth = (this.rightIcon == -1) ? 0 : Screen.imageWidth(this.rightIcon & 0xFFFF);
                // The highlight panel is inset by image 7's size on each side and drawn before the
                // icons, so the icons sit on top of it.
                if (this.isActive()) {
                    Screen.drawPanel(graphics, Panel.left + marginX, Panel.top + marginY, Panel.width - (marginX << 1), Panel.height - (marginY << 1), 7, 60, Screen.color(12));
                }
                // Applies the 3-pixel side margin that measure added; the bar and label positions
                // below rely on the narrowed rectangle.
                Panel.width -= 6;
                Panel.left += 3;
                if (this.leftIcon != -1) {
                    Screen.drawSprite(graphics, Panel.left, Panel.top + iconY, this.leftIcon & 0xFFFF, this.leftIcon >> 16 & 0xFFFF, 6);
                }
                if (this.rightIcon != -1) {
                    Screen.drawSprite(graphics, Panel.left + Panel.width, Panel.top + iconY, this.rightIcon & 0xFFFF, this.rightIcon >> 16 & 0xFFFF, 10);
                    break;
                }
                break;
            }
            case 2: {
                final int stat = -this.kind - 1;
                final int iconSet = Flags.get(stat, 1);
                final int marginX = Screen.imageWidth(7);
                final int marginY = Screen.imageHeight(7);
                final int gaugeHeight = Screen.imageHeight(101);
                final int iconWidth = Screen.imageWidth(87);
                final int iconHeight = Screen.imageHeight(87);
                final int iconY = Panel.top + (Panel.height - iconHeight - gaugeHeight - 3) / 2;
                int total = 0;
                int totalLimit = 0;
                int playerCount = GameWorld.getPlayerCount();
                // Sums the current and limit values of this stat over every player, counting down
                // from the last; with no players both stay 0.
                while (--playerCount >= 0) {
                    total += GameWorld.getPlayer(playerCount).classStats[stat][0];
                    totalLimit += GameWorld.getPlayer(playerCount).classStats[stat][1];
                }
                if (this.isActive()) {
                    Screen.drawPanel(graphics, Panel.left + marginX, Panel.top + marginY, Panel.width - (marginX << 1), Panel.height - (marginY << 1), 7, 60, Screen.color(12));
                }
                Panel.left += 3;
                Panel.width -= 6;
                Panel.top += 3;
                Panel.height -= 6;
                // The icon frame comes from the stage GameWorld gives this stat at the slider
                // value. The gauge and its centred number show the summed total against the summed
                // limit.
                Screen.drawSprite(graphics, Panel.left, iconY, 87, Screen.spriteFrame(iconSet, GameWorld.stageFor(stat, value)), 20);
                final int gaugeY = iconY + (iconHeight + 3);
                Icons.drawGauge(graphics, Panel.left, gaugeY, total, totalLimit, 101, 102);
                Screen.drawNumber(graphics, Panel.left + iconWidth / 2, gaugeY + gaugeHeight / 2, total, 3, 96);
                // Moves the rectangle right past the icon column and its 3-pixel gap, so the
                // arrows, text and bar that follow occupy only the right column.
                Panel.left += iconWidth + 3;
                Panel.width -= iconWidth + 3;
                Panel.textY = Panel.top;
                leftWidth = (rightWidth = Screen.imageWidth(120));
                Screen.drawSprite(graphics, Panel.left, Panel.top + Panel.height / 2, this.leftIcon & 0xFFFF, this.leftIcon >> 16 & 0xFFFF, 6);
                Screen.drawSprite(graphics, Panel.left + Panel.width, Panel.top + Panel.height / 2, this.rightIcon & 0xFFFF, this.rightIcon >> 16 & 0xFFFF, 10);
                // Shows total × value × Flags.get(stat, 6) / 10000; for example, total 40, value
                // 50 and a flag value of 100 give 200000 / 10000 = 20.
                Renderer.drawText(graphics, String.valueOf(total * value * Flags.get(stat, 6) / 10000), 2, 17, this.isActive() ? 1 : 0, this.isActive() ? Screen.color(22) : Screen.color(21), Screen.color(23), Panel.textY);
                // Drops the bar below the text line and half the marker image, matching the
                // right-column height that measure reserved.
                Panel.top += Screen.fontHeight(2);
                Panel.top += Screen.imageHeight(15) / 2;
                break;
            }
            default: {
                Panel.textY = Panel.top;
                // Draws the value followed by a percent sign. Arrows appear only while the slider
                // is active, and only on a side the value can still move toward.
                Renderer.drawText(graphics, new StringBuffer(String.valueOf(String.valueOf(value))).append("%").toString(), 2, 17, this.isActive() ? 1 : 0, this.isActive() ? Screen.color(22) : Screen.color(18), Screen.color(23), Panel.textY);
                if (this.isActive()) {
                    if (value > this.min) {
                        Screen.drawSprite(graphics, Panel.left, Panel.top + Panel.height / 2, 18, 16392, 6);
                    }
                    if (value < this.max) {
                        Screen.drawSprite(graphics, Panel.left + Panel.width, Panel.top + Panel.height / 2, 18, 16393, 10);
                    }
                }
                Panel.top += Screen.fontHeight(2);
                break;
            }
        }
        final int barHeight = Screen.imageHeight(16);
        // The bar spans the space between the side widths with a 2-pixel gap on each side; for
        // example, width 100 with 10-pixel sides gives a 76-pixel bar starting 12 pixels in.
        final int barWidth = Panel.width - 4 - leftWidth - rightWidth;
        final int barX = Panel.left + 2 + leftWidth;
        final int barY = Panel.top;
        Screen.drawBar(graphics, barX, Panel.top + barHeight / 2 + this.labelOffset, barWidth, 16);
        // Active sliders get a filled inner area inset by 3 pixels, which the value fill then
        // overdraws.
        if (this.isActive()) {
            graphics.setColor(20480);
            graphics.fillRect(barX + 3, Panel.top + 3 + this.labelOffset, barWidth - 6, barHeight - 6);
        }
        switch (this.style) {
            case 2: {
                final int stat = -this.kind - 1;
                // The average is scaled to a percentage against 50 and the peak against 125, then
                // placed by dividing by max. For example, an average of 40 gives 80 and a peak of
                // 50 gives 40, so with max 100 and a 100-pixel inner bar, peakX is 40 and averageX
                // 80 pixels in.
                final int averagePercent = GameWorld.averages[stat] * 100 / 50;
                final int peakPercent = GameWorld.peaks[stat] * 100 / 125;
                final int innerWidth = barWidth - 6;
                final int innerLeft = barX + 3;
                final int innerRight = innerLeft + innerWidth;
                final int peakX = innerLeft + innerWidth * peakPercent / this.max;
                final int averageX = innerLeft + innerWidth * averagePercent / this.max;
                final int midX = peakX / 2 + averageX / 2;
                final int innerTop = barY + 3;
                final int innerHeight = barHeight - 6;
                // The first colour covers the whole inner bar, the second runs from its left edge
                // to peakX, and the third from averageX to its right edge. Two per-column
                // gradients then blend peakX to midX and midX to averageX. When peakX lies right
                // of averageX, both loops draw nothing and the third layer overdraws part of the
                // second.
                graphics.setColor(16776960);
                graphics.fillRect(innerLeft, innerTop, innerRight - innerLeft, innerHeight);
                graphics.setColor(65280);
                graphics.fillRect(innerLeft, innerTop, peakX - innerLeft, innerHeight);
                graphics.setColor(16711680);
                graphics.fillRect(averageX, innerTop, innerRight - averageX, innerHeight);
                for (int i = peakX; i < midX; ++i) {
                    graphics.setColor(Screen.blendColor(65280, 16776960, i - peakX, midX - peakX));
                    graphics.drawLine(i, innerTop, i, innerTop + innerHeight - 1);
                }
                for (int j = midX; j < averageX; ++j) {
                    graphics.setColor(Screen.blendColor(16776960, 16711680, j - midX, averageX - midX));
                    graphics.drawLine(j, innerTop, j, innerTop + innerHeight - 1);
                }
                // The marker sits at value/max of the inner width from the bar's left edge, so
                // value 50, max 100 and a 106-pixel bar put it 50 pixels in.
                Screen.drawSprite(graphics, barX + (barWidth - 6) * value / this.max, barY + barHeight / 2, 15);
                break;
            }
            default: {
                // The fill length is the value's share of min..max across the inner width: bar
                // 106, min 0, max 100 and value 25 give 100 × 25 / 100 = 25 pixels. Nothing is
                // drawn at min.
                if (value > this.min) {
                    graphics.setColor(this.isActive() ? 65280 : 40960);
                    graphics.fillRect(barX + 3, Panel.top + 3 + this.labelOffset, (barWidth - 6) * (value - this.min) / (this.max - this.min), barHeight - 6);
                }
                break;
            }
        }
        switch (this.style) {
            case 1: {
                // Only active style-1 sliders show a label, on a line of font-1 height at the
                // bottom of the row, between the side icons.
                if (this.isActive()) {
                    final int lineHeight = Screen.fontHeight(1);
                    Panel.top = Panel.top + Panel.height - lineHeight - 3;
                    Panel.height = lineHeight;
                    Panel.textY = Panel.top + Panel.height / 2;
                    Panel.left += leftWidth;
                    Panel.width -= leftWidth + rightWidth;
                    String label = null;
                    int textId = -1;
                    // Kind 9 shows the number itself, and kinds 10 to 13 map values 0 to 2 to text
                    // resources. Any other kind or value leaves the label null, so nothing is
                    // drawn.
                    switch (this.kind) {
                        case 9: {
                            label = Integer.toString(value);
                            break;
                        }
                        case 10: {
                            switch (value) {
                                case 0: {
                                    textId = 197;
                                    break;
                                }
                                case 1: {
                                    textId = 196;
                                    break;
                                }
                                case 2: {
                                    textId = 195;
                                    break;
                                }
                            }
                            break;
                        }
                        case 11: {
                            switch (value) {
                                case 0: {
                                    textId = 186;
                                    break;
                                }
                                case 1: {
                                    textId = 187;
                                    break;
                                }
                                case 2: {
                                    textId = 185;
                                    break;
                                }
                            }
                            break;
                        }
                        case 12: {
                            switch (value) {
                                case 0: {
                                    textId = 191;
                                    break;
                                }
                                case 1: {
                                    textId = 193;
                                    break;
                                }
                                case 2: {
                                    textId = 192;
                                    break;
                                }
                            }
                            break;
                        }
                        case 13: {
                            switch (value) {
                                case 0: {
                                    textId = 183;
                                    break;
                                }
                                case 1: {
                                    textId = 182;
                                    break;
                                }
                                case 2: {
                                    textId = 181;
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    if (textId != -1) {
                        label = TextResources.get(textId);
                    }
                    if (label != null) {
                        Renderer.drawWrappedText(graphics, label, 1, 3, 0, Screen.color(18), 0, true);
                    }
                }
                break;
            }
        }
    }
}
