// Stand-in for the FastBle library (com.clj.fastble): whether a scan runs.
package com.clj.fastble.data;

public enum BleScanState {
    STATE_IDLE, STATE_SCANNING
}
