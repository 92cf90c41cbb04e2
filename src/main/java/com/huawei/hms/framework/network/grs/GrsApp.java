package com.huawei.hms.framework.network.grs;

/**
 * Holds the brand whose bundled files are read; no brand reads the unprefixed files.
 */
public class GrsApp {
    private static final GrsApp INSTANCE = new GrsApp();

    private String brand = "";

    public static GrsApp getInstance() {
        return INSTANCE;
    }

    public void setBrand(String brand) {
        // Null is kept as "", so getBrand never has to check for null.
        this.brand = brand == null ? "" : brand;
    }

    /**
     * The brand followed by the separator, or "" while no brand is set.
     */
    public String getBrand(String separator) {
        // For example, brand "b" and separator "_" give "b_".
        return brand.isEmpty() ? "" : brand + separator;
    }
}
