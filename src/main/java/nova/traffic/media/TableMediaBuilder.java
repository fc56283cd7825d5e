/*
 * Collects the settings of a table media item through chained setters and turns them into a
 * TableMedia. Each setter stores one value on this builder and returns the builder, so calls can
 * be chained in any order; nothing is read until build(). build() creates a fresh
 * TableMedia.FormBaseInfo and copies every table setting into it. It attaches a TableMedia.DBInfo
 * only when useDB(true) was set, then hands the builder itself to the TableMedia constructor.
 * Arrays pass by reference from the caller through to the form, so editing a passed array later
 * also changes what the form holds.
 */
package nova.traffic.media;

public final class TableMediaBuilder extends BaseMediaBuild{
    /**
     * The form assembled by the latest build() call. It is null until build() runs and is replaced
     * by a new object on every call. Unlike the settings below, it is package-visible rather than
     * private.
     */
    TableMedia.FormBaseInfo formInfo;
    /**
     * 表格底色
     */
    private String backgroudColor = "8";
    /**
     *  纵向序列号是否显示
     */
    private boolean isShowYSequence = false;
    /**
     * 纵向序列号值
     */
    private String[] ySequenceDateArray;
    /**
     * 纵向序列号字体
     */
    private String ySequenceFontName = "1";
    /**
     * 纵向序列号字号
     */
    private int ySequenceFontSize = 0;
    /**
     * 纵向序列号字体颜色
     */
    private String ySequenceFontColor = "1";
    /**
     * 纵向序列号字体样式
     */
    private int ySequenceFontStyle = 0;
    /**
     * 横向序列号是否显示
     */
    private boolean isShowXSequence = false;
    /**
     * 横向序列号值
     */
    private String[] xSequenceDateArray;
    /**
     * 横向序列号字体
     */
    private String xSequenceFontName = "1";
    /**
     * 横向序列号字号
     */
    private int xSequenceFontSize = 0;
    /**
     * 横向序列号字体颜色
     */
    private String xSequenceFontColor = "1";
    /**
     * 横向序列号字体样式
     */
    private int xSequenceFontStyle = 0;
    /**
     * 表格序号格线宽度
     */
    private int sequenceGridWidth = 0;
    /**
     * 表格序号格线颜色
     */
    private String sequenceGridColor = "2";
    /**
     * 表格左右页边距
     */
    private int horizontalPadding = 0;
    /**
     * 表格上下页边距
     */
    private int verticalPadding = 0;
    /**
     * 动画效果
     */
    private String animationType = "0";
    /**
     * 表格内容动画效果值
     */
    private String animationValue = "0";
    /**
     * 表格内容动画执行停顿时长
     */
    private String animationWaitValue = "0";
    /**
     * X 轴背景颜色
     */
    private String[] backgroudColorX;
    /**
     * Y 轴颜色
     */
    private String[] colorY;
    /**
     * Y 轴背景颜色
     */
    private String[] backgroudColorY;
    /**
     * X 轴颜色
     */
    private String[] colorX;
    /**
     * Y轴单元格高度集合
     */
    private int[] yTableHightArray;
    /**
     * X轴单元格宽度集合
     */
    private int[] xTableWidthArray;
    /**
     * 表格内容字体
     */
    private int contentFontName = 1;
    /**
     * 表格内容字号
     */
    private int contentFontSize = 0;
    /**
     * 表格内容字体颜色
     */
    private String contentFontColor = "1";
    /**
     * 表格内容字体样式
     */
    private int contentFontStyle = 0;
    /**
     * 表格内容格线宽度
     */
    private int contentGridWidth = 0;
    /**
     * 表格内容格线颜色
     */
    private String contentGridColor = "2";
    /**
     * 纵向单元格对齐方式
     */
    private int[] yTableAlignArray;
    /**
     * 横向单元格对齐方式
     */
    private int[] xTableAlignArray;
    /**
     * 纵向数据矩阵
     */
    private String[][] yxDate2DArray;

    /**
     * 单元格合并数组
     */
    private int[][] userCellRange;

    /**
     * excel名字
     */
    private String excelName;

    /**
     * 第几张表（sheet）
     */
    private int excelSheetIndex;

