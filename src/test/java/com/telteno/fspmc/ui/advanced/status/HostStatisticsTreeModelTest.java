/*
 * Checks that the tree shows the root's whole label after the model is rebuilt a second time with
 * a different label. The model is rebuilt first with one host and then with none. The root's path
 * bounds in the tree must then be at least as wide as the width the tree's cell renderer prefers
 * for that label. All Swing calls run inside a single callable on the event thread.
 */
package com.telteno.fspmc.ui.advanced.status;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.swing.JTree;

import org.junit.Test;

import com.telteno.fspmc.ConsoleDriver;
import com.telteno.fspms.api.domain.Host;

/**
 * The line of the status tab's disconnected hosts tree (the tree's root) as a tree shows it.
 */
public class HostStatisticsTreeModelTest {

    @Test
    public void aLongerLineAfterAShorterOneShowsWhole() throws Exception {
        assertTrue(ConsoleDriver.onEventThread(new Callable<Boolean>() {
            public Boolean call() {
                HostStatisticsTreeModel model = new HostStatisticsTreeModel();
                JTree tree = new JTree(model);
                model.rebuild(new ArrayList<Host>(Collections.singletonList(new Host())), 0, 172800000);
                // 8640000 ms is a tenth of a day, so this second rebuild gives the root label "0.1
                // days", which is checked below. The first rebuild's 172800000 ms is two days.
                model.rebuild(new ArrayList<Host>(), 1, 8640000);
                int shown = tree.getPathBounds(model.getRootPath()).width;
                // Asks the renderer to lay out the root as an unselected, unfocused, collapsed
                // leaf in row 0, and takes the width it prefers for that text.
                int needed = tree.getCellRenderer().getTreeCellRendererComponent(tree, model.getRoot(),
                        false, false, true, 0, false).getPreferredSize().width;
                return model.getRoot().toString().contains("0.1 days") && shown >= needed;
            }
        }));
    }
}
