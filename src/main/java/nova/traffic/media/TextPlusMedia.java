/*
 * Holds one extended text item built from a TextPlusBuilder and serialises it as one
 * comma-separated txtext line. The constructor copies all builder values. createProtocol() then
 * puts the 24 fields into a map keyed by their position, 0 to 23, and appends them in the map's
 * iteration order. The two speech on/off flags are folded to "1" when positive.
 */
package nova.traffic.media;

import java.util.HashMap;
import java.util.Map;

public class TextPlusMedia extends BaseMedia{
    /**
     * 字体
     */
    private String font  ;

    private int textSize;

    /**
     * 字体样式，二进制表示
     */
    private int fontStyle;
    /**
     *  横向对齐
     */
    private String alignmentH = "0";
    /**
     *  纵向对齐
     */
    private String alignmentV = "0";
    /**
     * 行间距
     */
    private String lineSpace = "1";
    /**
     * 文字间距
     */
    private int wordSpace = 0;
    /**
     * 字体颜色
     */
    private String textColor;
    /**
     * 背景颜色
     */
    private String backGroundColor;
    /**
     * 播入特技效果值
     */
    private String effect = "0";
    /**
     * 播入特技速度
     */
    private String speed = "2";
    /**
     * 滚动播出次数
     */
    private int playCount = 1;
    /**
     * 文本内容
     */
    private String text;

    //语音参数

    /**
     * 是否语音播放
     */
    private int isPlayTextVoice = 0;

    /**
     * 多窗口播放时是否同时开始
     */
    private int synchronizePlay = 0;
    /**
     * 播放声音
     */
    private int voiceSound = 0;
    /**
     * 音量
     */
    private int volume = 0;
    /**
     * 语速
     */
    private int voiceSpeed = 0;
    /**
     * 语调
     */
    private int intonation = 0;

    /**
     * Copies every builder field, so the initialisers above, such as volume 0, never show in a
     * built item; the builder's defaults of 5 do.
     */
    public TextPlusMedia(TextPlusBuilder builder) {
        baseMedia(builder);
        this.font = builder.font;
        this.textSize = builder.textSize;
        this.fontStyle = builder.fontStyle;
        this.alignmentH = builder.alignmentH;
        this.alignmentV = builder.alignmentV;
        this.lineSpace = builder.lineSpace;
        this.wordSpace = builder.wordSpace;
        this.textColor = builder.textColor;
        this.backGroundColor = builder.backGroundColor;
        this.effect = builder.effect;
        this.speed = builder.speed;
        this.playCount = builder.playCount;
        this.text = builder.text;
        this.isPlayTextVoice = builder.isPlayTextVoice;
        this.synchronizePlay = builder.synchronizePlay;
        this.voiceSound = builder.voiceSound;
        this.volume = builder.volume;
        this.voiceSpeed = builder.voiceSpeed;
        this.intonation = builder.intonation;
    }

    @Override
    public String createProtocol() {
        // Keys are the field positions in the output line, 0 to 23. Each value is already a
        // string, so numbers are converted here.
        Map<Integer,String> map  = new HashMap<>();
        map.put(0,x+"");
        map.put(1, y + "");
        map.put(2, width + "");
        map.put(3, height + "");
        map.put(4, font );
        map.put(5, textSize + "");
        map.put(6, fontStyle + "");
        map.put(7, alignmentH );
        map.put(8, alignmentV );
        map.put(9, lineSpace );
        map.put(10, wordSpace+"" );
        map.put(11, textColor );
        map.put(12, backGroundColor );
        map.put(13, effect );
        map.put(14, speed);
        // Position 15 is the inherited duration, placed between the effect speed and the play
        // count.
        map.put(15, duration+"");
        map.put(16, playCount+"" );
        map.put(17, text );
        // Folds any positive number to "1"; 0 and negative values pass as they are, e.g. 2 gives
        // "1" and 0 gives "0".
        map.put(18, isPlayTextVoice > 0 ? "1" : isPlayTextVoice + "" );
        map.put(19, synchronizePlay > 0 ? "1" : synchronizePlay + "" );
        map.put(20, voiceSound+"" );
        map.put(21, volume+"" );
        map.put(22, voiceSpeed+"" );
        map.put(23, intonation+"" );

        // The buffer is updated from inside the lambda below, which is allowed because the
        // variable itself is never reassigned.
        StringBuffer protocolBuffer = new StringBuffer();
        protocolBuffer.append("txtext").append(index).append("=");
        // Values are appended in the map's iteration order, with a comma after every value except
        // the one under key 23.
        map.forEach((k,v)->{
            protocolBuffer.append(v);
            // For index 2, the line reads txtext2= followed by 24 values. Text containing a comma
            // is inserted as is.
            if(k != 23){
                protocolBuffer.append(",");
            }
        });
        return protocolBuffer.toString();
    }
}
