/*
 * Hand-run checks for the playlist flow. Each static method puts media builders into one or more
 * ItemMediaBuilders, adds them to a PlayBuilder with a fixed id, wraps that in a PlayManager and
 * returns the device's code from play, regionUpdate or liveUpdating. File paths are fixed local
 * Windows paths, so the image, video and GIF cases only work where those files exist. main runs
 * one case against a single client.
 */
package nova.traffic.media.manage;

import java.io.File;

import nova.traffic.media.DClockMediaBuild;
import nova.traffic.media.GifMediaBuilder;
import nova.traffic.media.ImageMediaBuilder;
import nova.traffic.media.ItemMediaBuilder;
import nova.traffic.media.PlayBuilder;
import nova.traffic.media.TableMediaBuilder;
import nova.traffic.media.TextMediaBuilder;
import nova.traffic.media.TextPlusBuilder;
import nova.traffic.media.VideoMediaBuilder;
import nova.traffic.media.WebMediaBuilder;
import nova.traffic.utils.NovaTraffic;
import nova.traffic.utils.NovaTrafficImp;

/**
 * 播放测试类
 */
public class PlayTest {
	
   /**
    * Reads the device address from the clientIp system property, falling back to a built-in
    * default, and connects on port 5000; only the table case runs, so any other case needs its own
    * caller.
    */
   public static void main(String[] args) {
	   NovaTraffic novaTraffic = new NovaTraffic(System.getProperty("clientIp", "192.168.0.100"),5000);
	   sendTableMedia(novaTraffic);
   }
   
   
   /**
    * 测试局部更新操作
    * @param novaTraffic  SDK 操作对象
    * @return int
    */
   public static int sendRegionUpdate(NovaTrafficImp novaTraffic){
	   // Three items make the partial strategy take its multi-item branch: items=3 with sections
	   // item1 to item3, not the single [item-1] form.
	   ItemMediaBuilder itemBuild1 = new ItemMediaBuilder();
	   ItemMediaBuilder itemBuild2 = new ItemMediaBuilder();
	   ItemMediaBuilder itemBuild3 = new ItemMediaBuilder();
	   PlayBuilder playBuild = new PlayBuilder();
	   ImageMediaBuilder imageBuild1 = new ImageMediaBuilder();
	   ImageMediaBuilder imageBuild2 = new ImageMediaBuilder();
	   // Both images get the same position and size within the first item.
	   imageBuild1.filePath("C:\\Users\\user\\Pictures\\image\\2.jpg")
       .x(10).y(10).width(50).height(100);
	   imageBuild2.filePath("C:\\Users\\user\\Pictures\\image\\1.jpg")
       .x(10).y(10).width(50).height(100);
	   VideoMediaBuilder videoBuild = new VideoMediaBuilder();
	   videoBuild.filePath("C:\\Users\\user\\Pictures\\image\\video.mp4")
       .x(10).y(150).width(50).height(100);
	   GifMediaBuilder gifBuild = new  GifMediaBuilder();
	   gifBuild.filePath("C:\\Users\\user\\Pictures\\image\\3.gif")
       .x(10).y(150).width(50).height(100);
	   // The manager is made before the id and items are added; this works because it keeps the
	   // same PlayBuilder and only reads it when regionUpdate runs.
	   PlayManager playManage = new PlayManager(playBuild,novaTraffic);
	   playBuild.Id(1)
       .addBuilderItem(itemBuild1.duration(20).addBuilderMedia(imageBuild1).addBuilderMedia(imageBuild2))
       .addBuilderItem(itemBuild2.addBuilderMedia(videoBuild).duration(20))
       .addBuilderItem(itemBuild3.addBuilderMedia(gifBuild).duration(10));
	   return playManage.regionUpdate();
   }
   
   
   /**
    * 测试实时更新操作
    * @param novaTraffic  SDK 操作对象
    * @return int
    */
   public static int sendLiveUpdating(NovaTrafficImp novaTraffic){
	   ItemMediaBuilder itemBuild1 = new ItemMediaBuilder();
	   PlayBuilder playBuild = new PlayBuilder();
	   ImageMediaBuilder imageBuild1 = new ImageMediaBuilder();
	   ImageMediaBuilder imageBuild2 = new ImageMediaBuilder();
	   imageBuild1.filePath("C:\\Users\\user\\Pictures\\image\\2.jpg")
       .x(10).y(10).width(50).height(50);
	   imageBuild2.filePath("C:\\Users\\user\\Pictures\\image\\1.jpg")
       .x(10).y(150).width(50).height(50);
	   // Live mode sends only the first item and names its section from the item's getIndex()
	   // value, not its list position; itemIndex(1) is set on this one item.
	   playBuild.Id(2).addBuilderItem(itemBuild1.duration(20)
       .addBuilderMedia(imageBuild1).addBuilderMedia(imageBuild2).itemIndex(1));
	   PlayManager playManage = new PlayManager(playBuild,novaTraffic);
	   // Goes through update, so the text is sent with sendLocalUpdate, not sendPlayList.
	   return playManage.liveUpdating();
   }
   
   
   
