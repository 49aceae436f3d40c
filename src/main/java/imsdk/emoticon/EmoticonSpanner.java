/*
 * Replaces brace-delimited emoticon codes in text (substrings such as "{x}" that are keys of the
 * face code map) with image spans on a TextView. setEmoticonText applies still images through
 * applySpans. setAnimatedText does the same, then starts an AnimatedSpanTask thread unless the
 * text has more emoticons than the threshold, mode is 1 or 2, or a stop is in progress. Each task
 * registers its drawables in activeRequests, keyed by view. That map is shared with those threads,
 * and every access synchronizes on it. stopAll, stopAnimations and a new setAnimatedText on the
 * same view stop the registered drawables. Decoded stills live in EmoticonGifLoader.bitmapCache,
 * shared with EmoticonPager.
 */
package imsdk.emoticon;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import am.sdk.im.chat.ui.emoticon.EmoticonListener;
import am.imsdk.community.parse.EmoticonGifLoader;
import am.imsdk.community.parse.GifStorage;

public class EmoticonSpanner
{
  private EmoticonListener listener;
  /**
   * Brace code to GIF file name; null until face.xml has been parsed, so each setter retries the
   * lookup.
   */
  private HashMap codeToFile;
  /**
   * Package-private so AnimatedSpanTask can register its drawables; insertion-ordered per view.
   */
  Map activeRequests;
  /**
   * setAnimatedText animates only when the emoticon count is at most this value.
   */
  private int threshold;

  /**
   * Values 1 and 2 keep setAnimatedText at still images.
   */
  private int mode;
  /**
   * True only while stopAnimations holds the lock and clears the map.
   */
  private boolean stopping;
  public EmoticonSpanner()
  {
  }
  public EmoticonSpanner(int threshold)
  {
    this.threshold = 9;
    this.codeToFile = EmoticonGifLoader.getFaceCodeToName();
    this.listener = null;
    this.activeRequests = new LinkedHashMap();
    this.threshold = threshold;
  }

  private void setListener(EmoticonListener listener) {
    this.listener = listener;
  }

