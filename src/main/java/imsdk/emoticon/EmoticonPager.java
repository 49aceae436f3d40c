/*
 * Shows an emoticon picker: a ViewPager of 21-button pages plus a row of dot indicators, where a
 * tap sends the chosen emoticon code to a Handler. The constructor fills static index-to-code and
 * code-to-file maps, shared by every pager, either from maps EmoticonGifLoader already holds or by
 * parsing face.xml in the gif directory. When the directory fails the completeness check, it
 * resets the gifLoaded preference and starts downloadGifs. In that case no dots are created, and
 * show() does nothing for this instance. show() attaches the adapter, which builds pages lazily
 * and fills their button images from the shared bitmap cache or by decoding GIFs. hide() detaches
 * everything but keeps the built pages and the current page for the next show().
 */
package imsdk.emoticon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import am.imsdk.community.parse.EmoticonGifLoader;
import am.imsdk.community.parse.GifStorage;
import imsdk.common.util.ResourceHelper;

public final class EmoticonPager implements View.OnClickListener{
	/**
	 * The page layout must contain buttons with ids emo_1 through emo_21 to match this count.
	 */
	private static final int PAGE = 21; //每页表情个数
	
    /**
     * Not reset by hide(), so the next show() reselects the page last viewed.
     */
    private int currentPage = 0;//当前表情页 
    /**
     * Stops show() from re-adding the adapter and dots while they are already attached.
     */
    private boolean shown = false;
    private ViewPager viewPager;
    /**
     * Position to EmoticonPage; entries are never removed, so destroyed pages are reused rather
     * than inflated again.
     */
    private SparseArray pages;
    /**
     * Stays null unless loadEmoticonData succeeded, which keeps show() inert.
     */
    private ArrayList dots;
    private LinearLayout dotContainer; //小点的容器
 	private DotPageListener pageListener;
 	private Handler handler;
 	/**
 	 * The activity is held weakly; every Context and resource lookup goes through this reference.
 	 */
 	private WeakReference activityRef;
    /**
     * These maps are static, so every pager in the process shares them. The constructor fills them
     * from EmoticonGifLoader or face.xml.
     */
    private static LinkedHashMap indexToCode; //存放表情索引＝》表情代码的映射表
	/**
	 * Keys are the brace codes and values are GIF file names; its size is the emoticon count that
	 * sets the number of pages and dots.
	 */
	private static LinkedHashMap codeToFile;  //存放表情代码=》表情名称映射表
	private EmoticonPagerAdapter adapter;

	/**
	 * 
	 * @param activity  上下文Activity
	 * @param viewPager 表情部分ViewPager
	 * @param dotContainer ViewPager的小点容器
	 * @param handler   接收选中表情码的Handler
	 */
    public EmoticonPager(Activity activity, ViewPager viewPager, View dotContainer, Handler handler){
    	activityRef = new WeakReference(activity);
    	this.viewPager = viewPager;
    	this.dotContainer = (LinearLayout) dotContainer;
    	pages = new SparseArray();
    	adapter = new EmoticonPagerAdapter();
    	pageListener = new DotPageListener();
    	this.handler = handler;
    	//表情数据加载成功后再创建小点
    	if(loadEmoticonData())
    		createDots();
    }    
	
