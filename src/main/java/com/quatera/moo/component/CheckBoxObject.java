/*
 * Checkbox made of two stacked images: init loads the firstcamp atlas synchronously and adds both
 * images, setSelected shows exactly one of them, and dispose unloads the atlas that init loaded.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.framework.RootStage;

public class CheckBoxObject extends AbstractComponent {
	AtlasImage inImage;
	AtlasImage outImage;
    RootStage rootStage;
    protected boolean selected;
    
    public CheckBoxObject(RootStage rootStage) {
    	this.rootStage = rootStage;
    }
    
    public void init() {
    	rootStage.assetManager.load("image/firstcamp.txt", TextureAtlas.class);
    	// finishLoading blocks until the queued atlas is loaded, so the get call after it can
    	// succeed.
    	rootStage.assetManager.finishLoading();
    	TextureAtlas atlas = rootStage.assetManager.get("image/firstcamp.txt");
    	TextureAtlas.AtlasRegion in = atlas.findRegion("sale_button_in");
    	TextureAtlas.AtlasRegion out = atlas.findRegion("sale_button_out");
        inImage = new AtlasImage(in);
        outImage = new AtlasImage(out);
        // The component takes its size from the selected image.
        setSize(inImage.getWidth(), inImage.getHeight());
        addActor(inImage);
        addActor(outImage);
        // Every checkbox starts unselected after init.
        setSelected(false);
    }
    
    public void setSelected(boolean selected) {
    	this.selected = selected;
    	if (selected) {
    		inImage.setVisible(true);
    		outImage.setVisible(false);
    	} else {
    		inImage.setVisible(false);
    		outImage.setVisible(true);
    	}
    }
    
    public boolean isSelected() {
    	return this.selected;
    }

	@Override
	public void dispose() {
		// Balances the load in init.
		rootStage.assetManager.unload("image/firstcamp.txt");
	}
}
