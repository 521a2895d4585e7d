// Part of a plain stand-in for the scan kit that MultiFinderReader belongs to (no registry serves
// the kit, and its symbol format is not public). It reads one simple symbol, see Detector.
package com.huawei.hms.scankit.p;

/** The stand-in takes no hints. */
public enum DecodeHintType {
}
