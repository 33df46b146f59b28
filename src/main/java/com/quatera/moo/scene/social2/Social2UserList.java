/*
 * Shows a row of user components built by a factory inside a HorizontalGroup. After each batch is
 * added, both the group's children and the component array are sorted by the subclass's user
 * order. The list is then resized to fit the group and every component is refreshed. Components
 * are disposed when removed or when the list is disposed. init must run before addUsers, because
 * it creates the group.
 */
package com.quatera.moo.scene.social2;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.social2.model.Social2User;

import java.util.Comparator;

/**
 * Compares actors by the user each component shows; subclasses define the user order.
 */
public abstract class Social2UserList extends AbstractComponent implements Comparator<Actor> {
    private HorizontalGroup horizontalGroup;
    final RootStage rootStage;
    /**
     * Kept in the same order as the group's children, since both are sorted with the same
     * comparator after each addition.
     */
    final Array<Social2UserComponent> social2UserComponents = new Array<Social2UserComponent>();
    /**
     * Components disposed by dispose. removeUser takes a component out of this array before
     * disposing it, so it is not disposed twice.
     */
    private final Array<Disposable> autoDisposables = new Array<Disposable>();

    public interface Social2UserComponentFactory {
        Social2UserComponent create(Social2User user);
    }

    private Social2UserComponentFactory userComponentFactory;

    public Social2UserList(RootStage rootStage, Social2Scene social2Scene,Social2UserComponentFactory userComponentFactory) {
        this.rootStage = rootStage;
        this.userComponentFactory = userComponentFactory;
    }

    public HorizontalGroup getHorizontalGroup() {
        return horizontalGroup;
    }

    public Array<Social2UserComponent> getSocialUserComponents() {
        return social2UserComponents;
    }

    /**
     * Users are returned in the sorted order of the components.
     */
    public Array<Social2User> getShowingUsers() {
        Array<Social2User> users = new Array<Social2User>();
        for (Social2UserComponent social2UserComponent : getSocialUserComponents()) {
            users.add(social2UserComponent.getShowingUser());
        }
        return users;
    }

    @Override
    public void init() {
        // Created here rather than in the constructor, so getHorizontalGroup returns null until
        // init has run.
        horizontalGroup = new HorizontalGroup();
        horizontalGroup.setTouchable(Touchable.enabled);
        horizontalGroup.space(10);
        horizontalGroup.padLeft(10);
        horizontalGroup.rowBottom();
        addActor(horizontalGroup);
    }

    public void addUsers(final Array<Social2User> users) {
        for (int i = 0; i < users.size; i++) {
            Social2User model = users.get(i);
            Social2UserComponent userComponent = userComponentFactory.create(model);
            autoDisposables.add(userComponent);
            social2UserComponents.add(userComponent);
            horizontalGroup.addActor(userComponent);
        }
        // Both collections are sorted so that index i of the children and of social2UserComponents
        // refer to the same component.
        horizontalGroup.getChildren().sort(this);
        social2UserComponents.sort(this);
        horizontalGroup.invalidate();
        horizontalGroup.layout();
        // The group is sized to its preferred size after layout, and the list is made 10 pixels
        // wider than the group.
        horizontalGroup.setSize(horizontalGroup.getPrefWidth(), horizontalGroup.getPrefHeight());
        setSize(horizontalGroup.getWidth()+10, horizontalGroup.getHeight());
        refreshComponents();
    }

    @Override
    public int compare(Actor arg0, Actor arg1) {
        try{
            return compare(((Social2UserComponent) arg0).getShowingUser(),
                    ((Social2UserComponent) arg1).getShowingUser());
        }
        catch(ClassCastException | NullPointerException e){
            Logger.debug("Compared illegal actors",e);
            return 0;
        }
    }

    protected abstract int compare(Social2User user1, Social2User user2);

    public void removeUser(String code) {
        // A component whose user code matches is removed from the group and from both arrays, then
        // disposed.
        for (Social2UserComponent component : social2UserComponents) {
            if (component.getShowingUser().code.equals(code)) {
                horizontalGroup.removeActor(component);
                social2UserComponents.removeValue(component,false);
                autoDisposables.removeValue(component,false);
                component.dispose();
            }
        }
    }

    void refreshComponents() {
        for (Social2UserComponent component : social2UserComponents) {
            component.refresh();
        }
    }

    @Override
    public void dispose() {
        // Disposes only components still in autoDisposables.
        for (Disposable component : autoDisposables) {
            component.dispose();
        }
    }
}
