/*
 * Hosts tutorial overlays: message windows anchored by a position code and shown at 70% scale, and
 * paged help scenes that can run a task when closed.
 */
package com.quatera.moo.framework;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.TutorialHelpScene;
import com.quatera.moo.component.TutorialMessageWindow;

public class HelpLayer extends AbstractComponent {
    private final RootStage rootStage;

    public HelpLayer(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
    }

    /**
     * The window is added and placed now, but show is queued as an action, so it runs on this
     * layer's next act, not during this call.
     */
    public void showHelpText(String[] title, String[] sentence, int position, Runnable task) {
        TutorialMessageWindow.VALIGN align = TutorialMessageWindow.getValign(position);
        final TutorialMessageWindow window = new TutorialMessageWindow(rootStage, align == TutorialMessageWindow.VALIGN.TOP);
        addActor(window);
        window.setScale(0.7f);
        PositionUtil.setAnchor(window, align.getAlign(), 0, align.getOffset());

        addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                window.show(title, sentence, task);
            }
        }));
    }

    /**
     * closeTask runs after the close animation; back on the first page closes the scene only when
     * isAllowedToCloseOnBack is true and otherwise does nothing.
     */
    public void showHelpWindow(int type, String[] imageNames, String[] titles, String messages[], Runnable closeTask, final boolean isAllowedToCloseOnBack) {
        TutorialHelpScene scene = new TutorialHelpScene(rootStage, type, imageNames, titles, messages) {
            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                if (closeTask != null) {
                    closeTask.run();
                }
            }

            @Override
            protected void onBackAtFirstPage() {
                if (isAllowedToCloseOnBack) {
                    closeScene();
                }
            }
        };
        scene.showScene(this);
    }
}
