/*
 * Collects clock settings, with defaults, for a DClockMedia, which reads these package-private
 * fields directly in its constructor. The overrides of x, y, width and height only narrow the
 * return type, so chained calls can still reach the clock setters. index and duration keep the
 * base return type and are set by ItemMediaBuilder.
 */
package nova.traffic.media;

public final class DClockMediaBuild extends BaseMediaBuild {
    String font = "1";
    int textSize = 1616;
    int fontStyle = 0;
    String alignmentH = "0";
    String alignmentV = "0";
    String lineSpace = "1";
    int wordSpace = 0;
    String textColor = "1";
    /**
     * The default colours are codes sent as text: 1 for the text colour and 8 for the background.
     */
    String backGroundColor = "8";
    int playCount=1;
    /**
     * Written to slot 10. showFormat defaults to 0 and goes to slot 11.
     */
    String showFourYear = "1";
    String showFormat = "0";

    /**
     * The show flags below default to 1 and are written into slots 12 to 18 as given.
     */
    String showYear = "1";
    String showMonth = "1";
    String showDay = "1";
    String showHour = "1";
    String showMinute = "1";
    String showSecond = "1";
    String showWeek = "1";

    /**
     * singleLine, the timezone ID and the timezone offset go to slots 19, 21 and 22. The ID and
     * offset are set separately, so changing one leaves the other as it is.
     */
    String singleLine = "1";
    String timezoneID = "Asia/Shanghai";
    String timezoneOffset = "GMT+08:00";
    /**
     * Seven labels separated by |, written whole into slot 23.
     */
    String charWeek = "周日|周一|周二|周三|周四|周五|周六";

    /**
     * Written whole into slot 24, the last filled slot before the two empty ones.
     */
    String dateFormat = "$yyyy-$MM-$dd_n_$HH:$mm:$ss $E";

    /**
     * The cast holds because super returns this same object.
     */
    @Override
    public DClockMediaBuild x(int x) {
        return (DClockMediaBuild) super.x(x);
    }

    @Override
    public DClockMediaBuild y(int y) {
        return (DClockMediaBuild) super.y(y);
    }

    @Override
    public DClockMediaBuild width(int width) {
        return (DClockMediaBuild) super.width(width);
    }

    @Override
    public DClockMediaBuild height(int height) {
        return (DClockMediaBuild) super.height(height);
    }



    public DClockMediaBuild font(String font) {
        this.font = font;
        return this;
    }

    public DClockMediaBuild textSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public DClockMediaBuild fontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
        return this;
    }

    public DClockMediaBuild alignmentH(String alignmentH) {
        this.alignmentH = alignmentH;
        return this;
    }

    public DClockMediaBuild alignmentV(String alignmentV) {
        this.alignmentV = alignmentV;
        return this;
    }

    public DClockMediaBuild lineSpace(String lineSpace) {
        this.lineSpace = lineSpace;
        return this;
    }


    public DClockMediaBuild wordSpace(int wordSpace) {
        this.wordSpace = wordSpace;
        return this;
    }

    public DClockMediaBuild textColor(String textColor) {
        this.textColor = textColor;
        return this;
    }

    public DClockMediaBuild backGroundColor(String backGroundColor) {
        this.backGroundColor = backGroundColor;
        return this;
    }

    public DClockMediaBuild playCount(int playCount) {
        this.playCount = playCount;
        return this;
    }

    public DClockMediaBuild singleLine(String singleLine) {
        this.singleLine = singleLine;
        return this;
    }

    public DClockMediaBuild showYear(String showYear) {
        this.showYear = showYear;
        return this;
    }

    public DClockMediaBuild showMonth(String showMonth) {
        this.showMonth = showMonth;
        return this;
    }

    public DClockMediaBuild showDay(String showDay) {
        this.showDay = showDay;
        return this;
    }

    public DClockMediaBuild showHour(String showHour) {
        this.showHour = showHour;
        return this;
    }

    public DClockMediaBuild showMinute(String showMinute) {
        this.showMinute = showMinute;
        return this;
    }

    public DClockMediaBuild showSecond(String showSecond) {
        this.showSecond = showSecond;
        return this;
    }

    /**
     * Sets showWeek, which goes to slot 18.
     */
    public DClockMediaBuild week(String week) {
        this.showWeek = week;
        return this;
    }

    public DClockMediaBuild dateFormat(String dateFormat){
        this.dateFormat=dateFormat;
        return this;
    }

    public DClockMediaBuild timezoneID(String timezoneID) {
        this.timezoneID = timezoneID;
        return this;
    }

    public DClockMediaBuild timezoneOffset(String timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
        return this;
    }

    public DClockMediaBuild showFormat(String showFormat) {
        this.showFormat = showFormat;
        return this;
    }

    public DClockMediaBuild showFourYear(String  showFourYear) {
        this.showFourYear = showFourYear;
        return this;
    }

    /**
     * Replaces the whole label list for slot 23; the text is not split or counted here.
     */
    public DClockMediaBuild setCharWeek(String charWeek){
        this.charWeek = charWeek;
        return this;
    }

    /**
     * Returns a new DClockMedia on each call, copying the current settings, so later setter calls
     * do not change media already built.
     */
    @Override
    public BaseMedia build() {
        return new DClockMedia(this);
    }
}
