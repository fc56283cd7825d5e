/*
 * Collects the settings of an extended text item, covering layout, colours, entry effect, repeat
 * count and speech output, and passes itself to the TextPlusMedia constructor. That constructor
 * reads these package-visible fields directly. Every setter just stores its value and returns the
 * builder, so the order of calls does not matter. Values not set keep the initialisers here, which
 * are the ones that reach the protocol line, not the media class's own defaults.
 */
package nova.traffic.media;

public final class TextPlusBuilder extends BaseMediaBuild{
    /**
     * 字体
     */
    String font  = "1";

    /**
     * Text size value, default 1616, the same default as the plain text builder. It is written
     * right after the font in the protocol line.
     */
    int textSize = 1616;

    /**
     * 字体样式，二进制表示
     */
    int fontStyle = 0;
    /**
     *  横向对齐
     */
    String alignmentH = "0";
    /**
     *  纵向对齐
     */
    String alignmentV = "0";
    /**
     * 行间距
     */
    String lineSpace = "1";
    /**
     * 文字间距
     */
    int wordSpace = 0;
    /**
     * 字体颜色
     */
    String textColor= "1";
    /**
     * 背景颜色
     */
    String backGroundColor= "8";
    /**
     * 播入特技效果值
     */
    String effect = "0";
    /**
     * 播入特技速度
     */
    String speed = "2";
    /**
     * 滚动播出次数
     */
    int playCount = 1;
    /**
     * 文本内容
     */
    String text = "";

    //语音参数

    /**
     * 是否语音播放
     */
    int isPlayTextVoice = 0;

    /**
     * 多窗口播放时是否同时开始
     */
    int synchronizePlay = 0;
    /**
     * 播放声音
     */
    int voiceSound = 0;
    /**
     * 音量
     */
    int volume = 5;
    /**
     * 语速
     */
    int voiceSpeed = 5;
    /**
     * 语调
     */
    int intonation = 5;

    /**
     * Only the base constructor runs, so speech output starts off (0) while volume, voice speed
     * and intonation start at 5.
     */
    public TextPlusBuilder() {
        super();
    }

    /**
     * Casts the base class's return value so a chain can go on with this builder's own setters.
     */
    public TextPlusBuilder x(int x){
        return (TextPlusBuilder) super.x(x);
    }
    public TextPlusBuilder y(int y){
        return (TextPlusBuilder) super.y(y);
    }
    public TextPlusBuilder width(int width){
        return (TextPlusBuilder) super.width(width);
    }
    public TextPlusBuilder height(int height){
        return (TextPlusBuilder) super.height(height);
    }

    public TextPlusBuilder font(String font) {
        this.font = font;
        return this;
    }
    public TextPlusBuilder textSize(int textSize) {
        this.textSize = textSize;
        return this;
    }
    public TextPlusBuilder fontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
        return this;
    }
    public TextPlusBuilder alignmentH(String alignmentH) {
        this.alignmentH = alignmentH;
        return this;
    }
    public TextPlusBuilder alignmentV(String alignmentV) {
        this.alignmentV = alignmentV;
        return this;
    }
    public TextPlusBuilder lineSpace(String lineSpace) {
        this.lineSpace = lineSpace;
        return this;
    }
    public TextPlusBuilder wordSpace(int wordSpace) {
        this.wordSpace = wordSpace;
        return this;
    }

    public TextPlusBuilder textColor(String textColor) {
        this.textColor = textColor;
        return this;
    }
    public TextPlusBuilder backGroundColor(String backGroundColor) {
        this.backGroundColor = backGroundColor;
        return this;
    }
    public TextPlusBuilder effect(String effect) {
        this.effect = effect;
        return this;
    }
    public TextPlusBuilder speed(String speed) {
        this.speed = speed;
        return this;
    }

    /**
     * Stored as given. 0 or a negative value is not rejected and passes straight into the protocol
     * line.
     */
    public TextPlusBuilder playCount(int playCount) {
        this.playCount = playCount;
        return this;
    }
    public TextPlusBuilder text(String text) {
        this.text = text;
        return this;
    }
    /**
     * Any positive value is written to the protocol as "1"; 0 and negative values are written
     * unchanged. For example, 3 gives "1" and -1 gives "-1".
     */
    public TextPlusBuilder isPlayTextVoice(int isPlayTextVoice) {
        this.isPlayTextVoice = isPlayTextVoice;
        return this;
    }
    /**
     * Turned into a protocol value the same way as isPlayTextVoice: any positive number becomes
     * "1".
     */
    public TextPlusBuilder synchronizePlay(int synchronizePlay) {
        this.synchronizePlay = synchronizePlay;
        return this;
    }
    public TextPlusBuilder voiceSound(int voiceSound) {
        this.voiceSound = voiceSound;
        return this;
    }
    /**
     * The default of 5 here overrides the media class's default of 0, so an item built without
     * this call sends volume 5. voiceSpeed and intonation behave the same way.
     */
    public TextPlusBuilder volume(int volume) {
        this.volume = volume;
        return this;
    }
    public TextPlusBuilder voiceSpeed(int voiceSpeed) {
        this.voiceSpeed = voiceSpeed;
        return this;
    }
    public TextPlusBuilder intonation(int intonation) {
        this.intonation = intonation;
        return this;
    }
    /**
     * Each call creates a new TextPlusMedia from the current values; later changes to the builder
     * do not reach items already built.
     */
    @Override
    public BaseMedia build() {
        return new TextPlusMedia(this);
    }



}
