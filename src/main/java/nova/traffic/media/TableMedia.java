/*
 * Renders a table entry as form plus the index, followed by Gson's JSON of this object. Gson skips
 * the transient index and duration, so the JSON holds x, y, width, height and formInfo. Nested
 * fields keep their Java names unless @SerializedName gives another.
 */
package nova.traffic.media;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class TableMedia extends BaseMedia {

    private FormBaseInfo formInfo;

    @Override
    public String createProtocol() {
        // By default Gson leaves out null fields, so unset arrays and an unset dbInfo do not
        // appear in the JSON.
        return "form" + index + "=" + new Gson().toJson(this);
    }

    public TableMedia(TableMediaBuilder b) {
        super.baseMedia(b);
        this.formInfo = b.formInfo;
    }

    /**
     * The fields are package-private and have no setters here. Their defaults appear in the JSON
     * unless replaced, for example backgroudColor as 8 and both isShow flags as false.
     */
    public static final class FormBaseInfo {
        String backgroudColor = "8";

        boolean isShowYSequence = false;
        String[] ySequenceDateArray;
        String ySequenceFontName = "1";
        int ySequenceFontSize = 0;
        String ySequenceFontColor = "1";
        int ySequenceFontStyle = 0;

        boolean isShowXSequence = false;
        String[] xSequenceDateArray;
        String xSequenceFontName = "1";
        int xSequenceFontSize = 0;
        String xSequenceFontColor = "1";
        int xSequenceFontStyle = 0;

        int sequenceGridWidth = 0;
        String sequenceGridColor = "2";

        int horizontalPadding = 0;
        int verticalPadding = 0;

        String animationType = "0";
        String animationValue = "0";
        String animationWaitValue = "0";

        String[] backgroudColorX;
        String[] colorY;
        String[] backgroudColorY;
        String[] colorX;
        int[] yTableHightArray;
        int[] xTableWidthArray;
        int contentFontName = 1;
        int contentFontSize = 0;
        String contentFontColor = "1";
        int contentFontStyle = 0;
        int contentGridWidth = 0;
        String contentGridColor = "2";
        int[] yTableAlignArray;
        int[] xTableAlignArray;
        /**
         * Written under the key YXDate2DArray instead of yxDate2DArray.
         */
        @SerializedName("YXDate2DArray")
        String[][] yxDate2DArray;
        int[][] userCellRange;

        String excelName;
        int excelSheetIndex;

        @SerializedName("DBInfo")
        DBInfo dbInfo;

    }

    /**
     * Serialized inside formInfo under the key DBInfo, with each field's key taken from its
     * annotation, such as DBType and Port.
     */
    public static final class DBInfo {
        @SerializedName("DBType")
        String dbType;

        @SerializedName("IP")
        String ip;

        @SerializedName("Port")
        int port;

        @SerializedName("DBTable")
        String dbTable;

        @SerializedName("User")
        String user;

        @SerializedName("Password")
        String password;

        @SerializedName("CycleTime")
        int cycleTime;

        @SerializedName("DBSql")
        String dbSql;
    }
}