    /**
     * 是否是用数据库
     */
    private boolean isUseDb = false;
    /**
     * 数据库类型
     */
    private String dbType;
    /**
     * 服务器IP
     */
    private String ip;
    /**
     * 服务器端口号
     */
    private int port;
    /**
     * 数据库表
     */

    private String dbTable;
    /**
     * 用户名
     */
    private String user;
    /**
     * 密码
     */
    private String password;
    /**
     * 循环更新时间
     */
    private int cycleTime;
    /**
     * 查询的sql
     */
    private String dbSql;


    /**
     * Only the base constructor runs here, so the field initialisers are the defaults: background
     * colour "8", grid colours "2", font names and colours "1", sizes, styles and paddings 0, and
     * the database branch off.
     */
    public TableMediaBuilder() {
        super();
    }

    /**
     * Fills formInfo from the current settings before constructing the TableMedia. The form must
     * be complete before that call because the constructor receives this builder, not the form.
     */
    @Override
    public BaseMedia build() {
        // A new form per call means that scalar values in a form from an earlier build stay as
        // they were when settings change and build() runs again. Arrays are still shared.
        formInfo = new TableMedia.FormBaseInfo();

        // The connection block is created only when useDB(true) was called. Otherwise the values
        // from dbType() through dbSql() are ignored, and dbInfo keeps whatever a new FormBaseInfo
        // starts with.
        if(isUseDb) {
            // Values are copied exactly as set, with no checks. An unset port or cycleTime arrives
            // as 0, and an unset string arrives as null.
            TableMedia.DBInfo dbInfo = new TableMedia.DBInfo();
            dbInfo.dbType = dbType;
            dbInfo.ip = ip;
            dbInfo.port = port;
            dbInfo.dbTable = dbTable;
            dbInfo.user = user;
            dbInfo.password = password;
            dbInfo.cycleTime = cycleTime;
            dbInfo.dbSql = dbSql;
            formInfo.dbInfo = dbInfo;
        }


        // Everything from here on is copied whether or not the database is used, so table layout,
        // Excel settings and dbInfo can all sit in one form.
        formInfo.backgroudColor = this.backgroudColor;
        formInfo.isShowYSequence = this.isShowYSequence;
        // Arrays such as this one are assigned, not cloned, so the form and the caller hold the
        // same array object.
        formInfo.ySequenceDateArray = this.ySequenceDateArray;
        formInfo.ySequenceFontName = this.ySequenceFontName;
        formInfo.ySequenceFontSize = this.ySequenceFontSize;
        formInfo.ySequenceFontColor = this.ySequenceFontColor;
        formInfo.ySequenceFontStyle = this.ySequenceFontStyle;
        formInfo.isShowXSequence = this.isShowXSequence;
        formInfo.xSequenceDateArray = this.xSequenceDateArray;
        formInfo.xSequenceFontName = this.xSequenceFontName;
        formInfo.xSequenceFontSize = this.xSequenceFontSize;
        formInfo.xSequenceFontColor = this.xSequenceFontColor;
        formInfo.xSequenceFontStyle = this.xSequenceFontStyle;
        formInfo.sequenceGridWidth = this.sequenceGridWidth;
        formInfo.sequenceGridColor = this.sequenceGridColor;
        formInfo.horizontalPadding = this.horizontalPadding;
        formInfo.verticalPadding = this.verticalPadding;
        formInfo.animationType = this.animationType;
        formInfo.animationValue = this.animationValue;
        formInfo.animationWaitValue = this.animationWaitValue;
        // The four colour arrays are copied one to one. Nothing here compares their lengths with
        // the height, width or data arrays.
        formInfo.backgroudColorX = this.backgroudColorX;
        formInfo.colorY = this.colorY;
        formInfo.backgroudColorY = this.backgroudColorY;
        formInfo.colorX = this.colorX;
        // The row heights and column widths keep the spellings of their fields, so the form's
        // yTableHightArray is filled from the value given to yTableHeightArray().
        formInfo.yTableHightArray = this.yTableHightArray;
        formInfo.xTableWidthArray = this.xTableWidthArray;
        formInfo.contentFontName = this.contentFontName;
        formInfo.contentFontSize = this.contentFontSize;
        formInfo.contentFontColor = this.contentFontColor;
        formInfo.contentFontStyle = this.contentFontStyle;
        formInfo.contentGridWidth = this.contentGridWidth;
        formInfo.contentGridColor = this.contentGridColor;
        formInfo.yTableAlignArray = this.yTableAlignArray;
        formInfo.xTableAlignArray = this.xTableAlignArray;
        // The data matrix is shared as well, including its inner row arrays.
        formInfo.yxDate2DArray = this.yxDate2DArray;
        formInfo.userCellRange = this.userCellRange;
        // The Excel name and sheet index are copied even when useDB(true) is set. An unset sheet
        // index arrives as 0.
        formInfo.excelName = this.excelName;
        formInfo.excelSheetIndex = this.excelSheetIndex;
        // Passes the builder rather than formInfo, so the constructor reaches the finished form
        // through this object.
        return new TableMedia(this);
    }

