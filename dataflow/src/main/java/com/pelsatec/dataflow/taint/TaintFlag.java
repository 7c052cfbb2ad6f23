package com.pelsatec.dataflow.taint;

public enum TaintFlag {
    LEADS_TO_SOURCE,

    CONTAINS_SOURCE,

    // The source was appended to a string on the right.
    RIGHT_PART_OF_CONCAT
}
