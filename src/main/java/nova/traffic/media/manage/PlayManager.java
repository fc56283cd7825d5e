/*
 * Wraps a PlayBuilder and a device client to send a playlist in one of three modes. play,
 * regionUpdate and liveUpdating each set their strategy on the builder, build the protocol text,
 * upload every path from getMediaFileList, then send the text. play uses sendPlayList, while both
 * updates share update, which uses sendLocalUpdate. The builder is shared state: ids, items and
 * strategies set through this class change it, and it must be set before any method that reaches
 * it.
 */
package nova.traffic.media.manage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import nova.traffic.media.ItemMediaBuilder;
import nova.traffic.media.PlayBuilder;
import nova.traffic.media.help.MediaAllStrategyImpl;
import nova.traffic.media.help.MediaLiveStrategyImpl;
import nova.traffic.media.help.MediaPartStrategyImpl;
import nova.traffic.media.help.OnMediaStrategyImp;
import nova.traffic.utils.LogUtil;
import nova.traffic.utils.NovaTrafficImp;

/**
 * 负责管理、维护每个节目单，具体的创建、修改、发送操作
 * 在整个更新过程中，取决于3个变量
 * 1，多媒体项中多媒体对象，直接设置更新
 * 2，整个多媒体项作为整体更新
 * 3，整个多媒体列表项目作为更新，但按情况不同可能与其他节目不同。
 */
public class PlayManager {
       
	/**
	 * The playlist under construction; null after the one-argument constructor until setPlayBuild
	 * is called.
	 */
	private PlayBuilder  playMediaBuild;
	
	/**
	 * Extra file paths from addMediaSource, uploaded ahead of the builder's own files.
	 */
	private List<String >  mediaListSource;
	
	private NovaTrafficImp  novaTraffic;
	
	
	/**
	 * Leaves the builder unset, so setPlayBuild must come before any call that reads it.
	 */
	public PlayManager(NovaTrafficImp novaTraffic) {
		this.novaTraffic = novaTraffic;
		mediaListSource = new ArrayList<>();
	}
	
	
	/**
	 * 构造一个新的播放节目
	 */
	public PlayManager(PlayBuilder builder, NovaTrafficImp novaTraffic){
		this.playMediaBuild =  builder;
		this.novaTraffic = novaTraffic;
		mediaListSource = new ArrayList<>();
	}
	
	
	/**
	 * 设置播放节目对象
	 * @param playMediaBuild 播放节目对象
	 */
	public void setPlayBuild(PlayBuilder playMediaBuild){
		this.playMediaBuild = playMediaBuild;
	}
	
	/**
	 * 获取普通多媒体所有项更新策略
	 * @return 方式
	 */
	public OnMediaStrategyImp getMediaAllStrategy(){
		// Each strategy getter returns a new object on every call; none is cached.
		return new MediaAllStrategyImpl();
	}
	
	
	/**
	 * 获取普通多媒体区域更新策略
	 * @return 对象
	 */
	public OnMediaStrategyImp getMediaPartStrategy(){
		return new MediaPartStrategyImpl();
	}
	
	/**
	 * 获取普通多媒体实时更新策略
	 * @return 对象
	 */
	public OnMediaStrategyImp getMediaRealStrategy(){
		return new MediaLiveStrategyImpl();
	}
	
	/**
	 * 设置更新策略
	 * @param imp
	 * @return
	 */
	public PlayManager  setUpdateStrategy(OnMediaStrategyImp imp){
		 // play, regionUpdate and liveUpdating each overwrite this choice with their own strategy,
		 // so it lasts only until one of them runs.
		 playMediaBuild.mediaStrategyImp(imp);
		 return this;
	}
	
	
	/**
	 *  设置播放节目标识
	 * @param playId
	 * @return
	 */
	public PlayManager  setPlayMediaId(int playId){
		playMediaBuild.Id(playId);
		return this;
	}
	
	
	
	/**
	 *  设置播放多媒体项
	 * @param itemBuilder
	 * @return
	 */
	public PlayManager  addBuilderItem(ItemMediaBuilder  itemBuilder){
		playMediaBuild.addBuilderItem(itemBuilder);
		return this;
	}
	
	
	/**
	 * 直接设置协议
	 * @param pushProtocol
	 * @return
	 */
	public PlayManager  addProtocolBuilder(String  pushProtocol){
		playMediaBuild.addProtocolBuilder(pushProtocol);
		return this;
	}
	
	
	
