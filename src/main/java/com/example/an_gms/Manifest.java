/*
 * Declares the C2D_MESSAGE permission name as a constant for this package.
 */
package com.example.an_gms;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.norsalio.game.kr.perfectgear.aos.permission.C2D_MESSAGE";
    }
}
