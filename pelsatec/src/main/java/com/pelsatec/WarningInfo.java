/*
 * Builds a fixed, read-only table that maps warning code strings to objects saying whether each
 * warning is off by default. A static initializer fills a local HashMap with one anonymous
 * subclass per code. Each subclass overrides isDisabledByDefault to return a constant. The block
 * then publishes the map through WARNINGS as an unmodifiable view, once, when the class is
 * initialized. Because the constructor is private, the only instances are the ones created in that
 * block, and every one of them returns false.
 */
package com.pelsatec;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Information about certain warning.
 */
public abstract class WarningInfo {

    /**
     * The warnings by code: V5301 to V5332 and V6001 to V6131.
     */
    public static final Map<String, WarningInfo> WARNINGS;

    /**
     * Private, so only classes declared inside this class body can extend it. With the class also
     * abstract, outside code can neither subclass it nor create an instance, and every WarningInfo
     * comes from one of the anonymous subclasses below.
     */
    private WarningInfo() {
    }

    /**
     * Each implementation returns a constant and takes no input, so the answer for a given code
     * never changes during a run. Callers reach an instance through WARNINGS. A code that is not a
     * key makes Map.get return null, so this method can only be called for the listed codes.
     */
    public abstract boolean isDisabledByDefault();

    static {
        // The entries go into a mutable local map and are exposed only after every put has
        // finished, so no reader of WARNINGS can see a half-filled table. Class initialization
        // runs this block once, and the JVM makes its results visible to every thread that later
        // reads WARNINGS. Concurrent reads need no locking because nothing writes to the map
        // afterwards.
        Map<String, WarningInfo> info = new HashMap<>();
        // Each put creates a new anonymous subclass instance. Where an entry sits in this block
        // does not affect lookups, because HashMap places keys by hash, not by insertion order.
        // The codes here are already out of numeric order, and iterating WARNINGS need not return
        // them in this order or in any sorted order.
        info.put("V6027", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                // This method returns a literal rather than reading any setting, so V6027 reads as
                // not disabled by default in every run. Changing this literal changes the answer
                // for this one code only.
                return false;
            }
        });
        // Anonymous classes created in a static initializer have no enclosing instance, so each
        // entry holds no hidden reference to any other object.
        info.put("V6026", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6029", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                // This anonymous class declares no fields, so the returned value cannot depend on
                // state in the receiver.
                return false;
            }
        });
        info.put("V6028", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6023", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        // The V53xx keys are mixed in among the V60xx and V61xx keys. The grouping given in the
        // WARNINGS doc comment describes the key set, not the order of these puts.
        info.put("V5330", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        // To list the codes in numeric order, a caller must sort the keys. Plain string sorting
        // works because every key is V followed by four digits, so "V5332" sorts before "V6001"
        // and "V6009" before "V6010".
        info.put("V6022", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5331", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6025", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5332", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6024", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6021", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        // Each put passes a distinct new object, so entries for different codes are never the same
        // instance, and identity comparison between them is always false.
        info.put("V6020", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6038", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6037", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6039", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        // Lookups compare keys with equals and hashCode, not identity. A key built at run time,
        // such as "V" + 6034, finds this entry. "v6034" does not, because String comparison is
        // case-sensitive.
        info.put("V6034", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6033", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6036", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6035", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6030", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6032", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6031", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        // All 32 V53xx keys, V5301 through V5332, appear exactly once in this block, spread among
        // the other puts rather than kept together.
        info.put("V5311", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6005", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        // Nothing in the value records which code it belongs to, since WarningInfo has no code
        // field. The code text is available only as the map key, for example through
        // WARNINGS.entrySet().
        info.put("V6126", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5312", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6004", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6125", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5313", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6007", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6128", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5314", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6006", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        // The only member each anonymous class adds is isDisabledByDefault. Every entry returns
        // the same false, so two entries cannot be told apart except by their keys.
        info.put("V6127", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        // No zero padding is needed to build a key from a number. Every number used here already
        // has four digits, so the number 6001 becomes the key "V6001" just by putting V in front.
        info.put("V6001", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        // Every entry returns false, so filtering WARNINGS.values() on isDisabledByDefault selects
        // nothing. A stream such as values().stream().filter(WarningInfo::isDisabledByDefault)
        // comes out empty.
        info.put("V6089", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6122", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6088", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6121", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6003", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6124", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5310", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        // Initialization builds one small object per put call, 163 in all, the first time the
        // class is initialized, for example on the first read of WARNINGS. This happens even if
        // only one code is ever looked up.
        info.put("V6002", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6123", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        // If the same key were put twice, the later put would replace the earlier value. The map
        // would then hold one entry fewer than the number of put calls, and no error would be
        // raised.
        info.put("V5319", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5315", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6009", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5316", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6008", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6129", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5317", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5318", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        // A value is never null, because every put passes a newly created object. So a null result
        // from WARNINGS.get means the code is not a key, and a separate containsKey check is not
        // needed.
        info.put("V6085", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6084", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6087", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6120", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6086", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6081", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6080", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6083", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6082", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5322", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6016", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5323", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6015", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5324", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6018", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5325", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6017", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        // The map records nothing about a code's language or group. Any split, for example between
        // the V53xx keys and the V6xxx keys, has to be made from the key text.
        info.put("V6012", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6011", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6099", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5320", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6014", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5321", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6013", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5326", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5327", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6019", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5328", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5329", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6090", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6096", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6095", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6010", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        // isDisabledByDefault has no side effects. Calling it repeatedly, or on entries in any
        // order, always gives the same false.
        info.put("V6098", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6131", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6097", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6130", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6092", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6091", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6094", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6093", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6104", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6103", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6106", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6105", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6067", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6100", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6066", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6069", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6102", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6068", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6101", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6108", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6107", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6109", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6063", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6062", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6065", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6064", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6061", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6060", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6115", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        // This is the lowest V53xx key, but it is put long after V5330, V5311 and others.
        // Insertion order carries no meaning for the table.
        info.put("V5301", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6114", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5302", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6117", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5303", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6116", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6078", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6111", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6077", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6110", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6113", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6079", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6112", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5308", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5309", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5304", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6119", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5305", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6118", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5306", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V5307", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6074", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6073", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6076", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6075", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6070", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6072", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6071", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6049", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6048", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6045", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6044", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6047", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6046", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6041", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6040", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6043", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6042", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6059", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6056", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6055", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6058", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6057", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6052", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6051", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6054", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6053", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        // This is the last put. A new code has to be added inside this block before WARNINGS is
        // assigned, because after initialization the field exposes only the read-only view and no
        // code can add keys.
        info.put("V6050", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        // Calling put, remove or clear on WARNINGS throws UnsupportedOperationException. The
        // wrapper reads through to the local map, which goes out of scope when the block ends, so
        // no reference remains that could change the entries. This is the single assignment that
        // Java requires for the static final field.
        WARNINGS = Collections.unmodifiableMap(info);
    }

}