    /**
     * Inflates a fresh page and tags each button with its absolute emoticon index, which onClick
     * parses back; on page 2, emo_5 gets tag "46" (2 × 21 + 4).
     */
    private EmoticonPage createPage(int indexPage){
    	EmoticonPage page = new EmoticonPage();
    	int startIndex = indexPage*PAGE;
    	LayoutInflater inflator = LayoutInflater.from((Context)activityRef.get());
    	int resId = ResourceHelper.getResourceId((Context)activityRef.get(), "layout", "im_emotion_pager_classical_item");
    	View view = inflator.inflate(resId, null);
    	page.buttons = new ArrayList();
    	for(int i = 0; i< PAGE;i++){
    		int id = ((Activity)activityRef.get()).getResources().getIdentifier("emo_"+(i+1), "id", ((Activity)activityRef.get()).getPackageName());
			ImageButton btn = (ImageButton) view.findViewById(id);
			btn.setOnClickListener(this);
			btn.setTag(String.valueOf(startIndex+i));
			page.buttons.add(btn);
    	}
 		page.view = view;
    	
    	return page;
    }
    	
    
	/**
	 * 加载表情图片到apapter中去
	 * @param start
	 * @param end
	 * @param page
	 */
	private synchronized void loadEmoticons(int start, int end,
			EmoticonPage page) {
		
			// 内存中已缓存61个及以上的表情时不再去加载文件
			if (EmoticonGifLoader.bitmapCache.size() >= 61) {
				// Cached path: every bitmap is assumed to be in bitmapCache already, so nothing is
				// decoded here.
				if (null != page) {
					for (int i = start; i < end; i++) {
						ImageButton imageButton = (ImageButton) page.buttons
								.get(i - start);
						String code = (String) indexToCode.get(Integer
								.valueOf(i));
						String realFileName = (String) codeToFile.get(code);
						Bitmap bitmap = (Bitmap) EmoticonGifLoader.bitmapCache
								.get(realFileName);
						imageButton.setImageBitmap(bitmap);

					}

				}
			} else {
				// Like the cached path, this loop stops at codeToFile.size(), so the short last page
				// is handled.
				for (int i = start; i < codeToFile.size() && i < end; i++) {
					// Index maps to brace code, then to file name; bitmapCache is keyed by file
					// name.
					String code = (String) indexToCode.get(Integer.valueOf(i));
					String realFileName = (String) codeToFile.get(code);// 根据表情符号获得gif文件名
					Bitmap bitmap = (Bitmap) EmoticonGifLoader.bitmapCache.get(realFileName);
					if (bitmap != null) {
						if (null != page) {
							ImageButton imageButton = (ImageButton) page.buttons
									.get(i - start);
							imageButton.setImageBitmap(bitmap);
						}

					} else {
						FileInputStream is = null;
						try {
							is = new FileInputStream(new File(
									GifStorage.getGifDir(), realFileName));
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						}
						GifDecoder decoder = new GifDecoder();
						decoder.setTransparent(true);// 支持Gif透明
						int status = decoder.read(is);
						if (status == GifDecoder.STATUS_OK) {
							// 获得解码出的图片作为表情图片
							Bitmap firstFrame = decoder.getImage();
							if (null != page) {
								ImageButton imageButton = (ImageButton) page.buttons
										.get(i - start);
								imageButton.setImageBitmap(firstFrame);
							}
							// The first emoticon decoded sets the shared size that EmoticonSpanner
							// and AnimatedSpanTask use for span bounds.
							if (EmoticonGifLoader.emoticonHeight == 0) {
								EmoticonGifLoader.emoticonHeight = firstFrame
										.getHeight();
								EmoticonGifLoader.emoticonWidth = firstFrame
										.getWidth();
							}
							// Caching here lets later page instantiations skip decoding; after 61
							// entries, instantiateItem switches to the cache-only loop.
							EmoticonGifLoader.bitmapCache.put(realFileName, firstFrame);
							

						} else {
							try {
								// 解码失败时改用EmoticonGifLoader提供的图片
								bitmap = EmoticonGifLoader
										.loadCachedBitmap(realFileName);
								if (null != page) {
									ImageButton imageButton = (ImageButton) page.buttons
											.get(i - start);
									imageButton.setImageBitmap(bitmap);
								}
								// The fallback image is cached under the same file-name key as a
								// decoded one.
								EmoticonGifLoader.bitmapCache.put(realFileName, bitmap);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				}
			}
		
		

	}
    
   //读取表情目录下的face.xml，建立起表情映射表
	private boolean loadEmoticonData() {
		// The loader already holds parsed maps, so they are adopted and only the files on disk are
		// checked.
		if (EmoticonGifLoader.isFaceMapsLoaded()) {
			codeToFile = EmoticonGifLoader.getFaceCodeToName();
			indexToCode = EmoticonGifLoader.getFaceIndexMap();
			//如果缓存中已有，则直接拿来用
			// 判断缓存中的gif图片是否已经完全获取到，如果没有完全获取到，则用户再次获取						
			if (!isCacheComplete()) {
				((Activity) activityRef
						.get())
						.getSharedPreferences("gifLoaded", Context.MODE_PRIVATE)
						.edit().putBoolean("gifLoaded", false).commit();
				// Starts a download and returns false so no dots are made; because this runs only
				// from the constructor, a new pager is needed to show emoticons afterwards.
				EmoticonGifLoader
						.downloadGifs((Context) activityRef.get());
				Log.i("imsdk", "===retry loading emoji");
				return false;
			} 
		} else {
			// The static maps left by an earlier pager are reused without checking the directory
			// again.
			if (codeToFile != null && codeToFile.size() > 0) {
				return true;
			} else {
				File face = new File(GifStorage.getGifDir(),
						"face.xml");
				if (face.exists()) {
					FileInputStream input = null;
					try {
						input = new FileInputStream(face);
						// A successful parse leaves the maps in EmoticonGifLoader, and they are
						// copied into the statics here.
						if (EmoticonGifLoader.parseFaceXml(input)) {
							codeToFile = EmoticonGifLoader.getFaceCodeToName();
							indexToCode = EmoticonGifLoader.getFaceIndexMap();
							// 判断缓存中的gif图片是否已经完全获取到，如果没有完全获取到，则用户再次获取
							if (!isCacheComplete()) {
								((Activity) activityRef
										.get())
										.getSharedPreferences("gifLoaded",
												Context.MODE_PRIVATE).edit()
										.putBoolean("gifLoaded", false)
										.commit();
								EmoticonGifLoader
										.downloadGifs((Context) activityRef
												.get());
								Log.i("imsdk", "===retry loading emoji");
								return false;


							} else {
								return true;
							}

						} else {
							// A face.xml that fails to parse leaves no maps, so no dots are made.
							return false;
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return false;
					} finally {
						// The finally block closes the stream on every return path from the try.
						if (null != input) {
							try {
								input.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					((Activity) activityRef
							.get())
							.getSharedPreferences("gifLoaded",
									Context.MODE_PRIVATE).edit()
							.putBoolean("gifLoaded", false).commit();
					// With no face.xml present nothing is mapped yet, so this is the first
					// download rather than a retry.
					EmoticonGifLoader.downloadGifs((Context) activityRef.get());
					Log.i("imsdk", "===begin loading emoji");
					return false;
				}

			}
		}
			// Reached only from the first branch after the completeness check passes.
			return true;
		
	}
	
	 /**
     * 判断缓存中的Gif是否是完全获取到了
     * @return 表情Gif是否完全获取到了
     */
    private static boolean isCacheComplete(){
    	// Fails on a missing or non-directory gif folder, an empty folder, or empty maps.
    	File dir = new File(GifStorage.getGifDir());
    	if(!dir.exists()||!dir.isDirectory())
    		return false;
    	
    	File[] fileList = dir.listFiles();
    	if(null==fileList||0==fileList.length||null==codeToFile||0==codeToFile.size())
    		return false;
    	
    	// Collects every file name that codeToFile maps to, for the membership test below.
    	List fileNameList = new ArrayList();
    	 Iterator it = codeToFile.entrySet().iterator();
    	 Map.Entry entry; 
    	 String fileName;
    	while (it.hasNext()) {    		
    		entry = (Map.Entry)it.next();
    		fileName = (String)entry.getValue();
    		fileNameList.add(fileName);
    	}
    	
    	File emojiFile;    	
    	// Checks that each file on disk, other than face.xml, is a mapped name; it does not check
    	// that every mapped name has a file. With face.xml, a.gif and b.gif on disk and a map of
    	// a.gif, b.gif and c.gif, the result is true, while one extra unmapped file makes it
    	// false.
    	for(int i=0;i<fileList.length;i++){
    		emojiFile= fileList[i];
    		//排除face.xml文件意外的文件名判断
    		if(!emojiFile.getName().equals("face.xml")&&!fileNameList.contains(emojiFile.getName()))
    				return false;
    	}
    	
    	return true;
    	
    }
    
	
    private void createDots() {
		dots = new ArrayList();

		// Rounds up so a partial last page gets a dot; 50 emoticons give ceil(50 / 21.0) = 3,
		// matching getCount.
		int totalPages = (int) Math.ceil(codeToFile.size() / (float)PAGE);
		for (int i = 0; i < totalPages; i++) {
			ImageView dot = new ImageView((Context)activityRef.get());
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// The margin is in pixels, not dp.
			lp.leftMargin = 5;
			dot.setLayoutParams(lp);
			dots.add(dot);

		}
	}
    
    public final void show(){
    	// Runs only after loadEmoticonData succeeded (maps non-empty, dots created) and while not
    	// already shown.
    	if(null!=codeToFile&&0!=codeToFile.size()&&null!=indexToCode&&0!=indexToCode.size()&&null!=dots&&!shown){
    		viewPager.setAdapter(adapter);
    
    		// Each show() resets every dot to unselected before adding it, since hide() removed
    		// them from the container.
    		for (ImageView dot : (ArrayList<ImageView>) dots) {
    			dot.setImageResource(ResourceHelper.getResourceId((Context)activityRef.get(), "drawable", "im_dot_unselect"));

    			dotContainer.addView(dot);
    		}
    		
    		viewPager.setOnPageChangeListener(pageListener );
    		((ImageView) dots.get(currentPage))
    		.setImageResource(ResourceHelper.getResourceId((Context)activityRef.get(), "drawable", "im_dot_select"));

    		// Restores the page remembered in currentPage, whose dot was just marked selected.
    		viewPager.setCurrentItem(currentPage);
    		shown = true;
    	}
	}
    
    public final void hide(){
    	// Built pages stay in the pages map, so the next show() reuses their inflated views and
    	// bitmaps.
    	viewPager.setAdapter(null);
    	viewPager.removeAllViews();     	
    	dotContainer.removeAllViews();
    	viewPager.setOnPageChangeListener(null);
		shown = false;
    }
    
	final class EmoticonPagerAdapter extends PagerAdapter {
		/**
		 * The page is kept in pages and only its view is detached, so instantiateItem can re-add
		 * it.
		 */
		@Override
		public final void destroyItem(View container, int position, Object object) {
			EmoticonPage page = (EmoticonPage) pages.get(position);
			if (null != page) {
				((ViewPager) container).removeView(page.view);

			}
		}

		@Override
		public final int getCount() {
			// Integer ceiling of count / 21; 42 emoticons give 2 pages, 43 give 3.
			return (codeToFile.size() % PAGE > 0) ? (codeToFile.size()
					/ PAGE + 1) : (codeToFile.size() / PAGE);

		}

		@Override
		public final Object instantiateItem(View container, int position) {
			// Pages are built on first use and reused after that.
			EmoticonPage page = (EmoticonPage) pages
					.get(position);
			if (null == page) {
				page = createPage(position);
				pages.put(position, page);
			} 
			int start = position * PAGE; // 从第几个表情开始
			int end = (position + 1) * PAGE;// 到第几个表情结束
			// 内存中已缓存61个及以上的表情时不再去加载文件

			if (EmoticonGifLoader.bitmapCache.size() < 61) {
				// With fewer than 61 cached bitmaps, loadEmoticons decodes any that are missing
				// and caches them.
				loadEmoticons(start, end, page);
			} else {
				// Like loadEmoticons, this cached path stops at codeToFile.size(), so the short last
				// page is handled.
				for (int i = start; i < codeToFile.size() && i < end; i++) {
					// buttons.get(i - start) maps the absolute index i to its slot on this page.
					ImageButton imageButton = (ImageButton) page.buttons
							.get(i - start);
					String code = (String) indexToCode.get(Integer
							.valueOf(i));
					String realFileName = (String) codeToFile.get(code);
					Bitmap bitmap = (Bitmap) EmoticonGifLoader.bitmapCache
							.get(realFileName);
					imageButton.setImageBitmap(bitmap);

				}
			} 
			((ViewPager) container).addView(page.view);
			return page.view;

		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
	
	/**
	 * Holds one inflated page and its buttons in emo_1 to emo_21 order.
	 */
	final class EmoticonPage{
		ArrayList buttons;
		View view;		
	}



	public final class DotPageListener implements  ViewPager.OnPageChangeListener{

		@Override
		public final void onPageScrollStateChanged(int state) {
	   	}

		@Override
		public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		}

		@Override
		public final void onPageSelected(int position) {
	
			// Ignores positions without a dot, which covers dots being null-sized or out of step
			// with the adapter.
			if (position < 0 || position > dots.size() - 1) {
				return;
			}

			 currentPage = position;

			// Marks the new dot selected and resets only its neighbours, which covers a move of
			// one page at a time.
			ImageView currentDot = (ImageView) dots.get(position);
			ImageView previousDot = null;
			ImageView nextDot = null;
			if (position > 0) {
				previousDot = (ImageView) dots.get(position - 1);
			}
			if (position < dots.size() - 1) {
				nextDot = (ImageView) dots.get(position + 1);
			}

			currentDot
					.setImageResource(ResourceHelper.getResourceId((Context)activityRef.get(), "drawable", "im_dot_select"));
			if (previousDot != null) {
				previousDot
					.setImageResource(ResourceHelper.getResourceId((Context)activityRef.get(), "drawable", "im_dot_unselect"));
			}
			if (nextDot != null) {
				nextDot
					.setImageResource(ResourceHelper.getResourceId((Context)activityRef.get(), "drawable", "im_dot_unselect"));
			}

		}


	}
	

	@Override
	public final void onClick(View v) {
		// The tag is the absolute index string set in createPage.
		String tag = (String)v.getTag();
		try{
			 if(null!=tag){
				 // Message what 5 carries the emoticon's brace code, looked up by that index.
				 int id = Integer.parseInt(tag);
				 //将用户选中的表情码通过Handler发送出去
				 handler.obtainMessage(5,
							indexToCode.get(Integer.valueOf(id))).sendToTarget();
			 }
		}catch(Exception ignore){}			

		
	
		
	}

}
