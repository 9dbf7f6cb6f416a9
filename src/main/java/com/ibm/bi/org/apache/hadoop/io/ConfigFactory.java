package com.ibm.bi.org.apache.hadoop.io;

/**
 * This class provides the encryption configuration.
 * The default is fully disabled.
 */
public abstract class ConfigFactory {
    private static ConfigFactory INSTANCE = null;
    
    /**
     * Default configuration (disabled)
     */
    private static final ConfigFactory DEFAULT = new ConfigFactory() {
        @Override
        public boolean isEncryptionEnabled() {
            return false;
        }
    };
    
    /**
     * Returns the crypto configuration.
     * 
     * @return the crypto configuration
     */
    public static final ConfigFactory getConfiguration() {
        // Until initFactory succeeds, callers get DEFAULT, which reports encryption disabled.
        return (INSTANCE == null) ? DEFAULT : INSTANCE;
    }
    
    /**
     * Initializes the crypto configuration. Can only be set once.
     * 
     * @param instance
     *            the crypto configuration
     * @return true if the crypto configuration was set
     */
    public static final synchronized boolean initFactory(ConfigFactory instance) {
        // Only the first non-null instance is kept; later calls change nothing and return false.
        // Passing null leaves the slot empty, so a later call can still set it.
        if (INSTANCE == null) {
            INSTANCE = instance;
            return true;
        }
        return false;
    }

    public abstract boolean isEncryptionEnabled();
}
