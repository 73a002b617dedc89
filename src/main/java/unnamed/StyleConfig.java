/*
 * Read-only set of style values for the feed. The row text, time and tag values feed
 * ItemTextViews, the promote values style RefreshIndexHolder, and headerStyle is what
 * RefreshHeader and RefreshFooter take in applyStyle. Only getters appear here, so the values are
 * filled by whatever builds the object. For sizes and colors passed through ViewStyler, -1 means
 * unset, and the view keeps its layout value.
 */
package unnamed;

/**
 * 自定义样式配置类
 */
public class StyleConfig {
    /**
     * Margins, paddings and corner radius for a feed row; the spacings are ints and the radius is
     * a float.
     */
    public static class ItemStyle {
        private int marginTop;
        private int marginBottom;
        private int paddingLeft;
        private int paddingRight;
        private int paddingTop;
        private float cornerRadius;
        private int paddingBottom;

        public int getMarginTop() {
            return marginTop;
        }

        public int getPaddingLeft() {
            return paddingLeft;
        }

        public int getPaddingTop() {
            return paddingTop;
        }

        public int getPaddingRight() {
            return paddingRight;
        }

        public float getCornerRadius() {
            return cornerRadius;
        }

        public int getPaddingBottom() {
            return paddingBottom;
        }

        public int getMarginBottom() {
            return marginBottom;
        }
    }

    /**
     * RefreshHeader and RefreshFooter apply these directly with setTextSize, setTextColor and
     * setBackgroundColor.
     */
    public static class TextStyle {
        private int backgroundColor;
        private float textSize;
        private int textColor;

        public int getTextColor() {
            return textColor;
        }

        public float getTextSize() {
            return textSize;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }
    }

    /**
     * The three promote fields style the message of the refresh-index row.
     */
    private float promoteTextSize;
    private int promoteTextColor;
    private int promoteBackgroundColor;
    private float textSize;
    private int textColor;
    private int backgroundColor;
    private float timeTextSize;
    private int timeTextColor;
    private float tagTextSize;
    private ItemStyle itemStyle;
    private TextStyle headerStyle;

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public float getTimeTextSize() {
        return timeTextSize;
    }

    public int getTimeTextColor() {
        return timeTextColor;
    }

    public float getTagTextSize() {
        return tagTextSize;
    }

    public float getPromoteTextSize() {
        return promoteTextSize;
    }

    public int getPromoteTextColor() {
        return promoteTextColor;
    }

    public int getPromoteBackgroundColor() {
        return promoteBackgroundColor;
    }

    public ItemStyle getItemStyle() {
        return itemStyle;
    }

    public TextStyle getHeaderStyle() {
        return headerStyle;
    }
}
