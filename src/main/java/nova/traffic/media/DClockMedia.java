/*
 * Turns clock settings copied from a DClockMediaBuild into one comma-separated protocol line that
 * starts with time and the media index. The constructor copies the shared fields through baseMedia
 * and then each clock field. createProtocol then puts those values into a map keyed 0 to 26 and
 * joins them.
 */
package nova.traffic.media;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加电子时钟类型
 */
public class DClockMedia extends BaseMedia {
    protected String font;
    protected int textSize;

    protected int fontStyle;

    protected String alignmentH = "0";

    protected String alignmentV = "0";

    protected String lineSpace = "1";

    protected int wordSpace = 0;

    protected String textColor;

    protected String backGroundColor;

    protected String effect = "0";

    protected String speed = "2";

    protected int playCount = 1;

    protected String text;

    private String showFourYear;

    private String showFormat;
    private String showYear;
    private String showMonth;
    private String showDay;
    private String showHour;
    private String showMinute;
    private String showSecond;
    private String showWeek;
    private String singleLine;
    private String timezoneID;
    private String timezoneOffset;
    private String charWeek;
    private String dateFormat;


    public DClockMedia(DClockMediaBuild b) {
        super.baseMedia(b);
        this.font = b.font;
        this.textSize = b.textSize;
        this.fontStyle = b.fontStyle;
        this.alignmentH = b.alignmentH;
        this.alignmentV = b.alignmentV;
        this.lineSpace = b.lineSpace;
        this.wordSpace = b.wordSpace;
        this.textColor = b.textColor;
        this.backGroundColor = b.backGroundColor;
        this.playCount = b.playCount;
        this.singleLine = b.singleLine;

        this.showYear=b.showYear;
        this.showMonth=b.showMonth;
        this.showDay=b.showDay;
        this.showHour=b.showHour;
        this.showMinute=b.showMinute;
        this.showSecond=b.showSecond;
        this.showWeek=b.showWeek;
        this.dateFormat=b.dateFormat;
        this.timezoneID=b.timezoneID;
        this.timezoneOffset=b.timezoneOffset;
        this.showFourYear=b.showFourYear;
        this.showFormat=b.showFormat;
        this.charWeek=b.charWeek;
    }


    @Override
    public String createProtocol() {
        // Keys fix each value's slot: 0 to 3 for position and size, 4 for duration, 5 and 6 for
        // the colours, 7 to 9 for text size, font and style, 10 to 24 for the clock options, and
        // 25 and 26 for empty strings.
        Map<Integer, String> map = new HashMap<>();
        map.put(0, x + "");
        map.put(1, y + "");
        map.put(2, width + "");
        map.put(3, height + "");
        map.put(4, duration + "");
        map.put(5, textColor);
        map.put(6, backGroundColor);
        map.put(7, textSize + "");
        map.put(8, font);
        map.put(9, fontStyle + "");
        map.put(10, showFourYear);
        map.put(11, showFormat);
        map.put(12, showYear);
        map.put(13, showMonth);
        map.put(14, showDay);
        map.put(15, showHour);
        map.put(16, showMinute);
        map.put(17, showSecond);
        map.put(18, showWeek);
        map.put(19, singleLine);
        map.put(20, playCount + "");
        map.put(21, timezoneID);
        map.put(22, timezoneOffset);
        map.put(23, charWeek);
        map.put(24, dateFormat);
        map.put(25, "");
        map.put(26, "");
        StringBuffer protocolBuffer = new StringBuffer();
        // index is set by ItemMediaBuilder, so the first clock added to a default item starts with
        // time1=.
        protocolBuffer.append("time").append(index).append("=");
        // Values are appended in the map's iteration order. Each is followed by a comma except the
        // one under key 26, so 27 values give 26 commas.
        map.forEach((k, v) -> {
            // A null value, for example from a setter given null, appends the four letters null.
            protocolBuffer.append(v);
            if (k != 26) {
                protocolBuffer.append(",");
            }
        });
        return protocolBuffer.toString();
    }
}
