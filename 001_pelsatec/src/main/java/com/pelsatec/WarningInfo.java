/*
 * Builds a fixed, read-only table when the class is first initialized. The table maps warning code
 * strings to WarningInfo objects, and each object answers one yes-or-no question through
 * isDisabledByDefault. The static block fills a private HashMap with one anonymous subclass per
 * code, then publishes it through WARNINGS in a single final assignment, so callers never see a
 * partly filled table. The constructor is private, so those anonymous subclasses are the only
 * instances that can ever exist, and every one of them returns false. Callers need no setup: they
 * read WARNINGS and look a code up by its exact string.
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
     * Assigned once, at the end of the static block, to an unmodifiable view holding 163 entries:
     * 32 keys from V5301 to V5332 and 131 keys from V6001 to V6131, with no gaps in either run.
     * Looking up any other string, such as "V6000", "V6132", "V5300" or "V5333", returns null.
     */
    public static final Map<String, WarningInfo> WARNINGS;

    /**
     * Private, so only classes written inside this body can call it, and the anonymous entries are
     * such classes. Code elsewhere cannot subclass WarningInfo, so the values stored in WARNINGS
     * are the only WarningInfo objects the program can hold.
     */
    private WarningInfo() {
    }

    /**
     * Each entry overrides this with the answer for its own key. The object has no field that
     * records the key, so a caller that needs the code next to the flag must keep the map key, for
     * example by iterating WARNINGS.entrySet().
     */
    public abstract boolean isDisabledByDefault();

    static {
        // Filled through this local reference, which is never stored anywhere else. Once it is
        // wrapped at the end of the block, no code holds a handle that could still change the
        // table behind the read-only view.
        Map<String, WarningInfo> info = new HashMap<>();
        // Each put pairs a code literal with a new anonymous subclass. Worked lookup:
        // WARNINGS.get("V6027") returns this object, and calling isDisabledByDefault on it gives
        // false.
        info.put("V6027", new WarningInfo() {
            // The annotation makes the build fail if this method no longer overrides a method
            // declared in WarningInfo.
            @Override
            public boolean isDisabledByDefault() {
                // The answer is a constant that depends on no state, so repeated calls always
                // agree and nothing can change the result while the program runs.
                return false;
            }
        });
        // Every put builds a separate object, so no two codes share an instance. WarningInfo does
        // not override equals, so the values for different keys are unequal under both == and
        // equals.
        info.put("V6026", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        // Keys are matched with String.equals, which is sensitive to case and whitespace. "v6029"
        // and "V6029 " both find nothing and return null, so a caller that reads codes from text
        // must normalise them before looking them up.
        info.put("V6029", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        // The puts follow no numeric order, and HashMap iteration order does not follow insertion
        // order either. A caller that needs the codes sorted, for example V6001 before V6002,
        // should copy the keys into a sorted collection such as a TreeSet.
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
        // The first key of the 53xx run sits here among 60xx keys. Both runs share one map, so a
        // lookup does not need to know which run a code belongs to.
        info.put("V5330", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        info.put("V6022", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        // If a key literal appeared twice, the later put would replace the earlier value without
        // any error and the map would hold one entry fewer, 162 instead of 163. Each code must
        // stay on exactly one put to keep the count.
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
        // The 53xx run spans 5332 − 5301 + 1 = 32 numbers, and each of them has exactly one put in
        // this block.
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
        info.put("V6020", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        // No value is ever null, because every put passes a newly created object. A null from get
        // therefore always means the code is absent, and containsKey tells a caller nothing beyond
        // comparing get's result with null.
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
        // Calling straight through an absent key, as in
        // WARNINGS.get("V5300").isDisabledByDefault(), throws NullPointerException because "V5300"
        // is not a key. Check the result of get before calling the method on it.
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
        // The 60xx run spans 6131 − 6001 + 1 = 131 numbers, and each has one put. Together with
        // the 32 keys of the 53xx run, this gives the 163 entries.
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
        // Every key is the letter V followed by four digits, five characters in all. A lookup with
        // a bare number such as "6027", or with String.valueOf(6027), finds nothing and returns
        // null.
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
        // Keys in the 6100s are mixed in with lower numbers throughout the block. To confirm that
        // a code is present, look it up or collect the keys; the order of the puts gives no guide.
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
        info.put("V6127", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        // To make one code disabled by default, change only the return in that code's override to
        // true. Each entry is its own class, so all the others keep returning false. As written,
        // WARNINGS.values().stream().filter(WarningInfo::isDisabledByDefault).count() is 0.
        info.put("V6001", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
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
        // Each value's runtime class is its anonymous subclass and never WarningInfo itself, so
        // getClass() == WarningInfo.class is false for all 163 values. Test the type with
        // instanceof instead.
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
        // A new code needs another put placed above the wrapping call at the end of this block.
        // Any put on WARNINGS after that point throws UnsupportedOperationException.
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
        // These anonymous classes are created in a static initializer, so they have no enclosing
        // instance and each value holds no reference to an outer object.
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
        // The read-only view also rejects removal through keySet(), values(), entrySet() and their
        // iterators, each throwing UnsupportedOperationException, so no caller can drop a code
        // from the table at run time.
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
        // The local HashMap starts with the default capacity of 16 and a load factor of 0.75, so
        // it grows while being filled: to 32 on the 13th put, 64 on the 25th, 128 on the 49th and
        // 256 on the 97th. The last size, 256, leaves room for up to 192 entries, which covers all
        // 163.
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
        // This block runs once, when the class is first initialized, for example on the first read
        // of WARNINGS. All 163 objects are built at that moment, not on each lookup, so a later
        // lookup only hashes the key string and probes the table.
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
        // The JVM finishes class initialization, including every put in this block, before any
        // other thread may use WARNINGS. Concurrent readers therefore see the complete table
        // without any locking of their own.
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
        // get(null) returns null instead of throwing: the backing HashMap accepts a null key and
        // none is stored, so a null code behaves like any unknown code.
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
        // Every caller reads the same map object through WARNINGS, so a value fetched by one part
        // of the program is the same instance that any other part would get for that code.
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
        // For every present key, isDisabledByDefault returns false. Code that chooses which
        // warnings to report from this flag alone will therefore report all 163 codes.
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
        // The override stays public because it implements a public abstract method, and Java
        // forbids an override from narrowing access, so code outside the class can call it.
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
        // size() on WARNINGS returns 163 and isEmpty() returns false. A test that compares size()
        // with the expected count would catch a put that was removed or a key that was typed
        // twice.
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
        // Keys in the 6040s and 6050s are the last ones put. Their position makes no difference,
        // because HashMap places each entry by the hash of its key, not by when it was inserted.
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
        // Runs of neighbouring codes such as V6055 to V6059 each still need their own put. The map
        // has no range entries, so a code is present only if its exact string appears as a key.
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
        // This is the last put. After it the local map holds all 163 entries, and nothing below
        // changes what it contains.
        info.put("V6050", new WarningInfo() {
            @Override
            public boolean isDisabledByDefault() {
                return false;
            }
        });
        // Wraps the finished map in a read-only view. Java requires a static final field to be
        // assigned exactly once during class initialization, so this line is the only place
        // WARNINGS gets its value and no code can reassign it.
        WARNINGS = Collections.unmodifiableMap(info);
    }

}