    /**
     * Casts the base class's return value so that a chain can go on with this builder's own
     * setters.
     */
    public TableMediaBuilder x(int x){
        return (TableMediaBuilder) super.x(x);
    }
    public TableMediaBuilder y(int y){
        return (TableMediaBuilder) super.y(y);
    }
    public TableMediaBuilder width(int width){
        return (TableMediaBuilder) super.width(width);
    }
    public TableMediaBuilder height(int height){
        return (TableMediaBuilder) super.height(height);
    }

    /**
     * Only switches whether build() attaches the connection block. The database setters may be
     * called before or after this one.
     */
    public TableMediaBuilder useDB(boolean useDb) {
        isUseDb = useDb;
        return this;
    }

    /**
     * Writes the field spelled backgroudColor, which build() copies into the form under that same
     * name.
     */
    public TableMediaBuilder backGroundColor(String backGroundColor) {
        this.backgroudColor = backGroundColor;
        return this;
    }

    public TableMediaBuilder isShowYSequence(boolean showYSequence) {
        isShowYSequence = showYSequence;
        return this;
    }

    /**
     * Stored by reference: entries changed in the caller's array after this call also show in the
     * built form.
     */
    public TableMediaBuilder ySequenceDateArray(String[] ySequenceDateArray) {
        this.ySequenceDateArray = ySequenceDateArray;
        return this;
    }

    public TableMediaBuilder ySequenceFontName(String ySequenceFontName) {
        this.ySequenceFontName = ySequenceFontName;
        return this;
    }

    public TableMediaBuilder ySequenceFontSize(int ySequenceFontSize) {
        this.ySequenceFontSize = ySequenceFontSize;
        return this;
    }

    public TableMediaBuilder ySequenceFontColor(String ySequenceFontColor) {
        this.ySequenceFontColor = ySequenceFontColor;
        return this;
    }

    public TableMediaBuilder ySequenceFontStyle(int ySequenceFontStyle) {
        this.ySequenceFontStyle = ySequenceFontStyle;
        return this;
    }

    public TableMediaBuilder isShowXSequence(boolean isShowXSequence) {
        this.isShowXSequence = isShowXSequence;
        return this;
    }

    public TableMediaBuilder xSequenceDateArray(String[] xSequenceDateArray) {
        this.xSequenceDateArray = xSequenceDateArray;
        return this;
    }

    public TableMediaBuilder xSequenceFontName(String xSequenceFontName) {
        this.xSequenceFontName = xSequenceFontName;
        return this;
    }

    public TableMediaBuilder xSequenceFontSize(int xSequenceFontSize) {
        this.xSequenceFontSize = xSequenceFontSize;
        return this;
    }

    public TableMediaBuilder xSequenceFontColor(String xSequenceFontColor) {
        this.xSequenceFontColor = xSequenceFontColor;
        return this;
    }

    public TableMediaBuilder xSequenceFontStyle(int xSequenceFontStyle) {
        this.xSequenceFontStyle = xSequenceFontStyle;
        return this;
    }

    public TableMediaBuilder sequenceGridWidth(int sequenceGridWidth) {
        this.sequenceGridWidth = sequenceGridWidth;
        return this;
    }

    public TableMediaBuilder sequenceGridColor(String sequenceGridColor) {
        this.sequenceGridColor = sequenceGridColor;
        return this;
    }

