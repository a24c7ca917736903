package com.brivitro.bluetoothprint.templete.type;

/**
 * Pay types by the payTypeId the JS sends; COSTD (2) collects the freight from the consignee.
 */
public enum PayType {
    COSTD(2);

    private final int id;

    PayType(int id) {
        this.id = id;
    }

    /**
     * @return the type with this id, or null when the id names none of them
     */
    public static PayType typeOf(int id) {
        for (PayType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
