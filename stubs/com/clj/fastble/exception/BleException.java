// Stand-in for the FastBle library (com.clj.fastble): why an operation failed.
package com.clj.fastble.exception;

public class BleException {
    private final String mDescription;

    public BleException(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        return "BleException{" + mDescription + "}";
    }
}