    public TableMediaBuilder horizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
        return this;
    }

    public TableMediaBuilder verticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
        return this;
    }

    public TableMediaBuilder animationType(String animationType) {
        this.animationType = animationType;
        return this;
    }

    public TableMediaBuilder animationValue(String animationValue) {
        this.animationValue = animationValue;
        return this;
    }

    public TableMediaBuilder animationWaitValue(String animationWaitValue) {
        this.animationWaitValue = animationWaitValue;
        return this;
    }

    /**
     * Stores into backgroudColorX; the Y counterpart below works the same way.
     */
    public TableMediaBuilder backgroundColorX(String[] backgroundColorX) {
        this.backgroudColorX = backgroundColorX;
        return this;
    }

    public TableMediaBuilder colorY(String[] colorY) {
        this.colorY = colorY;
        return this;
    }

    public TableMediaBuilder backgroundColorY(String[] backgroundColorY) {
        this.backgroudColorY = backgroundColorY;
        return this;
    }

    public TableMediaBuilder colorX(String[] colorX) {
        this.colorX = colorX;
        return this;
    }

    /**
     * Stores into the field spelled yTableHightArray, which is the value build() copies to the
     * form.
     */
    public TableMediaBuilder yTableHeightArray(int[] yTableHeightArray) {
        this.yTableHightArray = yTableHeightArray;
        return this;
    }

    public TableMediaBuilder xTableWidthArray(int[] xTableWidthArray) {
        this.xTableWidthArray = xTableWidthArray;
        return this;
    }

    public TableMediaBuilder contentFontName(int contentFontName) {
        this.contentFontName = contentFontName;
        return this;
    }

    public TableMediaBuilder contentFontSize(int contentFontSize) {
        this.contentFontSize = contentFontSize;
        return this;
    }

    public TableMediaBuilder contentFontColor(String contentFontColor) {
        this.contentFontColor = contentFontColor;
        return this;
    }

    public TableMediaBuilder contentFontStyle(int contentFontStyle) {
        this.contentFontStyle = contentFontStyle;
        return this;
    }

    public TableMediaBuilder contentGridWidth(int contentGridWidth) {
        this.contentGridWidth = contentGridWidth;
        return this;
    }

    public TableMediaBuilder contentGridColor(String contentGridColor) {
        this.contentGridColor = contentGridColor;
        return this;
    }

    public TableMediaBuilder yTableAlignArray(int[] yTableAlignArray) {
        this.yTableAlignArray = yTableAlignArray;
        return this;
    }

    public TableMediaBuilder xTableAlignArray(int[] xTableAlignArray) {
        this.xTableAlignArray = xTableAlignArray;
        return this;
    }

    /**
     * The outer and inner arrays are both kept by reference, so the matrix should not be reused
     * for another table while this builder is in use.
     */
    public TableMediaBuilder yxDate2DArray(String[][] yxDate2DArray) {
        this.yxDate2DArray = yxDate2DArray;
        return this;
    }

    /**
     * Stored as given. build() passes it through with no check against the size of the data
     * matrix.
     */
    public TableMediaBuilder userCellRange(int[][] userCellRange) {
        this.userCellRange = userCellRange;
        return this;
    }

    public TableMediaBuilder excelName(String excelName) {
        this.excelName = excelName;
        return this;
    }

    public TableMediaBuilder excelSheetIndex(int excelSheetIndex) {
        this.excelSheetIndex = excelSheetIndex;
        return this;
    }

    /**
     * This and the following connection setters only take effect when useDB(true) is also set
     * before build() runs.
     */
    public TableMediaBuilder dbType(String dbType) {
        this.dbType = dbType;
        return this;
    }

    public TableMediaBuilder ip(String ip) {
        this.ip = ip;
        return this;
    }

    public TableMediaBuilder port(int port) {
        this.port = port;
        return this;
    }

    public TableMediaBuilder dbTable(String dbTable) {
        this.dbTable = dbTable;
        return this;
    }

    public TableMediaBuilder user(String user) {
        this.user = user;
        return this;
    }

    /**
     * Kept as a plain string and copied unchanged into the DBInfo.
     */
    public TableMediaBuilder password(String password) {
        this.password = password;
        return this;
    }

    /**
     * An unset value reaches the form as 0.
     */
    public TableMediaBuilder cycleTime(int cycleTime) {
        this.cycleTime = cycleTime;
        return this;
    }

    public TableMediaBuilder dbSql(String dbSql) {
        this.dbSql = dbSql;
        return this;
    }
}
