/*
 * Outcome codes returned by MRZReader's initialization and per-frame processing.
 */
package com.talretor.genuineidmobilemrz.mrzreader;

public enum MRZReaderResult {
    MRZFOUND,
    MRZNOTFOUND,
    MRZLICEXPIRED,
    MRZFAIL,
    INITSUCCESS,
    INITFAIL
}