	/**
	 * 获取构造节目的播放协议
	 * @return 协议
	 */
	public  String  getProtocol(OnMediaStrategyImp strategyImp){
		// The given strategy stays set on the builder afterwards, so later builder() calls use it
		// too.
		return playMediaBuild.mediaStrategyImp(strategyImp).builder().createProtocol();
	}
	
	
	/**
	 *  获取节目的播放标识
	 * @return
	 */
	public int  getPlayId(){
		return playMediaBuild.builder().getId();
	}
	
	
	/**
	 * 获取客户端SDk需要发送的多媒体文件源集合
	 * @return 源地址集合
	 */
	public List<String> getMediaFileList(){
		// The added sources, then the builder's files, each path once, in first-seen order;
		// mediaListSource itself keeps only what was added.
		List<String> list  = new ArrayList<>(mediaListSource);
		list.addAll(playMediaBuild.builder().getMediaFileList());
		// distinct compares with equals, so a path both added here and listed by the builder is
		// uploaded once, but one file under two spellings is uploaded twice.
		return list.stream().distinct().collect(Collectors.toList());
	}
	
	
	
	/**
	 * 添加多媒体文件资源
	 * @param pathSource
	 * @return
	 */
	public PlayManager  addMediaSource(String pathSource){
		mediaListSource.add(pathSource);
		return this;
	}
	
	
	/**
	 * 集合形式添加
	 * @param pathSources
	 * @return
	 */
	public PlayManager  addMediaSource(List<String>  pathSources){
		mediaListSource.addAll(pathSources);
		return this;
	}
	
	
	
	/**
	 * 全量发送，会自动调用设置 MediaAllStrategyImpl策略
	 */
	public int play(){
		String protocol = playMediaBuild.mediaStrategyImp(getMediaAllStrategy())
				.builder().createProtocol();
		List<String> mediaFileList = getMediaFileList();
		int playId = getPlayId();
		StringBuffer sendFileLog = new StringBuffer();
		mediaFileList.forEach(sourcePath->{
			File file = new File(sourcePath);
			// Each file is uploaded under its last path segment only, so two sources with the same
			// name in different folders reach the device under one name.
			int res = novaTraffic.sendFile(file,file.getName());
			// Upload codes are only collected for the log; the playlist is sent whatever they are.
			sendFileLog.append(res).append("\n");
		});
		LogUtil.log("发送文件结果"+sendFileLog.toString());
		LogUtil.log("普通节目播放内容："+"\n"+protocol);
		int result = novaTraffic.sendPlayList(playId, protocol);
		LogUtil.log("播放结果"+result);
		return result;
	}
	
	
	/**
	 * 局部更新操作，会自动调用设置 MediaPartStrategyImpl策略
	 */
	public int  regionUpdate(){
		String protocol = playMediaBuild.mediaStrategyImp(getMediaPartStrategy())
				.builder().createProtocol();
		return  update(protocol);
	}
	
	
	/**
	 * 实时操作,会自动调用设置 MediaLiveStrategyImpl策略 
	 */
	public int  liveUpdating(){
		String protocol = playMediaBuild.mediaStrategyImp(getMediaRealStrategy())
				.builder().createProtocol();
		return update(protocol);
	}
	
	
	
	/**
	 * 局部更新操作
	 */
	private int  update(String protocol){
		// Same upload loop as play, but the finished text goes through sendLocalUpdate instead of
		// sendPlayList.
		List<String> mediaFileList = getMediaFileList();
		int playId = getPlayId();
		StringBuffer sendFileLog = new StringBuffer();
		mediaFileList.forEach(sourcePath->{
			File file = new File(sourcePath);
			int res = novaTraffic.sendFile(file,file.getName());
			sendFileLog.append(res).append("\n");
		});
		LogUtil.log("局部更新发送文件结果"+sendFileLog.toString());
		LogUtil.log("局部更新播放内容："+"\n"+protocol);
		LogUtil.log(sendFileLog.toString());
		LogUtil.log(protocol);
		int result = novaTraffic.sendLocalUpdate(playId, protocol);
		LogUtil.log("局部更新播放结果："+result);
		return result;
	}
}