   /**
    * 测试普通媒体项全量更新
    * @param novaTraffic  SDK 操作对象
    * @return int
    */
   public static int sendMulMedia(NovaTrafficImp novaTraffic){
	   // Same three items as the region case but with larger rectangles, sent with play so the
	   // full strategy lists item1 to item3 and the text goes through sendPlayList under id 10.
	   ItemMediaBuilder itemBuild1 = new ItemMediaBuilder();
	   ItemMediaBuilder itemBuild2 = new ItemMediaBuilder();
	   ItemMediaBuilder itemBuild3 = new ItemMediaBuilder();
	   PlayBuilder playBuild = new PlayBuilder();
	   ImageMediaBuilder imageBuild1 = new ImageMediaBuilder();
	   ImageMediaBuilder imageBuild2 = new ImageMediaBuilder();
	   imageBuild1.filePath("C:\\Users\\user\\Pictures\\image\\2.jpg")
       .x(10).y(10).width(100).height(100);
	   imageBuild2.filePath("C:\\Users\\user\\Pictures\\image\\1.jpg")
       .x(10).y(150).width(100).height(100);
	   VideoMediaBuilder videoBuild = new VideoMediaBuilder();
	   videoBuild.filePath("C:\\Users\\user\\Pictures\\image\\video.mp4")
       .x(10).y(150).width(100).height(100);
	   GifMediaBuilder gifBuild = new  GifMediaBuilder();
	   gifBuild.filePath("C:\\Users\\user\\Pictures\\image\\3.gif")
       .x(10).y(150).width(100).height(100);
	   PlayManager playManage = new PlayManager(playBuild,novaTraffic);
	   playBuild.Id(10)
      .addBuilderItem(itemBuild1.duration(20).addBuilderMedia(imageBuild1).addBuilderMedia(imageBuild2))
      .addBuilderItem(itemBuild2.addBuilderMedia(videoBuild).duration(20))
      .addBuilderItem(itemBuild3.addBuilderMedia(gifBuild).duration(10));
	   return playManage.play();
   }
   
   
   /**
    * 图片多媒体发送测试
    * @param novaTraffic  SDK 操作对象
    * @return int
    */
   public static int sendImageMedia(NovaTrafficImp novaTraffic){
	   // Two images inside one item: the full send yields items=1 and a single [item1] section
	   // holding both.
	   ItemMediaBuilder itemBuild = new ItemMediaBuilder();
	   PlayBuilder playBuild = new PlayBuilder();
	   ImageMediaBuilder mediaBuilder1 = new ImageMediaBuilder();
	   ImageMediaBuilder mediaBuilder2 = new ImageMediaBuilder();
	   mediaBuilder1.filePath("C:\\Users\\user\\Pictures\\image\\2.jpg")
       .x(10).y(10).width(100).height(100);
	   mediaBuilder2.filePath("C:\\Users\\user\\Pictures\\image\\1.jpg")
       .x(10).y(150).width(100).height(100);
	   PlayManager playManage = new PlayManager(playBuild,novaTraffic);
	   playBuild.Id(1)
      .addBuilderItem(itemBuild.addBuilderMedia(mediaBuilder1).addBuilderMedia(mediaBuilder2));
	   return playManage.play();
   }
   
