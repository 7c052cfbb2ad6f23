/*
 * Traversal directions that a taint path records for each argument of a node.
 */
package com.pelsatec.dataflow.taint;

public enum TaintArgumentFlag {
    TRAVERSAL_ASC,
    TRAVERSAL_DESC
}
