/*
 * Holds one plain text item built from a TextMediaBuilder and writes it as two protocol lines
 * keyed by the item's index.
 */
package nova.traffic.media;

public class TextMedia extends BaseMedia{
    /**
     * 字体
     */
    private String font  = "1";
    /**
     * 字号
     */
    private int textSize = 1616;
    /**
     * 字体颜色
     */
    private String textColor= "1";
    /**
     * 背景颜色
     */
    private String backGroundColor= "8";
    /**
     * 是否闪烁
     */
    private String flash;
    /**
     * 文本内容
     */
    private String text;
    /**
     * 字体样式
     */
    private int fontStyle = 0;
    /**
     * 文字间距
     */
    private int wordSpace = 0;
    /**
     * 对齐方向
     */
    private int alignmentDirection = 0;

    /**
     * Copies every builder value, so the defaults declared above are always overwritten. The
     * builder's defaults are the ones that count; for example, flash arrives as "0", not null.
     */
    public TextMedia(TextMediaBuilder builder) {
        baseMedia(builder);
        this.font = builder.font;
        this.textSize = builder.textSize;
        this.textColor = builder.textColor;
        this.backGroundColor = builder.backGroundColor;
        this.flash = builder.flash;
        this.text = builder.text;
        this.fontStyle = builder.fontStyle;
        this.wordSpace = builder.wordSpace;
        this.alignmentDirection = builder.alignmentDirection;
    }

    @Override
    public String createProtocol() {
        // With index 1, x 0, y 0, width 64, height 32, text "Hi" and the builder defaults, this
        // yields txt1=0,0,1,1616,1,8,0,Hi,64,32,0. Width and height come after the text, not
        // beside x and y.
        String protocol1 = "txt"+this.index+"="+x+","+y+","+font + "," + this.textSize+"," + this.textColor +","+
                this.backGroundColor +","+this.flash +","+text+","+this.width + "," + this.height+","+ this.fontStyle;

        // Carries spacing and alignment, e.g. txtparam1=0,0. It is joined to the first line by one
        // newline, with no newline at the end.
        String protocol2 = "txtparam"+index+"="+wordSpace+","+alignmentDirection;
        return protocol1 +"\n" +protocol2;
    }
}
