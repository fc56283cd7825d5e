/*
 * Collects plain text settings through chained setters and passes itself to the TextMedia
 * constructor, which reads these package-visible fields directly. Values not set keep the
 * initialisers below. flash stays "0" on every built item, since only its initialiser assigns it.
 */
package nova.traffic.media;

public final class TextMediaBuilder extends BaseMediaBuild {
    /**
     * 字体
     */
    String font = "1";
    /**
     * 字号
     */
    int textSize = 1616;
    /**
     * 字体颜色
     */
    String textColor= "1";
    /**
     * 背景颜色
     */
    String backGroundColor= "8";
    /**
     * 文本内容
     */
    String text= "";
    /**
     * 是否闪烁
     */
    String flash = "0";
    /**
     * 字体样式
     */
    int fontStyle = 0;
    /**
     * 文字间距
     */
    int wordSpace = 0;
    /**
     * 对齐方向
     */
    int alignmentDirection = 0;

    /**
     * Leaves every field at its declared default, so an item built at once gets font "1", size
     * 1616, colour "1", background "8" and empty text.
     */
    public TextMediaBuilder() {
    }

    /**
     * Casts the base class's return value so a chain can go on with the text setters.
     */
    public TextMediaBuilder x(int x){
        return (TextMediaBuilder) super.x(x);
    }
    public TextMediaBuilder y(int y){
        return (TextMediaBuilder) super.y(y);
    }
    public TextMediaBuilder width(int width){
        return (TextMediaBuilder) super.width(width);
    }
    public TextMediaBuilder height(int height){
        return (TextMediaBuilder) super.height(height);
    }
    
    public TextMediaBuilder font(String font) {
        this.font = font;
        return this;
    }
    public TextMediaBuilder textSize(int textSize) {
        this.textSize = textSize;
        return this;
    }
    public TextMediaBuilder textColor(String textColor) {
        this.textColor = textColor;
        return this;
    }
    public TextMediaBuilder backGroundColor(String backGroundColor) {
        this.backGroundColor = backGroundColor;
        return this;
    }
    /**
     * The empty default puts nothing between the commas of the protocol line. Passing null here
     * instead prints the word null there, through string concatenation.
     */
    public TextMediaBuilder text(String text) {
        this.text = text;
        return this;
    }
    public TextMediaBuilder fontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
        return this;
    }
    public TextMediaBuilder wordSpace(int wordSpace) {
        this.wordSpace = wordSpace;
        return this;
    }
    public TextMediaBuilder alignmentDirection(int alignmentDirection) {
        this.alignmentDirection = alignmentDirection;
        return this;
    }
    /**
     * Each call builds a new TextMedia from the current values, so the builder can be changed and
     * built again.
     */
    @Override
    public BaseMedia build() {
        return new TextMedia(this);
    }



}
