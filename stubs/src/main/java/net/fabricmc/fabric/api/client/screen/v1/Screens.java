// Stand-in for Fabric API's Screens: a live list of a screen's widgets, backed by the screen's children.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.AbstractList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

public final class Screens {
    private Screens() {
    }

    public static List<AbstractWidget> getWidgets(Screen screen) {
        return new AbstractList<>() {
            @SuppressWarnings("unchecked")
            private List<GuiEventListener> children() {
                return (List<GuiEventListener>) screen.children();
            }

            private List<AbstractWidget> widgets() {
                return children().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast).toList();
            }

            @Override
            public AbstractWidget get(int index) {
                return widgets().get(index);
            }

            @Override
            public int size() {
                return widgets().size();
            }

            @Override
            public void add(int index, AbstractWidget widget) {
                List<AbstractWidget> widgets = widgets();
                if (index == widgets.size()) {
                    // Only the screen's children list changes here, whereas Fabric's view also
                    // adds the widget to the screen's renderable and narratable lists.
                    children().add(widget);
                } else {
                    children().add(children().indexOf(widgets.get(index)), widget);
                }
            }

            @Override
            public AbstractWidget set(int index, AbstractWidget widget) {
                AbstractWidget old = get(index);
                children().set(children().indexOf(old), widget);
                return old;
            }

            @Override
            public AbstractWidget remove(int index) {
                AbstractWidget old = get(index);
                children().remove(old);
                return old;
            }
        };
    }
}
