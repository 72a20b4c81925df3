/*
 * Declares a string constant naming Android's network permission group.
 */
package com.rentevo.baseball2011.freemium;

public final class Manifest {
    public static final class permission_group {
        public static final String NETWORK="android.permission-group.NETWORK";
    }
}
