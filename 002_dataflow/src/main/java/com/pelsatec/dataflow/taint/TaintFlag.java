package com.pelsatec.dataflow.taint;

public enum TaintFlag {
    LEADS_TO_SOURCE,

    CONTAINS_SOURCE,

    // Флаг, указывающий на то, что источник был добавлен к строке справа.
    RIGHT_PART_OF_CONCAT
}
