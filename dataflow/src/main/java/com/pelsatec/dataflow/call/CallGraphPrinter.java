/*
 * Renders a JGraphT graph to a PNG file through JGraphX. Both methods blank the edge labels, lay
 * out the cells, and render at scale 2 on a white background without antialiasing. They differ
 * only in layout: drawGraph uses a force-directed organic layout, while drawNotDirectedGraph uses
 * a hierarchical one. An I/O failure is printed to standard error and not thrown.
 */
package com.pelsatec.dataflow.call;

import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.layout.mxFastOrganicLayout;
import com.mxgraph.layout.mxIGraphLayout;
import com.mxgraph.model.mxICell;
import com.mxgraph.util.mxCellRenderer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.jgrapht.Graph;
import org.jgrapht.ext.JGraphXAdapter;

public class CallGraphPrinter {

    public static void drawGraph(Graph graph, String path) {
        JGraphXAdapter graphAdapter = new JGraphXAdapter(graph);
        // Clearing edge values leaves only vertex labels, which JGraphXAdapter takes from each
        // vertex's toString.
        graphAdapter.getEdgeToCellMap().forEach((e, c) -> {
            ((mxICell) c).setValue(null);
        });
        mxIGraphLayout layout = new mxFastOrganicLayout(graphAdapter);
        layout.execute(graphAdapter.getDefaultParent());
        // The arguments are the adapter, all cells, scale 2, a white background, no antialiasing
        // and no clip region.
        BufferedImage image = mxCellRenderer.createBufferedImage(graphAdapter, null, 2, Color.WHITE, false, null);
        try {
            ImageIO.write(image, "PNG", new File(path));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static void drawNotDirectedGraph(Graph graph, String path) {
        JGraphXAdapter graphAdapter = new JGraphXAdapter(graph);
        graphAdapter.getEdgeToCellMap().forEach((e, c) -> {
            ((mxICell) c).setValue(null);
        });
        // The hierarchical layout arranges cells in layers instead of the force-directed spread
        // used by drawGraph.
        mxIGraphLayout layout = new mxHierarchicalLayout(graphAdapter);
        layout.execute(graphAdapter.getDefaultParent());
        BufferedImage image = mxCellRenderer.createBufferedImage(graphAdapter, null, 2, Color.WHITE, false, null);
        try {
            ImageIO.write(image, "PNG", new File(path));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