   /**
    * When the path does not exist, returns -1 before building anything or contacting the client.
    */
   public static int sendImageMedia(NovaTrafficImp novaTraffic,String filePath){
	   if(! new File(filePath).exists() ){
		   return -1;
	   }
	   ItemMediaBuilder itemBuild = new ItemMediaBuilder();
	   PlayBuilder playBuild = new PlayBuilder();
	   ImageMediaBuilder mediaBuilder  = new ImageMediaBuilder();
	   // Only the path is set; position and size keep whatever defaults ImageMediaBuilder has.
	   mediaBuilder.filePath(filePath);
	   PlayManager playManage = new PlayManager(playBuild,novaTraffic);
	   playBuild.Id(1)
     .addBuilderItem(itemBuild.addBuilderMedia(mediaBuilder));
	   return playManage.play();
   }
   
   
   /**
    * 视频多媒体发送测试
    * @param novaTraffic  SDK 操作对象
    * @return int
    */
   public static int sendVideoMedia(NovaTrafficImp novaTraffic){
	   // One video item sent in full under id 2; its file is uploaded before the playlist text.
	   ItemMediaBuilder itemBuild = new ItemMediaBuilder();
	   PlayBuilder playBuild = new PlayBuilder();
	   VideoMediaBuilder mediaBuilder = new VideoMediaBuilder();
	   mediaBuilder.filePath("C:\\Users\\user\\Pictures\\image\\video.mp4")
       .x(10).y(150).width(100).height(100);
	   PlayManager playManage = new PlayManager(playBuild,novaTraffic);
	   playBuild.Id(2)
      .addBuilderItem(itemBuild.addBuilderMedia(mediaBuilder));
	   return playManage.play();
   }
   
   
   /**
    * 动态图多媒体发送测试
    * @param novaTraffic  SDK 操作对象
    * @return int
    */
   public static int  sendGifMedia(NovaTrafficImp novaTraffic){
	   // Same shape as the video case, with a GIF under id 3.
	   ItemMediaBuilder itemBuild = new ItemMediaBuilder();
	   PlayBuilder playBuild = new PlayBuilder();
	   GifMediaBuilder  mediaBuilder = new GifMediaBuilder();
	   mediaBuilder.filePath("C:\\Users\\user\\Pictures\\image\\3.gif")
       .x(10).y(150).width(100).height(100);
	   PlayManager playManage = new PlayManager(playBuild,novaTraffic);
	   playBuild.Id(3)
      .addBuilderItem(itemBuild.addBuilderMedia(mediaBuilder));
	   return playManage.play();
   }
   
   
   /**
    * 网页多媒体发送测试
    * @param novaTraffic  SDK 操作对象
    * @return int
    */
   public static int  sendWebMedia(NovaTrafficImp novaTraffic){
	   ItemMediaBuilder itemBuild = new ItemMediaBuilder();
	   PlayBuilder playBuild = new PlayBuilder();
	   // The media is a web address set with url rather than a local file set with filePath.
	   WebMediaBuilder  mediaBuilder = new WebMediaBuilder();
	   mediaBuilder.url("https://baike.baidu.com/item/%E9%81%8D%E5%8E%86/9796023?fr=aladdin")
       .x(10).y(10).width(200).height(200);
	   PlayManager playManage = new PlayManager(playBuild,novaTraffic);
	   playBuild.Id(4)
      .addBuilderItem(itemBuild.addBuilderMedia(mediaBuilder));
	   return playManage.play();
   }
   
   
   /**
    * 文本多媒体发送测试
    * @param novaTraffic  SDK 操作对象
    * @return int
    */
   public static int sendTextMedia(NovaTrafficImp novaTraffic){
	   ItemMediaBuilder itemBuild = new ItemMediaBuilder();
	   PlayBuilder playBuild = new PlayBuilder();
	   TextMediaBuilder  mediaBuilder = new TextMediaBuilder();
	   // Colors and font are passed as code strings and size, spacing and alignment as numbers;
	   // their meaning lies in the builder's protocol output, not here.
	   mediaBuilder.x(10).y(10).width(200).height(200).
	   textColor("4").backGroundColor("2").text("普通文本").
	   wordSpace(30).alignmentDirection(1).font("2").textSize(30);
	   PlayManager playManage = new PlayManager(playBuild,novaTraffic);
	   playBuild.Id(5)
       .addBuilderItem(itemBuild.addBuilderMedia(mediaBuilder));
	   return playManage.play();
   }
   
