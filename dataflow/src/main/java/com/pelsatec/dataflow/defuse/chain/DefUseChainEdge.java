/*
 * Narrows the endpoints of a jgrapht DefaultEdge to ChainElement; the casts hold because the chain
 * graphs use ChainElement vertices.
 */
package com.pelsatec.dataflow.defuse.chain;

import com.pelsatec.dataflow.defuse.element.ChainElement;

import org.jgrapht.graph.DefaultEdge;

public class DefUseChainEdge extends DefaultEdge {
    public ChainElement getSource() {
        return (ChainElement) super.getSource();
    }

    public ChainElement getTarget() {
        return (ChainElement) super.getTarget();
    }
}
