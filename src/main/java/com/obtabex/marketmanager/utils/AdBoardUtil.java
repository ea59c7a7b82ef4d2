/*
 * Feeds a list of image paths into a CycleViewPager banner and sets up the shared ImageLoader.
 * initialize turns each path into an ADInfo whose URL is MyConfig.ImgUrl plus the path. It builds
 * one ImageView per entry, plus a copy of the last image in front and of the first image at the
 * end. It then turns on cycling, passes the views and infos to the pager, and sets a 2000 ms
 * interval. imgList, views and infos are reused and cleared on each call, so initialize can be
 * called again with new paths. configImageLoader initializes the ImageLoader singleton with
 * placeholder, memory and disk caching, and LIFO queue settings.
 */
package com.obtabex.marketmanager.utils;

import com.obtabex.marketmanager.net.MyConfig;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.androiddevelop.cycleviewpager.lib.CycleViewPager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.obtabex.marketmanager.R;
import com.obtabex.marketmanager.bean.ADInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类代表广告轮播图
 */
public class AdBoardUtil {

	/**
	 * 图片路径
	 */
	private List<String> imgList = new ArrayList<String>();
	/**
	 * 视图
	 */
	private List<ImageView> views = new ArrayList<ImageView>();
	/**
	 * 广告信息
	 */
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	/**
	 * 轮播控件
	 */
	private CycleViewPager cycleViewPager;

	/**
	 * 上下文
	 */
	private Context ct;

	/**
	 * @param ct
	 */
	public AdBoardUtil(Context ct) {
		this.ct = ct;
	}

	/**
	 * 配置轮播控件
	 * 
	 * @param img_url
	 * @param cycleViewPager
	 */
	public void initialize(List<String> img_url, CycleViewPager cycleViewPager) {
		if (imgList == null) {
			imgList = new ArrayList<String>();
		}
		// The pager is kept in a field so the click listener can query it later.
		this.cycleViewPager = cycleViewPager;

		/**
		 * 拿到图片的网络路径
		 */
		imgList.clear();
		imgList.addAll(img_url);

		// Without clearing views and infos, a second call would append new pages after the
		// previous banner's pages.
		views.clear();
		infos.clear();

		/**
		 * 设置图片的信息
		 */
		for(int i=0;i<imgList.size();i++){
			ADInfo info = new ADInfo();
			// Stored paths are relative: the full URL is MyConfig.ImgUrl followed by the path. The
			// caption is only the index, for example 图片-->0.
			info.setUrl(MyConfig.ImgUrl+imgList.get(i));//服务器上
			info.setContent("图片-->" + i);
			infos.add(info);
		}

		/**
		 * 构造数据源：首尾各多加一张，用于循环
		 */
		views.add(ViewFactory.getImageView(ct, infos.get(infos.size()-1).getUrl()));
		
		// With paths A, B, C the views become C, A, B, C, A, which is five pages. The extra end
		// pages let the pager wrap around. img_url must hold at least one entry, since
		// infos.get(infos.size()-1) throws on an empty list.
		for(int i=0;i<infos.size();i++){
			views.add(ViewFactory.getImageView(ct, infos.get(i).getUrl()));
		}

		views.add(ViewFactory.getImageView(ct, infos.get(0).getUrl()));

		/**
		 * 设置循环，在调用setData方法前调用
		 */
		cycleViewPager.setCycle(true);

		/**
		 * 设置数据
		 */
		cycleViewPager.setData(views, infos, mAdCycleViewListener);
		// Cycling was enabled before setData, and the wheel setting and interval are applied after
		// the data is in place.
		cycleViewPager.setWheel(true);

		/**
		 * 设置轮播间隔，单位毫秒
		 */
		cycleViewPager.setTime(2000);
		cycleViewPager.setIndicatorCenter();
	}

	/**
	 * 广告轮播点击事件
	 */
	private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			if (cycleViewPager.isCycle()) {
			}
		}
	};

	/**
	 * 配置ImageLoder
	 */
	public void configImageLoader() {
		/**
		 * 这里展示图片的配置
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.product_loading) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.product_loading) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.product_loading) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象

		// 配置ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ct) // 获取上下文
				.defaultDisplayImageOptions(options) // 设置默认的图片显示配置
				.threadPriority(Thread.NORM_PRIORITY - 2) // 设置线程的优先级
				.denyCacheImageMultipleSizesInMemory() // 不要为加载到内存中的图片创造不同的大小
				.discCacheFileNameGenerator(new Md5FileNameGenerator()) // 将保存的时候的URI名称用MD5 加密
				.tasksProcessingOrder(QueueProcessingType.LIFO) // 设置图片下载队列的执行顺序,LIFO倒序显示图片
				.build(); // 开始构建
		// 使用配置对象初始化单例ImageLoader
		ImageLoader.getInstance().init(config);
	}

}
