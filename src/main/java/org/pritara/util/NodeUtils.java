/*
 * Collects the leaf nodes under a layout region by depth-first recursion, descending into each
 * child Region and gathering every other node into one list in visiting order.
 */
package org.pritara.util;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.Region;

public class NodeUtils {
    public static <T extends Region> List<Node> paneNodes(T parent) {
        return paneNodes(parent, new ArrayList<Node>());
    }

    private static <T extends Region> List<Node> paneNodes(T parent, List<Node> nodes) {
        for (Node node : parent.getChildrenUnmodifiable()) {
            // Controls are Regions too, so a Button is searched rather than added.
            if (node instanceof Region) {
                paneNodes((Region) node, nodes);
            } else {
                nodes.add(node);
            }
        }
        return nodes;
    }
}
