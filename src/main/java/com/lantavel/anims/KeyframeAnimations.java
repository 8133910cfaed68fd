/*
 * Turns a list of keyframes for one layer into Android property animations and plays them forward
 * or back. play walks each neighbouring pair of KeyframeData, and addTransitions calls addKeyframe
 * for each changed property, which stores framework Keyframes in per-property tracks keyed by
 * property name. buildAnimator then folds the tracks into one ObjectAnimator on the layer and
 * clears them. animateTo(true) cancels the running animation and builds a second animator that
 * moves the layer from its current values back to the start keyframe. Each animator reports to its
 * KeyframeAnimator, which adjusts the layer's activeCount, snaps the layer to a final keyframe and
 * notifies the AnimationCallback.
 */
package com.lantavel.anims;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KeyframeAnimations {
	/**
	 * Snapshot of a layer's properties at one point. time is a fraction of the animator's
	 * duration: it becomes a Keyframe fraction, and animateTo multiplies time differences by
	 * duration.
	 */
	public static class KeyframeData {
		float[] position = new float[2];
		float[] scale = new float[2];
		public int color;
		public boolean visible = true;
		int alpha = 255;
		public String image;
		public Interpolator interpolator;
		float time;
		float progress;
		public float extraValue1;
		public float shadowRadius;
		public float rotation;
		/**
		 * When zero or more, the segment ending at this keyframe starts at this fraction instead
		 * of at the previous keyframe's time; the default -1 keeps the previous time.
		 */
		public float startTime = -1.f;//relative
		public float[] offset = new float[2];
		/**
		 * A negative width or height leaves the layer's size untouched in applyKeyframe and drops
		 * that size from the transitions.
		 */
		public float[] size = new float[2];
		/**
		 * Color is applied only when this is set, and animated only when both ends of a segment
		 * set it.
		 */
		public boolean hasColor;
		void apply(AnimLayer l, anim.config.AnimFrame anim, float scaleX, float scaleY) {
		}
	}
	
	public static class ExtendedKeyframeData extends KeyframeData{
	}

	/**
	 * Each instance drives one AnimLayer through its keyframes; it is also the listener of its own
	 * animators and the step evaluator for non-numeric values.
	 */
	public static class KeyframeAnimator implements Animator.AnimatorListener, TypeEvaluator{
		AnimationCallback listener;
		AnimLayer target;
		KeyframeData startKeyframe= null;
		KeyframeData endKeyframe = null;
		/**
		 * play builds one segment from each neighbouring pair, in list order.
		 */
		List<KeyframeData> keyframes = new LinkedList<>();
		private long duration;
		private ObjectAnimator mainAnimator;
		private Context mContext;
		public String animTag;
		public String name;
		public boolean reversing = false;
		public boolean restoreToStartFrame; //如果是restoreToStartFrame,end时就回到start位置；否则保持在end位置。
		anim.config.LayerSpec spec;
		private ObjectAnimator reverseAnimator;
		/**
		 * Fraction of duration that the motion of reverseAnimator fills; a reused reverse animator
		 * is stretched by it so the motion takes the new play time.
		 */
		private float reverseScaledDuration;
		private boolean cancellingForReverse = false;
		/**
		 * Only a positive value limits play; the default -1 lets every loop count through.
		 */
		int allowRepCount = -1;

		/**
		 * Sorted keyframes for one property name, plus the object that property is set on.
		 */
		class PropertyTrack {
			Object target;
			LinkedList<Keyframe> keyframes;
		}
		/**
		 * Keys are property names passed to PropertyValuesHolder, so the animated object must
		 * accept them as animator properties. addKeyframe fills the map and buildAnimator empties
		 * it.
		 */
		Map<String, PropertyTrack> tracks = new ArrayMap<>();
		public KeyframeAnimator(Context context, long duration, AnimationCallback listener) {
			this.mContext = context;
			this.duration = duration;
			this.listener = listener;
		}

		private String imageName;
		/**
		 * Puts the layer back on the start keyframe before storing the name; animateTo uses the
		 * stored name as the starting img value of the reverse run.
		 */
		public void setImageName(String s) {
			applyKeyframe(startKeyframe);
			//???如果是保持结束态，img怎么办呢？
			imageName = s;
		}

		/**
		 * Copies a keyframe onto the layer at once. A null keyframe is ignored; position is set
		 * only on layers that have one, size only when non-negative and color only when hasColor
		 * is set.
		 */
		private void applyKeyframe(KeyframeData keyframe) {
			if (keyframe == null) {
				return;
			}
			if (target.hasPosition()) {
				target.setPos(keyframe.position[0], keyframe.position[1]);
			}
			target.setOffset(keyframe.offset[0], keyframe.offset[1]);
			target.setScaleX(keyframe.scale[0]);
			target.setScaleY(keyframe.scale[1]);
			if (keyframe.size[0] >= 0) {
				target.setWidth(keyframe.size[0]);
			}
			if (keyframe.size[1] >= 0) {
				target.setHeight(keyframe.size[1]);
			}
			target.visible = keyframe.visible;
			if (keyframe.hasColor) {
				target.setColor(keyframe.color);
			}
			target.setAlpha(keyframe.alpha);
			target.setExtraValue1(keyframe.extraValue1);
			target.setShadowRadius(keyframe.shadowRadius);
			target.setRotate(keyframe.rotation);
			target.setImg(keyframe.image);
			target.setProgress(keyframe.progress);
		}

		/**
		 * Shows the first keyframe, then either restarts the animator built on an earlier call or
		 * builds the tracks and starts a new animator. Tracks are built only while mainAnimator is
		 * null, so later keyframe changes take effect only after recycle.
		 */
		public void play(int loop) {
			// A request past a positive allowRepCount is ignored. The loop argument is not stored
			// otherwise.
			if (this.allowRepCount > 0 && loop > this.allowRepCount) {
				return;
			}
			int index = 0;
			reversing = false;
			if (keyframes.size() > 0) {
				applyKeyframe(keyframes.get(0));
			} else {
				target.setVisible(true);
			}
			if (mainAnimator != null) {
				startAnimator(mainAnimator);
				return;
			}

			// addTransitions returns at once for index 0, so each pass from index 1 adds the
			// segment ending at that keyframe.
			for (KeyframeData kd : keyframes) {
				addTransitions(target, index, keyframes);
				index ++;
			}
			mainAnimator = buildAnimator();
		}

		/**
		 * Turns each track with at least two keyframes into a PropertyValuesHolder. Tracks on the
		 * layer share the returned animator; a track on any other object gets its own animator,
		 * started at once with the same duration. The returned animator is already started, and
		 * clearing the tracks lets the next build start empty.
		 */
		private ObjectAnimator buildAnimator() {
			Set<Map.Entry<String, PropertyTrack>> entries = tracks.entrySet();
			List<PropertyValuesHolder> mainAnimatorValuesHolder = new LinkedList<>();
			for (Map.Entry<String, PropertyTrack> ks : entries) {
				String key = ks.getKey();
				PropertyTrack track = ks.getValue();
				if (track.keyframes.size() < 2) {
					continue;
				}
				PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(key, track.keyframes.toArray(new Keyframe[track.keyframes.size()]));
				// Strings such as img can't be interpolated, so they use this class's step
				// evaluator; color ints need ArgbEvaluator to blend per channel rather than as one
				// integer.
				if (track.keyframes.get(0).getValue() instanceof String) {
					holder.setEvaluator(this);
				} else if ("color".equals(key)) {
					holder.setEvaluator(new ArgbEvaluator());
				}
				if (track.target == target) {
					mainAnimatorValuesHolder.add(holder);
				} else {
					ObjectAnimator a = ObjectAnimator.ofPropertyValuesHolder(track.target, holder);
					a.setEvaluator(this);
					a.setDuration(duration).start();
				}
			}
			ObjectAnimator ret = ObjectAnimator.ofPropertyValuesHolder(target, mainAnimatorValuesHolder.toArray(new PropertyValuesHolder[mainAnimatorValuesHolder.size()]));
			ret.setDuration(duration);
			// A null interpolator makes ValueAnimator run linearly, so easing comes only from the
			// per-keyframe interpolators.
			ret.setInterpolator(null);
			startAnimator(ret);
			tracks.clear();
			return ret;
		}

		/**
		 * The listener is added only once, so restarting the same animator does not double the
		 * start and end callbacks.
		 */
		void startAnimator(ObjectAnimator animator) {
			ArrayList<Animator.AnimatorListener> listeners = animator.getListeners();
			if (listeners == null || !listeners.contains(this)) {
				animator.addListener(this);
			}
			animator.start();
		}

		/**
		 * Runs on each end of the main or reverse animator. activeCount is lowered but never below
		 * zero, matching the increment in onAnimationStart.
		 */
		private void finishAnimation() {
				if (target.activeCount > 0) {
					target.activeCount--;
				}
				if (cancellingForReverse) {
					return;
				}
				// A forward run rests on the end keyframe unless restoreToStartFrame asks for the
				// start; a reverse run always rests on the start keyframe.
				if (!reversing) {
					if (restoreToStartFrame) {
						applyKeyframe(startKeyframe);
					} else {
						applyKeyframe(endKeyframe);
					}
				} else {
					applyKeyframe(startKeyframe);
				}
				if (listener != null) {
					listener.onFinished(this);
				}
		}

		/**
		 * Adds to the tracks the segment from keyframe i-1 to keyframe i. Example: times 0.2 and
		 * 0.6 give a segment from 0.2 lasting 0.4; if the end frame has startTime 0.5, the segment
		 * runs from 0.5 lasting 0.1, so the property only begins to change at 0.5.
		 */
		private void addTransitions(AnimLayer l, int i, List<KeyframeData> keyframes) {
			if (i == 0) {
				return;
			}
			int totalCount = keyframes.size();
			KeyframeData start = keyframes.get(i - 1);
			KeyframeData end = keyframes.get(i);
			final float animTime = start.time;
			final float animDuration = end.time - start.time;
			float myStartTime;
			float myDuration;
			if (end.startTime >= 0) {
				myStartTime = end.startTime;
				myDuration = end.time - end.startTime;
			} else {
				myStartTime = animTime;
				myDuration = animDuration;
			}
			addKeyframe("scaleX", start.scale[0], end.scale[0], myStartTime, myDuration, target, end, i, totalCount);
			addKeyframe("scaleY", start.scale[1], end.scale[1], myStartTime, myDuration, target, end, i, totalCount);

			// Sizes join only when both ends are set, since a negative size means unset.
			if (start.size[0] >= 0 && end.size[0] >= 0) {
				addKeyframe("width", start.size[0], end.size[0], myStartTime, myDuration, target, end, i, totalCount);
			}
			if (start.size[1] >= 0 && end.size[1] >= 0) {
				addKeyframe("height", start.size[1], end.size[1], myStartTime, myDuration, target, end, i, totalCount);
			}
			if (target.hasPosition()) {
				addKeyframe("posX", start.position[0], end.position[0], myStartTime, myDuration, target, end, i, totalCount);
				addKeyframe("posY", start.position[1], end.position[1], myStartTime, myDuration, target, end, i, totalCount);
			}
			addKeyframe("offsetX", start.offset[0], end.offset[0], myStartTime, myDuration, target, end, i, totalCount);
			addKeyframe("offsetY", start.offset[1], end.offset[1], myStartTime, myDuration, target, end, i, totalCount);
			addKeyframe("progress", start.progress, end.progress, myStartTime, myDuration, target, end, i, totalCount);
			addKeyframe("alpha", start.alpha, end.alpha, myStartTime, myDuration, target, end, i, totalCount);
			addKeyframe("extraValue1", start.extraValue1, end.extraValue1, myStartTime, myDuration, target, end, i, totalCount);
			addKeyframe("shadowRadius", start.shadowRadius, end.shadowRadius, myStartTime, myDuration, target, end, i, totalCount);
			addKeyframe("rotate", start.rotation, end.rotation, myStartTime, myDuration, target, end, i, totalCount);
			if (start.hasColor && end.hasColor) {
				addKeyframe("color", start.color, end.color, myStartTime, myDuration, target, end, i, totalCount);
			}
			addKeyframe("img", start.image, end.image, myStartTime, myDuration, target, end, i, totalCount);
			if (start.visible != end.visible) {
				// visible is animated as a float between 1 and 0.
				addKeyframe("visible", start.visible ? 1f : 0f, start.visible ? 0f : 1f, myStartTime, myDuration, target, end, i, totalCount);
			}
		}

		/**
		 * Forward only puts the layer on the start keyframe and returns 0 without starting
		 * anything. Reverse cancels the running animation and returns, in milliseconds, how long
		 * the way back takes.
		 */
		public long animateTo(boolean reverse) {
			//???如果target的当前值和playStart值相等就跳过呢？
			long r = 0;
			if (startKeyframe == null) {
				target.setVisible(true);
			} else if (!reverse) {
				applyKeyframe(startKeyframe);
			} else {
				// Cancelling a running animator also fires onAnimationEnd. The flag makes
				// finishAnimation leave the layer where it is and skip onFinished.
				cancellingForReverse = true;
				r = cancelAndGetPlayTime();
				cancellingForReverse = false;
				// Nothing was running: for example times 0 and 0.5 with a 400 ms duration give 200
				// ms; a zero span falls back to 100 ms.
				if (r == 0 && keyframes.size() >= 2 ) {//用最后一个关键帧和第一个关键帧的差值定义时间
					r = (long)((keyframes.get(keyframes.size() - 1).time - keyframes.get(0).time) *  duration);
					if (r == 0) {
						r = 100;
					}
				}
				reversing = true;
				// A reverse animator with values is reused: with a scaled duration of 0.25 and a
				// new r of 200 ms it runs 800 ms, so its motion still fills the first 200 ms. Its
				// from-values stay those captured when it was built.
				if (reverseAnimator != null && reverseAnimator.getValues() != null && reverseAnimator.getValues().length > 0) {
					reverseAnimator.setDuration((long) (r / reverseScaledDuration));
					reverseAnimator.start();
					return r;
				}
				// The way back fills fraction r/duration of a full-length animator, e.g. 100 of
				// 400 ms gives 0.25; addKeyframe pads each track to 1.0 to hold the start values.
				float scaledDuration = r / (duration * 1.f);
				reverseScaledDuration = scaledDuration;

				// Each property runs from the layer's current value to the start keyframe,
				// beginning at fraction 0; index 0 of count 1 marks this as the last segment.
				addKeyframe("scaleX", target.scaleX, startKeyframe.scale[0], 0, scaledDuration, target, null, 0, 1);
				addKeyframe("scaleY", target.scaleY, startKeyframe.scale[1], 0, scaledDuration, target, null, 0, 1);

				if (startKeyframe.size[0] >= 0 ) {
					addKeyframe("width", target.getWidth(), startKeyframe.size[0], 0, scaledDuration, target, null, 0, 1);
				}
				if (startKeyframe.size[1] >= 0) {
					addKeyframe("height", target.getHeight(), startKeyframe.size[1], 0, scaledDuration, target, null, 0, 1);
				}
				if (target.hasPosition()) {
					addKeyframe("posX", target.x, startKeyframe.position[0], 0, scaledDuration, target, null, 0, 1);
					addKeyframe("posY", target.y, startKeyframe.position[1], 0, scaledDuration, target, null, 0, 1);
				}

				addKeyframe("offsetX", target.offsetX, startKeyframe.offset[0], 0, scaledDuration, target, null, 0, 1);
				addKeyframe("offsetY", target.offsetY, startKeyframe.offset[1], 0, scaledDuration, target, null, 0, 1);

				addKeyframe("progress", target.progress, startKeyframe.progress, 0, scaledDuration, target, null, 0, 1);
				addKeyframe("alpha", target.getAlpha(), startKeyframe.alpha, 0, scaledDuration, target, null, 0, 1);
				addKeyframe("extraValue1", target.getExtraValue1(), startKeyframe.extraValue1, 0, scaledDuration, target, null, 0, 1);
				addKeyframe("shadowRadius", target.getShadowRadius(), startKeyframe.shadowRadius, 0, scaledDuration, target, null, 0, 1);
				addKeyframe("rotate", target.rotation, startKeyframe.rotation, 0, scaledDuration, target, null, 0, 1);
				if (startKeyframe.hasColor) {
					addKeyframe("color", target.color, startKeyframe.color, 0, scaledDuration, target, null, 0, 1);
				}
				// img starts from the name stored by setImageName.
				addKeyframe("img", imageName, startKeyframe.image, 0, scaledDuration, target, null, 0, 1);
				if (target.visible != startKeyframe.visible) {
					addKeyframe("visible", target.visible ? 1f : 0f, target.visible ? 0f : 1f, 0, scaledDuration, target, null, 0, 1);
				}
				reverseAnimator = buildAnimator();
			}
			return r;
		}

		/**
		 * Animator.pause and resume exist from API 19, so on older versions these calls do
		 * nothing.
		 */
		public void pause() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (reverseAnimator != null) {
					reverseAnimator.pause();
				}
				if (mainAnimator != null) {
					mainAnimator.pause();
				}
			}
		}

		public void resume() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (reverseAnimator != null) {
					reverseAnimator.resume();
				}
				if (mainAnimator != null) {
					mainAnimator.resume();
				}
			}
		}

		<T> T addKeyframe(String key, T vFrom, T vTo, float startTime, float duration, Object target, KeyframeData frame, int index, int totalCount) {
			// Null ends and unchanged values add nothing, so a property that stays put across a
			// segment leaves no keyframe; callers ignore the returned value.
			if (vFrom == null || vTo == null) {
				return null;
			}
			if (vFrom.equals(vTo)) {
				return vFrom; // same val
			}
			PropertyTrack track = tracks.get(key);
			if (track == null) {
				track = new PropertyTrack();
				track.keyframes = new LinkedList<>();
				track.target = target;
				tracks.put(key, track);
			}
			float keyframeFrom = startTime * 1.f;
			float keyframeTo = startTime + duration;
			Keyframe kf;
			if (vTo instanceof Float) {
				kf = Keyframe.ofFloat(keyframeTo, (Float)vTo);
			} else if (vTo instanceof Integer) {
				kf = Keyframe.ofInt(keyframeTo, (Integer)vTo);
			} else {
				kf = Keyframe.ofObject(keyframeTo, vTo);
			}
			if (frame != null) {
				kf.setInterpolator(frame.interpolator);
			}
			//找到keyframeFrom对应的sibling,所有寻找frameFrom比frameFrom早的sibling。
			Iterator<Keyframe> it = track.keyframes.descendingIterator();
			// Walks back from the end to the last keyframe at or before keyframeFrom; insertAt
			// becomes the index after it. Example: fractions 0 and 0.5 with a new segment 0.6 to
			// 1.0 stop at 0.5 with insertAt 2 and need a from keyframe at 0.6; a segment starting
			// at 0.5 reuses the existing keyframe.
			int insertAt = track.keyframes.size();
			boolean needFrom = false;
			while (it.hasNext()) {
				float f = it.next().getFraction();
				if (f <= keyframeFrom) {
					if (f < keyframeFrom) {
						needFrom = true;
					}//如果相等，不需要frame
					break;
				}
				insertAt--;
			}
			// No earlier keyframe exists, so the segment must supply its own start value.
			if (insertAt == 0) {
				needFrom = true;
			}
			// Inserting the end keyframe first and then the from keyframe at the same index leaves
			// the from keyframe in front.
			track.keyframes.add(insertAt, kf);
			if (needFrom) {
				Keyframe fromKf;
				if (vFrom instanceof Float) {
					fromKf = Keyframe.ofFloat(keyframeFrom, (Float)vFrom);
				} else if (vFrom instanceof Integer) {
					fromKf = Keyframe.ofInt(keyframeFrom, (Integer)vFrom);
				} else {
					fromKf = Keyframe.ofObject(keyframeFrom, vFrom);
				}
				track.keyframes.add(insertAt, fromKf);
				// On a new track starting after 0, a copy of the from keyframe just before it
				// makes the first two keyframes equal, so fractions before keyframeFrom evaluate
				// to vFrom. Example: a segment 0.25 to 0.75 yields keyframes at 0.2499, 0.25 and
				// 0.75.
				if (track.keyframes.size() == 2 && insertAt == 0 && keyframeFrom > 0) {
					Keyframe firstKeyframe = fromKf.clone();
					firstKeyframe.setFraction(keyframeFrom - .0001f);
					track.keyframes.add(insertAt, firstKeyframe);
				}
			}
			// After the last segment the end value is copied to fraction 1.0 so it holds to the
			// end; with an end at 0.75 this adds a keyframe at 1.0.
			if (index == totalCount - 1) {
				if (keyframeTo != 1.f) {//如果没有到终点，补齐一帧到终点，保持最后一帧的属性值到结束。
					kf = kf.clone();
					kf.setFraction(1.f);
					track.keyframes.add(kf);
				}
			}
			return vFrom;
		}

		/**
		 * Each start raises the layer's activeCount, which finishAnimation lowers again, and tells
		 * the callback.
		 */
		@Override
		public void onAnimationStart(Animator animation) {
			target.activeCount++;
			if (listener != null) {
				listener.onStarted(this);
			}
		}

		/**
		 * Cancelling an animator also reaches this method, so a cancel ends the same way as a
		 * finish.
		 */
		@Override
		public void onAnimationEnd(Animator animation) {
			finishAnimation();
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		/**
		 * Cancels whichever animators are running and returns the larger of their current play
		 * times in milliseconds, or 0 if none was running. Called outside animateTo, the cancel
		 * runs finishAnimation, which snaps the layer to its final keyframe and calls onFinished.
		 */
		public long cancelAndGetPlayTime() {
			long r = 0;
			if (mainAnimator != null && mainAnimator.isRunning()) {
				long t = mainAnimator.getCurrentPlayTime();
				mainAnimator.cancel();
				if (r <= t) {
					r = t;
				}
			}
			if (reverseAnimator != null && reverseAnimator.isRunning()) {
				long t = reverseAnimator.getCurrentPlayTime();
				reverseAnimator.cancel();
				if (r <= t) {
					r = t;
				}
			}
			return r;
		}

		/**
		 * Cancelling before removing the listeners still lets a running animation end through
		 * finishAnimation. With mainAnimator cleared, the next play rebuilds the tracks from
		 * keyframes.
		 */
		public void recycle() {
			if (mainAnimator != null) {
				mainAnimator.cancel();
				mainAnimator.removeAllListeners();
				mainAnimator = null;
			}
			if (reverseAnimator != null) {
				reverseAnimator.cancel();
				reverseAnimator.removeAllListeners();
				reverseAnimator = null;
			}
			mContext= null;
		}

		public void hide() {
			if (target != null) {
				target.setVisible(false);
			}
		}

		/**
		 * Returns the start value below half of the interval fraction and the end value from half
		 * on, so an image swaps midway between two keyframes. It is also the evaluator of every
		 * animator built for an object other than the layer.
		 */
		@Override
		public Object evaluate(float fraction, Object startValue, Object endValue) {
			if (fraction < 0.5 ) {
				return startValue;
			} else {
				return endValue;
			}
		}
	}

	/**
	 * Gets a start for each animator start and a finish after the layer has been put on its final
	 * keyframe; a cancel made for a reverse run reports no finish.
	 */
	public interface AnimationCallback{
		void onStarted(KeyframeAnimator a);
		void onFinished(KeyframeAnimator a);
	}
}
