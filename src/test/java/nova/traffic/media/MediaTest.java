/*
 * Checks the protocol text PlayManager renders from builder trees, using one item that holds one
 * of each media builder, and how the three strategies number and select items. PlayManager gets a
 * null server here because only getProtocol, getMediaFileList and getPlayId are called, with
 * nothing sent. The output is newline-joined text: an [all] header, an items count, then for each
 * item a section header, a param line and the media lines keyed by each media's position in its
 * item.
 */
package nova.traffic.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import nova.traffic.media.help.MediaAllStrategyImpl;
import nova.traffic.media.help.MediaLiveStrategyImpl;
import nova.traffic.media.help.MediaPartStrategyImpl;
import nova.traffic.media.manage.PlayManager;

public class MediaTest {

    /**
     * The item has duration 20 and eight media in a fixed order. The expected lines depend on that
     * order, because each media's key ends in its position 1 to 8.
     */
    private static ItemMediaBuilder everyMedia() {
        return new ItemMediaBuilder().duration(20)
                .addBuilderMedia(new TextMediaBuilder().x(0).y(0).width(64).height(32).text("A"))
                .addBuilderMedia(new TextPlusBuilder().x(1).y(2).width(3).height(4).text("B").textSize(22))
                .addBuilderMedia(new DClockMediaBuild().x(5).y(6).width(7).height(8).dateFormat("$HH:$mm"))
                .addBuilderMedia(new ImageMediaBuilder().filePath("/m/a.png").x(1).y(1).width(2).height(2))
                .addBuilderMedia(new GifMediaBuilder().filePath("/m/b.gif").x(1).y(1).width(2).height(2))
                .addBuilderMedia(new VideoMediaBuilder().filePath("/m/c.mp4").x(1).y(1).width(2).height(2))
                .addBuilderMedia(new WebMediaBuilder().url("http://127.0.0.1/").x(1).y(1).width(2).height(2))
                .addBuilderMedia(new TableMediaBuilder().x(1).y(1).yxDate2DArray(new String[][]{{"1", "2"}}));
    }

    @Test
    public void eachMediaWritesItsLines() {
        // The split yields 13 fixed lines plus the form line, 14 in all.
        String[] lines = new PlayManager(new PlayBuilder().Id(3).addBuilderItem(everyMedia()), null)
                .getProtocol(new MediaAllStrategyImpl()).split("\n");
        // Only the first 13 lines are compared whole; the form line at index 13 is JSON and is
        // checked piece by piece below.
        assertArrayEquals(new String[]{
                "[all]",
                "items=1",
                "[item1]",
                "param=20,1,1,1,0,5,1",
                "txt1=0,0,1,1616,1,8,0,A,64,32,0",
                "txtparam1=0,0",
                "txtext2=1,2,3,4,1,22,0,0,0,1,0,1,8,0,2,20,1,B,0,0,0,5,5,5",
                "time3=5,6,7,8,20,1,8,1616,1,0,1,0,1,1,1,1,1,1,1,1,1,Asia/Shanghai,GMT+08:00,周日|周一|周二|周三|周四|周五|周六,$HH:$mm,,",
                "img4=1,1,a.png,0,2,2",
                "imgparam4=20",
                "gif5=1,1,2,2,b.gif,20,1,8",
                "video6=1,1,2,2,c.mp4,1",
                "webview7=1,1,http://127.0.0.1/,0,2,2"}, Arrays.copyOf(lines, 13));
        // The form JSON is checked by prefix, a middle fragment holding the table data and a
        // suffix. The width and height come out as 0 because the builder never set them.
        assertTrue(lines[13].startsWith("form8={\"formInfo\":{\"backgroudColor\":\"8\",\"isShowYSequence\":false,"));
        assertTrue(lines[13].contains(",\"YXDate2DArray\":[[\"1\",\"2\"]],\"excelSheetIndex\":0},"));
        assertTrue(lines[13].endsWith("},\"x\":1,\"y\":1,\"width\":0,\"height\":0}"));
        assertEquals(14, lines.length);
    }

    @Test
    public void strategiesNumberTheItems() {
        // The item sets no duration, and its param line starts with 10 instead of the 20 that
        // everyMedia sets. The text media sets no position or size, so those fields are 0.
        ItemMediaBuilder text = new ItemMediaBuilder().addBuilderMedia(new TextMediaBuilder().text("C"));
        PlayBuilder one = new PlayBuilder().Id(2).addBuilderItem(text);
        // With a single item, the part strategy writes the header as [item-1] instead of [item1].
        assertEquals("[all]\nitems=1\n[item-1]\nparam=10,1,1,1,0,5,1\ntxt1=0,0,1,1616,1,8,0,C,0,0,0\ntxtparam1=0,0",
                new PlayManager(one, null).getProtocol(new MediaPartStrategyImpl()));

        PlayManager two = new PlayManager(new PlayBuilder().Id(3).addBuilderItem(everyMedia().itemIndex(1)).addBuilderItem(text), null);
        String all = two.getProtocol(new MediaAllStrategyImpl());
        assertTrue(all.startsWith("[all]\nitems=2\n[item1]\nparam=20,"));
        assertTrue(all.endsWith("\n[item2]\nparam=10,1,1,1,0,5,1\ntxt1=0,0,1,1616,1,8,0,C,0,0,0\ntxtparam1=0,0"));
        // With two items, the part strategy gives the same text as the all strategy, [item1] and
        // [item2].
        assertEquals(all, two.getProtocol(new MediaPartStrategyImpl()));
        String live = two.getProtocol(new MediaLiveStrategyImpl());
        // The live strategy keeps only the first item and reports items=1.
        assertTrue(live.startsWith("[all]\nitems=1\n[item1]\nparam=20,") && !live.contains("[item2]"));
        // Only the image, gif and video appear, with their full paths in media order; the text,
        // web and table media give no files.
        assertEquals(Arrays.asList("/m/a.png", "/m/b.gif", "/m/c.mp4"), two.getMediaFileList());
        assertEquals(3, two.getPlayId());
        // A play built from protocol text comes back from getProtocol unchanged, with no [all]
        // header added.
        assertEquals("pushed", new PlayManager(new PlayBuilder().addProtocolBuilder("pushed"), null)
                .getProtocol(new MediaAllStrategyImpl()));
    }
}
