/*
 * Plays a frame animation by swapping the region of one AtlasImage on a timer built from scene2d
 * actions. init sizes the component to the first frame, adds the image and schedules the first
 * delayed step. Each step advances the frame and, unless the animation has ended, schedules the
 * next step, so only one step is pending at a time. Durations are indexed separately from frames.
 * A non-repeating animation stops on its last frame and calls onFinishAnimation.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

public class AtlasImageAnimation extends AbstractComponent {
	private final AtlasImage currentImage;
	private final TextureAtlas.AtlasRegion[] frames;
	private final float[] durations;
	private final boolean repeat;
	private int currentFrameIndex;
	private int currentDurationIndex;

	public AtlasImageAnimation(TextureAtlas textureAtlas, String[] imageNames, float[] durations, boolean repeat){
		this(createFrames(textureAtlas, imageNames), durations, repeat);
	}

	private static TextureAtlas.AtlasRegion[] createFrames(TextureAtlas textureAtlas, String[] imageNames){

		TextureAtlas.AtlasRegion[] frames = new TextureAtlas.AtlasRegion[imageNames.length];
		int idx = 0;
		for(String imageName: imageNames){
			// findRegion returns null for a name the atlas lacks, so that slot of the frame array
			// holds null.
			frames[idx] = textureAtlas.findRegion(imageName);
			idx++;
		}

		return frames;
	}

	public AtlasImageAnimation(TextureAtlas.AtlasRegion[] frames, float[] durations, boolean repeat) {
		this.frames = frames;
		this.durations = durations;
		// At least one frame is required, because frames[0] becomes the initial image and an empty
		// array throws.
		currentImage = new AtlasImage(frames[0]);
		this.repeat = repeat;
	}

	public AtlasImageAnimation(Array<TextureAtlas.AtlasRegion> framesArray, float[] durations, boolean repeat) {
		TextureAtlas.AtlasRegion[] frames = new TextureAtlas.AtlasRegion[framesArray.size];
		for(int i = 0; i < framesArray.size; i++){
			frames[i] = framesArray.get(i);
		}
		this.frames = frames;
		this.durations = durations;
		currentImage = new AtlasImage(this.frames[0]);
		this.repeat = repeat;
	}

	@Override
	public void init() {
		setSize(currentImage.getWidth(), currentImage.getHeight());
		addActor(currentImage);
		addShowNextFrameAction();
	}

	void addShowNextFrameAction(){
		addAction(
				Actions.delay(durations[currentDurationIndex],
						Actions.run(new Runnable() {
							@Override
							public void run() {
								boolean stopAnimation = proceedFrame();
								if(!stopAnimation) {
									addShowNextFrameAction();
								}else{
									onFinishAnimation();
								}
							}
						})
				));
	}

	boolean proceedFrame(){
		// With repeat false and three frames, frames 0, 1 and 2 are shown. The step after frame 2
		// wraps the index to 0 and returns true before the image changes, so frame 2 stays
		// visible.
		currentFrameIndex = (currentFrameIndex + 1) % frames.length;
		if(!repeat && currentFrameIndex == 0){
			return true;
		}
		// フレーム数に比べ表示時間の指定が少ない場合には循環させる
		currentDurationIndex = (currentDurationIndex + 1) % durations.length;

		// The flip set through setFlip is read before the region swap and put back after it.
		final boolean currentFlip = currentImage.isFlip();
		currentImage.updateAtlasRegion(frames[currentFrameIndex]);
		currentImage.setFlip(currentFlip);
		return false;
	}

	public void setFlip(boolean flip){
		currentImage.setFlip(flip);
	}

	protected void onFinishAnimation(){

	}
}