  /**
   * 将文本中的表情代码替换为静态表情图片，
   * 每个表情对应一个 ImageSpan
   * @param view 被操作的TextView
   * @param text  需要处理的文本
   * @param emoticonRanges 用来存放每个表情的范围和Gif文件名的数据结构
   */
  private static void applySpans(final TextView view, String text, List emoticonRanges) {
    // The caret is captured before setText resets it, then restored after the last setText so
    // editing an EditText keeps its position, within the new text's length.
    int oldIndex = view.getSelectionStart();//防止EditView中获得的焦点消失掉
    view.setText(text);//将字符串设置到TextView中去（此时只是单纯的字符串）
    SpannableString styledText = new SpannableString(text);//新建一个可以添加样式的文本
    Bitmap bitmap = null;
    int size = emoticonRanges.size();//获取到文本中图片的个数
    
    view.setText(styledText);//将Spannable 设置到TextView中去
   
    //下面的功能就是根据表情个数，依次进行图片的插入，这个过程类似一个DOM的操作
    for (int i = 0; i < size; i++) {
      // The range's code is the file name already resolved by the parser.
      String realFile = ((EmoticonRange)emoticonRanges.get(i)).code;
      bitmap = (Bitmap)EmoticonGifLoader.bitmapCache.get(realFile);
      if (bitmap == null)
      {
    	  FileInputStream is = null; 
     	try {
     		File f = new File(GifStorage.getGifDir(),realFile);
     		// A missing file ends the whole call here, so the final setText and the caret restore
     		// below do not run.
     		if(!f.exists())
     			return;
			is = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
     	GifDecoder decoder = new GifDecoder();
         decoder.setTransparent(true);
         int status = decoder.read(is);
         if (status == GifDecoder.STATUS_OK) {
         bitmap = decoder.getImage();
         // The first image decoded sets the shared emoticon size used for every span's bounds.
         if (EmoticonGifLoader.emoticonHeight == 0) {
        	 EmoticonGifLoader.emoticonHeight = bitmap.getHeight();
        	 EmoticonGifLoader.emoticonWidth = bitmap.getWidth();
         }
        EmoticonGifLoader.bitmapCache.put(realFile,bitmap);
         }
         else{
        		try {
                    bitmap = EmoticonGifLoader.loadCachedBitmap(realFile);
                    if (EmoticonGifLoader.emoticonHeight == 0) {
                   	 EmoticonGifLoader.emoticonHeight = bitmap.getHeight();
                   	 EmoticonGifLoader.emoticonWidth = bitmap.getWidth();
                    }

                   EmoticonGifLoader.bitmapCache.put(realFile,bitmap);
                } catch(Exception e) {
                    e.printStackTrace();
                    // This range is left as plain text while the remaining ranges are still
                    // processed.
                    continue;
                }
         	}
      }
      Drawable frame = new BitmapDrawable(bitmap);
      frame.setBounds(0, 0, EmoticonGifLoader.emoticonWidth, EmoticonGifLoader.emoticonHeight);
      // end is the inclusive index of '}', so +1 makes the span cover the closing brace.
      styledText.setSpan(new ImageSpan(frame,ImageSpan.ALIGN_BOTTOM), ((EmoticonRange)emoticonRanges.get(i)).start, ((EmoticonRange)emoticonRanges.get(i)).end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    view.setText(styledText);
    if(view instanceof EditText){//如果发送的类型是EditText必须重新进行焦点获取
    EditText editText = (EditText) view;
	// With the caret at 12 and a new text of length 5, the caret goes to 5.
	editText.setSelection(Math.min(oldIndex, text.length()));
    }
  }

  /**
   * Scans from the last character; an empty string returns true because the loop never runs.
   */
  private static boolean isNumeric(String str) { int length = str.length();
    while (--length >= 0) {
      char ch = str.charAt(length);
      if ((ch < '0') || (ch > '9')) {
        return false;
      }
    }
    return true;
  }
  /**
   * start and end are the indices of '{' and '}', both inclusive, and code is the GIF file name.
   */
  final class EmoticonRange{
	    int start;
	    int end;
	    String code;
	    
	    public EmoticonRange(int start, int end, String code) {
	      this.start = start;
	      this.end = end;
	      this.code = code;
	    }
	  }

  /**
   * 停止全部的在显示中的表情
   *
   */
  public final void stopAll() {
    // Holds the lock that AnimatedSpanTask takes to register, so no task registers mid-clear.
    synchronized (this.activeRequests) {
      Object view;
      List espans;
      for (Iterator viewIter = this.activeRequests.keySet().iterator(); viewIter.hasNext(); ) {
        view = (TextView)viewIter.next();
        espans = (List)this.activeRequests.get(view);

        if (espans != null) {
          for (Iterator spanIter = espans.iterator(); spanIter.hasNext(); ) {
            ((AnimatedEmoticonDrawable)spanIter.next()).stop();
          }
        }
      }

      // Also clearing the shared bitmap cache makes EmoticonPager and later spans decode their
      // GIFs again.
      this.activeRequests.clear();
      //清除表情图片缓存
      EmoticonGifLoader.bitmapCache.clear();
    }
  }

  public final void setThreshold(int threshold)
  {
    this.threshold = threshold;
  }

  /**
   * 纯文本形式的表情解析
   * @param view 目标文字处理TextView
   * @param text  待解析的字符串
   */
  /**
   * Shows text with its emoticon codes as images when showEmoticons is set, else as plain text.
   */
  public final void setEmoticonText(TextView view, String text, boolean showEmoticons) {
    if (showEmoticons) {
      setEmoticonText(view, text);
    } else {
      view.setText(text);
    }
  }

  /**
   * Shows still emoticon images only; nothing is registered in activeRequests.
   */
  public final void setEmoticonText(TextView view, String text) {
    // The maps exist only once face.xml has been parsed, which may be after this spanner was made.
    if (this.codeToFile == null) {
      this.codeToFile = EmoticonGifLoader.getFaceCodeToName();
    }

    // Both braces must appear somewhere, or the text is set as it is.
    if ((this.codeToFile != null) && (text.indexOf('{') >= 0) && (text.indexOf('}') >= 0)) {
      List emoticonRanges = new ArrayList();

      // A match moves i to the '}' and the loop's i++ continues after it; an unknown code sets i
      // back to cStart, so the search resumes one character later. For "{{smile}", "{{smile}" is
      // unknown, and the next pass finds "{smile}" starting at index 1.
      for (int i = 0; i < text.length(); i++) {
        int cStart = text.indexOf('{', i);

        if (cStart == -1) {
          break;
        }

        int cEnd = text.indexOf('}', cStart + 1);
        if (cEnd == -1) {
          break;
        }
        String code = text.substring(cStart, cEnd + 1);
        i = cEnd;

        if (this.codeToFile.containsKey(code)) {
          emoticonRanges.add(new EmoticonRange(cStart, cEnd, (String)this.codeToFile.get(code)));
        } else {
          i = cStart;
        }
      }

      // With no known code, the code falls through to plain setText.
      if (emoticonRanges.size() != 0) {
        applySpans(view, text, emoticonRanges);
        return;
      }
    }

    view.setText(text);
  }

  public final void setAnimatedText(final TextView view, String text, final Handler handler)
  {
    if (this.codeToFile == null) {
      this.codeToFile = EmoticonGifLoader.getFaceCodeToName();
    }
    // With no map yet, the call returns leaving the view's current text.
    if ((this.codeToFile == null) || (this.codeToFile.size() == 0)) {
      return;
    }

    // Stops and unregisters this view's previous animation before new text replaces it.
    synchronized (this.activeRequests) {
      List espans = (List)this.activeRequests.get(view);

      if (espans != null) {
        for (Iterator iter = espans.iterator(); iter.hasNext(); ) {
          ((AnimatedEmoticonDrawable)iter.next()).stop();
        }

        this.activeRequests.remove(view);
      }
    }

    // The caret is read before setText("") moves it.
    int oldIndex = view.getSelectionStart();

    view.setText("");
    if ((text.indexOf('{') >= 0) && (text.indexOf('}') >= 0)) {
      List emoticonRanges = new ArrayList();

      for (int i = 0; i < text.length(); i++) {
        int cStart = text.indexOf('{', i);

        if (cStart == -1) {
          break;
        }

        int cEnd = text.indexOf('}', cStart + 1);
        if (cEnd == -1) {
          break;
        }
        String code = text.substring(cStart, cEnd + 1);
        i = cEnd;

        if (this.codeToFile.containsKey(code)) {
          emoticonRanges.add(new EmoticonRange(cStart, cEnd, (String)this.codeToFile.get(code)));
        } else {
          i = cStart;
        }

      }

      if (emoticonRanges.size() == 0)
      {
    	  // With no known code, the plain text and caret are handed to SpanPostTask, queued on the
    	  // view's UI thread.
    	  view.post(new SpanPostTask(this,view,text,oldIndex));

        return;
      }

      int size = emoticonRanges.size();

      // Still images appear at once; the animated spans follow from the background task.
      applySpans(view, text, emoticonRanges);
      if ((size > this.threshold) || (this.mode == 1) || (this.mode == 2) || (this.stopping)) {
        return;
      }

      // The task checks that the view still shows this text before registering anything.
      new Thread(new AnimatedSpanTask(this, text, emoticonRanges, view, handler, oldIndex)).start();
    }
    else {
      view.setText(text);
      return;
    }
  }

  public final void stopAnimations() {
    synchronized (this.activeRequests) {
      Object view;
      List espans;
      // Sets stopping only when something is registered, and resets it before releasing the lock.
      if (this.activeRequests.size() > 0) {
        this.stopping = true;

        for (Iterator viewIter = this.activeRequests.keySet().iterator(); viewIter.hasNext(); ) {
          view = (TextView)viewIter.next();
          espans = (List)this.activeRequests.get(view);

          if (espans != null) {
            for (Iterator spanIter = espans.iterator(); spanIter.hasNext(); ) {
              ((AnimatedEmoticonDrawable)spanIter.next()).stop();
            }
          }

        }

        // Clears registrations only; unlike stopAll, the bitmap cache is kept.
        this.activeRequests.clear();
        this.stopping = false;
      }
    }
  }

  public final void setMode(int mode) {
    this.mode = mode;
  }
}