   /**
    * 指定文本的文本多媒体发送测试
    * @param novaTraffic  SDK 操作对象
    * @return int
    */
   public static int  sendTextMedia(NovaTrafficImp novaTraffic,String text){
	   // Only the text is set, so every other text property keeps the builder's default; id 5 is
	   // the same as in the styled text case above.
	   ItemMediaBuilder itemBuild = new ItemMediaBuilder();
	   PlayBuilder playBuild = new PlayBuilder();
	   TextMediaBuilder  mediaBuilder = new TextMediaBuilder();
	   mediaBuilder.text(text);
	   PlayManager playManage = new PlayManager(playBuild,novaTraffic);
	   playBuild.Id(5).addBuilderItem(itemBuild.addBuilderMedia(mediaBuilder));
	   return playManage.play();
   }
   
   
   /**
    * 扩展文本多媒体发送测试
    * @param novaTraffic  SDK 操作对象
    * @return int
    */
   public static int  sendTextPlusMedia(NovaTrafficImp novaTraffic){
	   String text = "扩展文本媒体";
	   ItemMediaBuilder itemBuild = new ItemMediaBuilder();
	   PlayBuilder playBuild = new PlayBuilder();
	   TextPlusBuilder  mediaBuilder = new  TextPlusBuilder();
	   // Position and size are all 0 here; fontStyle(0x08), effect and speed are codes handed to
	   // the builder as given.
	   mediaBuilder.x(0).y(0).width(0).height(0).
	   textColor("4").backGroundColor("2").text(text)
	   .wordSpace(10).font("2").fontStyle(0x08).textSize(30).alignmentH("1")
	   .alignmentV("1").effect("12").speed("4");
	   PlayManager playManage = new PlayManager(playBuild,novaTraffic);
	   playBuild.Id(6).addBuilderItem(itemBuild.addBuilderMedia(mediaBuilder));
	   return playManage.play();
   }
   
   
   /**
    * 时钟多媒体发送测试
    * @param novaTraffic  SDK 操作对象
    * @return int
    */
   public static int  sendDClockMedia(NovaTrafficImp novaTraffic){
	   ItemMediaBuilder itemBuild = new ItemMediaBuilder();
	   PlayBuilder playBuild = new PlayBuilder();
	   DClockMediaBuild  mediaBuilder = new DClockMediaBuild();
	   // The date format string and the setCharWeek list are handed to the builder unchanged, as
	   // are singleLine("1") and the other string codes.
	   mediaBuilder.x(10).y(10).width(200).height(200).
	   textColor("4").backGroundColor("2").singleLine("1")
	   .wordSpace(10).font("2").fontStyle(4).textSize(12).alignmentH("1")
	   .alignmentV("1").dateFormat("$yyyy/$MM/$dd_n_$HH:$mm:$ss $E $N").setCharWeek("0|1|2|3|4|5|6");
	   PlayManager playManage = new PlayManager(playBuild,novaTraffic);
	   playBuild.Id(7).addBuilderItem(itemBuild.addBuilderMedia(mediaBuilder));
	   return playManage.play();
   }
   
   
   /**
    * 表格多媒体发送测试
    * @param novaTraffic  SDK 操作对象
    * @return int
    */
   public static int  sendTableMedia(NovaTrafficImp novaTraffic){
	   ItemMediaBuilder itemBuild = new ItemMediaBuilder();
	   PlayBuilder playBuild = new PlayBuilder();
	   TableMediaBuilder  mediaBuilder = new TableMediaBuilder();
	   // The cell array has five outer entries of two values each; backgroundColorY and
	   // xSequenceDateArray each hold five entries, one per outer entry.
	   mediaBuilder.x(10).y(10).width(0).height(0)
	   .yxDate2DArray(new String[][]{{"1","4"},{"3","4"},{"3","4"},{"3","4"},{"3","4"}})
	   .backgroundColorY(new String[]{"2","3","4","5","6"})
	   .isShowXSequence(true).xSequenceDateArray(new String[]{"1","2","3","4","5"})
	   .isShowYSequence(true).horizontalPadding(10).verticalPadding(15).useDB(false);
	   // Table case uses id 8; as in every play case, files from getMediaFileList are uploaded
	   // first, here only those the table builder reports.
	   PlayManager playManage = new PlayManager(playBuild,novaTraffic);
	   playBuild.Id(8).addBuilderItem(itemBuild.addBuilderMedia(mediaBuilder));
	   return playManage.play();
   }
   
}
