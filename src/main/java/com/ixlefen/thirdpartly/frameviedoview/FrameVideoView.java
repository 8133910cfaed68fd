/*
 * Hosts one video child plus a black placeholder view stacked above it in a FrameLayout. On API 14
 * and up the child is a TextureViewImpl, and below that a VideoViewImpl. Both sit behind the
 * VideoPlayer interface, so this container only forwards setup, listener, resume, pause and
 * duration calls. The Uri given to setup is remembered, so setImpl can tear down the children,
 * build the other implementation, apply the Uri and listener again, and resume playback.
 */
package com.ixlefen.thirdpartly.frameviedoview;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

/**
 * 基于FrameLayout的视频播放器封装库
 */
public class FrameVideoView extends FrameLayout {

   private Context   context;
   public VideoPlayer videoImpl; //VideoView或者TextureView的实例
   public Uri         videoUri;
   public View       placeholderView; //图片占位prepareview或者prepared完成后的全黑view
   /**
    * Holds one of the VideoImplType constants and tracks which implementation videoImpl currently
    * is.
    */
   private        int        implType;
   /**
    * Kept so setImpl can attach it to a newly built implementation.
    */
   private FrameVideoListener frameVideoViewListener;


   public FrameVideoView(Context context) {
      super(context);
      this.context = context;
      this.placeholderView = createPlaceholderView(context);
      // TextureView needs API 14, so older devices fall back to the VideoView-based player.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
         implType = VideoImplType.TEXTURE_VIEW;
         TextureViewImpl impl = new TextureViewImpl(context);
         addView(impl);
         videoImpl = impl;
      } else {
         implType = VideoImplType.VIDEO_VIEW;
         VideoViewImpl impl = new VideoViewImpl(context);
         addView(impl);
         videoImpl = impl;
      }

      // Added last so it draws above the video child and covers it while visible.
      addView(this.placeholderView);
   }

   public FrameVideoView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.context = context;
      this.placeholderView = createPlaceholderView(context);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
         implType = VideoImplType.TEXTURE_VIEW;
         TextureViewImpl impl = new TextureViewImpl(context, attrs);
         addView(impl);
         videoImpl = impl;
      } else {
         implType = VideoImplType.VIDEO_VIEW;
         VideoViewImpl impl = new VideoViewImpl(context, attrs);
         addView(impl);
         videoImpl = impl;
      }


      addView(this.placeholderView);

   }

   private static View createPlaceholderView(Context context) {
      View view = new View(context);
      view.setBackgroundColor(Color.BLACK);
      // Fills the parent so it fully covers the video child.
      view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      return view;
   }

   public int getDuration() {
      return videoImpl.getDuration();
   }

   public int getImplType() {
      return implType;
   }

   public View getPlaceholderView() {
      return placeholderView;
   }

   public final void onResume() {
      videoImpl.onResume();
   }

   public final void onPause() {
      videoImpl.onPause();
   }

   public void setFrameVideoViewListener(FrameVideoListener frameVideoViewListener) {
      this.frameVideoViewListener = frameVideoViewListener;
      videoImpl.setFrameVideoViewListener(frameVideoViewListener);
   }

   public void setImpl(int implType) {
      // The old player is dropped by removeAllViews without an onPause call here.
      removeAllViews();

      if (implType == VideoImplType.TEXTURE_VIEW && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
         implType = VideoImplType.VIDEO_VIEW;
         Toast.makeText(context, "Cannot use TEXTURE_VIEW impl because your device running API level 13 or lower", Toast.LENGTH_LONG).show();
      }

      this.implType = implType;
      switch (implType) {
         case VideoImplType.TEXTURE_VIEW:
            TextureViewImpl twImpl = new TextureViewImpl(context);
            // Uses the Uri stored by the last setup call; before any setup it is null.
            twImpl.setup(placeholderView, videoUri);
            addView(twImpl);
            videoImpl = twImpl;
            break;
         case VideoImplType.VIDEO_VIEW:
            VideoViewImpl vvImpl = new VideoViewImpl(context);
            vvImpl.setup(placeholderView, videoUri);
            addView(vvImpl);
            videoImpl = vvImpl;
            break;
      }

      if (frameVideoViewListener != null) {
         videoImpl.setFrameVideoViewListener(frameVideoViewListener);
      }

      // The placeholder is added again after the new player so it stays on top.
      addView(this.placeholderView);

      // Starts the new player at once, so switching implementations also resumes playback.
      onResume();
   }

   public void setup(Uri videoUri) {
      // The Uri is stored before it is forwarded, so a later setImpl can hand it to a new
      // implementation.
      this.videoUri = videoUri;
      videoImpl.setup(placeholderView, videoUri);
   }
}
